/*
 * Shows one career's members on a screen of its own. The career id and name come from the
 * launching intent on a fresh start, or from the saved state after recreation; they set the screen
 * title and are passed to a CareerPathFragment for the "members" role.
 */
package core.schoox.dashboard.employees.career_path;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

public class Activity_CareerPathsDashboardMembersListing extends SchooxActivity {
    private Application_Schoox application;
    private String careerName;
    private int careerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.membersListingLayout);

        application = (Application_Schoox) getApplication();

        // A null bundle means a fresh start; if the intent has no extras, careerId stays 0 and
        // careerName null.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                careerName = extras.getString("careerName");
                careerId = extras.getInt("careerId");
            }
        } else {
            careerName = savedInstanceState.getString("careerName");
            careerId = savedInstanceState.getInt("careerId");
        }
        setScreenTitle(careerName);
        String role = "members";
        // After recreation the fragment manager has already restored the fragment tagged
        // "listing", so the lookup finds it and this block is skipped.
        if (getSupportFragmentManager().findFragmentByTag("listing") == null) {
            CareerPathFragment fragment = CareerPathFragment.newInstance(role, application.getAcademy().getId(), careerId, careerName);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // The fragment is added only when none was restored, so the container holds a single
            // one.
            fragmentTransaction.add(ViewIds.listingContainerId, fragment, "listing");
            fragmentTransaction.commitNow();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written so the else branch in onCreate can read them back.
        outState.putInt("careerId", careerId);
        outState.putString("careerName", careerName);
    }
}
