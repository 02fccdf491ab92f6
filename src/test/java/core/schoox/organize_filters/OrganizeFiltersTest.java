/*
 * Drives the organization filters screen as a user would. It opens from the reporting home's
 * filter icon, each selector opens a dropdown screen, and the dropdown's chosen row comes back as
 * an activity result. Robolectric does not route a finished activity's result back to the activity
 * that started it, so the tests hand the dropdown's result code and intent to the filters screen
 * themselves. One test narrows units by an above unit and a search, then checks what Apply
 * returns; the other checks that reset restores the default labels.
 */
package core.schoox.organize_filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.dashboard.DashTestSupport;

/** Organization filters. */
@RunWith(RobolectricTestRunner.class)
public class OrganizeFiltersTest {

    /** The filters as the reporting home's filter icon opens them (GeneralDashboardFragment, the academy's selection). */
    static Activity_OrganizeFilters open() {
        AppDriver.touch(DashTestSupport.reportingHome().findViewById(ViewIds.filter_icon));
        return AppDriver.next(Activity_OrganizeFilters.class);
    }

    /**
     * Reads the shown text of the view with the id; the view must be a TextView or the cast
     * throws.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks the item from the selector's list; the list hands it back as it closes. */
    static void pick(Activity_OrganizeFilters filters, int selector, String item) {
        AppDriver.touch(filters.findViewById(selector));
        Activity_OrganizeFiltersDropdown dropdown = AppDriver.next(Activity_OrganizeFiltersDropdown.class);
        AppDriver.awaitText(dropdown, item);
        AppDriver.touch(AppDriver.row(dropdown.findViewById(ViewIds.dropdownList), item));
        assertTrue(dropdown.isFinishing());
        ShadowActivity picked = Shadows.shadowOf(dropdown);
        // The request intent that the filters screen recorded is paired with the dropdown's result
        // code and data and delivered here; without this the selector would never change.
        Shadows.shadowOf(filters).receiveResult(Shadows.shadowOf(filters).getNextStartedActivityForResult().intent,
                picked.getResultCode(), picked.getResultIntent());
        AppDriver.settle();
        // Waiting on both the label and the enabled Apply button keeps the caller's next step from
        // running before the pick has been processed.
        AppDriver.await(() -> text(filters, selector).equals(item) && filters.findViewById(ViewIds.applyFiltersButton).isEnabled());
    }

    @Test
    public void pickAUnitFromTheListAndApply() throws Exception {
        Activity_OrganizeFilters filters = open();
        AppDriver.await(() -> text(filters, ViewIds.unitSelector).equals("All Units"));
        assertEquals("All Jobs", text(filters, ViewIds.jobSelector));
        assertTrue(AppDriver.shows(filters, "Stores"));
        assertTrue(AppDriver.shows(filters, "Offices"));
        pick(filters, ViewIds.aboveUnitSelector, "North Region");

        AppDriver.touch(filters.findViewById(ViewIds.unitSelector));
        Activity_OrganizeFiltersDropdown dropdown = AppDriver.next(Activity_OrganizeFiltersDropdown.class);
        AppDriver.awaitText(dropdown, "Choose Unit");
        assertTrue(AppDriver.shows(dropdown, "Mall Store"));
        // With North Region chosen as the above unit, the unit list should hold only that region's
        // units, so Harbor Store must be absent.
        assertFalse("units of another above unit", AppDriver.shows(dropdown, "Harbor Store"));
        ((EditText) dropdown.findViewById(ViewIds.dropdownSearch)).setText("mall");
        // Settling lets the typed search filter the list before the check that Downtown Store has
        // been hidden.
        AppDriver.settle();
        assertFalse(AppDriver.shows(dropdown, "Downtown Store"));
        RecyclerView list = dropdown.findViewById(ViewIds.dropdownList);
        AppDriver.touch(AppDriver.row(list, "Mall Store").findViewById(ViewIds.dropdownItemRow));
        assertTrue(dropdown.isFinishing());
        ShadowActivity picked = Shadows.shadowOf(dropdown);
        Shadows.shadowOf(filters).receiveResult(Shadows.shadowOf(filters).getNextStartedActivityForResult().intent,
                picked.getResultCode(), picked.getResultIntent());
        AppDriver.await(() -> text(filters, ViewIds.unitSelector).equals("Mall Store"));

        AppDriver.touch(filters.findViewById(ViewIds.applyFiltersButton));
        ShadowActivity shadow = Shadows.shadowOf(filters);
        // Apply finishes the screen with RESULT_OK and returns string extras: the unit's id and
        // title and the above unit's id, here 102, Mall Store and 10.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("102", shadow.getResultIntent().getStringExtra("org_filter_unit_id"));
        assertEquals("Mall Store", shadow.getResultIntent().getStringExtra("org_filter_unit_title"));
        assertEquals("10", shadow.getResultIntent().getStringExtra("org_filter_above_unit_id"));
    }

    @Test
    public void resetToDefaultsRedrawsTheAcademysSelection() throws Exception {
        Activity_OrganizeFilters filters = open();
        AppDriver.await(() -> text(filters, ViewIds.unitSelector).equals("All Units"));
        pick(filters, ViewIds.unitSelector, "Harbor Store");
        pick(filters, ViewIds.jobSelector, "Shift Lead");
        // Both selectors now hold non-default picks, so reset must bring each back to its All
        // label while Apply stays enabled.
        AppDriver.touch(filters.findViewById(ViewIds.resetFiltersButton));
        AppDriver.await(() -> text(filters, ViewIds.unitSelector).equals("All Units"));
        assertEquals("All Jobs", text(filters, ViewIds.jobSelector));
        assertTrue(filters.findViewById(ViewIds.applyFiltersButton).isEnabled());
    }
}
