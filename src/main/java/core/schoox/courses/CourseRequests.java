/*
 * Runs course network calls on AsyncTasks and hands each outcome back through a fresh
 * MutableLiveData that the caller observes. enrollCourse posts a pair of course id and enroll
 * code. fetchCourses posts one parsed CoursePage, or null when the request, the parse or the task
 * fails. Results are set in onPostExecute or onCancelled, so observers receive them on the main
 * thread.
 */
package core.schoox.courses;

import android.os.AsyncTask;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseRequests {

    /**
     * Returns at once, and the pair arrives when the task finishes. The codes are 0 for failed, 1
     * for pending after the first call, and 2 for enrolled.
     */
    public static LiveData<Pair<Long, Integer>> enrollCourse(long courseId, String enrollUrl) {
        MutableLiveData<Pair<Long, Integer>> liveResult = new MutableLiveData<>();
        new EnrollTask(courseId, enrollUrl, liveResult).execute();

        return liveResult;
    }

    /**
     * Each call starts its own task and returns its own LiveData, so a caller has to observe the
     * returned value to get that page.
     */
    public static LiveData<CoursePage> fetchCourses(int requestStart, String hash, String searching, int acadId,
                                                    int packageId, String mine, String createTp, HashMap<String, String> filters,
                                                    String type) {
        MutableLiveData<CoursePage> pageLiveData = new MutableLiveData<>();
        new CoursePageTask(pageLiveData, requestStart, hash, searching, acadId, packageId, mine,
                createTp, filters, type).execute();
        return pageLiveData;
    }

    private static class EnrollTask extends AsyncTask<String, Void, Integer> {
        private long                                 courseId;
        private String                               enrollUrl;
        private MutableLiveData<Pair<Long, Integer>> liveResult;

        EnrollTask(long courseId, String enrollUrl, MutableLiveData<Pair<Long, Integer>> liveResult) {
            this.courseId = courseId;
            this.enrollUrl = enrollUrl;
            this.liveResult = liveResult;
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // Enrollment takes up to two calls: the mobile API enroll action first, then the given
            // enrollUrl.
            String joinSchooxURL = SchooxUtils.mobileApiUrl + "/course/ajax/actions.php?action=enroll&courseId=" + courseId;

            String json = ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), joinSchooxURL, true);

            try {
                if (json != null) {
                    JSONObject o = new JSONObject(json);
                    if (o.has("result")) {
                        int result = o.getInt("result");
                        // A nonzero result from the first call ends with code 1 without calling
                        // enrollUrl. A zero result, no result field or a null body goes on to the
                        // second call.
                        if (result != 0) {
                            return 1;
                        }
                    }
                }
            } catch (JSONException e) {
                // A first reply that is not valid JSON, or whose result is not an int, gives code
                // 0.
                return 0;
            }

            String jsonJoinExternalURL = ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), enrollUrl, true);
            JSONObject o;
            try {
                if (jsonJoinExternalURL != null) {
                    o = new JSONObject(jsonJoinExternalURL);
                    if (o.has("result")) {
                        try {
                            // A boolean true, or the string "success", gives code 2; any other
                            // value gives 0.
                            boolean result = o.getBoolean("result");

                            return result ? 2 : 0;
                        }
                        // the result may also come as a string
                        catch (JSONException e) {
                            String result = o.getString("result");

                            return result.equals("success") ? 2 : 0;
                        }
                    }
                }

            } catch (JSONException e) {

            }
            // A null body, a reply without a result field, or one that is not a JSON object all
            // end here with code 0.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Posts on the main thread together with the id, so observers can find the course.
            liveResult.setValue(new Pair<>(courseId, result));
        }
    }

    private static class CoursePageTask extends AsyncTask<Void, Void, CoursePage> {
        final MutableLiveData<CoursePage> result;
        private int    start;
        private String query;
        private String   categoryId;
        private int      acadId;
        private int      packageId;
        private String   mine;
        private String   type;
        private String   contentType;
        /**
         * Requests go to this endpoint as a POST of the form fields built in doInBackground.
         */
        String baseUrl = SchooxUtils.mobileApiUrl + "course/ajax/v2/get_elements.php?";
        private HashMap<String, String> filters;
        /**
         * The arguments are stored under other names: hash becomes the q field, searching the
         * category_id field, createTp the type field, and type only picks the skill branch.
         */
        public CoursePageTask(MutableLiveData<CoursePage> result, int start, String hash, String searching, int acadId,
                              int packageId, String mine, String createTp,
                              HashMap<String, String> filters, String type) {
            this.result = result;
            this.start = start;
            this.query = hash;
            this.categoryId = searching;
            this.acadId = acadId;
            this.packageId = packageId;
            this.mine = mine;
            this.type = createTp;
            this.filters = filters;
            this.contentType = type;
        }

        @Override
        protected CoursePage doInBackground(Void... voids) {
            try {
                String json;
                HashMap<String, String> postData = new HashMap<>();
                postData.put("type", type);
                postData.put("start", String.valueOf(start));
                postData.put("acad_id", String.valueOf(acadId));
                postData.put("category_id", String.valueOf(categoryId));
                // Skill content types mark the categories as skills and send an empty package; all
                // other types send the package id.
                if (contentType.equalsIgnoreCase("skills") || contentType.equalsIgnoreCase("grouped_skills")) {
                    postData.put("categoriesType", "skill");
                    postData.put("package", "");
                } else {
                    postData.put("package", String.valueOf(packageId));
                }
                postData.put("mine", mine);
                postData.put("q", query);
                // create_tp and tp_id are always sent empty.
                postData.put("create_tp", "");
                postData.put("tp_id", "");
                // user_id carries the member id only when acadId is 0, and is empty otherwise.
                if (acadId == 0) {
                    postData.put("user_id", String.valueOf(Application_Schoox.getInstance().getMemberId()));
                } else {
                    postData.put("user_id", "");
                }

                HashMap<String, String> apiFilters = new HashMap<>();
                // Works on a copy, so the caller's map keeps its sort keys.
                apiFilters.putAll(filters);

                // The sort keys become one JSON field. For example, sortBy=title with sort=asc
                // gives {"title":1}, and any other sort value gives 2.
                if (apiFilters.containsKey("sortBy") || apiFilters.containsKey("sort")) {
                    String sort;

                    if ("asc".equalsIgnoreCase(apiFilters.get("sort"))) {
                        sort = "1";
                    } else {
                        sort = "2";
                    }
                    String sorting = "{\"" + apiFilters.get("sortBy") + "\":" + sort + "}";
                    postData.put("sorting", sorting);
                    apiFilters.remove("sortBy");
                    apiFilters.remove("sort");
                }

                // The remaining filters are merged last, so a filter with the same key as a fixed
                // field overrides it.
                postData.putAll(apiFilters);

                json = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), baseUrl, 1, postData, null, true);

                // A null or empty body, or a parse error, yields a null page.
                if (json != null && !json.equalsIgnoreCase("")) {
                    try {
                        return CoursePage.parse(new JSONObject(json));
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
        protected void onPostExecute(CoursePage page) {
            result.setValue(page);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task posts null, so observers are not left waiting.
            result.setValue(null);
        }
    }
}
