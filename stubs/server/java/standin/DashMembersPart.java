/*
 * Answers the academy dashboard's server actions by registering route handlers that read request
 * parameters and the store's lists (memberships, users, orgUnits, member course, curriculum and
 * event records, memberCourseLocks, dashboardStats) and reply with JSON built through
 * StandIn.json. Export actions instead build an xlsx in memory with fastexcel from row lists
 * computed by the other dash parts, and record each request in dashboardExports. The static
 * helpers (field readers, member filtering by academy, unit, job and search, totals, sorting, time
 * parsing) are shared by those parts. The course and curriculum tools change the stored records in
 * place, so later reads see the new progress, dates and retakes. The members list passes to the
 * next handler with Routes.NEXT unless the page parameter is "dashboard".
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.dhatim.fastexcel.Workbook;
import org.dhatim.fastexcel.Worksheet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the platform's server: the academy reporting home, the
 * employees list, one employee's dashboard, course/curriculum tools, the categories and the dashboards' reports
 * (xlsx, written with fastexcel, of the rows that the dashboards' lists compute). Data:
 * data/dash-members.json (dashboardStats, memberCourseLocks); the employees are the academy's learners
 * (users and memberships of start.json, their units orgUnits), the categories the academy's categoryBlocks;
 * the figures are counted from the one collection of each item (courses, curricula,
 * the exams, events, vignettes, ojtTrainings, careerJobs and the
 * member records of dash-member-items, the exams' results from their attempts).
 */
final class DashMembersPart implements Part {

    static final String O = "academies/panel/organize/actions.php";
    static final String A = "ajax/employeeDashboard/actions.php";
    static final String X = "common/exports/exportsHandler.php";

    @Override
    public void register(Routes routes) {
        routes.on("mobile/dashboard.php", "get_general_dashboard", DashMembersPart::generalDashboard);
        routes.on("academies/ajax/dashboardActions.php", "dashboardEmployeesStats", DashMembersPart::refreshStats);
        routes.on(O, "getMain", DashMembersPart::membersList);
        routes.on(A, "getUserDashboard", DashMembersPart::userDashboard);
        routes.on(O, "getUserCourseSettings", DashMembersPart::courseSettings);
        routes.on(O, "saveUserCourseSettings", DashMembersPart::saveCourseSettings);
        routes.on(O, "calculateActionOnSetCompletionDateCourse", r -> dateCheck(courseRecord(r), "completed", "course", r));
        routes.on(A, "saveUserCompletionData", DashMembersPart::saveCompletionData);
        routes.on(O, "forceUnassign", DashMembersPart::forceUnassign);
        routes.on(O, "unlockCourse", r -> {
            r.requireUser();
            JsonObject lock = courseLock(r);
            if (lock != null) r.store.list("memberCourseLocks").remove(lock);
            return StandIn.json("status", 0);
        });
        routes.on(O, "getUserTpSettings", DashMembersPart::curriculumSettings);
        routes.on(O, "saveUserTpSettings", DashMembersPart::saveCurriculumSettings);
        routes.on(O, "retakeCurriculum", DashMembersPart::retakeCurriculum);
        routes.on(O, "calculateActionOnSetCompletionDateCurriculum", r -> dateCheck(tpRecord(r), "completed_date", "curriculum", r));
        routes.on(A, "saveUserCurriculumCompletionData", DashMembersPart::saveCurriculumCompletion);
        // the academy's categories of the type, as its lists of courses and curricula name them (data: categoryBlocks)
        routes.on("categorization/ajax/get_categories.php", "getCategories", r -> {
            String type = r.param("type", "courses");
            JsonArray all = new JsonArray();
            for (JsonObject kind : r.store.where("categoryBlocks", b -> s(b, "type").equals(type))) {
                for (JsonElement block : kind.getAsJsonArray("blocks")) {
                    for (JsonElement c : block.getAsJsonObject().getAsJsonArray("categories")) {
                        if (i(c.getAsJsonObject(), "id") != 0) all.add(StandIn.json("id", c.getAsJsonObject().get("id"), "name", c.getAsJsonObject().get("name")));
                    }
                }
            }
            return StandIn.json("allCategories", all);
        });
        // the dashboards' reports: spreadsheets of the rows that each dashboard lists for the request (its academy and
        // filters; an employee's dashboard: the lists of the member asked, memberId)
        routes.on(X, "getAcademyCourses", r -> report(r, book -> sheet(book, "Courses", DashCoursesPart.courseRows(r),
                "name", "enrolled", "completion_rates", "average_progress", "average_time")));
        routes.on(X, "getCurricula", r -> report(r, book -> sheet(book, "Curricula", DashCoursesPart.curriculumRows(r),
                "name", "courseCount", "enrolled", "completion_rates")));
        routes.on(X, "getExams", r -> report(r, book -> sheet(book, "Exams", DashItemsPart.examRows(r),
                "name", "course_title", "enrolled", "taken", "success_rates", "average_score")));
        routes.on(X, "getAcademyTrainings", r -> report(r, book -> sheet(book, "On the Job Training", DashPathsPart.trainingRows(r),
                "name", "course", "tasks_count", "enrolled")));
        routes.on(X, "getUserDashboard", r -> report(r, book -> {
            String id = r.param("memberId", "");
            sheet(book, "Courses", DashMemberItemsPart.courseRows(r, id), "name", "progress", "time_progress", "date_enrollment", "completed", "date_due");
            sheet(book, "Curricula", DashMemberItemsPart.curriculumRows(r, id), "name", "progress", "time_progress", "date_enrollment", "date_completed", "date_due");
            sheet(book, "Exams", DashMemberItemsPart.examRows(r, id), "name", "course_title", "score", "points", "statusText");
            sheet(book, "Vignettes", DashMemberItemsPart.vignetteRows(r, id), "name", "course_title", "score", "details");
            sheet(book, "On the Job Training", DashMemberItemsPart.trainingRows(r, id), "name", "progress");
            sheet(book, "Events", DashMemberItemsPart.eventRows(r, id), "title", "date", "attended", "progress");
        }));
    }

