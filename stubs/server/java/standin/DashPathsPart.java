package standin;

import static standin.DashMembersPart.i;
import static standin.DashMembersPart.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's server, part "dash-paths": the on-the-job-training and careers
 * dashboards, their trainees and followers, a member's career path, and the OJT reports. Data:
 * data/dash-paths.json (dashboardTrainings, dashboardCareers, memberCareerFollows); trainee
 * progress from dash-member-items' memberTrainingRecords, people from dashboardMembers.
 */
final class DashPathsPart implements Part {

    static final int PAGE = 10;
    static final String OJT = "ajax/ojt/actions.php";

    @Override
    public void register(Routes routes) {
        routes.on("course/training/actions.php", "totals", DashPathsPart::totals);
        routes.on(OJT, "getOnTheJobTrainingUsers", DashPathsPart::trainees);
        routes.on(OJT, "bulkDownloadSignatures", r -> {
            r.requireUser();
            r.store.add("dashboardExports", StandIn.json("action", "bulkDownloadSignatures", "jid", r.param("jid"), "by", r.userId()));
            return StandIn.json("status", 0, "message", "The signatures are on the way! Please check your email");
        });
        routes.on(OJT, "bulkDownloadHomeAssignments", r -> Reply.file("application/zip", new byte[]{'P', 'K', 5, 6}));
        routes.on(DashMembersPart.O, "getCareerPaths", DashPathsPart::careers);
        routes.on(DashMembersPart.O, "getCareer", DashPathsPart::careerMembers);
        routes.on(DashMembersPart.O, "getUserCareerPath", DashPathsPart::userCareerPath);
    }

    static List<JsonObject> trainingRecords(Request r, String trainingId) {
        return r.store.where("memberTrainingRecords", o -> s(o, "trainingId").equals(trainingId));
    }

    private static Object totals(Request r) {
        r.requireUser();
        int status = r.intParam("compliance", 0);
        int category = r.intParam("category_id", 0);
        List<JsonObject> list = r.store.where("dashboardTrainings", t -> DashItemsPart.named(s(t, "name"), r.param("search", ""))
                && (category <= 0 || i(t, "category_id") == category)
                && (status == 2 ? t.get("archived").getAsBoolean() : !t.get("archived").getAsBoolean())
                && (status != 1 || t.get("compliance").getAsBoolean())
                && (status != 4 || t.get("standalone").getAsBoolean()));
        list = DashMembersPart.sorted(list, "name", r.intParam("sortBy", 1) == 2);
        int start = r.intParam("startLazy", 0);
        JsonArray trainings = new JsonArray();
        for (JsonElement el : Store.page(list, start, PAGE)) {
            JsonObject t = el.getAsJsonObject();
            trainings.add(StandIn.json("id", t.get("id"), "name", s(t, "name"), "thumb", "{standin}/img/ojt" + s(t, "id") + ".png",
                    "course", s(t, "course_title"), "course_id", i(t, "courseId"), "jtType", i(t, "jtType"),
                    "general", StandIn.json("tasks_count", i(t, "tasks"), "enrolled", trainingRecords(r, s(t, "id")).size())));
        }
        return StandIn.json("data", StandIn.json("counter", start, "loadMore", start + PAGE < list.size(), "backgroundReport", false,
                "trainings", trainings));
    }

