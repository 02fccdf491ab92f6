/*
 * Fetches filter settings for a screen type on a background thread by posting to the filters
 * actions endpoint, then hands the raw response, or null, to the listener on the main thread. The
 * request carries the current academy id, screen type, mine flag and search text. It also sends an
 * optional category and the caller's current selections minus sorting.
 */
package core.schoox.filters;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.util.HashMap;

public class FiltersSettingsTask extends AsyncTask<String, Void, String> {
    private FiltersLoadListener listener;
    private String type;
    private String categoryId = "";
    private String mine;
    /**
     * The caller's current selections; they are copied into a new map before use, so removing sort
     * keys never touches the caller's map.
     */
    private HashMap<String, String> extraParams;
    private String search = "";

    public FiltersSettingsTask(String type, FiltersLoadListener listener, String mine, String search) {
        this.type = type;
        this.listener = listener;
        this.mine = mine;
        this.search = search;
    }

    public FiltersSettingsTask(String type, FiltersLoadListener listener, String mine, String categoryId, HashMap<String, String> extraParams, String search) {
        this.type = type;
        this.listener = listener;
        this.mine = mine;
        this.categoryId = categoryId;
        this.extraParams = extraParams;
        this.search = search;
    }

    @Override
    protected String doInBackground(String... args) {
        try {
            String urlRequest = SchooxUtils.mobileApiUrl + "ajax/filters/actions.php?";

            HashMap<String, String> queryParams = new HashMap<>();

            int acadId = Application_Schoox.getInstance().getAcademy().getId();

            HashMap<String, String> params = new HashMap<>();

            params.put("acadId", String.valueOf(acadId));
            params.put("type", type);
            params.put("action", "getFiltersSettings");
            params.put("mine", mine);
            params.put("q", search);

            // category_id is sent only when non-empty; the first constructor leaves it as "" so it
            // is never sent.
            if (!StringUtils.isNullOrEmpty(categoryId))
                params.put("category_id", categoryId);

            // Current selections are sent along, without the sort settings
            if (extraParams != null) {
                queryParams.putAll(extraParams);

                if (queryParams.containsKey("sortBy") || queryParams.containsKey("sort")) {
                    queryParams.remove("sortBy");
                    queryParams.remove("sort");
                }

                // Added last, so a selection key equal to one of the fixed names above overwrites
                // that value.
                params.putAll(queryParams);
            }
            String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), urlRequest, 1, params, null, true);

            // An empty body is reported as null, the same as a NullPointerException caught below.
            if (response != null && !response.equalsIgnoreCase("")) {
                return response;
            }

            return null;
        } catch (NullPointerException e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            listener.onFiltersLoaded(result);
        }
    }

}
