/*
 * Sends a POST to the academy panel's assign action that registers a list of members to a group,
 * then reports the outcome through a callback on the main thread. The constructor stores the
 * inputs and onPreExecute turns them into form parameters. doInBackground posts those parameters,
 * and then onPostExecute or onCancelled decides which callback method runs. The params map is
 * filled before the background step reads it, so this order is needed.
 */
package core.schoox.groups;

import android.os.AsyncTask;

import core.schoox.job_training.TrainingEvaluation;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AssignGroupTask extends AsyncTask<Void, Void, String> {
    private int academyId;
    private int groupId;
    private List<TrainingEvaluation> members;
    private boolean priority;
    private int interval;
    private String message;
    private HashMap<String, String> params = new HashMap<String, String>();

    public final TaskCallback<Integer, Object> callback;

    AssignGroupTask(int academyId, int groupId, List<TrainingEvaluation> members, boolean priority,
                    int interval, String message, TaskCallback<Integer, Object> callback ) {
        this.callback = callback;
        this.academyId = academyId;
        this.groupId = groupId;
        // Copies the list, so later changes to the caller's list do not change which members are
        // sent.
        this.members = new ArrayList<TrainingEvaluation>(members);
        this.priority = priority;
        this.interval = interval;
        this.message = message;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String url = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?action=postAssign&page=individual";
        return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // The response body is not parsed: any non-null result counts as success and reports
            // 1.
            if (result !=null)
                callback.onSuccess(this, 1);
            else
                callback.onFailure(this, null);
        } catch (Exception e) {
            // An exception thrown from inside onSuccess also lands here, so onFailure may then run
            // after onSuccess.
            callback.onFailure(this, null);
        }
    }

    @Override
    protected void onCancelled() {
        callback.onCancel(this);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground, so params is complete when the request
        // reads it.
        params.put("academyId", Integer.toString(academyId));
        params.put("type", "group_register");
        params.put("id", Integer.toString(groupId));
        params.put("priority", String.valueOf(priority));
        params.put("interval", Integer.toString(interval));
        params.put("message", message);
        // Each member id goes under an indexed key; for example, members with ids 7 and 9 give
        // members[0]=7 and members[1]=9.
        for (int i = 0; i < members.size(); i++)
            params.put("members[" + i + "]", String.valueOf(members.get(i).getId()));
    }
}
