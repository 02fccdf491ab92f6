package standin;

import static standin.DashMembersPart.i;
import static standin.DashMembersPart.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's server: one member's courses, curricula,
 * exams, vignettes, job trainings and events, the marks of completion and past completions. Data:
 * data/dash-member-items.json (memberCourseRecords, memberCurriculumRecords,
 * memberTrainingRecords, memberEventRecords), joined with the one record of each item: "courses",
 * "curricula", ... (see the other dashboard parts); exams and their results from the exams' attempts.
 */
final class DashMemberItemsPart implements Part {

    static final int PAGE = 10;

    @Override
    public void register(Routes routes) {
        String A = DashMembersPart.A, O = DashMembersPart.O;
        routes.on(A, "getUserCourses", DashMemberItemsPart::courses);
        routes.on(A, "getUserCurriculum", DashMemberItemsPart::curricula);
        routes.on(A, "getUserExams", DashMemberItemsPart::exams);
        routes.on(A, "getUserVignettes", DashMemberItemsPart::vignettes);
        routes.on(A, "getUserOnTheJobTrainings", DashMemberItemsPart::trainings);
        routes.on(A, "getUserEvents", DashMemberItemsPart::events);
        routes.on(O, "saveUserSettings", DashMemberItemsPart::mark);
        routes.on(O, "getCompletions", DashMemberItemsPart::completions);
        routes.on(O, "savePastCertificateId", DashMemberItemsPart::saveExternalId);
        routes.on(O, "getPersonCurriculumPastCompletions", DashMemberItemsPart::curriculumCompletions);
    }

    static List<JsonObject> records(Request r, String list, String userId) {
        return r.store.where(list, o -> s(o, "userId").equals(userId));
    }

    static boolean matches(Request r, String name) {
        String key = r.param("key", "").trim().toLowerCase();
        return key.isEmpty() || name.toLowerCase().contains(key);
    }

    static JsonObject page(List<JsonObject> items, Request r) {
        int offset = r.intParam("offset", 0);
        JsonArray list = Store.page(items, offset, PAGE);
        return StandIn.json("list", list, "more", offset + PAGE < items.size());
    }

    /** The member the request asks for (userId), else the asker. */
    static String asked(Request r) {
        r.requireUser();
        return r.param("userId", r.userId());
    }

    private static Object courses(Request r) {
        JsonObject courses = page(courseRows(r, asked(r)), r);
        return StandIn.json("data", StandIn.json("courses", courses, "filters", StandIn.json("enableRetired", true)));
    }

    /** The rows of the member's courses that the request's filters keep, in its order. */
    static List<JsonObject> courseRows(Request r, String userId) {
        int status = r.intParam("status", 0);
        int category = r.intParam("category_id", 0);
        String required = r.param("required", "0");
        String due = r.param("dueDate", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject rec : records(r, "memberCourseRecords", userId)) {
            JsonObject c = r.store.find("courses", "id", s(rec, "courseId"));
            if (c == null || !matches(r, s(c, "title"))) continue;
            boolean archived = DashCoursesPart.flag(c, "isArchived");
            if (status == 2 && !archived || status == 1 && archived) continue;
            if (status == 6 && i(rec, "progress") != 100 || status == 7 && i(rec, "progress") == 100) continue;
            if (category > 0 && i(c, "categoryId") != category) continue;
            if ((required.equals("2") || required.equals("true")) && !rec.get("isRequired").getAsBoolean()) continue;
            if (!due.isEmpty() && CoursecardPart.overdue(rec) != due.equals("true")) continue;
            JsonObject row = rec.deepCopy();
            row.remove("completions");
            row.addProperty("isDue", CoursecardPart.overdue(rec));
            row.addProperty("id", s(c, "id"));
            row.addProperty("name", s(c, "title"));
            row.addProperty("photo", s(c, "imageUrl"));
            row.addProperty("url", DashCoursesPart.courseUrl(c));
            row.addProperty("archived", archived);
            row.addProperty("canSeeSettings", true);
            row.addProperty("total_course_time", DashCoursesPart.courseTime(c));
            rows.add(row);
        }
        return DashMembersPart.sorted(rows, sortKey(r, "name"), desc(r));
    }

