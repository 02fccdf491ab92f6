package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the platform's server, part "dash-members": the academy reporting home, the
 * employees list, one employee's dashboard, course/curriculum tools and the categories. Data:
 * data/dash-members.json (dashboardMembers, dashboardStats, dashboardCategories); the figures are
 * counted from the other dashboard parts' collections (dashboardCourses, dashboardCurricula,
 * dashboardExams, dashboardEvents, dashboardVignettes, dashboardTrainings, dashboardCareers and the
 * member records of dash-member-items).
 */
final class DashMembersPart implements Part {

    static final String O = "academies/panel/organize/actions.php";
    static final String A = "ajax/employeeDashboard/actions.php";

    @Override
    public void register(Routes routes) {
        routes.on("mobile/dashboard.php", "get_general_dashboard", DashMembersPart::generalDashboard);
        routes.on("academies/ajax/dashboardActions.php", "dashboardEmployeesStats", DashMembersPart::refreshStats);
        routes.on(O, "getMain", DashMembersPart::membersList);
        routes.on(A, "getUserDashboard", DashMembersPart::userDashboard);
        routes.on("categorization/ajax/get_categories.php", "getCategories", r -> {
            String type = r.param("type", "courses");
            JsonArray all = new JsonArray();
            for (JsonObject c : r.store.where("dashboardCategories", c -> c.get("type").getAsString().equals(type))) {
                all.add(StandIn.json("id", c.get("id"), "name", c.get("name")));
            }
            return StandIn.json("allCategories", all);
        });
        routes.on("common/exports/exportsHandler.php", null, r -> {
            r.store.add("dashboardExports", StandIn.json("action", r.param("action"), "academyId", r.param("academyId"),
                    "userId", r.param("userId", r.param("memberId", "")), "by", r.user == null ? "" : r.userId()));
            return Reply.file("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "report".getBytes());
        });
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

    /** The academy's members that the organization filters (sUnit, sJob, in either the plain or the sDropDowns[] form) and the search keep. */
    static List<JsonObject> members(Request r, String search) {
        String unit = r.param("sDropDowns[sUnit]", r.param("sUnit", r.param("filters[sUnit]", "")));
        String job = r.param("sDropDowns[sJob]", r.param("sJob", r.param("filters[sJob]", "")));
        String q = search == null ? "" : search.trim().toLowerCase();
        return r.store.where("dashboardMembers", m -> (!set(unit) || s(m, "unitId").equals(unit))
                && (!set(job) || s(m, "jobId").equals(job))
                && (q.isEmpty() || (s(m, "name") + " " + s(m, "surname")).toLowerCase().contains(q)));
    }

    static JsonObject member(Request r, String id) {
        return r.store.find("dashboardMembers", "id", id);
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
            String[] t = s(m, "total_hours").split(":");
            seconds += Long.parseLong(t[0]) * 3600 + (t.length > 1 ? Long.parseLong(t[1]) * 60 : 0);
            rate += i(m, "completion_rate");
        }
        JsonObject stats = r.store.object("dashboardStats").has(acad) ? r.store.object("dashboardStats").getAsJsonObject(acad) : new JsonObject();
        JsonArray courses = r.store.list("dashboardCourses");
        int purchased = 0, priv = 0;
        for (JsonElement e : courses) {
            if (e.getAsJsonObject().has("purchased") && e.getAsJsonObject().get("purchased").getAsBoolean()) purchased++;
            else priv++;
        }
        JsonArray curricula = r.store.list("dashboardCurricula");
        int curriculaCourses = 0;
        for (JsonElement e : curricula) {
            if (e.getAsJsonObject().has("courseIds")) curriculaCourses += e.getAsJsonObject().getAsJsonArray("courseIds").size();
        }
        int checklists = 0;
        for (JsonElement e : r.store.list("dashboardTrainings")) checklists += i(e.getAsJsonObject(), "tasks");
        int participants = 0;
        for (JsonElement e : r.store.list("dashboardEvents")) participants += i(e.getAsJsonObject(), "attendees");
        JsonArray careers = new JsonArray();
        for (JsonElement e : r.store.list("dashboardCareers")) {
            careers.add(StandIn.json("id", e.getAsJsonObject().get("id"), "name", e.getAsJsonObject().get("name")));
        }
        JsonArray statuses = new JsonArray();
        String[] names = {"All Active Courses", "Archived Courses", "External Courses", "Compliance Courses", "Retired External Courses"};
        for (int k = 0; k < names.length; k++) statuses.add(StandIn.json("id", k, "name", names[k]));
        JsonObject reply = StandIn.json(
                "employees", members.size(), "active_employees", active,
                "total_time", String.format("%d:%02d", seconds / 3600, (seconds % 3600) / 60),
                "completion_rate", members.isEmpty() ? 0 : rate / members.size(),
                "last_updated", stats.has("last_updated") ? stats.get("last_updated").getAsLong() : 0,
                "key", stats.has("key") ? stats.get("key").getAsString() : null,
                "courses", courses.size(), "purchased_courses", purchased, "private_courses", priv,
                "job_trainings", r.store.list("dashboardTrainings").size(), "checklists", checklists,
                "curricula", curricula.size(), "private_curricula", curricula.size(), "curricula_courses", curriculaCourses,
                "exams", r.store.list("dashboardExams").size(),
                "vignettes_enabled", true, "vignettes", r.store.list("dashboardVignettes").size(),
                "events", r.store.list("dashboardEvents").size(), "participants", participants,
                "in_class_attendance", 70, "live_attendance", 55,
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

    private static final int PAGE = 20;

    private static Object membersList(Request r) {
        r.requireUser();
        List<JsonObject> list = members(r, r.param("search", ""));
        int status = r.intParam("acadMembersStatus", 0);
        if (status == 1 || status == 2) list.removeIf(m -> i(m, "status") != status);
        String sorting = r.param("sorting", "name");
        String key = sorting.equals("hours") ? "total_hours" : sorting.equals("courses") ? "total_courses"
                : sorting.equals("completions") ? "total_completions" : sorting.equals("completion_rate") ? "completion_rate" : "name";
        list = sorted(list, key, r.param("sorting_type", "0").equals("1") && !key.equals("name")
                || key.equals("name") && r.param("sorting_type", "0").equals("-1"));
        int offset = r.intParam("all", 0);
        JsonArray people = new JsonArray();
        for (JsonElement e : Store.page(list, offset, PAGE)) {
            JsonObject m = e.getAsJsonObject();
            JsonObject p = person(m);
            for (String k : new String[]{"total_hours", "total_courses", "total_completions", "total_exams", "completion_rate"}) p.add(k, m.get(k));
            people.add(p);
        }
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
        sections.add(section(1, courses.size(), done, courses.isEmpty() ? 0 : prog / courses.size(), m == null ? "0:00" : s(m, "total_hours")));
        sections.add(countSection(r, 2, "memberCurriculumRecords", userId));
        sections.add(countSection(r, 3, "memberExamResults", userId));
        sections.add(countSection(r, 4, "memberVignetteResults", userId));
        sections.add(countSection(r, 5, "memberTrainingRecords", userId));
        sections.add(countSection(r, 6, "memberEventRecords", userId));
        JsonArray skills = new JsonArray();
        for (JsonObject f : r.store.where("memberCareerFollows", o -> s(o, "userId").equals(userId))) {
            JsonObject career = r.store.find("dashboardCareers", "id", s(f, "careerId"));
            if (career != null) skills.add(StandIn.json("id", career.get("id"), "own", true, "progress", i(f, "progress"), "title", s(career, "name")));
        }
        JsonObject careerSection = section(7, skills.size(), 0, 0, "0:00");
        careerSection.add("skills", skills);
        sections.add(careerSection);
        return StandIn.json("user", user, "sections", sections);
    }

    private static JsonObject countSection(Request r, int type, String list, String userId) {
        List<JsonObject> items = r.store.where(list, o -> s(o, "userId").equals(userId));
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
}
