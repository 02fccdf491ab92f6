/*
 * Opens a job-training screen from an email link. restoreFromUri reads acadId, the job id (from
 * "jid" or "training_id"), jtType, and whether the link points to the dashboard training page.
 * loadContent then requests the job-training list, and JobTrainingLoader picks the training whose
 * id matches jobId before calling openTarget. openTarget sends dashboard links to the members
 * listing when the training is active, visible trainings to the members screen, and locked
 * trainings to the user's own task list. The dashboard path string itself is used as the bundle
 * key for the dashboard flag.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import core.schoox.dashboard.employees.job_training.Activity_JobTrainingDashboardMembersListing;
import core.schoox.job_training.TrainingLevel;
import core.schoox.job_training_new.Activity_JobTrainingMembers;
import core.schoox.job_training_new.Activity_JobTrainingTasks;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class Activity_EmailJobTraining extends Activity_EmailBase {

    private int acadId;
    private int jobId;
    /**
     * 0 when the link has no jtType; it is sent in the request and passed to every target screen.
     */
    private int jobType;
    /**
     * Set by JobTrainingLoader just before openTarget. openTarget reads it in the dashboard,
     * visible and locked branches, so openTarget must only run after a successful load.
     */
    private TrainingLevel training;
    /**
     * Index of the chosen training in the most recently loaded list.
     */
    private int memberPosition;
    private boolean fromDashboard = false;

    @Override
    protected Bundle buildArguments() {
        Bundle bundle = super.buildArguments();
        bundle.putInt("acadId", acadId);
        bundle.putInt("jid", jobId);
        bundle.putInt("jtType", jobType);
        // The key is the dashboard path string, and restoreFromBundle reads the flag back under
        // the same key.
        bundle.putBoolean("/academies/panel/dashboard2/employees/training.php", fromDashboard);
        return bundle;
    }

    @Override
    protected void trackLaunch(Bundle bundle) {
        SchooxUtils.setCourseBundle(bundle);
    }

    @Override
    protected void loadContent() {
        // Skips the request when the job id was missing, in which case an error dialog is already
        // shown, or when checkAcademy rejects the academy.
        if (jobId < 0 || !checkAcademy(acadId)) {
            return;
        }
        String jobTrainingUrl = SchooxUtils.mobileApiUrl + "ajax/ojt/actions.php?action=getJobTraining&page=jobTrainings&acadId=" + acadId + "&jid=" + jobId + "&jtType=" + jobType;
        new JobTrainingLoader(jobTrainingUrl).execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("acadId", acadId);
        outState.putInt("jid", jobId);
        outState.putInt("jtType", jobType);
    }

    @Override
    protected void openTarget() {
        super.openTarget();

        Intent intent = null;
        Bundle bundle = new Bundle();
        // -1 marks an acadId the link failed to supply. This branch returns before finish, unlike
        // every other branch.
        if (acadId == -1) {
            showErrorDialog(SchooxUtils.translate("Something unexpected happened"));
            return;
        } else if (fromDashboard) {
            if (training.isActive()) {
                intent = new Intent(Activity_EmailJobTraining.this, Activity_JobTrainingDashboardMembersListing.class);
                bundle.putInt("jobTrainingId", training.getId());
                bundle.putString("jobTrainingName", training.getName());
                bundle.putInt("jobTrainingTasks", 0);
                bundle.putLong("courseId", 0);
                bundle.putInt("jtType", jobType);
            } else {
                SchooxUtils.showSnackbar(this, SchooxUtils.translate("Something unexpected happened"));
            }
        } else if (training.isVisible()) {
            intent = new Intent(Activity_EmailJobTraining.this, Activity_JobTrainingMembers.class);
            bundle.putSerializable("training", training);
            bundle.putString("actionBarTitle", training.getName());
            bundle.putString("jtTitle", training.getName());
            bundle.putInt("jtId", training.getId());
            // Evaluation is allowed only when the training's level is exactly 1.
            bundle.putBoolean("canSeeEvaluation", (training.getLevel() == 1));
            bundle.putInt("jtType", jobType);
        } else if (training.isLocked()) {
            // The name falls back to the translated "Profile", and the photo falls back to an
            // empty string, from the stored auth preferences.
            String displayname = SchooxUtils.getAuthPrefs(this).getString("name", SchooxUtils.translate("Profile"));
            String image = SchooxUtils.getAuthPrefs(this).getString("imageUrl", "");
            // Empty, one-character or folder-like values (ending in "/") are replaced with a
            // default image. Spaces are then percent-encoded, so "a b.png" becomes "a%20b.png".
            if (image.length() == 0 || image.length() == 1 || image.endsWith("/")) {
                image = "https://www.schoox.com/user/images/no-user-image_small.gif";
            }
            if (image.contains(" ")) {
                image = image.replace(" ", "%20");
            }

            intent = new Intent(Activity_EmailJobTraining.this, Activity_JobTrainingTasks.class);
            bundle.putInt("jtId", training.getId());
            bundle.putInt("jtType", jobType);
            bundle.putString("jtTitle", training.getName());
            bundle.putString("actionBarTitle", training.getName());
            bundle.putBoolean("canSeeEvaluation", (training.getLevel() == 1));
            // The member is the signed-in user, so the tasks screen is opened for that user's own
            // tasks.
            bundle.putLong("memberId", SchooxUtils.getUserId());
            bundle.putString("memberName", displayname);
            bundle.putString("memberPhoto", image);
        } else {
            SchooxUtils.showSnackbar(this, SchooxUtils.translate("Something unexpected happened"));
        }

        // intent stays null in the snackbar branches, so nothing starts. The activity still
        // finishes below.
        if (intent != null) {
            intent.putExtras(bundle);
            if (super.buildArguments().getBoolean("retry")) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(intent);
        }

        finish();
    }


    @Override
    protected void restoreFromBundle(Bundle savedInstanceState) {
        super.restoreFromBundle(savedInstanceState);
        acadId = savedInstanceState.getInt("acadId");
        jobType = savedInstanceState.getInt("jtType");
        jobId = savedInstanceState.getInt("jid");
        // getInt defaults to 0 here, so the academy fallback applies only when -1 was stored.
        if (acadId == -1) {
            acadId = ((Application_Schoox) getApplicationContext()).getAcademy().getId();
        }
        fromDashboard = savedInstanceState.getBoolean("/academies/panel/dashboard2/employees/training.php");
    }

    @Override
    protected void restoreFromUri(Uri uri) {
        super.restoreFromUri(uri);
        try {
            acadId = Integer.parseInt(uri.getQueryParameter("acadId"));
        } catch (Exception e) {
            acadId = -1;
        }

        // "jid" is preferred; "training_id" is the alternative name, and if both are missing
        // an error is shown.
        jobId = getIntParam(uri, uri.getQueryParameter("jid") != null ? "jid" : "training_id", -1);
        if (jobId < 0)
            showErrorDialog(SchooxUtils.translate("Something unexpected happened"));

        if (uri.getQueryParameter("jtType") != null) {
            jobType = Integer.parseInt(uri.getQueryParameter("jtType"));
        } else {
            // Without a jtType parameter, the job type defaults to 0.
            jobType = 0;
        }

        // Compares the whole link in lower case, so a match anywhere in it, including differently
        // cased paths, counts as a dashboard link.
        fromDashboard = uri.toString().toLowerCase().contains("/academies/panel/dashboard2/employees/training.php");
    }

    private class JobTrainingLoader extends AsyncTask<String, Void, String> {

        private String url;

        public JobTrainingLoader(String url) {
            this.url = url;
        }

        @Override
        protected String doInBackground(String... urls) {
            // Returns the raw response; all parsing happens in onPostExecute, so its catch block
            // handles both null and malformed responses.
            return ApiClient.INSTANCE.executeGet(Activity_EmailJobTraining.this, url, true);
        }

        @Override
        protected void onPostExecute(String result) {
            Activity_EmailJobTraining activity = Activity_EmailJobTraining.this;

            try {
                // A null response throws here and lands in the catch, which offers a retry when
                // offline and shows the generic snackbar otherwise.
                JSONObject jsonObject = new JSONObject(result);
                int status = jsonObject.getInt("status");
                String message = jsonObject.getString("message");
                JSONObject data = jsonObject.getJSONObject("data");
                ArrayList<TrainingLevel> trainings = getCourseParser().parseTrainingLevels(data);
                // Requires both a 200 status and at least one training. Otherwise the server's
                // message is shown, or the generic text when the message is empty.
                if (status == 200 && !trainings.isEmpty()) {
                    int jobPosition = 0;
                    // Linear search by id. With ids [7, 12, 30] and jobId 12, jobPosition becomes
                    // 1. When nothing matches, it stays 0 and the first training is opened.
                    for (int i = 0; i < trainings.size(); i ++) {
                        if (trainings.get(i).getId() == jobId) {
                            jobPosition = i;
                            break;
                        }
                    }

                    memberPosition = jobPosition;
                    training = trainings.get(memberPosition);
                    openTarget();
                } else {
                    // The server's message is shown when SchooxUtils.nullIfEmpty does not reduce
                    // it to null.
                    if (SchooxUtils.nullIfEmpty(message) != null) {
                        SchooxUtils.showSnackbar(activity, message);
                    } else {
                        SchooxUtils.showSnackbar(activity, SchooxUtils.translate("Something unexpected happened"));
                    }
                }
            } catch (Exception e) {
                if (!SchooxUtils.hasNetwork(activity)) {
                    showRetryDialog();
                } else {
                    SchooxUtils.showSnackbar(activity, SchooxUtils.translate("Something unexpected happened"));
                }
            }
        }
    }
}