    /** The column the list is sorted by (the code sends it as sortBy, and the direction as sort). */
    static String sortKey(Request r, String fallback) {
        String sort = r.param("sortBy", fallback);
        switch (sort) {
            case "progress": case "score": return sort;
            case "enrollment": case "date_enrollment": case "date_enrollment_timestamp": return "date_enrollment_timestamp";
            case "completion": case "completed": case "completed_timestamp": return "completed_timestamp";
            case "due": case "date_due": case "date_due_timestamp": return "date_due_timestamp";
            case "time": case "time_progress": case "total_course_time_sec": return "time_progress";
            default: return fallback;
        }
    }

    static boolean desc(Request r) {
        return r.param("sort", "ASC").equalsIgnoreCase("desc");
    }

    /** The member's records of the courses of the curriculum of the curriculum record. */
    static List<JsonObject> courseRecords(Request r, JsonObject tpRecord) {
        JsonObject tp = r.store.find("curricula", "id", s(tpRecord, "curriculumId"));
        List<JsonObject> out = new ArrayList<>();
        for (String id : DashCoursesPart.courseIds(tp)) {
            JsonObject c = DashCoursesPart.record(r, s(tpRecord, "userId"), id);
            if (c != null) out.add(c);
        }
        return out;
    }

    private static Object curricula(Request r) {
        JsonObject page = page(curriculumRows(r, asked(r)), r);
        return StandIn.json("data", StandIn.json("curriculum", page.get("list"), "more", page.get("more")));
    }

    /** The rows of the member's curricula that the request's filters keep, in its order. */
    static List<JsonObject> curriculumRows(Request r, String userId) {
        int status = r.intParam("status", 0);
        int category = r.intParam("category_id", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject rec : records(r, "memberCurriculumRecords", userId)) {
            JsonObject c = r.store.find("curricula", "id", s(rec, "curriculumId"));
            if (c == null || !matches(r, s(c, "title"))) continue;
            if (category > 0 && i(c.getAsJsonObject("category"), "id") != category) continue;
            boolean archived = DashCoursesPart.flag(c, "archived");
            if (status == 2 && !archived || status == 1 && archived) continue;
            if (status == 6 && i(rec, "progress") != 100 || status == 7 && i(rec, "progress") == 100) continue;
            // the dates and time of the member's records of its courses: enrolled in the first, due with the last
            List<JsonObject> courses = courseRecords(r, rec);
            JsonObject first = null, last = null;
            for (JsonObject o : courses) {
                if (first == null || i(o, "date_enrollment_timestamp") < i(first, "date_enrollment_timestamp")) first = o;
                if (last == null || i(o, "date_due_timestamp") > i(last, "date_due_timestamp")) last = o;
            }
            rows.add(StandIn.json("id", s(c, "id"), "name", s(c, "title"), "photo", s(c, "image"), "url", "{standin}/curricula/" + s(c, "id"), "progress", i(rec, "progress"),
                    "date_completed", s(rec, "completed_date"), "date_completed_timestamp", DashCoursesPart.timestamp(s(rec, "completed_date")),
                    "date_enrollment", first == null ? "" : s(first, "date_enrollment"), "date_enrollment_timestamp", first == null ? 0 : i(first, "date_enrollment_timestamp"),
                    "date_due", last == null ? "" : s(last, "date_due"), "date_due_timestamp", last == null ? 0 : i(last, "date_due_timestamp"),
                    "canSeeSettings", true, "archived", archived, "completions_count", i(rec, "progress") == 100 ? 1 : 0,
                    "time_progress", DashCoursesPart.time(DashCoursesPart.timeSpent(courses))));
        }
        return DashMembersPart.sorted(rows, sortKey(r, "name"), desc(r));
    }

    private static Object exams(Request r) {
        JsonObject page = page(examRows(r, asked(r)), r);
        return StandIn.json("data", StandIn.json("exams", page.get("list"), "more", page.get("more")));
    }

