/*
 * Hosts the employee list for one review profile: it reads a title, a cycle date string and a
 * review profile id, shows the title in the toolbar, and places a ReviewByEmployeesFragment built
 * from those three values in the fragment container.
 */
package core.schoox.dashboard.performance_reviews.reviewByEmployees;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxActivity;

public class Activity_PerformanceReviewsByEmployees extends SchooxActivity {

    private String title;
    private String reviewProfileCycleDate;
    private int reviewProfileId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityPerformanceReviewsByEmployees);

        // Intent extras take priority, and the saved bundle is read only when the intent carries
        // none; a missing profile id extra reads as 0.
        if (getIntent().getExtras() != null) {
            title = getIntent().getStringExtra("title");
            reviewProfileCycleDate = getIntent().getStringExtra("reviewProfileCycleDate");
            reviewProfileId = getIntent().getIntExtra("reviewProfileId", 0);
        } else {
            title = savedInstanceState.getString("title");
            reviewProfileCycleDate = savedInstanceState.getString("reviewProfileCycleDate");
            reviewProfileId = savedInstanceState.getInt("reviewProfileId");
        }

        setToolbarTitle(title);
        showEmployeesFragment(title, reviewProfileId, reviewProfileCycleDate);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("reviewProfileCycleDate", reviewProfileCycleDate);
        outState.putInt("reviewProfileId", reviewProfileId);
    }

    /**
     * Uses replace with the tag "employees", so each call swaps out whatever fragment the
     * container holds instead of stacking a second one.
     */
    private void showEmployeesFragment(String title, int reviewProfileId, String reviewProfileCycleDate) {
        ReviewByEmployeesFragment fragment = ReviewByEmployeesFragment.newInstance(title, reviewProfileId, reviewProfileCycleDate);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ViewIds.fragmentContainer, fragment, "employees");
        transaction.commit();
    }
}
