/*
 * Hosts the curricula list and, on layouts that include a second container, a side-by-side details
 * pane for the selected curriculum. onCreate sets hasDetailsPane by looking for that container,
 * then shows the listing. On two-pane layouts it also reopens the details for a curriculum
 * restored from saved state. Picking a curriculum in the list calls onCurriculumSelected, which
 * fills the details pane. A permission result with request code 1 whose first permission is
 * granted asks the listing fragment to export its report.
 */
package core.schoox.dashboard.employees.curricula;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import core.schoox.R;
import core.schoox.dashboard.employees.course.CourseListFragment;
import core.schoox.utils.AnalyticsLogger;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class Activity_CurriculumsDashboard extends SchooxActivity implements CurriculaFragment.OnCurriculumSelectedListener {

    private Application_Schoox app;
    private FrameLayout listingContainer;
    private FrameLayout detailsContainer;
    /**
     * Holds this activity so it can be handed to the listing fragment as its selection listener
     * and used as the Context for dp conversion.
     */
    private Activity_CurriculumsDashboard activity;
    /**
     * True only when the inflated layout contains the trackMembers container.
     */
    private boolean hasDetailsPane;
    /**
     * 0 means no curriculum is selected; onCreate reopens the details only for a non-zero id.
     */
    private int curriculumId;
    private String curriculumName;


    /**
     * Uses replace, so each onCreate installs a fresh listing even when the fragment manager
     * restored one under the same tag.
     */
    private void showListing() {
        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        CurriculaFragment frag_listing = CurriculaFragment.newInstance("members", app.getCurrentUser().getId(), hasDetailsPane, activity);
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.containerPlayer, frag_listing, "listing");
        ft.commitNow();
    }


    private void showDetails(int curriculumId, String curriculumName) {
        // The id and name are stored here so onSaveInstanceState keeps the current selection.
        this.curriculumId = curriculumId;
        this.curriculumName = curriculumName;
        // A width of 0 with weight 0.5 on both containers splits the row evenly between them.
        LinearLayout.LayoutParams paramsD = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f);
        CurriculumDashboardFragment frag_summary = CurriculumDashboardFragment.newInstance("members", app.getCurrentUser().getId(), curriculumId, curriculumName, hasDetailsPane);
        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Both containers get the same params object, so margins set through either apply to both.
        // Here every side gets 10 dp.
        listingContainer.setLayoutParams(paramsD);
        ViewGroup.MarginLayoutParams paramsListing = (ViewGroup.MarginLayoutParams) listingContainer.getLayoutParams();
        paramsListing.setMargins(SchooxUtils.dpToPx(activity, 10), SchooxUtils.dpToPx(activity, 10), SchooxUtils.dpToPx(activity, 10), SchooxUtils.dpToPx(activity, 10));
        detailsContainer.setLayoutParams(paramsD);
        ViewGroup.MarginLayoutParams paramsDetails = (ViewGroup.MarginLayoutParams) detailsContainer.getLayoutParams();
        paramsDetails.setMargins(SchooxUtils.dpToPx(activity, 10), SchooxUtils.dpToPx(activity, 10), SchooxUtils.dpToPx(activity, 10), SchooxUtils.dpToPx(activity, 10));
        listingContainer.setLayoutParams(paramsListing);
        detailsContainer.setLayoutParams(paramsDetails);
        ft.replace(R.id.trackMembers, frag_summary, "details");
        // This is the only place in the activity that makes the details container visible.
        detailsContainer.setVisibility(View.VISIBLE);
        ft.commitNow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g2_activity_curricula);
        Bundle params = new Bundle();
        params.putString("selected_screen", "reporting_training_plans");
        AnalyticsLogger.logEvent("pathway_screen", params);
        // The saved id and name are read before the panes are built, so the details can be
        // reopened below.
        if (savedInstanceState != null) {
            curriculumId = savedInstanceState.getInt("curriculumId");
            curriculumName = savedInstanceState.getString("curriculumName");
        }
        app = (Application_Schoox) getApplication();
        activity = this;
        listingContainer = (FrameLayout) findViewById(R.id.containerPlayer);
        // Whether the trackMembers container exists is the only thing that decides two-pane mode.
        if (findViewById(R.id.trackMembers) != null) {
            detailsContainer = (FrameLayout) findViewById(R.id.trackMembers);
            hasDetailsPane = true;
        }
        if (hasDetailsPane) {
            showListing();
            if (curriculumId != 0) {
                // A null saved name becomes an empty string before it reaches the details
                // fragment.
                showDetails(curriculumId, curriculumName == null ? "" : curriculumName);
            }
        } else {
            showListing();
        }
        // Brand index 3 gets the shorter title; both titles go through translate.
        if (SchooxUtils.getBrandIndex(activity) == 3) {
            setActionBarTitle(SchooxUtils.translate("Curricula"));
        } else {
            setActionBarTitle(SchooxUtils.translate("Curricula Dashboard"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is handled as the export permission request. The listing exports only when that
        // fragment is present.
        if (requestCode == 1) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
                if (fm.findFragmentByTag("listing") != null) {
                    ((CurriculaFragment) fm.findFragmentByTag("listing")).exportReport();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // showDetails keeps these fields current, so recreation reopens the last selected
        // curriculum.
        outState.putInt("curriculumId", curriculumId);
        outState.putString("curriculumName", curriculumName);
    }


    @Override
    public void onCurriculumSelected(Curriculum curriculum) {
        showDetails(curriculum.getId(), curriculum.getName());
    }
}
