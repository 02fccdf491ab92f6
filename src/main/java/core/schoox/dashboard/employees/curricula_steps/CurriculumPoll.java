/*
 * Holds one poll entry of a curriculum and builds lists of them from a JSON array. Entries that
 * fail to parse are dropped, and an empty list is returned when the array itself is malformed.
 */
package core.schoox.dashboard.employees.curricula_steps;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurriculumPoll implements Serializable {

    private int pollId;
    private String title;
    /**
     * A numeric status read with optInt, unlike the string status of events; a non-numeric value
     * becomes 0.
     */
    private int status;
    private boolean completeByAdminAsMaintainProgress;

    /**
     * Follows the same contract as the other step parsers: null input or any parse exception gives
     * null, and missing keys leave the defaults. The explicit false default on optBoolean matches
     * what a missing or non-boolean value already gives.
     */
    private static CurriculumPoll parsePoll(String pollJson) {
        CurriculumPoll poll = new CurriculumPoll();
        if (pollJson == null)
            return null;
        try {
            JSONObject jsonObject = new JSONObject(pollJson);
            if (jsonObject.has("id"))
                poll.setPollId(jsonObject.optInt("id"));
            if (jsonObject.has("title"))
                poll.setTitle(jsonObject.optString("title"));
            if (jsonObject.has("status"))
                poll.setStatus(jsonObject.optInt("status"));
            if (jsonObject.has("complete_by_admin_as_maintain_progress"))
                poll.setCompleteByAdminAsMaintainProgress(jsonObject.optBoolean("complete_by_admin_as_maintain_progress", false));
            return poll;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Example: [{"id":1,"title":"Q"}, 7] yields one poll, since the element 7 cannot form a JSON
     * object.
     */
    public static List<CurriculumPoll> parsePollList(String json) {
        List<CurriculumPoll> polls = new ArrayList<>();
        try {
            JSONArray objects = new JSONArray(json);
            for (int i = 0; i < objects.length(); i++) {
                CurriculumPoll poll = parsePoll(objects.get(i).toString());
                if (poll != null) {
                    polls.add(poll);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            polls = new ArrayList<>();
        }
        return polls;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCompleteByAdminAsMaintainProgress() {
        return completeByAdminAsMaintainProgress;
    }

    public void setCompleteByAdminAsMaintainProgress(boolean completeByAdminAsMaintainProgress) {
        this.completeByAdminAsMaintainProgress = completeByAdminAsMaintainProgress;
    }

    public void setPollId(int pollId) {
        this.pollId = pollId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
