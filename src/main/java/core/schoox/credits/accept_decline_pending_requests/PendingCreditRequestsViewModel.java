/*
 * Each public call sets loadingState on the main thread, puts the academy and member (as "userId")
 * into a form map and starts an AsyncTask that posts that map to the actions endpoint. The task's
 * onPostExecute, back on the main thread, clears loadingState and then publishes its outcome: a
 * load puts a MemberRequests, or null on failure, into requests, while an answer puts an
 * ActionResult into actionResult. The LiveData fields are the only state the tasks share, so a
 * screen observes both to follow loads and answers.
 */
package core.schoox.credits.accept_decline_pending_requests;

import android.app.Application;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Loads one member's credit requests (pending and accepted) and accepts or declines a pending
 * one. "loadingState" is true while a request runs; results come through LiveData.
 */
public class PendingCreditRequestsViewModel extends AndroidViewModel {

    /**
     * Appended to SchooxUtils.mobileApiUrl; the "action" query parameter added by each task picks
     * the server operation.
     */
    private static final String ENDPOINT = "academies/panel/ajax/actions.php";

    /**
     * Both lists of one member; null lists mean the load failed.
     */
    public static class MemberRequests {
        /**
         * A reply whose "data" lacks an array still gives an empty list here, since listFromJson
         * turns a null array into one.
         */
        public final List<PendingCreditRequest> pending;
        public final List<PendingCreditRequest> accepted;

        MemberRequests(List<PendingCreditRequest> pending, List<PendingCreditRequest> accepted) {
            this.pending = pending;
            this.accepted = accepted;
        }
    }

    /**
     * The outcome of accepting or declining one request.
     */
    public static class ActionResult {
        public final PendingCreditRequest request;
        /**
         * Echoes the accept flag the caller passed, whatever the outcome; success alone tells
         * whether the server took it.
         */
        public final boolean accepted;
        public final boolean success;

        ActionResult(PendingCreditRequest request, boolean accepted, boolean success) {
            this.request = request;
            this.accepted = accepted;
            this.success = success;
        }
    }

    /**
     * setValue is used on all three, so they may only be changed on the main thread.
     */
    private final MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    private final MutableLiveData<MemberRequests> requests = new MutableLiveData<>();
    private final MutableLiveData<ActionResult> actionResult = new MutableLiveData<>();

    public PendingCreditRequestsViewModel(@NonNull Application application) {
        super(application);
        // Set here so an observer reads false before any request has started.
        loadingState.setValue(false);
    }

    public LiveData<Boolean> getLoadingState() {
        return loadingState;
    }

    public LiveData<MemberRequests> getRequests() {
        return requests;
    }

    public LiveData<ActionResult> getActionResult() {
        return actionResult;
    }

    /**
     * Must run on the main thread, as it calls setValue before starting the task.
     */
    public void loadRequests(long academyId, long memberId) {
        loadingState.setValue(true);
        HashMap<String, String> params = new HashMap<>();
        params.put("academyId", String.valueOf(academyId));
        params.put("userId", String.valueOf(memberId));
        new LoadTask(params).execute();
    }

    /**
     * accept true accepts the request, false declines it.
     */
    public void answerRequest(long academyId, long memberId, PendingCreditRequest request, boolean accept) {
        loadingState.setValue(true);
        HashMap<String, String> params = new HashMap<>();
        params.put("academyId", String.valueOf(academyId));
        params.put("userId", String.valueOf(memberId));
        // getId is 0 when the request's JSON had no "id", and 0 is sent as is.
        params.put("requestId", String.valueOf(request.getId()));
        new AnswerTask(params, request, accept).execute();
    }

    private class LoadTask extends AsyncTask<Void, Void, MemberRequests> {
        private final HashMap<String, String> params;

        LoadTask(HashMap<String, String> params) {
            this.params = params;
        }

        @Override
        protected MemberRequests doInBackground(Void... voids) {
            String url = SchooxUtils.mobileApiUrl + ENDPOINT + "?action=getPendingRequestsByUser";
            String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
            // A null reply publishes a null MemberRequests, which the screen reads as a failed
            // load.
            if (response == null) {
                return null;
            }
            try {
                // getJSONObject throws when the reply is not JSON or has no "data" object; the
                // catch below then returns null.
                JSONObject data = new JSONObject(response).getJSONObject("data");
                return new MemberRequests(PendingCreditRequest.listFromJson(data.optJSONArray("pending")),
                        PendingCreditRequest.listFromJson(data.optJSONArray("accepted")));
            } catch (Exception e) {
                SchooxUtils.logError(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(MemberRequests result) {
            loadingState.setValue(false);
            requests.setValue(result);
        }
    }

    private class AnswerTask extends AsyncTask<Void, Void, Boolean> {
        private final HashMap<String, String> params;
        private final PendingCreditRequest request;
        private final boolean accept;

        AnswerTask(HashMap<String, String> params, PendingCreditRequest request, boolean accept) {
            this.params = params;
            this.request = request;
            this.accept = accept;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // For example, accept true gives "...actions.php?action=acceptPendingRequest", and
            // false gives "...?action=declinePendingRequest".
            String url = SchooxUtils.mobileApiUrl + ENDPOINT + "?action=" + (accept ? "acceptPendingRequest" : "declinePendingRequest");
            String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
            if (response == null) {
                return false;
            }
            try {
                // Status 0 is success, as in the other credit actions.
                return new JSONObject(response).optInt("status", 1) == 0;
            } catch (Exception e) {
                SchooxUtils.logError(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // success is never null, since doInBackground returns only true or false, so the
            // ActionResult constructor can unbox it.
            loadingState.setValue(false);
            actionResult.setValue(new ActionResult(request, accept, success));
        }
    }
}
