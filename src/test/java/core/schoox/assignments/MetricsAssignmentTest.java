/*
 * Walks the chain of metric assignment screens: the employees list, the metrics picker, its filter
 * levels and groups, and the review summary. Each test starts with pickSam, which keeps the
 * employees screen in a field. Each screen that ends has its result handed to the screen that
 * started it through deliver, innermost first, before the caller is checked.
 */
package core.schoox.assignments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.assignments.metrics.Activity_Filters;
import core.schoox.assignments.metrics.Activity_FiltersSelection;
import core.schoox.assignments.metrics.Activity_GroupedSingleMetrics;
import core.schoox.assignments.metrics.Activity_ReviewAssignment;
import core.schoox.assignments.metrics.Activity_SelectMetrics;

/**
 * Administration › Metrics › "Assign Metrics": the employees to assign to; Next opens the metrics
 * picker (single metrics and metric groups), Review the assignment.
 */
@RunWith(RobolectricTestRunner.class)
public class MetricsAssignmentTest extends AssignmentsTestBase {

    /**
     * Set by pickSam and read at the end of employeesGetTheChosenMetrics, when the picker's result
     * is handed back to it.
     */
    private Activity_Assignments employees;

    /** The employees list comes from getMain; Next waits for a choice and hands the chosen employee to the metrics picker. */
    private Activity_SelectMetrics pickSam() {
        openAdmin(AppDriver.home(AppDriver.MANAGER), "Assign Metrics");
        employees = AppDriver.next(Activity_Assignments.class);
        RecyclerView people = employees.findViewById(ViewIds.rv);
        awaitRows(people, 5);
        View next = employees.findViewById(ViewIds.next_button);
        // Next is disabled while no employee is ticked, and the tick enables it.
        assertFalse(next.isEnabled());
        tick(people, "Sam Seller");
        assertTrue(next.isEnabled());
        AppDriver.touch(next);
        Activity_SelectMetrics metrics = AppDriver.next(Activity_SelectMetrics.class);
        // Review starts disabled, before any metric is picked.
        assertFalse(metrics.findViewById(ViewIds.reviewButton).isEnabled());
        return metrics;
    }

    /** A picked metric is reviewed with the employee and assigned; the employees list then starts over. */
    @Test
    public void employeesGetTheChosenMetrics() {
        Activity_SelectMetrics metrics = pickSam();
        RecyclerView list = metrics.findViewById(ViewIds.metricsList);
        awaitRows(list, 5);
        // The row is found by its name, wherever the list puts it, and must also show the metric's
        // kind.
        assertTrue(AppDriver.texts(row(list, position(list, "Customer Greeting"))).contains("Behavior"));
        tick(list, "Customer Greeting");
        View review = metrics.findViewById(ViewIds.reviewButton);
        assertTrue(review.isEnabled());
        AppDriver.touch(review);
        Activity_ReviewAssignment summary = AppDriver.next(Activity_ReviewAssignment.class);
        assertTrue(AppDriver.shows(summary, "Employees Selected"));
        RecyclerView chosen = summary.findViewById(ViewIds.employeesRecycler);
        RecyclerView assigned = summary.findViewById(ViewIds.assignedMetricsRecycler);
        assertTrue(AppDriver.texts(row(chosen, 0)).contains("Sam Seller"));
        // The message argument prints the row's texts if the check fails.
        assertTrue(AppDriver.texts(row(assigned, 0)).toString(), AppDriver.texts(row(assigned, 0)).contains("Customer Greeting"));
        AppDriver.touch(summary.findViewById(ViewIds.assignButton));
        AppDriver.awaitText(summary, "1 assignments were made.");
        // Metric assignments are stored with type "skills", and exactly one record must match item
        // 301 and user 1003.
        assertEquals(1, AppDriver.server().store().where("assignmentRecords", a -> a.get("type").getAsString().equals("skills")
                && a.get("itemId").getAsString().equals("301") && a.get("userId").getAsString().equals("1003")).size());
        // OK on the response dialog ends the summary, which the next line waits for.
        ok(summary, "dialogResponseMessage");
        AppDriver.await(summary::isFinishing);
        // The summary's result reaches the picker, which finishes itself in turn. Only then can
        // its own result go back to the employees list.
        deliver(metrics, summary);
        assertTrue(metrics.isFinishing());
        deliver(employees, metrics);
        // Next being disabled again shows that the employees list cleared its choice, so a new
        // assignment starts over.
        assertFalse(employees.findViewById(ViewIds.next_button).isEnabled());
    }

