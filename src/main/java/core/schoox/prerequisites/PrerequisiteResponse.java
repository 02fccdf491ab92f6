/*
 * Turns JSON response text into one result object that holds a list of Prerequisite items, a
 * status code, a message, a more-pages flag and two completion flags. Three static parsers each
 * read a different response shape. fromJson reads a nested data.list object, while parseCourses
 * and parseEvents read top-level arrays and take their message from "message" and "errorMsg"
 * respectively. Each parser returns null for null input or when a JSONException is thrown, and
 * otherwise returns a filled instance whose absent fields keep their defaults.
 */
package core.schoox.prerequisites;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrerequisiteResponse implements Serializable {
    /**
     * Starts as an empty list so that parseCourses and parseEvents can append to it directly;
     * fromJson replaces it with the list built by Prerequisite.parseList.
     */
    private List<Prerequisite> prerequisites = new ArrayList<>();
    private String message;
    private int status;
    /**
     * Comes from "list.more" in fromJson and from the top-level "hasMore" in the other two
     * parsers.
     */
    private boolean hasMore;
    /**
     * Only fromJson sets this and the next flag, from the matching keys under "data"; the other
     * parsers leave both false.
     */
    private boolean allCompleted;
    private boolean allPrerequisitesCompleted;

    /**
     * Expects {status, message, data:{allCompleted, allPrerequisitesCompleted,
     * list:{prerequisites:[...], more}}}. Each key is checked before it is read, so missing parts
     * keep their defaults. For example, {"status":1} yields status 1, an empty list, hasMore false
     * and a null message.
     */
    public static PrerequisiteResponse fromJson(String response) {
        if (response == null) {
            return null;
        }
        try {
            PrerequisiteResponse acResponse = new PrerequisiteResponse();
            JSONObject object = new JSONObject(response);
            if (object.has("status")) {
                // optInt falls back to 0 when the value cannot be read as a number.
                acResponse.setStatus(object.optInt("status", 0));
            }
            // optJSONObject returns null when "data" is present but is not an object, such as a
            // string or an array, so this check guards every nested read below.
            if (object.has("data") && object.optJSONObject("data") != null) {
                JSONObject data = object.optJSONObject("data");
                if (data.has("allCompleted")) {
                    // getBoolean throws JSONException for a value that is neither a boolean nor
                    // the text true/false, which makes the whole method return null instead of a
                    // partial result.
                    acResponse.setAllCompleted(data.getBoolean("allCompleted"));
                }
                if (data.has("allPrerequisitesCompleted")) {
                    acResponse.setAllPrerequisitesCompleted(data.getBoolean("allPrerequisitesCompleted"));
                }
                if (data.has("list") && data.optJSONObject("list") != null) {
                    JSONObject preReqList = data.optJSONObject("list");
                    if (preReqList.has("prerequisites") && preReqList.optJSONArray("prerequisites") != null) {
                        // The array is turned back into a string and handed to
                        // Prerequisite.parseList, whose list replaces the initial empty one.
                        acResponse.setPrerequisites(Prerequisite.parseList(preReqList.optJSONArray("prerequisites").toString()));
                    }
                    if (preReqList.has("more")) {
                        acResponse.setHasMore(preReqList.optBoolean("more", false));
                    }
                }
            }
            // The message is read from the top level, not from inside "data".
            if (object.has("message") && object.optString("message") != null) {
                acResponse.setMessage(object.optString("message"));
            }
            return acResponse;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the flat shape {status, message, hasMore, courses:[...]}. Every scalar uses an opt
     * read with a default, so missing keys never throw and only unparsable text leads to null.
     * Courses are converted by Prerequisite.coursesFromJson and appended to the list.
     */
    public static PrerequisiteResponse parseCourses(String response) {
        if (response == null) {
            return null;
        }
        try {
            PrerequisiteResponse prerequisiteResponse = new PrerequisiteResponse();
            JSONObject object = new JSONObject(response);
            prerequisiteResponse.setStatus(object.optInt("status", 0));
            // Defaults to an empty string here, whereas fromJson leaves the message null when the
            // key is absent.
            prerequisiteResponse.setMessage(object.optString("message", ""));
            prerequisiteResponse.setHasMore(object.optBoolean("hasMore", false));

            if (object.has("courses") && object.optJSONArray("courses") != null) {
                prerequisiteResponse.prerequisites.addAll(Prerequisite.coursesFromJson(object.optJSONArray("courses")));
            }
            return prerequisiteResponse;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Follows the same steps as parseCourses, but takes the message from "errorMsg" and builds the
     * items from "events" through Prerequisite.eventsFromJson.
     */
    public static PrerequisiteResponse parseEvents(String response) {
        if (response == null) {
            return null;
        }
        try {
            PrerequisiteResponse prerequisiteResponse = new PrerequisiteResponse();
            JSONObject object = new JSONObject(response);
            prerequisiteResponse.setStatus(object.optInt("status", 0));
            prerequisiteResponse.setMessage(object.optString("errorMsg", ""));
            prerequisiteResponse.setHasMore(object.optBoolean("hasMore", false));

            if (object.has("events") && object.optJSONArray("events") != null) {
                prerequisiteResponse.prerequisites.addAll(Prerequisite.eventsFromJson(object.optJSONArray("events")));
            }
            return prerequisiteResponse;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the field itself rather than a copy, so any change a caller makes alters this
     * response.
     */
    public List<Prerequisite> getPrerequisites() {
        return prerequisites;
    }

    public boolean isAllCompleted() {
        return allCompleted;
    }

    public boolean isAllPrerequisitesCompleted() {
        return allPrerequisitesCompleted;
    }

    public boolean hasMore() {
        return hasMore;
    }


    public void setAllCompleted(boolean allCompleted) {
        this.allCompleted = allCompleted;
    }

    public void setAllPrerequisitesCompleted(boolean allPrerequisitesCompleted) {
        this.allPrerequisitesCompleted = allPrerequisitesCompleted;
    }

    /**
     * Stores the given list as is, replacing the default empty list.
     */
    public void setPrerequisites(List<Prerequisite> prerequisites) {
        this.prerequisites = prerequisites;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
