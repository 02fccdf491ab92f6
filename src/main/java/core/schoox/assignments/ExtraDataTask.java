package core.schoox.assignments;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

/**
 * AsyncTask responsible for loading extended data
 * for the assignment screen. This data is returned from the "getExtraData" endpoint.
 * The result is sent back to a callback as a raw JSON string.
 */
class ExtraDataTask extends AsyncTask<String, Void, String> {

    // Callback that receives the response string
    private MutableLiveData<String> callback;

    // Default values for filtering and sorting
    private String sortField = "name";           // Field to sort by
    private String sortType = "1";               // Sort direction

    /**
     * Sent as a decimal string under "all".
     */
    private int showAll;                         // Value sent as "all"
    private String assignMode;                   // Filter for assignment mode
    private String itemType;                     // Type of the item: course, group, etc.
    private String itemId;                       // ID of the content item
    private String typeFilter;                   // Dropdown: content type filter
    private String aboveUnitFilter;              // Dropdown: filter by above-units
    private String unitFilter;                   // Dropdown: filter by sub-units
    private String jobFilter;                    // Dropdown: job title filter
    private String searchText;                   // Text search query

    /**
     * Constructor for the task with required filter and data inputs
     */
    ExtraDataTask(MutableLiveData<String> callback, String itemType, String itemId, String typeFilter,
                  String aboveUnitFilter, String unitFilter, String jobFilter, String searchText,
                  int showAll, String sortField, String sortType, String assignMode) {
        this.callback = callback;

        this.itemType = itemType;
        this.itemId = itemId;
        this.typeFilter = typeFilter;
        this.aboveUnitFilter = aboveUnitFilter;
        this.unitFilter = unitFilter;
        this.jobFilter = jobFilter;
        this.searchText = searchText;
        this.showAll = showAll;
        this.sortField = sortField;
        this.sortType = sortType;
        this.assignMode = assignMode;
    }

    /**
     * Executes the request to the backend API using the provided parameters
     */
    @Override
    protected String doInBackground(String... params) {
        String s = null;

        try {
            // Endpoint for fetching additional assignment data
            String url = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?";
            // Read on the background thread; if there is no academy this throws a
            // NullPointerException, which is caught below and gives a null result.
            int academyId = Application_Schoox.getInstance().getAcademy().getAcademyId();

            // Build request parameters
            HashMap<String, String> map = new HashMap<>();
            map.put("action", "getExtraData");
            map.put("page", "individual");
            map.put("academyId", String.valueOf(academyId));
            map.put("id", itemId);
            map.put("type", itemType);

            map.put("sDropDowns[sType]", typeFilter);
            map.put("sDropDowns[sAboveUnit]", aboveUnitFilter);
            map.put("sDropDowns[sUnit]", unitFilter);
            map.put("sDropDowns[sJob]", jobFilter);
            // Null filter values are put into the map as they are; how the client encodes them is
            // left to ApiClient.
            map.put("search", searchText);
            map.put("all", String.valueOf(showAll));
            // Only the exact spelling "assing" sends 0; every other mode sends 1, and a null mode
            // throws and ends in a null result.
            map.put("only_assigned", assignMode.equalsIgnoreCase("assing") ? "0" : "1");
            map.put("sorting", sortField);
            map.put("sorting_type", sortType);

            // Additional fixed params
            map.put("order", "1");
            map.put("returnDropDowns", "false");
            map.put("onlyReg", "0");
            map.put("import_log_id", "0");
            map.put("which", "");
            map.put("num", "0");
            map.put("hasCompleted", "0");

            // Execute HTTP request
            s = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, map, null, true);

            // Return result only if not empty
            if (s != null && !s.equalsIgnoreCase("")) {
                return s;
            } else {
                return null;
            }

        } catch (NullPointerException e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    /**
     * Called on the main thread after the background task completes
     * Sends the result back to the registered callback
     */
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        callback.postValue(s); // Delivers the result
    }

    /**
     * Called if the task is cancelled before it finishes
     * Posts null to indicate the operation was stopped
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancellation posts null, which the observers treat the same as an empty response.
        callback.postValue(null);
    }
}