    /** A report, recorded with what it was asked for: a spreadsheet (xlsx) of the sheets that the writer adds. */
    private static Reply report(Request r, java.util.function.Consumer<Workbook> sheets) throws java.io.IOException {
        r.requireUser();
        r.store.add("dashboardExports", StandIn.json("action", r.param("action"), "academyId", r.param("academyId"),
                "memberId", r.param("memberId", ""), "by", r.userId()));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        Workbook book = new Workbook(out, "standin", "1.0");
        sheets.accept(book);
        book.finish();
        return Reply.file("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", out.toByteArray());
    }

    /** A sheet of a report: the fields as its header, then a line a row with the row's values of them (or of its figures, "general"). */
    private static void sheet(Workbook book, String title, List<JsonObject> rows, String... fields) {
        Worksheet sheet = book.newWorksheet(title);
        for (int c = 0; c < fields.length; c++) sheet.value(0, c, fields[c]);
        for (int y = 0; y < rows.size(); y++) {
            JsonObject row = rows.get(y), general = row.has("general") ? row.getAsJsonObject("general") : new JsonObject();
            for (int c = 0; c < fields.length; c++) {
                JsonElement v = row.has(fields[c]) ? row.get(fields[c]) : general.get(fields[c]);
                if (v == null || !v.isJsonPrimitive()) continue;
                if (v.getAsJsonPrimitive().isNumber()) sheet.value(y + 1, c, v.getAsNumber());
                else sheet.value(y + 1, c, v.getAsString());
            }
        }
    }

    // ---- shared helpers, used by the other dash-* parts ----

