package standin;

import static standin.DashMembersPart.i;
import static standin.DashMembersPart.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's server: the on-the-job-training and careers
 * dashboards, their trainees and followers, a member's career path, and the OJT reports. The careers
 * are the one collection "careerJobs" of data/courses.json (their courses those of their steps, on a
 * member's path the jobs they hold or follow, "careerFollows"); the trainings are the one collection
 * "ojtTrainings" of data/training.json, their trainees' tasks signed off in "ojtTaskProgress" (the day a
 * trainee was assigned and their past home assignments in dash-member-items' memberTrainingRecords),
 * people from the academy's members (DashMembersPart.members).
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
        routes.on(OJT, "bulkDownloadHomeAssignments", DashPathsPart::homeAssignments);
        routes.on(DashMembersPart.O, "getCareerPaths", DashPathsPart::careerList);
        routes.on(DashMembersPart.O, "getCareer", DashPathsPart::careerMembers);
        routes.on(DashMembersPart.O, "getUserCareerPath", DashPathsPart::userCareerPath);
    }

    /** The job trainings (data: ojtTrainings of training.json). */
    static List<JsonObject> trainings(Request r) {
        return r.store.list("ojtTrainings").asList().stream().map(JsonElement::getAsJsonObject).collect(java.util.stream.Collectors.toList());
    }

    static int tasks(JsonObject training) {
        return training.getAsJsonArray("tasks").size();
    }

    /** The training's picture, as the dashboards show it (the data's image; a picture of the training when it has none). */
    static String photo(JsonObject training) {
        return s(training, "image").isEmpty() ? "{standin}/img/ojt" + s(training, "id") + ".png" : s(training, "image");
    }

    /** A training of no course stands alone. */
    static boolean standalone(JsonObject training) {
        return !training.has("courseId");
    }

    /** The title of the training's course (data: courses), "" for none. */
    static String courseTitle(Request r, JsonObject training) {
        return standalone(training) ? "" : s(r.store.get("courses", "id", s(training, "courseId")), "title");
    }

    /** How many of the training's tasks the trainee signed off as trainee (0) and the trainer signed off (1) (data: ojtTaskProgress). */
    static int[] done(Request r, JsonObject training, String userId) {
        int[] out = new int[2];
        for (JsonObject p : r.store.where("ojtTaskProgress", p -> s(p, "jid").equals(s(training, "id")) && s(p, "userId").equals(userId))) {
            if (DashCoursesPart.flag(p, "student")) out[0]++;
            if (DashCoursesPart.flag(p, "trainer")) out[1]++;
        }
        return out;
    }

    /** A side's count of the training's tasks (trainee's or trainer's): all, signed off (done) and open. */
    static JsonObject completedBy(int tasks, int done) {
        return StandIn.json("all", tasks, "done", done, "open", tasks - done);
    }

    /** The trainee's progress: the share of the tasks the trainer signed off. */
    static int progress(Request r, JsonObject training, String userId) {
        return tasks(training) == 0 ? 0 : done(r, training, userId)[1] * 100 / tasks(training);
    }

    /** The academy's members among the training's trainees that the search keeps. */
    static List<JsonObject> trainees(Request r, JsonObject training, String search) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : DashMembersPart.members(r, search)) if (DashCoursesPart.among(training, "traineeIds", s(m, "id"))) out.add(m);
        return out;
    }

    /** The dashboard's own record of a trainee (memberTrainingRecords: the day assigned, past home assignments), or an empty one. */
    static JsonObject record(Request r, String trainingId, String userId) {
        for (JsonObject o : r.store.where("memberTrainingRecords", o -> s(o, "trainingId").equals(trainingId) && s(o, "userId").equals(userId))) return o;
        return new JsonObject();
    }

    private static Object totals(Request r) {
        r.requireUser();
        List<JsonObject> list = trainingRows(r);
        int start = r.intParam("startLazy", 0);
        return StandIn.json("data", StandIn.json("counter", start, "loadMore", start + PAGE < list.size(), "backgroundReport", false,
                "trainings", Store.page(list, start, PAGE)));
    }

    /** The rows of the trainings that the request's status, search and category keep, in its order. */
    static List<JsonObject> trainingRows(Request r) {
        int status = r.intParam("compliance", 0);
        int category = r.intParam("category_id", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : trainings(r)) {
            boolean archived = DashCoursesPart.flag(t, "archived");
            if (DashItemsPart.named(s(t, "title"), r.param("search", "")) && (category <= 0 || i(t, "categoryId") == category)
                    && (status == 2 ? archived : !archived) && (status != 1 || DashCoursesPart.flag(t, "compliance"))
                    && (status != 4 || standalone(t))) list.add(t);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : DashMembersPart.sorted(list, "title", r.intParam("sortBy", 1) == 2)) {
            rows.add(StandIn.json("id", t.get("id"), "name", s(t, "title"), "thumb", photo(t),
                    "course", courseTitle(r, t), "course_id", i(t, "courseId"), "jtType", i(t, "jtType"),
                    "general", StandIn.json("tasks_count", tasks(t), "enrolled", trainees(r, t, "").size())));
        }
        return rows;
    }

    /** A zip of the training's home assignments: each trainee's stored file of a task (TrainingPart's assignmentUrl), as "trainee/task/file". */
    private static Object homeAssignments(Request r) throws java.io.IOException {
        r.requireUser();
        String jid = r.param("jid", "");
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            for (JsonElement task : r.store.get("ojtTrainings", "id", jid).getAsJsonArray("tasks")) {
                String tid = s(task.getAsJsonObject(), "id");
                for (JsonObject p : r.store.where("ojtTaskProgress", p -> s(p, "jid").equals(jid) && s(p, "tid").equals(tid) && !s(p, "assignmentUrl").isEmpty())) {
                    byte[] file = StoragePart.bytes(r, s(p, "assignmentUrl").replace(StandIn.BASE, ""));
                    if (file == null) continue;
                    zip.putNextEntry(new java.util.zip.ZipEntry(DashMembersPart.name(r, s(p, "userId")) + "/" + s(task.getAsJsonObject(), "name") + "/" + s(p, "assignmentFile")));
                    zip.write(file);
                }
            }
        }
        return Reply.file("application/zip", out.toByteArray());
    }

    /** A top-level array of the training's trainees, a page of 10 from offset. */
    private static Object trainees(Request r) {
        r.requireUser();
        String jid = r.param("jid", "");
        JsonObject training = r.store.get("ojtTrainings", "id", jid);
        int tasks = tasks(training);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : trainees(r, training, r.param("key", ""))) {
            int[] done = done(r, training, s(m, "id"));
            JsonObject rec = record(r, jid, s(m, "id"));
            rows.add(StandIn.json("id", Long.parseLong(s(m, "id")), "name", s(m, "name") + " " + s(m, "surname"), "photo", s(m, "photo"),
                    "all", tasks, "done", done[0], "open", tasks - done[0], "openTasks", tasks > done[0],
                    "completedByTrainee", completedBy(tasks, done[0]), "completedByTrainer", completedBy(tasks, done[1]),
                    "completion", done[1] == tasks, "date", rec.has("date") ? rec.get("date").getAsLong() : 0,
                    "pastHomeAssignmentsCount", rec.has("pastHomeAssignments") ? rec.getAsJsonArray("pastHomeAssignments").size() : 0));
        }
        return Store.page(DashMembersPart.sorted(rows, "name", false), r.intParam("offset", 0), PAGE);
    }

    /** The academy's careers (data: careerJobs of courses.json). */
    static List<JsonObject> careers(Request r) {
        String academy = DashMembersPart.academy(r);
        return r.store.where("careerJobs", c -> s(c, "academyId").equals(academy));
    }

    /** The ids of the courses of the career's path (its steps). */
    static List<String> courseIds(JsonObject career) {
        List<String> out = new ArrayList<>();
        for (JsonElement step : career.getAsJsonArray("steps")) out.add(s(step.getAsJsonObject(), "id"));
        return out;
    }

    /** Whether the member is on the career's path: holds the job, or follows its path (data: careerFollows). */
    static boolean onPath(Request r, JsonObject career, String userId) {
        return CoursesPart.has(career, "holders", userId) || CoursesPart.follows(r, userId, career);
    }

    /** The member's progress through the path: their courses' progress (memberCourseRecords) averaged over its courses. */
    static int pathProgress(Request r, JsonObject career, String userId) {
        List<String> ids = courseIds(career);
        int sum = 0;
        for (String id : ids) {
            JsonObject rec = DashCoursesPart.record(r, userId, id);
            sum += rec == null ? 0 : i(rec, "progress");
        }
        return ids.isEmpty() ? 0 : sum / ids.size();
    }

    private static Object careerList(Request r) {
        r.requireUser();
        JsonArray careers = new JsonArray();
        for (JsonObject c : DashMembersPart.sorted(careers(r), "name", false)) {
            if (DashItemsPart.named(s(c, "name"), r.param("search", ""))) careers.add(StandIn.json("id", c.get("id"), "name", s(c, "name")));
        }
        return StandIn.json("careers", careers);
    }

    private static Object careerMembers(Request r) {
        r.requireUser();
        JsonObject career = r.store.get("careerJobs", "id", r.param("jobId", ""));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : DashMembersPart.members(r, r.param("search", ""))) {
            if (!onPath(r, career, s(m, "id"))) continue;
            // the day the member followed the path (none for the job's holders)
            JsonObject follow = r.store.find("careerFollows", "key", s(m, "id") + ":" + s(career, "id"));
            JsonObject row = DashMembersPart.person(m);
            row.addProperty("progress", pathProgress(r, career, s(m, "id")));
            row.addProperty("followedDate", follow == null ? "" : s(follow, "followedDate"));
            row.addProperty("followedDateTimestamp", follow == null ? 0 : i(follow, "followedDateTimestamp"));
            rows.add(row);
        }
        String sorting = r.param("sorting", "name");
        // the sort dialog's keys: name, enrolment_date, progress; sorting_type 1 ascending, -1 descending
        rows = DashMembersPart.sorted(rows, sorting.equals("enrolment_date") ? "followedDateTimestamp" : sorting.equals("progress") ? "progress" : "name",
                r.param("sorting_type", "1").equals("-1"));
        // the career's own groups and languages, after "All Groups"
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
        JsonObject career = r.store.get("careerJobs", "id", r.param("jobId", ""));
        List<JsonObject> all = new ArrayList<>();
        for (String id : courseIds(career)) {
            JsonObject c = r.store.get("courses", "id", id);
            JsonObject rec = DashCoursesPart.record(r, userId, id);
            all.add(StandIn.json("id", c.get("id"), "title", s(c, "title"), "name", s(c, "title"), "image", s(c, "imageUrl"), "photo", s(c, "imageUrl"),
                    "progress", rec == null ? 0 : i(rec, "progress")));
        }
        int offset = r.intParam("offset", 0);
        return StandIn.json("status", 200, "data", StandIn.json("progress", pathProgress(r, career, userId), "title", s(career, "name"),
                "courses", StandIn.json("list", Store.page(all, offset, 10), "more", offset + 10 < all.size())));
    }
}
