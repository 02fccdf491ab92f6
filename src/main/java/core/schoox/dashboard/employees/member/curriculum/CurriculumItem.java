/*
 * Serializable model of one curriculum entry for a member, built from a server JSON object by
 * fromJson or from a wrapped array by fromJsonList. The static comparators sort items for display.
 * Date strings are parsed as "MMMM d, yyyy" in the US locale, and a parse failure makes the pair
 * compare equal. Progress and time progress are compared as integer differences. fromJson finishes
 * by deriving a TrainingPlanStatus from the completeByAdmin, id and progress values it has just
 * read.
 */
package core.schoox.dashboard.employees.member.curriculum;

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

public class CurriculumItem implements Serializable {
    private int completionsCount;
    private long completedTimestamp;
    /**
     * Null when date_completed is missing or the literal text "null"; the completed-date
     * comparators treat null or empty as "no date".
     */
    private String completedDate;
    /**
     * Null when date_due is missing or "null"; the due-date comparators then substitute the
     * current time.
     */
    private String dueDate;
    private long dueTimestamp;
    private String enrollmentDate;
    private String expirationDate;
    private String id;
    private boolean archived;
    private String lastProgress;
    private String name;
    private long enrollmentTimestamp;
    private boolean due;
    private long expirationTimestamp;
    private String photo;
    /**
     * Kept as a string; progressAscending and progressDescending run Integer.parseInt on it, so a
     * non-numeric or null value throws NumberFormatException during a sort.
     */
    private String progress;
    private String originalProgress;
    private String timeProgress;
    private String url;
    private boolean completeByAdmin;
    private boolean canSeeSettings;
    private boolean hasAssigned;
    private String assigneeFirstName;
    private String assigneeLastName;
    private String assigneeEmail;
    /**
     * Built at the end of fromJson with only completeByAdmin, id and progress; its other fields
     * keep their defaults.
     */
    private TrainingPlanStatus trainingPlanStatus;

    /**
     * Case-insensitive; a null name on either side makes compareToIgnoreCase throw
     * NullPointerException.
     */
    public static final Comparator<CurriculumItem> nameAscending = new Comparator<CurriculumItem>() {
        @Override
        public int compare(CurriculumItem curriculumItem1, CurriculumItem curriculumItem2) {
            return curriculumItem1.getName().compareToIgnoreCase(curriculumItem2.getName());
        }
    };

    /**
     * Descending order is produced by swapping the two arguments of the ascending comparison.
     */
    public static final Comparator<CurriculumItem> nameDescending = new Comparator<CurriculumItem>() {
        @Override
        public int compare(CurriculumItem curriculumItem1, CurriculumItem curriculumItem2) {
            return curriculumItem2.getName().compareToIgnoreCase(curriculumItem1.getName());
        }
    };

    public static final Comparator<CurriculumItem> enrollmentDateAscending = new Comparator<CurriculumItem>() {
        @Override
        public int compare(CurriculumItem curriculumItem1, CurriculumItem curriculumItem2) {
            // A new SimpleDateFormat is made for each comparison because SimpleDateFormat keeps
            // mutable parse state and is not thread-safe.
            DateFormat format = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
            try {
                return format.parse(curriculumItem1.getEnrollmentDate()).compareTo(format.parse(curriculumItem2.getEnrollmentDate()));
            } catch (ParseException e) {
                SchooxUtils.logError(e);
                return 0;
            }
        }
    };

    public static final Comparator<CurriculumItem> enrollmentDateDescending = new Comparator<CurriculumItem>() {
        @Override
        public int compare(CurriculumItem curriculumItem1, CurriculumItem curriculumItem2) {
            DateFormat format = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
            try {
                Date date1 = format.parse(curriculumItem1.getEnrollmentDate());
                Date date2 = format.parse(curriculumItem2.getEnrollmentDate());

                // Comparing date2 to date1 reverses the order, so later enrollments come first.
                return date2.compareTo(date1);
            } catch (ParseException e) {
                SchooxUtils.logError(e);
                return 0;
            }
        }
    };

