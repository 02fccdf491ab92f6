/*
 * Parses the "members" array of a JSON object into serializable member records, each holding an
 * id, a display name, a photo, a rank, a score, an average score and an optional chart series.
 * parseMembers walks the array and calls parseChartSeries for each member. A member whose chart
 * data cannot be parsed still gets a record, with a null series. Missing numbers fall back to
 * defaults, so partial entries still produce items.
 */
package core.schoox.skillsAndJobsPerformance.selectMember;

import core.schoox.skillsUserPerformance.ChartData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberItem implements Serializable{

    public final long id;
    public final String name;
    public final String photo;
    public final int rank;
    /**
     * Defaults to -1 when the JSON has no "score"; read through getScore.
     */
    private final int score;
    /**
     * Defaults to -1 when the JSON has no "avgScore"; read through getAvgScore.
     */
    private final double avgScore;
    /**
     * Null when the member's chart data was missing or malformed.
     */
    public final ChartData chartSeries;
    public MemberItem (long id, String name, String photo, int rank, int score, double avgScore, ChartData chartSeries){
        this.id = id;
        this.name = name;
        this.photo = photo;
        this.rank = rank;
        this.score = score;
        this.avgScore = avgScore;
        this.chartSeries = chartSeries;
    }

    public static ArrayList<MemberItem> parseMembers(JSONObject jObj){
        JSONArray membersJson = jObj.optJSONArray("members");
        ArrayList<MemberItem> members = new ArrayList<>();
        for(int i = 0, len = membersJson.length(); i < len; i++){
            JSONObject memberObj = membersJson.optJSONObject(i);
            int rank = 0;
            try{
                // Rank arrives as a string; a non-numeric value such as "n/a" makes valueOf throw,
                // the error is swallowed and rank stays 0.
                rank = Integer.valueOf(memberObj.optString("rank", "0"));
            }catch (Throwable t) {}
            int score = memberObj.optInt("score", -1);
            double avgScore = memberObj.optDouble("avgScore", -1);
            ChartData serie = null;
            try{
                // A JSONException from any missing chart key leaves serie null rather than
                // dropping the member.
                serie = parseChartSeries(memberObj);
            }catch (JSONException e) {}
            String middlenameSurname = "";
            // The middle name is used only when present and not the literal text "null": name A,
            // middlename B, surname C gives "A B\nC", otherwise "A\nC".
            if(memberObj.has("middlename") && memberObj.optString("middlename") != null && !memberObj.optString("middlename").equals("null")){
                middlenameSurname = memberObj.optString("name", "") +" "+ memberObj.optString("middlename")+ "\n" +memberObj.optString("surname", "");
            }else{
                middlenameSurname = memberObj.optString("name", "") + "\n"+memberObj.optString("surname", "");
            }
            members.add(new MemberItem(memberObj.optLong("id", 0),
                    middlenameSurname,
                    memberObj.optString("photo", ""),
                    rank,
                    score,
                    avgScore,
                    serie));

        }
        return members;
    }


    /**
     * Takes the series name and its numeric data from the member's "chartSeries" object, but takes
     * the category labels from the "categories" array on the member object itself. It uses the
     * throwing getters, so any missing key or wrong type aborts with JSONException.
     */
    private static ChartData parseChartSeries(JSONObject o) throws JSONException {
        JSONObject child = o.getJSONObject("chartSeries");
        String name = child.getString("name");
        List<String> categories = new ArrayList<>();
        List<Double> data = new ArrayList<>();
        JSONArray jsonData = child.getJSONArray("data");
        for (int i = 0; i < jsonData.length(); ++i) {
            data.add(jsonData.getDouble(i));
        }
        JSONArray jsonCategories = o.getJSONArray("categories");
        for (int i = 0; i < jsonCategories.length(); ++i) {
            categories.add(jsonCategories.getString(i));
        }
        return new ChartData(name, data, categories);
    }

    public double getAvgScore() {
        return avgScore;
    }

    public int getScore() {
        return score;
    }
}
