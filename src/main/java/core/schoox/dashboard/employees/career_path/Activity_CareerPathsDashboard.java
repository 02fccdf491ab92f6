/*
 * Hosts the careers dashboard. A listing fragment always fills the listing container, and when the
 * layout also has a details container the activity runs in two panes and shows the selected career
 * beside the list. The listing fragment reports a choice through onCareerSelected, which goes to
 * showDetailsFragment. That method records careerId and careerName, which onSaveInstanceState
 * writes out and onCreate reads back so the details pane returns after recreation.
 */
package core.schoox.dashboard.employees.career_path;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.Career;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class Activity_CareerPathsDashboard extends SchooxActivity implements CareerPathsFragment.OnCareerSelectedListener {
    private Activity_CareerPathsDashboard activityContext;
    private Application_Schoox application;
    private FrameLayout listingContainer;
    private FrameLayout detailsContainer;
    /**
     * Zero means no career is shown; onCreate only reopens the details pane when a nonzero id was
     * restored.
     */
    private int careerId;
    private String careerName;
    /**
     * True only when the current layout contains the details container, as checked in onCreate.
     */
    private boolean twoPane;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.dashboardLayout);
        if (savedInstanceState != null) {
            careerId = savedInstanceState.getInt("careerId");
            careerName = savedInstanceState.getString("careerName");
        }
        application = (Application_Schoox) getApplication();
        activityContext = this;
        listingContainer = (FrameLayout) findViewById(ViewIds.listingContainerId);

        if (findViewById(ViewIds.detailsContainerId) != null) {
            detailsContainer = (FrameLayout) findViewById(ViewIds.detailsContainerId);
            twoPane = true;
        }

        if (twoPane) {
            showListingFragment();

            if (careerId != 0) {
                showDetailsFragment(careerId, careerName);
            }
        } else {
            showListingFragment();
        }
        setScreenTitle(SchooxUtils.translate("Careers Dashboard"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("careerId", careerId);
        outState.putString("careerName", careerName);
    }

    @Override
    public void onCareerSelected(Career career) {
        showDetailsFragment(career.getCareerId(), career.getName());
    }

    private void showListingFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String role = "members";
        // The listing is built for the "members" role and the current academy, and is told whether
        // the layout is two-pane. Replace drops any fragment the system restored into the
        // container, so every onCreate ends with a fresh listing.
        CareerPathsFragment fragment = CareerPathsFragment.newInstance(role, application.getAcademy().getId(), twoPane, activityContext);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(ViewIds.listingContainerId, fragment, "listing");
        // commitNow applies the transaction at once, so the fragment exists before onCreate goes
        // on.
        fragmentTransaction.commitNow();
    }

    private void showDetailsFragment(int careerId, String careerName) {
        // Stored before the layout work so a later onSaveInstanceState keeps this selection.
        this.careerId = careerId;
        this.careerName = careerName;
        // Width 0 with weight 0.5 gives each container half of the parent LinearLayout's width.
        // The same params object is passed to both containers, so the 10dp margins set below
        // through either one apply to both.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f);
        CareerPathFragment fragment = CareerPathFragment.newInstance("members", application.getAcademy().getId(), careerId, careerName);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        listingContainer.setLayoutParams(params);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) listingContainer.getLayoutParams();
        marginLayoutParams.setMargins(SchooxUtils.dpToPxForContext(activityContext, 10), SchooxUtils.dpToPxForContext(activityContext, 10), SchooxUtils.dpToPxForContext(activityContext, 10), SchooxUtils.dpToPxForContext(activityContext, 10));
        detailsContainer.setLayoutParams(params);
        ViewGroup.MarginLayoutParams detailsMarginLayoutParams = (ViewGroup.MarginLayoutParams) detailsContainer.getLayoutParams();
        detailsMarginLayoutParams.setMargins(SchooxUtils.dpToPxForContext(activityContext, 10), SchooxUtils.dpToPxForContext(activityContext, 10), SchooxUtils.dpToPxForContext(activityContext, 10), SchooxUtils.dpToPxForContext(activityContext, 10));
        // Setting the params again makes each container lay out again with the new margins.
        listingContainer.setLayoutParams(marginLayoutParams);
        detailsContainer.setLayoutParams(detailsMarginLayoutParams);
        fragmentTransaction.replace(ViewIds.detailsContainerId, fragment, "details");
        // The details container is made visible only when a career is shown.
        detailsContainer.setVisibility(View.VISIBLE);
        fragmentTransaction.commitNow();
    }
}
