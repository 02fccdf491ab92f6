package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the platform's server, part "training": job training (ajax/ojt/actions.php) — a
 * training's trainees, one trainee's tasks, signing off a task as trainee or trainer, answers,
 * performance, score, comment and time. Data: data/training.json ("ojtTrainings" with their tasks,
 * trainers and trainees, "ojtPerformances", "ojtTaskProgress" one row per trainee and task).
 */
final class TrainingPart implements Part {

    static final int PAGE = 20;

    @Override
    public void register(Routes routes) {
        String ojt = "ajax/ojt/actions.php";
        routes.on(ojt, "getJobTrainingUsers", TrainingPart::users);
        routes.on(ojt, "getJobTrainingUserTasks", TrainingPart::tasks);
        routes.on(ojt, "postMarkTaskAsStudent", r -> mark(r, "student"));
        routes.on(ojt, "postMarkTaskAsTrainer", r -> mark(r, "trainer"));
        routes.on(ojt, "saveFree", r -> save(r, "text", r.param("text", "")));
        routes.on(ojt, "setPerformance", r -> save(r, "performance", r.param("value", "")));
        routes.on(ojt, "setScore", r -> save(r, "score", r.param("value", "")));
        routes.on(ojt, "saveComment", r -> save(r, "comment", r.param("comment", "")));
        routes.on(ojt, "setActualTimeSpent", r -> save(r, "actualTime", r.param("trackingTrainingHours", "")));
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static JsonObject training(Request r) {
        return r.store.get("ojtTrainings", "id", r.param("jid"));
    }

    private static boolean has(JsonObject training, String list, String userId) {
        for (JsonElement e : training.getAsJsonArray(list)) if (e.getAsString().equals(userId)) return true;
        return false;
    }

    /** The trainee's row for the task, made when it is first written. */
    private static JsonObject progress(Request r, String jid, String userId, String tid, boolean create) {
        for (JsonObject p : r.store.where("ojtTaskProgress", p -> p.get("jid").getAsString().equals(jid)
                && p.get("userId").getAsString().equals(userId) && p.get("tid").getAsString().equals(tid))) return p;
        if (!create) return null;
        return r.store.add("ojtTaskProgress", StandIn.json("jid", jid, "userId", userId, "tid", tid, "student", false,
                "studentDate", "", "trainer", false, "trainerDate", "", "text", ""));
    }

    private static long stamp(String date) {
        try {
            return date == null || date.isEmpty() ? 0 : new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    private static JsonObject completed(JsonObject p) {
        boolean s = p != null && p.get("student").getAsBoolean();
        boolean t = p != null && p.get("trainer").getAsBoolean();
        String sd = p == null ? "" : p.get("studentDate").getAsString();
        String td = p == null ? "" : p.get("trainerDate").getAsString();
        return StandIn.json("byStudent", StandIn.json("value", s, "date", sd, "timestamp", stamp(sd), "show", false, "info", ""),
                "byTrainer", StandIn.json("value", t, "date", td, "timestamp", stamp(td), "byOther", false, "name", "Marco Manager"));
    }

    /** The training's totals for one trainee: how many tasks each side signed off. */
    private static JsonObject totals(Request r, JsonObject training, String userId) {
        int n = training.getAsJsonArray("tasks").size(), s = 0, t = 0;
        long ss = 0, ts = 0;
        for (JsonElement e : training.getAsJsonArray("tasks")) {
            JsonObject p = progress(r, training.get("id").getAsString(), userId, e.getAsJsonObject().get("id").getAsString(), false);
            if (p != null && p.get("student").getAsBoolean()) s++;
            if (p != null && p.get("trainer").getAsBoolean()) t++;
        }
        if (s == n) ss = System.currentTimeMillis();
        if (t == n) ts = System.currentTimeMillis();
        return StandIn.json("student", s + "/" + n, "trainer", t + "/" + n, "studentTimestamp", ss, "trainerTimestamp", ts);
    }

    private static Object users(Request r) {
        JsonObject training = training(r);
        String key = r.param("key", "").toLowerCase();
        List<JsonObject> rows = new java.util.ArrayList<>();
        for (JsonElement id : training.getAsJsonArray("traineeIds")) {
            JsonObject u = r.store.find("users", "id", id.getAsString());
            String name = u.get("firstname").getAsString() + " " + u.get("lastname").getAsString();
            if (!name.toLowerCase().contains(key)) continue;
            JsonObject tot = totals(r, training, id.getAsString());
            int n = training.getAsJsonArray("tasks").size();
            boolean done = tot.get("trainer").getAsString().equals(n + "/" + n);
            rows.add(StandIn.json("id", id.getAsLong(), "name", name, "photo", "{standin}/img/user" + id.getAsString() + ".png",
                    "completion", done, "date", done ? today() : "", "openTasks", !done));
        }
        int offset = r.intParam("offset", 0);
        JsonArray page = Store.page(rows, offset, PAGE);
        return StandIn.json("data", StandIn.json("users", StandIn.json("more", offset + PAGE < rows.size(), "data", page,
                "showMessage", false)));
    }

    static JsonObject taskJson(Request r, JsonObject training, JsonObject task, String userId) {
        JsonObject p = progress(r, training.get("id").getAsString(), userId, task.get("id").getAsString(), false);
        JsonObject t = StandIn.json("id", task.get("id").getAsInt(), "name", task.get("name").getAsString(),
                "description", task.get("description").getAsString(), "showEvaluation", true, "simpleTask", false,
                "noAssessment", false, "completed", completed(p),
                "free", StandIn.json("enabled", task.get("free").getAsBoolean(), "text", p == null ? "" : p.get("text").getAsString()),
                "performances", StandIn.json("enabled", true),
                "assignment", StandIn.json("enabled", false, "url", "", "filename", "", "timestamp", 0),
                "signature", StandIn.json("enabled", false, "groupTraining", false),
                "guidelines", StandIn.json("enabled", false, "filename", "", "url", ""),
                "revised", StandIn.json("enabled", false, "filename", "", "url", "", "date", "", "timestamp", 0),
                "evaluationDocument", StandIn.json("enabled", false, "filename", "", "url", "", "date", "", "timestamp", 0),
                "comments", StandIn.json("enabled", true, "canComment", true, "hasComment", p != null && p.has("comment"),
                        "more", false, "data", p != null && p.has("comment") ? p.get("comment").getAsString() : ""),
                "scores", StandIn.json("enabled", false, "passFail", false),
                "supportingDocuments", StandIn.json("enabled", false, "data", new JsonArray()),
                "trainingHours", "00:30",
                "actualTime", StandIn.json("enabled", true, "trackingTrainingHours",
                        p != null && p.has("actualTime") ? p.get("actualTime").getAsString() : ""));
        if (p != null && p.has("performance") && !p.get("performance").getAsString().isEmpty()) {
            JsonObject perf = r.store.find("ojtPerformances", "id", p.get("performance").getAsString());
            if (perf != null) t.add("performance", perf);
        }
        return t;
    }

    /** One trainee's tasks; the asker is the trainer when listed as one and asking about another user. */
    private static Object tasks(Request r) {
        JsonObject training = training(r);
        String userId = r.param("userId", r.userId());
        boolean trainer = has(training, "trainerIds", r.userId()) && !userId.equals(r.userId());
        if (!trainer && !userId.equals(r.userId())) throw new Reply.Refusal(403, "not a trainer of this training");
        JsonArray tasks = new JsonArray();
        for (JsonElement e : training.getAsJsonArray("tasks")) tasks.add(taskJson(r, training, e.getAsJsonObject(), userId));
        JsonArray perfs = new JsonArray();
        for (JsonElement e : r.store.list("ojtPerformances")) perfs.add(e);
        return StandIn.json("message", "null", "data", StandIn.json("isTrainer", trainer, "hasReportingPermissions", trainer,
                "previewMode", false, "trainerSignIsRequired", true, "trainerOnlySignIsRequired", false,
                "tasks", tasks, "performances", StandIn.json("data", perfs), "completed", totals(r, training, userId)));
    }

    /** Signs a task off (value true) or takes the sign-off back, as the trainee or the trainer. */
    private static Object mark(Request r, String side) {
        JsonObject training = training(r);
        String userId = r.param("userId");
        if (side.equals("trainer") && !has(training, "trainerIds", r.userId())) throw new Reply.Refusal(403, "not a trainer");
        if (side.equals("student") && !userId.equals(r.userId())) throw new Reply.Refusal(403, "only the trainee signs off");
        JsonObject p = progress(r, training.get("id").getAsString(), userId, r.param("tid"), true);
        boolean value = Boolean.parseBoolean(r.param("value", "false"));
        p.addProperty(side, value);
        p.addProperty(side + "Date", value ? today() : "");
        if (r.param("score") != null) p.addProperty("score", r.param("score"));
        return StandIn.json("status", 1, "message", "", "data", StandIn.json("task", StandIn.json("completed", completed(p)),
                "completed", totals(r, training, userId)));
    }

    /** A field of the trainee's task row (answer, performance, score, comment, actual time). */
    private static Object save(Request r, String field, String value) {
        JsonObject training = training(r);
        String userId = r.param("userId", r.userId());
        JsonObject p = progress(r, training.get("id").getAsString(), userId, r.param("tid"), true);
        p.addProperty(field, value);
        return StandIn.json("status", 1, "message", "");
    }
}