    public static final Comparator<CurriculumItem> completedDateAscending = new Comparator<CurriculumItem>() {
        @Override
        public int compare(CurriculumItem curriculumItem1, CurriculumItem curriculumItem2) {
            DateFormat format = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
            // Null or empty completed dates on both sides tie. If only one is missing, that item
            // sorts before any dated item, e.g. item1 missing and item2 dated returns -1.
            if ((curriculumItem1.getCompletedDate() == null || curriculumItem1.getCompletedDate().isEmpty()) &&
                    (curriculumItem2.getCompletedDate() == null || curriculumItem2.getCompletedDate().isEmpty()))
                return 0;
            if (curriculumItem1.getCompletedDate() == null || curriculumItem1.getCompletedDate().isEmpty())
                return -1;
            if (curriculumItem2.getCompletedDate() == null || curriculumItem2.getCompletedDate().isEmpty())
                return 1;
            try {
                return format.parse(curriculumItem1.getCompletedDate()).compareTo(format.parse(curriculumItem2.getCompletedDate()));
            } catch (ParseException e) {
                SchooxUtils.logError(e);
                return 0;
            }
        }
    };

    public static final Comparator<CurriculumItem> completedDateDescending = new Comparator<CurriculumItem>() {
        @Override
        public int compare(CurriculumItem curriculumItem1, CurriculumItem curriculumItem2) {
            DateFormat format = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
            if ((curriculumItem1.getCompletedDate() == null || curriculumItem1.getCompletedDate().isEmpty()) &&
                    (curriculumItem2.getCompletedDate() == null || curriculumItem2.getCompletedDate().isEmpty()))
                return 0;
            // Undated items go after dated ones here, the mirror of completedDateAscending.
            if (curriculumItem1.getCompletedDate() == null || curriculumItem1.getCompletedDate().isEmpty())
                return 1;
            if (curriculumItem2.getCompletedDate() == null || curriculumItem2.getCompletedDate().isEmpty())
                return -1;
            try {
                Date date1 = format.parse(curriculumItem1.getCompletedDate());
                Date date2 = format.parse(curriculumItem2.getCompletedDate());
                return date2.compareTo(date1);
            } catch (ParseException e) {
                SchooxUtils.logError(e);
                return 0;
            }
        }
    };

    public static final Comparator<CurriculumItem> dueDateAscending = new Comparator<CurriculumItem>() {
        @Override
        public int compare(CurriculumItem curriculumItem1, CurriculumItem curriculumItem2) {
            DateFormat format = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
            try {
                // A missing due date is replaced by the current time. When both are missing they
                // share the same Date instance and compare 0. An undated item therefore sorts
                // after past due dates and before future ones.
                Date dateDue1 = new Date();
                Date dateDue2 = dateDue1;
                if (curriculumItem1.getDueDate() != null)
                    dateDue1 = format.parse(curriculumItem1.getDueDate());
                if (curriculumItem2.getDueDate() != null)
                    dateDue2 = format.parse(curriculumItem2.getDueDate());
                return dateDue1.compareTo(dateDue2);
            } catch (ParseException e) {
                return 0;
            }
        }
    };

    public static final Comparator<CurriculumItem> dueDateDescending = new Comparator<CurriculumItem>() {
        @Override
        public int compare(CurriculumItem curriculumItem1, CurriculumItem curriculumItem2) {
            DateFormat format = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
            try {
                Date dateDue1 = new Date();
                Date dateDue2 = dateDue1;
                if (curriculumItem1.getDueDate() != null)
                    dateDue1 = format.parse(curriculumItem1.getDueDate());
                if (curriculumItem2.getDueDate() != null)
                    dateDue2 = format.parse(curriculumItem2.getDueDate());
                // Same null handling as dueDateAscending, with the two dates compared in reverse.
                return dateDue2.compareTo(dateDue1);
            } catch (ParseException e) {
                return 0;
            }
        }
    };

    public static final Comparator<CurriculumItem> progressAscending = new Comparator<CurriculumItem>() {
        @Override
        public int compare(CurriculumItem curriculumItem1, CurriculumItem curriculumItem2) {
            // Integer difference of the parsed progress values, e.g. "30" and "75" give -45, so
            // the 30% item sorts first.
            return Integer.parseInt(curriculumItem1.getProgress()) - Integer.parseInt(curriculumItem2.getProgress());
        }
    };

    public static final Comparator<CurriculumItem> progressDescending = new Comparator<CurriculumItem>() {
        @Override
        public int compare(CurriculumItem curriculumItem1, CurriculumItem curriculumItem2) {
            return Integer.parseInt(curriculumItem2.getProgress()) - Integer.parseInt(curriculumItem1.getProgress());
        }
    };

    public static final Comparator<CurriculumItem> timeProgressAscending = new Comparator<CurriculumItem>() {
        @Override
        public int compare(CurriculumItem curriculumItem1, CurriculumItem curriculumItem2) {
            // Difference of the SchooxUtils.parseDuration results for the two timeProgress
            // strings.
            return SchooxUtils.parseDuration(curriculumItem1.getTimeProgress()) -
                    SchooxUtils.parseDuration(curriculumItem2.getTimeProgress());
        }
    };

