package core.schoox.organize_filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;

/** Part search: organization filters (search-8 to search-10). */
@RunWith(RobolectricTestRunner.class)
public class OrganizeFiltersTest {

    /** Starts the filters as a dashboard's filter bar does (GeneralDashboardFragment's extras). */
    static Activity_OrganizeFilters open(Activity_Home home, String type, String above, String unit, String job) {
        Intent intent = new Intent(home, Activity_OrganizeFilters.class);
        intent.putExtra("page_type", "dashboard");
        intent.putExtra("org_filter_type_id", type);
        intent.putExtra("org_filter_above_unit_id", above);
        intent.putExtra("org_filter_unit_id", unit);
        intent.putExtra("org_filter_job_id", job);
        home.startActivityForResult(intent, 4520);
        return AppDriver.next(Activity_OrganizeFilters.class);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pickAUnitFromTheListAndApply() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        Activity_OrganizeFilters filters = open(home, "1", "10", "101", "");
        AppDriver.await(() -> text(filters, ViewIds.unitSelector).equals("Downtown Store"));
        assertEquals("North Region", text(filters, ViewIds.aboveUnitSelector));
        assertEquals("All Jobs", text(filters, ViewIds.jobSelector));
        assertTrue(AppDriver.shows(filters, "Stores"));
        assertTrue(AppDriver.shows(filters, "Offices"));

        filters.findViewById(ViewIds.unitSelector).performClick();
        Activity_OrganizeFiltersDropdown dropdown = AppDriver.next(Activity_OrganizeFiltersDropdown.class);
        AppDriver.awaitText(dropdown, "Choose Unit");
        assertTrue(AppDriver.shows(dropdown, "Mall Store"));
        assertFalse("units of another above unit", AppDriver.shows(dropdown, "Harbor Store"));
        ((EditText) dropdown.findViewById(ViewIds.dropdownSearch)).setText("mall");
        AppDriver.settle();
        assertFalse(AppDriver.shows(dropdown, "Downtown Store"));
        RecyclerView list = dropdown.findViewById(ViewIds.dropdownList);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.dropdownItemRow).performClick();
        assertTrue(dropdown.isFinishing());
        ShadowActivity picked = Shadows.shadowOf(dropdown);
        Shadows.shadowOf(filters).receiveResult(Shadows.shadowOf(filters).getNextStartedActivityForResult().intent,
                picked.getResultCode(), picked.getResultIntent());
        AppDriver.await(() -> text(filters, ViewIds.unitSelector).equals("Mall Store"));

        filters.findViewById(ViewIds.applyFiltersButton).performClick();
        ShadowActivity shadow = Shadows.shadowOf(filters);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("102", shadow.getResultIntent().getStringExtra("org_filter_unit_id"));
        assertEquals("Mall Store", shadow.getResultIntent().getStringExtra("org_filter_unit_title"));
        assertEquals("10", shadow.getResultIntent().getStringExtra("org_filter_above_unit_id"));
    }

    @Test
    public void resetToDefaultsRedrawsTheAcademysSelection() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        Activity_OrganizeFilters filters = open(home, "1", "11", "103", "702");
        AppDriver.await(() -> text(filters, ViewIds.unitSelector).equals("Harbor Store"));
        assertEquals("Shift Lead", text(filters, ViewIds.jobSelector));
        filters.findViewById(ViewIds.resetFiltersButton).performClick();
        AppDriver.await(() -> text(filters, ViewIds.unitSelector).equals("All Units"));
        assertEquals("All Jobs", text(filters, ViewIds.jobSelector));
        assertTrue(filters.findViewById(ViewIds.applyFiltersButton).isEnabled());
    }
}
