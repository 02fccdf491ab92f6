/*
 * Parses completion records from JSON, each with an id, name, external id, whole-number progress
 * and total time. parseList reads the completions array of a response object and hands each
 * element's JSON text to parse. It keeps only the entries that parse does not reject, so one bad
 * entry drops only itself. parse returns null for a null string, for text that is not a JSON
 * object, or for a progress value that is not a number. Keys that are absent just leave their
 * fields at the defaults.
 */
package core.schoox.dashboard.employees.member;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberCompletion {
    private int id;
    private String name;
    private String externalId;
    private int progress;
    private String totalTime;

    /**
     * The instance is filled key by key, so a record missing some keys still parses, with 0 or
     * null in those fields.
     */
    public static MemberCompletion parse(String response) {
        MemberCompletion completion = new MemberCompletion();

        if (response == null) {
            return null;
        }

        try {
            JSONObject jObj = new JSONObject(response);

            if (jObj.has("id")) {
                completion.setId(jObj.optInt("id"));
            }

            if (jObj.has("name") && jObj.optString("name") != null) {
                completion.setName(jObj.optString("name"));
            }

            if (jObj.has("external_id") && jObj.optString("external_id") != null) {
                completion.setExternalId(jObj.optString("external_id"));
            }

            if (jObj.has("total_time") && jObj.optString("total_time") != null) {
                completion.setTotalTime(jObj.optString("total_time"));
            }

            if (jObj.has("progress") && jObj.optString("progress") != null) {
                // A non-numeric progress string throws NumberFormatException, which is caught
                // below so that this entry parses to null.
                double p = Double.parseDouble(jObj.optString("progress"));
                // Progress may arrive as a decimal string such as "87.9". The cast truncates
                // toward zero, so that example becomes 87.
                completion.setProgress((int) p);
            }

            return completion;
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<MemberCompletion> parseList(String response) {
        List<MemberCompletion> memberCompletions = new ArrayList<>();

        try {
            JSONObject jObj = new JSONObject(response);
            // optJSONArray gives null when the key is missing or is not an array, and that case
            // yields an empty list rather than an error.
            JSONArray jChallenges = jObj.optJSONArray("completions");
            if (jChallenges != null) {
                for (int i = 0; i < jChallenges.length(); i++) {
                    // Each element is passed as its string form so that parse can be reused. A
                    // non-object element fails inside parse and is skipped.
                    String jChallenge = jChallenges.get(i).toString();
                    MemberCompletion mParsed = MemberCompletion.parse(jChallenge);
                    if (mParsed != null) {
                        memberCompletions.add(mParsed);
                    }
                }
            }
            return memberCompletions;
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public String getExternalId() {
        return externalId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }
}