    static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static int i(JsonObject o, String k) {
        try {
            return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static boolean set(String v) {
        return v != null && !v.isEmpty() && !v.equals("0") && !v.equals("null") && !v.equals("-1");
    }

    /**
     * The academy's employees (its learners' memberships, data: memberships of start.json) that the
     * organization filters (sUnit, sJob, in either the plain or the sDropDowns[] form) and the search keep.
     */
    static List<JsonObject> members(Request r, String search) {
        String unit = r.param("sDropDowns[sUnit]", r.param("sUnit", r.param("filters[sUnit]", "")));
        String job = r.param("sDropDowns[sJob]", r.param("sJob", r.param("filters[sJob]", "")));
        String q = search == null ? "" : search.trim().toLowerCase();
        String academy = academy(r);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : r.store.where("memberships", o -> s(o, "academyId").equals(academy) && s(o, "role").equals("learner"))) {
            JsonObject m = view(r, o);
            if ((!set(unit) || s(m, "unitId").equals(unit)) && (!set(job) || s(m, "jobId").equals(job))
                    && (q.isEmpty() || (s(m, "name") + " " + s(m, "surname")).toLowerCase().contains(q))) out.add(m);
        }
        return out;
    }

    /** The academy the request names (academyId, acadId or academy_id), else the asker's first. */
    static String academy(Request r) {
        String named = r.param("academyId", r.param("acadId", r.param("academy_id", "")));
        if (!named.isEmpty() || r.user == null) return named;
        JsonObject own = r.store.find("memberships", "userId", r.userId());
        return own == null ? "" : s(own, "academyId");
    }

    /** An academy member as the dashboards read them: the user (data: users) in their membership's unit (orgUnits) and job. */
    static JsonObject view(Request r, JsonObject membership) {
        JsonObject u = r.store.get("users", "id", s(membership, "userId"));
        JsonObject unit = r.store.find("orgUnits", "id", s(membership, "unitId"));
        return StandIn.json("id", s(u, "id"), "name", s(u, "firstname"), "surname", s(u, "lastname"),
                "photo", "{standin}/img/user" + s(u, "id") + ".png", "email", s(u, "email"), "status", i(membership, "status"),
                "unitId", s(membership, "unitId"), "unitName", unit == null ? "" : s(unit, "name"),
                "jobId", s(membership, "jobId"), "jobName", u.has("jobs") && u.getAsJsonArray("jobs").size() > 0 ? u.getAsJsonArray("jobs").get(0).getAsString() : "");
    }

    /** The full name of the user with the id ("" for none). */
    static String name(Request r, String id) {
        JsonObject u = r.store.find("users", "id", id);
        return u == null ? "" : s(u, "firstname") + " " + s(u, "lastname");
    }

    /** The academy's employee of the id, or null. */
    static JsonObject member(Request r, String id) {
        for (JsonObject m : members(r, "")) if (s(m, "id").equals(id)) return m;
        return null;
    }

    /** The member fields every dashboard row reads. */
    static JsonObject person(JsonObject m) {
        return StandIn.json("id", Long.parseLong(s(m, "id")), "name", s(m, "name"), "surname", s(m, "surname"),
                "photo", s(m, "photo"), "email", s(m, "email"));
    }

    static List<JsonObject> sorted(List<JsonObject> items, String key, boolean desc) {
        List<JsonObject> out = new ArrayList<>(items);
        Comparator<JsonObject> c = Comparator.comparing(o -> {
            JsonElement e = o.get(key);
            if (e == null || e.isJsonNull()) return "";
            if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) return String.format("%012.3f", e.getAsDouble());
            return e.getAsString().toLowerCase();
        });
        out.sort(desc ? c.reversed() : c);
        return out;
    }

    /** The member's totals, counted from their course and exam records: hours are the courses' times summed. */
    static JsonObject totals(Request r, JsonObject m) {
        List<JsonObject> courses = r.store.where("memberCourseRecords", o -> s(o, "userId").equals(s(m, "id")));
        int done = 0;
        long time = 0;
        for (JsonObject c : courses) {
            if (i(c, "progress") == 100) done++;
            time += s(c, "time_progress").isEmpty() ? 0 : seconds(s(c, "time_progress"));
        }
        return StandIn.json("total_hours", String.format("%d:%02d:%02d", time / 3600, time % 3600 / 60, time % 60),
                "total_courses", courses.size(), "total_completions", done, "completion_rate", courses.isEmpty() ? 0 : done * 100 / courses.size(),
                "total_exams", ExamsPart.results(r, null, s(m, "id")).size());
    }

