/*
 * Lists the members of a job training and opens one member's tasks in a JobTrainingTasksFragment
 * tagged "details". The layout decides the mode. When a details container exists, the list and
 * details sit side by side, and both fragments are rebuilt on every creation. Otherwise the
 * details fragment is added on top of the list and removed again on back. State is carried across
 * recreation through the saved bundle: training id, title, type, whether the pane was shown, and a
 * flag that stops the single-pane list being added twice. Permission results with codes 1 and 4
 * are forwarded to the details fragment to resume a download or reopen the file picker.
 */
package core.schoox.job_training_new;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

/**
 * In this activity there is a list with all the members and, when the layout has a details
 * container, a details fragment beside it showing the selected member.
 */
public class Activity_JobTrainingMembers  extends SchooxActivity implements TrainingTabsFragment.SelectionListener {
    private Application_Schoox app;
    private Activity_JobTrainingMembers activity;
    private FrameLayout listContainer;
    private FrameLayout detailsContainer;
    /**
     * Set only in onCreate, and true only when the inflated layout contains the details container.
     */
    private boolean twoPane;
    /**
     * Set by showDetailPane and saved, so a two-pane recreation reopens the pane it had before.
     */
    private boolean secondFragmentVisible;
    private int trainingId;
    private String actionBarTitle;
    /**
     * False on a fresh start. It is restored as true after any save, because onSaveInstanceState
     * always writes true.
     */
    private boolean loadsFirstTime;
    private boolean canSeeEvaluation;
    private int jtType;
    /**
     * Stays 0 unless a two-pane recreation copies it from the previous details fragment. It is
     * passed into every details fragment this activity creates.
     */
    private int pastCompletionsCount = 0;

    /**
     * Shows the details pane
     */
    public void showDetailPane() {
        // Width 0 with weight 0.5 on each container makes the list and the details split the row
        // equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
        listContainer.setLayoutParams(params);
        ViewGroup.MarginLayoutParams listContainerLayoutParams = (ViewGroup.MarginLayoutParams) listContainer.getLayoutParams();
        // Each side gets a 10dp margin, converted to pixels for the current display density.
        listContainerLayoutParams.setMargins( SchooxUtils.dpToPxForContext(activity,10) ,
                        SchooxUtils.dpToPxForContext(activity,10),
                        SchooxUtils.dpToPxForContext(activity,10),
                        SchooxUtils.dpToPxForContext(activity,10));

        detailsContainer.setLayoutParams(params);
        ViewGroup.MarginLayoutParams detailsLayoutParams = (ViewGroup.MarginLayoutParams) detailsContainer.getLayoutParams();
        detailsLayoutParams.setMargins( SchooxUtils.dpToPxForContext(activity,10) ,
                SchooxUtils.dpToPxForContext(activity,10),
                SchooxUtils.dpToPxForContext(activity,10),
                SchooxUtils.dpToPxForContext(activity,10));

        // The params are set again so the margin changes are applied to the views.
        listContainer.setLayoutParams(listContainerLayoutParams);
        detailsContainer.setLayoutParams(detailsLayoutParams);

        detailsContainer.setVisibility(View.VISIBLE);
        secondFragmentVisible = true;
    }

    @Override
    public void onMemberSelected(JobTrainingSummary member) {
        // The academy id comes from the application object and the member data from the selection;
        // the training id, title, mode and type come from this activity.
        JobTrainingTasksFragment details = JobTrainingTasksFragment.newInstance(app.getAcademy().getId(),member.getId(),
                trainingId,member.getName(), member.getPhoto(), pastCompletionsCount ,actionBarTitle,twoPane,jtType);
        FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
        // In two-pane mode the pane is revealed and its content swapped. In single-pane mode the
        // details are added over the list in the same container, so the list stays underneath for
        // back navigation.
        if (twoPane) {
            showDetailPane();
            fTransaction.replace(ViewIds.detailsContainer, details, "details");
        } else {
            fTransaction.add(ViewIds.fragmentContainer,details,"details");
        }
        // commitNow runs the transaction at once, so the "details" tag can be found immediately by
        // onBackPressed and the permission handler.
        fTransaction.commitNow();
    }

