package core.schoox.assignments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.goalListing.GoalsTestBase;

/** Ways through the assignment screens shared by this part's tests. */
abstract class AssignmentsTestBase extends GoalsTestBase {

    /** Signs in the manager and starts the assignment screen with the extras its caller puts (id key, id, type, action). */
    static Activity_Assignments open(String idKey, long id, String type, String action) {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        Intent intent = new Intent(home, Activity_Assignments.class);
        Bundle bundle = new Bundle();
        if (idKey != null) bundle.putLong(idKey, id);
        bundle.putString("type", type);
        bundle.putString("action", action);
        intent.putExtras(bundle);
        home.startActivity(intent);
        return AppDriver.next(Activity_Assignments.class);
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
        tapRow(list, position(list, text));
    }

    /** Hands the finished screen's result to the screen that started it for a result (found by the intent it started). */
    static void deliver(android.app.Activity caller, android.app.Activity finished) {
        org.robolectric.shadows.ShadowActivity done = org.robolectric.Shadows.shadowOf(finished);
        org.robolectric.Shadows.shadowOf(caller).receiveResult(finished.getIntent(), done.getResultCode(), done.getResultIntent());
    }

    /** Presses OK on the alert dialog that the screen shows. */
    static void ok(FragmentActivity screen, String tag) {
        ((AlertDialog) AppDriver.dialog(screen, tag).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
