/*
 * Parses a home-page team statistics JSON string into a serializable holder for the team stats
 * card. parse reads the "data" object for members, hours and the two rates, and reads the
 * show-more entry only while that object is present. The hours label is read from "labels" on its
 * own. Missing numbers become 0 and missing texts become "" through optInt and optString, and
 * hasMore is derived from the show-more URL.
 */
package core.schoox.home_page.team_stats;

import core.schoox.home_page.HomeSection;

import java.io.Serializable;

import org.json.JSONObject;

public class TeamStatsData extends HomeSection implements Serializable {
    private int teamMembers;
    private String totalHours;
    private String completionRate;
    private String complianceRate;
    /**
     * An int flag; the fragment shows the compliance row only when it equals 1, so a missing key,
     * read as 0, hides the row.
     */
    private int complianceRateEnabled;
    private boolean hasMore;
    private String showMoreTitle;
    private String showMoreUrl;
    private String totalHoursLabel;

    public TeamStatsData() {
    }

    /**
     * Returns null for null input or on any exception while reading the JSON. Otherwise it returns
     * a holder, with defaults wherever sections are absent.
     */
    public static TeamStatsData parse(String s) {
        if (s == null) return null;
        TeamStatsData data = new TeamStatsData();
        try {
            JSONObject jsonObject  = new JSONObject(s);

            if(jsonObject.has("data") && jsonObject.optJSONObject("data") != null){
                JSONObject jsonDataObject = jsonObject.optJSONObject("data");
                data.setTotalHours(jsonDataObject.optString("totalHours"));
                data.setTeamMembers(jsonDataObject.optInt("teamMembers"));
                // A JSON null reaches optString as the text "null", so it is filtered out to keep
                // the rate null; the fragment then shows an empty text.
                if(jsonDataObject.has("CompletionRate") && !jsonDataObject.optString("CompletionRate").equals("null")){
                    data.setCompletionRate(jsonDataObject.optString("CompletionRate"));
                }

                data.setComplianceRateEnabled(jsonDataObject.optInt("complianceRateEnabled"));

                if(jsonDataObject.has("complianceRate") && !jsonDataObject.optString("complianceRate").equals("null")){
                    data.setComplianceRate(jsonDataObject.optString("complianceRate"));
                }

                // The show-more object sits at the top level but is read only inside the "data"
                // branch, so without a "data" object hasMore stays false even when showMore is
                // present.
                if(jsonObject.has("showMore") && jsonObject.optJSONObject("showMore") != null) {
                    data.setShowMoreTitle(jsonObject.optJSONObject("showMore").optString("title"));
                    data.setShowMoreUrl(jsonObject.optJSONObject("showMore").optString("url"));
                }
                // True only for a non-null, non-empty URL; a title alone does not make the entry
                // visible.
                data.setHasMore(data.getShowMoreUrl() != null && !data.getShowMoreUrl().equals(""));
            }

            if(jsonObject.has("labels") && jsonObject.optJSONObject("labels")!= null){
                data.setTotalHoursLabel(jsonObject.optJSONObject("labels").optString("totalHours"));
            }

            return data;
        } catch (Exception e) {
      
            return null;
        }
    }

    public String getCompletionRate() {
        return completionRate;
    }


    public void setComplianceRate(String complianceRate) {
        this.complianceRate = complianceRate;
    }

    public void setComplianceRateEnabled(int complianceRateEnabled) {
        this.complianceRateEnabled = complianceRateEnabled;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setShowMoreTitle(String showMoreTitle) {
        this.showMoreTitle = showMoreTitle;
    }

    public void setShowMoreUrl(String showMoreUrl) {
        this.showMoreUrl = showMoreUrl;
    }

    public void setTeamMembers(int teamMembers) {
        this.teamMembers = teamMembers;
    }

    public void setTotalHours(String totalHours) {
        this.totalHours = totalHours;
    }

    public void setTotalHoursLabel(String totalHoursLabel) {
        this.totalHoursLabel = totalHoursLabel;
    }

    public String getComplianceRate() {
        return complianceRate;
    }

    public int getComplianceRateEnabled() {
        return complianceRateEnabled;
    }


    public String getShowMoreTitle() {
        return showMoreTitle;
    }

    public String getShowMoreUrl() {
        return showMoreUrl;
    }

    public int getTeamMembers() {
        return teamMembers;
    }

    public String getTotalHours() {
        return totalHours;
    }

    public String getTotalHoursLabel() {
        return totalHoursLabel;
    }

    public boolean hasMore(){
        return hasMore;
    }

    public void setCompletionRate(String completionRate) {
        this.completionRate = completionRate;
    }
}
