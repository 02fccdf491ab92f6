/*
 * Builds a feedback request from the form fields and device details and posts it on a background
 * AsyncTask. The task's result comes back on the main thread, where it clears the sending flag and
 * publishes success or failure on the sent LiveData. Callers observe getSending to lock the form
 * while a request runs and getSent to react to the outcome.
 */
package core.schoox.app_rating;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends the feedback of the rating form as a support message. "sending" is true while the
 * request runs; "sent" receives true on success and false on failure.
 */
public class RatingViewModel extends AndroidViewModel {

    private final MutableLiveData<Boolean> sending = new MutableLiveData<>();
    private final MutableLiveData<Boolean> sent = new MutableLiveData<>();

    public RatingViewModel(@NonNull Application application) {
        super(application);
        // Starts at false so observers of sending see a defined value before any request.
        sending.setValue(false);
    }

    public LiveData<Boolean> getSending() {
        return sending;
    }

    public LiveData<Boolean> getSent() {
        return sent;
    }

    /**
     * The e-mail is sent only when the user allowed being contacted.
     */
    public void sendFeedback(String name, String comment, String email, boolean contactAllowed) {
        // A second submit while one is running is ignored, so a double tap sends one message.
        if (Boolean.TRUE.equals(sending.getValue())) {
            return;
        }
        sending.setValue(true);
        HashMap<String, String> params = new HashMap<>();
        params.put("subject", "feedback");
        params.put("name", name == null ? "" : name);
        params.put("email", contactAllowed && email != null ? email : "");
        params.put("comment", comment == null ? "" : comment);
        params.put("deviceInfo", Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
        // academyId is added only when an academy is loaded; otherwise the key is absent from the
        // request.
        if (Application_Schoox.getInstance().getAcademy() != null) {
            params.put("academyId", String.valueOf(Application_Schoox.getInstance().getAcademy().getAcademyId()));
        }
        new SendFeedbackTask(params, sending, sent).execute();
    }

    /**
     * Static and given only the parameters and the two LiveData objects, so the task holds no
     * reference to the view model or an activity.
     */
    private static class SendFeedbackTask extends AsyncTask<Void, Void, Boolean> {
        private final HashMap<String, String> params;
        private final MutableLiveData<Boolean> sending;
        private final MutableLiveData<Boolean> sent;

        SendFeedbackTask(HashMap<String, String> params, MutableLiveData<Boolean> sending, MutableLiveData<Boolean> sent) {
            this.params = params;
            this.sending = sending;
            this.sent = sent;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            String url = SchooxUtils.mobileApiUrl + "help/ticket_mobile.php";
            String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
            // A null response counts as failure.
            if (response == null) {
                return false;
            }
            try {
                // Success means the JSON field "message" equals ok ignoring case and surrounding
                // spaces, e.g. {"message":" OK "} gives true; a missing field or a non-JSON body
                // throws, is logged and counts as failure.
                return new JSONObject(response).getString("message").trim().equalsIgnoreCase("ok");
            } catch (Exception e) {
                SchooxUtils.logError(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread, where setValue is allowed; sending is cleared before sent
            // fires, so an observer of sent already sees the form unlocked.
            sending.setValue(false);
            sent.setValue(result);
        }
    }
}
