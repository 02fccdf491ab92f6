/*
 * Runs the two server calls of the pending-requests screen on AsyncTasks and returns each result
 * through a new LiveData handed back to the caller. Both tasks post to the same actions endpoint
 * and differ only in the action name and parameters. onPreExecute fills those parameters on the
 * main thread before doInBackground sends them. A reply counts as success only when its "status"
 * is 0. On failure a load yields null and a cancel yields false, and a cancelled task posts null.
 */
package core.schoox.credits.pending_requests;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingRequestsApi {

    /**
     * The task starts at once. The returned LiveData stays empty until the task finishes and then
     * holds the parsed response or null.
     */
    public static LiveData<PendingRequestsResponse> loadCredits(long companyId,int tabIndex,long userId)
    {
        MutableLiveData<PendingRequestsResponse> results = new MutableLiveData<>();
        LoadCreditsTask task = new LoadCreditsTask(companyId,tabIndex,userId,results);
        task.execute();
        return results ;
    }

    public static LiveData<Boolean> cancelPendingRequest(long companyId,long userId,long pendingRequestId)
    {
        MutableLiveData<Boolean> results = new MutableLiveData<>();
        CancelPendingCreditTask task = new CancelPendingCreditTask(companyId,userId,pendingRequestId,results);
        task.execute();
        return results ;
    }

    private static class LoadCreditsTask extends AsyncTask<Void,Void,PendingRequestsResponse>
    {
        private String endpointUrl =  SchooxUtils.mobileApiUrl+"profile/ajax/actions.php" ;
        public static String ACTION_NAME = "getCredits" ;
        private final HashMap<String,String> params = new HashMap<>() ;
        private final long acadId ;
        /**
         * Holds the screen's tab index, which is sent as the "cycle" parameter.
         */
        private final int cycle ;
        private final long userId ;
        private final MutableLiveData<PendingRequestsResponse> resultLiveData ;

        LoadCreditsTask(long acadId,int cycle,long userId,MutableLiveData<PendingRequestsResponse> results)
        {
            this.acadId = acadId ;
            this.cycle = cycle ;
            this.userId = userId ;
            this.resultLiveData = results ;
        }

        @Override
        protected PendingRequestsResponse doInBackground(Void... voids) {
            String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), endpointUrl, 1, params, null, true);
            try {
                JSONObject json = new JSONObject(response) ;
                // A missing status reads as -1, so it is handled like any other non-zero status.
                if (json.optInt("status",-1)!=0)
                {
                    return null ;
                }
                // A missing "data" object gives null.
                JSONObject data = json.optJSONObject("data") ;
                if (data == null)
                {
                    return null ;
                }
                return PendingRequestsResponse.parse(data) ;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached only after a JSON parse error.
            return null ;
        }

        @Override
        protected void onPostExecute(PendingRequestsResponse data) {
            super.onPostExecute(data);
            resultLiveData.postValue(data);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Posting null lets observers handle a cancelled load the same way as a failed one.
            resultLiveData.postValue(null);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("acadId", String.valueOf(acadId));
            params.put("action", ACTION_NAME);
            params.put("cycle", String.valueOf(cycle));
            params.put("userId", String.valueOf(userId));
        }
    }

    private  static class CancelPendingCreditTask extends AsyncTask<Void,Void,Boolean>
    {
        private String endpointUrl =  SchooxUtils.mobileApiUrl+"profile/ajax/actions.php" ;
        public static String ACTION_NAME = "cancelPendingCredit" ;
        private final HashMap<String,String> params = new HashMap<>() ;
        private final long acadId ;
        private final long userId ;
        private final long sourceId ;
        private final MutableLiveData<Boolean> resultLiveData ;

        CancelPendingCreditTask(long acadId,long userId,long sourceId,MutableLiveData<Boolean> results)
        {
            this.acadId = acadId ;
            this.userId = userId ;
            this.sourceId = sourceId ;
            this.resultLiveData = results ;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), endpointUrl, 1, params, null, true);
            try {
                JSONObject json = new JSONObject(response) ;
                // Only the status is checked, and the rest of the reply is ignored.
                if (json.optInt("status",-1)!=0)
                {
                    return false ;
                }
                return true ;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false ;
        }

        @Override
        protected void onPostExecute(Boolean data) {
            super.onPostExecute(data);
            resultLiveData.postValue(data);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            resultLiveData.postValue(null);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("acadId", String.valueOf(acadId));
            params.put("action", ACTION_NAME);
            params.put("userId", String.valueOf(userId));
            // The id of the pending request goes to the server as "sourceId".
            params.put("sourceId", String.valueOf(sourceId));
        }
    }
}
