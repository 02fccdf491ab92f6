/*
 * Holds one list entry of a prerequisite or equivalent and builds such entries from server JSON.
 * Three private parsers cover three payload shapes. A generic one reads keys such as name, icon
 * and completed. A course one derives completion from a progress of 100. An event one also reads
 * link, context, the bundle flag and optional timeData. Of the public list builders, parseList
 * drops entries that fail to parse, while coursesFromJson and eventsFromJson keep a null slot for
 * each one. The class is Serializable, so instances can be put in a Bundle or Intent.
 */
package core.schoox.prerequisites;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Prerequisite implements Serializable {

    private int     id;
    private String  title;
    private String  image;
    private String  url;
    private String  type;
    private String  context;
    private String  icon;
    /**
     * A percentage. The course parser treats exactly 100 as completed, and the fragment reloads
     * its list when an update sets 100.
     */
    private int     progress;
    private boolean enrolled;
    private boolean completed;

    /**
     * Event-only fields, set by fromEventJson. startTime and endTime stay 0 and the flags stay
     * false when timeData is absent.
     */
    private boolean  bundle;
    private long     startTime;
    private long     endTime;
    private boolean  sameDate;
    private boolean  showHour;

    /**
     * Generic parser fed one array element as text. A missing key leaves the field at its default
     * of 0, false or null. It returns null only for null input or text that is not a JSON object.
     */
    private static Prerequisite fromJson(String json) {
        if (json == null) {
            return null;
        }
        Prerequisite cc = new Prerequisite();
        try {
            JSONObject xmainObject = new JSONObject(json);
            if (xmainObject.has("id")) {
                cc.setId(xmainObject.optInt("id", 0));
            }
            if (xmainObject.has("name") & xmainObject.optString("name") != null) {
                cc.setTitle(xmainObject.optString("name"));
            }
            if (xmainObject.has("type") & xmainObject.optString("type") != null) {
                cc.setType(xmainObject.optString("type"));
            }
            if (xmainObject.has("icon") & xmainObject.optString("icon") != null) {
                cc.setIcon(xmainObject.optString("icon"));
            }
            if (xmainObject.has("url") & xmainObject.optString("url") != null) {
                cc.setUrl(xmainObject.optString("url"));
            }
            if (xmainObject.has("image") & xmainObject.optString("image") != null) {
                cc.setImage(xmainObject.optString("image"));
            }
            if (xmainObject.has("completed")) {
                cc.setCompleted(xmainObject.optBoolean("completed", false));
            }
            if (xmainObject.has("progress")) {
                cc.setProgress(xmainObject.optInt("progress", 0));
            }
            if (xmainObject.has("enrolled")) {
                cc.setEnrolled(xmainObject.optBoolean("enrolled", false));
            }
            return cc;
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    /**
     * Course payload parser. title defaults to an empty string and progress comes from
     * intProgress. completed is derived rather than read: intProgress 100 gives true and 99 gives
     * false. type is fixed to Course, so the fragment routes taps to the course card.
     */
    private static Prerequisite fromCourseJson(JSONObject xeventObject) {
        if(xeventObject == null) {
            return null;
        }
        try {
            Prerequisite cc = new Prerequisite();
            cc.setId(xeventObject.optInt("id", 0));
            cc.setTitle(xeventObject.optString("title", ""));
            cc.setImage(xeventObject.optString("photo"));
            cc.setEnrolled(xeventObject.optBoolean("enrolled", false));
            cc.setProgress(xeventObject.optInt("intProgress",0));
            cc.setCompleted(cc.getProgress() == 100);
            cc.setType("Course");
            return cc;
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    /**
     * Event payload parser. type is fixed to Event, link becomes url and isBundle becomes bundle.
     * Missing strings default to empty, so getContext returns non-null for these items.
     */
    private static Prerequisite fromEventJson(JSONObject xeventObject) {
        if(xeventObject == null) {
            return null;
        }

        try {
            Prerequisite cc = new Prerequisite();
            cc.setId(xeventObject.optInt("id", 0));
            cc.setTitle(xeventObject.optString("title", ""));
            cc.setImage(xeventObject.optString("picture", ""));
            cc.setType("Event");
            cc.setUrl(xeventObject.optString("link", ""));
            cc.setContext(xeventObject.optString("context", ""));
            cc.setBundle(xeventObject.optBoolean("isBundle", false));

            // timeData is optional. When it is absent or not an object, the four time fields keep
            // their defaults.
            if (xeventObject.has("timeData") && xeventObject.optJSONObject("timeData") != null) {
                JSONObject xtimeObject = xeventObject.getJSONObject("timeData");
                cc.setStartTime(xtimeObject.optLong("startTime", 0));
                cc.setEndTime(xtimeObject.optLong("endTime", 0));
                cc.setSameDate(xtimeObject.optBoolean("sameDate", false));
                cc.setShowHour(xtimeObject.optBoolean("showHour", false));
            }

            return cc;
        }
        catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    /**
     * Each array element is turned back into text and run through fromJson, and null results are
     * skipped. If the text is not a JSON array, the error is logged and an empty list is returned
     * instead of null.
     */
    public static List<Prerequisite> parseList(String json) {
        List<Prerequisite> prerequisites = new ArrayList<>();
        try {
            JSONArray prerequisiteArray = new JSONArray(json);
            for (int i = 0; i < prerequisiteArray.length(); i++) {
                Prerequisite prerequisite = Prerequisite.fromJson(prerequisiteArray.get(i)
                        .toString());
                if (prerequisite != null) {
                    prerequisites.add(prerequisite);
                }
            }
            return prerequisites;
        } catch (JSONException e) {
            SchooxUtils.logError(e);
            return new ArrayList<>();
        }
    }

    /**
     * Unlike parseList, a slot that is not an object or fails to parse is added as null, so the
     * list length always equals the array length. courseArray must not be null.
     */
    public static List<Prerequisite> coursesFromJson(JSONArray courseArray) {
        List<Prerequisite> courses = new ArrayList<>();
        for (int i = 0; i < courseArray.length(); i++) {
            courses.add(Prerequisite.fromCourseJson(courseArray.optJSONObject(i)));
        }
        return courses;
    }

    /**
     * Same contract as coursesFromJson: one entry per array slot, with null where the slot is not
     * a parseable object.
     */
    public static List<Prerequisite> eventsFromJson(JSONArray eventArray) {
        List<Prerequisite> events = new ArrayList<>();
        for (int i = 0; i < eventArray.length(); i++) {
            events.add(Prerequisite.fromEventJson(eventArray.optJSONObject(i)));
        }
        return events;
    }

    public String getContext() {
        return context;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public int getProgress() {
        return progress;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isBundle() {
        return bundle;
    }

    public boolean isEnrolled() {
        return enrolled;
    }

    public boolean isSameDate() {
        return sameDate;
    }

    public boolean isShowHour() {
        return showHour;
    }

    public void setBundle(boolean bundle) {
        this.bundle = bundle;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setEnrolled(boolean enrolled) {
        this.enrolled = enrolled;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSameDate(boolean sameDate) {
        this.sameDate = sameDate;
    }

    public void setShowHour(boolean showHour) {
        this.showHour = showHour;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