    /** Attendance % of the members' records of the events of the type (1 in class, 2 live). */
    static int attendance(Request r, int type) {
        int all = 0, attended = 0;
        List<JsonObject> events = DashItemsPart.events(r);
        for (JsonObject x : r.store.where("memberEventRecords", o -> true)) {
            JsonObject e = events.stream().filter(o -> s(o, "id").equals(s(x, "eventId"))).findFirst().orElse(null);
            if (e == null || i(e, "type") != type) continue;
            all++;
            if (x.get("attended").getAsBoolean()) attended++;
        }
        return all == 0 ? 0 : attended * 100 / all;
    }

    /**
     * What a new completion date of the record (its date under key) leads to: where the member has completed it, a
     * confirmation (status 1, the only one the tools go on with) that names the change, if any; else nothing to save.
     */
    private static JsonObject dateCheck(JsonObject rec, String key, String what, Request r) {
        String date = s(settings(r), "completed_date");
        if (rec == null || i(rec, "progress") != 100) return StandIn.json("status", 0, "message", "The member has not completed the " + what);
        return StandIn.json("status", 1, "message", date.isEmpty() || day(date).equals(day(s(rec, key))) ? "Save the completion info of the " + what + "?"
                : "The completion date of the " + what + " will change from " + s(rec, key) + " to " + date + ". Continue?");
    }

    /** The day of a date as the records ("MMM dd, yyyy") or the tools' date field ("yyyy-MM-dd") write it. */
    private static String day(String date) {
        try {
            return java.time.LocalDate.parse(date).toString();
        } catch (java.time.format.DateTimeParseException e) {
            return date.isEmpty() ? "" : java.time.LocalDate.parse(date, java.time.format.DateTimeFormatter.ofPattern("MMM dd, yyyy", java.util.Locale.US)).toString();
        }
    }

    static JsonObject ok() {
        return StandIn.json("status", 0);
    }

    // ---- handlers ----

    private static Object generalDashboard(Request r) {
        r.requireUser();
        String acad = r.param("acadId", "8723");
        List<JsonObject> members = members(r, "");
        int active = 0;
        long seconds = 0;
        int rate = 0;
        for (JsonObject m : members) {
            if (i(m, "status") == 1) active++;
            JsonObject totals = totals(r, m);
            seconds += seconds(s(totals, "total_hours"));
            rate += i(totals, "completion_rate");
        }
        JsonObject stats = r.store.object("dashboardStats").has(acad) ? r.store.object("dashboardStats").getAsJsonObject(acad) : new JsonObject();
        List<JsonObject> courses = DashCoursesPart.courses(r);
        int purchased = 0, priv = 0;
        for (JsonObject c : courses) {
            if (DashCoursesPart.flag(c, "purchased")) purchased++;
            else priv++;
        }
        List<JsonObject> curricula = DashCoursesPart.curricula(r);
        int curriculaCourses = 0, privateCurricula = 0;
        for (JsonObject c : curricula) {
            curriculaCourses += DashCoursesPart.courseIds(c).size();
            if (!DashCoursesPart.flag(c, "public")) privateCurricula++;
        }
        int checklists = 0;
        for (JsonObject t : DashPathsPart.trainings(r)) checklists += DashPathsPart.tasks(t);
        int participants = r.store.list("memberEventRecords").size();
        JsonArray careers = new JsonArray();
        for (JsonObject c : DashPathsPart.careers(r)) {
            careers.add(StandIn.json("id", c.get("id"), "name", c.get("name")));
        }
        JsonArray statuses = new JsonArray();
        String[] names = {"All Active Courses", "Archived Courses", "External Courses", "Compliance Courses", "Retired External Courses"};
        // ids from 1, as the members list's status (members_status) and the compliance dashboard's 4 read them
        for (int k = 0; k < names.length; k++) statuses.add(StandIn.json("id", k + 1, "name", names[k]));
        JsonObject reply = StandIn.json(
                "employees", members.size(), "active_employees", active,
                "total_time", String.format("%d:%02d", seconds / 3600, (seconds % 3600) / 60),
                "completion_rate", members.isEmpty() ? 0 : rate / members.size(),
                "last_updated", stats.has("last_updated") ? stats.get("last_updated").getAsLong() : 0,
                "key", stats.has("key") ? stats.get("key").getAsString() : null,
                "courses", courses.size(), "purchased_courses", purchased, "private_courses", priv,
                "job_trainings", DashPathsPart.trainings(r).size(), "checklists", checklists,
                "curricula", curricula.size(), "private_curricula", privateCurricula, "curricula_courses", curriculaCourses,
                "exams", r.store.list("exams").size(),
                "vignettes_enabled", true, "vignettes", DashItemsPart.vignettes(r).size(),
                "events", DashItemsPart.events(r).size(), "participants", participants,
                "in_class_attendance", attendance(r, 1), "live_attendance", attendance(r, 2),
                "career_enabled", careers.size() > 0, "careers", careers,
                "course_status", statuses, "members_status", 1, "retired_external", true);
        return reply;
    }

