/*
 * Hosts a single JobTrainingTasksFragment for one member of a job training on its own screen.
 * onCreate reads the training, member and display values from the intent on first start or from
 * the saved bundle afterwards. It then builds the fragment in single-pane form and puts it in the
 * container under the tag "tasks". onSaveInstanceState writes the same keys back. Permission
 * results with codes 1 and 4 are forwarded to that fragment to resume a download or reopen the
 * file picker.
 */
package core.schoox.job_training_new;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

/**
 * This is used to view the tasks of a member of a certain Job training.
 * The fragment that is used has all the logic, since the members activity also embeds it
 * in its details pane.
 */
public class Activity_JobTrainingTasks extends SchooxActivity {
    private Application_Schoox app;
    private int trainingId;
    private String trainingTitle;
    private String memberName,memberPhoto;
    private boolean canSeeEvaluation;
    private int pastCompletionCount;
    /**
     * memberId is a long and is read with getLong from both sources; a missing key gives 0.
     */
    private long memberId;
    private int jtType;
    private String actionBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityJobTrainingTasks);

        // Saved state is used after recreation; the intent extras are used only on first start.
        if (savedInstanceState != null) {
            trainingId = savedInstanceState.getInt("jtId");
            trainingTitle = savedInstanceState.getString("jtTitle");
            actionBarTitle = savedInstanceState.getString("actionBarTitle");
            canSeeEvaluation = savedInstanceState.getBoolean("canSeeEvaluation");
            memberName = savedInstanceState.getString("memberName");
            memberPhoto = savedInstanceState.getString("memberPhoto");
            pastCompletionCount = savedInstanceState.getInt("pastCompletionCount");
            memberId = savedInstanceState.getLong("memberId");
            // jtType falls back to 0 when the key is absent.
            jtType = savedInstanceState.getInt("jtType",0);
        } else {
            trainingId = getIntent().getExtras().getInt("jtId");
            trainingTitle = getIntent().getExtras().getString("jtTitle");
            actionBarTitle = getIntent().getExtras().getString("actionBarTitle");
            canSeeEvaluation = getIntent().getExtras().getBoolean("canSeeEvaluation");
            memberName = getIntent().getExtras().getString("memberName");
            memberPhoto = getIntent().getExtras().getString("memberPhoto");
            pastCompletionCount = getIntent().getExtras().getInt("pastCompletionCount");
            memberId = getIntent().getExtras().getLong("memberId");
            jtType = getIntent().getExtras().getInt("jtType",0);
        }

        app = (Application_Schoox) getApplication();

        setActionBarTitle(actionBarTitle);

        FragmentManager fManager = getSupportFragmentManager();
        // The two-pane argument is always false here, so the fragment runs in its single-pane
        // form.
        JobTrainingTasksFragment tasksFragment = JobTrainingTasksFragment.newInstance(app.getAcademy().getId(),memberId,trainingId,memberName,memberPhoto, pastCompletionCount,actionBarTitle,false,jtType);
        FragmentTransaction fTransaction = fManager.beginTransaction();
        // replace runs on every creation, so a restored "tasks" fragment is swapped for one built
        // from the current values instead of being stacked.
        fTransaction.replace(ViewIds.fragmentContainer,tasksFragment,"tasks");
        // commitNow makes the "tasks" tag findable at once by the permission handler below.
        fTransaction.commitNow();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        FragmentManager fManager = getSupportFragmentManager();
        // Only the first grant result is checked. Code 1 resumes the download using the url, name
        // and extra the fragment stored before asking. Code 4 opens the file picker. If no "tasks"
        // fragment exists, nothing happens.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Fragment f = fManager.findFragmentByTag("tasks");
                if (f != null) {
                    JobTrainingTasksFragment tasksFragment = (JobTrainingTasksFragment) fManager.findFragmentByTag("tasks");
                    tasksFragment.downloadFile(tasksFragment.downloadUrl, tasksFragment.downloadFileName, tasksFragment.downloadExtra);
                }
            }
        } else if (requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Fragment f = fManager.findFragmentByTag("tasks");
                if (f != null) {
                    JobTrainingTasksFragment tasksFragment = (JobTrainingTasksFragment) fManager.findFragmentByTag("tasks");
                    tasksFragment.pickFile();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read in onCreate's restore branch.
        outState.putInt("jtId", trainingId);
        outState.putString("jtTitle", trainingTitle);
        outState.putString("actionBarTitle",actionBarTitle);
        outState.putBoolean("canSeeEvaluation",canSeeEvaluation);
        outState.putString("memberName",memberName);
        outState.putString("memberPhoto",memberPhoto);
        outState.putInt("pastCompletionCount",pastCompletionCount);
        outState.putLong("memberId",memberId);
        outState.putInt("jtType",jtType);
    }
}
