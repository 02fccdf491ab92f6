package standin;

import static standin.DashMembersPart.i;
import static standin.DashMembersPart.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's server: the exams, events and vignettes
 * dashboards and their employees. Data: data/dash-items.json (dashboardEventMasters), the events of
 * data/messages.json, the exams of data/exams.json and the vignettes of data/players.json; results per member come from dash-member-items
 * (memberEventRecords) and from the exams' and vignettes' attempts, people from the academy's members (DashMembersPart.members).
 */
final class DashItemsPart implements Part {

    static final int PAGE = 10;
    static final String V = "academies/vignette/actions/dashboards.php";

    @Override
    public void register(Routes routes) {
        routes.on(DashMembersPart.O, "getExams", DashItemsPart::exams);
        routes.on(DashMembersPart.O, "getExam", DashItemsPart::examMembers);
        routes.on(DashMembersPart.O, "getAcademyMasterEvents", r -> {
            r.requireUser();
            JsonArray masters = new JsonArray();
            for (JsonElement e : r.store.list("dashboardEventMasters")) masters.add(e);
            return StandIn.json("masters", masters);
        });
        routes.on(DashMembersPart.O, "getAcademyEvents", DashItemsPart::eventList);
        routes.on(DashMembersPart.O, "getEvent", DashItemsPart::eventMembers);
        routes.on(V, "getVignettesList", DashItemsPart::vignetteList);
        routes.on(V, "getVignetteDetails", DashItemsPart::vignetteMembers);
    }

    static boolean named(String name, String search) {
        String q = search == null || search.equals("null") ? "" : search.trim().toLowerCase();
        return q.isEmpty() || name.toLowerCase().contains(q);
    }

    static List<JsonObject> results(Request r, String list, String field, String id) {
        return r.store.where(list, o -> s(o, field).equals(id));
    }

    private static Object exams(Request r) {
        r.requireUser();
        List<JsonObject> list = examRows(r);
        int start = r.intParam("start", 0);
        return StandIn.json("counter", start, "loadMore", start + PAGE < list.size(), "exams", Store.page(list, start, PAGE));
    }

    /** The rows of the exams that the request's status, search and category keep, in its order. */
    static List<JsonObject> examRows(Request r) {
        int status = r.intParam("compliance", 0);
        int category = r.intParam("category_id", 0);
        List<JsonObject> list = r.store.where("exams", e -> named(s(e, "name"), r.param("search", ""))
                && (category <= 0 || i(e, "category_id") == category)
                && (status == 2 ? e.get("archived").getAsBoolean() : !e.get("archived").getAsBoolean())
                && (status != 1 || e.get("compliance").getAsBoolean()));
        List<JsonObject> exams = new ArrayList<>();
        for (JsonObject e : DashMembersPart.sorted(list, "name", r.intParam("sortBy", 1) == 2)) {
            List<JsonObject> res = ExamsPart.results(r, s(e, "id"), null);
            int passed = 0, score = 0;
            long last = 0;
            for (JsonObject x : res) {
                if (x.get("pass").getAsBoolean()) passed++;
                score += i(x, "score");
                last = Math.max(last, x.get("realLastAttemptTimestamp").getAsLong());
            }
            // enrolled: the users who started the exam (an attempt, finished or open); taken: those who finished one
            long enrolled = r.store.where("examAttempts", a -> s(a, "examId").equals(s(e, "id"))).stream().map(a -> s(a, "userId")).distinct().count();
            JsonObject general = StandIn.json("enrolled", enrolled, "taken", res.size(),
                    "success_rates", res.isEmpty() ? 0 : passed * 100 / res.size(), "average_score", res.isEmpty() ? 0 : score / res.size(),
                    "lastUpdate", res.isEmpty() ? null : ExamsPart.day(last));
            exams.add(StandIn.json("id", e.get("id"), "name", s(e, "name"), "photo", s(e, "photo"), "course_title", s(e.getAsJsonObject("course"), "name"),
                    "private", e.get("private").getAsBoolean(), "general", general));
        }
        return exams;
    }

