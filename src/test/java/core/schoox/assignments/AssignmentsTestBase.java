package core.schoox.assignments;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.StartShellTest;
import core.schoox.ViewIds;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.course_card.CourseActionsSheet;
import core.schoox.skillsUserPerformance.SkillsTestBase;

/** Ways through the assignment screens shared by this package's tests, from the screens that start them. */
abstract class AssignmentsTestBase extends SkillsTestBase {

    /** The manager taps the home page's course with the title, then the row of its card's actions. */
    static Activity_Assignments fromCourseCard(String title, int actionRow) {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        AppDriver.await(() -> StartShellTest.withText(home.getWindow().getDecorView(), title) != null);
        AppDriver.touch(StartShellTest.withText(home.getWindow().getDecorView(), title));
        Activity_CourseCard card = AppDriver.next(Activity_CourseCard.class);
        View actions = card.findViewById(ViewIds.actions_container);
        AppDriver.await(actions::isShown);
        AppDriver.touch(actions);
        AppDriver.frames();
        for (Fragment f : card.getSupportFragmentManager().getFragments()) {
            if (f instanceof CourseActionsSheet) AppDriver.touch(f.getView().findViewById(actionRow));
        }
        return AppDriver.next(Activity_Assignments.class);
    }

    /** The manager taps the options of the home page's resource with the title, then the options' row. */
    static Activity_Assignments fromHomeResource(String title, int optionRow) {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        AppDriver.awaitText(home, title);
        View card = StartShellTest.withText(home.getWindow().getDecorView(), title);
        while (card.findViewById(ViewIds.downloadContainer) == null) card = (View) card.getParent();
        AppDriver.touch(card.findViewById(ViewIds.downloadContainer));
        AppDriver.frames();
        AppDriver.touch(AppDriver.dialog(home, "dialogElementTag").getView().findViewById(optionRow));
        return AppDriver.next(Activity_Assignments.class);
    }

    /** The id that the starting screen handed to the assignments (courseId, badgeId, contentId). */
    static String id(Activity_Assignments screen, String key) {
        return String.valueOf(screen.getIntent().getLongExtra(key, 0));
    }

    /** The position of the row that shows the text. */
    static int position(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (AppDriver.texts(row(list, i)).contains(text)) return i;
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Ticks the row that shows the text, as a finger on the row does. */
    static void tick(RecyclerView list, String text) {
        touchRow(list, text);
    }

    /** Hands the finished screen's result to the screen that started it for a result (found by the intent it started). */
    static void deliver(android.app.Activity caller, android.app.Activity finished) {
        org.robolectric.shadows.ShadowActivity done = org.robolectric.Shadows.shadowOf(finished);
        org.robolectric.Shadows.shadowOf(caller).receiveResult(finished.getIntent(), done.getResultCode(), done.getResultIntent());
    }

    /** Presses OK on the alert dialog that the screen shows, whose buttons read on the dialog's white. */
    static void ok(FragmentActivity screen, String tag) {
        AlertDialog dialog = (AlertDialog) AppDriver.dialog(screen, tag).getDialog();
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            org.junit.Assert.assertNotEquals(android.graphics.Color.WHITE, dialog.getButton(which).getCurrentTextColor());
        }
        AppDriver.touch(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }
}
