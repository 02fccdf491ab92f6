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
import core.schoox.assignments.metrics.Activity_ReviewAssignment;
import core.schoox.assignments.metrics.Activity_SelectMetrics;
import core.schoox.goalListing.GoalsTestBase;

/**
 * Administration › Metrics › "Assign Metrics": the admin menu's row starts Activity_Assignments
 * with the intent AdminMenuFragment.openAssignments builds (type "skills", action "assing").
 */
@RunWith(RobolectricTestRunner.class)
public class MetricsAssignmentTest extends GoalsTestBase {

    /** assignments-10, -11 and -14: pick employees, then metrics, review and assign; the store holds the new assignments. */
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
        RecyclerView list = metrics.findViewById(ViewIds.metricsList);
        awaitRows(list, 5);
        assertTrue(AppDriver.texts(row(list, 0)).contains("Cash Handling"));
        View review = metrics.findViewById(ViewIds.reviewButton);
        assertFalse(review.isEnabled());
        row(list, 0).performClick();
        AppDriver.settle();
        assertTrue(review.isEnabled());
        review.performClick();
        Activity_ReviewAssignment confirm = AppDriver.next(Activity_ReviewAssignment.class);
        AppDriver.awaitText(confirm, "Employees Selected");
        assertTrue(AppDriver.shows(confirm, "Cash Handling"));
        confirm.findViewById(ViewIds.assignButton).performClick();
        AppDriver.awaitText(confirm, "1 assignments were made.");
        assertEquals(1, AppDriver.server().store().where("assignmentRecords", a -> a.get("type").getAsString().equals("skills")
                && a.get("itemId").getAsString().equals("303") && a.get("userId").getAsString().equals("1003")).size());
    }
}