    /** The rows of the member's exams that the request's filters keep, in its order. */
    static List<JsonObject> examRows(Request r, String userId) {
        int status = r.intParam("status", 0);
        int category = r.intParam("category_id", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject rec : ExamsPart.results(r, null, userId)) {
            JsonObject e = r.store.find("exams", "id", s(rec, "examId"));
            if (e == null || !matches(r, s(e, "name"))) continue;
            if (category > 0 && i(e, "category_id") != category) continue;
            boolean archived = e.get("archived").getAsBoolean();
            if (status == 2 && !archived || status == 1 && archived) continue;
            JsonObject general = StandIn.json("status", s(rec, "status"), "statusText", s(rec, "statusText"),
                    "score", i(rec, "score"), "points", i(rec, "points"), "pointsAll", ExamsPart.fullScore(e),
                    "passScore", i(e, "pass_percentage"), "attempts", i(rec, "attempts"), "pass", rec.get("pass").getAsBoolean());
            rows.add(StandIn.json("id", e.get("id"), "name", s(e, "name"), "photo", s(e, "photo"), "course_title", s(e.getAsJsonObject("course"), "name"),
                    "archived", archived, "showScore", true, "pass", rec.get("pass").getAsBoolean(),
                    "score", i(rec, "score"), "points", s(rec, "points"), "status", s(rec, "status"), "statusText", s(rec, "statusText"),
                    "general", general));
        }
        return DashMembersPart.sorted(rows, sortKey(r, "name"), desc(r));
    }

    private static Object vignettes(Request r) {
        return StandIn.json("data", StandIn.json("vignettes", page(vignetteRows(r, asked(r)), r)));
    }

    /** The vignettes the member made attempts at (data: vignettes, vignetteAttempts). */
    static List<JsonObject> vignetteRows(Request r, String userId) {
        int status = r.intParam("status", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject v : DashItemsPart.vignettes(r)) {
            JsonObject rec = DashItemsPart.result(r, v, userId);
            if (rec == null || !matches(r, s(v, "title"))) continue;
            boolean archived = DashCoursesPart.flag(v, "archived");
            if (status == 2 && !archived || status == 1 && archived) continue;
            JsonObject general = StandIn.json("completed", rec.get("completed").getAsBoolean(), "pass", rec.get("pass").getAsBoolean(),
                    "score", s(rec, "score"), "attempts", i(rec, "attempts"), "progress", i(rec, "progress"));
            rows.add(StandIn.json("id", s(v, "id"), "name", s(v, "title"), "image", DashItemsPart.image(v), "course_title", PlayersPart.courseTitle(r, v),
                    "archived", archived, "showScore", true, "score", s(rec, "score"),
                    "completed", rec.get("completed").getAsBoolean(), "pass", rec.get("pass").getAsBoolean(),
                    "details", i(rec, "attempts") + " attempts", "general", general));
        }
        return DashMembersPart.sorted(rows, "name", desc(r));
    }

    private static Object trainings(Request r) {
        return StandIn.json("data", page(trainingRows(r, asked(r)), r));
    }

    /** The trainings the member is a trainee of (data: ojtTrainings), their progress from the tasks signed off. */
    static List<JsonObject> trainingRows(Request r, String userId) {
        int status = r.intParam("status", 0);
        int category = r.intParam("category_id", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : DashPathsPart.trainings(r)) {
            if (!DashCoursesPart.among(t, "traineeIds", userId) || !matches(r, s(t, "title"))) continue;
            if (status == 10 && !DashPathsPart.standalone(t)) continue;
            if (category > 0 && i(t, "categoryId") != category) continue;
            int progress = DashPathsPart.progress(r, t, userId);
            rows.add(StandIn.json("id", t.get("id"), "name", s(t, "title"), "photo", DashPathsPart.photo(t),
                    "archived", DashCoursesPart.flag(t, "archived"), "jtType", i(t, "jtType"),
                    "completed", progress + "%", "progress", progress,
                    "course", StandIn.json("id", s(t, "courseId"), "title", DashPathsPart.courseTitle(r, t))));
        }
        return DashMembersPart.sorted(rows, "name", desc(r));
    }

    private static Object events(Request r) {
        JsonObject page = page(eventRows(r, asked(r)), r);
        return StandIn.json("data", StandIn.json("events", page.get("list"), "more", page.get("more")));
    }

