/*
 * Fetches one page of job training elements from the mobile API in the background and publishes it
 * through a LiveData. fetchPage creates a new MutableLiveData and FetchTask on each call and
 * starts the task right away, so each returned LiveData receives either a page or null. The task
 * builds the POST parameters, sends them with ApiClient and parses the reply with
 * JobTrainingPage.parse. An empty reply, a parse failure or a caught NullPointerException yields
 * null instead of a page, and cancellation also posts null.
 */
package core.schoox.lessonlist;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Async loader for the Job Training list; runs a new task per page request.
 */
public class JobTrainingLoader {

    /**
     * Fetch a page of job training elements.
     */
    public static LiveData<JobTrainingPage> fetchPage(int startIndex, int count, String query, String filterId,
                                                   int acadId, int permissionId, String mine,
                                                   HashMap<String, String> filters, String categoriesType) {
        MutableLiveData<JobTrainingPage> liveData = new MutableLiveData<>();
        FetchTask task = new FetchTask(liveData, startIndex, count, query, filterId, acadId, permissionId, mine, filters, categoriesType);
        task.execute();
        return liveData;
    }

    private static class FetchTask extends AsyncTask<Void, Void, JobTrainingPage> {
        final MutableLiveData<JobTrainingPage> liveData;
        /**
         * packageId holds the permission argument and is sent as the package parameter.
         */
        private int acadId, start, count, packageId;
        private String query, categoryId, onlyMine;
        private HashMap<String, String> filters;
        private String categoriesType;
        String url = SchooxUtils.mobileApiUrl + "ajax/ojt/actions.php?action=getElements";

        public FetchTask(MutableLiveData<JobTrainingPage> liveData, int start, int count,
                         String query, String filterId, int acadId, int permission,
                         String mine, HashMap<String, String> filters, String categoriesType) {
            this.liveData = liveData;
            this.start = start;
            this.query = query;
            this.categoryId = filterId;
            this.acadId = acadId;
            this.packageId = permission;
            this.count = count;
            this.onlyMine = mine;
            this.filters = filters;
            this.categoriesType = categoriesType;
        }

        @Override
        protected JobTrainingPage doInBackground(Void... voids) {
            try {
                HashMap<String, String> postParameters = new HashMap<>();
                postParameters.put("type", "ojt");
                postParameters.put("start", String.valueOf(start));
                postParameters.put("count", String.valueOf(count));
                postParameters.put("acadId", String.valueOf(acadId));
                postParameters.put("category_id", String.valueOf(categoryId));
                postParameters.put("mine", onlyMine);

                // Skills and grouped skills category types send an empty package and add
                // categoriesType=skill; any other category type sends the package id.
                if (!categoriesType.equalsIgnoreCase("skills") && !categoriesType.equalsIgnoreCase("grouped_skills")) {
                    postParameters.put("package", String.valueOf(packageId));
                } else {
                    postParameters.put("categoriesType", "skill");
                    postParameters.put("package", "");
                }

                postParameters.put("q", query);
                postParameters.put("page", "listing");

                // A user_id is sent only when acadId is 0, using the current member; with any
                // other academy id it is sent empty.
                if (acadId == 0) {
                    postParameters.put("user_id", String.valueOf(Application_Schoox.getInstance().getMemberId()));
                } else {
                    postParameters.put("user_id", "");
                }

                // The filters are copied into a new map before editing, so removing the sort keys
                // leaves the caller's map as it was.
                HashMap<String, String> otherApiFilters = new HashMap<>();
                otherApiFilters.putAll(filters);
                // The sort keys are folded into one JSON-style sorting value. For example, sortBy
                // "title" with sort "asc" becomes {"title":1}, and any other order, even a missing
                // one, gives 2. Both keys are then removed so they are not also sent as plain
                // parameters.
                if (otherApiFilters.containsKey("sortBy") || otherApiFilters.containsKey("sort")) {
                    String sortField = otherApiFilters.get("sortBy");
                    String sortOrder = otherApiFilters.get("sort");
                    postParameters.put("sorting",
                            "{\"" + sortField + "\":" + ("asc".equalsIgnoreCase(sortOrder) ? "1" : "2") + "}");
                    otherApiFilters.remove("sortBy");
                    otherApiFilters.remove("sort");
                }

                // The remaining filters are added last, so a filter key that matches an earlier
                // parameter name replaces that parameter's value.
                postParameters.putAll(otherApiFilters);
                String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, postParameters, null, true);

                // A null or empty response skips parsing and falls through to the null result.
                if (response != null && !response.equalsIgnoreCase("")) {
                    try {
                        return JobTrainingPage.parse(new JSONObject(response));
                    } catch (Exception e) {
                        SchooxUtils.logError(e);
                    }
                }
            } catch (NullPointerException e) {
                SchooxUtils.logError(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(JobTrainingPage result) {
            // postValue hands the value to the main thread, so observers of the LiveData from
            // fetchPage see null for any failed request.
            liveData.postValue(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            liveData.postValue(null);
        }
    }
}
