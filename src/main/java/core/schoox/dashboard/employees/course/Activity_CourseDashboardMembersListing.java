/*
 * Shows one course's members dashboard on a single screen by hosting an
 * EmployeeCourseDashboardFragment for the course given in the launch extras. The course id, name
 * and compliance flag are read from the intent on first creation and from saved state afterwards,
 * and onSaveInstanceState writes them back under the same keys.
 */
package core.schoox.dashboard.employees.course;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

public class Activity_CourseDashboardMembersListing extends SchooxActivity {

    private int courseId;

    private String courseName;
    private int complianceDashboard;
    private Application_Schoox application;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityCourseDashboardMembersListing);

        FragmentTransaction lfm;

        application = (Application_Schoox) getApplication();
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            // Without extras the fields keep their defaults: 0 for the course id and compliance
            // value, and null for the title.
            if (bundle != null) {
                courseName = bundle.getString("courseName");
                courseId = bundle.getInt("courseId");
                complianceDashboard = bundle.getInt("complianceDashboard");
            }
        } else {
            courseName = savedInstanceState.getString("courseName");
            courseId = savedInstanceState.getInt("courseId");
            complianceDashboard = savedInstanceState.getInt("complianceDashboard");
        }
        setToolbarTitle(courseName);

        if (getSupportFragmentManager().findFragmentByTag("listing") == null) {
            // Passes false in the position where Activity_CoursesDashboard passes its two-pane
            // flag.
            EmployeeCourseDashboardFragment ccdf = EmployeeCourseDashboardFragment.newInstance("members", application.getAcademy().getId(), courseId, false, complianceDashboard);
            lfm = getSupportFragmentManager().beginTransaction();
            // The list fragment is added only when no restored one is present.
            lfm.add(ViewIds.listFrame, ccdf, "listing");
            // commitNow adds the fragment synchronously instead of queueing the transaction.
            lfm.commitNow();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("courseId", courseId);
        outState.putString("courseName", courseName);
        outState.putInt("complianceDashboard", complianceDashboard);

    }
}
