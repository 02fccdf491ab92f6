package core.schoox.assignments;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

/**
 * MembersLoadTask is responsible for retrieving a list of users
 * for assignment, invitation, registration, or other actions.
 * It is an AsyncTask that performs the API request in the background
 * and passes the result through a callback.
 */
class MembersLoadTask extends AsyncTask<String, Void, String> {

    // Callback that receives the result
    private MutableLiveData<String> callback;

    // Default field and direction for sorting the list
    private String sortField = "name";       // Field used for sorting the list
    private String sortType = "1";           // Sort direction

    // Value sent as "all"
    private int showAll;

    // Action context for the task (e.g., assing, invite, register)
    private String assignMode;

    // API filters
    private String itemType;                 // E.g., "course", "group", etc.
    private String itemId;                   // ID of the selected content item
    private String typeFilter;              // Filter by content type
    private String aboveUnitFilter;         // Filter by hierarchical unit
    private String unitFilter;              // Filter by specific unit
    private String jobFilter;               // Filter by job title
    private String searchText;              // Search keyword
    /**
     * Sent as given under "hasCompleted", unlike ExtraDataTask which always sends "0".
     */
    private String completedFilter;          // Value sent as hasCompleted

    /**
     * Constructor for initializing all required fields for the API request
     */
    MembersLoadTask(MutableLiveData<String> callback, String itemType, String itemId, String typeFilter,
                    String aboveUnitFilter, String unitFilter, String jobFilter,
                    String searchText, int showAll, String sortField,
                    String sortType, String assignMode, String completedFilter) {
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
        this.completedFilter = completedFilter;
    }

    /**
     * Performs the API request in the background and returns the result
     *
     * @param params Unused vararg parameter
     * @return Response from the API as a string, or null if failed
     */
    @Override
    protected String doInBackground(String... params) {
        String s = null;

        try {
            // Build full API URL
            String url = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?";
            // Throws when there is no academy; the catch below turns that into a null result.
            int academyId = Application_Schoox.getInstance().getAcademy().getAcademyId();

            // Construct the query parameters
            HashMap<String, String> map = new HashMap<>();
            map.put("action", "getMain");
            map.put("page", "individual");
            map.put("academyId", String.valueOf(academyId));
            map.put("id", itemId);
            map.put("type", itemType);
            map.put("sDropDowns[sType]", typeFilter);
            map.put("sDropDowns[sAboveUnit]", aboveUnitFilter);
            map.put("sDropDowns[sUnit]", unitFilter);
            map.put("sDropDowns[sJob]", jobFilter);
            map.put("search", searchText);
            map.put("all", String.valueOf(showAll));

            // Determine if filtering based on assigned users
            if(!assignMode.equalsIgnoreCase("invite") && !assignMode.equalsIgnoreCase("register"))
            map.put("only_assigned", assignMode.equalsIgnoreCase("assing") ? "0" : "1");

            map.put("sorting", sortField);
            map.put("sorting_type", sortType);
            map.put("order", "1");
            map.put("returnDropDowns", "false");
            map.put("onlyReg", "0");
            map.put("import_log_id", "0");
            map.put("which", "");
            map.put("num", "0");
            map.put("hasCompleted", completedFilter);
            // Sent only by this task, not by ExtraDataTask.
            map.put("academyMembers", "0");

            // Execute the network request using ApiClient
            s = ApiClient.INSTANCE.postRequest((Application_Schoox.getInstance()), url, 1, map, null, true);

            // Return result if not empty
            if (s != null && !s.equalsIgnoreCase("")) {
                return s;
            } else {
                return null;
            }

        } catch (NullPointerException e) {
            // Log and return null on exception
            SchooxUtils.logError(e);
            return null;
        }
    }

    /**
     * Called on the UI thread after background work completes
     * Posts the result back to the callback for further processing
     *
     * @param s The result string from API call
     */
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        callback.postValue(s); // Deliver the result
    }

    /**
     * Called if the task is cancelled before completion
     * Sends a null result to the callback to indicate cancellation
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Posting null lets the fragment clear its loading state and show the empty view.
        callback.postValue(null); // Notify cancellation
    }
}
