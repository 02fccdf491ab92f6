/*
 * Turns the members array of an event reply into Member objects, each an Employee extended with
 * registration, attendance, assessment, score, hours and step progress fields. parseList reads the
 * members key of a JSON object and passes each element, as text, to parse, which copies only the
 * keys present and leaves the rest at their defaults. Unlike in the event lists, a member that
 * fails to parse is not skipped: parse returns null and parseList adds that null to the list.
 */
package core.schoox.dashboard.employees.event;

import core.schoox.dashboard.employees.Employee;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Member extends Employee implements Serializable {

    /**
     * Starts empty and is only appended to, so parsing fills it in JSON order.
     */
    private List<String> multipleRegistrations = new ArrayList<>();
    private boolean already;
    private String assessment;
    /**
     * Attendance is kept as the server's text, separately from the attended flag.
     */
    private String attendance;
    private boolean attended;
    /**
     * size, found, completed and progress come from the nested steps object.
     */
    private int size;
    private int found;
    private int completed;
    private int progress;
    private int scoreValue;
    private String score;
    /**
     * Hours for the event as text, kept apart from the total hours set through Employee.
     */
    private String hours;

    public static List<Member> parseList(String jsonString) {
        List<Member> members = new ArrayList<>();

        try {
            JSONObject json = new JSONObject(jsonString);
            // A reply without a members key gives an empty list rather than an error.
            if (json.has("members")) {
                JSONArray jsonArray = new JSONObject(jsonString).getJSONArray("members");
                int arrayLength = jsonArray.length();

                for (int i = 0; i < arrayLength; i++) {
                    // getJSONObject throws for an element that is not an object, and the catch
                    // then returns the members read so far. For example, with the elements object,
                    // number, object, the result holds only the first member.
                    members.add(parse(jsonArray.getJSONObject(i).toString()));
                }
            }

        } catch (JSONException e) {
            // Logged, and the partial list is returned; the result is never null.
            SchooxUtils.logError(e);
            return members;
        }
        return members;
    }

    private static Member parse(String jsonString) {
        // Created before the null check; a null string returns null without using it.
        Member member = new Member();

        if (jsonString == null) {
            return null;
        } else {
            try {
                JSONObject json = new JSONObject(jsonString);

                // The id is tested with optString but stored with optLong, so a non-numeric id
                // leaves 0.
                if (json.has("id") && json.optString("id") != null) {
                    member.setId(json.optLong("id"));
                }
                // hsuserid is stored as text, apart from the integer hsuserids list.
                if (json.has("hsuserid")) {
                    member.setHsUserId(json.optString("hsuserid"));
                }
                if (json.has("hsuserids")) {
                    // Each id is appended to the list from getHsUserIds; an entry that cannot be
                    // read as an int throws and nulls the whole member.
                    JSONArray hsuserids = json.getJSONArray("hsuserids");
                    for (int j = 0; j < hsuserids.length(); j++) {
                        member.getHsUserIds().add(hsuserids.getInt(j));
                    }
                }
                if (json.has("profile_url")) {
                    member.setProfileUrl(json.optString("profile_url"));
                }
                if (json.has("photo")) {
                    member.setPhoto(json.optString("photo"));
                }
                if (json.has("me")) {
                    // optBoolean treats the text "true" as true and anything unreadable as false.
                    member.setMe(json.optBoolean("me"));
                }
                if (json.has("superadmin")) {
                    member.setSuperAdmin(json.optBoolean("superadmin"));
                }
                if (json.has("name")) {
                    member.setName(json.optString("name"));
                }
                if (json.has("surname")) {
                    member.setSurname(json.optString("surname"));
                }
                // The middle name is appended to the first name
                if (json.has("middlename") && json.optString("middlename") != null && !json.optString("middlename").equals("null")) {
                    member.setName(member.getName() + " " + json.optString("middlename"));
                }
                if (json.has("username")) {
                    member.setUsername(json.optString("username"));
                }
                if (json.has("email")) {
                    member.setEmail(json.optString("email"));
                }
                if (json.has("role")) {
                    member.setRole(json.optString("role"));
                }
                if (json.has("settings")) {
                    // optJSONObject gives null for a value that is not an object, and the has()
                    // call then throws, making the whole member null.
                    JSONObject settings = json.optJSONObject("settings");
                    if (settings.has("admin")) {
                        member.setAdmin(settings.optBoolean("admin"));
                    }
                    if (settings.has("training_manager")) {
                        member.setTrainingManager(settings.optBoolean("training_manager"));
                    }
                    if (settings.has("content_manager")) {
                        member.setContentManager(settings.optBoolean("content_manager"));
                    }
                    if (settings.has("professional_instructor")) {
                        member.setProfessionalInstructor(settings.optBoolean("professional_instructor"));
                    }
                    if (settings.has("hourly_worker")) {
                        member.setHourlyWorker(settings.optBoolean("hourly_worker"));
                    }
                }
                if (json.has("total_hours")) {
                    member.setTotalHours(SchooxUtils.splitField(json.optString("total_hours"), 0));
                }
                if (json.has("total_courses")) {
                    member.setTotalCourses(json.optString("total_courses"));
                }
                if (json.has("total_exams")) {
                    member.setTotalExams(json.optString("total_exams"));
                }
                if (json.has("completion_rate")) {
                    // completion_rate is the only totals field read as an int; the others stay
                    // strings.
                    member.setCompletionRate(json.optInt("completion_rate"));
                }
                if (json.has("total_completions")) {
                    member.setTotalCompletions(json.optString("total_completions"));
                }
                if (json.has("already")) {
                    member.setAlready(json.optBoolean("already"));
                }
                if (json.has("multipleRegistrations")) {
                    // getJSONArray throws if the value is not an array, which discards the member.
                    JSONArray multipleRegistrations = json.getJSONArray("multipleRegistrations");
                    for (int i = 0; i < multipleRegistrations.length(); i++) {
                        member.getMultipleRegistrations().add(multipleRegistrations.getString(i));
                    }
                }
                if (json.has("assessment")) {
                    member.setAssessment(json.optString("assessment"));
                }
                if (json.has("attendance")) {
                    member.setAttendance(json.optString("attendance"));
                }
                if (json.has("attended")) {
                    member.setAttended(json.optBoolean("attended"));
                }
                if (json.has("hours")) {
                    member.setHours(json.optString("hours"));
                }
                if (json.has("score")) {
                    member.setScore(json.optString("score"));
                }
                if (json.has("scoreVal")) {
                    // The server key scoreVal fills scoreValue, alongside the text score.
                    member.setScoreValue(json.optInt("scoreVal"));
                }
                if (json.has("steps")) {
                    // As with settings, a steps value that is not an object ends in an exception
                    // and a null member.
                    JSONObject steps = json.optJSONObject("steps");
                    if (steps.has("size")) {
                        member.setSize(steps.optInt("size"));
                    }
                    if (steps.has("found")) {
                        member.setFound(steps.optInt("found"));
                    }
                    if (steps.has("completed")) {
                        member.setCompleted(steps.optInt("completed"));
                    }
                    if (steps.has("progress")) {
                        member.setProgress(steps.optInt("progress"));
                    }
                }
            } catch (Exception e) {
                // Any failure, including a null nested object, drops every field read so far.
                member = null;
            }
            return member;
        }
    }

    public boolean isAttended() {
        return attended;
    }

    public void setAttended(boolean attended) {
        this.attended = attended;
    }

    public void setFound(int found) {
        this.found = found;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getFound() {
        return found;
    }

    public List<String> getMultipleRegistrations() {
        return multipleRegistrations;
    }

    public void setAlready(boolean already) {
        this.already = already;
    }

    public String getAssessment() {
        return assessment;
    }

    public void setAssessment(String assessment) {
        this.assessment = assessment;
    }

    public void setAttendance(String attendance) {
        this.attendance = attendance;
    }

    public String getAttendance() {
        return attendance;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public int getCompleted() {
        return completed;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setScoreValue(int scoreValue) {
        this.scoreValue = scoreValue;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }
}
