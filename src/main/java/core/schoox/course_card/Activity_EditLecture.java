/*
 * Loads a course's lectures and settings through a CourseFetchTask, puts the result in a
 * CourseLecturesFragment tagged "lectures", and on Save posts the lecture ids, in the fragment's
 * current order, together with the settings through a CardActionTask. The activity listens to both
 * tasks: onItemLoaded places the fragment, while onActionResult and onActionFailed end a save. The
 * save button stays disabled until a fragment is shown and while a save request runs. A successful
 * save sends a local "update-course" broadcast and closes the screen.
 */
package core.schoox.course_card;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits a course's lectures: loads the course's steps and settings, shows them in a
 * CourseLecturesFragment, and saves the lecture order and the settings back to the server.
 */
public class Activity_EditLecture extends SchooxActivity implements CardActionListener {
    /**
     * Tag under which the lectures fragment is added; onCreate and saveLectures both find the
     * fragment by it.
     */
    private static final String LECTURES_TAG = "lectures";
    private int courseId;
    private ProgressBar progressBar;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_edit_lecture);
        // On first start the id comes from the intent extra (0 if absent); after recreation it
        // comes from the value written in onSaveInstanceState.
        courseId = savedInstanceState == null ? getIntent().getIntExtra("courseId", 0) : savedInstanceState.getInt("courseId");

        setToolbarTitle(SchooxUtils.translate("Edit Lectures"));
        enableHomeButton();

        progressBar = (ProgressBar) findViewById(ViewIds.progress_bar);
        saveButton = (Button) findViewById(ViewIds.save_button);
        saveButton.setText(SchooxUtils.translate("Save"));
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLectures();
            }
        });

        // A fragment that survived recreation already holds the lectures, possibly edited, so
        // nothing is fetched and saving is allowed at once; only a fresh start requests the
        // course.
        if (getSupportFragmentManager().findFragmentByTag(LECTURES_TAG) == null) {
            progressBar.setVisibility(View.VISIBLE);
            registerTask(new CourseFetchTask(this).execute(SchooxUtils.mobileApiUrl, "mobile/course_edit.php?action=get_course_lectures&courseId=" + courseId));
        } else {
            saveButton.setEnabled(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("courseId", courseId);
    }

    /**
     * Reads the settings and the lecture order from the shown fragment, so unsaved reordering is
     * what gets sent; with no fragment yet nothing is sent. Example body:
     * {"courseId":12,"downloadDocs":…,"seek":…,"sequence":…,"lectures":[5,3,9]}, with ids in list
     * order.
     */
    private void saveLectures() {
        CourseLecturesFragment fragment = (CourseLecturesFragment) getSupportFragmentManager().findFragmentByTag(LECTURES_TAG);
        if (fragment == null) {
            return;
        }
        CourseStepsData data = fragment.getCourseLecture();
        JSONObject body = new JSONObject();
        try {
            body.put("courseId", courseId);
            body.put("downloadDocs", data.getDownloadDocs());
            body.put("seek", data.getSeek());
            body.put("sequence", data.getSequence());
            CourseVisibility visibility = data.getVisibility();
            // The four visibility flags are sent only when the data carries a visibility object;
            // otherwise those keys are left out of the body.
            if (visibility != null) {
                body.put("employees", visibility.isEmployeesSelected());
                body.put("instructors", visibility.isInstructorsSelected());
                body.put("fastForwardDisabled", visibility.isFastForwardDisabled());
                body.put("downloadAllowed", visibility.isDownloadAllowed());
            }
            JSONArray lectures = new JSONArray();
            for (CourseElement lecture : fragment.getLectures()) {
                lectures.put(lecture.getId());
            }
            body.put("lectures", lectures);
        } catch (JSONException e) {
            // Returning here happens before the button is disabled, so the screen stays usable
            // after a JSON failure.
            SchooxUtils.logError(e);
            return;
        }
        // Disabled while the request runs; both result callbacks enable it again.
        saveButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        registerTask(new CardActionTask(this).execute(SchooxUtils.mobileApiUrl + "mobile/course_edit.php?action=save_course_lectures", body.toString()));
    }

    @Override
    public void onItemLoaded(CourseStepsData data) {
        progressBar.setVisibility(View.GONE);
        // Null means the fetch failed; no fragment is added, so the save button stays disabled.
        if (data == null) {
            SchooxUtils.showNetworkError(this);
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(ViewIds.content_container, CourseLecturesFragment.newInstance(this, data, courseId), LECTURES_TAG)
                .commit();
        saveButton.setEnabled(true);
    }

    @Override
    public void onActionResult(String result) {
        progressBar.setVisibility(View.GONE);
        saveButton.setEnabled(true);
        try {
            // A save counts as done only for a non-null reply that parses as a JSON object without
            // an "error" key; a null reply, an error key or unparseable text all reach the network
            // error below.
            if (result != null && !new JSONObject(result).has("error")) {
                Intent intent = new Intent("update-course");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                finish();
                return;
            }
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }
        SchooxUtils.showNetworkError(this);
    }

    @Override
    public void onActionFailed(String errorReportId, String message) {
        progressBar.setVisibility(View.GONE);
        saveButton.setEnabled(true);
        SchooxUtils.showNetworkError(this);
    }

    @Override
    public void onMessage(String message) {
        SchooxUtils.showSnackbar(this, message);
    }
}
