/*
 * Fetches one page of events over the network off the main thread and hands it back as LiveData.
 * fetchEvents returns the LiveData at once. FetchEventsTask later builds the request parameters,
 * sends them, parses the reply into an EventsPage and posts it, or posts null on failure or
 * cancellation.
 */
package core.schoox.events2;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.ApiClient;

import java.util.HashMap;

import org.json.JSONObject;

public class EventsRepository {

    public static LiveData<EventsPage> fetchEvents(int offset, String string, int category_id,
                                                   int acad_id, int packageId, String mine, HashMap<String, String> params) {

        MutableLiveData<EventsPage> liveData = new MutableLiveData<>();
        new FetchEventsTask(liveData, offset, string, category_id, acad_id, packageId, mine, params).execute();
        return liveData;
    }

    private static class FetchEventsTask extends AsyncTask<Void, Void, EventsPage> {

        final MutableLiveData<EventsPage> liveData;

        String url = SchooxUtils.mobileApiUrl + "academies/panel/event/" + "live" + "/get_event_elements.php?";
        private int start;
        private String query;
        private int categoryId;
        private int academyId;
        private int packageId;
        private String mine;
        private HashMap<String, String> extraParams;

        public FetchEventsTask(MutableLiveData<EventsPage> data, int offset, String string, int category_id, int acad_id, int packageId, String mine, HashMap<String, String> params) {
            this.liveData = data;
            this.start = offset;
            this.query = string;
            this.categoryId = category_id;
            this.academyId = acad_id;
            this.packageId = packageId;
            this.mine = mine;
            this.extraParams = params;
        }

        @Override
        protected EventsPage doInBackground(Void... voids) {

            try {
                // Base parameters; create_tp, tp_id and user_id are always sent blank.
                HashMap<String, String> nameValuePairs = new HashMap<>();

                nameValuePairs.put("type", "events");
                nameValuePairs.put("start", String.valueOf(start));
                nameValuePairs.put("acad_id", String.valueOf(academyId));
                nameValuePairs.put("category_id", String.valueOf(categoryId));
                nameValuePairs.put("mine", mine);
                nameValuePairs.put("q", query);
                nameValuePairs.put("package", String.valueOf(packageId));
                nameValuePairs.put("create_tp", "");
                nameValuePairs.put("tp_id", "");
                nameValuePairs.put("user_id", "");

                // Works on a copy, so removing the sort keys below leaves the caller's map
                // unchanged.
                HashMap<String, String> params = new HashMap<>();
                params.putAll(extraParams);
                // sortBy and sort are merged into one sorting value. sortBy=date with sort=asc
                // gives {"date":1}, and any other sort value gives 2, so desc gives {"date":2}.
                if (params.containsKey("sortBy") || params.containsKey("sort")) {
                    String sortBy = "{" + "\"" + params.get("sortBy") + "\"" + ":" + ("asc".equalsIgnoreCase(params.get("sort")) ? "1" : "2") + "}";
                    nameValuePairs.put("sorting", sortBy);
                    params.remove("sortBy");
                    params.remove("sort");
                }
                // The remaining extras go in last and replace any base parameter with the same
                // key.
                nameValuePairs.putAll(params);

                String result = ApiClient.INSTANCE.sendRequest(Application_Schoox.getInstance(), url, 1, nameValuePairs, null, true);
                // A null or empty reply, or one that fails to parse, yields null.
                if (result != null && !result.equalsIgnoreCase("")) {
                    try {
                        return EventsPage.parse(new JSONObject(result));
                    } catch (Exception e) {
                        SchooxUtils.logError(e);
                    }
                }
                return null;

            } catch (NullPointerException ex) {
                SchooxUtils.logError(ex);
                return null;
            }
        }

        @Override
        protected void onPostExecute(EventsPage eventsPage) {
            // Posts null when the request failed, so observers must handle a null page.
            liveData.postValue(eventsPage);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task still posts null, so the LiveData receives a value either way.
            liveData.postValue(null);
        }
    }
}
