/*
 * Loads a member's past completions of a job training in the background and shows them as a list,
 * and downloads attached files on request. onCreate reads the training id, member id and type from
 * the intent or saved state, then starts the load. On success the callback hides the progress bar
 * and builds a RecyclerView adapter. Taps on files come back through onDownload. That method
 * checks connectivity and storage write permission, and asks for the permission with code 1 when
 * it is missing. The permission result then replays onDownload with the stored file url and name.
 */
package core.schoox.job_training_new;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class Activity_JobTrainingPastCompletions extends SchooxActivity implements SubmissionListAdapter.FileDownloadListener {
    private int trainingId;
    private long memberId;
    private int jtType;
    private ProgressBar progressBar;
    /**
     * These hold the last requested download so it can be replayed once permission is granted.
     */
    private String fileUrl, fileName;

    /**
     * Receives the past completions once they are loaded
     */
    private JobTrainingResponseParser.JobCallback<TraineeTaskList,Object> loadCallback = new JobTrainingResponseParser.JobCallback<TraineeTaskList, Object>() {
        @Override
        public void onSuccess(AsyncTask task, TraineeTaskList items) {
            // The progress bar is hidden before the list is built from the items returned by the
            // task.
            progressBar.setVisibility(View.GONE);
            showCompletions(items.getItems());
        }

        @Override
        public void onError(AsyncTask task,Object error) {
            SchooxUtils.showNetworkError((Activity_JobTrainingPastCompletions.this));
        }

        @Override
        public void onCancel(AsyncTask task) {

        }
    };

    /**
     * Loads the past completions
     */
    private void loadCompletions() {
        progressBar.setVisibility(View.VISIBLE);
        // The academy id is taken from the application singleton, and this runs on every onCreate,
        // including after recreation.
        JobTrainingResponseParser.PastAssignmentsTask loadTask = new JobTrainingResponseParser.PastAssignmentsTask(loadCallback,Application_Schoox.getInstance().getAcademy().getId(),trainingId,memberId, jtType);
        loadTask.execute();
    }

    /**
     * Recyclerview setup
     * @param tasks List of tasks that were already completed
     */
    private void showCompletions(ArrayList<TaskRecord> tasks) {
        // A new adapter is made on each successful load; this activity is its listener, so file
        // taps arrive at onDownload.
        SubmissionListAdapter adapter = new SubmissionListAdapter();
        adapter.setItems(tasks);
        adapter.setListener(this);
        RecyclerView rv = (RecyclerView)findViewById(ViewIds.recyclerView);
        rv.setAdapter(adapter);
        // A LinearLayoutManager lays out the completions as a single vertical list.
        rv.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityJobTrainingPastCompletions);

        if (savedInstanceState == null) {
            // Each value falls back to 0 when its extra is missing.
            trainingId = getIntent().getIntExtra("jtId", 0);
            memberId = getIntent().getLongExtra("memberId",0);
            jtType = getIntent().getIntExtra("jtType",0);
        } else {
            trainingId = savedInstanceState.getInt("jtId", 0);
            memberId = savedInstanceState.getLong("memberId",0);
            jtType = savedInstanceState.getInt("jtType",0);
        }

        setActionBarTitle(SchooxUtils.translate("Past Completions"));
        progressBar = (ProgressBar)findViewById(ViewIds.progressBar);
        loadCompletions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Replaying onDownload checks connectivity again, then finds the permission
                // granted and starts the download.
                onDownload(fileUrl,fileName);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("jtId", trainingId);
        outState.putLong("memberId", memberId);
        outState.putInt("jtType",jtType);
    }

    @Override
    public void onDownload(String fUrl,String fName) {
        fileUrl = fUrl;
        fileName = fName;
        // When offline, only a snackbar is shown, though the url and name have already been stored
        // above.
        if (!SchooxUtils.isOnline()) {
            SchooxUtils.showSnackbar(this, "Enable internet connection to download");
        } else {
            int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED) {
                SchooxUtils.downloadFile(this, fileUrl, fileName, null, false);
                SchooxUtils.showSnackbar(this, "Please check your downloads");
            } else {
                // Passes 1, the code that onRequestPermissionsResult checks before retrying.
                PermissionHelper.requestPermission(this,1);
            }
        }
    }

}
