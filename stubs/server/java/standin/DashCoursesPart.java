package standin;

import static standin.DashMembersPart.i;
import static standin.DashMembersPart.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's server, part "dash-courses": the courses and curricula dashboards,
 * their employees and a member's steps. Data: data/dash-courses.json (dashboardCourses with their
 * lectures, dashboardCurricula with their courseIds); enrolments and progress come from
 * dash-member-items' memberCourseRecords / memberCurriculumRecords, people from dashboardMembers.
 */
final class DashCoursesPart implements Part {

    static final int PAGE = 10;

    @Override
    public void register(Routes routes) {
        routes.on(DashMembersPart.O, "getAcademyCourses", DashCoursesPart::academyCourses);
        routes.on(DashMembersPart.O, "getCourse", DashCoursesPart::courseMembers);
        routes.on(DashMembersPart.O, "getCurricula", DashCoursesPart::curricula);
        routes.on(DashMembersPart.O, "getCurriculum", DashCoursesPart::curriculumMembers);
        routes.on("mobile/dashboard.php", "get_course_steps_dashboard", DashCoursesPart::courseSteps);
        routes.on(DashMembersPart.O, "completeLectureByAdmin", DashCoursesPart::completeLecture);
        routes.on(DashMembersPart.O, "getCurriculumSectionsReporting", DashCoursesPart::curriculumSections);
        routes.on(DashMembersPart.O, "getCurriculumEvents", DashCoursesPart::curriculumEvents);
        routes.on(DashMembersPart.O, "getTpPolls", DashCoursesPart::curriculumPolls);
    }

    static JsonObject record(Request r, String userId, String courseId) {
        for (JsonObject o : r.store.where("memberCourseRecords", o -> s(o, "userId").equals(userId) && s(o, "courseId").equals(courseId))) return o;
        return null;
    }

