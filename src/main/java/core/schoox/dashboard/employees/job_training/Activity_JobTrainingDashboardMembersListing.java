/*
 * Shows one training's members dashboard in a single full-screen container. The training id, name,
 * task count, course id and type, and whether the screen was opened from the home page, come from
 * intent extras on first creation and from saved state afterwards. onSaveInstanceState writes them
 * back. A JobTrainingDashboardFragment built from these values with dual pane off is added under
 * tag "listing", but only when no restored fragment already exists.
 */
package core.schoox.dashboard.employees.job_training;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

public class Activity_JobTrainingDashboardMembersListing extends SchooxActivity {

    private String jobTrainingName;

    private Application_Schoox app;

    private int jobTrainingId;

    private int jobTrainingTasks;

    private long courseId;

    /**
     * Always saved as true and read back on recreation.
     */
    private boolean loadsFirstTime;

    private boolean openFromHomePage;

    private int jobTrainingType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_fragment_container);
        app = (Application_Schoox) getApplication();
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // With no extras every field keeps its default: 0 for numbers, null for the name and
            // false for the flags.
            if (extras != null) {
                jobTrainingName = extras.getString("jobTrainingName");
                jobTrainingId = extras.getInt("jobTrainingId");
                jobTrainingTasks = extras.getInt("jobTrainingTasks");
                courseId = extras.getLong("courseId");
                // Defaults to false; JobTrainingAdapter's launch does not set this extra.
                openFromHomePage = extras.getBoolean("openFromHomePage",false);
                jobTrainingType = extras.getInt("jtType", 0);
            }
        } else {
            jobTrainingName = savedInstanceState.getString("jobTrainingName");
            jobTrainingId = savedInstanceState.getInt("jobTrainingId");
            jobTrainingTasks = savedInstanceState.getInt("jobTrainingTasks");
            courseId = savedInstanceState.getLong("courseId");
            loadsFirstTime = savedInstanceState.getBoolean("loadsFirstTime");
            openFromHomePage = savedInstanceState.getBoolean("openFromHomePage",false);
            jobTrainingType = savedInstanceState.getInt("jtType", 0);
        }
        // The title is the training name taken from the extras or the saved state.
        setScreenTitle(jobTrainingName);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A new fragment is added unless one was already restored after recreation.
        if (fragmentManager.findFragmentByTag("listing") == null) {
            JobTrainingDashboardFragment fragment = JobTrainingDashboardFragment.newInstance("members", app.getAcademy().getId(), jobTrainingId, jobTrainingTasks, jobTrainingName, courseId, openFromHomePage, jobTrainingType, false);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(ViewIds.listing_container, fragment, "listing");
            transaction.commitNow();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("jobTrainingId", jobTrainingId);
        outState.putString("jobTrainingName", jobTrainingName);
        outState.putInt("jobTrainingTasks", jobTrainingTasks);
        outState.putLong("courseId", courseId);
        outState.putBoolean("loadsFirstTime", true);
        outState.putBoolean("openFromHomePage",openFromHomePage);
        outState.putInt("jtType", jobTrainingType);
    }
}
