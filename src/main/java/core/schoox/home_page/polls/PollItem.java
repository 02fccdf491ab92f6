/*
 * Parses one poll entry, or a JSON array of them, into serializable PollItem objects that the
 * polls section holds and the adapter reads. fromJson reads each field with opt lookups, so
 * missing keys fall back to defaults instead of failing. listFromJson sends every array element
 * through fromJson and keeps only those that parse. Being Serializable lets the items travel
 * inside PollsResponse in a fragment Bundle.
 */
package core.schoox.home_page.polls;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollItem implements Serializable {

    private String title;
    private String description;
    private int pollId;
    private boolean canTakePoll;
    private String url;
    private String statsUrl;
    private boolean canViewStats;
    private boolean completed;
    private int numOfQuestions;

    /**
     * Returns null for null input or for text that is not a JSON object. Otherwise missing keys
     * give the org.json opt defaults: "" for strings, 0 for ints and false for booleans.
     */
    public static PollItem fromJson(String json) {
        if (json == null) {
            return null;
        }

        PollItem item = new PollItem();
        try {
            JSONObject object = new JSONObject(json);
            item.setTitle(object.optString("title"));
            item.setDescription(object.optString("description"));
            // The JSON key is "id". A value that can't be read as a number also gives 0.
            item.setPollId(object.optInt("id"));
            item.setCanTakePoll(object.optBoolean("canTakePoll"));
            item.setUrl(object.optString("url"));
            item.setStatsUrl(object.optString("statsUrl"));
            item.setCanViewStats(object.optBoolean("canViewStats"));
            item.setNumOfQuestions(object.optInt("numOfQuestions"));
        } catch (Exception e) {
            return null;
        }

        return item;
    }

    /**
     * Never returns null: null or malformed array text gives a fresh empty list. Elements that
     * fail fromJson are dropped, so an array of three entries where one is a bare number yields
     * two items.
     */
    public static List<PollItem> listFromJson(String json) {
        if (json == null) {
            return new ArrayList<>();
        }

        List<PollItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // Each element is turned back into text and reparsed by fromJson, which catches
                // its own errors and returns null rather than throwing here.
                PollItem item = PollItem.fromJson(array.get(i).toString());
                if (item != null) {
                    items.add(item);
                }
            }
        } catch (JSONException e) {
            return new ArrayList<>();
        }

        return items;
    }

    public String getDescription() {
        return description;
    }

    public int getPollId() {
        return pollId;
    }

    public int getNumOfQuestions() {
        return numOfQuestions;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCanTakePoll() {
        return canTakePoll;
    }

    public boolean isCanViewStats() {
        return canViewStats;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCanTakePoll(boolean canTakePoll) {
        this.canTakePoll = canTakePoll;
    }

    public void setCanViewStats(boolean canViewStats) {
        this.canViewStats = canViewStats;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPollId(int pollId) {
        this.pollId = pollId;
    }

    public void setNumOfQuestions(int numOfQuestions) {
        this.numOfQuestions = numOfQuestions;
    }

    public void setStatsUrl(String statsUrl) {
        this.statsUrl = statsUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
