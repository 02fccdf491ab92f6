package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the platform's server: an exam's details, starting or resuming an
 * attempt, each answer, the submission, the exam's progress on its course, an attempt's results,
 * and the dashboard's attempt history with the admin's edits. Data: data/exams.json ("exams" with
 * their questions, the exams of the course cards' exam steps and of the dashboards; "examAttempts"
 * each with its answers by question id, "examTimeLog").
 */
final class ExamsPart implements Part {

    @Override
    public void register(Routes routes) {
        routes.on("mobile/exams2.php", "get_info", ExamsPart::info);
        routes.on("mobile/exams2.php", "start_exam", ExamsPart::start);
        routes.on("mobile/exams2.php", "send_attempt", ExamsPart::answer);
        routes.on("mobile/exams2.php", "submit_exam", ExamsPart::submit);
        routes.on("mobile/exams2.php", "dashboard_get_exam_attempt", ExamsPart::attemptResults);
        routes.on("mobile/course_card.php", "get_progress_exam", ExamsPart::progress);
        routes.on("exams/actions/json/actions.php", "addTime", r -> {
            r.store.add("examTimeLog", StandIn.json("attemptId", r.param("attempt"), "seconds", r.intParam("timeAdded", 0)));
            return StandIn.json("status", "ok");
        });
        routes.on("academies/panel/organize/actions.php", "getExamHistory", ExamsPart::history);
        routes.on("exams/outline/*", null, r -> {
            String id = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".pdf", "");
            JsonObject exam = exam(r, id);
            String text = "%PDF-1.4\n% outline of " + exam.get("name").getAsString() + "\n%%EOF\n";
            return Reply.file("application/pdf", text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
        routes.on("exams/panel/actions/actions.php", "newExamAttemptByAdmin", ExamsPart::adminCreate);
        routes.on("exams/panel/actions/actions.php", "editExamAttemptPoints", ExamsPart::adminEdit);
        routes.on("exams/panel/actions/actions.php", "deleteExamAttempt", r -> {
            JsonObject a = r.store.get("examAttempts", "id", r.param("attemptId"));
            r.store.remove("examAttempts", "id", a.get("id").getAsString());
            return StandIn.json("status", "ok");
        });
        routes.on("exams/panel/actions/actions.php", "restoreExamAttemptByAdmin", r -> {
            JsonObject a = r.store.get("examAttempts", "id", r.param("attemptId"));
            if (a.has("original")) {
                JsonObject o = a.getAsJsonObject("original");
                a.add("score", o.get("score"));
                a.add("progress", o.get("progress"));
                a.add("comment", o.get("comment"));
                a.remove("original");
            }
            a.addProperty("byAdmin", "0");
            return StandIn.json("status", "ok");
        });
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date());
    }

    private static JsonObject exam(Request r, String id) {
        return r.store.get("exams", "id", id);
    }

    private static List<JsonObject> attemptsOf(Request r, String examId, String userId) {
        return r.store.where("examAttempts", a -> a.get("examId").getAsString().equals(examId)
                && a.get("userId").getAsString().equals(userId));
    }

    private static boolean finished(JsonObject a) {
        return a.has("date_end") && !a.get("date_end").isJsonNull();
    }

    static int fullScore(JsonObject exam) {
        int sum = 0;
        for (JsonElement q : exam.getAsJsonArray("questions")) sum += q.getAsJsonObject().get("points").getAsInt();
        return sum;
    }

    private static int percent(JsonObject a) {
        int full = a.get("full_score").getAsInt();
        return full == 0 ? 0 : a.get("score").getAsInt() * 100 / full;
    }

    /**
     * Each member's result at an exam (of examId, or of every exam when null; of userId, or of everyone when
     * null) from their finished attempts, as the dashboards read it: the best attempt's score, points and
     * date, the last attempt's date, the number of attempts and the time they took.
     */
    static List<JsonObject> results(Request r, String examId, String userId) {
        java.util.Map<String, JsonObject> out = new java.util.LinkedHashMap<>();
        for (JsonElement e : r.store.list("examAttempts")) {
            JsonObject a = e.getAsJsonObject();
            if (!finished(a) || examId != null && !a.get("examId").getAsString().equals(examId)
                    || userId != null && !a.get("userId").getAsString().equals(userId)) continue;
            long end = parse(a.get("date_end").getAsString()) / 1000, took = end - parse(a.get("date_start").getAsString()) / 1000;
            JsonObject res = out.computeIfAbsent(a.get("examId").getAsString() + "/" + a.get("userId").getAsString(),
                    k -> StandIn.json("examId", a.get("examId").getAsString(), "userId", a.get("userId").getAsString(), "attempts", 0,
                            "score", -1, "realLastAttemptTimestamp", 0L, "seconds", 0L));
            res.addProperty("attempts", res.get("attempts").getAsInt() + 1);
            res.addProperty("seconds", res.get("seconds").getAsLong() + took);
            res.addProperty("realLastAttemptTimestamp", Math.max(end, res.get("realLastAttemptTimestamp").getAsLong()));
            if (percent(a) > res.get("score").getAsInt()) {
                boolean pass = "pass".equals(a.get("progress").getAsString());
                res.addProperty("score", percent(a));
                res.addProperty("points", a.get("score").getAsInt());
                res.addProperty("pass", pass);
                res.addProperty("status", pass ? "1" : "-1");
                res.addProperty("statusText", pass ? "Passed" : "Failed");
                res.addProperty("progress", pass ? 100 : percent(a));
                res.addProperty("lastAttemptTimestamp", end);
            }
        }
        for (JsonObject res : out.values()) {
            long t = res.get("seconds").getAsLong();
            res.addProperty("total_exam_hours", String.format(Locale.US, "%d:%02d:%02d", t / 3600, t / 60 % 60, t % 60));
        }
        return new java.util.ArrayList<>(out.values());
    }

    /** A date of the dashboards (seconds since 1970), e.g. "Nov 08, 2026". */
    static String day(long seconds) {
        SimpleDateFormat f = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(seconds * 1000));
    }

