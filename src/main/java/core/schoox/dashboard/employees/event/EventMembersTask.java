/*
 * Fetches one page of academy events in the background and hands the parsed EventsPage to a
 * PagedAsyncCallback on the main thread. onPreExecute copies the constructor values into the
 * params map, doInBackground posts that map and parses the response, and onPostExecute reports the
 * outcome along with the request's start offset. The params map is filled only in onPreExecute, so
 * the request relies on execute running that step first.
 */
package core.schoox.dashboard.employees.event;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

public class EventMembersTask extends AsyncTask<String, String, EventsPage> {

    private int academyId;
    private int categoryId;
    private int membersType;
    private int sortBy;
    private String search;
    private int masterId;
    private String masterTitle;
    private String eventStatus;
    /**
     * Sent to the server as "start" and handed back through onSuccess, so the callback knows which
     * page it is receiving.
     */
    private int start;
    private int fromDate;
    private int toDate;

    @Override
    protected EventsPage doInBackground(String... strings) {
        String uri = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?action=getAcademyEvents&page=dashboard";
        String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), uri, 1, params, null, true);
        return EventsPage.parse(response);
    }

    @Override
    protected void onPostExecute(EventsPage response) {
        super.onPostExecute(response);
        try {
            // A null parse result, or an exception thrown inside onSuccess itself, is reported as
            // onError with a null error.
            if (response != null) {
                callback.onSuccess(this, response, start);
            } else {
                callback.onError(this, null);
            }
        } catch (Exception e) {
            callback.onError(this, null);
        }
    }

    @Override
    protected void onCancelled() {
        // The callback is notified before the base class handles the cancellation.
        callback.onCancelled(this);
        super.onCancelled();
    }

    // region building task

    private HashMap<String, String> params = new HashMap<>();
    /**
     * Public and final, so callers can read which listener a task reports to.
     */
    public final PagedAsyncCallback<EventsPage, Object> callback;

    public EventMembersTask(int academyId,
                            int categoryId,
                            int membersType,
                            int sortBy,
                            String eventStatus,
                            int start,
                            String search,
                            int masterId,
                            String masterTitle,
                            int fromDate,
                            int toDate,
                            PagedAsyncCallback<EventsPage, Object> callback) {
        this.callback = callback;
        this.academyId = academyId;
        this.categoryId = categoryId;
        this.membersType = membersType;
        this.sortBy = sortBy;
        this.eventStatus = eventStatus;
        this.start = start;
        this.search = search;
        this.masterId = masterId;
        this.masterTitle = masterTitle;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    //endregion

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // region params
        params.put("academyId", Integer.toString(academyId));
        params.put("category_id", Integer.toString(categoryId));
        params.put("membersType", Integer.toString(membersType));
        params.put("sortBy", Integer.toString(sortBy));
        params.put("master[id]", Integer.toString(masterId));
        params.put("master[title]", masterTitle);
        params.put("search", search);
        params.put("eventStatus", eventStatus);
        params.put("start", Integer.toString(start));
        params.put("from", Integer.toString(fromDate));
        params.put("to", Integer.toString(toDate));
        // endregion
    }
}
