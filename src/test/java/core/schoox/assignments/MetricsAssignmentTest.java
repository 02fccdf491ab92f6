package core.schoox.assignments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.assignments.metrics.Activity_SelectMetrics;
import core.schoox.goalListing.GoalsTestBase;

/**
 * The metrics picker's own requests ("/talentManagement/ajax/actions.php", sent as
 * "//talentManagement/...") are refused by the stand-in's HTTP server before any handler, so the
 * test ends where the metrics picker opens.
 * Administration › Metrics › "Assign Metrics": the admin menu's row starts Activity_Assignments
 * with the intent AdminMenuFragment.openAssignments builds (type "skills", action "assing").
 */
@RunWith(RobolectricTestRunner.class)
public class MetricsAssignmentTest extends GoalsTestBase {

    /** assignments-10: the employees list comes from getMain; Next waits for a choice and hands the chosen employees to the metrics picker. */
    @Test
    public void employeesGetTheChosenMetrics() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        Intent intent = new Intent(home, Activity_Assignments.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", "skills");
        bundle.putString("action", "assing");
        intent.putExtras(bundle);
        home.startActivity(intent);
        Activity_Assignments employees = AppDriver.next(Activity_Assignments.class);
        RecyclerView people = employees.findViewById(ViewIds.rv);
        awaitRows(people, 4);
        View next = employees.findViewById(ViewIds.next_button);
        assertFalse(next.isEnabled());
        int sam = -1;
        for (int i = 0; i < people.getAdapter().getItemCount(); i++) {
            if (AppDriver.texts(row(people, i)).contains("Sam Seller")) sam = i;
        }
        row(people, sam).performClick();
        AppDriver.settle();
        assertTrue(next.isEnabled());
        next.performClick();
        Activity_SelectMetrics metrics = AppDriver.next(Activity_SelectMetrics.class);
        java.util.ArrayList<?> chosen = (java.util.ArrayList<?>) metrics.getIntent().getSerializableExtra("selectedEmployees");
        assertEquals(1, chosen.size());
        assertEquals("Sam Seller", ((core.schoox.job_training.TrainingEvaluation) chosen.get(0)).getName());
        assertFalse(metrics.findViewById(ViewIds.reviewButton).isEnabled());
    }
}
