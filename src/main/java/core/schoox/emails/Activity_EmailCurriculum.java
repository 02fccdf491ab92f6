/*
 * Opens a curriculum card from an emailed link, first fetching the curriculum from the server to
 * learn whether it is enrollable. restoreFromUri parses "acadId" and "tpId". loadContent starts
 * CurriculumCardTask only for a non-negative plan id and an academy that checkAcademy accepts. The
 * task requests the card, parses it into a Curriculum, and stores it in the curriculum field. Only
 * then does it call openTarget, which reads that field to choose the launch flag. Only the two ids
 * are kept in saved state; the Curriculum object is not saved.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import core.schoox.curricula.Activity_CurriculumCard;
import core.schoox.curricula.Curriculum;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

public class Activity_EmailCurriculum extends Activity_EmailBase {

    private int academyId;
    private int trainingPlanId;

    /**
     * Set only by CurriculumCardTask after a successful parse; openTarget reads it, so openTarget
     * must run only after that.
     */
    private Curriculum curriculum;

    @Override
    protected Bundle buildArguments() {
        Bundle bundle = super.buildArguments();
        bundle.putInt("acadId", academyId);
        bundle.putInt("tpId", trainingPlanId);
        return bundle;
    }

    @Override
    protected void trackLaunch(Bundle arguments) {
        SchooxUtils.setNavBundle(arguments);
    }

    @Override
    protected void loadContent() {
        // A link that could not be read has already shown its error.
        if (trainingPlanId < 0 || !checkAcademy(academyId))
            return;

        new CurriculumCardTask(academyId, trainingPlanId).execute();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("acadId", academyId);
        outState.putInt("tpId", trainingPlanId);
    }

    @Override
    protected void openTarget() {
        super.openTarget();
        Intent launchIntent = new Intent(this, Activity_CurriculumCard.class);
        // The card screen receives the training plan id under the plain key "id".
        launchIntent.putExtra("id", trainingPlanId);

        // Enrollable curricula are opened with the "available" flag, the others with "enrolled";
        // exactly one of the two is set.
        if (curriculum.isEnrollable())
            launchIntent.putExtra("available", true);
        else
            launchIntent.putExtra("enrolled", true);

        // With "retry" set, the card becomes the root of a fresh task, clearing whatever was open
        // before.
        if (super.buildArguments().getBoolean("retry"))
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(launchIntent);
        finish();
    }

    @Override
    protected void restoreFromBundle(Bundle savedInstanceState) {
        super.restoreFromBundle(savedInstanceState);
        // Only the ids come back from saved state; the curriculum has to be fetched again before
        // openTarget can use it.
        academyId = savedInstanceState.getInt("acadId");
        trainingPlanId = savedInstanceState.getInt("tpId");
    }

    @Override
    protected void restoreFromUri(Uri uri) {
        super.restoreFromUri(uri);
        // A missing or bad "acadId" or "tpId" here makes parseInt throw; an error is shown instead.
        try {
            academyId = Integer.parseInt(uri.getQueryParameter("acadId"));
            trainingPlanId = Integer.parseInt(uri.getQueryParameter("tpId"));
        } catch (NumberFormatException e) {
            SchooxUtils.logError(e);
            // -1 makes loadContent return early. academyId keeps its parsed value when only "tpId"
            // was bad.
            trainingPlanId = -1;
            showErrorDialog(SchooxUtils.translate("Something unexpected happened"));
        }
    }

    /**
     * Fetches the curriculum card as raw text and hands it to onPostExecute, which decides between
     * no access, opening the card, a retry dialog, or a snackbar.
     */
    private class CurriculumCardTask extends AsyncTask<String, Void, String> {
        private final int academyId;
        private final int trainingPlanId;

        public CurriculumCardTask(int academyId, int trainingPlanId) {
            this.academyId = academyId;
            this.trainingPlanId = trainingPlanId;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // For academy 7 and plan 15 the query ends in "acadId=7&start=0&limit=20&tpId=15".
                String url = SchooxUtils.mobileApiUrl + "mobile/tp.php?action=get_curriculum_card_2&" +
                        "acadId=" + Integer.toString(academyId) +"&" +
                        "start=0&limit=20&" +
                        "tpId=" + trainingPlanId;
                return ApiClient.INSTANCE.executeGet(Activity_EmailCurriculum.this, url, true);
            } catch (NullPointerException e) {
                SchooxUtils.logError(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String jsonArray) {
            Activity_EmailCurriculum activity = Activity_EmailCurriculum.this;

            // An error body (plain "error" or an "error" key), or an empty JSON array, means no
            // access; a null body falls through to the parse branch.
            if ((jsonArray != null &&
                    (isErrorResponse(jsonArray) || jsonArray.trim().equalsIgnoreCase("[]"))))
                activity.showErrorDialog(SchooxUtils.translate("You have no access to this curriculum"));
            else {
                Curriculum mCurriculum = null;
                try {
                    // A parse exception is ignored and leaves mCurriculum null, which is then
                    // handled like any other failed parse.
                    mCurriculum = getCourseParser().parseCurriculum(jsonArray, null);
                } catch (Exception e) { }

                // Checks run in this order: a parsed curriculum opens the card; otherwise no
                // network offers a retry; otherwise a generic snackbar is shown.
                if (mCurriculum != null) {
                    // Stored before openTarget because openTarget reads curriculum.isEnrollable().
                    curriculum = mCurriculum;
                    activity.openTarget();
                }
                else if (!SchooxUtils.hasNetwork(activity)) {
                        showRetryDialog();
                } else
                    SchooxUtils.showSnackbar(activity, SchooxUtils.translate("Something unexpected happened"));
            }
        }
    }
}