    /** Recomputes the figures of the academy whose key is given: the last update becomes now. */
    private static Object refreshStats(Request r) {
        r.requireUser();
        String key = r.param("key", "");
        for (java.util.Map.Entry<String, JsonElement> e : r.store.object("dashboardStats").entrySet()) {
            JsonObject stats = e.getValue().getAsJsonObject();
            if (s(stats, "key").equals(key)) {
                stats.addProperty("last_updated", System.currentTimeMillis() / 1000);
                stats.addProperty("refreshes", i(stats, "refreshes") + 1);
                return StandIn.json("status", "ok", "key", key, "last_updated", stats.get("last_updated"));
            }
        }
        return StandIn.json("status", "error");
    }

    /** Seconds of a time "h:mm[:ss]". */
    static long seconds(String time) {
        String[] t = time.split(":");
        return Long.parseLong(t[0]) * 3600 + (t.length > 1 ? Long.parseLong(t[1]) * 60 : 0) + (t.length > 2 ? Long.parseLong(t[2]) : 0);
    }

    private static final int PAGE = 20;

    private static Object membersList(Request r) {
        if (!"dashboard".equals(r.param("page"))) return Routes.NEXT;
        r.requireUser();
        List<JsonObject> list = new ArrayList<>();
        int status = r.intParam("acadMembersStatus", 0);
        for (JsonObject m : members(r, r.param("search", ""))) {
            if ((status == 1 || status == 2) && i(m, "status") != status) continue;
            JsonObject p = person(m);
            for (java.util.Map.Entry<String, JsonElement> e : totals(r, m).entrySet()) p.add(e.getKey(), e.getValue());
            list.add(p);
        }
        String sorting = r.param("sorting", "name");
        String key = sorting.equals("hours") ? "total_hours" : sorting.equals("courses") ? "total_courses"
                : sorting.equals("completions") ? "total_completions" : sorting.equals("completion_rate") ? "completion_rate" : "name";
        // order 1 is ascending, -1 descending (the list's sort chip reads them so)
        boolean desc = r.param("sorting_type", "1").equals("-1");
        if (key.equals("total_hours")) {
            Comparator<JsonObject> byTime = Comparator.comparingLong(m -> seconds(s(m, "total_hours")));
            list.sort(desc ? byTime.reversed() : byTime);
        } else {
            list = sorted(list, key, desc);
        }
        int offset = r.intParam("all", 0);
        JsonArray people = new JsonArray();
        for (JsonElement e : Store.page(list, offset, PAGE)) people.add(e);
        return StandIn.json("people", people, "showMessage", false, "more", offset + PAGE < list.size(), "total", list.size());
    }

