package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Stand-in for the platform's server: polls (lists, questions, answers, statistics,
 * deleting an answer; a poll that a curriculum's step names is no stand-alone poll), vignettes (attempts, sections, report) and the lecture players (progress, the
 * pages and files they open). Data: data/players.json ("polls" with their questions, "pollResponses"
 * each user's answers, "pollUnits", "vignettes" with their sections (each a step of a course: courseSteps of the same id), "vignetteAttempts" each user's
 * attempts with their answers by question id, "playerLectureProgress"). A lecture is its course's step (courseSteps of
 * data/coursecard.json: its title, its "label" the player's type, "durationSeconds" its length).
 */
final class PlayersPart implements Part {

    static final int PAGE = 10;

    @Override
    public void register(Routes routes) {
        routes.on("mobile/polls.php", "getStandAlonePolls2", r -> pollList(r, null));
        routes.on("mobile/polls.php", "getGroupPolls", r -> pollList(r, r.param("groupId")));
        routes.on("mobile/polls.php", "getPoll", PlayersPart::poll);
        routes.on("mobile/polls.php", "savePoll", PlayersPart::savePoll);
        routes.on("mobile/polls.php", "getStats", PlayersPart::stats);
        routes.on("Polls/actions.php", "deleteAnswer", PlayersPart::deleteAnswer);
        routes.on("mobile/course_card.php", "set_lecture_progress", r -> lectureProgress(r, false));
        routes.on("mobile/course_card.php", "set_lecture_time_only", r -> lectureProgress(r, true));
        routes.on("mobile/course_card.php", "end_step_attempt", PlayersPart::endAttempt);
        routes.on("players/pages/*", null, r -> {
            String id = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".html", "");
            JsonObject lecture = r.store.get("courseSteps", "id", id);
            return "<html><head><title>" + lecture.get("title").getAsString() + "</title></head><body><h1>"
                    + lecture.get("title").getAsString() + "</h1><p>A page of the stand-in.</p></body></html>";
        });
        routes.on("academies/vignette/actions/attempts.php", "attempt_init", PlayersPart::vignetteInit);
        for (String action : new String[]{"attempt_start", "attempt_restart", "attempt_resume", "attempt_retake"}) {
            routes.on("academies/vignette/actions/attempts.php", action, r -> vignetteAttempt(r, action));
        }
        routes.on("academies/vignette/actions/attempts.php", "get_section", PlayersPart::vignetteSection);
        routes.on("academies/vignette/actions/attempts.php", "save_progress", PlayersPart::vignetteSave);
        routes.on("academies/vignette/actions/attempts.php", "attempt_finish", PlayersPart::vignetteFinish);
        routes.on("academies/vignette/actions/attempts.php", "get_report", PlayersPart::vignetteReport);
        // a lecture's media file (video, audio, pdf): a small file named after the lecture
        routes.on("players/files/*", null, r -> {
            String name = r.path.substring(r.path.lastIndexOf('/') + 1);
            JsonObject lecture = r.store.get("courseSteps", "id", name.replaceAll("\\..*", ""));
            String type = name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".mp3") ? "audio/mpeg" : "video/mp4";
            String text = name.endsWith(".pdf") ? "%PDF-1.4\n% " + lecture.get("title").getAsString() + "\n%%EOF\n" : lecture.get("title").getAsString();
            return Reply.file(type, text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
        // a prefix route: the academy's unit lists of another part, where one answers this path, come first
        routes.on("academies/panel/organize/dropdowns.php*", null, r -> {
            JsonArray units = new JsonArray();
            for (JsonElement u : r.store.list("pollUnits")) units.add(u);
            return StandIn.json("visible", true, "dropdowns", StandIn.json("unit", units));
        });
    }

    /** Time spent on a lecture page (progTime seconds) adds to the user's progress; the reply is the lecture's and course's progress. */
    private static Object lectureProgress(Request r, boolean timeOnly) {
        JsonObject lecture = r.store.get("courseSteps", "id", r.param("lectureId"));
        if (!lecture.has("durationSeconds")) throw new Reply.Refusal(404, "no length of lecture " + r.param("lectureId"));
        JsonObject p = record(r, lecture, r.userId());
        double spent = 0;
        try {
            spent = Double.parseDouble(r.param("progTime", r.param("time", "0")));
        } catch (NumberFormatException e) {
            spent = 0;
        }
        // a video's viewer sends the furthest point reached (time) with its percentage; a page's viewer the time spent (progTime)
        boolean position = r.param("percentage") != null;
        p.addProperty("seconds", position ? Math.max(p.get("seconds").getAsDouble(), spent) : p.get("seconds").getAsDouble() + spent);
        p.addProperty("timeOnly", timeOnly);
        p.addProperty("progress", progress(lecture, p, timeOnly));
        return progressReply(r, lecture.get("id").getAsInt(), lecture.get("courseId").getAsString(), p);
    }

    /**
     * A lecture's progress from the user's time on it (p's seconds): the part of its length spent; a website's whole unless
     * only its time was sent. The offline players' sync (OfflinePart.progressBatch) computes a page's progress so too.
     */
    static double progress(JsonObject lecture, JsonObject p, boolean timeOnly) {
        double progress = Math.min(100.0, p.get("seconds").getAsDouble() * 100.0 / lecture.get("durationSeconds").getAsDouble());
        if (!timeOnly && "website".equals(lecture.get("label").getAsString())) progress = 100.0;
        return progress;
    }

    /** The viewer of a course's lecture closes: the user's attempt of it ends; the reply is the lecture's and course's progress. */
    private static Object endAttempt(Request r) {
        JsonObject step = r.store.get("courseSteps", "id", r.param("lectureId"));
        JsonObject p = record(r, step, r.userId());
        p.addProperty("attempts", p.has("attempts") ? p.get("attempts").getAsInt() + 1 : 1);
        return progressReply(r, step.get("id").getAsInt(), step.get("courseId").getAsString(), p);
    }

    /**
     * The user's record of a lecture (a course's step): playerLectureProgress, the one record of the lecture's time
     * ("seconds") and progress that the players and the offline players' sync write and the course card reads; a new one at 0.
     */
    static JsonObject record(Request r, JsonObject lecture, String user) {
        for (JsonObject x : r.store.where("playerLectureProgress", x -> HomePart.is(x, "lectureId", lecture.get("id").getAsString())
                && HomePart.is(x, "userId", user))) return x;
        return r.store.add("playerLectureProgress", StandIn.json("lectureId", lecture.get("id").getAsInt(), "userId", user, "seconds", 0.0, "progress", 0.0));
    }

    /**
     * A lecture's progress (p) with its course's, computed from the course's steps, as the players read it; the lecture's
     * time and kind as the course card's step gives them (lectureTime the seconds spent, category), which the card keeps.
     * The offline players' sync answers each lecture with it too (OfflinePart.progressBatch).
     */
    static JsonObject progressReply(Request r, int lectureId, String courseId, JsonObject p) {
        JsonObject course = CoursecardPart.courseProgress(r, courseId, r.userId());
        JsonObject step = r.store.get("courseSteps", "id", String.valueOf(lectureId));
        return StandIn.json("lectureProgress", p.get("progress").getAsDouble(), "lectureId", lectureId,
                "lectureTime", p.get("seconds").getAsDouble(), "category", step.has("category") ? step.get("category").getAsString() : "",
                "courseId", Integer.parseInt(courseId),
                "courseProgress", course.get("courseProgress"), "courseTotalTime", course.get("courseTotalTime"), "retake", false, "hasCertifications", false,
                "hasExam", false, "scormExamInfo", StandIn.json("score", 0, "fullScore", 0, "percent", 0, "finished", false, "progress", ""),
                "reloadCourseSteps", false);
    }

    private static List<JsonObject> responsesOf(Request r, String pollId) {
        return r.store.where("pollResponses", x -> x.get("pollId").getAsString().equals(pollId));
    }

    private static JsonObject responseOf(Request r, String pollId, String userId) {
        for (JsonObject x : responsesOf(r, pollId)) if (x.get("userId").getAsString().equals(userId)) return x;
        return null;
    }

    /** A poll's summary for the signed-in user, as the lists show it. */
    static JsonObject summary(Request r, JsonObject poll) {
        boolean answered = responseOf(r, poll.get("id").getAsString(), r.userId()) != null;
        boolean openEnded = false;
        for (JsonElement q : poll.getAsJsonArray("questions")) openEnded |= q.getAsJsonObject().get("openEnded").getAsBoolean();
        return StandIn.json("id", poll.get("id").getAsInt(), "title", poll.get("title").getAsString(),
                "description", poll.get("description").getAsString(), "completed", answered,
                "numOfQuestions", poll.getAsJsonArray("questions").size(), "canViewStats", poll.get("canViewStats").getAsBoolean(),
                "isOpenEnded", openEnded, "canTakePoll", !answered || poll.get("allowRetake").getAsBoolean(),
                "disabledReason", "", "image", poll.get("image").getAsString());
    }

    /** A poll of no group and of no curriculum's step (data: curricula of courses.json). */
    static boolean standAlone(Request r, JsonObject poll) {
        if (!poll.get("groupId").isJsonNull()) return false;
        for (JsonObject c : r.store.where("curricula", c -> true)) {
            for (JsonElement step : c.getAsJsonArray("steps")) {
                if (CoursesPart.has(step.getAsJsonObject(), "polls", poll.get("id").getAsString())) return false;
            }
        }
        return true;
    }

    private static Object pollList(Request r, String groupId) {
        String search = r.param("search", "").toLowerCase();
        List<JsonObject> polls = r.store.where("polls", p -> (groupId == null ? standAlone(r, p)
                : !p.get("groupId").isJsonNull() && p.get("groupId").getAsString().equals(groupId))
                && p.get("title").getAsString().toLowerCase().contains(search));
        int offset = r.intParam("offset", 0);
        JsonArray data = new JsonArray();
        for (JsonElement p : Store.page(polls, offset, PAGE)) data.add(summary(r, p.getAsJsonObject()));
        boolean more = offset + PAGE < polls.size();
        return StandIn.json("data", data, "hasMore", more, "sqlOffset", more ? offset + PAGE : -1);
    }

    private static Object poll(Request r) {
        JsonObject poll = r.store.get("polls", "id", r.param("pollId"));
        JsonArray questions = new JsonArray();
        for (JsonElement e : poll.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            // the app gives a text field to the questions marked "required": the open-ended ones
            questions.add(StandIn.json("id", q.get("id").getAsInt(), "text", q.get("text").getAsString(),
                    "description", q.get("description").getAsString(), "required", q.get("openEnded").getAsBoolean(),
                    "choices", q.get("choices")));
        }
        return StandIn.json("questions", questions);
    }

    /** {action:savePoll, pollId, answers:[{id, answered | answeredText}]}: the user's answers replace earlier ones. */
    private static Object savePoll(Request r) {
        JsonObject body = r.json().getAsJsonObject();
        JsonObject poll = r.store.get("polls", "id", body.get("pollId").getAsString());
        String pollId = poll.get("id").getAsString();
        JsonObject old = responseOf(r, pollId, r.userId());
        if (old != null && !poll.get("allowRetake").getAsBoolean()) throw new Reply.Refusal(403, "Forbidden Access");
        if (old != null) r.store.remove("pollResponses", "id", old.get("id").getAsString());
        r.store.add("pollResponses", StandIn.json("pollId", poll.get("id").getAsInt(), "userId", r.userId(),
                "unitId", "71", "answers", body.getAsJsonArray("answers")));
        JsonArray results = new JsonArray();
        for (JsonElement q : statsQuestions(r, poll, "0")) {
            JsonObject s = q.getAsJsonObject();
            JsonArray answers = new JsonArray();
            for (JsonElement a : s.getAsJsonArray("answers")) {
                JsonObject x = a.getAsJsonObject().deepCopy();
                if (x.has("responsesPerAnswer")) x.add("responses", x.get("responsesPerAnswer"));
                answers.add(x);
            }
            results.add(StandIn.json("id", s.get("id").getAsInt(), "title", s.get("title").getAsString(),
                    "openEnded", s.get("isOpenEnded").getAsBoolean(), "showAnswers", true, "answers", answers));
        }
        return StandIn.json("mode", 1, "poll", summary(r, poll),
                "course", StandIn.json("completed", true, "locked", false, "sequence", 0), "results", results);
    }

    /** Per question: the share of each choice with the people who answered the question (on every choice: the chart reads the first's), or the open answers (each with its response's id). */
    private static JsonArray statsQuestions(Request r, JsonObject poll, String unitId) {
        List<JsonObject> responses = responsesOf(r, poll.get("id").getAsString());
        responses.removeIf(x -> !"0".equals(unitId) && !unitId.equals(x.get("unitId").getAsString()));
        JsonArray out = new JsonArray();
        for (JsonElement e : poll.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            String qid = q.get("id").getAsString();
            boolean open = q.get("openEnded").getAsBoolean();
            JsonArray answers = new JsonArray();
            if (open) {
                for (JsonObject resp : responses) {
                    for (JsonElement a : resp.getAsJsonArray("answers")) {
                        JsonObject ans = a.getAsJsonObject();
                        if (ans.get("id").getAsString().equals(qid) && ans.has("answeredText")) {
                            answers.add(StandIn.json("id", resp.get("id").getAsInt(), "name", ans.get("answeredText").getAsString()));
                        }
                    }
                }
            } else {
                int total = 0;
                int[] counts = new int[q.getAsJsonArray("choices").size()];
                JsonArray choices = q.getAsJsonArray("choices");
                for (JsonObject resp : responses) {
                    for (JsonElement a : resp.getAsJsonArray("answers")) {
                        JsonObject ans = a.getAsJsonObject();
                        if (!ans.get("id").getAsString().equals(qid) || !ans.has("answered")) continue;
                        for (int i = 0; i < choices.size(); i++) {
                            if (choices.get(i).getAsJsonObject().get("id").getAsInt() == ans.get("answered").getAsInt()) {
                                counts[i]++;
                                total++;
                            }
                        }
                    }
                }
                for (int i = 0; i < choices.size(); i++) {
                    JsonObject c = choices.get(i).getAsJsonObject();
                    answers.add(StandIn.json("id", c.get("id").getAsInt(), "name", c.get("text").getAsString(),
                            "percentage", String.valueOf(total == 0 ? 0 : counts[i] * 100 / total),
                            "participants", total, "responsesPerAnswer", counts[i]));
                }
            }
            out.add(StandIn.json("id", q.get("id").getAsInt(), "title", q.get("text").getAsString(),
                    "isOpenEnded", open, "showAnswers", true, "answers", answers));
        }
        return out;
    }

    private static boolean isManager(Request r) {
        return r.store.where("memberships", m -> m.get("userId").getAsString().equals(r.userId())
                && !"learner".equalsIgnoreCase(m.get("role").getAsString())).size() > 0;
    }

    private static Object stats(Request r) {
        JsonObject poll = r.store.get("polls", "id", r.param("pollId"));
        String unit = r.param("unitId", "0");
        List<JsonObject> responses = responsesOf(r, poll.get("id").getAsString());
        responses.removeIf(x -> !"0".equals(unit) && !unit.equals(x.get("unitId").getAsString()));
        return StandIn.json("totalParticipants", responses.size(), "canViewStats", poll.get("canViewStats").getAsBoolean(),
                "canDeleteAnswers", isManager(r), "questions", statsQuestions(r, poll, unit));
    }

    /** {acadId, action:deleteAnswer, pollId, questionId, answerId}: answerId is the response whose open answer goes. */
    private static Object deleteAnswer(Request r) {
        if (!isManager(r)) throw new Reply.Refusal(403, "Forbidden Access");
        JsonObject resp = r.store.get("pollResponses", "id", r.param("answerId"));
        JsonArray answers = resp.getAsJsonArray("answers");
        for (int i = answers.size() - 1; i >= 0; i--) {
            if (answers.get(i).getAsJsonObject().get("id").getAsString().equals(r.param("questionId"))) answers.remove(i);
        }
        return StandIn.json("status", "ok");
    }

    // ---------------------------------------------------------------- vignettes

    private static JsonObject vignette(Request r) {
        return r.store.get("vignettes", "id", r.param("vid"));
    }

    /** The course whose step the vignette is (a courseSteps step of type vignette with its id), or null. */
    static JsonObject courseOf(Request r, JsonObject vignette) {
        for (JsonObject step : r.store.where("courseSteps", s -> HomePart.is(s, "id", vignette.get("id").getAsString()) && HomePart.is(s, "type", "vignette"))) {
            return r.store.find("courses", "id", step.get("courseId").getAsString());
        }
        return null;
    }

    /** The title of the vignette's course ("" for none). */
    static String courseTitle(Request r, JsonObject vignette) {
        JsonObject course = courseOf(r, vignette);
        return course == null ? "" : course.get("title").getAsString();
    }

    /** The user's attempt at the vignette that is not finished, or null. */
    private static JsonObject openAttempt(Request r, JsonObject vignette) {
        for (JsonObject a : r.store.where("vignetteAttempts", a -> a.get("vignetteId").getAsString().equals(vignette.get("id").getAsString())
                && a.get("userId").getAsString().equals(r.userId()) && !a.get("finished").getAsBoolean())) return a;
        return null;
    }

    private static boolean finishedOnce(Request r, JsonObject vignette) {
        return !r.store.where("vignetteAttempts", a -> a.get("vignetteId").getAsString().equals(vignette.get("id").getAsString())
                && a.get("userId").getAsString().equals(r.userId()) && a.get("finished").getAsBoolean()).isEmpty();
    }

    private static JsonObject button(String action, String label) {
        return StandIn.json("action", action, "label", label, "href", "", "class", "");
    }

    /** The vignette, and what the user may do now: start, resume or restart an open attempt, or retake a finished one. */
    private static Object vignetteInit(Request r) {
        JsonObject v = vignette(r);
        JsonArray buttons = new JsonArray();
        String message = "";
        if (openAttempt(r, v) != null) {
            buttons.add(button("attempt_resume", "Resume"));
            buttons.add(button("attempt_restart", "Restart"));
        } else if (!finishedOnce(r, v)) {
            buttons.add(button("attempt_start", "Start"));
        } else if (v.get("allowRetake").getAsBoolean()) {
            buttons.add(button("attempt_retake", "Retake"));
        } else {
            message = "You have completed this vignette";
        }
        JsonObject course = courseOf(r, v);
        JsonObject vignette = StandIn.json("id", v.get("id").getAsInt(), "course_id", course == null ? 0 : course.get("id").getAsInt(),
                "course", courseTitle(r, v), "type", 1, "assumption", v.get("assumption").getAsString(),
                "settings", StandIn.json("order_sections", 0, "order_questions", 0, "skip_sections", false, "see_score", true));
        JsonObject extra = StandIn.json("message", message, "providePassword", !v.get("password").getAsString().isEmpty(),
                "buttons", StandIn.json("top", new JsonArray(), "bottom", buttons));
        return StandIn.json("status", 1, "data", StandIn.json("vignette", vignette, "extra", extra));
    }

    /** Start, retake and restart begin a new attempt (restart drops the open one); resume goes on with the open one. */
    private static Object vignetteAttempt(Request r, String action) {
        JsonObject v = vignette(r);
        String pin = v.get("password").getAsString();
        if (!pin.isEmpty() && !pin.equals(r.param("password", ""))) return StandIn.json("status", 0, "message", "Wrong pin");
        JsonObject attempt = openAttempt(r, v);
        if ("attempt_resume".equals(action)) {
            if (attempt == null) return StandIn.json("status", 0, "message", "No attempt to resume");
        } else {
            if (attempt != null) r.store.remove("vignetteAttempts", "id", attempt.get("id").getAsString());
            attempt = r.store.add("vignetteAttempts", StandIn.json("vignetteId", v.get("id").getAsInt(), "userId", r.userId(),
                    "current", 0, "spent", 0, "finished", false, "answers", new JsonObject(), "date", System.currentTimeMillis() / 1000));
        }
        int limit = v.get("timeLimitSeconds").getAsInt();
        JsonObject story = StandIn.json("id", v.get("id").getAsInt(), "name", v.get("title").getAsString(),
                "story", v.get("story").getAsString(), "sections", v.getAsJsonArray("sections").size(),
                "settings", StandIn.json("time_limit", StandIn.json("bool", limit > 0)));
        JsonObject a = StandIn.json("id", attempt.get("id").getAsInt(), "current", attempt.get("current").getAsInt(),
                "date_start", 0, "remaining", Math.max(0, limit - attempt.get("spent").getAsInt()));
        JsonObject extra = StandIn.json("message", "", "providePassword", false, "buttons", new JsonObject());
        return StandIn.json("status", 1, "data", StandIn.json("story", story, "attempt", a, "extra", extra));
    }

    private static JsonObject sectionOf(JsonObject v, int index) {
        for (JsonElement e : v.getAsJsonArray("sections")) {
            if (e.getAsJsonObject().get("index").getAsInt() == index) return e.getAsJsonObject();
        }
        return null;
    }

    /** A section with the user's answers so far (-1: not answered); the attempt's current section becomes it. */
    private static Object vignetteSection(Request r) {
        JsonObject v = vignette(r);
        JsonObject attempt = openAttempt(r, v);
        JsonObject section = sectionOf(v, r.intParam("index", 0));
        if (attempt == null || section == null) return StandIn.json("status", 0, "message", "No such section");
        attempt.addProperty("current", section.get("index").getAsInt());
        JsonObject answers = attempt.getAsJsonObject("answers");
        JsonArray questions = new JsonArray();
        for (JsonElement e : section.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            String id = q.get("id").getAsString();
            questions.add(StandIn.json("id", q.get("id").getAsInt(), "name", q.get("name").getAsString(),
                    "answer", answers.has(id) ? answers.get(id).getAsInt() : -1));
        }
        return StandIn.json("status", 1, "data", StandIn.json("message", "", "section", StandIn.json("index", section.get("index").getAsInt(),
                "name", section.get("name").getAsString(), "answers", section.get("answers"), "questions", questions)));
    }

    /** The section's answers (userAnswers[i][id], userAnswers[i][answer], the app's keys end in "=") and the time spent (-sec). */
    private static Object vignetteSave(Request r) {
        JsonObject attempt = openAttempt(r, vignette(r));
        if (attempt == null) return StandIn.json("status", 0, "message", "No attempt in progress");
        JsonObject answers = attempt.getAsJsonObject("answers");
        for (int i = 0; ; i++) {
            String id = r.param("userAnswers[" + i + "][id]=", r.param("userAnswers[" + i + "][id]"));
            String answer = r.param("userAnswers[" + i + "][answer]=", r.param("userAnswers[" + i + "][answer]"));
            if (id == null || answer == null) break;
            answers.addProperty(id, Integer.parseInt(answer));
        }
        attempt.addProperty("spent", attempt.get("spent").getAsInt() + Math.max(0, -r.intParam("sec", 0)));
        return StandIn.json("status", 1, "message", "");
    }

    /** Ends the open attempt: its score is the share of questions answered right. */
    private static Object vignetteFinish(Request r) {
        JsonObject v = vignette(r);
        JsonObject attempt = openAttempt(r, v);
        if (attempt == null) return StandIn.json("status", 0, "message", "No attempt in progress");
        int total = 0;
        int right = 0;
        JsonObject answers = attempt.getAsJsonObject("answers");
        for (JsonElement s : v.getAsJsonArray("sections")) {
            for (JsonElement e : s.getAsJsonObject().getAsJsonArray("questions")) {
                JsonObject q = e.getAsJsonObject();
                total++;
                String id = q.get("id").getAsString();
                if (answers.has(id) && answers.get(id).getAsInt() == q.get("correct").getAsInt()) right++;
            }
        }
        int score = total == 0 ? 0 : right * 100 / total;
        attempt.addProperty("finished", true);
        attempt.addProperty("score", score);
        attempt.addProperty("passed", score >= v.get("passingScore").getAsInt());
        return StandIn.json("status", 1);
    }

    private static Object vignetteReport(Request r) {
        JsonObject v = vignette(r);
        JsonObject attempt = r.store.get("vignetteAttempts", "id", r.param("attemptId"));
        boolean passed = attempt.get("passed").getAsBoolean();
        int score = attempt.get("score").getAsInt();
        int passing = v.get("passingScore").getAsInt();
        JsonObject stats = StandIn.json("passed", passed,
                "attempt_score", StandIn.json("label", score + "%", "percent", String.valueOf(score), "percent_img", ""),
                "passing_score", StandIn.json("label", passing + "%", "percent", String.valueOf(passing), "percent_img", ""));
        JsonObject course = courseOf(r, v);
        JsonObject update = StandIn.json("courseId", course == null ? 0 : course.get("id").getAsInt(), "vignetteId", v.get("id").getAsInt(),
                "vignetteStatus", passed ? "passed" : "failed", "score", score, "retake", v.get("allowRetake").getAsBoolean(),
                "courseProgress", course == null ? 0 : CoursecardPart.courseProgress(r, course.get("id").getAsString(), r.userId()).get("courseProgress").getAsInt(),
                "reloadCourseSteps", false);
        return StandIn.json("status", 1, "data", StandIn.json("stats", stats,
                "settings", StandIn.json("hide_score", "false", "review", ""), "updateVignette", update));
    }
}
