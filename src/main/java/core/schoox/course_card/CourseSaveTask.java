/*
 * Sends a course's configurator to the server as a form POST off the UI thread and reports back on
 * the UI thread. doInBackground flattens the configurator into indexed bracket keys, onPostExecute
 * sends a non-null reply to onSuccess and a null one to onError, and a cancelled task reaches
 * onCancelled instead. The execute arguments are not read.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Saves a course's step configuration (sequence, scheduler and each step's place, state and
 * unlock days) and hands the raw reply to the callback; a failed request reports an error.
 */
public class CourseSaveTask extends AsyncTask<String, Void, String> {

    private final AccessCallback<String, Object> callback;
    private final int courseId;
    private final CourseConfigurator configurator;

    public CourseSaveTask(int courseId, CourseConfigurator configurator, AccessCallback<String, Object> callback) {
        this.courseId = courseId;
        this.configurator = configurator;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... strings) {
        String url = SchooxUtils.mobileApiUrl + "course/panel/actions/actions.php?action=saveConfigurator";
        HashMap<String, String> params = new HashMap<>();
        params.put("cid", Integer.toString(courseId));
        params.put("sequence", Integer.toString(configurator.getSequence()));
        params.put("scheduler", Integer.toString(configurator.getScheduler()));
        List<CourseStep> steps = configurator.getSteps();
        // The list index i builds the keys, so two steps give steps[0][...] and steps[1][...]; the
        // position sent is each step's own getPosition(), not i.
        for (int i = 0; i < steps.size(); i++) {
            CourseStep step = steps.get(i);
            params.put("steps[" + i + "][id]", Integer.toString(step.getId()));
            params.put("steps[" + i + "][type]", Integer.toString(step.getType()));
            params.put("steps[" + i + "][position]", Integer.toString(step.getPosition()));
            // The flag is sent as "1" or "0", not as a Java boolean string.
            params.put("steps[" + i + "][enabled]", step.isEnabled() ? "1" : "0");
            params.put("steps[" + i + "][unlock_days]", Integer.toString(step.getUnlockDays()));
        }
        return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
    }

    @Override
    protected void onPostExecute(String result) {
        // A null reply carries no detail, so the error is reported with a null payload.
        if (result != null) {
            callback.onSuccess(this, result);
        } else {
            callback.onError(this, null);
        }
    }

    @Override
    protected void onCancelled() {
        callback.onCancelled(this);
    }
}
