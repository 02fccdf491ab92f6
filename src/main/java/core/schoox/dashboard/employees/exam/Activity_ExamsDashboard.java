/*
 * Hosts the exam dashboard, which always puts an ExamListFragment in the list container under the
 * tag "listing" and, when the layout also has a details container, shows an ExamDashboardFragment
 * beside it for the picked exam. A selection arrives through onExamSelected and goes to
 * showExamDetails. That method records the id, gives each container half the width and swaps in
 * the details fragment under "details". The selected id survives recreation and, on a two-pane
 * layout, is shown again after the list is rebuilt. A granted permission with request code 1 is
 * passed on to the list fragment's report export.
 */
package core.schoox.dashboard.employees.exam;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.AnalyticsLogger;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class Activity_ExamsDashboard extends SchooxActivity implements ExamListFragment.ExamSelectListener {
    private Application_Schoox app;
    private Activity_ExamsDashboard activity;

    private boolean hasDetailsPane; // True when the layout has a details pane
    private FrameLayout listContainer; // List fragment container
    /**
     * Set only when the layout includes the details container, and null otherwise. showExamDetails
     * uses it without a check, so it relies on a two-pane layout.
     */
    private FrameLayout detailsContainer;
    private int selectedExamId; // The selected exam Id

    @Override
    public void onExamSelected(ExamItem exam) {
        showExamDetails(exam.getId());

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked. The list fragment is found by the "listing" tag
        // that showMembersListing gives it.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.findFragmentByTag("listing") != null) {
                ((ExamListFragment) fragmentManager.findFragmentByTag("listing")).exportReport();
            }
        }
    }

    /**
     * Shows the members listing fragment
     */
    private void showMembersListing() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The list gets the academy id from the application, whether a details pane exists, and
        // this activity.
        ExamListFragment newFragment = ExamListFragment.newInstance("members", app.getAcademy().getId(), hasDetailsPane, activity);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(ViewIds.list_container, newFragment, "listing");
        fragmentTransaction.commit();

    }

    private void showExamDetails(int examId) {
        selectedExamId = examId;
        // A width of 0 with weight 0.5 gives each container half of the parent LinearLayout's
        // width. The one params object is set on both containers, so the margins applied through
        // either container land on the same instance.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,0.5f);
        FragmentManager fragmentManager = getSupportFragmentManager();
        ExamDashboardFragment newFragment = ExamDashboardFragment.newInstance("members", app.getAcademy().getId(), examId);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        listContainer.setLayoutParams(params);
        // This is the params object set just above, so the 10dp margins written here also apply to
        // detailsContainer.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) listContainer.getLayoutParams();
        marginLayoutParams.setMargins(SchooxUtils.dpToPxForContext(activity,10),SchooxUtils.dpToPxForContext(activity,10), SchooxUtils.dpToPxForContext(activity,10), SchooxUtils.dpToPxForContext(activity,10));
        detailsContainer.setLayoutParams(params);
        marginLayoutParams = (ViewGroup.MarginLayoutParams) detailsContainer.getLayoutParams();
        marginLayoutParams.setMargins(SchooxUtils.dpToPxForContext(activity,10),SchooxUtils.dpToPxForContext(activity,10), SchooxUtils.dpToPxForContext(activity,10), SchooxUtils.dpToPxForContext(activity,10));
        listContainer.setLayoutParams(marginLayoutParams);
        detailsContainer.setLayoutParams(marginLayoutParams);
        // Replacing under "details" leaves at most one details fragment in the container, however
        // often an exam is picked.
        fragmentTransaction.replace(ViewIds.details_container, newFragment, "details");
        detailsContainer.setVisibility(View.VISIBLE);
        fragmentTransaction.commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_exams_dashboard);

        // Logged on every creation, including recreation after a configuration change.
        final Bundle bundle_analytics = new Bundle();
        bundle_analytics.putString("selected_screen", "reporting_tests");
        AnalyticsLogger.logEvent("pathway_screen", bundle_analytics);

        // getInt returns 0 when the key is absent, and 0 means no exam is selected.
        if (savedInstanceState != null) {
            selectedExamId = savedInstanceState.getInt("examId");
        }

        app = (Application_Schoox) getApplication();
        activity = this;
        listContainer = (FrameLayout) findViewById(ViewIds.list_container);

        // The presence of the details view is what switches the screen into two-pane mode.
        if (findViewById(ViewIds.details_container) != null) {
            detailsContainer = (FrameLayout) findViewById(ViewIds.details_container);
            hasDetailsPane = true;
        }

        if (hasDetailsPane) {
            // The list fragment replaces any restored one, so a restore keeps a single list
            // fragment under the tag, with its selection listener set.
            showMembersListing();
            // 0 counts as no selection, so an exam whose id is 0 would not be shown again after a
            // restore.
            if (selectedExamId != 0) {
                showExamDetails(selectedExamId);
            }

        } else {
            // On a single-pane layout a restored selectedExamId is kept but not shown.
            showMembersListing();
        }
        setToolbarTitle(SchooxUtils.translate("Exam Dashboard"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved on every layout, so a rotation into a two-pane layout can show the details again.
        outState.putInt("examId",  selectedExamId);
    }

}
