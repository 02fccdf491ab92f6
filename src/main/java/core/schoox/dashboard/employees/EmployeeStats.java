/*
 * Builds the academy's employee dashboard figures from a JSON reply and exposes them read-only;
 * there are no setters, and only fromJson writes the fields. fromJson reads the figures from
 * "data" when it is an object, else from the top level. It hands the career rows to
 * Career.listFromJson and each course status entry to MemberOption.fromJson, and returns null when
 * anything in the reply cannot be parsed. parse handles a refresh reply through the same path, and
 * isEmpty decides from six item counts whether there is anything to report.
 */
package core.schoox.dashboard.employees;

import core.schoox.dashboard.employees.member.MemberOption;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The academy's general employee dashboard: member counts and time, and the totals of courses,
 * job training, curricula, exams, vignettes and events, the careers, the course statuses the
 * members dashboard filters by, and when the figures were last computed (with the key that
 * refreshes them).
 */
public class EmployeeStats {

    private int employeeCount;
    private int activeEmployeeCount;
    /**
     * Kept as text; it is "0" both before parsing and when the reply has no "total_time".
     */
    private String totalTime = "0";
    private int completionRate;
    private long lastUpdated;
    /**
     * Null unless the reply carries a "key" whose text is not "null".
     */
    private String refreshKey;
    private int coursesCount;
    private int purchasedCoursesCount;
    private int privateCoursesCount;
    private int jobTrainingCount;
    private int checklistCount;
    private int curriculaCount;
    private int privateCurriculaCount;
    private int curriculaCoursesCount;
    private int examsCount;
    private boolean vignettesEnabled;
    private int vignettesCount;
    private int eventsCount;
    private int participantsCount;
    private int inClassAttendance;
    private int liveAttendance;
    private boolean careerEnabled;
    /**
     * Starts empty, then is replaced by whatever Career.listFromJson returns for the reply.
     */
    private List<Career> members = new ArrayList<>();
    private ArrayList<MemberOption> courseStatusList = new ArrayList<>();
    private int membersStatus;
    private boolean retiredExternal;

    /**
     * Reads the dashboard from a reply whose figures sit at the top level or under "data".
     * Returns null for a null reply or one that is not a JSON object.
     */
    public static EmployeeStats fromJson(String json) {
        if (json == null)
            return null;
        try {
            JSONObject root = new JSONObject(json);
            JSONObject data = root.optJSONObject("data");
            // Handles replies with the figures at the top level and replies that wrap them in
            // "data"; a "data" key that is not an object also falls back to the top level.
            if (data == null)
                data = root;
            EmployeeStats stats = new EmployeeStats();
            // optInt and optBoolean give 0 and false for absent keys, so a partial reply still
            // yields a dashboard with zeros rather than null.
            stats.employeeCount = data.optInt("employees");
            stats.activeEmployeeCount = data.optInt("active_employees");
            stats.totalTime = data.optString("total_time", "0");
            stats.completionRate = data.optInt("completion_rate");
            stats.lastUpdated = data.optLong("last_updated");
            // A key whose text is "null" counts as no key, which leaves refreshKey null.
            if (data.has("key") && !data.optString("key").equals("null"))
                stats.refreshKey = data.optString("key");
            stats.coursesCount = data.optInt("courses");
            stats.purchasedCoursesCount = data.optInt("purchased_courses");
            stats.privateCoursesCount = data.optInt("private_courses");
            stats.jobTrainingCount = data.optInt("job_trainings");
            stats.checklistCount = data.optInt("checklists");
            stats.curriculaCount = data.optInt("curricula");
            stats.privateCurriculaCount = data.optInt("private_curricula");
            stats.curriculaCoursesCount = data.optInt("curricula_courses");
            stats.examsCount = data.optInt("exams");
            stats.vignettesEnabled = data.optBoolean("vignettes_enabled");
            stats.vignettesCount = data.optInt("vignettes");
            stats.eventsCount = data.optInt("events");
            stats.participantsCount = data.optInt("participants");
            stats.inClassAttendance = data.optInt("in_class_attendance");
            stats.liveAttendance = data.optInt("live_attendance");
            stats.careerEnabled = data.optBoolean("career_enabled");
            // The whole data object is turned back into text and handed to Career.listFromJson,
            // which reads the career rows from it.
            stats.members = Career.listFromJson(data.toString());
            JSONArray statuses = data.optJSONArray("course_status");
            if (statuses != null) {
                for (int i = 0; i < statuses.length(); i++) {
                    JSONObject status = statuses.optJSONObject(i);
                    // Entries that are not objects are skipped; the rest are parsed by
                    // MemberOption.fromJson in reply order.
                    if (status != null)
                        stats.courseStatusList.add(MemberOption.fromJson(status));
                }
            }
            stats.membersStatus = data.optInt("members_status");
            stats.retiredExternal = data.optBoolean("retired_external");
            return stats;
        } catch (Exception e) {
            SchooxUtils.logError(e);
            // An exception thrown by either nested parser also discards the whole dashboard, so
            // callers must handle null.
            return null;
        }
    }

    /** The reply of a refresh of the figures; it has the same form as the dashboard. */
    public static EmployeeStats parse(String json) {
        return fromJson(json);
    }

    /** True when the academy has no learning items at all to report on. */
    public boolean isEmpty() {
        // Checklists, purchased or private courses, private curricula and participants are not
        // counted here, so an academy with only checklists still reports empty.
        return coursesCount == 0 && curriculaCount == 0 && examsCount == 0 && jobTrainingCount == 0
                && eventsCount == 0 && vignettesCount == 0;
    }

    public int getEmployeeCount() {
        return employeeCount;
    }

    public int getActiveEmployeeCount() {
        return activeEmployeeCount;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public int getCompletionRate() {
        return completionRate;
    }

    /** Seconds since the epoch; 0 when the figures were never computed. */
    public long getLastUpdated() {
        return lastUpdated;
    }

    public String getRefreshKey() {
        return refreshKey;
    }

    public int getCoursesCount() {
        return coursesCount;
    }

    public int getPurchasedCoursesCount() {
        return purchasedCoursesCount;
    }

    public int getPrivateCoursesCount() {
        return privateCoursesCount;
    }

    public int getJobTrainingCount() {
        return jobTrainingCount;
    }

    public int getChecklistCount() {
        return checklistCount;
    }

    public int getCurriculaCount() {
        return curriculaCount;
    }

    public int getPrivateCurriculaCount() {
        return privateCurriculaCount;
    }

    public int getCurriculaCoursesCount() {
        return curriculaCoursesCount;
    }

    public int getExamsCount() {
        return examsCount;
    }

    public boolean isVignettesEnabled() {
        return vignettesEnabled;
    }

    public int getVignettesCount() {
        return vignettesCount;
    }

    public int getEventsCount() {
        return eventsCount;
    }

    public int getParticipantsCount() {
        return participantsCount;
    }

    public int getInClassAttendance() {
        return inClassAttendance;
    }

    public int getLiveAttendance() {
        return liveAttendance;
    }

    public boolean isCareerEnabled() {
        return careerEnabled;
    }

    public List<Career> getMembers() {
        return members;
    }

    public ArrayList<MemberOption> getCourseStatusList() {
        return courseStatusList;
    }

    public int getMembersStatus() {
        return membersStatus;
    }

    public boolean isRetiredExternal() {
        return retiredExternal;
    }
}
