/*
 * Robolectric tests of a learner taking exams: from a course on the home page, through the exam's
 * details, its password and Start, answering, skipping and submitting, to the results and the
 * details of one question. openExam reaches the exam's details screen. attemptOf finds the open
 * attempt, one with date_end null, for an exam and a user, so it is non-null while an attempt runs
 * and null once that attempt is submitted. Other tests cover requests that are queued when the API
 * URL points at a closed port, true/false feedback, the password gate and the leave dialog, and an
 * exhausted exam with its best attempt and outline download. outOfReach must run before the action
 * whose request is to be queued, and queued must run after that action: it waits for the queue,
 * then calls AppDriver.server() before reading the URL.
 */
package core.schoox.exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.R;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.players.CourseLectures;

/** An exam's details, starting and answering it, its attempts on the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class ExamsTest {

    /** The learner's course card from the home page's block (3 suggested, 12 in progress), its exam step tapped. */
    static Activity_ExamInfoView2 openExam(int block, String course, String step) {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        RecyclerView[] list = new RecyclerView[1];
        // Assigns the found RecyclerView inside the polling lambda, since the block's list may not
        // exist or be filled yet when the home activity appears.
        AppDriver.await(() -> (list[0] = AppDriver.find(home.findViewById(block), RecyclerView.class)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0);
        AppDriver.touch(AppDriver.row(list[0], course));
        Activity_CourseCard card = AppDriver.next(Activity_CourseCard.class);
        AppDriver.awaitText(card, course);
        // Settling lets the course card finish loading its steps before one is tapped by name.
        AppDriver.settle();
        CourseLectures.tap(card, step);
        return AppDriver.next(Activity_ExamInfoView2.class);
    }

    static JsonObject attemptOf(String examId, String userId) {
        for (com.google.gson.JsonElement e : AppDriver.server().store().list("examAttempts")) {
            JsonObject a = e.getAsJsonObject();
            // Only an attempt whose date_end is JSON null counts, so a submitted attempt for the
            // same exam and user is skipped.
            if (a.get("examId").getAsString().equals(examId) && a.get("userId").getAsString().equals(userId)
                    && a.get("date_end").isJsonNull()) return a;
        }
        return null;
    }

    /** Details of a new exam, Start, the first question answered and sent. */
    @Test
    public void startAndAnswerAnExam() {
        Activity_ExamInfoView2 info = openExam(12, "Safety Basics", "Safety quiz");
        AppDriver.awaitText(info, "Checks what you learned about safety at work.");
        assertTrue(AppDriver.shows(info, "Answer every question, then submit the exam."));
        assertTrue(AppDriver.shows(info, "Time Limit: "));
        assertTrue(AppDriver.shows(info, "No previous"));
        Button start = info.findViewById(R.id.startButton);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals("Start", start.getText().toString());

        ((android.widget.EditText) info.findViewById(R.id.passwordInput)).setText("4321");
        AppDriver.touch(start);
        Activity_ExamView exam = AppDriver.next(Activity_ExamView.class);
        AppDriver.awaitText(exam, "Which sign marks a fire exit?");
        assertTrue(AppDriver.shows(exam, "A green running man"));
        // Starting the exam must create an open attempt for exam 90013 and user 1001 in the store.
        assertNotNull(attemptOf("90013", "1001"));

        ListView list = exam.findViewById(android.R.id.list);
        AppDriver.touch(core.schoox.players.CourseLectures.row(list, 1).findViewById(R.id.selectButton));
        AppDriver.touch(exam.findViewById(R.id.question_submit_button));
        AppDriver.await(() -> attemptOf("90013", "1001").getAsJsonObject("answers").has("9001"));
        JsonObject answer = attemptOf("90013", "1001").getAsJsonObject("answers").getAsJsonObject("9001");
        // Selecting list row 1 is stored as youranswer 0 under question 9001.
        assertEquals(0, answer.get("youranswer").getAsInt());

        // the next question opens; skipping to the end with the last one unsubmitted asks first
        AppDriver.awaitText(exam, "Fire doors may be kept open with a wedge.");
        AppDriver.touch(exam.findViewById(R.id.true_button));
        // a multiple-choice answer is picked by a touch on its text
        AppDriver.touch(exam.findViewById(R.id.question_submit_button));
        AppDriver.awaitText(exam, "Which items belong in a first-aid kit?");
        AppDriver.touch(exam.getWindow().getDecorView(), "Gloves");
        View gloves = (View) AppDriver.label(exam.getWindow().getDecorView(), "Gloves").getParent();
        // The touched choice's label must take its background from label_selected_background,
        // which shows the touch on the text picked the answer.
        assertEquals(R.drawable.label_selected_background, org.robolectric.Shadows.shadowOf(gloves.findViewById(R.id.choice_label).getBackground()).getCreatedFromResId());
        AppDriver.touch(exam.findViewById(R.id.skip_question_button));
        // Skipping with the last answer picked but not submitted asks first, through a dialog
        // tagged question_unsubmitted_finish; OK continues to the end screen.
        assertNotNull(AppDriver.dialog(exam, "question_unsubmitted_finish"));
        AppDriver.touch(AppDriver.dialog(exam, "question_unsubmitted_finish").getDialog().getWindow().getDecorView(), "OK");
        AppDriver.awaitText(exam, "You have reached the end of the exam.");
        assertTrue(AppDriver.shows(exam, "You have skipped"));

        // submit the exam, see the score; the attempt is closed in the store
        AppDriver.touch(exam.findViewById(R.id.submit_exam_button));
        AppDriver.awaitText(exam, "Your Score:");
        assertTrue(AppDriver.shows(exam, "25%"));
        assertTrue(AppDriver.shows(exam, "Sorry, you did not pass."));
        // the failed image is red, the passed one green
        int failed = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) exam.findViewById(R.id.result_image)).getDrawable()).getBitmap().getPixel(12, 12);
        int passed = android.graphics.BitmapFactory.decodeResource(exam.getResources(), R.drawable.exam_passed).getPixel(12, 12);
        assertTrue(android.graphics.Color.red(failed) > 2 * Math.max(android.graphics.Color.green(failed), android.graphics.Color.blue(failed)));
        assertTrue(android.graphics.Color.green(passed) > 2 * Math.max(android.graphics.Color.red(passed), android.graphics.Color.blue(passed)));
        // After submission the attempt is closed, so attemptOf finds no open one; the loop below
        // then takes the last attempt stored for exam 90013, from any user.
        AppDriver.await(() -> attemptOf("90013", "1001") == null);
        JsonObject done = null;
        for (com.google.gson.JsonElement e : AppDriver.server().store().list("examAttempts")) {
            if (e.getAsJsonObject().get("examId").getAsString().equals("90013")) done = e.getAsJsonObject();
        }
        assertEquals("fail", done.get("progress").getAsString());
        assertEquals(10, done.get("score").getAsInt());

        // the answers with their feedback, then one question
        AppDriver.touch(exam.findViewById(R.id.view_results_button));
        Activity_QuestionResults results = AppDriver.next(Activity_QuestionResults.class);
        AppDriver.awaitText(results, "View Results & Feedback");
        assertTrue(AppDriver.shows(results, "Which sign marks a fire exit?"));
        androidx.recyclerview.widget.RecyclerView rows = results.findViewById(R.id.recycler_view);
        AppDriver.touch(AppDriver.row(rows, "Which sign marks a fire exit?").findViewById(R.id.questionContainer));
        Activity_QuestionResultDetails details = AppDriver.next(Activity_QuestionResultDetails.class);
        AppDriver.awaitText(details, "Which sign marks a fire exit?");
        // the Correct column marks the right answer
        android.widget.ImageView check = AppDriver.row(AppDriver.find(details.getWindow().getDecorView(), RecyclerView.class), "A green running man").findViewById(R.id.checkIcon);
        // The right answer's check icon must be shown, have a drawable and a non-zero width.
        assertTrue(check.isShown() && check.getDrawable() != null && check.getWidth() > 0);
    }

    /** An answer sent while the phone has a network but the server cannot be reached is queued for later. */
    @Test
    public void anAnswerThatFailsWithANetworkIsQueued() throws Exception {
        Activity_ExamView exam = startSafetyQuiz();
        // Repoints the API after the exam has started, so only the answer below fails to reach the
        // server.
        outOfReach();
        ListView list = exam.findViewById(android.R.id.list);
        AppDriver.touch(core.schoox.players.CourseLectures.row(list, 1).findViewById(R.id.selectButton));
        AppDriver.touch(exam.findViewById(R.id.question_submit_button));
        String queued = queued();
        // The decoded queued URL must carry the send_attempt action for exam 90013 and mention
        // question 9001.
        assertTrue(queued.contains("action=send_attempt&exam_id=90013") && queued.contains("9001"));
    }

    /** An exam submitted while the phone has a network but the server cannot be reached is queued for later. */
    @Test
    public void anExamSubmitThatFailsWithANetworkIsQueued() throws Exception {
        Activity_ExamView exam = startSafetyQuiz();
        AppDriver.touch(exam.findViewById(R.id.skip_question_button));
        AppDriver.awaitText(exam, "You have reached the end of the exam.");
        outOfReach();
        // Submitting from the end screen with the server out of reach must queue a submit_exam
        // request instead.
        AppDriver.touch(exam.findViewById(R.id.submit_exam_button));
        assertTrue(queued().contains("action=submit_exam&exam_id=90013"));
    }

    /** The Safety quiz started with its password, at its first question. */
    private static Activity_ExamView startSafetyQuiz() {
        Activity_ExamInfoView2 info = openExam(12, "Safety Basics", "Safety quiz");
        AppDriver.awaitText(info, "Checks what you learned about safety at work.");
        ((android.widget.EditText) info.findViewById(R.id.passwordInput)).setText("4321");
        AppDriver.touch(info.findViewById(R.id.startButton));
        Activity_ExamView exam = AppDriver.next(Activity_ExamView.class);
        AppDriver.awaitText(exam, "Which sign marks a fire exit?");
        return exam;
    }

    /** The server goes out of reach (its address a closed port); the phone's network stays up. */
    private static void outOfReach() throws java.io.IOException {
        // Binding to port 0 takes a free port; try-with-resources closes the socket at once, so
        // connections to that port are refused while the URL still names a local address.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            core.schoox.utils.SchooxUtils.mobileApiUrl = "https://127.0.0.1:" + closed.getLocalPort() + "/";
        }
    }

    /** The one request queued for later, read once it is there; the server is in reach again. */
    private static String queued() {
        // getUrls can be null before anything is queued; exactly one URL is required, so a second
        // queued request would keep this waiting.
        AppDriver.await(() -> core.schoox.utils.OfflineRequestQueue.getUrls() != null && core.schoox.utils.OfflineRequestQueue.getUrls().size() == 1);
        AppDriver.server();
        // Decoded as UTF-8 so the callers' plain-text contains checks match parameters that were
        // percent-encoded.
        return java.net.URLDecoder.decode(core.schoox.utils.OfflineRequestQueue.getUrls().get(0), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** A reviewable exam's feedback marks the true/false answer picked by its correctness. */
    @Test
    public void trueFalseFeedbackFollowsTheAnswer() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        // Setting view_score on exam 90013 before the course is opened makes the exam show
        // feedback for each answer.
        AppDriver.server().store().get("exams", "id", 90013).addProperty("view_score", true);
        RecyclerView courses = AppDriver.find(home.findViewById(12), RecyclerView.class);
        AppDriver.await(() -> courses.getAdapter() != null && courses.getAdapter().getItemCount() > 0);
        AppDriver.touch(AppDriver.row(courses, "Safety Basics"));
        Activity_CourseCard card = AppDriver.next(Activity_CourseCard.class);
        AppDriver.awaitText(card, "Safety Basics");
        AppDriver.settle();
        CourseLectures.tap(card, "Safety quiz");
        Activity_ExamInfoView2 info = AppDriver.next(Activity_ExamInfoView2.class);
        AppDriver.awaitText(info, "Checks what you learned about safety at work.");
        ((android.widget.EditText) info.findViewById(R.id.passwordInput)).setText("4321");
        AppDriver.touch(info.findViewById(R.id.startButton));
        Activity_ExamView exam = AppDriver.next(Activity_ExamView.class);
        AppDriver.awaitText(exam, "Which sign marks a fire exit?");
        // Next moves past the first question without answering it.
        AppDriver.touch(exam.findViewById(R.id.question_next_button));
        AppDriver.awaitText(exam, "Fire doors may be kept open with a wedge.");
        AppDriver.touch(exam.findViewById(R.id.false_button));
        AppDriver.touch(exam.findViewById(R.id.question_submit_button));
        android.widget.LinearLayout feedback = exam.findViewById(R.id.answerFeedbackLayout);
        AppDriver.await(() -> feedback.getChildCount() == 1);
        android.widget.ImageView icon = feedback.getChildAt(0).findViewById(R.id.icon);
        // "False" is the right answer to the wedge question, so the single feedback row must carry
        // the ir_check icon.
        assertEquals(R.drawable.ir_check, org.robolectric.Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** A wrong password is refused with the code's message; the right one starts the exam. */
    @Test
    public void passwordProtectedExam() {
        Activity_ExamInfoView2 info = openExam(12, "Safety Basics", "Safety quiz");
        AppDriver.awaitText(info, "Please provide password to start the Exam");
        android.widget.EditText password = info.findViewById(R.id.passwordInput);
        password.setText("1111");
        AppDriver.touch(info.findViewById(R.id.startButton));
        AppDriver.settle();
        AppDriver.awaitText(info, "Access Denied! Wrong Pin");
        // A wrong code clears the field and creates no attempt in the store; the right one then
        // starts the exam.
        assertEquals("", password.getText().toString());
        assertNull(attemptOf("90013", "1001"));
        password.setText("4321");
        AppDriver.touch(info.findViewById(R.id.startButton));
        Activity_ExamView exam = AppDriver.next(Activity_ExamView.class);
        AppDriver.awaitText(exam, "Which sign marks a fire exit?");
        assertNotNull(attemptOf("90013", "1001"));

        // leaving asks first; the time spent is sent when the screen pauses
        exam.onBackPressed();
        AppDriver.settle();
        assertTrue(AppDriver.shows(exam, "Attempt will remain unfinished. Leave exam?"));
        AppDriver.touch(AppDriver.dialog(exam, "SchooxAlertDialogFragment").getDialog().getWindow().getDecorView(), "OK");
        assertTrue(exam.isFinishing());
        // Robolectric does not pause the finishing activity here, so pause is driven by hand; the
        // time log must then reach the store under the still-open attempt's id.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(exam);
        String attemptId = attemptOf("90013", "1001").get("id").getAsString();
        AppDriver.await(() -> AppDriver.server().store().find("examTimeLog", "attemptId", attemptId) != null);
    }

    /** An exam with attempts: best and last attempt shown; no attempts left > "Max attempts reached". */
    @Test
    public void examWithAttemptsShowsBestAttemptAndNoStart() {
        // Block 3 holds a course whose exam already has attempts and none left, so Start is
        // hidden.
        Activity_ExamInfoView2 info = openExam(3, "Customer Service 101", "Service quiz");
        AppDriver.awaitText(info, "Serving customers well.");
        assertTrue(AppDriver.shows(info, "10/20"));
        assertTrue(AppDriver.shows(info, "50% - Passed"));
        assertTrue(AppDriver.shows(info, "Max attempts reached"));
        assertEquals(View.GONE, info.findViewById(R.id.startButton).getVisibility());

        // the outline of a completed exam is downloaded
        org.robolectric.Shadows.shadowOf(info.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View download = info.findViewById(R.id.downloadButton);
        assertEquals(View.VISIBLE, download.getVisibility());
        AppDriver.touch(download);
        AppDriver.awaitText(info, "Download started...");
        android.app.DownloadManager dm = (android.app.DownloadManager) info.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        org.robolectric.shadows.ShadowDownloadManager sdm = org.robolectric.Shadows.shadowOf(dm);
        String uri = "";
        // Scans request ids 0 to 999 in the shadow DownloadManager and keeps the URI of the last
        // request found; uri starts empty so the assertion message shows nothing was found.
        for (long id = 0; id < 1000; id++) {
            android.app.DownloadManager.Request request = sdm.getRequest(id);
            if (request != null) uri = org.robolectric.Shadows.shadowOf(request).getUri().toString();
        }
        assertTrue(uri, uri.endsWith("/exams/outline/90023.pdf"));

        // from the best-attempt row: the attempt's answers
        AppDriver.touch(info.findViewById(R.id.bestAttemptContainer));
        Activity_QuestionResults results = AppDriver.next(Activity_QuestionResults.class);
        AppDriver.awaitText(results, "A customer is angry. What do you do first?");
    }
}