    /** The lectures of the course with the member's progress in each, and the course's exams. */
    private static Object courseSteps(Request r) {
        r.requireUser();
        String courseId = r.param("courseId", ""), userId = r.param("userId", "");
        JsonObject course = r.store.get("dashboardCourses", "id", courseId);
        JsonObject rec = record(r, userId, courseId);
        JsonArray lectures = new JsonArray();
        for (JsonElement e : course.getAsJsonArray("lectures")) {
            JsonObject l = e.getAsJsonObject();
            int progress = rec != null && rec.has("lectures") && rec.getAsJsonObject("lectures").has(s(l, "id"))
                    ? rec.getAsJsonObject("lectures").get(s(l, "id")).getAsInt() : 0;
            int seconds = rec != null && rec.has("lectureTimes") && rec.getAsJsonObject("lectureTimes").has(s(l, "id"))
                    ? rec.getAsJsonObject("lectureTimes").get(s(l, "id")).getAsInt() : progress * i(l, "duration") / 100;
            lectures.add(StandIn.json("id", l.get("id"), "name", s(l, "title"), "progress", String.valueOf(progress),
                    "time", String.format("%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60), "attempts", "1",
                    "isSelf", userId.equals(r.userId()), "showSettings", true, "scorm", false,
                    "complete_by_admin", rec != null && rec.has("adminLectures") && rec.getAsJsonObject("adminLectures").has(s(l, "id"))));
        }
        JsonArray exams = new JsonArray();
        for (JsonObject e : r.store.where("exams", e -> s(e.getAsJsonObject("course"), "id").equals(courseId))) {
            JsonObject res = null;
            for (JsonObject x : ExamsPart.results(r, s(e, "id"), userId)) res = x;
            exams.add(StandIn.json("id", e.get("id"), "name", s(e, "name"), "attempts", res == null ? 0 : i(res, "attempts"),
                    "score", res == null ? 0 : i(res, "score"), "showScore", true, "pass_score", s(e, "pass_percentage"),
                    "points_all", ExamsPart.fullScore(e), "points_get", res == null ? "0" : s(res, "points"),
                    "status", res == null ? "-1" : s(res, "status"), "statusText", res == null ? "Not taken" : s(res, "statusText"),
                    "noAttemptsStatus", "No attempts", "full_score", ExamsPart.fullScore(e),
                    "bestAttempt", res == null ? "null" : String.valueOf(i(res, "attempts"))));
        }
        JsonArray trainings = new JsonArray();
        for (JsonObject t : r.store.where("dashboardTrainings", t -> s(t, "courseId").equals(courseId))) {
            trainings.add(StandIn.json("id", t.get("id"), "name", s(t, "name"), "course_id", i(t, "courseId"), "visible", true,
                    "thumb", "{standin}/img/ojt" + s(t, "id") + ".png", "completed", false, "needed_in_course_completion", 1));
        }
        return StandIn.json("courses", lectures, "exams", exams, "jobTrainings", trainings, "events", new JsonArray(),
                "polls", new JsonArray(), "vignettes", new JsonArray());
    }

    /** Marks a lecture completed for the member (or sets its completion time) and recomputes the course progress. */
    private static Object completeLecture(Request r) {
        r.requireUser();
        String courseId = r.param("courseId", ""), userId = r.param("userId", ""), lectureId = r.param("lectureId", "");
        JsonObject rec = record(r, userId, courseId);
        if (rec == null) return StandIn.json("status", 1, "message", "The member is not enrolled in this course");
        if (!rec.has("lectures")) rec.add("lectures", new JsonObject());
        if (!rec.has("lectureTimes")) rec.add("lectureTimes", new JsonObject());
        if (!rec.has("adminLectures")) rec.add("adminLectures", new JsonObject());
        rec.getAsJsonObject("lectures").addProperty(lectureId, 100);
        rec.getAsJsonObject("lectureTimes").addProperty(lectureId, r.intParam("lectureTime", 0));
        rec.getAsJsonObject("adminLectures").addProperty(lectureId, true);
        JsonObject course = r.store.get("dashboardCourses", "id", courseId);
        int sum = 0, n = 0;
        for (JsonElement e : course.getAsJsonArray("lectures")) {
            String id = s(e.getAsJsonObject(), "id");
            sum += rec.getAsJsonObject("lectures").has(id) ? rec.getAsJsonObject("lectures").get(id).getAsInt() : 0;
            n++;
        }
        rec.addProperty("progress", n == 0 ? 0 : sum / n);
        return StandIn.json("status", 0, "message", "", "progressLecture", "100", "progressCourse", String.valueOf(i(rec, "progress")), "progressTP", 0);
    }

    private static Object curriculumSections(Request r) {
        r.requireUser();
        String userId = r.param("userId", "");
        JsonObject tp = r.store.get("dashboardCurricula", "id", r.param("curriculumId", ""));
        JsonArray courses = new JsonArray();
        int sum = 0;
        for (JsonElement id : tp.getAsJsonArray("courseIds")) {
            JsonObject c = r.store.find("dashboardCourses", "id", id.getAsString());
            JsonObject rec = record(r, userId, id.getAsString());
            int p = rec == null ? 0 : i(rec, "progress");
            sum += p;
            courses.add(StandIn.json("id", c.get("id"), "name", s(c, "name"), "progress", p, "time", rec == null ? "0:00:00" : s(rec, "time_progress"),
                    "byAdmin", rec != null && rec.has("complete_by_admin") && rec.get("complete_by_admin").getAsBoolean(), "asEquivalent", false));
        }
        int progress = courses.size() == 0 ? 0 : sum / courses.size();
        JsonArray sections = new JsonArray();
        sections.add(StandIn.json("id", 1, "name", s(tp, "name") + " courses", "progress", progress, "courses", courses));
        return StandIn.json("isMultilanguage", false, "language", false, "groupProgress", progress, "sections", sections);
    }

    static boolean among(JsonObject o, String key, String userId) {
        for (JsonElement e : o.getAsJsonArray(key)) if (e.getAsString().equals(userId)) return true;
        return false;
    }

    /** The curriculum's events with the member's registration; only those they registered for when asked. */
    private static Object curriculumEvents(Request r) {
        r.requireUser();
        String userId = r.param("userId", "");
        boolean onlyRegistered = r.param("onlyUserRegisteredEvents", "0").matches("1|true");
        JsonArray events = new JsonArray();
        for (JsonElement e : r.store.get("dashboardCurricula", "id", r.param("curriculumId", "")).getAsJsonArray("events")) {
            JsonObject ev = e.getAsJsonObject();
            boolean registered = among(ev, "registered", userId);
            if (onlyRegistered && !registered) continue;
            events.add(StandIn.json("id", ev.get("id"), "title", s(ev, "title"), "status", registered ? "Registered" : "Not registered",
                    "timeData", StandIn.json("startTime", ev.get("startTime"), "endTime", ev.get("endTime"), "sameDate", true, "showHour", true)));
        }
        return StandIn.json("events", events);
    }

    /** The curriculum's polls, status 1 for those the member has answered. */
    private static Object curriculumPolls(Request r) {
        r.requireUser();
        String userId = r.param("userId", "");
        JsonArray polls = new JsonArray();
        for (JsonElement e : r.store.get("dashboardCurricula", "id", r.param("curriculumId", "")).getAsJsonArray("polls")) {
            JsonObject p = e.getAsJsonObject();
            polls.add(StandIn.json("id", p.get("id"), "title", s(p, "title"), "status", among(p, "completedBy", userId) ? 1 : 0));
        }
        return StandIn.json("polls", polls);
    }

    static boolean keep(JsonObject c, int status, boolean compliance) {
        boolean archived = c.has("archived") && c.get("archived").getAsBoolean();
        if (compliance) return !archived && s(c, "compliance").equals("1");
        switch (status) {
            case 1: return !archived && s(c, "compliance").equals("1");
            case 2: return archived;
            case 3: return c.has("external") && c.get("external").getAsBoolean();
            case 4: return c.has("retired") && c.get("retired").getAsBoolean();
            default: return !archived;
        }
    }

    /** The seconds of a date "MMM dd, yyyy" (0 for none). */
    static long timestamp(String date) {
        return date.isEmpty() ? 0 : java.time.LocalDate.parse(date, java.time.format.DateTimeFormatter.ofPattern("MMM dd, yyyy", java.util.Locale.US))
                .atStartOfDay(java.time.ZoneOffset.UTC).toEpochSecond();
    }

    /** A time "h:mm:ss" of seconds. */
    static String time(long seconds) {
        return String.format("%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /** The course's length: its lectures' durations summed. */
    static String courseTime(JsonObject c) {
        long seconds = 0;
        if (c.has("lectures")) for (JsonElement l : c.getAsJsonArray("lectures")) seconds += i(l.getAsJsonObject(), "duration");
        return time(seconds);
    }

    /** The seconds of the records' times (time_progress) summed. */
    static long timeSpent(List<JsonObject> records) {
        long seconds = 0;
        for (JsonObject rec : records) seconds += s(rec, "time_progress").isEmpty() ? 0 : DashMembersPart.seconds(s(rec, "time_progress"));
        return seconds;
    }

    static List<JsonObject> courseRecords(Request r, Object courseId) {
        return r.store.where("memberCourseRecords", o -> s(o, "courseId").equals(String.valueOf(courseId)));
    }

    private static Object academyCourses(Request r) {
        r.requireUser();
        int status = r.intParam("compliance", 0);
        boolean complianceDashboard = r.intParam("complianceDashboard", 0) == 1;
        String q = r.param("search", "").toLowerCase();
        int category = r.intParam("category_id", 0);
        List<JsonObject> list = r.store.where("dashboardCourses", c -> keep(c, status, complianceDashboard)
                && (q.isEmpty() || s(c, "name").toLowerCase().contains(q))
                && (category <= 0 || i(c, "category_id") == category));
        int sortBy = r.intParam("sortBy", 1);
        list = DashMembersPart.sorted(list, sortBy >= 3 ? "publishing_timestamp" : "name", sortBy == 2 || sortBy == 4);
        int start = r.intParam("start", 0);
        JsonArray courses = new JsonArray();
        for (JsonElement e : Store.page(list, start, PAGE)) courses.add(course(r, e.getAsJsonObject()));
        JsonObject reply = StandIn.json("counter", start, "loadMore", start + PAGE < list.size(), "courses", courses);
        if (complianceDashboard) {
            reply.add("complianceData", DashOtherPart.complianceData(r));
            reply.add("dropdowns", StandIn.json("unit", DashOtherPart.units(r)));
        }
        return reply;
    }

    static JsonObject course(Request r, JsonObject c) {
        List<JsonObject> recs = courseRecords(r, s(c, "id"));
        int done = 0, prog = 0, overdue = 0;
        for (JsonObject rec : recs) {
            if (i(rec, "progress") == 100) done++;
            prog += i(rec, "progress");
            if (rec.has("isDue") && rec.get("isDue").getAsBoolean()) overdue++;
        }
        int n = recs.size();
        JsonObject general = StandIn.json("publishing", s(c, "publishing"), "publishing_timestamp", i(c, "publishing_timestamp"),
                "enrolled", n, "completion_rates", n == 0 ? 0 : done * 100 / n, "average_progress", n == 0 ? 0 : prog / n,
                "average_time", time(n == 0 ? 0 : timeSpent(recs) / n), "visible_to_everyone", "1", "course_title", s(c, "name"),
                "overdue", overdue, "compliant_rate", n == 0 ? 0 : done * 100 / n);
        return StandIn.json("id", c.get("id"), "name", s(c, "name"), "photo", s(c, "photo"), "compliance", s(c, "compliance"),
                "general", general);
    }

    private static Object courseMembers(Request r) {
        r.requireUser();
        String courseId = r.param("courseId", "");
        List<JsonObject> rows = new ArrayList<>();
        int dueDate = r.intParam("dueDate", 1);
        for (JsonObject m : DashMembersPart.members(r, r.param("search", ""))) {
            JsonObject rec = r.store.find("memberCourseRecords", "userId", "__none__");
            for (JsonObject o : courseRecords(r, courseId)) if (s(o, "userId").equals(s(m, "id"))) rec = o;
            if (rec == null) continue;
            boolean due = rec.has("isDue") && rec.get("isDue").getAsBoolean();
            if (dueDate == 2 && !due) continue;
            if (dueDate == 3 && !(due && i(rec, "progress") == 100)) continue;
            if (dueDate == 4 && due) continue;
            if (dueDate == 5 && !(rec.has("isRequired") && rec.get("isRequired").getAsBoolean())) continue;
            JsonObject row = DashMembersPart.person(m);
            row.addProperty("progress", String.valueOf(i(rec, "progress")));
            row.addProperty("time", s(rec, "time_progress"));
            row.addProperty("total_course_time", courseTime(r.store.find("dashboardCourses", "id", courseId)));
            row.addProperty("enrolment_date", s(rec, "date_enrollment"));
            row.addProperty("enrolment_date_timestamp", i(rec, "date_enrollment_timestamp"));
            row.addProperty("date_completed", s(rec, "completed"));
            row.addProperty("date_completed_timestamp", i(rec, "completed_timestamp"));
            row.addProperty("due_date", s(rec, "date_due"));
            row.addProperty("due_date_timestamp", i(rec, "date_due_timestamp"));
            row.addProperty("isRequired", rec.has("isRequired") && rec.get("isRequired").getAsBoolean());
            row.addProperty("complete_by_admin", rec.has("complete_by_admin") && rec.get("complete_by_admin").getAsBoolean());
            row.addProperty("completions_count", i(rec, "completions_count"));
            row.addProperty("showSettings", true);
            row.addProperty("progress_value", i(rec, "progress"));
            rows.add(row);
        }
        String sorting = r.param("sorting", "name");
        String key = sorting.equals("progress") ? "progress_value" : sorting.endsWith("_date") ? sorting.replace("completion_date", "date_completed") + "_timestamp" : sorting.equals("time") ? "time" : "name";
        rows = DashMembersPart.sorted(rows, key, r.param("sorting_type", "0").equals("1"));
        int offset = r.intParam("all", 0);
        return StandIn.json("members", Store.page(rows, offset, 20), "showMessage", false, "url", "{standin}/dashboard/course/" + courseId);
    }

    static List<JsonObject> curriculumRecords(Request r, Object tpId) {
        return r.store.where("memberCurriculumRecords", o -> s(o, "curriculumId").equals(String.valueOf(tpId)));
    }

    private static Object curricula(Request r) {
        r.requireUser();
        int status = r.intParam("status", 0);
        String q = r.param("search", "").toLowerCase();
        int category = r.intParam("category_id", 0);
        List<JsonObject> list = r.store.where("dashboardCurricula", c -> (status == 2 ? c.get("archived").getAsBoolean() : status == 1 ? !c.get("archived").getAsBoolean() : true)
                && (q.isEmpty() || s(c, "name").toLowerCase().contains(q)) && (category <= 0 || i(c, "category_id") == category));
        list = DashMembersPart.sorted(list, "name", r.intParam("sortBy", 1) == 2);
        int start = r.intParam("start", 0);
        JsonArray out = new JsonArray();
        for (JsonElement e : Store.page(list, start, PAGE)) {
            JsonObject c = e.getAsJsonObject();
            List<JsonObject> recs = curriculumRecords(r, s(c, "id"));
            int done = 0;
            for (JsonObject rec : recs) if (i(rec, "progress") == 100) done++;
            out.add(StandIn.json("id", c.get("id"), "name", s(c, "name"), "photo", s(c, "photo"), "tp_status", i(c, "tp_status"),
                    "courseCount", c.getAsJsonArray("courseIds").size(), "general", StandIn.json("enrolled", recs.size(),
                    "completion_rates", recs.isEmpty() ? 0 : done * 100 / recs.size())));
        }
        return StandIn.json("counter", start, "loadMore", start + PAGE < list.size(), "curricula", out);
    }

    private static Object curriculumMembers(Request r) {
        r.requireUser();
        String tpId = r.param("curriculumId", "");
        JsonObject tp = r.store.get("dashboardCurricula", "id", tpId);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : DashMembersPart.members(r, r.param("search", ""))) {
            for (JsonObject rec : curriculumRecords(r, tpId)) {
                if (!s(rec, "userId").equals(s(m, "id"))) continue;
                JsonObject row = DashMembersPart.person(m);
                row.addProperty("progress", i(rec, "progress"));
                row.addProperty("date_completed", s(rec, "completed_date"));
                row.addProperty("date_completed_timestamp", timestamp(s(rec, "completed_date")));
                long enrolled = Long.MAX_VALUE;
                for (JsonElement id : tp.getAsJsonArray("courseIds")) {
                    JsonObject c = record(r, s(m, "id"), id.getAsString());
                    if (c != null) enrolled = Math.min(enrolled, i(c, "date_enrollment_timestamp"));
                }
                row.addProperty("enrolment_date_timestamp", enrolled == Long.MAX_VALUE ? 0 : enrolled);
                row.addProperty("showSettings", true);
                rows.add(row);
            }
        }
        // the curriculum's sort dialog tags ascending with 1 and descending with -1
        rows = DashMembersPart.sorted(rows, r.param("sorting", "name").equals("progress") ? "progress" : "name", r.param("sorting_type", "1").equals("-1"));
        JsonArray groups = new JsonArray();
        groups.add(StandIn.json("id", 0, "name", "All Groups"));
        JsonArray languages = new JsonArray();
        languages.add(StandIn.json("id", "en", "name", "English"));
        return StandIn.json("members", Store.page(rows, r.intParam("all", 0), 20), "groups", groups, "languages", languages, "showMessage", false);
    }
}
