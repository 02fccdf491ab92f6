/*
 * Turns JSON text from the server into exam model objects. parseExam reads one exam object into an
 * ExamAttempt, including nested records for the best and last attempts. parseQuestions turns an
 * array of question objects into BaseQuestion instances, choosing the class and the answer and
 * response shapes from each item's integer "type". Both methods use org.json's strict get* calls
 * for fields whose absence aborts parsing, and opt* calls with defaults for optional fields.
 * Several steps repeat across question types: splitting a {{...}} hint out of the text, writing
 * spaces in media URLs as %20, and reading an optional "attempt" object into a response.
 */
package core.schoox.exams;

import static core.schoox.utils.SchooxUtils.logError;
import static core.schoox.utils.StringFormatter.normalizeText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields and has only static methods, so the two parsers share no state and can be called
 * in any order or from several threads.
 */
class ExamParser {
    /**
     * Parses an exam from its JSON description.
     *
     * @return the exam, or null when a required field is missing or malformed
     */
    static ExamAttempt parseExam(String jsonResponse) {

        // The object is filled in place and returned only if every required field parses; on
        // failure the half-built object is dropped and null is returned instead.
        ExamAttempt exam = new ExamAttempt();
        try {
            // Text that is not a JSON object throws here, and the catch at the end turns that into
            // a null result.
            JSONObject examJson = new JSONObject(jsonResponse);
            // The null default means a missing "name" leaves the exam name null instead of
            // aborting the parse.
            exam.setExamName(examJson.optString("name", null));
            // From here on, each get* call marks a required field: a missing or mistyped value
            // throws JSONException and the whole method returns null.
            exam.setExamId(examJson.getInt("id"));
            exam.setDescription(examJson.getString("description"));
            JSONObject typeJson = examJson.getJSONObject("type");
            exam.setTypeId(typeJson.getInt("id"));
            exam.setTypeName(typeJson.getString("name"));
            // "max_questions" is optional inside "type"; a missing or non-integer value becomes 0
            // instead of failing the exam.
            try {
                exam.setMaxQuestions(typeJson.getInt("max_questions"));
            } catch (JSONException in) {
                exam.setMaxQuestions(0);
            }
            exam.setAttemptsUsed(examJson.optInt("userAttemptsOutOf", 0));
            // "attempts" is read twice: once into the max score, and once into the local number at
            // the next line, which decides whether the attempt records below are parsed.
            exam.setMaxScore(examJson.getInt("attempts"));
            int number = examJson.getInt("attempts");
            exam.setDurationMinutes(examJson.getInt("pass_percentage"));
            // Without a given default, org.json's optBoolean returns false, so these flags are
            // false when their keys are absent.
            exam.setShowScoreOnce(examJson.optBoolean("viewScoreOnce", false));
            exam.setCanViewResults(examJson.optBoolean("canViewResults"));
            exam.setShowResultsOnce(examJson.optBoolean("canViewResultsOnce"));
            exam.setPassed(examJson.optBoolean("hasPassword"));
            exam.setPrintUrl(examJson.optString("printUrl", null));
            exam.setDropdownTitle(examJson.optString("dropdownTitle", null));

            // ques stays null unless options are parsed, and setAnswers is called only in that
            // branch, so otherwise the exam's answers are left at whatever ExamAttempt starts
            // with.
            ArrayList<ExamAnswer> ques = null;
            // Options are read only when "hasInfo" is true and the "options" key exists; either
            // condition alone is not enough.
            if (examJson.optBoolean("hasInfo", false) && examJson.has("options")) {
                JSONArray pack = examJson.optJSONArray("options");
                ques = new ArrayList<>();
                ExamAnswer r;
                // Each option becomes an ExamAnswer: "title" goes to the value, "id" to the key as
                // a string, and "selected" to the selected flag; optString gives "" and optBoolean
                // gives false for missing keys.
                for (int x = 0; x < pack.length(); x++) {
                    JSONObject x2 = pack.getJSONObject(x);
                    r = new ExamAnswer();
                    r.setValue(x2.optString("title"));
                    r.setKey(x2.optString("id"));
                    r.setSelected(x2.optBoolean("selected"));
                    ques.add(r);
                }
                exam.setAnswers(ques);
            }

            // Attempt data is read only when "attempts" is positive. With 0 or a negative value,
            // neither section is set and "last_attempt" is not required, so its absence cannot
            // fail the parse.
            if (number > 0) {
                // The has check plus the non-null optJSONObject check send a "best_attempt" that
                // is JSON null or not an object to the else branch, where the current section is
                // cleared.
                if (examJson.has("best_attempt") && examJson.optJSONObject("best_attempt") != null) {
                    JSONObject bestAttemptJson = examJson.optJSONObject("best_attempt");
                    // The best attempt reuses the ExamAttempt type as a plain record. All its
                    // fields are read with opt* calls, so a partial object still yields a record
                    // with 0 or "" for missing values.
                    ExamAttempt attempt = new ExamAttempt();
                    attempt.setScore(bestAttemptJson.optInt("score"));
                    attempt.setTotal(bestAttemptJson.optInt("full_score"));
                    attempt.setNote(bestAttemptJson.optString("progress"));
                    attempt.setAttempts(bestAttemptJson.optInt("attempt_id", 0));
                    attempt.setAnswerText(bestAttemptJson.optString("resultText", ""));
                    exam.setCurrentSection(attempt);

                } else {
                    // Setting null explicitly makes "no best attempt" visible to callers instead
                    // of leaving an unset value.
                    exam.setCurrentSection(null);
                }
                // Unlike the best attempt, "last_attempt" is required whenever "attempts" is
                // positive, and its fields use strict getters. Any missing one, for example
                // "pass", makes parseExam return null.
                JSONObject lastAttemptJson = examJson.getJSONObject("last_attempt");
                ExamAttempt section = new ExamAttempt();
                section.setScore(lastAttemptJson.getInt("score"));
                section.setTotal(lastAttemptJson.getInt("full_score"));
                section.setLast(lastAttemptJson.getInt("last"));
                section.setPassingPercentage(lastAttemptJson.getInt("pass_percentage"));
                section.setAnswered(lastAttemptJson.getBoolean("pass"));
                section.setNote(lastAttemptJson.getString("progress"));
                section.setAttempts(lastAttemptJson.getInt("attempt_id"));
                // "extra_points" is the one optional field of the last attempt and defaults to 0.
                section.setExtraPoints(lastAttemptJson.optInt("extra_points", 0));
                try {
                    // A new formatter is built on each call, so no SimpleDateFormat instance is
                    // shared between callers. The pattern expects text such as "2020-01-31
                    // 13:05:00", with kk meaning hour of day 1 to 24.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd kk:mm:ss");
                    // The timestamps are read as GMT, so the parsed Date is a fixed instant; the
                    // GregorianCalendar built from it uses the default zone only for later field
                    // access.
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    // A missing "date_start" throws JSONException, which this try does not catch
                    // (it only catches ParseException), so it escapes to the outer handler and the
                    // exam is null. Text in the wrong format throws ParseException instead.
                    Date date = simpleDateFormat.parse(lastAttemptJson.getString("date_start"));
                    GregorianCalendar gc = new GregorianCalendar();
                    gc.setTime(date);
                    section.setStartedAt(gc);
                    // The inner try catches only JSONException. A "date_end" that is present but
                    // badly formatted throws ParseException to the outer catch, leaving the start
                    // date set but no due date or attempt count.
                    try {
                        date = simpleDateFormat.parse(lastAttemptJson.getString("date_end"));
                        gc = new GregorianCalendar();
                        gc.setTime(date);
                        section.setDueDate(gc);
                        // The optional "dateInfo" object supplies its "int" value, defaulting to 0
                        // through optInt. Without "dateInfo" the count is 0.
                        section.setAttemptCount(lastAttemptJson.optJSONObject("dateInfo") != null
                                ? lastAttemptJson.optJSONObject("dateInfo").optInt("int") : 0);

                    } catch (JSONException in) {
                        // no end date: the last attempt has not been finished yet
                        section.setAttemptCount(0);
                        section.setDueDate(null);
                        // This is the only place the exam is marked in progress; no line in this
                        // method sets the flag to false.
                        exam.setInProgress(true);
                    }
                } catch (ParseException e) {

                    // A format error is printed but not rethrown. Parsing carries on, and the
                    // section is still stored below, without the date fields that came after the
                    // failing parse.
                    e.printStackTrace();
                }

                // The last-attempt record goes on the exam only inside the positive-attempts
                // branch, after its dates have been tried.
                exam.setSection(section);
            }
            // "buttons" is required; its four flags below are read with getBoolean, so a missing
            // flag fails the whole exam.
            JSONObject buttonsJson = examJson.getJSONObject("buttons");
            // "print" is read from the exam root with a false default, not from the buttons
            // object.
            exam.setPrintable(examJson.optBoolean("print", false));
            exam.setCanStart(buttonsJson.getBoolean("start"));
            exam.setCanRestart(buttonsJson.getBoolean("restart"));
            // The buttons object's "retake" feeds setPublished, while the root-level "retake" at a
            // later line feeds setRetakeAllowed; the two are separate keys.
            exam.setPublished(buttonsJson.getBoolean("retake"));
            exam.setCanResume(buttonsJson.getBoolean("resume"));
            // The "course" object is required and is looked up twice, once for its integer "id"
            // and once for its "name".
            exam.setAttemptCount(examJson.getJSONObject("course").getInt("id"));
            // The course name, instructions and pass and fail messages go through normalizeText
            // before storing; all four keys are required.
            exam.setCourseName(normalizeText(examJson.getJSONObject("course").getString("name")));
            exam.setInstructions(normalizeText(examJson.getString("instructions")));
            exam.setPassMessage(normalizeText(examJson.getString("pass")));
            exam.setFailMessage(normalizeText(examJson.getString("fail")));
            exam.setReviewable(examJson.getBoolean("view_score"));
            // "ordertype" is stored as the raw string, without normalization.
            exam.setOrderType(examJson.getString("ordertype"));
            try {
                // If "seeScore" is missing or not a boolean, the exam defaults to showing the score.
                exam.setShowScore(examJson.getBoolean("seeScore"));
            } catch (Exception rr) {
                exam.setShowScore(true);
            }
            // Root-level "retake" is required here, unlike the optional flags around it.
            exam.setRetakeAllowed(examJson.getBoolean("retake"));
            exam.setCanSkip(examJson.getBoolean("skip"));
            // The default here is true, so an exam without "canSubmitUnfinished" allows submitting
            // with skipped questions.
            exam.setCanSubmitWithSkipped(examJson.optBoolean("canSubmitUnfinished", true));
            // "timeLimit" is kept as a string, null when absent.
            exam.setNote(examJson.optString("timeLimit", null));
            // The exam counts as required only when the time limit is present and is not the
            // literal text "null". For example, "30" gives true, while a missing key or "null"
            // gives false.
            exam.setRequired(exam.getNote() != null && !exam.getNote().equalsIgnoreCase("null"));
            // optInt with no default returns 0 for a missing or non-numeric "retake_limit".
            exam.setRetakeLimit(examJson.optInt("retake_limit"));
            exam.setWaitSeconds(examJson.optInt("waitSeconds", 0));
            exam.setLocked(examJson.optBoolean("seeScoreSetting"));
            // This must run after the buttons flags are read. A positive wait, for example 120
            // seconds, turns off restart even when buttons.restart was true; 0 or a missing value
            // keeps the button's flag.
            if (exam.getWaitSeconds() > 0) {
                exam.setCanRestart(false);
            }
            // Reached only when every required field above parsed.
            return exam;

        } catch (JSONException e) {
            // Malformed JSON and missing required keys both end up here; the error is logged and
            // control falls through to the null return.
            logError(e);
        } catch (Exception e) {
            // Any other Exception, such as a runtime error from the nested calls, is also logged
            // and turned into a null result instead of reaching the caller.
            logError(e);

        }
        // Callers must treat null as "exam could not be parsed"; no partial exam is ever returned.
        return null;
    }

