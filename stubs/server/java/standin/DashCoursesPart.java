package standin;

import static standin.DashMembersPart.i;
import static standin.DashMembersPart.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's server: the courses and curricula dashboards,
 * their employees and a member's steps. The academy's courses are the one collection "courses" of
 * data/coursecard.json (their lectures the "courseSteps"), its curricula "curricula" of
 * data/courses.json (their courses those of their steps, their events the ids of "events" that the
 * curriculum names, their polls the ids of "polls" that their steps name, answered in "pollResponses"); enrolments and
 * progress come from dash-member-items' memberCourseRecords / memberCurriculumRecords, people from
 * the academy's members (DashMembersPart.members).
 */
final class DashCoursesPart implements Part {

    static final int PAGE = 10;

    @Override
    public void register(Routes routes) {
        routes.on(DashMembersPart.O, "getAcademyCourses", DashCoursesPart::academyCourses);
        routes.on(DashMembersPart.O, "getCourse", DashCoursesPart::courseMembers);
        routes.on(DashMembersPart.O, "getCurricula", DashCoursesPart::academyCurricula);
        routes.on(DashMembersPart.O, "getCurriculum", DashCoursesPart::curriculumMembers);
        routes.on("mobile/dashboard.php", "get_course_steps_dashboard", DashCoursesPart::courseSteps);
        routes.on(DashMembersPart.O, "completeLectureByAdmin", DashCoursesPart::completeLecture);
        routes.on(DashMembersPart.O, "getCurriculumSectionsReporting", DashCoursesPart::curriculumSections);
        routes.on(DashMembersPart.O, "getCurriculumEvents", DashCoursesPart::curriculumEvents);
        routes.on(DashMembersPart.O, "getTpPolls", DashCoursesPart::curriculumPolls);
    }

    /** The academy (academyId or acadId of the request) that the dashboards show; none named: every one. */
    static String academy(Request r) {
        return r.param("academyId", r.param("acadId", ""));
    }

    static boolean flag(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
    }

    /** The academy's courses (data: courses of coursecard.json). */
    static List<JsonObject> courses(Request r) {
        String acad = academy(r);
        return r.store.where("courses", c -> acad.isEmpty() || s(c, "academyId").equals(acad));
    }

    /** The course's lectures: its steps of type lecture (data: courseSteps). */
    static List<JsonObject> lectures(Request r, String courseId) {
        return r.store.where("courseSteps", l -> s(l, "courseId").equals(courseId) && s(l, "type").equals("lecture"));
    }

    /** The academy's curricula (data: curricula of courses.json). */
    static List<JsonObject> curricula(Request r) {
        String acad = academy(r);
        return r.store.where("curricula", c -> acad.isEmpty() || s(c, "academyId").equals(acad));
    }

    /** The ids of the courses of the curriculum's steps, each once. */
    static List<String> courseIds(JsonObject tp) {
        List<String> out = new ArrayList<>();
        for (JsonElement step : tp.getAsJsonArray("steps")) {
            JsonObject o = step.getAsJsonObject();
            if (o.has("courses")) for (JsonElement id : o.getAsJsonArray("courses")) if (!out.contains(id.getAsString())) out.add(id.getAsString());
        }
        return out;
    }

    /** A date "yyyy-MM-dd" of the data as the dashboards write it ("MMM dd, yyyy"). */
    static String day(String date) {
        return date.isEmpty() ? "" : java.time.LocalDate.parse(date).format(java.time.format.DateTimeFormatter.ofPattern("MMM dd, yyyy", java.util.Locale.US));
    }

    static JsonObject record(Request r, String userId, String courseId) {
        for (JsonObject o : r.store.where("memberCourseRecords", o -> s(o, "userId").equals(userId) && s(o, "courseId").equals(courseId))) return o;
        return null;
    }