    /** The exam's details for the signed-in user: settings, buttons, last and best attempts. */
    private static Object info(Request r) {
        JsonObject exam = exam(r, r.param("exam_id"));
        String user = r.userId();
        List<JsonObject> attempts = attemptsOf(r, exam.get("id").getAsString(), user);
        JsonObject open = null, last = null, best = null;
        int done = 0;
        for (JsonObject a : attempts) {
            if (!finished(a)) {
                open = a;
                continue;
            }
            done++;
            if (last == null || a.get("date_end").getAsString().compareTo(last.get("date_end").getAsString()) > 0) last = a;
            if (best == null || a.get("score").getAsInt() > best.get("score").getAsInt()) best = a;
        }
        JsonObject out = new JsonObject();
        for (String k : new String[]{"id", "name", "description", "type", "pass_percentage", "course", "instructions", "pass",
                "fail", "view_score", "ordertype", "retake", "skip", "seeScore", "timeLimit", "retake_limit", "waitSeconds",
                "seeScoreSetting", "canViewResults", "canViewResultsOnce", "viewScoreOnce", "printUrl", "dropdownTitle",
                "canSubmitUnfinished"}) {
            if (exam.has(k)) out.add(k, exam.get(k));
        }
        out.addProperty("attempts", done + (open != null ? 1 : 0));
        out.addProperty("userAttemptsOutOf", done);
        out.addProperty("hasPassword", exam.has("password"));
        if (exam.has("options")) {
            out.addProperty("hasInfo", true);
            out.add("options", exam.get("options"));
        }
        int limit = exam.get("retake_limit").getAsInt();
        boolean mayStartAgain = done == 0 || (exam.get("retake").getAsBoolean() && (limit == 0 || done < limit));
        out.add("buttons", StandIn.json("start", open == null && mayStartAgain, "restart", open != null,
                "retake", open != null, "resume", open != null));
        out.addProperty("print", last != null);
        JsonObject lastAttempt = last != null ? last : open;
        if (lastAttempt != null) {
            JsonObject l = StandIn.json("score", lastAttempt.get("score").getAsInt(), "full_score", lastAttempt.get("full_score").getAsInt(),
                    "last", lastAttempt.get("score").getAsInt(), "pass_percentage", exam.get("pass_percentage").getAsInt(),
                    "pass", "pass".equals(lastAttempt.get("progress").getAsString()),
                    "progress", lastAttempt.get("progress").getAsString(), "attempt_id", lastAttempt.get("id").getAsInt(),
                    "date_start", lastAttempt.get("date_start").getAsString());
            if (finished(lastAttempt)) {
                l.addProperty("date_end", lastAttempt.get("date_end").getAsString());
                l.add("dateInfo", StandIn.json("int", (int) (parse(lastAttempt.get("date_end").getAsString()) / 1000)));
            }
            out.add("last_attempt", l);
        }
        if (best != null) {
            out.add("best_attempt", StandIn.json("score", best.get("score").getAsInt(), "full_score", best.get("full_score").getAsInt(),
                    "progress", best.get("progress").getAsString(), "attempt_id", best.get("id").getAsInt(),
                    "resultText", "pass".equals(best.get("progress").getAsString()) ? "Passed" : "Failed"));
        }
        return out;
    }