    /** The rows of the member's events that the request's category and search keep, by title. */
    static List<JsonObject> eventRows(Request r, String userId) {
        int category = r.intParam("category_id", 0);
        List<JsonObject> rows = new ArrayList<>();
        List<JsonObject> academyEvents = DashItemsPart.events(r);
        for (JsonObject rec : records(r, "memberEventRecords", userId)) {
            JsonObject e = academyEvents.stream().filter(o -> s(o, "id").equals(s(rec, "eventId"))).findFirst().orElse(null);
            if (e == null || !matches(r, s(e, "title"))) continue;
            if (category > 0 && i(e, "category_id") != category) continue;
            rows.add(StandIn.json("id", e.get("id"), "title", s(e, "title"), "photo", s(e, "photo"), "date", s(e, "date"),
                    "text", s(e, "text"), "url", s(e, "url"), "openAssesment", false,
                    "timeData", StandIn.json("sameDate", true, "showHour", true, "startTime", e.get("startTime"), "endTime", e.get("endTime")),
                    "attended", rec.get("attended").getAsBoolean(), "progress", i(rec, "progress")));
        }
        return DashMembersPart.sorted(rows, "title", desc(r));
    }

    /** Marks all (or only the required) courses / curricula of the member completed. */
    private static Object mark(Request r) {
        r.requireUser();
        String tab = r.param("tab", "courses");
        boolean all = "true".equals(r.param("marks[all]")) || "1".equals(r.param("marks[all]"));
        List<JsonObject> recs = records(r, tab.equals("courses") ? "memberCourseRecords" : "memberCurriculumRecords", asked(r));
        int changed = 0;
        for (JsonObject rec : recs) {
            boolean required = !rec.has("isRequired") || rec.get("isRequired").getAsBoolean();
            if ((all || required) && i(rec, "progress") < 100) {
                rec.addProperty("progress", 100);
                rec.addProperty("complete_by_admin", true);
                String today = DashCoursesPart.day(java.time.LocalDate.now().toString());
                if (!tab.equals("courses")) rec.addProperty("completed_date", today);
                else {
                    rec.addProperty("completed", today);
                    rec.addProperty("completed_timestamp", System.currentTimeMillis() / 1000);
                }
                changed++;
            }
        }
        int done = 0;
        for (JsonObject rec : recs) if (i(rec, "progress") == 100) done++;
        return StandIn.json("status", 0, "message", changed + " marked completed",
                "marks", StandIn.json("canMark", done < recs.size(), "canMarkRequired", false),
                "completed", done, "progress", recs.isEmpty() ? 0 : done * 100 / recs.size());
    }

    static JsonObject courseRecord(Request r) {
        String userId = r.param("userId", "");
        String courseId = r.param("courseId", "");
        for (JsonObject o : r.store.where("memberCourseRecords", o -> s(o, "userId").equals(userId) && s(o, "courseId").equals(courseId))) return o;
        return null;
    }

    private static Object completions(Request r) {
        r.requireUser();
        JsonObject rec = courseRecord(r);
        JsonArray out = new JsonArray();
        // each past completion of the member's record, under the course's title
        for (JsonElement e : rec == null || !rec.has("completions") ? new JsonArray() : rec.getAsJsonArray("completions")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("name", s(r.store.get("courses", "id", s(rec, "courseId")), "title"));
            out.add(o);
        }
        return StandIn.json("completions", out);
    }

    private static Object saveExternalId(Request r) {
        r.requireUser();
        JsonObject rec = courseRecord(r);
        if (rec == null || !rec.has("completions")) return StandIn.json("status", 1);
        for (JsonElement e : rec.getAsJsonArray("completions")) {
            if (s(e.getAsJsonObject(), "id").equals(r.param("completionId", ""))) {
                e.getAsJsonObject().addProperty("external_id", r.param("certificateId", ""));
                return StandIn.json("status", 0);
            }
        }
        return StandIn.json("status", 1);
    }

    private static Object curriculumCompletions(Request r) {
        r.requireUser();
        String userId = r.param("userId", ""), tpId = r.param("curriculumId", "");
        JsonArray out = new JsonArray();
        JsonObject c = r.store.find("curricula", "id", tpId);
        for (JsonObject rec : r.store.where("memberCurriculumRecords", o -> s(o, "userId").equals(userId) && s(o, "curriculumId").equals(tpId))) {
            if (i(rec, "progress") == 100 && c != null) {
                out.add(StandIn.json("id", Integer.parseInt(tpId) * 10 + 1, "name", s(c, "title"), "external_id", "",
                        "total_time", DashCoursesPart.time(DashCoursesPart.timeSpent(courseRecords(r, rec))), "progress", 100));
            }
        }
        return StandIn.json("completions", out);
    }
}
