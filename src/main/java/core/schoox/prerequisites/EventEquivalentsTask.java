/*
 * Posts a request for the equivalents of an event in the background and delivers the parsed
 * response to an AsyncCallback. onPreExecute sets the URL and fills the form fields, and
 * doInBackground then sends them as a POST. Unlike the course variant, the ids travel in the
 * request body rather than the query string.
 */
package core.schoox.prerequisites;

import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

public class EventEquivalentsTask extends AsyncTask<String, Void, PrerequisiteResponse> {

    private AsyncCallback<PrerequisiteResponse, Object> callback;
    private String                                      url;
    private int academyId;
    private int  eventId;
    private String context;
    /**
     * Form fields sent with the POST. They are filled in onPreExecute from academyId, eventId and
     * context.
     */
    HashMap<String, String> params = new HashMap<>();

    public EventEquivalentsTask(int academyId, int eventId, String context, AsyncCallback<PrerequisiteResponse, Object> callback) {
        super();
        this.academyId = academyId;
        this.eventId = eventId;
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected PrerequisiteResponse doInBackground(String... params) {
        // this.params is needed because the varargs argument of the same name shadows the field.
        // The varargs values passed to execute are not used.
        return PrerequisiteResponse.parseEvents(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url,
                1, this.params, null, true));
    }

    @Override
    protected void onPostExecute(PrerequisiteResponse response) {
        super.onPostExecute(response);
        try {
            if (response != null) {
                callback.onSuccess(this, response);
            } else {
                callback.onFailure(this, null);
            }
        } catch (Exception e) {
            // As in the other tasks, a null response and an exception from onSuccess both end in
            // onFailure with a null error.
            callback.onFailure(this, null);
        }
    }

    @Override
    protected void onCancelled() {
        callback.onCancelled(this);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        url = SchooxUtils.mobileApiUrl + "academies/ajax/eventEquivalent.php?action=getEventEquivalentsForEventCard&page=eventEquivalent";

        params.put("academyId", String.valueOf(academyId));
        params.put("eventId", String.valueOf(eventId));
        // context is stored as given, and HashMap accepts a null value, so a null context is sent
        // as whatever the client makes of a null field.
        params.put("context", context);
    }
}
