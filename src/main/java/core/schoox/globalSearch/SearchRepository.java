/*
 * Runs library searches and terms acceptance as AsyncTasks. Each call returns a fresh
 * MutableLiveData that the task fills once when it finishes. The search task builds a GET URL from
 * the user id, start, query, group or academy scope and filters, then parses the JSON into a
 * SearchResult. The accept task posts an accept action and reports whether any response body came
 * back.
 */
package core.schoox.globalSearch;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.content_library.ContentItem2;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SearchRepository {

    /**
     * Returns at once; the LiveData has no value until onPostExecute posts one. specializationId
     * becomes the task's group id.
     */
    public static LiveData<SearchResult> searchElements(long acadId, long specializationId, int page, String searchText, HashMap<String, String> filters) {
        MutableLiveData<SearchResult> result = new MutableLiveData<>();
        SearchElementsTask task = new SearchElementsTask(acadId, specializationId, page, searchText, result, filters);
        task.execute(new String[0]);
        return result;
    }

    /**
     * String.valueOf turns a null value into the text "null". If encoding fails, the raw text is
     * returned.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            SchooxUtils.logError(e);
            return String.valueOf(value);
        }
    }

    public static MutableLiveData<Boolean> acceptTerms(long acadId) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        AcceptTermsTask task = new AcceptTermsTask(acadId, result);
        task.execute(new String[0]);
        return result;
    }

    /**
     * Takes one of three shapes: a result list; a restriction message and link when the server
     * asks for terms acceptance; or restricted set true when no list could be read or the request
     * failed.
     */
    public static class SearchResult {
        public final List<ContentItem2> results;
        public final boolean restricted;
        public final String restrictMessage;
        public final String restrictLink;

        SearchResult(List<ContentItem2> results, boolean restricted, String restrictMessage, String restrictLink) {
            this.results = results;
            this.restricted = restricted;
            this.restrictMessage = restrictMessage;
            this.restrictLink = restrictLink;
        }
    }

    private static class AcceptTermsTask extends AsyncTask<String, String, String> {
        private long academyId;
        private MutableLiveData<Boolean> result;

        public AcceptTermsTask(long academyId, MutableLiveData<Boolean> result) {
            this.academyId = academyId;
            this.result = result;
        }

        @Override
        protected String doInBackground(String... params) {
            String url = SchooxUtils.mobileApiUrl+ "academies/ajax/actions.php";

            HashMap<String, String> param = new HashMap<String, String>();
            param.put("acadId", Long.toString(academyId));
            param.put("action", "accept_library_terms");

            return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, param, null, true);
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            try {
                // Any non-null body counts as accepted; the content is not inspected.
                if (json != null) {
                    result.postValue(true);
                } else {
                    result.postValue(false);
                }
            } catch (Exception e) {
                result.postValue(false);
            }
        }
    }

    private static class SearchElementsTask extends AsyncTask<String, Void, String> {

        private long academyId;
        private long groupId;
        /**
         * Sent as the "start" parameter; callers pass the page number here.
         */
        private int start;
        private String query;
        private MutableLiveData<SearchResult> result;
        private HashMap<String, String> filters;

        SearchElementsTask(long academyId, long specializationId, int start, String query, MutableLiveData<SearchResult> result, HashMap<String, String> filtres) {
            this.academyId = academyId;
            this.groupId = specializationId;
            this.start = start;
            this.query = query;
            this.result = result;
            this.filters = filtres;
        }

        @Override
        protected String doInBackground(String... params) {
            Application_Schoox app = Application_Schoox.getInstance();

            // The user id comes from the auth preferences, with "0" when it is absent.
            String url = SchooxUtils.mobileApiUrl+ "library/ajax/v2/get_elements.php?sub_type_id=0&type_id=0&user_id="
                    + SchooxUtils.getAuthPrefs(app).getString("userid", "0") + "&start="+start+"&category_id=0";

            // add query
            try {
                // If encoding fails, the q parameter is left out entirely.
                url += "&q=" + URLEncoder.encode(query, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                SchooxUtils.logError(e);
            }

            // A positive group id limits the search to that group. Otherwise the academy id is
            // sent, and an id of 0 is sent as an empty "acad_id=" value.
            if (groupId > 0) {
                url += "&" + "type" + "=" + "groups";
                url += "&" + "group_id" + "=" + groupId;
            } else {
                url += "&" + "acad_id" + "=" + ((academyId == 0) ? "" : academyId);
            }

            HashMap<String, String> map = new HashMap<>();
            // Copies the filters, so removing the sort keys below does not change the caller's
            // map; a null filters map throws here.
            map.putAll(filters);

            // sortBy and sort fold into one JSON sorting parameter, with 1 for ascending and 2
            // otherwise; e.g. sortBy=title, sort=asc gives sorting={"title":1}. The other filters
            // are appended with URL-encoded keys and values.
            if (map.containsKey("sortBy") || map.containsKey("sort")) {
                url += "&sorting={\"" + encodeParam(map.get("sortBy")) + "\":" + ("asc".equalsIgnoreCase(map.get("sort")) ? "1" : "2") + "}";
                map.remove("sortBy");
                map.remove("sort");
            }
            for (HashMap.Entry<String, String> entry : map.entrySet()) {
                url += "&" + encodeParam(entry.getKey()) + "=" + encodeParam(entry.getValue());
            }

            return ApiClient.INSTANCE.getRequest(app, url, true);
        }

        @Override
        protected void onPostExecute(String json) {
            try {
                Application_Schoox app = Application_Schoox.getInstance();
                // A null body makes the JSONObject constructor throw, which lands in the catch and
                // posts a restricted result.
                JSONObject js = new JSONObject(json);
                ArrayList<ContentItem2> results = SchooxUtils.getApiHelper(app).parseContentItems(js);
                // A "restrict" object wins even if items were parsed; a missing message or link
                // becomes an empty string through optString.
                if (js.has("restrict")) {
                    result.postValue(new SearchResult(null, false, js.optJSONObject("restrict").optString("message"), js.optJSONObject("restrict").optString("link")));
                } else if (results != null) {
                    result.postValue(new SearchResult(results, false, null, null));
                } else {
                    result.postValue(new SearchResult(null, true, null, null));
                }
            } catch (Exception e) {
                SchooxUtils.logError(e);
                result.postValue(new SearchResult(null, true, null, null));
            }
        }
    }
}
