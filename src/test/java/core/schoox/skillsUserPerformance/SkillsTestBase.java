package core.schoox.skillsUserPerformance;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.goalListing.GoalsTestBase;

/** Ways through the app shared by the skills tests: the Administration menu's rows and a tap on a shown text. */
public abstract class SkillsTestBase extends GoalsTestBase {

    /** Opens the drawer's "Administration" and taps the menu's row with the label (its Metrics section starts open). */
    public static void openAdmin(Activity_Home home, String label) {
        AppDriver.clickMenu(home, "Administration");
        RecyclerView menu = home.getSupportFragmentManager().findFragmentByTag("academy-manage").getView().findViewById(ViewIds.progressListRecycler);
        AppDriver.await(() -> menu.getAdapter() != null);
        AppDriver.touch(AppDriver.row(menu, label), label);
    }

    /** Taps the row (or button) of the screen that shows exactly the text, as a finger would. */
    public static void tap(Activity screen, String text) {
        AppDriver.touch(screen.getWindow().getDecorView(), text);
    }

    /** Touches the row of the list that shows the text, at the row's place on the screen. */
    public static void touchRow(RecyclerView list, String text) {
        AppDriver.touch(AppDriver.row(list, text));
    }
}
