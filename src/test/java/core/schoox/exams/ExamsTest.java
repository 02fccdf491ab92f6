package core.schoox.exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.Course;
import core.schoox.R;
import core.schoox.utils.SchooxUtils;

/** Jobs of part "exams": an exam's details, starting and answering it, its attempts on the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class ExamsTest {

    /** Opens the exam as the course card's exam step does (Activity_CourseCard.openExam). */
    static Activity_ExamInfoView2 openExam(Activity from, int examId, int index) {
        Course course = new Course();
        course.setParentKey(3101);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", Integer.toString(course.getParentKey()));
        bundle.putSerializable("course", course);
        bundle.putInt("examid", examId);
        bundle.putString("academy", SchooxUtils.translate("Exam") + " " + index);
        from.startActivity(new Intent(from, Activity_ExamInfoView2.class).putExtras(bundle));
        return AppDriver.next(Activity_ExamInfoView2.class);
    }

    static JsonObject attemptOf(String examId, String userId) {
        for (com.google.gson.JsonElement e : AppDriver.server().store().list("examAttempts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("examId").getAsString().equals(examId) && a.get("userId").getAsString().equals(userId)
                    && a.get("date_end").isJsonNull()) return a;
        }
        return null;
    }

    /** exams-1, exams-3, exams-4: details of a new exam, Start, the first question answered and sent. */
    @Test
    public void startAndAnswerAnExam() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        Activity_ExamInfoView2 info = openExam(home, 501, 1);
        AppDriver.awaitText(info, "Checks what you learned about safety at work.");
        assertTrue(AppDriver.shows(info, "Answer every question, then submit the exam."));
        assertTrue(AppDriver.shows(info, "Time Limit: "));
        assertTrue(AppDriver.shows(info, "No previous"));
        Button start = info.findViewById(R.id.startButton);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals("Start", start.getText().toString());

        start.performClick();
        Activity_ExamView exam = AppDriver.next(Activity_ExamView.class);
        AppDriver.awaitText(exam, "Which sign marks a fire exit?");
        assertTrue(AppDriver.shows(exam, "A green running man"));
        assertNotNull(attemptOf("501", "1001"));

        ListView list = exam.findViewById(android.R.id.list);
        View firstAnswer = list.getAdapter().getView(1, null, list);
        firstAnswer.findViewById(R.id.selectButton).performClick();
        exam.findViewById(R.id.question_submit_button).performClick();
        AppDriver.await(() -> attemptOf("501", "1001").getAsJsonObject("answers").has("9001"));
        JsonObject answer = attemptOf("501", "1001").getAsJsonObject("answers").getAsJsonObject("9001");
        assertEquals(0, answer.get("youranswer").getAsInt());
    }

    /** exams-1 with attempts: best and last attempt shown; no attempts left > "Max attempts reached". */
    @Test
    public void examWithAttemptsShowsBestAttemptAndNoStart() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        Activity_ExamInfoView2 info = openExam(home, 503, 2);
        AppDriver.awaitText(info, "Serving customers well.");
        assertTrue(AppDriver.shows(info, "10/20"));
        assertTrue(AppDriver.shows(info, "50% - Passed"));
        assertTrue(AppDriver.shows(info, "Max attempts reached"));
        assertEquals(View.GONE, info.findViewById(R.id.startButton).getVisibility());
    }
}