    /**
     * Walks the array in order and picks a builder from each item's "type": 1, 2, 3, 5 and 99
     * build TrueFalseQuestion with choice or media options, 4 builds FillBlankQuestion, and 6
     * builds TrueFalseQuestion with an EssayResponse and no options. Items with any other type are
     * skipped silently. A JSONException from a required field stops the loop; questions added
     * before it are kept, and the failing item and all later ones are dropped. A null array or a
     * non-JSON exception is not caught here and reaches the caller.
     */
    static ArrayList<BaseQuestion> parseQuestions(JSONArray jsonArray) {
        // The list is returned even when nothing parsed, so callers get an empty list rather than
        // null.
        ArrayList<BaseQuestion> questions = new ArrayList<>();

        // These locals are reused across iterations and reassigned in every branch that uses them,
        // so no value from one item carries over into the next.
        BaseQuestion question;
        JSONObject item;
        JSONObject attemptJson;
        JSONArray pack;

        try {

            for (int x = 0; x < jsonArray.length(); x++) {
                // The type is read before anything else; an item without an integer "type" throws
                // and ends parsing at that item.
                int type = jsonArray.getJSONObject(x).getInt("type");
                item = jsonArray.getJSONObject(x);

                if (type == 1) {
                    ArrayList<ExamItem> records = new ArrayList<>();
                    ChoiceOption r;
                    // Every branch maps the item fields the same way: "id" to index, "type" to
                    // points, "deleted" to shuffled, "points" to difficulty, "randomAnswers"
                    // (default false) to skipped, and the normalized "question" to the text.
                    question = new TrueFalseQuestion();
                    ((TrueFalseQuestion) question)
                            .setIndex(item.getInt("id"));
                    ((TrueFalseQuestion) question)
                            .setPoints(item.getInt("type"));
                    ((TrueFalseQuestion) question)
                            .setShuffled(item.getBoolean("deleted"));
                    ((TrueFalseQuestion) question)
                            .setDifficulty(item.getInt("points"));
                    ((TrueFalseQuestion) question)
                            .setSkipped(item.optBoolean("randomAnswers", false));
                    ((TrueFalseQuestion) question)
                            .setText(normalizeText(item.getString("question")));
                    // Only the first {{...}} pair is cut out. For "Pick one {{img.png}} now",
                    // start is 9 and end is 20, so the hint is "img.png" and the text becomes
                    // "Pick one  now". If "}}" comes before "{{", the substring bounds are
                    // invalid; the exception is caught and logged, and the text is left unchanged.
                    try {
                        if (((TrueFalseQuestion) question).getText().contains("{{") && ((TrueFalseQuestion) question).getText().contains("}}")) {
                            int start = ((TrueFalseQuestion) question).getText().indexOf("{{");
                            int end = ((TrueFalseQuestion) question).getText().indexOf("}}") + 2;
                            String part1 = ((TrueFalseQuestion) question).getText().substring(0, start);
                            String part3 = ((TrueFalseQuestion) question).getText().substring(end, ((TrueFalseQuestion) question).getText().length());
                            String hint = ((TrueFalseQuestion) question).getText().substring(start + 2, end - 2);
                            ((TrueFalseQuestion) question).setText(part1 + part3);
                            ((TrueFalseQuestion) question).setHint(hint);
                        } else if (item.has("image") && !item.get("image").toString().equalsIgnoreCase("null")) {
                            ((TrueFalseQuestion) question).setHint(item.getString("image"));
                        }
                        // The hint may come from the braces or from "image". Either way spaces
                        // become %20, so "my pic.png" is stored as "my%20pic.png".
                        if (((TrueFalseQuestion) question).getHint() != null)
                            ((TrueFalseQuestion) question).setHint(((TrueFalseQuestion) question).getHint().replace(" ", "%20"));
                    } catch (Exception e) {
                        logError(e);
                    }
                    // Only values longer than one character count as a video, so a missing key
                    // (giving "") or a one-character value leaves the comment unset.
                    String video = item.optString("video", "");
                    if (video != null) {
                        if (video.length() > 1)
                            ((TrueFalseQuestion) question).setComment(video);
                    }
                    // "answers" is required for this type; a missing array throws and ends the
                    // whole parse at this item.
                    pack = item.getJSONArray("answers");
                    for (int index = 0; index < pack.length(); index++) {
                        r = new ChoiceOption();
                        // Each entry becomes a ChoiceOption; "answer", "feedback" and "score" are
                        // required, while "image", "video" and "correct" are optional.
                        r.setText(normalizeText(pack.getJSONObject(index).getString("answer")));
                        String img = null;
                        // A missing or non-string "image" is logged and leaves img null; the
                        // literal text "null" is also treated as no image.
                        try {
                            img = pack.getJSONObject(index).getString("image");
                            if (img.equalsIgnoreCase("null"))
                                img = null;
                        } catch (Exception in) {
                            logError(in);
                        }
                        if (img != null) {
                            // The option's image URL goes into its label, with spaces written as
                            // %20.
                            r.setLabel(img.replace(" ", "%20"));
                        }
                        // The same more-than-one-character rule as for the question's video
                        // decides whether the option gets a video explanation.
                        String video2 = pack.getJSONObject(index).optString("video", "");
                        if (video2 != null) {
                            if (video2.length() > 1)
                                r.setExplanation(video2);
                        }
                        r.setFeedback(normalizeText(pack.getJSONObject(index).getString("feedback")));
                        r.setScore(pack.getJSONObject(index).getInt("score"));
                        // A "correct" key that is missing or not a boolean marks the option as not
                        // correct instead of failing the item.
                        try {
                            if (pack.getJSONObject(index).getBoolean("correct"))
                                r.setCorrect(true);
                            else
                                r.setCorrect(false);
                        } catch (JSONException e) {
                            r.setCorrect(false);
                        }
                        records.add(r);
                    }
                    // The "attempt" object is optional. If it or any of its required fields is
                    // missing, the JSONException skips the rest of this block and the question
                    // gets a null response, so half-filled responses are never kept.
                    try {
                        attemptJson = item.getJSONObject("attempt");
                        TrueFalseResponse response = new TrueFalseResponse();

                        // This type takes exactly one integer selection, stored at position 0.
                        response.insertSelection(attemptJson.getInt("youranswer"), 0);
                        response.setMode(attemptJson.getInt("status"));

                        response.setRealStatus(attemptJson.getInt("realstatus"));
                        response.setPoints(attemptJson.getInt("points"));

                        response.setSpendTime(attemptJson.getInt("spendTime"));
                        ((TrueFalseQuestion) question)
                                .setResponse(response);
                    } catch (JSONException e) {
                        ((TrueFalseQuestion) question).setResponse(null);
                    }
                    ((TrueFalseQuestion) question).setAnswers(records);
                    // The question is added only after its options and response are set, so a
                    // failure anywhere above keeps it out of the list.
                    questions.add(question);

                } else if (type == 2) {
                    ArrayList<ExamItem> records = new ArrayList<>();
                    ChoiceOption r;
                    question = new TrueFalseQuestion();
                    ((TrueFalseQuestion) question)
                            .setIndex(item.getInt("id"));
                    ((TrueFalseQuestion) question)
                            .setPoints(item.getInt("type"));
                    ((TrueFalseQuestion) question)
                            .setText(normalizeText(item.getString("question")));
                    ((TrueFalseQuestion) question)
                            .setShuffled(item.getBoolean("deleted"));
                    ((TrueFalseQuestion) question)
                            .setDifficulty(item.getInt("points"));
                    ((TrueFalseQuestion) question).setSkipped(item.optBoolean("randomAnswers", false));
                    ((TrueFalseQuestion) question)
                            .setFlagged(item.optBoolean("isAllOrNothing", false));
                    // Same hint extraction as type 1: the first {{...}} in the text becomes the
                    // hint, otherwise a non-"null" image does, and spaces become %20.
                    try {
                        if (((TrueFalseQuestion) question).getText().contains("{{") && ((TrueFalseQuestion) question).getText().contains("}}")) {
                            int start = ((TrueFalseQuestion) question).getText().indexOf("{{");
                            int end = ((TrueFalseQuestion) question).getText().indexOf("}}") + 2;
                            String part1 = ((TrueFalseQuestion) question).getText().substring(0, start);
                            String part3 = ((TrueFalseQuestion) question).getText().substring(end, ((TrueFalseQuestion) question).getText().length());
                            String hint = ((TrueFalseQuestion) question).getText().substring(start + 2, end - 2);
                            ((TrueFalseQuestion) question).setText(part1 + part3);
                            ((TrueFalseQuestion) question).setHint(hint);
                        } else if (item.has("image") && !item.get("image").toString().equalsIgnoreCase("null")) {
                            ((TrueFalseQuestion) question).setHint(item.getString("image"));
                        }
                        if (((TrueFalseQuestion) question).getHint() != null)
                            ((TrueFalseQuestion) question).setHint(((TrueFalseQuestion) question).getHint().replace(" ", "%20"));
                    } catch (Exception e) {
                        logError(e);
                    }
                    String video = item.optString("video", "");
                    if (video != null) {
                        if (video.length() > 1)
                            ((TrueFalseQuestion) question).setComment(video);
                    }
                    // Options are built exactly as for type 1: required text, feedback and score;
                    // optional image label, video and correct flag.
                    pack = item.getJSONArray("answers");
                    for (int index = 0; index < pack.length(); index++) {
                        r = new ChoiceOption();
                        r.setText(normalizeText(pack.getJSONObject(index).getString("answer")));
                        String img = null;
                        try {
                            img = pack.getJSONObject(index).getString("image");
                            if (img.equalsIgnoreCase("null"))
                                img = null;
                        } catch (Exception in) {
                            logError(in);
                        }
                        if (img != null) {
                            r.setLabel(img.replace(" ", "%20"));
                        }
                        String video2 = pack.getJSONObject(index).optString("video", "");
                        if (video2 != null) {
                            if (video2.length() > 1)
                                r.setExplanation(video2);
                        }
                        r.setFeedback(normalizeText(pack.getJSONObject(index).getString("feedback")));
                        r.setScore(pack.getJSONObject(index).getInt("score"));
                        try {
                            if (pack.getJSONObject(index).getBoolean("correct"))
                                r.setCorrect(true);
                            else
                                r.setCorrect(false);
                        } catch (JSONException e) {
                            r.setCorrect(false);
                        }
                        records.add(r);
                    }
                    // A missing attempt, or a missing status, realstatus, points or spendTime,
                    // leaves the question with a null response.
                    try {
                        attemptJson = item.getJSONObject("attempt");
                        TrueFalseResponse a = new TrueFalseResponse();
                        try {
                            // Each array element goes in at its own position, so [2, 0] inserts 2
                            // at position 0 and 0 at position 1.
                            JSONArray selected = attemptJson.getJSONArray("youranswer");
                            for (int y = 0; y < selected.length(); y++) {
                                a.insertSelection(selected.getInt(y), y);
                            }
                        } catch (JSONException r2) {
                            // a single answer may come as a plain value instead of an array
                            try {
                                // When the value is not an array, the whole value is read as text
                                // and parsed as a single integer at position 0.
                                a.insertSelection(Integer.parseInt(attemptJson.getString("youranswer")), 0);
                            } catch (Exception e) {
                                // If neither form parses, the response is kept with an empty
                                // selection list rather than dropped.
                                a.setSelectedIndices(new ArrayList<>());
                            }
                        }
                        // These four fields are still required; if any is missing, the response
                        // built so far is discarded.
                        a.setMode(attemptJson.getInt("status"));
                        a.setRealStatus(attemptJson.getInt("realstatus"));
                        a.setPoints(attemptJson.getInt("points"));
                        a.setSpendTime(attemptJson.getInt("spendTime"));
                        ((TrueFalseQuestion) question)
                                .setResponse(a);
                    } catch (JSONException e) {
                        ((TrueFalseQuestion) question).setResponse(null);
                    }
                    ((TrueFalseQuestion) question).setAnswers(records);
                    // Type 2 questions are added once their response state is settled, with the
                    // options set just before.
                    questions.add(question);
                } else if (type == 5) {
                    question = new TrueFalseQuestion();
                    ((TrueFalseQuestion) question)
                            .setIndex(item.getInt("id"));
                    ((TrueFalseQuestion) question)
                            .setPoints(item.getInt("type"));
                    ((TrueFalseQuestion) question)
                            .setText(normalizeText(item.getString("question")));
                    ((TrueFalseQuestion) question)
                            .setShuffled(item.getBoolean("deleted"));
                    ((TrueFalseQuestion) question)
                            .setDifficulty(item.getInt("points"));
                    ((TrueFalseQuestion) question).setSkipped(item.optBoolean("randomAnswers", false));
                    // Same hint extraction as the other types, applied to the question text.
                    try {
                        if (((TrueFalseQuestion) question).getText().contains("{{") && ((TrueFalseQuestion) question).getText().contains("}}")) {
                            int start = ((TrueFalseQuestion) question).getText().indexOf("{{");
                            int end = ((TrueFalseQuestion) question).getText().indexOf("}}") + 2;
                            String part1 = ((TrueFalseQuestion) question).getText().substring(0, start);
                            String part3 = ((TrueFalseQuestion) question).getText().substring(end, ((TrueFalseQuestion) question).getText().length());
                            String hint = ((TrueFalseQuestion) question).getText().substring(start + 2, end - 2);
                            ((TrueFalseQuestion) question).setText(part1 + part3);
                            ((TrueFalseQuestion) question).setHint(hint);
                        } else if (item.has("image") && !item.get("image").toString().equalsIgnoreCase("null")) {
                            ((TrueFalseQuestion) question).setHint(item.getString("image"));
                        }
                        if (((TrueFalseQuestion) question).getHint() != null)
                            ((TrueFalseQuestion) question).setHint(((TrueFalseQuestion) question).getHint().replace(" ", "%20"));
                    } catch (Exception rr) {
                        logError(rr);
                    }
                    String video = item.optString("video", "");
                    if (video != null) {
                        if (video.length() > 1)
                            ((TrueFalseQuestion) question).setComment(video);
                    }
                    // Each MediaOption takes normalized "left" as its title and "right" as its
                    // description; no "correct" flag is read for this type.
                    pack = item.getJSONArray("answers");
                    ArrayList<ExamItem> records = new ArrayList<>();
                    MediaOption r;
                    for (int index = 0; index < pack.length(); index++) {
                        r = new MediaOption();
                        r.setTitle(normalizeText(pack.getJSONObject(index).getString("left")));
                        r.setDescription(normalizeText(pack.getJSONObject(index).getString("right")));
                        String img = null;
                        try {
                            // The image rules match the choice options: missing is logged, "null"
                            // means none, and spaces become %20.
                            img = pack.getJSONObject(index).getString("image");
                            if (img.equalsIgnoreCase("null"))
                                img = null;
                        } catch (Exception e) {
                            logError(e);
                        }
                        if (img != null)
                            r.setImageUrl(img.replace(" ", "%20"));

                        // An option video counts only when longer than one character.
                        String video2 = pack.getJSONObject(index).optString("video", "");
                        if (video2 != null) {
                            if (video2.length() > 1)
                                r.setVideoUrl(video2);
                        }
                        r.setFeedback(normalizeText(pack.getJSONObject(index).getString("feedback")));
                        r.setScore(pack.getJSONObject(index).getInt("score"));
                        records.add(r);
                    }
                    ((TrueFalseQuestion) question).setAnswers(records);
                    // Options are attached before the attempt is read, unlike types 1 and 2. The
                    // response itself is still null when the attempt or its required fields are
                    // missing.
                    try {
                        attemptJson = item.getJSONObject("attempt");
                        TrueFalseResponse a = new TrueFalseResponse();
                        try {
                            // "2 0 1" splits into three tokens, inserting 2, 0 and 1 at positions
                            // 0, 1 and 2. An empty string splits into one empty token, whose parse
                            // fails and leads to the empty-selection fallback.
                            String user[] = attemptJson.getString("youranswer")
                                    .split(" ");
                            for (int y = 0; y < user.length; y++) {
                                a.insertSelection(Integer.parseInt(user[y]), y);
                            }
                        } catch (JSONException | NumberFormatException e) {
                            // A missing or unparseable "youranswer" keeps the response but gives
                            // it no selections.
                            a.setSelectedIndices(new ArrayList<>());
                        }
                        // After the selections, the four status fields are required as in the
                        // other types.
                        a.setMode(attemptJson.getInt("status"));

                        a.setRealStatus(attemptJson.getInt("realstatus"));
                        a.setPoints(attemptJson.getInt("points"));
                        a.setSpendTime(attemptJson.getInt("spendTime"));
                        ((TrueFalseQuestion) question)
                                .setResponse(a);
                    } catch (JSONException e) {
                        ((TrueFalseQuestion) question).setResponse(null);
                    }
                    // The matching question joins the list with options and response (or null) in
                    // place.
                    questions.add(question);
                } else if (type == 4) {
                    MultiSelectResponse u;
                    FillBlankQuestion t = new FillBlankQuestion();
                    t.setIndex(item.getInt("id"));
                    t.setPoints(item.getInt("type"));
                    t.setShuffled(item.getBoolean("deleted"));
                    t.setDifficulty(item.getInt("points"));
                    t.setSkipped(item.optBoolean("randomAnswers", false));
                    t.setText(normalizeText(item.getString("question")));
                    // The template is stored raw, without normalizeText, unlike the question text.
                    t.setTextWithBlanks(item.getString("text"));
                    // countBlanks is called only after the template is set.
                    t.countBlanks();

                    // The hint is taken from the question text, not from the template.
                    try {
                        if (t.getText().contains("{{") && t.getText().contains("}}")) {
                            int start = t.getText().indexOf("{{");
                            int end = t.getText().indexOf("}}") + 2;
                            String part1 = t.getText().substring(0, start);
                            String part3 = t.getText().substring(end, t.getText().length());
                            String hint = t.getText().substring(start + 2, end - 2);
                            t.setText(part1 + part3);
                            t.setHint(hint);
                        } else if (item.has("image") && !item.get("image").toString().equalsIgnoreCase("null")) {
                            t.setHint(item.getString("image"));
                        }
                        if (t.getHint() != null)
                            t.setHint(t.getHint().replace(" ", "%20"));
                    } catch (Exception e) {
                        logError(e);
                    }

                    String video = item.optString("video", "");
                    if (video != null) {
                        if (video.length() > 1)
                            t.setComment(video);
                    }
                    pack = item.getJSONArray("answers");
                    ArrayList<ExamItem> records = new ArrayList<>();
                    TextListOption o;
                    // Each TextListOption holds one answer entry: its feedback, its score and the
                    // normalized strings from its "answer" array.
                    for (int index = 0; index < pack.length(); index++) {
                        o = new TextListOption();
                        o.setFeedback(normalizeText(((JSONObject) pack.get(index)).getString("feedback")));
                        o.setScore(((JSONObject) pack.get(index)).getInt("score"));
                        ArrayList<String> values = new ArrayList<>();
                        JSONArray sub = ((JSONObject) pack.get(index)).getJSONArray("answer");
                        for (int y = 0; y < sub.length(); y++) {
                            values.add(normalizeText(sub.getString(y)));
                        }
                        o.setValues(values);
                        records.add(o);
                    }
                    try {
                        attemptJson = item.getJSONObject("attempt");
                        u = new MultiSelectResponse();
                        // The selection array has one slot per answer entry, not per submitted
                        // value. With three entries and a submitted ["a", "b"], it holds {"a",
                        // "b", null}.
                        String[] user = new String[pack.length()];
                        try {
                            JSONArray arr = attemptJson.getJSONArray("youranswer");
                            for (int y = 0; y < arr.length(); y++)
                                user[y] = normalizeText(arr.getString(y));
                            u.setSelections(user);

                        } catch (Exception irr) {
                            try {

                                // The single value goes into the first slot. Unlike the array
                                // form, it is stored without normalizeText.
                                user[0] = attemptJson.getString("youranswer");
                                u.setSelections(user);

                            } catch (JSONException err) {
                                // With no usable answer, the response holds an array of nulls
                                // sized to the answer count.
                                u.setSelections(new String[pack.length()]);

                            }
                        }

                        // The status fields are required; if one is missing, the whole response is
                        // dropped.
                        u.setMode(attemptJson.getInt("status"));

                        u.setRealStatus(attemptJson.getInt("realstatus"));
                        u.setPoints(attemptJson.getInt("points"));
                        u.setSpendTime(attemptJson.getInt("spendTime"));
                        t.setResponse(u);
                    } catch (JSONException e) {
                        t.setResponse(null);
                    }
                    // Options are attached after the response here, and the question is added
                    // last.
                    t.setAnswers(records);
                    questions.add(t);
                } else if (type == 6) {
                    TrueFalseQuestion essay = new TrueFalseQuestion();
                    essay.setIndex(item.getInt("id"));
                    essay.setPoints(item.getInt("type"));
                    essay.setShuffled(item.getBoolean("deleted"));
                    essay.setDifficulty(item.getInt("points"));
                    essay.setSkipped(item.optBoolean("randomAnswers", false));
                    // The essay prompt goes through the same normalization and hint extraction as
                    // the other types.
                    essay.setText(normalizeText(item.getString("question")));


                    try {
                        if (essay.getText().contains("{{") && essay.getText().contains("}}")) {
                            int start = essay.getText().indexOf("{{");
                            int end = essay.getText().indexOf("}}") + 2;
                            String part1 = essay.getText().substring(0, start);
                            String part3 = essay.getText().substring(end, essay.getText().length());
                            String hint = essay.getText().substring(start + 2, end - 2);
                            essay.setText(part1 + part3);
                            essay.setHint(hint);
                        } else if (item.has("image") && !item.get("image").toString().equalsIgnoreCase("null")) {
                            essay.setHint(item.getString("image"));
                        }
                        if (essay.getHint() != null)
                            essay.setHint(essay.getHint().replace(" ", "%20"));
                    } catch (Exception e) {
                        logError(e);
                    }
                    String video = item.optString("video", "");
                    if (video != null) {
                        if (video.length() > 1)
                            essay.setComment(video);
                    }
                    // An essay has no options, so the answer list is set to null explicitly rather
                    // than left empty.
                    essay.setAnswers(null);
                    try {
                        attemptJson = item.getJSONObject("attempt");
                        EssayResponse res = new EssayResponse();
                        // A missing "youranswer" becomes an empty text, keeping the response as
                        // long as the status fields parse.
                        try {
                            res.setText(attemptJson.getString("youranswer"));
                        } catch (JSONException rr) {
                            res.setText("");
                        }
                        // If any of the four status fields is missing, the essay response is null.
                        res.setMode(attemptJson.getInt("status"));

                        res.setRealStatus(attemptJson.getInt("realstatus"));
                        res.setPoints(attemptJson.getInt("points"));
                        res.setSpendTime(attemptJson.getInt("spendTime"));
                        essay.setResponse(res);
                    } catch (JSONException e) {
                        essay.setResponse(null);
                    }

                    // The essay is added with a null option list.
                    questions.add(essay);
                } else if (type == 3) {
                    TrueFalseQuestion question6 = new TrueFalseQuestion();
                    question6
                            .setIndex(item.getInt("id"));
                    question6
                            .setPoints(item.getInt("type"));
                    question6
                            .setText(normalizeText(item.getString("question")));
                    question6
                            .setDifficulty(item.getInt("points"));
                    question6
                            .setSkipped(item.optBoolean("randomAnswers", false));
                    question6
                            .setShuffled(item.getBoolean("deleted"));
                    // Same hint extraction from "{{...}}" or "image" as the other branches.
                    try {
                        if (question6.getText().contains("{{") && question6.getText().contains("}}")) {
                            int start = question6.getText().indexOf("{{");
                            int end = question6.getText().indexOf("}}") + 2;
                            String part1 = question6.getText().substring(0, start);
                            String part3 = question6.getText().substring(end, question6.getText().length());
                            String hint = question6.getText().substring(start + 2, end - 2);
                            question6.setText(part1 + part3);
                            question6.setHint(hint);
                        } else if (item.has("image") && !item.get("image").toString().equalsIgnoreCase("null")) {
                            question6.setHint(item.getString("image"));
                        }
                        if (question6.getHint() != null) {
                            question6.setHint(question6.getHint().replace(" ", "%20"));
                        }
                    } catch (Exception rr) {
                        logError(rr);
                    }
                    String video = item.optString("video", "");
                    if (video != null) {
                        if (video.length() > 1)
                            question6.setComment(video);
                    }
                    ChoiceOption r;
                    ArrayList<ExamItem> records = new ArrayList<>();

                    pack = item.getJSONArray("answers");
                    // Each option needs "answer", "feedback" and "score"; "correct" defaults to
                    // false when missing or not a boolean.
                    for (int index = 0; index < pack.length(); index++) {
                        r = new ChoiceOption();
                        r.setText(normalizeText(pack.getJSONObject(index).getString("answer")));
                        r.setFeedback(normalizeText(pack.getJSONObject(index).getString("feedback")));
                        r.setScore(pack.getJSONObject(index).getInt("score"));
                        try {
                            if (pack.getJSONObject(index).getBoolean("correct"))
                                r.setCorrect(true);
                            else
                                r.setCorrect(false);
                        } catch (JSONException e) {
                            r.setCorrect(false);
                        }
                        records.add(r);
                    }
                    try {
                        attemptJson = item.getJSONObject("attempt");
                        TrueFalseResponse response = new TrueFalseResponse();
                        try {
                            // An integer answer is stored at position 0 as given.
                            response.insertSelection(attemptJson.getInt("youranswer"), 0);
                        } catch (Exception r2) {
                            // the answer may also come as the words "true" or "false"
                            if (attemptJson.getString("youranswer").equalsIgnoreCase("true"))
                                response.insertSelection(0, 0);
                            else if (attemptJson.getString("youranswer").equalsIgnoreCase("false"))
                                response.insertSelection(1, 0);
                        }
                        // The remaining status fields are required, as in every other branch.
                        response.setMode(attemptJson.getInt("status"));

                        response.setRealStatus(attemptJson.getInt("realstatus"));
                        response.setPoints(attemptJson.getInt("points"));
                        response.setSpendTime(attemptJson.getInt("spendTime"));
                        question6.setResponse(response);
                    } catch (JSONException e) {
                        question6.setResponse(null);
                    }
                    question6.setAnswers(records);
                    // The true/false question is added with its options and response (or null).
                    questions.add(question6);
                } else if (type == 99) {
                    TrueFalseQuestion question6 = new TrueFalseQuestion();
                    question6
                            .setIndex(item.getInt("id"));
                    question6
                            .setPoints(item.getInt("type"));
                    question6
                            .setText(normalizeText(item.getString("question")));
                    question6
                            .setShuffled(item.getBoolean("deleted"));
                    question6
                            .setDifficulty(item.getInt("points"));
                    question6
                            .setSkipped(item.optBoolean("randomAnswers", false));
                    // Hint extraction matches the other branches.
                    try {
                        if (question6.getText().contains("{{") && question6.getText().contains("}}")) {
                            int start = question6.getText().indexOf("{{");
                            int end = question6.getText().indexOf("}}") + 2;
                            String part1 = question6.getText().substring(0, start);
                            String part3 = question6.getText().substring(end, question6.getText().length());
                            String hint = question6.getText().substring(start + 2, end - 2);
                            question6.setText(part1 + part3);
                            question6.setHint(hint);
                        } else if (item.has("image") && !item.get("image").toString().equalsIgnoreCase("null")) {
                            question6.setHint(item.getString("image"));
                        }
                        if (question6.getHint() != null) {
                            question6.setHint(question6.getHint().replace(" ", "%20"));
                        }
                    } catch (Exception rr) {
                        logError(rr);
                    }
                    String video = item.optString("video", "");
                    if (video != null) {
                        if (video.length() > 1)
                            question6.setComment(video);
                    }
                    pack = item.getJSONArray("answers");
                    ArrayList<ExamItem> records = new ArrayList<>();
                    // The index is declared outside the loop, and video is reused below for each
                    // option's video.
                    int index;
                    ChoiceOption r;
                    for (index = 0; index < pack.length(); index++) {
                        String img = null;
                        r = new ChoiceOption();
                        r.setText(normalizeText(pack.getJSONObject(index).getString("answer")));
                        try {
                            img = pack.getJSONObject(index).getString("image");
                            if (img.equalsIgnoreCase("null"))
                                img = null;
                        } catch (Exception e) {
                            logError(e);
                        }
                        // The image label follows the same "null" and %20 rules as the other
                        // option types.
                        if (img != null)
                            r.setLabel(img.replace(" ", "%20"));
                        // This overwrites the question-level video variable, which has already
                        // been used; only values longer than one character are kept.
                        video = pack.getJSONObject(index).optString("video", "");
                        if (video != null) {
                            if (video.length() > 1)
                                r.setExplanation(video);
                        }
                        r.setFeedback(normalizeText(pack.getJSONObject(index).getString("feedback")));
                        r.setScore(pack.getJSONObject(index).getInt("score"));
                        // Every option of this type is marked correct, whatever the JSON holds.
                        r.setCorrect(true);
                        records.add(r);
                    }
                    try {
                        attemptJson = item.getJSONObject("attempt");
                        TrueFalseResponse response = new TrueFalseResponse();
                        // There is no text fallback here: a non-integer "youranswer" throws
                        // JSONException and the question gets a null response.
                        response.insertSelection(attemptJson.getInt("youranswer"), 0);
                        response.setMode(attemptJson.getInt("status"));
                        response.setRealStatus(attemptJson.getInt("realstatus"));
                        response.setPoints(attemptJson.getInt("points"));
                        response.setSpendTime(attemptJson.getInt("spendTime"));
                        question6.setResponse(response);
                    } catch (JSONException e) {
                        question6.setResponse(null);
                    }
                    question6.setAnswers(records);
                    // The question is added with its options and response (or null).
                    questions.add(question6);
                }
            }
        } catch (JSONException e) {
            // A failing required field ends the walk here. Items after it are not visited, and the
            // list keeps only the questions added before it.
            logError(e);
        }
        // The result may be shorter than the input when parsing stopped early or items had unknown
        // types.
        return questions;
    }
}
