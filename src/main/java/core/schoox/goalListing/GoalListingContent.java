/*
 * Gathers what is attached to a goal from one JSON object: files, links and courses, each with its
 * own canEdit flag, plus a list of related goals. fromJson walks the sections in a fixed order,
 * handing each array element to Attachment.fromJson, GoalLink.fromJson, CourseLink.fromJson or
 * Goal2.fromJson. The canEdit* methods and getCascadedGoals read the same fields as the is*
 * getters and getGoals.
 */
package core.schoox.goalListing;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoalListingContent implements Serializable {

    private ArrayList<Attachment> files;
    private ArrayList<GoalLink> links;
    private ArrayList<CourseLink> courses;
    private ArrayList<Goal2> goals;

    private boolean filesCanEdit;
    private boolean linksCanEdit;
    private boolean coursesCanEdit;

    /**
     * The files, links and courses objects are required, but the arrays inside them are optional.
     * For example, {"files":{"canEdit":true},"links":{},"courses":{}} gives three empty lists,
     * filesCanEdit true and the other two flags false.
     */
    public static GoalListingContent fromJson(JSONObject json) {
        GoalListingContent goalListingContent = new GoalListingContent();
        try {
            // A missing section, or an array element that is not an object, throws out to the
            // outer catch, so the whole content is logged and returned as null.
            JSONObject filesJson = json.getJSONObject("files");
            goalListingContent.setFilesCanEdit(filesJson.optBoolean("canEdit", false));
            ArrayList<Attachment> files = new ArrayList<>();
            // optJSONArray returns null when the key is absent or does not hold an array, hence
            // the null check before looping.
            JSONArray filesJsonArray = filesJson.optJSONArray("files");
            if (filesJsonArray != null) {
                for (int i = 0; i < filesJsonArray.length(); i++) {
                    Attachment attachment = Attachment.fromJson(filesJsonArray.getJSONObject(i));
                    files.add(attachment);
                }
            }
            goalListingContent.setFiles(files);

            JSONObject linksJson = json.getJSONObject("links");
            goalListingContent.setLinksCanEdit(linksJson.optBoolean("canEdit", false));
            ArrayList<GoalLink> links = new ArrayList<>();
            JSONArray linksJsonArray = linksJson.optJSONArray("links");
            if (linksJsonArray != null) {
                for (int i = 0; i < linksJsonArray.length(); i++) {
                    GoalLink relatedCourseLink = GoalLink.fromJson(linksJsonArray.getJSONObject(i));
                    links.add(relatedCourseLink);
                }
            }
            goalListingContent.setLinks(links);

            JSONObject coursesJson = json.getJSONObject("courses");
            goalListingContent.setCoursesCanEdit(coursesJson.optBoolean("canEdit", false));
            ArrayList<CourseLink> courses = new ArrayList<>();
            JSONArray coursesJsonArray = coursesJson.optJSONArray("courses");
            if (coursesJsonArray != null) {
                for (int i = 0; i < coursesJsonArray.length(); i++) {
                    courses.add(CourseLink.fromJson(coursesJsonArray.getJSONObject(i)));
                }
            }
            goalListingContent.setCourses(courses);

            // Goals get their own try so that a malformed goals entry cannot discard the sections
            // above. The exception is logged, goals parsed before it stay in the list, and the
            // content is still returned.
            ArrayList<Goal2> goals = new ArrayList<>();
            try {
                // Read from the top level of json rather than from a nested section; a missing key
                // leaves the list empty.
                JSONArray goalsJsonArray = json.optJSONArray("goals");
                if (goalsJsonArray != null) {
                    for (int i = 0; i < goalsJsonArray.length(); i++) {
                        Goal2 goal = Goal2.fromJson(goalsJsonArray.getJSONObject(i));
                        goals.add(goal);
                    }
                }
            } catch (Exception x) {
                SchooxUtils.logError(x);
            }
            goalListingContent.setGoals(goals);

            return goalListingContent;
        } catch (Exception exception) {
            SchooxUtils.logError(exception);
            return null;
        }
    }

    public ArrayList<CourseLink> getCourses() {
        return courses;
    }

    public ArrayList<Attachment> getFiles() {
        return files;
    }

    public ArrayList<Goal2> getGoals() {
        return goals;
    }

    public ArrayList<GoalLink> getLinks() {
        return links;
    }

    public boolean isCoursesCanEdit() {
        return coursesCanEdit;
    }

    public boolean isFilesCanEdit() {
        return filesCanEdit;
    }

    public boolean isLinksCanEdit() {
        return linksCanEdit;
    }

    public void setCourses(ArrayList<CourseLink> courses) {
        this.courses = courses;
    }

    public void setCoursesCanEdit(boolean coursesCanEdit) {
        this.coursesCanEdit = coursesCanEdit;
    }

    public void setFiles(ArrayList<Attachment> files) {
        this.files = files;
    }

    public void setFilesCanEdit(boolean filesCanEdit) {
        this.filesCanEdit = filesCanEdit;
    }

    public void setGoals(ArrayList<Goal2> goals) {
        this.goals = goals;
    }

    public void setLinks(ArrayList<GoalLink> links) {
        this.links = links;
    }

    public void setLinksCanEdit(boolean linksCanEdit) {
        this.linksCanEdit = linksCanEdit;
    }

    public boolean canEditCourses() {
        return isCoursesCanEdit();
    }

    public boolean canEditFiles() {
        return isFilesCanEdit();
    }

    public boolean canEditLinks() {
        return isLinksCanEdit();
    }

    /**
     * Returns the very list held in goals, so changes made through either getter are seen by both.
     */
    public ArrayList<Goal2> getCascadedGoals() {
        return getGoals();
    }
}
