/*
 * Holds one course assignment of a member for a dashboard course list, built from the server's
 * JSON and ordered by the static comparators at the top. parseList walks data.courses.list of a
 * response and hands each element's text to parse. parse copies only the keys that are present
 * onto a new instance through its setters, so absent keys keep Java defaults (null, 0, false), and
 * three timestamps are given an explicit default of 0. The comparators read only name, completed
 * text, progress and total seconds, so those fields decide any sort order. Every field is a
 * primitive or a String, which keeps the class serializable.
 */
package core.schoox.dashboard.employees.member.course;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseItem implements Serializable {
    /**
     * Case-insensitive alphabetical order. Both items must have a non-null name, since
     * compareToIgnoreCase is called on one name and given the other.
     */
    public static final Comparator<CourseItem> NAME_ASCENDING = new Comparator<CourseItem>() {
        public int compare(CourseItem one, CourseItem other) {
            return one.getName().compareToIgnoreCase(other.getName());
        }
    };
    /**
     * Reverses NAME_ASCENDING by swapping the receiver, so for one "beta" and other "Alpha",
     * "Alpha".compareToIgnoreCase("beta") is negative and "beta" sorts first.
     */
    public static final Comparator<CourseItem> NAME_DESCENDING = new Comparator<CourseItem>() {
        public int compare(CourseItem one, CourseItem other) {
            return other.getName().compareToIgnoreCase(one.getName());
        }
    };
    /**
     * Orders by completion date, oldest first. Items with null or empty completed text come ahead
     * of all dated ones, and two such undated items tie.
     */
    public static final Comparator<CourseItem> DATE_ASCENDING = new Comparator<CourseItem>() {
        public int compare(CourseItem one, CourseItem other) {
            // A new formatter is created inside compare, so no formatter instance is shared
            // between calls. It expects the full English month name, the day, a comma and a
            // four-digit year.
            DateFormat simpleDateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
            if ((one.getCompleted() == null || one.getCompleted().isEmpty()) && (other.getCompleted() == null || other.getCompleted().isEmpty()))
                return 0;
            // Only one is undated at this point, and returning -1 places it before the dated item.
            if (one.getCompleted() == null || one.getCompleted().isEmpty())
                return -1;
            // Only other is undated, so one, which has a date, sorts after it.
            if (other.getCompleted() == null || other.getCompleted().isEmpty()) {
                return 1;
            }
            try {
                // Both texts are parsed with the same pattern, and Date.compareTo is negative when
                // one's date is the earlier.
                return simpleDateFormat.parse(one.getCompleted()).compareTo(simpleDateFormat.parse(other.getCompleted()));
            } catch (ParseException parseException) {
                // Text that does not match the pattern is logged and the pair is reported as
                // equal, so a sort keeps going instead of throwing.
                SchooxUtils.logError(parseException);
                return 0;
            }
        }
    };
    /**
     * Mirror of DATE_ASCENDING: newest dated items come first, undated ones come after all dated
     * ones, and an unparsable pair is logged and counted as equal.
     */
    public static final Comparator<CourseItem> DATE_DESCENDING = new Comparator<CourseItem>() {
        public int compare(CourseItem one, CourseItem other) {
            DateFormat simpleDateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
            if ((one.getCompleted() == null || one.getCompleted().isEmpty()) && (other.getCompleted() == null || other.getCompleted().isEmpty()))
                return 0;
            // one is the only undated item, so returning 1 pushes it toward the end.
            if (one.getCompleted() == null || one.getCompleted().isEmpty())
                return 1;
            if (other.getCompleted() == null || other.getCompleted().isEmpty()) {
                return -1;
            }
            try {
                Date oneDate = simpleDateFormat.parse(one.getCompleted());
                // one's date is parsed first and used as the argument. A later date on one
                // therefore gives a negative result and sorts it earlier.
                return simpleDateFormat.parse(other.getCompleted()).compareTo(oneDate);
            } catch (ParseException parseException) {
                SchooxUtils.logError(parseException);
                return 0;
            }
        }
    };
    /**
     * Lowest progress first. For progress 30 against 75 the difference is -45, so the 30 item
     * comes first. The value compared is whatever parse left in progress, which may come from
     * past_progress.
     */
    public static final Comparator<CourseItem> PROGRESS_ASCENDING = new Comparator<CourseItem>() {
        public int compare(CourseItem one, CourseItem other) {
            return one.getProgress() - other.getProgress();
        }
    };
    public static final Comparator<CourseItem> PROGRESS_DESCENDING = new Comparator<CourseItem>() {
        public int compare(CourseItem one, CourseItem other) {
            // Highest progress first. compare(75, 30) returns 30 - 75 = -45, so the 75 item leads.
            return other.getProgress() - one.getProgress();
        }
    };
    /**
     * Shortest total time first, using the whole seconds from total_course_time_sec. Items without
     * that key hold 0 and lead the list.
     */
    public static final Comparator<CourseItem> TOTAL_TIME_ASCENDING = new Comparator<CourseItem>() {
        public int compare(CourseItem one, CourseItem other) {
            return one.getTotalCourseTimeSec() - other.getTotalCourseTimeSec();
        }
    };
    /**
     * Longest total time first, so items holding 0 seconds fall to the end.
     */
    public static final Comparator<CourseItem> TOTAL_TIME_DESCENDING = new Comparator<CourseItem>() {
        public int compare(CourseItem one, CourseItem other) {
            return other.getTotalCourseTimeSec() - one.getTotalCourseTimeSec();
        }
    };
    private boolean archived;
    private String assigneeEmail;
    private String id;
    private String name;
    private boolean required;
    private String photo;
    private int completionsCount;
    /**
     * Raw expiration_date text. It stays null when the key is absent or its value reads as the
     * text null, and getEndDate returns it.
     */
    private String expirationDate;
    /**
     * Always written by parse, with 0 when expiration_date_timestamp is missing.
     */
    private long expirationDateTimestamp;
    private boolean locked;
    private int progress;
    private String url;
    private String timeProgress;
    private String completed;
    private long completedTimestamp;
    private String dateEnrollment;
    private long dateEnrollmentTimestamp;
    /**
     * dateDue and dateDueTimestamp are filled only when date_due holds a real value.
     */
    private String dateDue;
    private long dateDueTimestamp;
    /**
     * Holds date_due_timestamp read as a boolean, and is filled only when date_due is absent or
     * reads as the text null. Otherwise the same key feeds dateDueTimestamp instead.
     */
    private boolean dueTimestampFlag;
    private String completedBy;
    private String totalCourseTime;
    private int totalCourseTimeSec;
    private boolean due;
    private boolean reassigned;
    private String lastProgress;
    private String pastTime;
    /**
     * parse never sets this, so parsed items start at 0 until setExtraProgress is called.
     */
    private int extraProgress;
    private String lastRetakeDate;
    private long lastRetakeDateTimestamp;
    private String belongs;
    private boolean completeByAdmin;
    private boolean completeAsEquivalent;
    private boolean canSeeSettings;
    private boolean completeByAdminAsMaintainProgress;
    private String academyTitle;
    private int originalProgress;
    private String assigneeFirstName;
    private String assigneeLastName;
    private int academyId;
    /**
     * parse never fills this; only setUserId sets it.
     */
    private String userId;

    /**
     * Turns a full response into items by descending data, then courses, then list, and parsing
     * each array element on its own. Malformed JSON, or a missing data or courses object, is
     * logged and yields a new empty list, which drops any items already parsed. A missing or
     * non-array list yields an empty list without logging. The method returns a list in both
     * cases, never null.
     */
    public static List<CourseItem> parseList(String responseStr) {
        JSONArray jsonArray;
        List<CourseItem> courseItems = new ArrayList<>();

        try {
            JSONObject responseObj = new JSONObject(responseStr);
            JSONObject dataObj = responseObj.getJSONObject("data");
            jsonArray = dataObj.getJSONObject("courses").optJSONArray("list");

            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is turned back into JSON text and parsed again. parse returns
                    // null for an element that is not a valid object, so one bad course is skipped
                    // instead of failing the whole list.
                    CourseItem courseItem = CourseItem.parse(jsonArray.get(i).toString());
                    if (courseItem != null) {
                        courseItems.add(courseItem);
                    }
                }
            }
        } catch (JSONException ex) {
            SchooxUtils.logError(ex);
            return new ArrayList<>();
        }

        return courseItems;
    }

    /**
     * Builds one item from an object's JSON text, copying each key only when it is present. Null
     * input returns null, and text that is not a JSON object is logged and returns null. In a few
     * places the order of the steps decides the final values, as noted below.
     */
    public static CourseItem parse(String jsonStr) {
        CourseItem courseItem = new CourseItem();

        if (jsonStr == null)
            return null;

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            if (jsonObject.has("id") && jsonObject.optString("id") != null)
                courseItem.setId(jsonObject.optString("id"));

            if (jsonObject.has("name") && jsonObject.optString("name") != null)
                courseItem.setName(jsonObject.optString("name"));

            if (jsonObject.has("photo") && jsonObject.optString("photo") != null)
                courseItem.setPhoto(jsonObject.optString("photo"));

            // progress is set here first, but a past_progress key further down can overwrite it.
            if (jsonObject.has("progress"))
                courseItem.setProgress(jsonObject.optInt("progress"));

            if (jsonObject.has("time_progress") && jsonObject.optString("time_progress") != null)
                courseItem.setTimeProgress(jsonObject.optString("time_progress"));

            if (jsonObject.has("completions_count"))
                courseItem.setCompletionsCount(jsonObject.optInt("completions_count"));

            // Besides has(), the value must not read as the text null, so a JSON null leaves
            // expirationDate unset instead of storing that word.
            if (jsonObject.has("expiration_date") && jsonObject.optString("expiration_date") != null && !jsonObject.optString("expiration_date").equals("null")) {
                courseItem.setExpirationDate(jsonObject.optString("expiration_date"));
            }

            // Runs whether or not the key exists, with 0 as the default, so an item with no
            // expiration carries a timestamp of 0.
            courseItem.setExpirationDateTimestamp(jsonObject.optLong("expiration_date_timestamp", 0));

            if (jsonObject.has("isReassigned"))
                courseItem.setReassigned(jsonObject.optBoolean("isReassigned"));

            if (jsonObject.has("past_time") && jsonObject.optString("past_time") != null) {
                courseItem.setPastTime(jsonObject.optString("past_time"));
            }

            // This runs after progress, so when both keys exist past_progress wins. For example,
            // progress 80 with past_progress 40 leaves 40, and that is the value the progress
            // comparators then use.
            if (jsonObject.has("past_progress")) {
                courseItem.setProgress(jsonObject.optInt("past_progress"));
            }

            if (jsonObject.has("total_course_time") && jsonObject.optString("total_course_time") != null) {
                courseItem.setTotalCourseTime(jsonObject.optString("total_course_time"));
            }

            if (jsonObject.has("total_course_time_sec")) {

                // optInt also accepts a numeric string and gives 0 for a value it cannot read as a
                // number.
                courseItem.setTotalCourseTimeSec(jsonObject.optInt("total_course_time_sec"));
            }

            if (jsonObject.has("date_enrollment") && jsonObject.optString("date_enrollment") != null) {
                courseItem.setDateEnrollment(jsonObject.optString("date_enrollment"));
            }

            // Always written, with 0 as the default.
            courseItem.setDateEnrollmentTimestamp(jsonObject.optLong("date_enrollment_timestamp", 0));

            // Two paths share date_due_timestamp. With a real date_due, the key is read as a long
            // into dateDueTimestamp. With date_due absent or reading as the text null, it is read
            // as a boolean into dueTimestampFlag.
            if (jsonObject.has("date_due") && jsonObject.optString("date_due") != null && !jsonObject.optString("date_due").equals("null")) {
                courseItem.setDateDue(jsonObject.optString("date_due"));

                if (jsonObject.has("date_due_timestamp"))
                    courseItem.setDateDueTimestamp(jsonObject.optLong("date_due_timestamp"));
            } else {
                if (jsonObject.has("date_due_timestamp"))
                    courseItem.setDueTimestampFlag(jsonObject.optBoolean("date_due_timestamp"));
            }

            if (jsonObject.has("isDue")) {
                courseItem.setDue(jsonObject.optBoolean("isDue"));
            }

            if (jsonObject.has("isRequired")) {
                courseItem.setRequired(jsonObject.optBoolean("isRequired"));
            }

            if (jsonObject.has("archived"))
                courseItem.setArchived(jsonObject.optBoolean("archived"));

            if (jsonObject.has("complete_by_admin")) {
                courseItem.setCompleteByAdmin(jsonObject.optBoolean("complete_by_admin"));
            }

            if (jsonObject.has("complete_as_equivalent"))
                courseItem.setCompleteAsEquivalent(jsonObject.optBoolean("complete_as_equivalent"));

            if (jsonObject.has("complete_by_admin_as_maintain_progress"))
                courseItem.setCompleteByAdminAsMaintainProgress(jsonObject.optBoolean("complete_by_admin_as_maintain_progress"));

            if (jsonObject.has("original_progress"))
                courseItem.setOriginalProgress(jsonObject.optInt("original_progress"));

            if (jsonObject.has("canSeeSettings"))
                courseItem.setCanSeeSettings(jsonObject.optBoolean("canSeeSettings"));

            if (jsonObject.has("last_progress") && jsonObject.optString("last_progress") != null) {
                courseItem.setLastProgress(jsonObject.optString("last_progress"));
            }

            // This text is what the date comparators parse with the month-day-year pattern, and an
            // empty string counts as undated there.
            if (jsonObject.has("completed") && jsonObject.optString("completed") != null) {
                courseItem.setCompleted(jsonObject.optString("completed"));
            }

            // A missing key skips the setter, so completedTimestamp stays 0 either way.
            if (jsonObject.has("completed_timestamp")) {
                courseItem.setCompletedTimestamp(jsonObject.optLong("completed_timestamp"));
            }

            if (jsonObject.has("last_retake_date") && jsonObject.optString("last_retake_date") != null) {
                courseItem.setLastRetakeDate(jsonObject.optString("last_retake_date"));
            }

            // Always written, with 0 when the key is missing.
            courseItem.setLastRetakeDateTimestamp(jsonObject.optLong("last_retake_date_timestamp", 0));

            if (jsonObject.has("isLocked"))
                courseItem.setLocked(jsonObject.optBoolean("isLocked"));

            if (jsonObject.has("belongs") && jsonObject.optString("belongs") != null) {
                courseItem.setBelongs(jsonObject.optString("belongs"));
            }

            if (jsonObject.has("academyId")) {
                courseItem.setAcademyId(jsonObject.optInt("academyId"));
            }

            if (jsonObject.has("academyTitle") && jsonObject.optString("academyTitle") != null) {
                courseItem.setAcademyTitle(jsonObject.optString("academyTitle"));
            }

            if (jsonObject.has("assigneeFirstName") && jsonObject.optString("assigneeFirstName") != null) {
                courseItem.setAssigneeFirstName(jsonObject.optString("assigneeFirstName"));
            }

            if (jsonObject.has("assigneeLastName") && jsonObject.optString("assigneeLastName") != null) {
                courseItem.setAssigneeLastName(jsonObject.optString("assigneeLastName"));
            }

            if (jsonObject.has("assigneeEmail") && jsonObject.optString("assigneeEmail") != null) {
                courseItem.setAssigneeEmail(jsonObject.optString("assigneeEmail"));
            }

            if (jsonObject.has("completed_by") && jsonObject.optString("completed_by") != null) {
                courseItem.setCompletedBy(jsonObject.optString("completed_by"));
            }

            // url is stored only when SchooxUtils.nullIfEmpty returns non-null for its text;
            // otherwise url stays null.
            if (jsonObject.has("url") && SchooxUtils.nullIfEmpty(jsonObject.optString("url")) != null) {
                courseItem.setUrl(jsonObject.optString("url"));
            }
        } catch (JSONException ex) {
            SchooxUtils.logError(ex);
            return null;
        }

        return courseItem;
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

    public boolean isDue() {
        return due;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isCanSeeSettings() {
        return canSeeSettings;
    }

    public void setAcademyId(int academyId) {
        this.academyId = academyId;
    }

    public void setAcademyTitle(String academyTitle) {
        this.academyTitle = academyTitle;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setAssigneeEmail(String assigneeEmail) {
        this.assigneeEmail = assigneeEmail;
    }

    public void setAssigneeFirstName(String assigneeFirstName) {
        this.assigneeFirstName = assigneeFirstName;
    }

    public void setAssigneeLastName(String assigneeLastName) {
        this.assigneeLastName = assigneeLastName;
    }

    public void setBelongs(String belongs) {
        this.belongs = belongs;
    }

    public void setCanSeeSettings(boolean canSeeSettings) {
        this.canSeeSettings = canSeeSettings;
    }

    public void setCompleteAsEquivalent(boolean completeAsEquivalent) {
        this.completeAsEquivalent = completeAsEquivalent;
    }

    public void setCompleteByAdmin(boolean completeByAdmin) {
        this.completeByAdmin = completeByAdmin;
    }

    public void setCompleted(String completed) {
        this.completed = completed;
    }

    public void setCompleteByAdminAsMaintainProgress(boolean completeByAdminAsMaintainProgress) {
        this.completeByAdminAsMaintainProgress = completeByAdminAsMaintainProgress;
    }

    public void setCompletedBy(String completedBy) {
        this.completedBy = completedBy;
    }

    public void setCompletedTimestamp(long completedTimestamp) {
        this.completedTimestamp = completedTimestamp;
    }

    public void setCompletionsCount(int completionsCount) {
        this.completionsCount = completionsCount;
    }

    public void setDateDue(String dateDue) {
        this.dateDue = dateDue;
    }

    public void setDueTimestampFlag(boolean dueTimestampFlag) {
        this.dueTimestampFlag = dueTimestampFlag;
    }

    public void setDateDueTimestamp(long dateDueTimestamp) {
        this.dateDueTimestamp = dateDueTimestamp;
    }

    public void setDateEnrollment(String dateEnrollment) {
        this.dateEnrollment = dateEnrollment;
    }

    public void setDateEnrollmentTimestamp(long dateEnrollmentTimestamp) {
        this.dateEnrollmentTimestamp = dateEnrollmentTimestamp;
    }

    public void setDue(boolean due) {
        this.due = due;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setExpirationDateTimestamp(long expirationDateTimestamp) {
        this.expirationDateTimestamp = expirationDateTimestamp;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setReassigned(boolean reassigned) {
        this.reassigned = reassigned;
    }

    public void setLastProgress(String lastProgress) {
        this.lastProgress = lastProgress;
    }

    public void setLastRetakeDate(String lastRetakeDate) {
        this.lastRetakeDate = lastRetakeDate;
    }

    public void setLastRetakeDateTimestamp(long lastRetakeDateTimestamp) {
        this.lastRetakeDateTimestamp = lastRetakeDateTimestamp;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriginalProgress(int originalProgress) {
        this.originalProgress = originalProgress;
    }

    /** The progress the member had before the course was completed by admin or reassigned. */
    public int getOriginalProgress() {
        return originalProgress;
    }

    public void setExtraProgress(int extraProgress) {
        this.extraProgress = extraProgress;
    }

    public void setPastTime(String pastTime) {
        this.pastTime = pastTime;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setTimeProgress(String timeProgress) {
        this.timeProgress = timeProgress;
    }

    public void setTotalCourseTime(String totalCourseTime) {
        this.totalCourseTime = totalCourseTime;
    }

    public void setTotalCourseTimeSec(int totalCourseTimeSec) {
        this.totalCourseTimeSec = totalCourseTimeSec;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCompleted() {
        return completed;
    }

    public long getCompletedTimestamp() {
        return completedTimestamp;
    }

    public int getCompletionsCount() {
        return completionsCount;
    }

    public String getDateDue() {
        return dateDue;
    }

    public long getDateDueTimestamp() {
        return dateDueTimestamp;
    }

    public long getDateEnrollmentTimestamp() {
        return dateEnrollmentTimestamp;
    }

    public String getId() {
        return id;
    }

    public boolean isArchived() {
        return archived;
    }

    public long getExpirationDateTimestamp() {
        return expirationDateTimestamp;
    }

    public boolean isReassigned() {
        return reassigned;
    }

    public long getLastRetakeDateTimestamp() {
        return lastRetakeDateTimestamp;
    }

    public String getName() {
        return name;
    }

    public int getExtraProgress() {
        return extraProgress;
    }

    public String getPastTime() {
        return pastTime;
    }

    public String getPhoto() {
        return photo;
    }

    public int getProgress() {
        return progress;
    }

    public String getTimeProgress() {
        return timeProgress;
    }

    public int getTotalCourseTimeSec() {
        return totalCourseTimeSec;
    }

    public String getUrl() {
        return url;
    }

    // The course's end (expiration) date, as text and as a timestamp in seconds
    public String getEndDate() {
        return expirationDate;
    }

    public long getEndTimestamp() {
        return expirationDateTimestamp;
    }

    // What the course belongs to, shown as its type
    public String getType() {
        return belongs;
    }

    // The signed-in user who opened the course from a dashboard
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
