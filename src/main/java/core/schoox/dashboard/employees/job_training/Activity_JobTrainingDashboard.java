/*
 * Shows the job training dashboard. There is always a listing fragment. In layouts that contain a
 * details container, a dashboard fragment for the chosen training sits beside it. The chosen
 * training's id, task count, name, course id and type, and the filter index, come from saved state
 * if there is any and from the intent otherwise; onSaveInstanceState writes them back. The listing
 * reports a selection through onTrainingSelected, which fills the details pane and makes the new
 * details fragment the listing's download listener. A granted permission for request code 1 asks
 * the listing to download its report.
 */
package core.schoox.dashboard.employees.job_training;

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

public class Activity_JobTrainingDashboard extends SchooxActivity implements EmployeeJobTrainingFragment.TrainingSelectionListener {

    private Application_Schoox app;

    private EmployeeJobTrainingFragment listingFragment;

    /**
     * Same object as this; it is passed to the listing fragment factory and to the dp conversion.
     */
    private Activity_JobTrainingDashboard activity;

    private FrameLayout listingContainer;

    private FrameLayout detailsContainer;

    /**
     * 0 means no training is chosen; the details pane is filled on creation only when this is
     * non-zero.
     */
    private int jobTrainingId;

    private int jobTrainingTasks;

    private String jobTrainingName;

    private long courseId;

    /**
     * True only when the inflated layout contains details_container; it is decided again on every
     * onCreate.
     */
    private boolean dualPane;

    private int jobTrainingType;

    /**
     * Filter index handed to the listing fragment; this class only restores and saves it.
     */
    private int selectedFilter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_job_training_dashboard);
        Bundle data = new Bundle();
        data.putString("selected_screen", "reporting_skill_evaluations");
        // The analytics event is logged on every onCreate, including recreation after a
        // configuration change.
        AnalyticsLogger.logEvent("pathway_screen", data);

        // Saved state wins over the intent, so a training picked after launch survives recreation.
        // Missing keys read as 0 or null.
        if (savedInstanceState != null) {
            jobTrainingId = savedInstanceState.getInt("jobTrainingId");
            jobTrainingTasks = savedInstanceState.getInt("jobTrainingTasks");
            jobTrainingName = savedInstanceState.getString("jobTrainingName");
            courseId = savedInstanceState.getLong("courseId");
            jobTrainingType = savedInstanceState.getInt("jtType", 0);
            selectedFilter = savedInstanceState.getInt("selectedFilter", 0);
        } else {
            jobTrainingId = getIntent().getIntExtra("jobTrainingId", 0);
            jobTrainingTasks = getIntent().getIntExtra("jobTrainingTasks", 0);
            jobTrainingName = getIntent().getStringExtra("jobTrainingName");
            courseId = getIntent().getLongExtra("courseId", 0);
            jobTrainingType = getIntent().getIntExtra("jtType", 0);
            selectedFilter = getIntent().getIntExtra("selectedFilter", 0);
        }
        app = (Application_Schoox) getApplication();
        activity = this;
        listingContainer = (FrameLayout) findViewById(ViewIds.listing_container);
        if (findViewById(ViewIds.details_container) != null) {
            detailsContainer = (FrameLayout) findViewById(ViewIds.details_container);
            dualPane = true;
        }
        // Both branches show the listing. Only the dual-pane branch restores the details pane, so
        // a single-pane layout ignores jobTrainingId.
        if (dualPane) {
            showListing();
            if (jobTrainingId != 0) {
                showMemberDetails(jobTrainingId, jobTrainingTasks, jobTrainingName, courseId, jobTrainingType);
            }
        } else {
            showListing();
        }
        setScreenTitle(SchooxUtils.translate("On the Job Training Dashboard"));
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled, and only the first grant result is checked.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager.findFragmentByTag("listing") != null) {
                    ((EmployeeJobTrainingFragment) fragmentManager.findFragmentByTag("listing")).downloadReport();
                }
            }
        }
    }

    private void showListing() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A new listing fragment replaces any restored one on every onCreate, and is tagged
        // "listing" so the permission handler can find it.
        listingFragment = EmployeeJobTrainingFragment.newInstance("members", app.getAcademy().getId(), dualPane, selectedFilter, activity);
        fragmentManager.beginTransaction()
                .replace(ViewIds.listing_container, listingFragment, "listing")
                .commitNow();
    }


    /**
     * Requires the dual-pane layout, because detailsContainer is assigned only when
     * details_container exists. The arguments are stored in fields so onSaveInstanceState keeps
     * the latest selection.
     */
    private void showMemberDetails(int jobTrainingId, int jobTrainingTasks, String jobTrainingName, long courseId, int jobTrainingType) {
        this.jobTrainingId = jobTrainingId;
        this.jobTrainingTasks = jobTrainingTasks;
        this.jobTrainingName = jobTrainingName;
        this.courseId = courseId;
        this.jobTrainingType = jobTrainingType;
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Width 0 with weight 0.5 on each container splits the parent's width into two equal
        // halves.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,0.5f);
        JobTrainingDashboardFragment fragment = JobTrainingDashboardFragment.newInstance("members", app.getAcademy().getId(), jobTrainingId, jobTrainingTasks, jobTrainingName, courseId, false, jobTrainingType, dualPane);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The same params object is set on both containers. The margin casts below therefore both
        // refer to that one shared instance, which gets a 10 dp margin on every side.
        listingContainer.setLayoutParams(params);
        ViewGroup.MarginLayoutParams mMarginParams = (ViewGroup.MarginLayoutParams) listingContainer.getLayoutParams();
        int margin = SchooxUtils.dpToPxForContext(activity, 10);
        mMarginParams.setMargins(margin, margin, margin, margin);
        detailsContainer.setLayoutParams(params);
        ViewGroup.MarginLayoutParams mDetailsMarginParams = (ViewGroup.MarginLayoutParams) detailsContainer.getLayoutParams();
        mDetailsMarginParams.setMargins(margin, margin, margin, margin);
        listingContainer.setLayoutParams(mMarginParams);
        detailsContainer.setLayoutParams(mDetailsMarginParams);
        transaction.replace(ViewIds.details_container, fragment, "details");
        detailsContainer.setVisibility(View.VISIBLE);
        // commitNow runs the transaction at once, so the details fragment is attached before it is
        // handed to the listing below.
        transaction.commitNow();
        listingFragment.setDownloadListener(fragment);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("jobTrainingId", jobTrainingId);
        outState.putInt("jobTrainingTasks", jobTrainingTasks);
        outState.putString("jobTrainingName", jobTrainingName);
        outState.putLong("courseId", courseId);
        outState.putInt("jtType", jobTrainingType);
        outState.putInt("selectedFilter", selectedFilter);
    }

    @Override
    public void onTrainingSelected(JobTrainingItem item) {
        showMemberDetails(item.getId(), item.getTasksCount(), item.getName(), item.getCourseId(), item.getJobTrainingType());
    }


}
