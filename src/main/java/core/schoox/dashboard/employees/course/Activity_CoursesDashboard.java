/*
 * Shows the courses dashboard as a list and, when the layout contains a details frame, a
 * side-by-side details pane for the selected course. onCreate logs an analytics screen event,
 * restores the selected course and flags, detects two-pane mode and loads the list fragment. The
 * list reports selections through onCourseSelected, which calls showDetails to place an
 * EmployeeCourseDashboardFragment in the details frame. A granted result for permission request 1
 * is forwarded to the list fragment's downloadReport.
 */
package core.schoox.dashboard.employees.course;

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

public class Activity_CoursesDashboard extends SchooxActivity implements CourseListFragment.CourseSelectListener {

    private FrameLayout listContainer;
    private FrameLayout detailContainer;
    private int courseId;
    private Activity_CoursesDashboard activity;
    private int complianceDashboard;
    /**
     * True only when the inflated layout has a details frame; it decides whether the list is
     * created for two-pane use.
     */
    private boolean hasDetails;
    private boolean retiredExternal;

    private Application_Schoox application;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityCoursesDashboard);

        Bundle bundle = new Bundle();
        bundle.putString("selected_screen", "reporting_courses");
        AnalyticsLogger.logEvent("pathway_screen", bundle);

        // courseId is restored only from saved state, so a fresh launch starts with no course
        // selected, which is 0.
        if (savedInstanceState != null) {
            courseId = savedInstanceState.getInt("courseId");
            complianceDashboard = savedInstanceState.getInt("complianceDashboard", 0);
            retiredExternal = savedInstanceState.getBoolean("retiredExternal", false);
        } else {
            Bundle args = getIntent().getExtras();
            if (args != null) {
                complianceDashboard = args.getInt("complianceDashboard", 0);
                retiredExternal = args.getBoolean("retiredExternal", false);
            }
        }

        application = (Application_Schoox) getApplication();
        activity = this;
        listContainer = findViewById(ViewIds.listFrame);
        if (null != findViewById(ViewIds.detailsFrame)) {
            detailContainer = findViewById(ViewIds.detailsFrame);
            hasDetails = true;
        }

        // The list is loaded in both cases. In two-pane mode a course selected before recreation
        // is shown again, while 0 means none was selected.
        if(hasDetails) {
            loadListFragment();
            if (courseId != 0) {
                showDetails(courseId);
            }
        }
        else {
            loadListFragment();
        }

        String title = "Courses Dashboard";
        // Brand index 3 gets the shorter title; either title goes through SchooxUtils.translate.
        if(SchooxUtils.getBrandIndex(activity) == 3){
            title = "Courses";
        }


        setToolbarTitle(SchooxUtils.translate(title));

    }

    private void loadListFragment() {
        FragmentManager fm = getSupportFragmentManager();

        CourseListFragment clf = CourseListFragment.newInstance("members", application.getAcademy().getId(), hasDetails, complianceDashboard, retiredExternal,activity);
        FragmentTransaction lfm = fm.beginTransaction();
        // Unlike add, replace swaps out any list fragment the system restored, so recreation ends
        // with a single fresh list.
        lfm.replace(ViewIds.listFrame, clf, "listing");
        lfm.commitNow();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("courseId", courseId);
        outState.putInt("complianceDashboard", complianceDashboard);
        outState.putBoolean("retiredExternal", retiredExternal);

    }

    @Override
    public void onCourseSelected(Course course) {
        showDetails(course.getId());
    }

    private void showDetails(int id) {

        // Stored so onSaveInstanceState can restore the selection.
        courseId = id;

        // A width of 0 with weight 0.5 on both containers splits the row's width equally: a 1000
        // px row gives each pane about 500 px before the 10 dp margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
        EmployeeCourseDashboardFragment ccdf = EmployeeCourseDashboardFragment.newInstance("members", application.getAcademy().getId(), courseId, hasDetails, complianceDashboard);

        FragmentTransaction lfm = getSupportFragmentManager().beginTransaction();

        // Both containers are given this same params object, so margins set through either one
        // apply to both.
        listContainer.setLayoutParams(params);
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) listContainer.getLayoutParams();
        marginParams.setMargins(SchooxUtils.dpToPx(activity, 10), SchooxUtils.dpToPx(activity, 10), SchooxUtils.dpToPx(activity, 10), SchooxUtils.dpToPx(activity, 10));
        detailContainer.setLayoutParams(params);
        ViewGroup.MarginLayoutParams marginParamsDetail = (ViewGroup.MarginLayoutParams) detailContainer.getLayoutParams();
        marginParamsDetail.setMargins(SchooxUtils.dpToPx(activity, 10), SchooxUtils.dpToPx(activity, 10), SchooxUtils.dpToPx(activity, 10), SchooxUtils.dpToPx(activity, 10));
        listContainer.setLayoutParams(marginParams);
        detailContainer.setLayoutParams(marginParamsDetail);
        lfm.replace(ViewIds.detailsFrame, ccdf, "details");
        detailContainer.setVisibility(View.VISIBLE);

        lfm.commitNow();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The report download starts only for request code 1 with the first permission granted,
        // and only when the list fragment is present.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                FragmentManager fm = getSupportFragmentManager();
                if (fm.findFragmentByTag("listing") != null) {
                    ((CourseListFragment) fm.findFragmentByTag("listing")).downloadReport();
                }
            }
        }
    }
}