    private static Object userDashboard(Request r) {
        r.requireUser();
        String userId = r.param("userId", r.userId());
        JsonObject m = member(r, userId);
        JsonObject user;
        if (m != null) {
            user = person(m);
        } else {
            JsonObject u = r.store.get("users", "id", userId);
            user = StandIn.json("id", Long.parseLong(userId), "name", s(u, "firstname"), "surname", s(u, "lastname"),
                    "photo", "{standin}/img/user" + userId + ".png");
        }
        JsonArray sections = new JsonArray();
        List<JsonObject> courses = r.store.where("memberCourseRecords", o -> s(o, "userId").equals(userId));
        int done = 0, prog = 0;
        for (JsonObject c : courses) {
            if (i(c, "progress") == 100) done++;
            prog += i(c, "progress");
        }
        sections.add(section(1, courses.size(), done, courses.isEmpty() ? 0 : prog / courses.size(), m == null ? "0:00" : s(totals(r, m), "total_hours")));
        sections.add(countSection(r, 2, "memberCurriculumRecords", userId));
        sections.add(countSection(3, ExamsPart.results(r, null, userId)));
        List<JsonObject> vignettes = new ArrayList<>();
        for (JsonObject v : DashItemsPart.vignettes(r)) {
            JsonObject result = DashItemsPart.result(r, v, userId);
            if (result != null) vignettes.add(result);
        }
        sections.add(countSection(4, vignettes));
        List<JsonObject> trainings = new ArrayList<>();
        for (JsonObject t : DashPathsPart.trainings(r)) {
            if (DashCoursesPart.among(t, "traineeIds", userId)) trainings.add(StandIn.json("progress", DashPathsPart.progress(r, t, userId)));
        }
        sections.add(countSection(5, trainings));
        sections.add(countSection(r, 6, "memberEventRecords", userId));
        JsonArray skills = new JsonArray();
        for (JsonObject career : DashPathsPart.careers(r)) {
            if (DashPathsPart.onPath(r, career, userId)) {
                skills.add(StandIn.json("id", career.get("id"), "own", true, "progress", DashPathsPart.pathProgress(r, career, userId), "title", s(career, "name")));
            }
        }
        JsonObject careerSection = section(7, skills.size(), 0, 0, "0:00");
        careerSection.add("skills", skills);
        careerSection.addProperty("displayType", 2);
        sections.add(careerSection);
        return StandIn.json("user", user, "sections", sections);
    }

    private static JsonObject countSection(Request r, int type, String list, String userId) {
        return countSection(type, r.store.where(list, o -> s(o, "userId").equals(userId)));
    }

    private static JsonObject countSection(int type, List<JsonObject> items) {
        int done = 0, prog = 0;
        for (JsonObject c : items) {
            if (i(c, "progress") == 100 || (c.has("completed") && c.get("completed").getAsBoolean())) done++;
            prog += i(c, "progress");
        }
        return section(type, items.size(), done, items.isEmpty() ? 0 : prog / items.size(), "0:00");
    }

    private static JsonObject section(int type, int total, int completed, int rate, String time) {
        String[] t = time.split(":");
        String hours = String.format(java.util.Locale.US, "%.1f", Integer.parseInt(t[0]) + (t.length > 1 ? Integer.parseInt(t[1]) / 60.0 : 0));
        return StandIn.json("type", type, "displayType", 1, "time", time, "hours", hours, "total", total, "completed", completed,
                "progress", rate, "duration", time, "rate", rate, "defaultFilter", 0, "canMark", true, "canMarkRequired", true,
                "canShow", true);
    }

    // ---- course and curriculum tools ----

    static JsonObject settings(Request r) {
        return settings(r, "settings");
    }

