/*
 * Parses course members from a dashboard JSON response into serializable Member objects.
 * listFromJson takes the "members" array of an outer object, parses each element with fromJson and
 * copies the outer "url" onto each member. fromJson reads one member's identity, progress and
 * completion flags, plus the text and timestamp forms of its due, retake, completion, enrolment
 * and expiration dates. Absent keys leave a field at its Java default, and timestamps fall back to
 * 0. Because the class is Serializable, every field must stay a serializable type, as the current
 * String, long, int and boolean fields are.
 */
package core.schoox.dashboard.employees.course;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Member implements Serializable {
    /**
     * Not part of a member's own JSON; listFromJson copies it from the enclosing object, so a
     * Member built by fromJson alone has a null url.
     */
    private String url;
    private long id;
    private String profileUrl;
    private String photo;
    private boolean me;
    private String name;
    private String surname;
    private String username;
    private String email;
    private String time;
    private boolean required;
    /**
     * Kept as the text received; stays null when the key is absent or holds JSON null.
     */
    private String progress;
    private boolean completeAsEquivalent;
    private boolean completeByAdmin;
    private boolean completeByAdminAsMaintainProgress;
    /**
     * Unlike progress, a JSON null here is stored as the text "null".
     */
    private String originalProgress;
    private boolean reassigned;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Each date is kept twice, as the text sent and as a numeric timestamp; the timestamp is 0
     * whenever its key is missing or not a number.
     */
    private String dueDate;
    private String lastRetakeDate;
    private long dueDateTimestamp;
    private String enrolmentDate;
    private long lastRetakeDateTimestamp;
    private String expirationDate;
    private long enrolmentDateTimestamp;
    /**
     * past_progress rejects a JSON null the way progress does, while past_time and completed_by
     * keep it as the text "null".
     */
    private String pastTime;
    private String pastProgress;
    private String dateCompleted;
    private long expirationDateTimestamp;
    private String completedBy;
    /**
     * 0 when completions_count is absent or not numeric.
     */
    private int completionsCount;
    private String totalCourseTime;
    private boolean locked;
    private long dateCompletedTimestamp;
    private boolean showSettings;
    private boolean archived;

    /**
     * Never returns null. Text that is not a JSON object, or a "members" value that is not an
     * array, is logged and gives an empty list. If an element partway through is not an object,
     * the members parsed before it are returned; for example members [{...}, 5, {...}] yields only
     * the first member.
     */
    public static List<Member> listFromJson(String json) {
        List<Member> members = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("members")) {
                JSONArray jsonArray = new JSONObject(json).getJSONArray("members");
                int lenght = jsonArray.length();
                for (int i = 0; i < lenght; i++) {
                    Member member = fromJson(jsonArray.getJSONObject(i).toString());
                    // The url is applied only when SchooxUtils.nullIfEmpty does not return null
                    // for the outer value.
                    if (obj.has("url") && SchooxUtils.nullIfEmpty(obj.optString("url")) != null)
                        if (member != null)
                            member.setUrl(obj.optString("url"));
                    members.add(member);
                }
            }

        } catch (JSONException e) {
            SchooxUtils.logError(e);
            return members;
        }
        return members;
    }

    /**
     * Returns null for null input or for any exception while parsing, such as text that is not a
     * JSON object. Keys are read independently: optString, optLong, optInt and optBoolean coerce
     * what they can and otherwise give "", 0 or false, so a wrong type in one key does not stop
     * the others.
     */
    public static Member fromJson(String score_member) {
        Member member = new Member();
        if (score_member == null)
            return null;
        try {
            JSONObject jsonObject = new JSONObject(score_member);

            // optLong accepts a numeric string, so "id":"42" gives 42.
            if (jsonObject.has("id") && jsonObject.optString("id") != null)
                member.setId(jsonObject.optLong("id"));

            if (jsonObject.has("profile_url") && jsonObject.optString("profile_url") != null)
                member.setProfileUrl(jsonObject.optString("profile_url"));
            if (jsonObject.has("photo") && jsonObject.optString("photo") != null)
                member.setPhoto(jsonObject.optString("photo"));
            if (jsonObject.has("me"))
                member.setMe(jsonObject.optBoolean("me"));
            if (jsonObject.has("superadmin"))
                member.setMe(jsonObject.optBoolean("superadmin"));
            if (jsonObject.has("name") && jsonObject.optString("name") != null)
                member.setName(jsonObject.optString("name"));

            if (jsonObject.has("surname") && jsonObject.optString("surname") != null)
                member.setSurname(jsonObject.optString("surname"));

            if (jsonObject.has("username") && jsonObject.optString("username") != null)
                member.setUsername(jsonObject.optString("username"));
            // Runs after name is read, so the middle name is appended to it after a space: name
            // "Ann" with middlename "Lee" is stored as "Ann Lee", and surname stays separate. A
            // JSON null middlename is skipped.
            if (jsonObject.has("middlename") && jsonObject.optString("middlename") != null && !jsonObject.optString("middlename").equals("null"))
                member.setName(member.getName() + " " + jsonObject.optString("middlename"));

            if (jsonObject.has("email") && jsonObject.optString("email") != null)
                member.setEmail(jsonObject.optString("email"));
            if (jsonObject.has("time") && jsonObject.optString("time") != null)
                member.setTime(jsonObject.optString("time"));
            // A JSON null progress reads as the text "null" and is rejected, leaving progress
            // null.
            if (jsonObject.has("progress") && jsonObject.optString("progress") != null && !jsonObject.optString("progress").equals("null"))
                member.setProgress(jsonObject.optString("progress"));
            if (jsonObject.has("complete_by_admin")) {
                member.setCompleteByAdmin(jsonObject.optBoolean("complete_by_admin"));
            }
            if (jsonObject.has("complete_as_equivalent")) {
                member.setCompleteAsEquivalent(jsonObject.optBoolean("complete_as_equivalent"));
            }
            if (jsonObject.has("complete_by_admin_as_maintain_progress")) {
                member.setCompleteByAdminAsMaintainProgress(jsonObject.optBoolean("complete_by_admin_as_maintain_progress"));
            }

            if (jsonObject.has("original_progress") && jsonObject.optString("original_progress") != null) {
                member.setOriginalProgress(jsonObject.optString("original_progress"));
            }

            // A due_date of the literal "null" is kept as it is; the screens that read it map it to
            // an empty date.
            if (jsonObject.has("due_date") && jsonObject.optString("due_date") != null) {
                member.setDueDate(jsonObject.optString("due_date"));
            }
            // Read without a has check because optLong returns the default 0 for a missing or
            // non-numeric value; the other timestamps below work the same way.
            member.setDueDateTimestamp(jsonObject.optLong("due_date_timestamp", 0));

            if (jsonObject.has("last_retake_date") && jsonObject.optString("last_retake_date") != null) {
                member.setLastRetakeDate(jsonObject.optString("last_retake_date"));
            }
            member.setLastRetakeDateTimestamp(jsonObject.optLong("last_retake_date_timestamp", 0));

            if (jsonObject.has("completed_by") && jsonObject.optString("completed_by") != null) {
                member.setCompletedBy(jsonObject.optString("completed_by"));
            }

            if (jsonObject.has("date_completed") && jsonObject.optString("date_completed") != null) {
                member.setDateCompleted(jsonObject.optString("date_completed"));
            }
            member.setDateCompletedTimestamp(jsonObject.optLong("date_completed_timestamp", 0));

            if (jsonObject.has("enrolment_date") && jsonObject.optString("enrolment_date") != null) {
                member.setEnrolmentDate(jsonObject.optString("enrolment_date"));
            }
            member.setEnrolmentDateTimestamp(jsonObject.optLong("enrolment_date_timestamp", 0));

            // Like progress, a JSON null expiration_date leaves the field null instead of holding
            // the text "null".
            if (jsonObject.has("expiration_date") && jsonObject.optString("expiration_date") != null && !jsonObject.optString("expiration_date").equals("null")) {
                member.setExpirationDate(jsonObject.optString("expiration_date"));
            }
            member.setExpirationDateTimestamp(jsonObject.optLong("expiration_date_timestamp", 0));

            // optBoolean also accepts the strings "true" and "false"; any other value leaves the
            // flag false, and the same holds for the flags below.
            if (jsonObject.has("isLocked")) {
                member.setLocked(jsonObject.optBoolean("isLocked"));
            }

            if (jsonObject.has("isRequired")) {
                member.setRequired(jsonObject.optBoolean("isRequired"));
            }

            if (jsonObject.has("isReassigned")) {
                member.setReassigned(jsonObject.optBoolean("isReassigned"));
            }

            if (jsonObject.has("past_time") && jsonObject.optString("past_time") != null) {
                member.setPastTime(jsonObject.optString("past_time"));
            }

            if (jsonObject.has("past_progress") && jsonObject.optString("past_progress") != null && !jsonObject.optString("past_progress").equals("null")) {
                member.setPastProgress(jsonObject.optString("past_progress"));
            }

            if (jsonObject.has("completions_count")) {
                member.setCompletionsCount(jsonObject.optInt("completions_count"));
            }

            if (jsonObject.has("total_course_time") && jsonObject.optString("total_course_time") != null) {
                member.setTotalCourseTime(jsonObject.optString("total_course_time"));
            }

            if (jsonObject.has("showSettings")) {
                member.setShowSettings(jsonObject.optBoolean("showSettings"));
            }

            if (jsonObject.has("archived")) {
                member.setArchived(jsonObject.optBoolean("archived"));
            }


        } catch (Exception e) {
            return null;
        }
        return member;

    }

    public String getSurname() {
        return surname;
    }

    public String getTime() {
        return time;
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isCompleteAsEquivalent() {
        return completeAsEquivalent;
    }

    public boolean isCompleteByAdmin() {
        return completeByAdmin;
    }

    public boolean isCompleteByAdminAsMaintainProgress() {
        return completeByAdminAsMaintainProgress;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isShowSettings() {
        return showSettings;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setCompleteAsEquivalent(boolean complete_as_equivalent) {
        this.completeAsEquivalent = complete_as_equivalent;
    }

    public void setCompleteByAdmin(boolean complete_by_admin) {
        this.completeByAdmin = complete_by_admin;
    }

    public void setCompleteByAdminAsMaintainProgress(boolean complete_by_admin_as_maintain_progress) {
        this.completeByAdminAsMaintainProgress = complete_by_admin_as_maintain_progress;
    }

    public void setCompletedBy(String completed_by) {
        this.completedBy = completed_by;
    }

    public void setCompletionsCount(int completions_count) {
        this.completionsCount = completions_count;
    }

    public void setDateCompleted(String date_completed) {
        this.dateCompleted = date_completed;
    }

    public void setDateCompletedTimestamp(long date_completed_timestamp) {
        this.dateCompletedTimestamp = date_completed_timestamp;
    }

    public void setDueDate(String due_date) {
        this.dueDate = due_date;
    }

    public void setDueDateTimestamp(long due_date_timestamp) {
        this.dueDateTimestamp = due_date_timestamp;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEnrolmentDate(String enrolment_date) {
        this.enrolmentDate = enrolment_date;
    }

    public void setEnrolmentDateTimestamp(long enrolment_date_timestamp) {
        this.enrolmentDateTimestamp = enrolment_date_timestamp;
    }

    public void setExpirationDate(String expiration_date) {
        this.expirationDate = expiration_date;
    }

    public void setExpirationDateTimestamp(long expiration_date_timestamp) {
        this.expirationDateTimestamp = expiration_date_timestamp;
    }

    public String getCompletedBy() {
        return completedBy;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getCompletionsCount() {
        return completionsCount;
    }

    public void setReassigned(boolean reassigned) {
        this.reassigned = reassigned;
    }

    public String getDateCompleted() {
        return dateCompleted;
    }

    public void setLastRetakeDate(String last_retake_date) {
        this.lastRetakeDate = last_retake_date;
    }

    public long getDateCompletedTimestamp() {
        return dateCompletedTimestamp;
    }

    public void setLastRetakeDateTimestamp(long last_retake_date_timestamp) {
        this.lastRetakeDateTimestamp = last_retake_date_timestamp;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setLocked(boolean is_locked) {
        this.locked = is_locked;
    }

    public long getDueDateTimestamp() {
        return dueDateTimestamp;
    }

    public String getEnrolmentDate() {
        return enrolmentDate;
    }

    public void setMe(boolean me) {
        this.me = me;
    }

    public long getEnrolmentDateTimestamp() {
        return enrolmentDateTimestamp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriginalProgress(String original_progress) {
        this.originalProgress = original_progress;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setPastProgress(String past_progress) {
        this.pastProgress = past_progress;
    }

    public long getExpirationDateTimestamp() {
        return expirationDateTimestamp;
    }

    public void setPastTime(String past_time) {
        this.pastTime = past_time;
    }

    public long getId() {
        return id;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public boolean isReassigned() {
        return reassigned;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getLastRetakeDate() {
        return lastRetakeDate;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public long getLastRetakeDateTimestamp() {
        return lastRetakeDateTimestamp;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setShowSettings(boolean showSettings) {
        this.showSettings = showSettings;
    }

    public String getName() {
        return name;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getPastProgress() {
        return pastProgress;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTotalCourseTime(String total_course_time) {
        this.totalCourseTime = total_course_time;
    }

    public String getPastTime() {
        return pastTime;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhoto() {
        return photo;
    }

    public String getProgress() {
        return progress;
    }
}
