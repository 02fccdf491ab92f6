package core.schoox.job_training_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.IntroVideoDialog;
import core.schoox.R;
import core.schoox.ViewIds;
import core.schoox.quick_tour.PhotoPageFragment;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.StorageUploadTest;

/**
 * Job training: a trainer's trainees and their tasks; a trainee's tasks, signing one off, signing
 * with a signature and the home assignment; the trainer's files of a task and the trainee's signature.
 */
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

    /** What the trainee's row of the trainees list reads: the name, then the trainee's and the trainer's open tasks of all. */
    static List<String> openTasks(Activity_JobTrainingMembers screen, String name) {
        return AppDriver.texts(traineeRow(screen, name));
    }

    /** The trainee's row of the trainees list, as it stands on the screen. */
    static View traineeRow(Activity_JobTrainingMembers screen, String name) {
        return (View) rowOf(screen.getWindow().getDecorView(), name).getParent().getParent();
    }

    /** Whether the trainees list shows these trainees' rows and no other of the training's (data: users). */
    static boolean trainees(Activity_JobTrainingMembers screen, String... names) {
        java.util.Set<String> shown = new java.util.HashSet<>();
        for (String name : new String[]{"Lena Learner", "Sam Seller", "Omar Ortiz", "Priya Patel"}) {
            if (rowOf(screen.getWindow().getDecorView(), name) != null) shown.add(name);
        }
        return shown.equals(java.util.Set.of(names));
    }

    /** The task row that shows the text, as it stands on the screen, scrolled into sight. */
    static View taskRow(Activity screen, String text) {
        return AppDriver.row(screen.findViewById(R.id.tasksRecycler), text);
    }

    /** Taps the training's card in the user's drawer list Training › On the Job Training. */
    static void openTraining(Activity_Home home, String title) {
        AppDriver.clickMenu(home, "Training");
        AppDriver.clickMenu(home, "On the Job Training");
        AppDriver.await(() -> home.findViewById(ViewIds.listView) != null
                && ((RecyclerView) home.findViewById(ViewIds.listView)).getAdapter().getItemCount() > 0);
        AppDriver.touch(AppDriver.row(home.findViewById(ViewIds.listView), title));
    }

    /** A training one is a trainee of: its card opens the trainee's own tasks. */
    static Activity_JobTrainingTasks openMyTasks(Activity_Home home, String title) {
        openTraining(home, title);
        return AppDriver.next(Activity_JobTrainingTasks.class);
    }

    /** A training one trains: its card opens the training's trainees. */
    static Activity_JobTrainingMembers openTrainees(Activity_Home home, String title) {
        openTraining(home, title);
        return AppDriver.next(Activity_JobTrainingMembers.class);
    }

    /** Taps the trainee's row of the trainees list; the trainee's tasks open beside it. */
    static void openTrainee(Activity_JobTrainingMembers screen, String name) {
        AppDriver.awaitText(screen, name);
        AppDriver.touch(rowOf(screen.getWindow().getDecorView(), name));
    }

    /** Picks the spinner's choice as a finger does: a touch opens its list, a touch on the choice picks it. */
    static void pick(android.widget.Spinner spinner, String choice) {
        AppDriver.touch(spinner);
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            View label = root == spinner.getRootView() ? null : rowOf(root, choice);
            if (label != null) {
                AppDriver.touch(label);
                // the list takes the tap once the finger's press has shown
                AppDriver.await(() -> AppDriver.texts(spinner).contains(choice));
                return;
            }
        }
        throw new AssertionError("the spinner's list shows no " + choice);
    }

    /** Answers the file picker that the screen started with a file of that name. */
    static void pickFile(Activity screen, String name) throws Exception {
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File file = new File(AppDriver.app().getCacheDir(), name);
        Files.write(file.toPath(), ("%PDF-1.4 " + name).getBytes(StandardCharsets.UTF_8));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    static void confirm(androidx.fragment.app.FragmentActivity screen, String tag) {
        AlertDialog dialog = (AlertDialog) AppDriver.dialog(screen, tag).getDialog();
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains("This cannot be undone. Are you sure?"));
        AppDriver.touch(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static String field(JsonObject p, String name) {
        return p == null || !p.has(name) ? "" : p.get(name).getAsString();
    }

    @Test
    public void traineeSignsOffATask() {
        Activity_JobTrainingTasks screen = openMyTasks(AppDriver.home(AppDriver.LEARNER), "Cash Desk Training");
        // my tasks
        AppDriver.awaitText(screen, "Open the cash desk");
        assertTrue(AppDriver.shows(screen, "Task list - You are Trainee"));

        // a task with an open question cannot be signed off unanswered
        AppDriver.touch(taskRow(screen, "Count the float").findViewById(R.id.taskActionContainer));
        AppDriver.awaitText(screen, "You can’t check this task off without submitting an answer.");
        assertEquals(null, progress("1001", "9502"));

        // the task's page, and its question answered there
        AppDriver.touch(taskRow(screen, "Count the float"), "Count the float");
        Activity_JobTrainingTaskTrainee page = AppDriver.next(Activity_JobTrainingTaskTrainee.class);
        AppDriver.awaitText(page, "Count the change at the start of the shift.");
        ((android.widget.EditText) page.findViewById(R.id.etAnswer)).setText("42 euros in coins");
        AppDriver.touch(page.findViewById(R.id.btnSaveAnswer));
        AppDriver.await(() -> progress("1001", "9502") != null && "42 euros in coins".equals(progress("1001", "9502").get("text").getAsString()));

        // sign off a plain task
        AppDriver.touch(taskRow(screen, "Close the register").findViewById(R.id.taskActionContainer));
        AppDriver.await(() -> progress("1001", "9503") != null && progress("1001", "9503").get("student").getAsBoolean());
    }

    /**
     * On my task list a task my trainer failed reads in a red by a red mark, one passed in a green by a green
     * mark, each line readable on white.
     */
    @Test
    public void traineeReadsAFailedAndAPassedTask() {
        Activity_JobTrainingTasks screen = openMyTasks(AppDriver.home(AppDriver.LEARNER), "Store Opening Routine");
        AppDriver.awaitText(screen, "Failed by Sam Seller");
        float[] failed = result(taskRow(screen, "Check the fire exits"), "Failed by Sam Seller");
        float[] passed = result(taskRow(screen, "Raise the shutters"), "Passed by Marco Manager");
        assertTrue("Failed in hue " + failed[0] + ", its mark in hue " + failed[1], (failed[0] < 20 || failed[0] > 340) && (failed[1] < 20 || failed[1] > 340));
        assertTrue("Passed in hue " + passed[0] + ", its mark in hue " + passed[1], passed[0] > 90 && passed[0] < 170 && passed[1] > 90 && passed[1] < 170);
    }

    /** A task of mine that my trainer rated, the rating's colour given in capitals: the task's row shows its colour bar, in the app's default colour. */
    @Test
    public void traineeSeesARatedTaskWhoseColourIsInCapitals() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.server().store().find("ojtPerformances", "id", 3).addProperty("color", "#2E7D32");
        progress("1001", "9501").addProperty("performance", "3");
        Activity_JobTrainingTasks screen = openMyTasks(home, "Cash Desk Training");
        AppDriver.awaitText(screen, "Open the cash desk");
        View bar = taskRow(screen, "Open the cash desk").findViewById(ViewIds.taskColorBar);
        assertTrue(bar.isShown());
        assertEquals(androidx.core.content.ContextCompat.getColor(screen, R.color.default_color),
                ((android.graphics.drawable.ColorDrawable) bar.getBackground()).getColor());
    }

    /** The hues of the task row's result line, which starts with the text and reads on white, and of its mark's middle. */
    static float[] result(View row, String text) {
        TextView line = row.findViewById(R.id.taskResultText);
        assertTrue(line.getText().toString(), line.isShown() && line.getText().toString().startsWith(text));
        int colour = line.getCurrentTextColor();
        assertTrue(text + String.format(" in #%06x", colour & 0xffffff), androidx.core.graphics.ColorUtils.calculateContrast(colour, 0xffffffff) >= 4.5);
        android.widget.ImageView mark = row.findViewById(R.id.taskResultIcon);
        assertTrue(text + " has no mark", mark.isShown());
        android.graphics.Bitmap icon = ((android.graphics.drawable.BitmapDrawable) mark.getDrawable()).getBitmap();
        float[] lineHsv = new float[3], markHsv = new float[3];
        android.graphics.Color.colorToHSV(colour, lineHsv);
        android.graphics.Color.colorToHSV(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2), markHsv);
        assertTrue(text + " or its mark in a grey", lineHsv[1] > 0.4f && markHsv[1] > 0.4f);
        return new float[]{lineHsv[0], markHsv[0]};
    }

    @Test
    public void trainerSeesTraineesAndTheirTasks() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        // two more trainees: Omar Ortiz of Mall Store and Priya Patel, Shift Lead of Downtown Store (their memberships)
        AppDriver.server().store().get("ojtTrainings", "id", 901).getAsJsonArray("traineeIds").add("2002");
        AppDriver.server().store().get("ojtTrainings", "id", 901).getAsJsonArray("traineeIds").add("2003");
        Activity_JobTrainingMembers screen = openTrainees(home, "Cash Desk Training");
        // the trainees
        AppDriver.awaitText(screen, "Sam Seller");
        assertTrue(AppDriver.shows(screen, "Lena Learner"));
        // the search's filter button shows a shape on a clear ground, a finger's size
        View filter = screen.findViewById(R.id.filterIcon);
        assertTrue(core.schoox.wall.WallTest.apart(filter));
        assertTrue(filter.getWidth() >= AppDriver.dp(48) && filter.getHeight() >= AppDriver.dp(48));
        // the filters keep the trainees whose membership is in the unit, then in the unit and job, then all its jobs
        AppDriver.touch(filter);
        core.schoox.dashboard.DashTestSupport.pick(screen, core.schoox.ViewIds.unitSelector, "Downtown Store");
        AppDriver.await(() -> trainees(screen, "Lena Learner", "Sam Seller", "Priya Patel"));
        AppDriver.touch(filter);
        core.schoox.dashboard.DashTestSupport.pick(screen, core.schoox.ViewIds.jobSelector, "Shift Lead");
        AppDriver.await(() -> trainees(screen, "Priya Patel"));
        AppDriver.touch(filter);
        core.schoox.dashboard.DashTestSupport.pick(screen, core.schoox.ViewIds.jobSelector, "All Jobs");
        AppDriver.await(() -> trainees(screen, "Lena Learner", "Sam Seller", "Priya Patel"));
        // searching reloads the list two seconds after typing stops
        ((android.widget.EditText) screen.findViewById(R.id.searchField)).setText("Sam");
        try {
            Thread.sleep(2100); // the pause in typing that the search waits for
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        AppDriver.await(() -> !AppDriver.shows(screen, "Lena Learner") && AppDriver.shows(screen, "Sam Seller"));
        // a trainee's tasks, as the trainer
        openTrainee(screen, "Sam Seller");
        AppDriver.awaitText(screen, "Open the cash desk");
        assertTrue(AppDriver.shows(screen, "You are Trainer"));

        // the trainer signs a task off from the row
        AppDriver.touch(taskRow(screen, "Count the float").findViewById(R.id.check_container));
        AppDriver.await(() -> progress("1003", "9502") != null && progress("1003", "9502").get("trainer").getAsBoolean());

        // the task's page for the trainer
        AppDriver.settle();
        AppDriver.touch(taskRow(screen, "Close the register"), "Close the register");
        Activity_JobTrainingTaskTrainer page = AppDriver.next(Activity_JobTrainingTaskTrainer.class);
        AppDriver.awaitText(page, "Print the end-of-day report.");
        AppDriver.awaitText(page, "end-of-day-checklist.pdf"); // the task's guidelines

        // a time not in h:mm turns red and is not sent; a right one is stored
        android.widget.EditText time = page.findViewById(core.schoox.ViewIds.Qc);
        time.setText("ninety");
        AppDriver.touch(page.findViewById(core.schoox.ViewIds.W4));
        assertTrue(progress("1003", "9503") == null || !progress("1003", "9503").has("actualTime"));
        time.setText("1:30");
        AppDriver.touch(page.findViewById(core.schoox.ViewIds.W4));
        AppDriver.await(() -> progress("1003", "9503") != null && progress("1003", "9503").has("actualTime")
                && "1:30".equals(progress("1003", "9503").get("actualTime").getAsString()));

        // a performance rating chosen and saved
        android.widget.Spinner performance = page.findViewById(core.schoox.ViewIds.VA);
        pick(performance, "Expert");
        AppDriver.touch(page.findViewById(core.schoox.ViewIds.U4));
        AppDriver.await(() -> progress("1003", "9503").has("performance")
                && "3".equals(progress("1003", "9503").get("performance").getAsString()));

        // a comment, saved once the box has had focus
        android.widget.EditText comment = page.findViewById(core.schoox.ViewIds.T6);
        comment.requestFocus();
        comment.setText("Well done, keep the drawer tidy.");
        AppDriver.touch(page.findViewById(core.schoox.ViewIds.S4));
        AppDriver.await(() -> progress("1003", "9503").has("comment")
                && "Well done, keep the drawer tidy.".equals(progress("1003", "9503").get("comment").getAsString()));
    }

    /**
     * The training's second trainer (Sam) sees its trainees, Nora too (data: users), and their
     * open tasks, passes a pass/fail task from its row, named as the one who passed it, which the trainee's row then
     * counts, and scores another, whose estimated time shows; with none left open the row shows the done mark.
     */
    @Test
    public void trainerPassesATaskAndScoresAnother() throws Exception {
        Activity_JobTrainingMembers screen = openTrainees(signInSam(), "Store Opening Routine");
        AppDriver.awaitText(screen, "Nora Newhire");
        assertEquals(List.of("Lena Learner", "Trainee's open tasks", "2/4", "Trainer's open tasks", "2/4"), openTasks(screen, "Lena Learner"));
        openTrainee(screen, "Lena Learner");
        AppDriver.awaitText(screen, "Unlock the doors");
        AppDriver.touch(taskRow(screen, "Unlock the doors").findViewById(R.id.pass_button));
        AppDriver.await(() -> "100".equals(field(progress("1001", "9511"), "score")) && progress("1001", "9511").get("trainer").getAsBoolean());
        assertEquals("1003", field(progress("1001", "9511"), "trainerId"));
        AppDriver.awaitText(screen, "Passed by Sam Seller");
        screen.onBackPressed(); // the trainees again, Lena's row read afresh: one task less open for the trainer
        AppDriver.await(() -> openTasks(screen, "Lena Learner").equals(List.of("Lena Learner", "Trainee's open tasks", "2/4", "Trainer's open tasks", "1/4")));
        openTrainee(screen, "Lena Learner");
        AppDriver.awaitText(screen, "Switch on the lights");

        AppDriver.touch(taskRow(screen, "Switch on the lights"), "Switch on the lights");
        Activity_JobTrainingTaskTrainer page = AppDriver.next(Activity_JobTrainingTaskTrainer.class);
        AppDriver.awaitText(page, "Estimated Time Required: 00:45 (Hours:Minutes)");
        ((android.widget.EditText) page.findViewById(ViewIds.Md)).setText("80");
        AppDriver.touch(page.findViewById(ViewIds.U4));
        AppDriver.await(() -> "80".equals(field(progress("1001", "9512"), "score")));
        // the last open task signed off: the trainer's count gives way to the done mark
        page.onBackPressed();
        AppDriver.touch(taskRow(screen, "Switch on the lights").findViewById(R.id.check_container));
        AppDriver.await(() -> progress("1001", "9512").get("trainer").getAsBoolean());
        screen.onBackPressed();
        AppDriver.await(() -> openTasks(screen, "Lena Learner").equals(List.of("Lena Learner", "Trainee's open tasks", "2/4", "Trainer's open tasks")));
        assertTrue("the trainer's done mark shows no picture", core.schoox.wall.WallTest.drawn(traineeRow(screen, "Lena Learner").findViewById(ViewIds.trainerDoneIcon)));
    }

    static Activity_Home signInSam() throws Exception {
        AppDriver.server().store().reset();
        return AppDriver.signIn("sam@example.com", "sam12345");
    }

    /** The trainee's rows name the training's own trainer (Lena trains Sam in Greeting Customers). */
    @Test
    public void traineeSeesWhoTrainsThem() throws Exception {
        Activity_JobTrainingTasks screen = openMyTasks(signInSam(), "Greeting Customers");
        AppDriver.awaitText(screen, "Greet within ten seconds");
        AppDriver.awaitText(screen, "Lena Learner hasn't signed off yet");
    }

    @Test
    public void traineeSignsATaskAndUploadsAHomeAssignment() throws Exception {
        Activity_JobTrainingTasks screen = openMyTasks(AppDriver.home(AppDriver.LEARNER), "Stock Room Training");
        AppDriver.awaitText(screen, "Sign the safety sheet");

        // "Sign" opens the signing page of the task in a web view
        View sign = taskRow(screen, "Sign the safety sheet").findViewById(R.id.taskActionButton);
        assertEquals("Sign", ((TextView) sign).getText().toString());
        AppDriver.touch(sign);
        Fragment tasks = screen.getSupportFragmentManager().findFragmentByTag("tasks");
        IntroVideoDialog dialog = null;
        for (Fragment f : tasks.getChildFragmentManager().getFragments()) if (f instanceof IntroVideoDialog) dialog = (IntroVideoDialog) f;
        WebView web = AppDriver.find(dialog.getDialog().getWindow().getDecorView(), WebView.class);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.contains("ojt/signature.php?jid=902&tid=9602&userId=1001"));
        // the page saves the drawing through its form, then closes its window
        String html = ApiClient.INSTANCE.executeGet(Application_Schoox.getInstance(), page, true);
        Matcher action = Pattern.compile("action=\"[^\"]*/(ajax/ojt/[^\"]*)\"").matcher(html);
        assertTrue(html, action.find());
        HashMap<String, String> form = new HashMap<>();
        Matcher input = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(html);
        while (input.find()) form.put(input.group(1), input.group(2));
        assertNotNull(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), core.schoox.utils.SchooxUtils.mobileApiUrl + action.group(1), 1, form, null, true));
        shadowOf(web).getWebChromeClient().onCloseWindow(web);
        AppDriver.await(() -> "View".contentEquals(((TextView) taskRow(screen, "Sign the safety sheet")
                .findViewById(R.id.taskActionButton)).getText()));
        assertTrue(field(progress("1001", "9602"), "signature").endsWith("signature1001_9602.png"));
        // "View" on the task's page shows the signature
        AppDriver.touch(taskRow(screen, "Sign the safety sheet"), "Sign the safety sheet");
        Activity_JobTrainingTaskTrainee signed = AppDriver.next(Activity_JobTrainingTaskTrainee.class);
        AppDriver.touch(signed.findViewById(R.id.btnSign));
        Fragment photo = signed.getSupportFragmentManager().findFragmentById(R.id.activity_dummy_fragment_container);
        assertTrue(photo instanceof PhotoPageFragment);
        assertTrue(photo.getArguments().getString("url").endsWith("signature1001_9602.png"));
        signed.finish();

        // the home assignment: a type not supported is refused, a PDF is stored and shown, then deleted
        AppDriver.touch(taskRow(screen, "Label the shelves"), "Label the shelves");
        Activity_JobTrainingTaskTrainee task = AppDriver.next(Activity_JobTrainingTaskTrainee.class);
        AppDriver.awaitText(task, "No file uploaded yet");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StorageUploadTest.clearSnackbars();
        AppDriver.touch(task.findViewById(R.id.btnUploadHomeAssignment));
        pickFile(task, "label plan.exe");
        AppDriver.awaitText(task, "File type not supported");
        AppDriver.touch(task.findViewById(R.id.btnUploadHomeAssignment));
        pickFile(task, "label plan.pdf");
        AppDriver.await(() -> "label plan.pdf".equals(field(progress("1001", "9601"), "assignmentFile")));
        assertTrue(field(progress("1001", "9601"), "assignmentUrl").contains("/files.storage.example/android"));
        AppDriver.await(() -> "label plan.pdf".contentEquals(((TextView) task.findViewById(R.id.tvHomeAssignmentStatus)).getText()));
        assertTrue(((TextView) task.findViewById(R.id.tvHomeAssignmentUploaded)).getText().toString().startsWith("Uploaded at"));
        // the page scrolls to the Delete of the assignment's actions, which a finger taps
        View delete = task.findViewById(R.id.tvDeleteAssignment);
        AppDriver.touch(delete);
        confirm(task, "deleteHomeAssignment");
        AppDriver.await(() -> !progress("1001", "9601").has("assignmentFile"));
        AppDriver.awaitText(task, "No file uploaded yet");
    }

    /** The screen turns while the file picker is open; the home assignment picked then is still stored. */
    @Test
    public void traineeUploadsAHomeAssignmentAfterTheScreenTurns() throws Exception {
        Activity_JobTrainingTasks screen = openMyTasks(AppDriver.home(AppDriver.LEARNER), "Stock Room Training");
        AppDriver.awaitText(screen, "Label the shelves");
        AppDriver.touch(taskRow(screen, "Label the shelves"), "Label the shelves");
        Activity_JobTrainingTaskTrainee task = AppDriver.next(Activity_JobTrainingTaskTrainee.class);
        AppDriver.awaitText(task, "No file uploaded yet");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver.touch(task.findViewById(R.id.btnUploadHomeAssignment));
        Activity again = AppDriver.turned(task);
        pickFile(again, "label plan.pdf");
        AppDriver.await(() -> "label plan.pdf".contentEquals(((TextView) again.findViewById(R.id.tvHomeAssignmentStatus)).getText()));
    }

    /** Sam Seller's "Label the shelves", opened from his trainer's list of his tasks, with the right to store files. */
    private static Activity_JobTrainingTaskTrainer trainerTaskPage(Activity_JobTrainingMembers screen) {
        AppDriver.awaitText(screen, "Label the shelves");
        AppDriver.touch(taskRow(screen, "Label the shelves"), "Label the shelves");
        Activity_JobTrainingTaskTrainer page = AppDriver.next(Activity_JobTrainingTaskTrainer.class);
        AppDriver.awaitText(page, "aisle3-labels.pdf");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return page;
    }

    /** The screen turns while the file picker is open; the file picked then is still stored. */
    @Test
    public void trainerUploadsAnEvaluationAfterTheScreenTurns() throws Exception {
        Activity_JobTrainingMembers screen = openTrainees(AppDriver.home(AppDriver.MANAGER), "Stock Room Training");
        openTrainee(screen, "Sam Seller");
        Activity_JobTrainingTaskTrainer page = trainerTaskPage(screen);
        AppDriver.touch(page.findViewById(ViewIds.Y4));
        pickFile(AppDriver.turned(page), "shelf review.pdf");
        AppDriver.await(() -> "shelf review.pdf".equals(field(progress("1003", "9601"), "evaluationFile")));
    }

    @Test
    public void trainerKeepsATasksFilesAndChecksTheSignature() throws Exception {
        Activity_JobTrainingMembers screen = openTrainees(AppDriver.home(AppDriver.MANAGER), "Stock Room Training");
        openTrainee(screen, "Sam Seller");
        Activity_JobTrainingTaskTrainer page = trainerTaskPage(screen);

        // an evaluation document uploaded, then deleted
        AppDriver.touch(page.findViewById(ViewIds.Y4));
        pickFile(page, "shelf review.pdf");
        AppDriver.await(() -> "shelf review.pdf".equals(field(progress("1003", "9601"), "evaluationFile")));
        AppDriver.await(() -> "shelf review.pdf".contentEquals(((TextView) page.findViewById(ViewIds.Td)).getText()));
        AppDriver.touch(page.findViewById(ViewIds.q4));
        confirm(page, "deleteEvaluationDocument");
        AppDriver.await(() -> !progress("1003", "9601").has("evaluationFile"));
        AppDriver.await(() -> "No file uploaded yet".contentEquals(((TextView) page.findViewById(ViewIds.Td)).getText()));

        // a revised assignment uploaded, then deleted
        AppDriver.touch(page.findViewById(ViewIds.a5));
        pickFile(page, "labels revised.pdf");
        AppDriver.await(() -> "labels revised.pdf".equals(field(progress("1003", "9601"), "revisedFile")));
        AppDriver.await(() -> "labels revised.pdf".contentEquals(((TextView) page.findViewById(ViewIds.MN)).getText()));
        AppDriver.touch(page.findViewById(ViewIds.u4));
        confirm(page, "deleteRevised");
        AppDriver.await(() -> !progress("1003", "9601").has("revisedFile"));
        AppDriver.await(() -> "No file uploaded yet".contentEquals(((TextView) page.findViewById(ViewIds.MN)).getText()));

        // supporting documents: one added, one changed, one deleted
        RecyclerView docs = page.findViewById(ViewIds.lC);
        assertEquals(2, docs.getAdapter().getItemCount());
        AppDriver.touch(page.findViewById(ViewIds.b5));
        pickFile(page, "shelf photo.pdf");
        AppDriver.await(() -> docs.getAdapter().getItemCount() == 3);
        assertTrue(AppDriver.texts(AppDriver.rows(docs).get(2)).contains("shelf photo.pdf"));
        AppDriver.touch(AppDriver.row(docs, "aisle-map.pdf").findViewById(ViewIds.fileChangeLayout));
        pickFile(page, "aisle map 2.pdf");
        AppDriver.await(() -> AppDriver.texts(AppDriver.rows(docs).get(0)).contains("aisle map 2.pdf"));
        assertEquals("aisle map 2.pdf", AppDriver.server().store().find("ojtSupportDocuments", "id", 1).get("filename").getAsString());
        AppDriver.touch(AppDriver.row(docs, "label-sizes.xlsx").findViewById(ViewIds.fileDeleteLayout));
        confirm(page, "deleteSupportingDocument");
        AppDriver.await(() -> docs.getAdapter().getItemCount() == 2);
        assertEquals(null, AppDriver.server().store().find("ojtSupportDocuments", "id", 2));
        assertEquals(2, AppDriver.server().store().where("ojtSupportDocuments", d -> true).size());
        page.finish();

        // the trainee's signature viewed, then reset
        AppDriver.settle();
        AppDriver.touch(taskRow(screen, "Sign the safety sheet"), "Sign the safety sheet");
        Activity_JobTrainingTaskTrainer signature = AppDriver.next(Activity_JobTrainingTaskTrainer.class);
        AppDriver.awaitText(signature, "Reset");
        // only the sections that the task's data turns on: no performance, time, comment or guidelines
        for (int id : new int[]{ViewIds.tq, ViewIds.dE, ViewIds.a7, ViewIds.Yi}) assertEquals(View.GONE, signature.findViewById(id).getVisibility());
        AppDriver.touch(signature.findViewById(ViewIds.V4));
        Fragment photo = signature.getSupportFragmentManager().findFragmentById(ViewIds.r8);
        assertTrue(photo instanceof PhotoPageFragment);
        assertTrue(photo.getArguments().getString("url").endsWith("signature1003_9602.png"));
        // the photo covers the screen until a touch on it closes it
        AppDriver.touch(photo.getView().findViewById(ViewIds.photoRoot));
        AppDriver.await(() -> !photo.isAdded());
        AppDriver.touch(signature.findViewById(ViewIds.P4));
        AppDriver.await(() -> field(progress("1003", "9602"), "signature").isEmpty());
        assertTrue(!progress("1003", "9602").get("student").getAsBoolean());
        AppDriver.await(() -> signature.findViewById(ViewIds.eA).getVisibility() == View.GONE);
    }
}
