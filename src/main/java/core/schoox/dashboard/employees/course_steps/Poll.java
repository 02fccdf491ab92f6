/*
 * Turns JSON for poll steps into Poll objects that hold an id, a title and an integer status;
 * parseList parses each array element again with parse and keeps only those that succeed.
 */
package core.schoox.dashboard.employees.course_steps;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Poll {
    private String title;
    private int status, id;

    public static Poll parse(String jsonString) {

        Poll poll = new Poll();
        // Null input returns null rather than an empty poll.
        if (jsonString == null)
            return null;

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            if (jsonObject.has("id"))
                poll.setId(jsonObject.optInt("id"));
            if (jsonObject.has("title") && jsonObject.optString("title") != null)
                poll.setTitle(jsonObject.optString("title"));
            // status is numeric here, unlike the text statuses of Exam and CalendarEvent; a
            // missing or non-numeric value gives 0.
            if (jsonObject.has("status"))
                poll.setStatus(jsonObject.optInt("status"));

            return poll;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    public static List<Poll> parseList(String jsonArrayString) {
        List<Poll> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(jsonArrayString);
            for (int i = 0; i < jsonArray.length(); i++) {
                // A non-object element such as a number fails in parse and is dropped, so
                // [{"id":2},5] yields one poll.
                String jsonString = jsonArray.get(i).toString();
                Poll poll = parse(jsonString);
                if (poll != null) {
                    list.add(poll);
                }
            }
            return list;

        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed outer text gives a new empty list.
            return new ArrayList<>();
        }
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