    @Override
    public void onBackPressed() {
        SchooxUtils.logDebug("backpressed");
        // In two-pane mode back always closes the screen and never removes the details fragment
        // first.
        if (twoPane) {
            finish();
        } else {
            JobTrainingTasksFragment details = (JobTrainingTasksFragment)getSupportFragmentManager().findFragmentByTag("details");
            // The details are removed only when they exist and their user-visible hint is set;
            // otherwise the activity finishes.
            if (details != null && details.getUserVisibleHint()) {
                getSupportFragmentManager().beginTransaction().remove(details).commitNow();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityJobTrainingMembers);

        if (savedInstanceState != null) {
            secondFragmentVisible = savedInstanceState.getBoolean("isSecondFragmentVisible");
            // loadsFirstTime is only ever read from saved state, so it stays false on a fresh
            // start.
            loadsFirstTime = savedInstanceState.getBoolean("loadsFirstTime");
            trainingId = savedInstanceState.getInt("jtId");
            canSeeEvaluation = savedInstanceState.getBoolean("canSeeEvaluation");
            actionBarTitle = savedInstanceState.getString("actionBarTitle");
            // jtType falls back to 0 when the key is absent, both here and for the intent below.
            jtType = savedInstanceState.getInt("jtType",0);
        } else {
            trainingId = getIntent().getExtras().getInt("jtId");
            canSeeEvaluation = getIntent().getExtras().getBoolean("canSeeEvaluation");
            actionBarTitle = getIntent().getExtras().getString("actionBarTitle");
            jtType = getIntent().getExtras().getInt("jtType",0);
        }

        app = (Application_Schoox) getApplication();
        activity = this;

        listContainer = (FrameLayout)findViewById(ViewIds.fragmentContainer);
        if (findViewById(ViewIds.detailsContainer) != null) {         // Only the two-pane layout has a details container
            detailsContainer = (FrameLayout)findViewById(ViewIds.detailsContainer);
            twoPane = true;
        }

        setActionBarTitle(actionBarTitle);

        if (twoPane) {
                    // this loads the last fragment and it loads it every time in case orientation changes
            FragmentManager fManager = getSupportFragmentManager();
            String memberName = "",memberPhoto = "",actionBartitle = "";
            // These defaults of -1 for the ids and empty strings for the text are what the new
            // details fragment receives when no earlier one exists.
            int memberId = -1, jobTrainingId = -1;

            // If a fragment is already loaded load it with the right details
            Fragment f = fManager.findFragmentByTag("details");
            if (f != null) {
                JobTrainingTasksFragment oldF = (JobTrainingTasksFragment)fManager.findFragmentByTag("details");
                memberId = oldF.getArguments().getInt("member");
                memberPhoto = oldF.getArguments().getString("memberPhoto");
                memberName = oldF.getArguments().getString("memberName");
                pastCompletionsCount = oldF.getArguments().getInt("pastCompletionsCount");
                // The training id is taken from the old fragment's arguments, not from this
                // activity's trainingId.
                jobTrainingId = oldF.getArguments().getInt("jtId");
                actionBartitle = oldF.getArguments().getString("actionBarTitle");
            }
            JobTrainingTasksFragment details = JobTrainingTasksFragment.newInstance(app.getAcademy().getId(), memberId ,
                    jobTrainingId ,memberName, memberPhoto, pastCompletionsCount, actionBartitle, twoPane, jtType );
            // The pane is only reopened if it was visible before recreation; a new details
            // fragment is still placed in the container either way.
            if (secondFragmentVisible) {
                showDetailPane();
            }
            FragmentTransaction fTransaction = fManager.beginTransaction();
            // replace swaps out any restored details fragment, so the container holds only the
            // rebuilt one.
            fTransaction.replace(ViewIds.detailsContainer, details, "details");
            fTransaction.commitNow();

            // Passes this activity, which implements TrainingTabsFragment.SelectionListener, along
            // with "members" and the training id and type.
            TrainingTabsFragment fragment = TrainingTabsFragment.newInstance("members", app.getAcademy().getId(), trainingId, jtType, activity);
            FragmentTransaction fTransaction2 = getSupportFragmentManager().beginTransaction();
            // In two-pane mode the list replaces whatever the container holds on every creation,
            // so a restored list is not kept underneath the new one.
            fTransaction2.replace(ViewIds.fragmentContainer,fragment,"listing");
            fTransaction2.commitNow();

        } else if (!loadsFirstTime) {
            // first time or the list has not been loaded yet
            TrainingTabsFragment fragment = TrainingTabsFragment.newInstance("members", app.getAcademy().getId(), trainingId, jtType, activity);
            FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
            // add is used here, and this branch is skipped after recreation, so the restored list
            // is not duplicated.
            fTransaction.add(ViewIds.fragmentContainer,fragment,"listing");
            fTransaction.commitNow();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        FragmentManager fManager = getSupportFragmentManager();
        // Only the first grant result is checked. Code 1 retries the download with the url, name
        // and extra that the details fragment stored before asking. Code 4 opens the file picker.
        // If no "details" fragment exists, nothing happens.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Second fragment is displayed
                Fragment f = fManager.findFragmentByTag("details");
                if (f != null) {
                    JobTrainingTasksFragment detailFragment = (JobTrainingTasksFragment) fManager.findFragmentByTag("details");
                    detailFragment.downloadFile(detailFragment.downloadUrl, detailFragment.downloadFileName, detailFragment.downloadExtra);
                }
            }
        } else if (requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Fragment f = fManager.findFragmentByTag("details");

                // only if the second fragment is displayed
                if (f != null) {
                    JobTrainingTasksFragment jFragment = (JobTrainingTasksFragment) fManager.findFragmentByTag("details");
                    jFragment.pickFile();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isSecondFragmentVisible",secondFragmentVisible);
        // Always true, so any recreation in single-pane mode skips adding a new list in onCreate.
        outState.putBoolean("loadsFirstTime" ,true);
        outState.putInt("jtId",trainingId);
        outState.putBoolean("canSeeEvaluation",canSeeEvaluation);
        outState.putString("actionBarTitle",actionBarTitle);
        outState.putInt("jtType",jtType);
    }
}
