/*
 * Holds one dashboard section row: its type, counters, time text, permission flags and the list of
 * path items it shows. parse builds one from a JSON array of items and fills only that item list;
 * every other field keeps its default until a setter is called. The dashboard fragment reads the
 * type to choose which screen to open and copies the counters and flags into that screen's extras.
 */
package core.schoox.dashboard.employees.member;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberSectionList {
    /**
     * The dashboard fragment maps 1 to 6 to courses, curricula, exams, vignettes, job training and
     * events; it drops type 6 rows when the academy has no events.
     */
    private int sectionType;
    private int progress;
    /**
     * getItemCount and getTotal both return this value.
     */
    private int itemCount;
    /**
     * Starts empty, so getSections and getSkills return a list rather than null unless setSections
     * is given null.
     */
    private List<SectionItem> sections = new ArrayList<>();
    /**
     * Sent as the hours extra by every section type except job training, which sends duration
     * instead.
     */
    private String hours;

    private int duration;
    private boolean canMark;
    private boolean canMarkRequired;
    private boolean canShow;
    private int rate;
    /**
     * Sent only to the courses and curriculum screens.
     */
    private int defaultFilter;
    private int displayType;
    private String time;
    private int completed;

    /**
     * Returns null only when the text is not a JSON array or an element is not an object. For a
     * missing key, an item falls back to 0, false or an empty title.
     */
    public static MemberSectionList parse(String response) {
        MemberSectionList list = new MemberSectionList();

        try {
            JSONArray jArray = new JSONArray(response);

            List<SectionItem> items = new ArrayList<>();
            // An empty array keeps the initial empty list instead of setting a new one.
            if (jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObj = jArray.getJSONObject(i);

                    SectionItem item = new SectionItem();
                    item.setId(jObj.optInt("id"));
                    item.setOwn(jObj.optBoolean("own"));
                    item.setProgress(jObj.optInt("progress"));
                    item.setTitle(jObj.optString("title"));

                    items.add(item);
                }
                list.setSections(items);
            }

            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the same list as getSkills.
     */
    public List<SectionItem> getSections() {
        return sections;
    }

    public int getRate() {
        return rate;
    }

    public int getDefaultFilter(){
        return defaultFilter;
    }

    public int getDuration() {
        return duration;
    }

    public int getType() {
        return sectionType;
    }

    public int getItemCount() {
        return itemCount;
    }

    public String getHours() {
        return hours;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isCanMark() {
        return canMark;
    }

    public boolean isCanMarkRequired() {
        return canMarkRequired;
    }

    public boolean isCanShow() {
        return canShow;
    }

    public void setCanMark(boolean canMark) {
        this.canMark = canMark;
    }

    public void setCanMarkRequired(boolean canMarkRequired) {
        this.canMarkRequired = canMarkRequired;
    }

    public void setCanShow(boolean canShow) {
        this.canShow = canShow;
    }

    public void setSections(List<SectionItem> sections) {
        this.sections = sections;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setDefaultFilter(int defaultFilter) {
        this.defaultFilter = defaultFilter;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setType(int sectionType) {
        this.sectionType = sectionType;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** 1 for an activity row (courses, curricula, exams, ...), any other value for the career paths row. */
    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    /** Time spent in the section as the server formats it. */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /** Number of items (courses, curricula, ...) in the section. */
    public int getTotal() {
        return itemCount;
    }

    public int getCompleted() {
        return completed;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    /** The career paths of the career paths row. */
    public List<SectionItem> getSkills() {
        return sections;
    }

    /**
     * Package-private, so only code in this package can name it; the fragment's onSkillSelected
     * reads its id, title and progress.
     */
    static class SectionItem {
        private int id;
        private String title;
        private boolean own;
        private int progress;

        public SectionItem() {
        }

        public int getId() {
            return id;
        }

        public int getProgress() {
            return progress;
        }

        public String getTitle() {
            return title;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setOwn(boolean own) {
            this.own = own;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
