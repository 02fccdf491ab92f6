/*
 * Holds one member row of the employee dashboards and builds it from the server's JSON.
 * listFromJson picks the member array of a page reply and hands each entry to fromJson. fromJson
 * copies the shared member fields, the role flags under "settings" and the totals, and returns
 * null for an entry it cannot read, so the list leaves that entry out. Several getters return the
 * same field under a second name: getUserId for id, getImageUrl for photo, getFirstName for name
 * and getPercent for completionRate. getTime, getCourses and getCompletions turn missing totals
 * into display text, which getAveragePercent then parses.
 */
package core.schoox.dashboard.employees;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One academy member as the employee dashboards list it: who the member is, the member's roles and
 * totals (hours, courses, exams, completions, completion rate). The dashboard members of exams,
 * events and career paths extend it with their own fields.
 */
public class Employee implements Serializable {

    private long id;
    private String hsUserId;
    /**
     * Filled only by fromJson through getHsUserIds, as there is no setter; it starts empty rather
     * than null so callers can iterate it without a check.
     */
    private List<Integer> hsUserIds = new ArrayList<>();
    private String profileUrl;
    private String photo;
    private boolean me;
    private boolean superAdmin;
    private String name;
    private String surname;
    private String username;
    private String email;
    private String role;
    private boolean admin;
    private boolean trainingManager;
    private boolean contentManager;
    private boolean professionalInstructor;
    private boolean hourlyWorker;
    /**
     * The totals are kept as the server's text and stay null when the reply lacks their key, which
     * the display getters below rely on.
     */
    private String totalHours;
    private String totalCourses;
    private String totalExams;
    /**
     * Percent from the reply; 0 when "completion_rate" is absent.
     */
    private int completionRate;
    private String totalCompletions;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** The member's user id, the one the profile screen opens. */
    public long getUserId() {
        // Reads the same field as getId, so the two always agree.
        return id;
    }

    public String getHsUserId() {
        return hsUserId;
    }

    public void setHsUserId(String hsUserId) {
        this.hsUserId = hsUserId;
    }

