package core.schoox.job_training_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.R;
import core.schoox.utils.Application_Schoox;

/** Jobs training-1, -3, -4, -5: a trainer's trainees and their tasks; a trainee's tasks and signing one off. */
@RunWith(RobolectricTestRunner.class)
public class JobTrainingTest {

    static JsonObject progress(String userId, String tid) {
        for (JsonElement e : AppDriver.server().store().list("ojtTaskProgress")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("userId").getAsString().equals(userId) && p.get("tid").getAsString().equals(tid)) return p;
        }
        return null;
    }

    /** The row of the list that shows the text. */
    static View rowOf(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = rowOf(((ViewGroup) view).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The task row that shows the text, scrolled into view. */
    static View taskRow(Activity screen, String text) {
        return taskRow(screen, text, R.id.taskActionContainer);
    }

    static View taskRow(Activity screen, String text, int actionId) {
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(R.id.tasksRecycler);
        for (int p = 0; p <= list.getAdapter().getItemCount(); p++) {
            View row = rowOf(list, text);
            if (row != null) {
                while (row.findViewById(actionId) == null) row = (View) row.getParent();
                return row;
            }
            list.scrollToPosition(Math.min(p, list.getAdapter().getItemCount() - 1));
            AppDriver.settle();
        }
        throw new AssertionError("no task " + text + " in " + AppDriver.texts(list));
    }

    /** Opens the trainee's own tasks as the job training list does for a training one is not a trainer of (JobTrainingFragment). */
    public static Activity_JobTrainingTasks openMyTasks(Activity from) {
        Bundle b = new Bundle();
        b.putInt("jtId", 901);
        b.putString("jtTitle", "Cash Desk Training");
        b.putString("actionBarTitle", "Cash Desk Training");
        b.putBoolean("canSeeEvaluation", true);
        b.putLong("memberId", Application_Schoox.getInstance().getMemberId());
        b.putString("memberName", "Lena Learner");
        b.putString("memberPhoto", "");
        b.putInt("jtType", 0);
        from.startActivity(new Intent(from, Activity_JobTrainingTasks.class).putExtras(b));
        return AppDriver.next(Activity_JobTrainingTasks.class);
    }

    @Test
    public void traineeSignsOffATask() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        Activity_JobTrainingTasks screen = openMyTasks(home);
        // training-4: my tasks
        AppDriver.awaitText(screen, "Open the cash desk");
        assertTrue(AppDriver.shows(screen, "Task list - You are Trainee"));

        // training-5 check: a task with an open question cannot be signed off unanswered
        View row = taskRow(screen, "Count the float");
        row.findViewById(R.id.taskActionContainer).performClick();
        AppDriver.awaitText(screen, "You can’t check this task off without submitting an answer.");
        assertEquals(null, progress("1001", "9502"));

        // training-7, -8: the task's page, and its question answered there
        taskRow(screen, "Count the float").performClick();
        Activity_JobTrainingTaskTrainee page = AppDriver.next(Activity_JobTrainingTaskTrainee.class);
        AppDriver.awaitText(page, "Count the change at the start of the shift.");
        ((android.widget.EditText) page.findViewById(R.id.etAnswer)).setText("42 euros in coins");
        page.findViewById(R.id.btnSaveAnswer).performClick();
        AppDriver.await(() -> progress("1001", "9502") != null && "42 euros in coins".equals(progress("1001", "9502").get("text").getAsString()));

        // training-5: sign off a plain task
        row = taskRow(screen, "Close the register");
        row.findViewById(R.id.taskActionContainer).performClick();
        AppDriver.await(() -> progress("1001", "9503") != null && progress("1001", "9503").get("student").getAsBoolean());
    }

    @Test
    public void trainerSeesTraineesAndTheirTasks() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        Bundle b = new Bundle();
        b.putInt("jtId", 901);
        b.putString("actionBarTitle", "Cash Desk Training");
        b.putString("jtTitle", "Cash Desk Training");
        b.putInt("jtType", 0);
        home.startActivity(new Intent(home, Activity_JobTrainingMembers.class).putExtras(b));
        Activity_JobTrainingMembers screen = AppDriver.next(Activity_JobTrainingMembers.class);
        // training-1: the trainees
        AppDriver.awaitText(screen, "Sam Seller");
        assertTrue(AppDriver.shows(screen, "Lena Learner"));
        // training-2: searching reloads the list two seconds after typing stops
        ((android.widget.EditText) screen.findViewById(R.id.searchField)).setText("Sam");
        try {
            Thread.sleep(2100); // the pause in typing that the search waits for
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        AppDriver.await(() -> !AppDriver.shows(screen, "Lena Learner") && AppDriver.shows(screen, "Sam Seller"));
        // training-3: a trainee's tasks, as the trainer
        View row = rowOf(screen.getWindow().getDecorView(), "Sam Seller");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        AppDriver.settle();
        AppDriver.awaitText(screen, "Open the cash desk");
        assertTrue(AppDriver.shows(screen, "You are Trainer"));

        // training-10: the trainer signs a task off from the row
        View task = taskRow(screen, "Count the float", R.id.check_container);
        task.findViewById(R.id.check_container).performClick();
        AppDriver.await(() -> progress("1003", "9502") != null && progress("1003", "9502").get("trainer").getAsBoolean());

        // training-11: the task's page for the trainer
        AppDriver.settle();
        taskRow(screen, "Close the register", R.id.task_container).findViewById(R.id.task_container).performClick();
        Activity_JobTrainingTaskTrainer page = AppDriver.next(Activity_JobTrainingTaskTrainer.class);
        AppDriver.awaitText(page, "Print the end-of-day report.");

        // training-14: a time not in h:mm turns red and is not sent; a right one is stored
        android.widget.EditText time = page.findViewById(core.schoox.ViewIds.Qc);
        time.setText("ninety");
        page.findViewById(core.schoox.ViewIds.W4).performClick();
        AppDriver.settle();
        assertTrue(progress("1003", "9503") == null || !progress("1003", "9503").has("actualTime"));
        time.setText("1:30");
        page.findViewById(core.schoox.ViewIds.W4).performClick();
        AppDriver.await(() -> progress("1003", "9503") != null && progress("1003", "9503").has("actualTime")
                && "1:30".equals(progress("1003", "9503").get("actualTime").getAsString()));

        // training-12: a performance rating chosen and saved
        android.widget.Spinner performance = page.findViewById(core.schoox.ViewIds.VA);
        performance.setSelection(2);
        AppDriver.settle();
        page.findViewById(core.schoox.ViewIds.U4).performClick();
        AppDriver.await(() -> progress("1003", "9503").has("performance")
                && "3".equals(progress("1003", "9503").get("performance").getAsString()));

        // training-13: a comment, saved once the box has had focus
        android.widget.EditText comment = page.findViewById(core.schoox.ViewIds.T6);
        comment.requestFocus();
        comment.setText("Well done, keep the drawer tidy.");
        page.findViewById(core.schoox.ViewIds.S4).performClick();
        AppDriver.await(() -> progress("1003", "9503").has("comment")
                && "Well done, keep the drawer tidy.".equals(progress("1003", "9503").get("comment").getAsString()));
    }
}