    /** The JSON object that the request sends under the name (empty when none). */
    static JsonObject settings(Request r, String name) {
        String raw = r.param(name, "{}");
        try {
            return com.google.gson.JsonParser.parseString(raw).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static JsonObject courseRecord(Request r) {
        String userId = r.param("userId", ""), courseId = r.param("courseId", r.param("sourceId", ""));
        for (JsonObject o : r.store.where("memberCourseRecords", o -> s(o, "userId").equals(userId) && s(o, "courseId").equals(courseId))) return o;
        return null;
    }

    static JsonObject tpRecord(Request r) {
        String userId = r.param("userId", ""), tpId = r.param("curriculumId", r.param("tpId", r.param("sourceId", "")));
        for (JsonObject o : r.store.where("memberCurriculumRecords", o -> s(o, "userId").equals(userId) && s(o, "curriculumId").equals(tpId))) return o;
        return null;
    }

    /** The lock on the member's course (missed due date), if any: data memberCourseLocks. */
    static JsonObject courseLock(Request r) {
        String userId = r.param("userId", ""), courseId = r.param("courseId", "");
        for (JsonObject o : r.store.where("memberCourseLocks", o -> s(o, "userId").equals(userId) && s(o, "courseId").equals(courseId))) return o;
        return null;
    }

    private static Object courseSettings(Request r) {
        r.requireUser();
        JsonObject rec = courseRecord(r);
        if (rec == null) throw new Reply.Refusal(404, "the member is not enrolled in this course");
        boolean done = i(rec, "progress") == 100;
        return StandIn.json("progress", String.valueOf(i(rec, "progress")), "isCompleted", done,
                // "completed" is the time of completion in seconds: the completion date picker starts from it
                "completed", done && i(rec, "completed_timestamp") > 0 ? String.valueOf(i(rec, "completed_timestamp")) : "",
                "completed_date", done ? s(rec, "completed") : "",
                "completed_time", done ? (rec.has("completed_time") ? s(rec, "completed_time") : s(rec, "time_progress")) : "", "completed_by", name(r, s(rec, "completed_by")),
                "date_completed_timestamp", i(rec, "completed_timestamp"), "external_id", s(rec, "external_id"),
                "total_time", s(rec, "time_progress"), "can_retake", done, "can_complete_course", !done, "can_force_unassign", true,
                "can_exclude_from_rules", true, "can_unlock", courseLock(r) != null,
                "canChangeDue", true, "isDue", CoursecardPart.overdue(rec),
                "complete_by_admin", rec.has("complete_by_admin") && rec.get("complete_by_admin").getAsBoolean(),
                "comment", StandIn.json("text", s(rec, "comment"), "canEdit", true), "isSelf", s(rec, "userId").equals(r.userId()),
                "isArchived", false, "oblige_to_retake_dueDate", s(rec, "oblige_to_retake_dueDate"),
                "oblige_to_retake_dueDate_timestamp", 0, "course_code", "C-" + s(rec, "courseId"), "completions_count", i(rec, "completions_count"));
    }

    private static Object saveCourseSettings(Request r) {
        r.requireUser();
        JsonObject rec = courseRecord(r);
        if (rec == null) return StandIn.json("status", 1, "message", "the member is not enrolled in this course");
        JsonObject set = settings(r);
        if (set.has("complete_by_admin") && set.get("complete_by_admin").getAsBoolean()) {
            long now = System.currentTimeMillis() / 1000;
            rec.addProperty("progress", 100);
            rec.addProperty("complete_by_admin", true);
            rec.addProperty("completed_by", r.userId());
            rec.addProperty("completed", new java.text.SimpleDateFormat("MMM dd, yyyy", java.util.Locale.US).format(new java.util.Date(now * 1000)));
            rec.addProperty("completed_timestamp", now);
        }
        if (set.has("force_retake")) {
            if (set.get("force_retake").getAsBoolean()) {
                rec.addProperty("progress", 0);
                rec.addProperty("completed", "");
                rec.addProperty("retakes", i(rec, "retakes") + 1);
            } else if (set.has("oblige_to_retake_dueDate")) {
                rec.addProperty("oblige_to_retake_dueDate", set.get("oblige_to_retake_dueDate").getAsString());
            }
        }
        return StandIn.json("status", 200, "message", "", "can_retake", i(rec, "progress") == 100, "progress", String.valueOf(i(rec, "progress")));
    }

    private static Object saveCompletionData(Request r) {
        r.requireUser();
        JsonObject rec = courseRecord(r);
        if (rec == null) return StandIn.json("status", 1, "message", "the member is not enrolled in this course");
        JsonObject set = settings(r);
        for (String k : new String[]{"comment", "external_id", "completed_time"}) if (set.has(k)) rec.addProperty(k, set.get(k).getAsString());
        if (set.has("completed_date")) rec.addProperty("completed", set.get("completed_date").getAsString());
        return StandIn.json("status", 200, "message", "", "progress", String.valueOf(i(rec, "progress")));
    }

    private static Object forceUnassign(Request r) {
        r.requireUser();
        boolean course = "course".equals(r.param("type", "course"));
        String userId = r.param("userId", ""), source = r.param("sourceId", "");
        int removed = 0;
        for (JsonObject o : r.store.where(course ? "memberCourseRecords" : "memberCurriculumRecords",
                o -> s(o, "userId").equals(userId) && s(o, course ? "courseId" : "curriculumId").equals(source))) {
            r.store.list(course ? "memberCourseRecords" : "memberCurriculumRecords").remove(o);
            removed++;
        }
        if (removed > 0 && r.param("force_unassign_exclude") != null) {
            r.store.add("assignmentExclusions", StandIn.json("userId", userId, "type", r.param("type"), "sourceId", source));
        }
        return StandIn.json("data", StandIn.json("status", removed > 0 ? 200 : 404,
                "message", removed > 0 ? "The member was unassigned" : "The member is not assigned"));
    }

    private static Object curriculumSettings(Request r) {
        r.requireUser();
        JsonObject rec = tpRecord(r);
        if (rec == null) throw new Reply.Refusal(404, "the member is not enrolled in this curriculum");
        boolean done = i(rec, "progress") == 100;
        return StandIn.json("tpId", r.param("curriculumId"), "progress", String.valueOf(i(rec, "progress")), "tpStatus", done ? "Completed" : "In progress",
                "isCompleted", done, "completed_date", day(s(rec, "completed_date")), "completed_date_timestamp", DashCoursesPart.timestamp(s(rec, "completed_date")),
                "comment", StandIn.json("text", s(rec, "comment"), "canEdit", true), "isSelf", s(rec, "userId").equals(r.userId()),
                "isArchived", false, "can_force_unassign", true, "can_exclude_from_rules", true, "canChangeDue", true,
                "can_complete_tp", !done, "can_retake", done, "isDue", false,
                "complete_by_admin", rec.has("complete_by_admin") && rec.get("complete_by_admin").getAsBoolean(),
                "oblige_to_retake_dueDate", s(rec, "oblige_to_retake_dueDate"), "oblige_to_retake_dueDate_timestamp", 0);
    }

    private static Object saveCurriculumSettings(Request r) {
        r.requireUser();
        JsonObject rec = tpRecord(r);
        if (rec == null) return StandIn.json("status", 1, "message", "the member is not enrolled in this curriculum");
        JsonObject set = settings(r);
        if (set.has("complete_by_admin") && set.get("complete_by_admin").getAsBoolean()) {
            long now = System.currentTimeMillis() / 1000;
            rec.addProperty("progress", 100);
            rec.addProperty("complete_by_admin", true);
            rec.addProperty("completed_date", new java.text.SimpleDateFormat("MMM dd, yyyy", java.util.Locale.US).format(new java.util.Date(now * 1000)));
            if ("true".equals(r.param("completeCourses")) || "1".equals(r.param("completeCourses"))) {
                for (String id : DashCoursesPart.courseIds(r.store.get("curricula", "id", s(rec, "curriculumId")))) {
                    for (JsonObject c : r.store.where("memberCourseRecords", o -> s(o, "userId").equals(s(rec, "userId")) && s(o, "courseId").equals(id))) {
                        c.addProperty("progress", 100);
                        c.addProperty("complete_by_admin", true);
                    }
                }
            }
        }
        return StandIn.json("status", 200, "message", "", "progress", i(rec, "progress"));
    }

    private static Object retakeCurriculum(Request r) {
        r.requireUser();
        JsonObject rec = tpRecord(r);
        if (rec == null) return StandIn.json("status", 1, "message", "the member is not enrolled in this curriculum");
        JsonObject set = settings(r);
        if (set.has("force_retake") && set.get("force_retake").getAsBoolean()) {
            rec.addProperty("progress", 0);
            rec.addProperty("completed_date", "");
        }
        if (set.has("oblige_to_retake_dueDate")) rec.addProperty("oblige_to_retake_dueDate", set.get("oblige_to_retake_dueDate").getAsString());
        return StandIn.json("status", 200, "message", "", "progress", i(rec, "progress"));
    }

    private static Object saveCurriculumCompletion(Request r) {
        r.requireUser();
        JsonObject rec = tpRecord(r);
        if (rec == null) return StandIn.json("status", 1, "message", "the member is not enrolled in this curriculum");
        JsonObject set = settings(r);
        // the form's date ("yyyy-MM-dd") is kept as the record writes its one date ("MMM dd, yyyy")
        if (set.has("completed_date")) rec.addProperty("completed_date", DashCoursesPart.day(day(set.get("completed_date").getAsString())));
        if (set.has("comment")) rec.addProperty("comment", set.get("comment").getAsString());
        return StandIn.json("status", 200, "message", "", "progress", i(rec, "progress"));
    }
}