    private static Object examMembers(Request r) {
        r.requireUser();
        String examId = r.param("examId", "");
        JsonObject exam = r.store.get("exams", "id", examId);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : DashMembersPart.members(r, r.param("search", ""))) {
            JsonObject row = DashMembersPart.person(m);
            JsonObject res = null;
            for (JsonObject x : ExamsPart.results(r, examId, s(m, "id"))) res = x;
            row.addProperty("points_all", ExamsPart.fullScore(exam));
            if (res != null) {
                row.addProperty("score", i(res, "score"));
                row.addProperty("attempts", i(res, "attempts"));
                row.addProperty("status", s(res, "status"));
                row.addProperty("statusText", s(res, "statusText"));
                row.addProperty("points_get", s(res, "points"));
                row.addProperty("lastAttempt", ExamsPart.day(res.get("lastAttemptTimestamp").getAsLong()));
                row.addProperty("lastAttemptTimestamp", res.get("lastAttemptTimestamp").getAsLong());
                row.addProperty("realLastAttempt", ExamsPart.day(res.get("realLastAttemptTimestamp").getAsLong()));
                row.addProperty("realLastAttemptTimestamp", res.get("realLastAttemptTimestamp").getAsLong());
                row.addProperty("total_exam_hours", s(res, "total_exam_hours"));
            } else {
                row.addProperty("score", 0);
                row.addProperty("attempts", 0);
                row.addProperty("status", "-1");
                row.addProperty("statusText", "Not taken");
                row.addProperty("points_get", "0");
                row.addProperty("noAttemptsStatus", "No attempts");
            }
            rows.add(row);
        }
        String sorting = r.param("sorting", "name");
        rows = DashMembersPart.sorted(rows, sorting.equals("score") || sorting.equals("attempts") ? sorting : "name", r.param("sorting_type", "1").equals("-1"));
        int offset = r.intParam("all", 0);
        return StandIn.json("members", Store.page(rows, offset, 20), "showMessage", false);
    }

    /**
     * The academy's events (data: events of messages.json) as the dashboards read them: 1 in class, 2 live;
     * completed, in progress or upcoming by their times; their master (masterId) one of dashboardEventMasters.
     */
    static List<JsonObject> events(Request r) {
        String academy = DashMembersPart.academy(r);
        long now = System.currentTimeMillis() / 1000;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : r.store.where("events", e -> s(e, "academyId").equals(academy))) {
            JsonObject time = e.getAsJsonObject("timeData");
            long start = time.get("startTime").getAsLong(), end = time.get("endTime").getAsLong();
            out.add(StandIn.json("id", e.get("id"), "title", s(e, "title"), "masterId", s(e, "masterId"), "photo", s(e, "image"),
                    "date", ExamsPart.day(start), "startTime", start, "endTime", end, "timestamp", start,
                    "type", s(e, "type").equals("vc_event") ? 2 : 1, "status", end < now ? "completed" : start > now ? "upcoming" : "inProgress",
                    "url", "{standin}/events/" + s(e, "id"), "bundle", i(e, "bundleId") != 0, "slavesNr", 0, "text", s(e, "description"),
                    "category_id", i(e, "categoryId"), "bundleStart", ExamsPart.day(start), "bundleEnd", ExamsPart.day(end)));
        }
        return out;
    }

    private static Object eventList(Request r) {
        r.requireUser();
        String status = r.param("eventStatus", "status");
        String master = r.param("master[id]", "");
        int category = r.intParam("category_id", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : events(r)) {
            if (named(s(e, "title"), r.param("search", ""))
                    && (category <= 0 || i(e, "category_id") == category)
                    && (!DashMembersPart.set(master) || s(e, "masterId").equals(master))
                    && (status.equals("status") || status.equals("all") || status.isEmpty() || s(e, "status").equalsIgnoreCase(status)
                            || status.equals("active") && (s(e, "status").equals("upcoming") || s(e, "status").equals("inProgress")))) list.add(e);
        }
        list = DashMembersPart.sorted(list, "title", r.intParam("sortBy", 1) == 2);
        int start = r.intParam("start", 0);
        JsonArray events = new JsonArray();
        for (JsonElement el : Store.page(list, start, PAGE)) {
            JsonObject e = el.getAsJsonObject();
            List<JsonObject> records = results(r, "memberEventRecords", "eventId", s(e, "id"));
            e.addProperty("attendees", records.size());
            e.addProperty("attendance", records.isEmpty() ? 0 : records.stream().filter(x -> x.get("attended").getAsBoolean()).count() * 100 / records.size());
            e.addProperty("sameDate", true);
            e.addProperty("showHour", true);
            e.add("timeData", StandIn.json("sameDate", true, "showHour", true, "startTime", e.get("startTime"), "endTime", e.get("endTime")));
            events.add(e);
        }
        return StandIn.json("counter", start, "loadMore", start + PAGE < list.size(), "events", events);
    }

    private static Object eventMembers(Request r) {
        r.requireUser();
        String eventId = r.param("eventId", "");
        // the event's sessions (the events of its bundle, or the event alone): a step each, done where the member completed it
        JsonObject event = r.store.get("events", "id", eventId);
        List<JsonObject> sessions = i(event, "bundleId") == 0 ? List.of(event) : r.store.where("events", e -> i(e, "bundleId") == i(event, "bundleId"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : DashMembersPart.members(r, r.param("search", ""))) {
            for (JsonObject x : results(r, "memberEventRecords", "eventId", eventId)) {
                if (!s(x, "userId").equals(s(m, "id"))) continue;
                JsonObject row = DashMembersPart.person(m);
                row.addProperty("attended", x.get("attended").getAsBoolean());
                row.addProperty("attendance", x.get("attended").getAsBoolean() ? "Attended" : "Not attended");
                row.addProperty("hours", s(x, "hours"));
                row.addProperty("score", s(x, "score"));
                long done = sessions.stream().filter(e -> results(r, "memberEventRecords", "eventId", s(e, "id")).stream()
                        .anyMatch(o -> s(o, "userId").equals(s(m, "id")) && o.get("completed").getAsBoolean())).count();
                row.add("steps", StandIn.json("size", sessions.size(), "found", sessions.size(), "completed", done, "progress", i(x, "progress")));
                rows.add(row);
            }
        }
        rows = DashMembersPart.sorted(rows, "name", false);
        return StandIn.json("members", Store.page(rows, r.intParam("all", 0), 20), "showMessage", false);
    }

    /** The academy's vignettes (data: vignettes of players.json). */
    static List<JsonObject> vignettes(Request r) {
        String academy = DashMembersPart.academy(r);
        return r.store.where("vignettes", v -> s(v, "academyId").equals(academy));
    }

    /** The vignette's picture (its image; a picture of the vignette when it has none). */
    static String image(JsonObject v) {
        return s(v, "image").isEmpty() ? "{standin}/img/vignette" + s(v, "id") + ".png" : s(v, "image");
    }

    /**
     * The member's result in the vignette from their attempts (data: vignetteAttempts), null when they made
     * none: how many, the best finished one's score, date and pass, and how far the open one got (dated by it while none is finished).
     */
    static JsonObject result(Request r, JsonObject v, String userId) {
        List<JsonObject> attempts = r.store.where("vignetteAttempts", a -> s(a, "vignetteId").equals(s(v, "id")) && s(a, "userId").equals(userId));
        if (attempts.isEmpty()) return null;
        JsonObject best = null;
        int current = 0;
        for (JsonObject a : attempts) {
            if (DashCoursesPart.flag(a, "finished") && (best == null || i(a, "score") > i(best, "score"))) best = a;
            if (!DashCoursesPart.flag(a, "finished")) current = i(a, "current");
        }
        long date = i(best == null ? attempts.get(attempts.size() - 1) : best, "date");
        return StandIn.json("attempts", attempts.size(), "score", best == null ? 0 : i(best, "score"), "pass", best != null && DashCoursesPart.flag(best, "passed"),
                "completed", best != null, "progress", best != null ? 100 : current * 100 / v.getAsJsonArray("sections").size(),
                "best_attempt", date == 0 ? "" : ExamsPart.day(date), "best_attempt_timestamp", date);
    }

    private static Object vignetteList(Request r) {
        r.requireUser();
        int status = r.intParam("course_type", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject v : vignettes(r)) {
            boolean archived = DashCoursesPart.flag(v, "archived");
            if (named(s(v, "title"), r.param("key", "")) && (status == 3 ? archived : !archived)
                    && (status != 2 || DashCoursesPart.flag(v, "compliance"))) list.add(v);
        }
        list = DashMembersPart.sorted(list, "title", r.intParam("sort_by", 1) == 2);
        int offset = r.intParam("offset", 0);
        JsonArray data = new JsonArray();
        for (JsonElement el : Store.page(list, offset, PAGE)) {
            JsonObject v = el.getAsJsonObject();
            int users = 0;
            for (JsonObject m : DashMembersPart.members(r, "")) if (result(r, v, s(m, "id")) != null) users++;
            data.add(StandIn.json("id", v.get("id"), "name", s(v, "title"), "image", image(v), "course_name", PlayersPart.courseTitle(r, v),
                    "users", String.valueOf(users)));
        }
        return StandIn.json("data", StandIn.json("list", StandIn.json("more", offset + PAGE < list.size(), "data", data)));
    }

    private static Object vignetteMembers(Request r) {
        r.requireUser();
        JsonObject v = r.store.get("vignettes", "id", r.param("vignetteId", ""));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : DashMembersPart.members(r, r.param("key", ""))) {
            JsonObject x = result(r, v, s(m, "id"));
            if (x == null) continue;
            rows.add(StandIn.json("id", s(m, "id"), "name", s(m, "name") + " " + s(m, "surname"), "image", s(m, "photo"),
                    "attempts", String.valueOf(i(x, "attempts")), "best_attempt", s(x, "best_attempt"),
                    "best_attempt_timestamp", x.get("best_attempt_timestamp").getAsLong(), "score", String.valueOf(i(x, "score")),
                    "status", x.get("pass").getAsBoolean() ? 1 : x.get("completed").getAsBoolean() ? -1 : 0, "score_value", i(x, "score"), "attempts_value", i(x, "attempts")));
        }
        String sortBy = r.param("sortBy", "name");
        // scores and attempts in the order of their numbers (the rows carry them as text)
        rows = DashMembersPart.sorted(rows, sortBy.equals("score") || sortBy.equals("attempts") ? sortBy + "_value" : "name", r.param("sortByType", "asc").equals("desc"));
        int offset = r.intParam("offset", 0);
        return StandIn.json("data", StandIn.json("list", StandIn.json("data", Store.page(rows, offset, 20), "more", offset + 20 < rows.size())),
                "showMessage", false);
    }
}