    private static long parse(String date) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            return f.parse(date).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    /** The exam's questions, each with the attempt's answer to it when it has one. */
    private static JsonArray questions(JsonObject exam, JsonObject attempt) {
        JsonArray out = new JsonArray();
        for (JsonElement e : exam.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject().deepCopy();
            if (attempt != null && attempt.has("answers") && attempt.getAsJsonObject("answers").has(q.get("id").getAsString())) {
                q.add("attempt", attempt.getAsJsonObject("answers").get(q.get("id").getAsString()));
            }
            out.add(q);
        }
        return out;
    }

    /** Starts (start, restart) or resumes the user's attempt; a wrong password is refused. */
    private static Object start(Request r) {
        JsonObject exam = exam(r, r.param("exam_id"));
        String user = r.userId();
        if (exam.has("password") && !exam.get("password").getAsString().equals(r.param("exam_password", ""))) {
            return StandIn.json("error", "Wrong password");
        }
        JsonObject open = null;
        for (JsonObject a : attemptsOf(r, exam.get("id").getAsString(), user)) if (!finished(a)) open = a;
        String action = r.param("exam_action", "start");
        if (!action.equals("resume") || open == null) {
            if (open != null) r.store.remove("examAttempts", "id", open.get("id").getAsString());
            open = r.store.add("examAttempts", StandIn.json("examId", exam.get("id").getAsInt(), "userId", user,
                    "date_start", now(), "score", 0, "full_score", fullScore(exam), "progress", "pending",
                    "byAdmin", "0", "realAttempt", true, "comment", "", "answers", new JsonObject()));
            open.add("date_end", JsonNull.INSTANCE);
            if (r.param("dropdownOption") != null) open.addProperty("option", r.param("dropdownOption"));
        }
        int previous = 0;
        for (java.util.Map.Entry<String, JsonElement> a : open.getAsJsonObject("answers").entrySet()) previous += a.getValue().getAsJsonObject().get("points").getAsInt();
        return StandIn.json("attempt_id", open.get("id").getAsInt(), "skip_to_end", false,
                "questions", questions(exam, open), "full_score", fullScore(exam),
                "date_start", parse(open.get("date_start").getAsString()) / 1000, "remainingMillis", remaining(exam, open),
                "pass_percentage", exam.get("pass_percentage").getAsInt(), "previousScore", previous,
                "previousQuestionsNum", open.getAsJsonObject("answers").size());
    }

    /** Milliseconds left of the exam's time limit (minutes) since the attempt started; 0 without a limit. */
    private static long remaining(JsonObject exam, JsonObject attempt) {
        if (!exam.has("timeLimit") || exam.get("timeLimit").isJsonNull()) return 0;
        long end = parse(attempt.get("date_start").getAsString()) + exam.get("timeLimit").getAsLong() * 60000;
        return Math.max(-1, end - System.currentTimeMillis());
    }

    private static JsonObject openAttempt(Request r) {
        String examId = r.param("exam_id");
        for (JsonObject a : attemptsOf(r, examId, r.userId())) if (!finished(a)) return a;
        throw new Reply.Refusal(404, "no open attempt of exam " + examId);
    }

    /** One answer of the user's open attempt: {id,type,status,realstatus,spendTime,points,youranswer}. */
    private static Object answer(Request r) {
        JsonObject body = r.json().getAsJsonObject();
        JsonObject a = openAttempt(r);
        JsonObject answer = new JsonObject();
        for (String k : new String[]{"youranswer", "status", "realstatus", "points", "spendTime"}) {
            if (body.has(k)) answer.add(k, body.get(k));
        }
        a.getAsJsonObject("answers").add(body.get("id").getAsString(), answer);
        return StandIn.json("status", "ok");
    }

    /** Ends the user's open attempt with its score: {score,last,max,progress,date_end,time_spent}. */
    private static Object submit(Request r) {
        JsonObject body = r.json().getAsJsonObject();
        JsonObject a = openAttempt(r);
        a.addProperty("score", body.get("score").getAsInt());
        a.addProperty("progress", body.get("progress").getAsString());
        a.addProperty("date_end", body.has("date_end") ? body.get("date_end").getAsString() : now());
        a.addProperty("time_spent", body.has("time_spent") ? body.get("time_spent").getAsInt() : 0);
        return StandIn.json("status", "ok");
    }

    /** The exam's progress on its course after a submission. */
    private static Object progress(Request r) {
        JsonObject exam = exam(r, r.param("examId"));
        JsonObject best = null;
        for (JsonObject a : attemptsOf(r, exam.get("id").getAsString(), r.userId())) {
            if (finished(a) && (best == null || a.get("score").getAsInt() > best.get("score").getAsInt())) best = a;
        }
        return StandIn.json("courseId", r.intParam("courseId", exam.getAsJsonObject("course").get("id").getAsInt()),
                "courseProgress", best != null && "pass".equals(best.get("progress").getAsString()) ? 100 : 50,
                "examId", exam.get("id").getAsInt(), "examProgress", best == null ? "pending" : best.get("progress").getAsString(),
                "retake", exam.get("retake").getAsBoolean(), "hasCertifications", false, "courseTotalTime", "00:20",
                "reloadCourseSteps", false, "reloadCourseCard", false,
                "bestAttemptDate", best == null ? 0 : parse(best.get("date_end").getAsString()) / 1000,
                "completedProgress", best == null ? 0 : 100, "score", best == null ? 0 : percent(best),
                "unlockSteps", new JsonArray());
    }