    public List<Integer> getHsUserIds() {
        // Returns the stored list itself, so fromJson and callers add to it directly.
        return hsUserIds;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getImageUrl() {
        return photo;
    }

    public boolean isMe() {
        return me;
    }

    public void setMe(boolean me) {
        this.me = me;
    }

    public boolean isSuperAdmin() {
        return superAdmin;
    }

    public void setSuperAdmin(boolean superAdmin) {
        this.superAdmin = superAdmin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        // After fromJson this may also carry the middle name, appended with a space.
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getLastName() {
        return surname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isTrainingManager() {
        return trainingManager;
    }

    public void setTrainingManager(boolean trainingManager) {
        this.trainingManager = trainingManager;
    }

    public boolean isContentManager() {
        return contentManager;
    }

    public void setContentManager(boolean contentManager) {
        this.contentManager = contentManager;
    }

    public boolean isProfessionalInstructor() {
        return professionalInstructor;
    }

    public void setProfessionalInstructor(boolean professionalInstructor) {
        this.professionalInstructor = professionalInstructor;
    }

    public boolean isHourlyWorker() {
        return hourlyWorker;
    }

    public void setHourlyWorker(boolean hourlyWorker) {
        this.hourlyWorker = hourlyWorker;
    }

    public String getTotalHours() {
        return totalHours;
    }

    public void setTotalHours(String totalHours) {
        this.totalHours = totalHours;
    }

    /** Time spent, as the dashboards show it ("h:mm:ss"); "-" when there is none. */
    public String getTime() {
        // totalHours is null only when the reply had no "total_hours" key.
        return totalHours == null ? "-" : totalHours;
    }

    public String getTotalCourses() {
        return totalCourses;
    }

    public void setTotalCourses(String totalCourses) {
        this.totalCourses = totalCourses;
    }

    public String getCourses() {
        // An empty string here is not a number, so getAveragePercent falls back to the server's
        // rate.
        return totalCourses == null ? "" : totalCourses;
    }

    public String getTotalExams() {
        return totalExams;
    }

    public void setTotalExams(String totalExams) {
        this.totalExams = totalExams;
    }

    public int getCompletionRate() {
        return completionRate;
    }

    public void setCompletionRate(int completionRate) {
        this.completionRate = completionRate;
    }

    public int getPercent() {
        return completionRate;
    }

    /**
     * The completion rate averaged over the member's courses: completions out of courses, in
     * percent; the server's rate when the counts are not numbers.
     */
    public int getAveragePercent() {
        try {
            // Both counts come from text; a missing (empty) or non-numeric count throws
            // NumberFormatException and lands in the fallback.
            double courses = Double.parseDouble(getCourses());
            double completions = Double.parseDouble(getCompletions());
            // Zero or negative courses give 0 instead of dividing by zero.
            if (courses <= 0)
                return 0;
            // Rounds to the nearest whole percent: 3 completions of 8 courses give 300 / 8 = 37.5,
            // returned as 38.
            return (int) Math.round(completions * 100 / courses);
        } catch (NumberFormatException e) {
            return completionRate;
        }
    }

    public String getTotalCompletions() {
        return totalCompletions;
    }

    public void setTotalCompletions(String totalCompletions) {
        this.totalCompletions = totalCompletions;
    }

    public String getCompletions() {
        return totalCompletions == null ? "" : totalCompletions;
    }

    /**
     * The members of a dashboard page: the "people" array, else "members". Members that fail to
     * parse are skipped; an unreadable reply gives an empty list.
     */
    public static List<Employee> listFromJson(String json) {
        List<Employee> employees = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(json);
            // When "people" exists it is used even if it is not an array, in which case the result
            // is null and the list comes back empty; "members" is tried only when there is no
            // "people" key.
            JSONArray array = root.has("people") ? root.optJSONArray("people") : root.optJSONArray("members");
            if (array == null)
                return employees;
            for (int i = 0; i < array.length(); i++) {
                // A non-object entry gives null from optJSONObject, fromJson returns null for it,
                // and the loop skips it.
                Employee employee = fromJson(array.optJSONObject(i));
                if (employee != null)
                    employees.add(employee);
            }
        } catch (Exception e) {
            // A reply that is not a JSON object ends here, and the list gathered so far (empty) is
            // returned.
            SchooxUtils.logError(e);
        }
        return employees;
    }

    /** The member fields the dashboards share; returns null when the entry cannot be read. */
    public static Employee fromJson(JSONObject json) {
        if (json == null)
            return null;
        Employee employee = new Employee();
        try {
            employee.setId(json.optLong("id"));
            employee.setHsUserId(json.optString("hsuserid"));
            // Every element must be an integer: getInt throws on anything else, and the whole
            // entry is then dropped through the catch below.
            JSONArray hs = json.optJSONArray("hsuserids");
            if (hs != null) {
                for (int i = 0; i < hs.length(); i++)
                    employee.getHsUserIds().add(hs.getInt(i));
            }
            employee.setProfileUrl(json.optString("profile_url"));
            employee.setPhoto(json.optString("photo"));
            employee.setMe(json.optBoolean("me"));
            employee.setSuperAdmin(json.optBoolean("superadmin"));
            employee.setName(json.optString("name"));
            employee.setSurname(json.optString("surname"));
            // A middle name is appended to the first name, so name "A" with middlename "B" becomes
            // "A B"; a middle name whose text is "null" is left out.
            if (json.has("middlename") && !json.optString("middlename").equals("null"))
                employee.setName(employee.getName() + " " + json.optString("middlename"));
            employee.setUsername(json.optString("username"));
            employee.setEmail(json.optString("email"));
            employee.setRole(json.optString("role"));
            // Role flags live in a nested "settings" object; without it every flag stays false.
            JSONObject settings = json.optJSONObject("settings");
            if (settings != null) {
                employee.setAdmin(settings.optBoolean("admin"));
                employee.setTrainingManager(settings.optBoolean("training_manager"));
                employee.setContentManager(settings.optBoolean("content_manager"));
                employee.setProfessionalInstructor(settings.optBoolean("professional_instructor"));
                employee.setHourlyWorker(settings.optBoolean("hourly_worker"));
            }
            // Only what splitField returns for index 0 of the server's text is stored as the
            // hours.
            if (json.has("total_hours"))
                employee.setTotalHours(SchooxUtils.splitField(json.optString("total_hours"), 0));
            // Set only when present, so an absent count stays null and the display getters supply
            // their defaults.
            if (json.has("total_courses"))
                employee.setTotalCourses(json.optString("total_courses"));
            if (json.has("total_exams"))
                employee.setTotalExams(json.optString("total_exams"));
            employee.setCompletionRate(json.optInt("completion_rate"));
            if (json.has("total_completions"))
                employee.setTotalCompletions(json.optString("total_completions"));
        } catch (Exception e) {
            SchooxUtils.logError(e);
            // Null tells listFromJson to skip this entry instead of adding a half-filled member.
            return null;
        }
        return employee;
    }
}