    /** A top-level array of the training's trainees, a page of 10 from offset. */
    private static Object trainees(Request r) {
        r.requireUser();
        String jid = r.param("jid", "");
        JsonObject training = r.store.get("dashboardTrainings", "id", jid);
        int tasks = i(training, "tasks");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : DashMembersPart.members(r, r.param("key", ""))) {
            for (JsonObject rec : trainingRecords(r, jid)) {
                if (!s(rec, "userId").equals(s(m, "id"))) continue;
                int done = i(rec, "tasksDone"), byTrainer = i(rec, "trainerDone");
                rows.add(StandIn.json("id", Long.parseLong(s(m, "id")), "name", s(m, "name") + " " + s(m, "surname"), "photo", s(m, "photo"),
                        "all", tasks, "done", done, "open", tasks - done, "openTasks", tasks > done,
                        "completedByTrainee", StandIn.json("all", tasks, "done", done, "open", tasks - done),
                        "completedByTrainer", StandIn.json("all", tasks, "done", byTrainer, "open", tasks - byTrainer),
                        "completion", rec.get("completed").getAsBoolean(), "date", rec.get("date").getAsLong(),
                        "pastHomeAssignmentsCount", rec.has("pastHomeAssignments") ? rec.getAsJsonArray("pastHomeAssignments").size() : 0));
            }
        }
        JsonArray out = Store.page(DashMembersPart.sorted(rows, "name", false), r.intParam("offset", 0), PAGE);
        return out;
    }

    private static Object careers(Request r) {
        r.requireUser();
        List<JsonObject> list = r.store.where("dashboardCareers", c -> DashItemsPart.named(s(c, "name"), r.param("search", "")));
        JsonArray careers = new JsonArray();
        for (JsonObject c : DashMembersPart.sorted(list, "name", false)) careers.add(StandIn.json("id", c.get("id"), "name", s(c, "name")));
        return StandIn.json("careers", careers);
    }

    private static Object careerMembers(Request r) {
        r.requireUser();
        String careerId = r.param("jobId", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : DashMembersPart.members(r, r.param("search", ""))) {
            for (JsonObject f : r.store.where("memberCareerFollows", o -> s(o, "careerId").equals(careerId) && s(o, "userId").equals(s(m, "id")))) {
                JsonObject row = DashMembersPart.person(m);
                row.addProperty("progress", i(f, "progress"));
                row.addProperty("followedDate", s(f, "followedDate"));
                row.addProperty("followedDateTimestamp", f.get("followedDateTimestamp").getAsLong());
                rows.add(row);
            }
        }
        String sorting = r.param("sorting", "name");
        // the sort dialog's keys: name, enrolment_date, progress; sorting_type 1 ascending, -1 descending
        rows = DashMembersPart.sorted(rows, sorting.equals("enrolment_date") ? "followedDateTimestamp" : sorting.equals("progress") ? "progress" : "name",
                r.param("sorting_type", "1").equals("-1"));
        // the career's own groups and languages (data dashboardCareers), after "All Groups"
        JsonObject career = r.store.get("dashboardCareers", "id", careerId);
        JsonArray groups = new JsonArray();
        groups.add(StandIn.json("id", 0, "name", "All Groups"));
        if (career.has("groups")) groups.addAll(career.getAsJsonArray("groups"));
        return StandIn.json("members", Store.page(rows, r.intParam("all", 0), 20), "groups", groups,
                "languages", career.has("languages") ? career.get("languages") : new JsonArray(), "showMessage", false);
    }

    /** The courses of a career path with the member's progress in each. */
    private static Object userCareerPath(Request r) {
        r.requireUser();
        String userId = r.param("userId", "");
        JsonObject career = r.store.get("dashboardCareers", "id", r.param("jobId", ""));
        JsonObject follow = null;
        for (JsonObject f : r.store.where("memberCareerFollows", o -> s(o, "careerId").equals(s(career, "id")) && s(o, "userId").equals(userId))) follow = f;
        JsonArray courses = new JsonArray();
        for (JsonElement id : career.getAsJsonArray("courseIds")) {
            JsonObject c = r.store.find("dashboardCourses", "id", id.getAsString());
            if (c == null) continue;
            int progress = 0;
            for (JsonObject rec : r.store.where("memberCourseRecords", o -> s(o, "userId").equals(userId) && s(o, "courseId").equals(id.getAsString()))) progress = i(rec, "progress");
            courses.add(StandIn.json("id", c.get("id"), "title", s(c, "name"), "name", s(c, "name"), "image", s(c, "photo"), "photo", s(c, "photo"), "progress", progress));
        }
        int offset = r.intParam("offset", 0);
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : courses) all.add(e.getAsJsonObject());
        return StandIn.json("status", 200, "data", StandIn.json("progress", follow == null ? 0 : i(follow, "progress"), "title", s(career, "name"),
                "courses", StandIn.json("list", Store.page(all, offset, 10), "more", offset + 10 < all.size())));
    }
}