    /** The lectures of the course with the member's progress in each, and the course's exams. */
    private static Object courseSteps(Request r) {
        r.requireUser();
        String courseId = r.param("courseId", ""), userId = r.param("userId", "");
        r.store.get("courses", "id", courseId);
        JsonObject rec = record(r, userId, courseId);
        JsonArray lectures = new JsonArray();
        for (JsonObject l : lectures(r, courseId)) {
            int progress = (int) CoursecardPart.stepProgress(r, l, userId);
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
        for (JsonObject t : r.store.where("ojtTrainings", t -> s(t, "courseId").equals(courseId))) {
            trainings.add(StandIn.json("id", t.get("id"), "name", s(t, "title"), "course_id", i(t, "courseId"), "visible", true,
                    "thumb", DashPathsPart.photo(t), "completed", DashPathsPart.progress(r, t, userId) == 100, "needed_in_course_completion", 1));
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
        if (!rec.has("lectureTimes")) rec.add("lectureTimes", new JsonObject());
        if (!rec.has("adminLectures")) rec.add("adminLectures", new JsonObject());
        // the lecture's progress is the players' record of it (playerLectureProgress), which the course card reads too
        JsonObject p = PlayersPart.record(r, r.store.get("courseSteps", "id", lectureId), userId);
        p.addProperty("progress", 100.0);
        rec.getAsJsonObject("lectureTimes").addProperty(lectureId, r.intParam("lectureTime", 0));
        rec.getAsJsonObject("adminLectures").addProperty(lectureId, true);
        CoursecardPart.courseProgress(r, courseId, userId);
        return StandIn.json("status", 0, "message", "", "progressLecture", "100", "progressCourse", String.valueOf(i(rec, "progress")), "progressTP", 0);
    }

    /** The curriculum's steps as sections, each with its courses and the member's progress in them. */
    private static Object curriculumSections(Request r) {
        r.requireUser();
        String userId = r.param("userId", "");
        JsonObject tp = r.store.get("curricula", "id", r.param("curriculumId", ""));
        JsonArray sections = new JsonArray();
        int sum = 0, n = 0;
        for (JsonElement e : tp.getAsJsonArray("steps")) {
            JsonObject step = e.getAsJsonObject();
            if (!step.has("courses")) continue;
            JsonArray courses = new JsonArray();
            int stepSum = 0;
            for (JsonElement id : step.getAsJsonArray("courses")) {
                JsonObject c = r.store.get("courses", "id", id.getAsString());
                JsonObject rec = record(r, userId, id.getAsString());
                int p = rec == null ? 0 : i(rec, "progress");
                stepSum += p;
                courses.add(StandIn.json("id", c.get("id"), "name", s(c, "title"), "progress", p, "time", rec == null ? "0:00:00" : s(rec, "time_progress"),
                        "byAdmin", rec != null && flag(rec, "complete_by_admin"), "asEquivalent", false));
            }
            sum += stepSum;
            n += courses.size();
            sections.add(StandIn.json("id", step.get("id"), "name", s(step, "title"), "progress", courses.size() == 0 ? 0 : stepSum / courses.size(), "courses", courses));
        }
        return StandIn.json("isMultilanguage", false, "language", false, "groupProgress", n == 0 ? 0 : sum / n, "sections", sections);
    }

    static boolean among(JsonObject o, String key, String userId) {
        for (JsonElement e : o.getAsJsonArray(key)) if (e.getAsString().equals(userId)) return true;
        return false;
    }

    /** The curriculum's events (the ids it names of data "events") with the member's registration; only those they registered for when asked. */
    private static Object curriculumEvents(Request r) {
        r.requireUser();
        String userId = r.param("userId", "");
        boolean onlyRegistered = r.param("onlyUserRegisteredEvents", "0").matches("1|true");
        JsonObject tp = r.store.get("curricula", "id", r.param("curriculumId", ""));
        JsonArray events = new JsonArray();
        for (JsonElement id : tp.has("events") ? tp.getAsJsonArray("events") : new JsonArray()) {
            JsonObject ev = r.store.get("events", "id", id.getAsString());
            boolean registered = among(ev, "registered", userId);
            if (onlyRegistered && !registered) continue;
            JsonObject time = ev.getAsJsonObject("timeData");
            events.add(StandIn.json("id", ev.get("id"), "title", s(ev, "title"), "status", registered ? "Registered" : "Not registered",
                    "timeData", StandIn.json("startTime", time.get("startTime"), "endTime", time.get("endTime"), "sameDate", true, "showHour", true)));
        }
        return StandIn.json("events", events);
    }

    /** The polls of the curriculum's steps, status 1 for those the member has answered (data: pollResponses). */
    private static Object curriculumPolls(Request r) {
        r.requireUser();
        String userId = r.param("userId", "");
        JsonArray polls = new JsonArray();
        for (JsonElement step : r.store.get("curricula", "id", r.param("curriculumId", "")).getAsJsonArray("steps")) {
            if (!step.getAsJsonObject().has("polls")) continue;
            for (JsonElement e : step.getAsJsonObject().getAsJsonArray("polls")) {
                JsonObject p = r.store.get("polls", "id", e.getAsString());
                boolean answered = !r.store.where("pollResponses", o -> s(o, "pollId").equals(s(p, "id")) && s(o, "userId").equals(userId)).isEmpty();
                polls.add(StandIn.json("id", p.get("id"), "title", s(p, "title"), "status", answered ? 1 : 0));
            }
        }
        return StandIn.json("polls", polls);
    }

    static boolean keep(JsonObject c, int status, boolean compliance) {
        boolean archived = flag(c, "isArchived");
        if (compliance) return !archived && flag(c, "compliance");
        switch (status) {
            case 1: return !archived && flag(c, "compliance");
            case 2: return archived;
            case 3: return flag(c, "external");
            case 4: return flag(c, "retired");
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

    /** The course's length, as its card tells it (duration, in hours). */
    static String courseTime(JsonObject c) {
        return time(Math.round(c.get("duration").getAsDouble() * 3600));
    }

    /** The address of the course (the card's "url"; the course's page when it has none). */
    static String courseUrl(JsonObject c) {
        return c.has("url") ? s(c, "url") : "{standin}/course/" + s(c, "id");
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
        List<JsonObject> list = courseRows(r);
        int start = r.intParam("start", 0);
        JsonObject reply = StandIn.json("counter", start, "loadMore", start + PAGE < list.size(), "courses", Store.page(list, start, PAGE));
        if (r.intParam("complianceDashboard", 0) == 1) {
            reply.add("complianceData", DashOtherPart.complianceData(r));
            reply.add("dropdowns", StandIn.json("unit", DashOtherPart.units(r)));
        }
        return reply;
    }

    /** The rows of the academy's courses that the request's status, search and category keep, in its order. */
    static List<JsonObject> courseRows(Request r) {
        int status = r.intParam("compliance", 0);
        boolean complianceDashboard = r.intParam("complianceDashboard", 0) == 1;
        String q = r.param("search", "").toLowerCase();
        int category = r.intParam("category_id", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : courses(r)) {
            if (keep(c, status, complianceDashboard) && (q.isEmpty() || s(c, "title").toLowerCase().contains(q))
                    && (category <= 0 || i(c, "categoryId") == category)) list.add(c);
        }
        int sortBy = r.intParam("sortBy", 1);
        // publishing date: the day the course was made (created, yyyy-MM-dd)
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : DashMembersPart.sorted(list, sortBy >= 3 ? "created" : "title", sortBy == 2 || sortBy == 4)) rows.add(course(r, c));
        return rows;
    }

    static JsonObject course(Request r, JsonObject c) {
        List<JsonObject> recs = courseRecords(r, s(c, "id"));
        int done = 0, prog = 0, overdue = 0;
        for (JsonObject rec : recs) {
            if (i(rec, "progress") == 100) done++;
            prog += i(rec, "progress");
            if (CoursecardPart.overdue(rec)) overdue++;
        }
        int n = recs.size();
        String published = s(c, "created");
        JsonObject general = StandIn.json("publishing", day(published), "publishing_timestamp", published.isEmpty() ? 0 : java.time.LocalDate.parse(published).atStartOfDay(java.time.ZoneOffset.UTC).toEpochSecond(),
                "enrolled", n, "completion_rates", n == 0 ? 0 : done * 100 / n, "average_progress", n == 0 ? 0 : prog / n,
                "average_time", time(n == 0 ? 0 : timeSpent(recs) / n), "visible_to_everyone", "1", "course_title", s(c, "title"),
                "overdue", overdue, "compliant_rate", n == 0 ? 0 : done * 100 / n);
        return StandIn.json("id", c.get("id"), "name", s(c, "title"), "photo", s(c, "imageUrl"), "compliance", flag(c, "compliance") ? "1" : "0",
                "general", general);
    }

    private static Object courseMembers(Request r) {
        r.requireUser();
        String courseId = r.param("courseId", "");
        JsonObject course = r.store.get("courses", "id", courseId);
        List<JsonObject> rows = new ArrayList<>();
        int dueDate = r.intParam("dueDate", 1);
        for (JsonObject m : DashMembersPart.members(r, r.param("search", ""))) {
            JsonObject rec = record(r, s(m, "id"), courseId);
            if (rec == null) continue;
            boolean due = CoursecardPart.overdue(rec);
            if (dueDate == 2 && !due) continue;
            if (dueDate == 3 && !(due && i(rec, "progress") == 100)) continue;
            if (dueDate == 4 && due) continue;
            if (dueDate == 5 && !flag(rec, "isRequired")) continue;
            JsonObject row = DashMembersPart.person(m);
            row.addProperty("progress", String.valueOf(i(rec, "progress")));
            row.addProperty("time", s(rec, "time_progress"));
            row.addProperty("total_course_time", courseTime(course));
            row.addProperty("enrolment_date", s(rec, "date_enrollment"));
            row.addProperty("enrolment_date_timestamp", i(rec, "date_enrollment_timestamp"));
            row.addProperty("date_completed", s(rec, "completed"));
            row.addProperty("date_completed_timestamp", i(rec, "completed_timestamp"));
            row.addProperty("due_date", s(rec, "date_due"));
            row.addProperty("due_date_timestamp", i(rec, "date_due_timestamp"));
            row.addProperty("isRequired", flag(rec, "isRequired"));
            row.addProperty("complete_by_admin", flag(rec, "complete_by_admin"));
            row.addProperty("completions_count", i(rec, "completions_count"));
            // the tools read the progress before the last retake (none: 0)
            row.addProperty("past_progress", String.valueOf(i(rec, "past_progress")));
            row.addProperty("showSettings", true);
            row.addProperty("progress_value", i(rec, "progress"));
            rows.add(row);
        }
        String sorting = r.param("sorting", "name");
        String key = sorting.equals("progress") ? "progress_value" : sorting.endsWith("_date") ? sorting.replace("completion_date", "date_completed") + "_timestamp" : sorting.equals("time") ? "time" : "name";
        rows = DashMembersPart.sorted(rows, key, r.param("sorting_type", "0").equals("1"));
        int offset = r.intParam("all", 0);
        return StandIn.json("members", Store.page(rows, offset, 20), "showMessage", false, "url", courseUrl(course));
    }

    static List<JsonObject> curriculumRecords(Request r, Object tpId) {
        return r.store.where("memberCurriculumRecords", o -> s(o, "curriculumId").equals(String.valueOf(tpId)));
    }

    private static Object academyCurricula(Request r) {
        r.requireUser();
        List<JsonObject> list = curriculumRows(r);
        int start = r.intParam("start", 0);
        return StandIn.json("counter", start, "loadMore", start + PAGE < list.size(), "curricula", Store.page(list, start, PAGE));
    }

    /** The rows of the academy's curricula that the request's status, search and category keep, in its order. */
    static List<JsonObject> curriculumRows(Request r) {
        int status = r.intParam("status", 0);
        String q = r.param("search", "").toLowerCase();
        int category = r.intParam("category_id", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : curricula(r)) {
            boolean archived = flag(c, "archived");
            if ((status == 2 ? archived : status != 1 || !archived) && (q.isEmpty() || s(c, "title").toLowerCase().contains(q))
                    && (category <= 0 || i(c.getAsJsonObject("category"), "id") == category)) list.add(c);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : DashMembersPart.sorted(list, "title", r.intParam("sortBy", 1) == 2)) {
            List<JsonObject> recs = curriculumRecords(r, s(c, "id"));
            int done = 0;
            for (JsonObject rec : recs) if (i(rec, "progress") == 100) done++;
            rows.add(StandIn.json("id", c.get("id"), "name", s(c, "title"), "photo", s(c, "image"),
                    "courseCount", courseIds(c).size(), "general", StandIn.json("enrolled", recs.size(),
                    "completion_rates", recs.isEmpty() ? 0 : done * 100 / recs.size())));
        }
        return rows;
    }

    private static Object curriculumMembers(Request r) {
        r.requireUser();
        String tpId = r.param("curriculumId", "");
        JsonObject tp = r.store.get("curricula", "id", tpId);
        // the group picked in the sort sheet (0: all groups)
        JsonObject group = r.store.find("groups", "id", r.param("tpGroupId", "0"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : DashMembersPart.members(r, r.param("search", ""))) {
            for (JsonObject rec : curriculumRecords(r, tpId)) {
                if (!s(rec, "userId").equals(s(m, "id")) || group != null && !among(group, "members", s(m, "id"))) continue;
                JsonObject row = DashMembersPart.person(m);
                row.addProperty("progress", i(rec, "progress"));
                row.addProperty("date_completed", s(rec, "completed_date"));
                row.addProperty("date_completed_timestamp", timestamp(s(rec, "completed_date")));
                // the dates and time of the member's records of its courses: enrolled in the first, due with the last
                List<JsonObject> courses = DashMemberItemsPart.courseRecords(r, rec);
                JsonObject first = null, last = null;
                for (JsonObject o : courses) {
                    if (first == null || i(o, "date_enrollment_timestamp") < i(first, "date_enrollment_timestamp")) first = o;
                    if (last == null || i(o, "date_due_timestamp") > i(last, "date_due_timestamp")) last = o;
                }
                row.addProperty("enrolment_date", first == null ? "" : s(first, "date_enrollment"));
                row.addProperty("enrolment_date_timestamp", first == null ? 0 : i(first, "date_enrollment_timestamp"));
                row.addProperty("due_date", last == null ? "" : s(last, "date_due"));
                row.addProperty("due_date_timestamp", last == null ? 0 : i(last, "date_due_timestamp"));
                row.addProperty("time", time(timeSpent(courses)));
                row.addProperty("showSettings", true);
                rows.add(row);
            }
        }
        // the curriculum's sort dialog tags ascending with 1 and descending with -1
        rows = DashMembersPart.sorted(rows, r.param("sorting", "name").equals("progress") ? "progress" : "name", r.param("sorting_type", "1").equals("-1"));
        // the academy's groups that its members belong to, after "All Groups"; the languages of its courses
        JsonArray groups = new JsonArray();
        groups.add(StandIn.json("id", 0, "name", "All Groups"));
        for (JsonObject g : r.store.where("groups", g -> s(g, "academyId").equals(s(tp, "academyId"))
                && curriculumRecords(r, tpId).stream().anyMatch(rec -> among(g, "members", s(rec, "userId"))))) {
            groups.add(StandIn.json("id", g.get("id"), "name", s(g, "title")));
        }
        JsonArray languages = new JsonArray();
        for (String id : courseIds(tp)) {
            JsonObject c = r.store.find("courses", "id", id);
            JsonObject language = c == null || !c.has("language") ? null : StandIn.json("id", s(c, "language"), "name", s(c, "language"));
            if (language != null && !languages.contains(language)) languages.add(language);
        }
        return StandIn.json("members", Store.page(rows, r.intParam("all", 0), 20), "groups", groups, "languages", languages, "showMessage", false,
                "url", "{standin}/curricula/" + tpId);
    }
}