    /** One attempt's questions with its answers, for the results screen. */
    private static Object attemptResults(Request r) {
        JsonObject a = r.store.find("examAttempts", "id", r.param("attemptId"));
        if (a == null) return StandIn.json("message", "attempt not found");
        JsonObject exam = exam(r, a.get("examId").getAsString());
        return StandIn.json("questions", questions(exam, a), "byAdmin", "1".equals(a.get("byAdmin").getAsString()));
    }

    /** The attempts of one member at one exam, newest first, with what the viewer may do. */
    private static Object history(Request r) {
        JsonObject exam = exam(r, r.param("examId"));
        String user = r.param("userId", r.userId());
        boolean own = "true".equals(r.param("myDashboard"));
        boolean manager = !user.equals(r.userId());
        List<JsonObject> attempts = attemptsOf(r, exam.get("id").getAsString(), user);
        attempts.sort((x, y) -> y.get("date_start").getAsString().compareTo(x.get("date_start").getAsString()));
        JsonArray history = new JsonArray();
        for (JsonObject a : attempts) {
            boolean done = finished(a);
            boolean passed = "pass".equals(a.get("progress").getAsString());
            JsonObject row = StandIn.json("id", a.get("id").getAsString(),
                    "date", (done ? a.get("date_end") : a.get("date_start")).getAsString(),
                    "points_get", a.get("score").getAsString(), "points_all", a.get("full_score").getAsString(),
                    "status", done ? (passed ? "1" : "-1") : "0",
                    "statusText", done ? (passed ? "Passed" : "Failed") : "In progress",
                    "attempt_id", a.get("id").getAsLong(), "score", percent(a), "showScore", true, "showDetails", done);
            // the app marks an attempt an admin touched by the presence of byAdmin
            if ("1".equals(a.get("byAdmin").getAsString())) {
                row.addProperty("byAdmin", "1");
                row.addProperty("realAttempt", a.get("realAttempt").getAsBoolean());
                row.addProperty("comment", a.get("comment").getAsString());
            }
            history.add(row);
        }
        JsonObject settings = StandIn.json("isScormExam", false, "canEditScore", manager && !own, "showSettings", true,
                "canDelete", manager && !own, "canAdd", manager && !own,
                "pass_score", exam.get("pass_percentage").getAsString(),
                "full_score", String.valueOf(fullScore(exam)),
                "examsWordings", StandIn.json("passed", "Passed", "failed", "Failed"), "scoreTypeLabel", "Points");
        return StandIn.json("history", history, "settings", settings);
    }

    private static String progressOf(JsonObject exam, int points) {
        int full = fullScore(exam);
        return full > 0 && points * 100 / full >= exam.get("pass_percentage").getAsInt() ? "pass" : "fail";
    }

    /** An attempt that an admin adds for a member. */
    private static Object adminCreate(Request r) {
        JsonObject exam = exam(r, r.param("examId"));
        int points = r.intParam("newPoints", 0);
        String date = r.param("date", now());
        JsonObject a = r.store.add("examAttempts", StandIn.json("examId", exam.get("id").getAsInt(), "userId", r.param("userId"),
                "date_start", date, "date_end", date, "score", points, "full_score", fullScore(exam),
                "progress", progressOf(exam, points), "byAdmin", "1", "realAttempt", false,
                "comment", r.param("comment", ""), "answers", new JsonObject()));
        return StandIn.json("status", "ok", "id", a.get("id").getAsInt());
    }

    /** An admin's new score for an attempt; the attempt's own score is kept for a restore. */
    private static Object adminEdit(Request r) {
        JsonObject a = r.store.get("examAttempts", "id", r.param("attemptId"));
        JsonObject exam = exam(r, a.get("examId").getAsString());
        if (!a.has("original")) {
            a.add("original", StandIn.json("score", a.get("score").getAsInt(), "progress", a.get("progress").getAsString(),
                    "comment", a.get("comment").getAsString()));
        }
        int points = r.intParam("newPoints", 0);
        a.addProperty("score", points);
        a.addProperty("progress", progressOf(exam, points));
        a.addProperty("comment", r.param("comment", ""));
        a.addProperty("byAdmin", "1");
        return StandIn.json("status", "ok");
    }
}
