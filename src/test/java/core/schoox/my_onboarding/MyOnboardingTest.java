package core.schoox.my_onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MyOnboardingTest {

    static View row(RecyclerView list, String text) {
        for (View row : AppDriver.rows(list)) {
            if (String.join("|", AppDriver.texts(row)).contains(text)) return row;
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void messages18and19_dashboardShowsMyOnboardingsAndOpensOne() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.clickMenu(home, "My Onboarding");
        OnboardingFragment[] dashboard = new OnboardingFragment[1];
        AppDriver.await(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof OnboardingFragment && f.getView() != null) dashboard[0] = (OnboardingFragment) f;
            }
            if (dashboard[0] == null) return false;
            RecyclerView list = AppDriver.find(dashboard[0].getView(), RecyclerView.class);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        });
        View screen = dashboard[0].getView();
        String totals = String.join("|", AppDriver.texts(screen));
        assertTrue(totals, totals.contains("Onboarding Profiles|2"));
        assertTrue(totals, totals.contains("Days: 8"));
        assertTrue(totals, totals.contains("Avg. Training Completion 57.5%"));
        assertTrue(totals, totals.contains("Avg. Metric Assessment 75%"));
        RecyclerView list = AppDriver.find(screen, RecyclerView.class);
        String staff = String.join("|", AppDriver.texts(row(list, "Store Staff Onboarding")));
        assertTrue(staff, staff.contains("75%|Training Completion|On Time: 75%"));
        assertTrue(staff, staff.contains("Metric Assessment|On Time: 60%"));
        assertTrue(String.join("|", AppDriver.texts(row(list, "Safety Basics"))).contains("40%"));

        // messages-19: a profile card opens the onboarding's schedule
        row(list, "Store Staff Onboarding").findViewById(ViewIds.metric_container).performClick();
        Activity_MyOnBoardingProfile profile = AppDriver.next(Activity_MyOnBoardingProfile.class);
        AppDriver.awaitText(profile, "Training Completion 75%");
        for (String text : new String[]{"Onboarding Schedule", "Statistics", "Assignment Date:", "Dec 01, 2026", "Current Day:",
                "On Time: 75%", "Delayed: 0%", "Metric Assessment 75%"}) {
            assertTrue(text, AppDriver.shows(profile, text));
        }
        RecyclerView grid = profile.findViewById(ViewIds.activitiesList);
        RecyclerView sections = AppDriver.rows(grid).get(0).findViewById(ViewIds.sections_list);
        assertEquals(4, sections.getAdapter().getItemCount());
        row(sections, "Course: Welcome Course");
        row(sections, "Curriculum: Retail Foundations");
        row(sections, "Metrics: Customer Care");
        // an announcement's cell shows its message
        RecyclerView cells = row(sections, "Announcement").findViewById(ViewIds.section_cells);
        assertEquals("a cell a day", 10, cells.getAdapter().getItemCount());
        AppDriver.rows(cells).get(0).findViewById(ViewIds.cell_layout).performClick();
        AppDriver.settle();
        AppDriver.awaitText(profile, "Welcome to the team! Your manager meets you at 9:00 on your first day.");
    }
}