    /** The levels unlock top to bottom; an industry narrows the metrics to its own. */
    @Test
    public void metricsAreFilteredByIndustry() {
        Activity_SelectMetrics metrics = pickSam();
        RecyclerView list = metrics.findViewById(ViewIds.metricsList);
        awaitRows(list, 5);
        // The filters icon is awaited, since it is not taken as shown when the list's rows are.
        AppDriver.await(() -> metrics.findViewById(ViewIds.filtersIcon).isShown());
        AppDriver.touch(metrics.findViewById(ViewIds.filtersIcon));
        Activity_FiltersSelection levels = AppDriver.next(Activity_FiltersSelection.class);
        AppDriver.awaitText(levels, "All Industries");
        assertTrue(AppDriver.shows(levels, "Make your selection from top to bottom to unlock next options."));
        // Before an industry is chosen, the tier level stays locked and hidden.
        assertFalse(AppDriver.shows(levels, "Choose Tier"));
        AppDriver.touch(levels.findViewById(ViewIds.industryValue));
        Activity_Filters industries = AppDriver.next(Activity_Filters.class);
        RecyclerView choices = industries.findViewById(ViewIds.filtersRecycler);
        AppDriver.touch(AppDriver.row(choices, "Retail"), "Retail");
        // The industry choice returns to the levels screen, which then unlocks the tiers and shows
        // "All Tiers".
        deliver(levels, industries);
        AppDriver.awaitText(levels, "All Tiers");
        assertEquals("Retail", ((android.widget.TextView) levels.findViewById(ViewIds.industryValue)).getText().toString());
        AppDriver.touch(levels.findViewById(ViewIds.applyButton));
        // Apply's result returns to the picker, whose list narrows from the loaded rows to the
        // four of the chosen industry.
        deliver(metrics, levels);
        AppDriver.await(() -> list.getAdapter().getItemCount() == 4);
        assertFalse(AppDriver.shows(metrics, "Food Safety"));
    }

    /** A group's metrics are picked with "Select All" and come back to the picker; an empty group says so. */
    @Test
    public void metricsArePickedFromAGroup() {
        Activity_SelectMetrics metrics = pickSam();
        // The tab is picked by its label, and frames lets its fragment attach before its view is
        // searched.
        AppDriver.touch(metrics.findViewById(ViewIds.tabLayout), "Grouped Metrics");
        AppDriver.frames();
        // The groups list is the first RecyclerView in the view of the picker's groups fragment.
        RecyclerView groups = AppDriver.find(((androidx.fragment.app.Fragment) metrics.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof core.schoox.assignments.metrics.MetricGroupsFragment).findFirst().get()).getView(), RecyclerView.class);
        awaitRows(groups, 3);
        tapRow(groups, position(groups, "Empty Group"));
        Activity_GroupedSingleMetrics empty = AppDriver.next(Activity_GroupedSingleMetrics.class);
        AppDriver.awaitText(empty, "No Metrics have been added in this group yet");
        empty.onBackPressed();
        // The empty group's result is handed back so the picker is current again before the next
        // group is tapped.
        deliver(metrics, empty);
        tapRow(groups, position(groups, "Front of Store"));
        Activity_GroupedSingleMetrics group = AppDriver.next(Activity_GroupedSingleMetrics.class);
        RecyclerView inGroup = group.findViewById(ViewIds.metricsRecycler);
        awaitRows(inGroup, 2);
        assertTrue(AppDriver.shows(group, "Upselling"));
        // "Select All" picks every metric of the group, the two shown here.
        AppDriver.touch(group.findViewById(ViewIds.selectAllText));
        group.onBackPressed();
        // The picked metrics come back with the group's result and enable Review.
        deliver(metrics, group);
        assertTrue(metrics.findViewById(ViewIds.reviewButton).isEnabled());
        AppDriver.touch(metrics.findViewById(ViewIds.reviewButton));
        Activity_ReviewAssignment summary = AppDriver.next(Activity_ReviewAssignment.class);
        RecyclerView assigned = summary.findViewById(ViewIds.assignedMetricsRecycler);
        awaitRows(assigned, 2);
        assertEquals(2, assigned.getAdapter().getItemCount());
    }
}
