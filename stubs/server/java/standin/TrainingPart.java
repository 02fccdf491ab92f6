/*
 * Registers handlers on Routes for the job-training actions of ajax/ojt/actions.php and for a
 * signing page. Each action handler loads the training named by jid through Store.get, which
 * answers 404 when it is missing. It then checks the caller against the training's trainerIds or
 * the userId parameter, and reads or writes one row of ojtTaskProgress per training, trainee and
 * task. Writing handlers create that row on first use; the listing and totals only read it.
 * Answers are built with StandIn.json, and sign-off dates are today's date as yyyy-MM-dd. File
 * handlers take the address of the last storedFiles entry whose filename matches the request's
 * filename.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the platform's server: job training (ajax/ojt/actions.php) — a
 * training's trainees, one trainee's tasks, signing off a task as trainee or trainer, answers,
 * performance, score, comment and time; a trainee's home assignment, the trainer's revised assignment,
 * evaluation document and supporting documents (files first stored through StoragePart and savefiles.php);
 * the trainee's signature, signed on a small page of the stand-in (ojt/signature.php). Data:
 * data/training.json ("ojtTrainings" with their tasks, trainers and trainees, "ojtPerformances",
 * "ojtTaskProgress" one row per trainee and task, with the trainer who signed it off (trainerId), "ojtSupportDocuments").
 * A task's data says which of its sections are on (scores, passFail, performances, comments, actualTime, free, the
 * files', signature) and holds its guidelines file (guidelines: filename, url).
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
        routes.on(ojt, "saveHomeAssignment", TrainingPart::saveAssignment);
        routes.on(ojt, "deleteHomeAssignment", TrainingPart::deleteAssignment);
        routes.on(ojt, "saveRevisedHomeAssignment", r -> saveFile(r, "revised"));
        routes.on(ojt, "deleteRevisedHomeAssignment", r -> deleteFile(r, "revised"));
        routes.on(ojt, "saveEvaluationDocument", r -> saveFile(r, "evaluation"));
        routes.on(ojt, "deleteEvaluationDocument", r -> deleteFile(r, "evaluation"));
        routes.on(ojt, "createSupportDocument", TrainingPart::saveSupportDocument);
        routes.on(ojt, "updateSupportDocument", TrainingPart::saveSupportDocument);
        routes.on(ojt, "deleteSupportDocument", TrainingPart::deleteSupportDocument);
        routes.on(ojt, "saveSignature", TrainingPart::saveSignature);
        routes.on("ojt/signature.php", null, TrainingPart::signaturePage);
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

    /** The task's sign-offs; the trainer named is the one who signed it off, else the training's first trainer. */
    private static JsonObject completed(Request r, JsonObject training, JsonObject p) {
        String by = p != null && p.has("trainerId") ? p.get("trainerId").getAsString() : training.getAsJsonArray("trainerIds").get(0).getAsString();
        JsonObject trainer = r.store.find("users", "id", by);
        boolean s = p != null && p.get("student").getAsBoolean();
        boolean t = p != null && p.get("trainer").getAsBoolean();
        String sd = p == null ? "" : p.get("studentDate").getAsString();
        String td = p == null ? "" : p.get("trainerDate").getAsString();
        return StandIn.json("byStudent", StandIn.json("value", s, "date", sd, "timestamp", stamp(sd), "show", false, "info", ""),
                "byTrainer", StandIn.json("value", t, "date", td, "timestamp", stamp(td), "byOther", false,
                        "name", trainer.get("firstname").getAsString() + " " + trainer.get("lastname").getAsString()));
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

    /** The training's trainees whose membership in the academy the filters (sUnit, sJob) and the search (key) keep, as the dashboards' members. */
    private static Object users(Request r) {
        JsonObject training = training(r);
        java.util.Set<String> kept = new java.util.HashSet<>();
        for (JsonObject m : DashMembersPart.members(r, r.param("key", ""))) kept.add(DashMembersPart.s(m, "id"));
        List<JsonObject> rows = new java.util.ArrayList<>();
        for (JsonElement id : training.getAsJsonArray("traineeIds")) {
            if (!kept.contains(id.getAsString())) continue;
            JsonObject u = r.store.find("users", "id", id.getAsString());
            String name = u.get("firstname").getAsString() + " " + u.get("lastname").getAsString();
            int[] signed = DashPathsPart.done(r, training, id.getAsString());
            int n = DashPathsPart.tasks(training);
            boolean done = signed[1] == n;
            rows.add(StandIn.json("id", id.getAsLong(), "name", name, "photo", "{standin}/img/user" + id.getAsString() + ".png",
                    "completion", done, "date", done ? today() : "", "openTasks", !done,
                    "completedByTrainee", DashPathsPart.completedBy(n, signed[0]), "completedByTrainer", DashPathsPart.completedBy(n, signed[1])));
        }
        int offset = r.intParam("offset", 0);
        JsonArray page = Store.page(rows, offset, PAGE);
        return StandIn.json("data", StandIn.json("users", StandIn.json("more", offset + PAGE < rows.size(), "data", page,
                "showMessage", false)));
    }

    private static boolean flag(JsonObject o, String name) {
        return o.has(name) && o.get(name).getAsBoolean();
    }

    private static String s(JsonObject p, String field) {
        return p != null && p.has(field) ? p.get(field).getAsString() : "";
    }

    /** A file section of a task (assignment, revised, evaluation): the file kept in the trainee's row, if any. */
    private static JsonObject file(JsonObject task, JsonObject p, String kind) {
        long time = p != null && p.has(kind + "Time") ? p.get(kind + "Time").getAsLong() : 0;
        return StandIn.json("enabled", flag(task, kind), "url", s(p, kind + "Url"), "filename", s(p, kind + "File"),
                "date", time == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time)), "timestamp", time);
    }

    private static JsonArray documents(Request r, JsonObject training, JsonObject task, String userId) {
        JsonArray out = new JsonArray();
        for (JsonObject d : r.store.where("ojtSupportDocuments", d -> d.get("jid").getAsString().equals(training.get("id").getAsString())
                && d.get("tid").getAsString().equals(task.get("id").getAsString()) && d.get("userId").getAsString().equals(userId))) {
            out.add(d);
        }
        return out;
    }

    static JsonObject taskJson(Request r, JsonObject training, JsonObject task, String userId) {
        JsonObject p = progress(r, training.get("id").getAsString(), userId, task.get("id").getAsString(), false);
        JsonObject guidelines = task.has("guidelines") ? task.getAsJsonObject("guidelines") : null;
        JsonObject t = StandIn.json("id", task.get("id").getAsInt(), "name", task.get("name").getAsString(),
                "description", task.get("description").getAsString(), "showEvaluation", true, "simpleTask", false,
                "noAssessment", false, "completed", completed(r, training, p),
                "free", StandIn.json("enabled", task.get("free").getAsBoolean(), "text", p == null ? "" : p.get("text").getAsString()),
                "performances", StandIn.json("enabled", flag(task, "performances")),
                "assignment", file(task, p, "assignment"),
                "signature", StandIn.json("enabled", flag(task, "signature"), "groupTraining", flag(training, "groupTraining"),
                        "file", s(p, "signature"), "signatureViewUrl", "{standin}/ojt/signature.php?jid=" + training.get("id").getAsString()
                                + "&tid=" + task.get("id").getAsString() + "&userId=" + userId),
                "guidelines", StandIn.json("enabled", task.has("guidelines"), "filename", s(guidelines, "filename"), "url", s(guidelines, "url")),
                "revised", file(task, p, "revised"),
                "evaluationDocument", file(task, p, "evaluation"),
                "comments", StandIn.json("enabled", flag(task, "comments"), "canComment", true, "hasComment", p != null && p.has("comment"),
                        "more", false, "data", p != null && p.has("comment") ? p.get("comment").getAsString() : ""),
                "scores", StandIn.json("enabled", flag(task, "scores"), "passFail", flag(task, "passFail")),
                "supportingDocuments", StandIn.json("enabled", flag(task, "supporting"), "data", documents(r, training, task, userId)),
                "trainingHours", task.has("trainingHours") ? task.get("trainingHours").getAsString() : "00:00",
                "actualTime", StandIn.json("enabled", flag(task, "actualTime"), "trackingTrainingHours",
                        p != null && p.has("actualTime") ? p.get("actualTime").getAsString() : ""));
        if (p != null && p.has("performance") && !p.get("performance").getAsString().isEmpty()) {
            JsonObject perf = r.store.find("ojtPerformances", "id", p.get("performance").getAsString());
            if (perf != null) t.add("performance", perf);
        }
        if (!s(p, "score").isEmpty()) t.addProperty("score", s(p, "score"));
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
        if (side.equals("trainer") && value) p.addProperty("trainerId", r.userId());
        else if (side.equals("trainer")) p.remove("trainerId");
        if (r.param("score") != null) p.addProperty("score", r.param("score"));
        return StandIn.json("status", 1, "message", "", "data", StandIn.json("task", StandIn.json("completed", completed(r, training, p)),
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

    /** The address of the file last registered under the request's filename through savefiles.php. */
    private static String stored(Request r) {
        List<JsonObject> files = r.store.where("storedFiles", f -> f.get("filename").getAsString().equals(r.param("filename", "")));
        return files.isEmpty() ? "" : StandIn.BASE + files.get(files.size() - 1).get("path").getAsString();
    }

    private static void requireTrainer(Request r, JsonObject training) {
        if (!has(training, "trainerIds", r.userId())) throw new Reply.Refusal(403, "not a trainer");
    }

    /** The trainee's home assignment (a file stored through savefiles.php); an upload signs the task off as the trainee. */
    private static Object saveAssignment(Request r) {
        JsonObject training = training(r);
        String userId = r.param("userId");
        if (!userId.equals(r.userId())) throw new Reply.Refusal(403, "only the trainee uploads a home assignment");
        JsonObject p = progress(r, training.get("id").getAsString(), userId, r.param("tid"), true);
        p.addProperty("assignmentFile", r.param("filename", ""));
        p.addProperty("assignmentUrl", stored(r));
        p.addProperty("assignmentTime", System.currentTimeMillis());
        p.addProperty("student", true);
        p.addProperty("studentDate", today());
        return StandIn.json("status", 1, "message", "", "data", StandIn.json("task", StandIn.json("completed", completed(r, training, p))));
    }

    private static Object deleteAssignment(Request r) {
        JsonObject training = training(r);
        String userId = r.param("userId");
        if (!userId.equals(r.userId())) throw new Reply.Refusal(403, "only the trainee deletes a home assignment");
        JsonObject p = progress(r, training.get("id").getAsString(), userId, r.param("tid"), true);
        for (String f : new String[]{"assignmentFile", "assignmentUrl", "assignmentTime"}) p.remove(f);
        p.addProperty("student", false);
        p.addProperty("studentDate", "");
        return StandIn.json("status", 1);
    }

    /** A trainer's file of a trainee's task: the revised assignment or the evaluation document. */
    private static Object saveFile(Request r, String kind) {
        JsonObject training = training(r);
        requireTrainer(r, training);
        JsonObject p = progress(r, training.get("id").getAsString(), r.param("userId"), r.param("tid"), true);
        long now = System.currentTimeMillis();
        p.addProperty(kind + "File", r.param("filename", ""));
        p.addProperty(kind + "Url", stored(r));
        p.addProperty(kind + "Time", now);
        return StandIn.json("status", 1, "data", StandIn.json("date", today(), "timestamp", now));
    }

    private static Object deleteFile(Request r, String kind) {
        JsonObject training = training(r);
        requireTrainer(r, training);
        JsonObject p = progress(r, training.get("id").getAsString(), r.param("userId"), r.param("tid"), true);
        for (String f : new String[]{kind + "File", kind + "Url", kind + "Time"}) p.remove(f);
        return StandIn.json("status", 1);
    }

    /** Adds a supporting document, or replaces the file of the one that supportDocumentId names; only a trainer may. */
    private static Object saveSupportDocument(Request r) {
        JsonObject training = training(r);
        if (!has(training, "trainerIds", r.userId())) {
            return StandIn.json("message", "Only a trainer of this training can add supporting documents.", "data", StandIn.json("status", false));
        }
        JsonObject d = r.param("supportDocumentId") == null ? null : r.store.get("ojtSupportDocuments", "id", r.param("supportDocumentId"));
        if (d == null) {
            d = r.store.add("ojtSupportDocuments", StandIn.json("jid", training.get("id").getAsString(),
                    "userId", r.param("userId"), "tid", r.param("tid")));
        }
        long now = System.currentTimeMillis();
        d.addProperty("name", r.param("filename", ""));
        d.addProperty("filename", r.param("filename", ""));
        d.addProperty("originalFilename", r.param("filename", ""));
        d.addProperty("url", stored(r));
        d.addProperty("size", r.intParam("size", 0));
        d.addProperty("date", today());
        d.addProperty("timestamp", now);
        return StandIn.json("message", "", "data", StandIn.json("status", true, "supportDocument", d));
    }

    private static Object deleteSupportDocument(Request r) {
        requireTrainer(r, training(r));
        r.store.get("ojtSupportDocuments", "id", r.param("supportDocumentId"));
        r.store.remove("ojtSupportDocuments", "id", r.param("supportDocumentId"));
        return StandIn.json("status", 1);
    }

    /**
     * The trainee's signature of a task: a file (the signing page's drawing) signs the task off as the
     * trainee; an empty file is a trainer's reset, and the task is no longer signed by the trainee.
     */
    private static Object saveSignature(Request r) {
        JsonObject training = training(r);
        String userId = r.param("userId");
        String file = r.param("file", "");
        if (file.isEmpty()) requireTrainer(r, training);
        else if (!userId.equals(r.userId())) throw new Reply.Refusal(403, "only the trainee signs");
        JsonObject p = progress(r, training.get("id").getAsString(), userId, r.param("tid"), true);
        p.addProperty("signature", file);
        p.addProperty("student", !file.isEmpty());
        p.addProperty("studentDate", file.isEmpty() ? "" : today());
        return StandIn.json("status", 1, "message", "");
    }

    /** The signing page that the app's web view opens: a pad whose drawing the page saves, then it closes itself. */
    private static Object signaturePage(Request r) {
        String jid = r.param("jid", ""), tid = r.param("tid", ""), userId = r.param("userId", "");
        return "<html><body><h1>Sign</h1><canvas id=\"pad\" width=\"300\" height=\"120\"></canvas>"
                + "<form method=\"post\" action=\"{standin}/ajax/ojt/actions.php?action=saveSignature&page=jobTrainings\" "
                + "onsubmit=\"setTimeout(function(){window.close();},0)\">"
                + "<input type=\"hidden\" name=\"jid\" value=\"" + jid + "\"><input type=\"hidden\" name=\"tid\" value=\"" + tid + "\">"
                + "<input type=\"hidden\" name=\"userId\" value=\"" + userId + "\">"
                + "<input type=\"hidden\" name=\"file\" value=\"{standin}/img/signature" + userId + "_" + tid + ".png\">"
                + "<button>Save</button></form></body></html>";
    }
}