    public static final Comparator<CurriculumItem> timeProgressDescending = new Comparator<CurriculumItem>() {
        @Override
        public int compare(CurriculumItem curriculumItem1, CurriculumItem curriculumItem2) {
            return SchooxUtils.parseDuration(curriculumItem2.getTimeProgress()) -
                    SchooxUtils.parseDuration(curriculumItem1.getTimeProgress());
        }
    };

    /**
     * Returns null for null input or malformed JSON; otherwise only the keys present are copied,
     * and absent strings stay null.
     */
    public static CurriculumItem fromJson(String jsonData) {
        CurriculumItem curriculumItem = new CurriculumItem();
        JSONObject root;

        if (jsonData == null)
            return null;

        try {
            root = new JSONObject(jsonData);

            // For a JSON null value optString returns the text "null", so only the three date
            // fields below are checked against it; other strings such as name would keep "null".
            if (root.has("id") && (root.optString("id") != null)) {
                curriculumItem.setId(root.optString("id"));
            }

            if (root.has("name") && (root.optString("name") != null)) {
                curriculumItem.setName(root.optString("name"));
            }

            if (root.has("photo") && (root.optString("photo") != null)) {
                curriculumItem.setPhoto(root.optString("photo"));
            }

            if (root.has("progress") && (root.optString("progress") != null)) {
                curriculumItem.setProgress(root.optString("progress"));
            }

            if (root.has("time_progress") && (root.optString("time_progress") != null)) {
                curriculumItem.setTimeProgress(root.optString("time_progress"));
            }

            if (root.has("date_enrollment") && (root.optString("date_enrollment") != null)) {
                curriculumItem.setEnrollmentDate(root.optString("date_enrollment"));
            }

            // Read whether or not the key exists; 0 when it is missing or not numeric.
            curriculumItem.setEnrollmentTimestamp(root.optLong("date_enrollment_timestamp", 0));


            // The due timestamp is read only together with a real due date, so both stay null and
            // 0 otherwise.
            if (root.has("date_due") && (root.optString("date_due") != null) && !root.optString("date_due").equals("null")) {
                curriculumItem.setDueDate(root.optString("date_due"));
                curriculumItem.setDueTimestamp(root.optLong("date_due_timestamp", 0));
            }

            if (root.has("isDue")) {
                curriculumItem.setDue(root.optBoolean("isDue"));
            }

            if (root.has("complete_by_admin")) {
                curriculumItem.setCompleteByAdmin(root.optBoolean("complete_by_admin"));
            }

            if (root.has("original_progress")) {
                curriculumItem.setOriginalProgress(root.optString("original_progress"));
            }

            if (root.has("canSeeSettings")) {
                curriculumItem.setCanSeeSettings(root.optBoolean("canSeeSettings"));
            }

            if (root.has("last_progress") && (root.optString("last_progress") != null)) {
                curriculumItem.setLastProgress(root.optString("last_progress"));
            }

            if (root.has("date_completed") && (root.optString("date_completed") != null) &&
                    !root.optString("date_completed").equals("null")) {
                curriculumItem.setCompletedDate(root.optString("date_completed"));
            }

            // Unlike the due timestamp, this is read even when date_completed is absent or "null".
            curriculumItem.setCompletedTimestamp(root.optLong("date_completed_timestamp", 0));

            if (root.has("hasAssigned")) {
                curriculumItem.setHasAssigned(root.optBoolean("hasAssigned"));
            }

            if (root.has("assigneeFirstName") && (root.optString("assigneeFirstName") != null)) {
                curriculumItem.setAssigneeFirstName(root.optString("assigneeFirstName"));
            }

            if (root.has("assigneeLastName") && (root.optString("assigneeLastName") != null)) {
                curriculumItem.setAssigneeLastName(root.optString("assigneeLastName"));
            }

            if (root.has("assigneeEmail") && (root.optString("assigneeEmail") != null)) {
                curriculumItem.setAssigneeEmail(root.optString("assigneeEmail"));
            }

            if (root.has("expiration_date") && (root.optString("expiration_date") != null) &&
                    !root.optString("expiration_date").equals("null")) {
                curriculumItem.setExpirationDate(root.optString("expiration_date"));
            }

            // optLong without a fallback still gives 0 when the key is missing.
            curriculumItem.setExpirationTimestamp(root.optLong("expiration_date_timestamp"));

            if (root.has("archived")) {
                curriculumItem.setArchived(root.optBoolean("archived"));
            }

            curriculumItem.setCompletionsCount(root.optInt("completions_count", 0));
            // url is set only when SchooxUtils.nullIfEmpty returns non-null for the value;
            // otherwise it stays null.
            if (root.has("url") && SchooxUtils.nullIfEmpty(root.optString("url")) != null) {
                curriculumItem.setUrl(root.optString("url"));
            }
            // Must run after id, progress and complete_by_admin are parsed, since it copies their
            // current values; moving it earlier would store nulls and false.
            TrainingPlanStatus status = new TrainingPlanStatus(curriculumItem.isCompleteByAdmin(), curriculumItem.getId(),
                    curriculumItem.getProgress());
            curriculumItem.setTrainingPlanStatus(status);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return curriculumItem;
    }

    // Load list of Curriculum objects from the "curriculum" array of the "data" object
    public static List<CurriculumItem> fromJsonList(String jsonData) {
        // A missing "data" object or "curriculum" array yields an empty list, and so does
        // malformed outer JSON.
        List<CurriculumItem> listCurriculum = new ArrayList<>();
        JSONObject root;

        try {
            root = new JSONObject(jsonData);
            if (root.has("data") && (root.optJSONObject("data") != null)) {
                JSONArray list = root.optJSONObject("data").optJSONArray("curriculum");
                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        // Each element is re-serialized and parsed again. A non-object element
                        // makes fromJson fail and return null, so that element is skipped while
                        // the rest are kept.
                        CurriculumItem curriculumItem = CurriculumItem.fromJson(list.get(i).toString());
                        if (curriculumItem != null)
                            listCurriculum.add(curriculumItem);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        return listCurriculum;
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

    public void setCanSeeSettings(boolean canSeeSettings) {
        this.canSeeSettings = canSeeSettings;
    }

    public void setCompleteByAdmin(boolean completeByAdmin) {
        this.completeByAdmin = completeByAdmin;
    }

    public void setCompletionsCount(int completionsCount) {
        this.completionsCount = completionsCount;
    }

    public void setCompletedDate(String completedDate) {
        this.completedDate = completedDate;
    }

    public void setCompletedTimestamp(long completedTimestamp) {
        this.completedTimestamp = completedTimestamp;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setDueTimestamp(long dueTimestamp) {
        this.dueTimestamp = dueTimestamp;
    }

    public void setEnrollmentDate(String enrollmentDate) {
        this.enrollmentDate = enrollmentDate;
    }

    public void setEnrollmentTimestamp(long enrollmentTimestamp) {
        this.enrollmentTimestamp = enrollmentTimestamp;
    }

    public void setDue(boolean due) {
        this.due = due;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setExpirationTimestamp(long expirationTimestamp) {
        this.expirationTimestamp = expirationTimestamp;
    }

    public void setHasAssigned(boolean hasAssigned) {
        this.hasAssigned = hasAssigned;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastProgress(String lastProgress) {
        this.lastProgress = lastProgress;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriginalProgress(String originalProgress) {
        this.originalProgress = originalProgress;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setTrainingPlanStatus(TrainingPlanStatus trainingPlanStatus) {
        this.trainingPlanStatus = trainingPlanStatus;
    }

    public void setTimeProgress(String timeProgress) {
        this.timeProgress = timeProgress;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCompletionsCount() {
        return completionsCount;
    }

    /**
     * Null or empty means the completed-date comparators place this item before or after every
     * dated item.
     */
    public String getCompletedDate() {
        return completedDate;
    }

    public long getCompletedTimestamp() {
        return completedTimestamp;
    }

    public String getDueDate() {
        return dueDate;
    }

    /**
     * 0 unless date_due was present and not "null".
     */
    public long getDueTimestamp() {
        return dueTimestamp;
    }

    public String getEnrollmentDate() {
        return enrollmentDate;
    }

    public long getEnrollmentTimestamp() {
        return enrollmentTimestamp;
    }

    /**
     * 0 when expiration_date_timestamp was absent, even if expiration_date was set.
     */
    public long getExpirationTimestamp() {
        return expirationTimestamp;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * String form as received; progress comparators parse it as an integer.
     */
    public String getProgress() {
        return progress;
    }

    public String getTimeProgress() {
        return timeProgress;
    }

    public String getUrl() {
        return url;
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isCanSeeSettings() {
        return canSeeSettings;
    }

    public boolean isCompleteByAdmin() {
        return completeByAdmin;
    }

    public boolean isDue() {
        return due;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }
}
