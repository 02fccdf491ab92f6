/*
 * Shows the per-member results of one exam by hosting an ExamDashboardFragment, with the exam's
 * name as the toolbar title. On first creation the id and name come from the intent extras
 * "examId" and "examName", which ExamsAdapter sets. After recreation they come from saved state,
 * and onSaveInstanceState writes them back under the same keys.
 */
package core.schoox.dashboard.employees.exam;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

/**
 * An activity that shows the members listing of a single exam
 */
public class Activity_ExamsDashboardMembersListing extends SchooxActivity{
    private Application_Schoox app;

    private int examId;
    private String examName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_exams_dashboard_members_listing);

        app = (Application_Schoox) getApplication();

        // If no extras were passed, examId stays 0 and examName stays null, and the fragment is
        // created for exam 0.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                examName = extras.getString("examName");
                examId = extras.getInt("examId");
            }

        } else {
            examName = savedInstanceState.getString("examName");
            examId = savedInstanceState.getInt("examId");
        }

        setToolbarTitle(examName);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the restored fragment is kept rather than duplicated, because the
        // fragment is added only when nothing holds the "listing" tag.
        if (fragmentManager.findFragmentByTag("listing") == null) {
            ExamDashboardFragment newFragment = ExamDashboardFragment.newInstance("members", app.getAcademy().getId(), examId);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(ViewIds.list_container,newFragment,"listing");
            fragmentTransaction.commit();
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("examId", examId);
        outState.putString("examName", examName);
    }

}
