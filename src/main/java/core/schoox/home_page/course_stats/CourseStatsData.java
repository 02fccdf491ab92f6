/*
 * Parses a home-page course statistics JSON string into a serializable holder whose fields feed
 * the course stats card. parse reads the optional "data", "labels" and "showMore" objects
 * independently, so any of them can be absent, and then derives hasMore from the show-more URL.
 * Missing numeric keys become 0 through optInt, and missing text keys become "" through optString.
 * Apart from parse, the holder is a plain set of setters and getters.
 */
package core.schoox.home_page.course_stats;

import core.schoox.home_page.HomeSection;

import java.io.Serializable;

import org.json.JSONObject;

public class CourseStatsData extends HomeSection implements Serializable {
    private String totalHours;
    private int totalCourses;
    private int completion;
    /**
     * Kept as the raw server text, such as "72.6%", and left null when the key is absent or JSON
     * null; the fragment parses the number out of this text.
     */
    private String completionRate;
    private int dueCourses;
    private boolean hasMore;
    private String showMoreTitle;
    private String showMoreUrl;
    private String totalHoursLabel;
    private int certifications;

    public CourseStatsData() {
    }

    /**
     * Returns null for null input or on any exception, such as text that is not a JSON object.
     * Otherwise it returns a holder even when none of the three sections is present, with every
     * field at its default.
     */
    public static CourseStatsData parse(String s) {
        if (s == null) return null;
        CourseStatsData data = new CourseStatsData();
        try {
            JSONObject jsonObject  = new JSONObject(s);

            if(jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                JSONObject jsonDataObject = jsonObject.optJSONObject("data");
                data.setTotalHours(jsonDataObject.optString("totalHours"));
                data.setTotalCourses(jsonDataObject.optInt("totalCourses"));
                data.setCompletion(jsonDataObject.optInt("Completion"));
                // optString turns a JSON null into the text "null", so this check keeps the field
                // null instead of storing that word.
                if(jsonDataObject.has("CompletionRate") && !jsonDataObject.optString("CompletionRate").equals("null")){
                    data.setCompletionRate(jsonDataObject.optString("CompletionRate"));
                }
                data.setDueCourses(jsonDataObject.optInt("DueCourses"));
                data.setCertifications(jsonDataObject.optInt("Certifications"));
            }

            if(jsonObject.has("labels") && jsonObject.optJSONObject("labels")!= null){
                data.setTotalHoursLabel(jsonObject.optJSONObject("labels").optString("totalHours"));
            }

            if(jsonObject.has("showMore") && jsonObject.optJSONObject("showMore") != null){
                JSONObject jsonShowMoreObject = jsonObject.optJSONObject("showMore");
                data.setShowMoreTitle(jsonShowMoreObject.optString("title"));
                data.setShowMoreUrl(jsonShowMoreObject.optString("url"));
            }
            // Evaluated after the showMore block, so with no showMore object the URL stays null
            // and hasMore is false. An empty url also gives false, even if a title was read.
            data.setHasMore(data.getShowMoreUrl() != null && !data.getShowMoreUrl().equals(""));

            return data;
        } catch (Exception e) {
      
            return null;
        }
    }


    public void setCompletionRate(String completionRate) {
        this.completionRate = completionRate;
    }

    public void setDueCourses(int dueCourses) {
        this.dueCourses = dueCourses;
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


    public void setTotalCourses(int totalCourses) {

        this.totalCourses = totalCourses;
    }

    public void setTotalHours(String totalHours) {

        this.totalHours = totalHours;
    }

    public void setTotalHoursLabel(String totalHoursLabel) {

        this.totalHoursLabel = totalHoursLabel;
    }

    public void setCertifications(int certifications) {
        this.certifications = certifications;
    }

    public void setCompletion(int completion) {
        this.completion = completion;
    }

    public int getCompletion() {
        return completion;
    }

    public String getCompletionRate() {
        return completionRate;
    }

    public int getDueCourses() {
        return dueCourses;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public String getShowMoreTitle() {
        return showMoreTitle;
    }

    public String getShowMoreUrl() {
        return showMoreUrl;
    }

    public int getTotalCourses() {
        return totalCourses;
    }

    public String getTotalHours() {
        return totalHours;
    }

    public String getTotalHoursLabel() {
        return totalHoursLabel;
    }
}
