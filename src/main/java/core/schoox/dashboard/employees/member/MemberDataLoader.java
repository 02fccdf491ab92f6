/*
 * Runs the employee-dashboard and member-management server calls, each in its own AsyncTask
 * subclass. The constructor stores the request values. Form-style tasks turn them into a string
 * map in onPreExecute, and JSON-style tasks turn them into a body in buildParams. doInBackground
 * then posts to a fixed endpoint under mobileApiUrl through ApiClient and, in most tasks, parses
 * the reply on the worker thread. Callback tasks call onSuccess on the main thread for a non-null
 * result and onFailure with a null error otherwise, and they route cancellation to onCancel. Four
 * static load methods instead hand back LiveData that a private task fills once with postValue.
 * Each task keeps only its own fields and can be executed once.
 */
package core.schoox.dashboard.employees.member;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import core.schoox.dashboard.employees.ItemResponse;
import core.schoox.dashboard.employees.MainDashboardResponse;
import core.schoox.dashboard.employees.curricula_steps.CurriculaAllSectionsData;
import core.schoox.dashboard.employees.curricula_steps.CurriculaEventsData;
import core.schoox.dashboard.employees.curricula_steps.CurriculaPollsData;
import core.schoox.dashboard.employees.member.career_path.CareerPathCoursesResponse;
import core.schoox.dashboard.employees.member.course.CourseActionResult;
import core.schoox.dashboard.employees.member.course.CourseListResult;
import core.schoox.dashboard.employees.member.course.CourseSettings;
import core.schoox.dashboard.employees.member.course.CourseStatus;
import core.schoox.dashboard.employees.member.curriculum.CurriculaPage;
import core.schoox.dashboard.employees.member.curriculum.ProgressResponse;
import core.schoox.dashboard.employees.member.curriculum.TrainingPlanStatus;
import core.schoox.dashboard.employees.member.event.EventsResponse;
import core.schoox.dashboard.employees.member.exams.ExamPage;
import core.schoox.dashboard.employees.member.job_training.JobTrainingPage;
import core.schoox.dashboard.employees.member.vignette.VignettePage;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import static core.schoox.utils.SchooxUtils.mobileApiUrl;

/**
 * Serves only as a namespace. Every member is a static nested type or a static method, and there
 * are no instance fields, so no MemberDataLoader object is ever needed.
 */
public class MemberDataLoader {

    /**
     * Fetches one item list with a GET to a URL supplied by the caller. It parses the reply for
     * the category fixed at construction. Unlike the other callback tasks it builds no parameters
     * of its own, so the whole query must already be in the URL given to execute.
     */
    public static class ItemLoadTask extends AsyncTask<String, String, ItemResponse> {

        private final ItemLoadCallback<ItemResponse, Object> callback;
        /**
         * Not sent anywhere; it only goes to ItemResponse.parse, so it shapes how the reply is
         * read rather than what is requested.
         */
        private final int categoryId;

        public ItemLoadTask(int categoryId, ItemLoadCallback<ItemResponse, Object> callback) {
            this.callback = callback;
            this.categoryId = categoryId;
        }

        @Override
        protected ItemResponse doInBackground(String... params) {
            // execute must receive at least one string, and the URL is the first. Calling
            // execute() with no arguments makes this index fail on the worker thread before any
            // request is made.
            String url = params[0];
            // The request and the parse both run on the worker thread, so onPostExecute gets a
            // finished object. The trailing true is passed on every ApiClient call in this class.
            return ItemResponse.parse(ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true), categoryId);
        }

        @Override
        protected void onPostExecute(ItemResponse item) {
            super.onPostExecute(item);
            // The try also covers the callback itself. If onSuccess throws, the same task is then
            // reported through onFailure with a null error, so a receiver can see both calls for
            // one request.
            try {
                if (item != null) {
                    callback.onSuccess(this, item);
                } else {
                    // The callback gets no detail on why the result is missing, because the error
                    // argument is null here and in every other onFailure call in this class.
                    callback.onFailure(this, null);
                }
            } catch (Exception e) {
                callback.onFailure(this, null);
            }
        }

        /**
         * After cancel has been called, AsyncTask runs onCancelled in place of onPostExecute. A
         * cancelled request therefore reaches only onCancel, never onSuccess or onFailure.
         */
        @Override
        protected void onCancelled() {
            callback.onCancel(this);
            super.onCancelled();
        }
    }

    /**
     * Loads the member list of one academy with filters, search and sorting, and returns the raw
     * reply text. Turning that text into a MainDashboardResponse happens later on the main thread,
     * together with the fragment and the flags that only the client uses.
     */
    public static class MainDashboardTask extends AsyncTask<String, String, String> {
        /**
         * Not sent to the server. It is handed to both MainDashboardResponse objects this task
         * creates: the empty one in onPreExecute and the filled one in onPostExecute.
         */
        private final MemberListFragment fragment;
        private final int academyId;
        private final String sUnit;
        private final String sJob;
        private final String sType;
        private final String sAboveUnit;
        /**
         * Used twice: it is sent as the all form field and also given to MainDashboardResponse, so
         * one value shapes both the request and how its reply is read.
         */
        private final int all;
        /**
         * Client-side only. It goes into MainDashboardResponse and is never put into the request
         * map.
         */
        private final boolean includeFlag;
        private final MainDashboardCallback<MainDashboardResponse, Object> callback;
        private final String search;
        private final int sortingType;
        private final int order;
        private final String sorting;
        private final int acadMembersStatus;

        /**
         * The argument order differs from both the field order and the request keys. search comes
         * before includeFlag, and sType and sAboveUnit come after acadMembersStatus. Swapping two
         * of the several String or int arguments still compiles, so callers must match positions
         * carefully.
         */
        public MainDashboardTask(MemberListFragment fragment,
                                 int academyId,
                                 String sUnit,
                                 String sJob,
                                 int all,
                                 String search,
                                 boolean includeFlag,
                                 int order,
                                 int sortingType,
                                 String sorting,
                                 int acadMembersStatus,
                                 String sType,
                                 String sAboveUnit,
                                 MainDashboardCallback<MainDashboardResponse, Object> callback) {
            this.fragment = fragment;
            this.academyId = academyId;
            this.sUnit = sUnit;
            this.sJob = sJob;
            this.sType = sType;
            this.sAboveUnit = sAboveUnit;
            this.all = all;
            this.includeFlag = includeFlag;
            this.callback = callback;
            this.search = search;
            this.sortingType = sortingType;
            this.order = order;
            this.sorting = sorting;
            this.acadMembersStatus = acadMembersStatus;
        }

        @Override
        protected String doInBackground(String... params) {
            // The action and page are fixed in the query string. Every input that varies travels
            // in the map built below.
            String url = mobileApiUrl + "academies/panel/organize/actions.php?action=getMain&page=dashboard";
            HashMap<String, String> map = new HashMap<>();
            map.put("academyId", String.valueOf(academyId));
            // membersType is a fixed value here. The per-user tasks further down take it from
            // their caller instead.
            map.put("membersType", String.valueOf(3));
            map.put("order", String.valueOf(order));
            // search and sorting are stored as given. HashMap accepts null values, so what a null
            // becomes on the wire is decided by ApiClient.
            map.put("search", search);
            map.put("sorting_type", String.valueOf(sortingType));
            map.put("sorting", sorting);
            map.put("returnDropDowns", Boolean.toString(true));
            // The four filter values go under bracketed sDropDowns[...] key names, one per
            // dropdown: type, above-unit, unit and job.
            map.put("sDropDowns[sType]", sType);
            map.put("sDropDowns[sAboveUnit]", sAboveUnit);
            map.put("sDropDowns[sUnit]", sUnit);
            map.put("sDropDowns[sJob]", sJob);
            map.put("all", String.valueOf(all));
            // dueDate, from, to, extId and past are fixed values. This task therefore offers no
            // way to filter by date range or external id.
            map.put("dueDate", "1");
            map.put("from", "");
            map.put("to", "");
            map.put("extId", "");
            map.put("past", "false");
            map.put("acadMembersStatus", String.valueOf(acadMembersStatus));
            // Posts the map with the int 1 and a null body string, the pattern every map-based
            // task here uses. JSON-body tasks pass 0, a null map and a serialized JSONObject
            // instead. The reply is then logged in full at debug level before it is returned.
            String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, map, null, true);
            SchooxUtils.logDebug(response);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                // Only a null reply counts as failure here. Any other text, empty or not, reaches
                // the MainDashboardResponse constructor on the main thread. If that constructor
                // throws, the catch turns it into onFailure.
                if (response != null) {
                    callback.onSuccess(this, new MainDashboardResponse(fragment, all, includeFlag, response));
                } else {
                    callback.onFailure(this, null);
                }
            } catch (Exception e) {
                callback.onFailure(this, null);
            }
        }

        @Override protected void onCancelled() {
            callback.onCancel(this);
            super.onCancelled();
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            // onStart fires on the main thread before the network call begins. It receives a
            // placeholder MainDashboardResponse built from an empty string, with the same
            // fragment, all and includeFlag as the real result that follows.
            callback.onStart(new MainDashboardResponse(this.fragment, this.all, this.includeFlag, ""));
        }
    }

    /**
     * Fetches one page of a user's courses through a JSON body post and returns the parsed
     * CourseListResult. onSuccess also receives this task's offset and requiredOnly flag.
     */
    public static class UserCoursesTask extends AsyncTask<String, String, CourseListResult> {
        private final UserCoursesCallback<CourseListResult, Object> callback;
        private int academyId;
        private int membersType;
        private long userId;
        private int categoryId;
        private int status;
        private boolean past;
        private boolean myDashboard;
        private int offset;
        /**
         * Never sent to the server; it is only handed back through onSuccess. The filter the
         * server sees is the separate int field required.
         */
        private boolean requiredOnly;
        private String key;
        private int dueDateMode; // 1 = true, 2 = false, otherwise ""
        private int required;
        /**
         * Sent as a JSON number, not a boolean, the same way UserCurriculumTask sends it.
         */
        private int onlyUserRegisteredEvents;
        private String sort;
        private String sortBy;

        public UserCoursesTask(int academyId,
                        int categoryId,
                        int membersType,
                        long userId,
                        int status,
                        boolean past,
                        UserCoursesCallback<CourseListResult, Object> callback,
                        boolean myDashboard,
                        int offset,
                        boolean requiredOnly,
                        String key,
                        int dueDateMode,
                        int required,
                        int onlyUserRegisteredEvents, String sort, String sortBy) {
            this.callback = callback;
            this.academyId = academyId;
            this.membersType = membersType;
            this.userId = userId;
            this.categoryId = categoryId;
            this.status = status;
            this.past = past;
            this.myDashboard = myDashboard;
            this.offset = offset;
            this.requiredOnly = requiredOnly;
            this.key = key;
            this.dueDateMode = dueDateMode;
            this.required = required;
            this.onlyUserRegisteredEvents = onlyUserRegisteredEvents;
            this.sort = sort;
            this.sortBy = sortBy;
        }

        /**
         * Builds a fresh JSONObject on each call. If a put ever threw JSONException, the error
         * would only be logged, and the partly filled object would still be returned and sent.
         */
        private JSONObject buildParams() {
            JSONObject params = new JSONObject();
            try {
                params.put("academyId", academyId);
                // holisticDashboard is always false in this task, while myDashboard comes from the
                // caller.
                params.put("holisticDashboard", false);
                params.put("membersType", membersType);
                params.put("myDashboard", myDashboard);
                params.put("offset", offset);
                params.put("past", past);
                params.put("status", status);
                params.put("userId", userId);
                // In org.json, putting a null value removes the key. A null key, sort or sortBy is
                // therefore left out of the body rather than sent as JSON null.
                params.put("key", key);

                // The category goes out under the snake-case name category_id, while the
                // surrounding keys are camel case. The exact spelling is what the request carries.
                params.put("category_id", categoryId);
                // The JSON type of dueDate changes with the mode. For example, mode 2 sends
                // "dueDate":false, while mode 0 or 7 sends the string "".
                if (dueDateMode == 1) {
                    params.put("dueDate", true);
                } else if (dueDateMode == 2) {
                    params.put("dueDate", false);
                } else {
                    params.put("dueDate", "");
                }
                params.put("required", required);
                params.put("sort", sort);
                params.put("sortBy", sortBy);
                params.put("onlyUserRegisteredEvents", onlyUserRegisteredEvents);
            } catch (JSONException e) {
                SchooxUtils.logError(e);
            }
            return params;
        }

        @Override
        protected CourseListResult doInBackground(String... strings) {
            String url = mobileApiUrl + "ajax/employeeDashboard/actions.php?action=getUserCourses&page=dashboard";
            // The body is built and serialized here on the worker thread, and
            // CourseListResult.parse runs on the same thread, so the main thread only dispatches
            // the result.
            return CourseListResult.parse(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, buildParams().toString(), true));
        }

        @Override protected void onPostExecute(CourseListResult response) {
            super.onPostExecute(response);
            try {
                if (response != null) {
                    // offset and requiredOnly are the task's own stored values. The receiver can
                    // place this page without keeping its own record of which request it sent.
                    callback.onSuccess(this, response, this.offset, this.requiredOnly);
                } else {
                    callback.onFailure(this, null);
                }
            } catch (Exception e) {
                callback.onFailure(this, null);
            }
        }

        @Override protected void onCancelled() {
            this.callback.onCancel(this);
            super.onCancelled();
        }

        @Override protected void onPreExecute() { super.onPreExecute(); }
    }

    /**
     * Has the same shape as UserCoursesTask but fetches events. Its body has no status, dueDate,
     * required or onlyUserRegisteredEvents keys.
     */
    public static class UserEventsTask extends AsyncTask<String, String, EventsResponse> {
        private final UserEventsCallback<EventsResponse, Object> callback;
        private int academyId;
        private int membersType;
        private int categoryId;
        private long userId;
        private boolean past;
        private boolean myDashboard;
        private int offset;
        /**
         * Client-side only. It is not in buildParams and only comes back through onSuccess, in the
         * slot that UserCoursesCallback names requiredOnly.
         */
        private boolean requiredFlag;
        private String key;
        private String sort;
        private String sortBy;

        public UserEventsTask(int academyId,
                       int categoryId,
                       int membersType,
                       long userId,
                       boolean past,
                       UserEventsCallback<EventsResponse, Object> callback,
                       boolean myDashboard,
                       int offset,
                       boolean requiredFlag,
                       String key,
                       String sort,
                       String sortBy) {
            this.callback = callback;
            this.academyId = academyId;
            this.categoryId = categoryId;
            this.membersType = membersType;
            this.userId = userId;
            this.past = past;
            this.myDashboard = myDashboard;
            this.offset = offset;
            this.requiredFlag = requiredFlag;
            this.key = key;
            this.sort = sort;
            this.sortBy = sortBy;
        }

        private JSONObject buildParams() {
            JSONObject params = new JSONObject();
            try {
                params.put("academyId", academyId);
                params.put("category_id", categoryId);
                params.put("holisticDashboard", false);
                params.put("membersType", membersType);
                params.put("myDashboard", myDashboard);
                params.put("offset", offset);
                params.put("past", past);
                params.put("userId", userId);
                params.put("key", key);
                // sort and sortBy follow the same org.json rule as key: a null value removes the
                // key from the body.
                params.put("sort",sort);
                params.put("sortBy",sortBy);
            } catch (JSONException e) {
                SchooxUtils.logError(e);
            }
            return params;
        }

        @Override
        protected EventsResponse doInBackground(String... strings) {
            String url = mobileApiUrl + "ajax/employeeDashboard/actions.php?action=getUserEvents&page=dashboard";
            return EventsResponse.parse(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, buildParams().toString(), true));
        }

        @Override protected void onPostExecute(EventsResponse response) {
            super.onPostExecute(response);
            try {
                if (response != null) {
                    callback.onSuccess(this, response, this.offset, this.requiredFlag);
                } else {
                    callback.onFailure(this, null);
                }
            } catch (Exception e) {
                callback.onFailure(this, null);
            }
        }

        @Override protected void onCancelled() {
            this.callback.onCancel(this);
            super.onCancelled();
        }

        @Override protected void onPreExecute() { super.onPreExecute(); }
    }

    /**
     * Fetches the completion records of one user for one course and parses them into a list. Its
     * parameters are a string map filled in onPreExecute rather than a JSON body.
     */
    public static class CompletionsTask extends AsyncTask<String, String, List<MemberCompletion>> {
        /**
         * Filled only in onPreExecute, which AsyncTask runs on the main thread before
         * doInBackground. The map is therefore complete before the worker reads it. Running
         * doInBackground any other way would send an empty map.
         */
        private HashMap<String, String> params = new HashMap<>();
        private final CompletionsCallback<List<MemberCompletion>, Object> callback;
        private int academyId;
        private int membersType;
        private long userId;
        private int courseId;

        public CompletionsTask(int academyId,
                               int membersType,
                               long userId,
                               int courseId,
                               CompletionsCallback<List<MemberCompletion>, Object> callback) {
            this.callback = callback;
            this.academyId = academyId;
            this.membersType = membersType;
            this.userId = userId;
            this.courseId = courseId;
        }

        @Override
        protected List<MemberCompletion> doInBackground(String... strings) {
            String url = mobileApiUrl + "academies/panel/organize/actions.php?action=getCompletions&page=dashboard";
            // MemberCompletion.parseList runs on the worker thread. Only a null list is treated as
            // failure, so an empty list still reaches onSuccess.
            return MemberCompletion.parseList(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, this.params, null, true));
        }

        @Override protected void onPostExecute(List<MemberCompletion> response) {
            super.onPostExecute(response);
            try {
                if (response != null) {
                    callback.onSuccess(this, response);
                } else {
                    callback.onFailure(this, null);
                }
            } catch (Exception e) {
                callback.onFailure(this, null);
            }
        }

        @Override protected void onCancelled() {
            this.callback.onCancel(this);
            super.onCancelled();
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            // Every value is converted to a string because the map holds only strings. userId uses
            // Long.toString, so an id such as 12345678901, beyond int range, stays intact.
            params.put("academyId", Integer.toString(this.academyId));
            params.put("membersType", Integer.toString(this.membersType));
            params.put("userId", Long.toString(this.userId));
            params.put("courseId", Integer.toString(this.courseId));
        }
    }

    /**
     * Works like CompletionsTask but asks for a user's past completions of one curriculum, keyed
     * by curriculumId. It reuses CompletionsCallback and MemberCompletion.parseList, so both tasks
     * produce the same list type.
     */
    public static class PastCurriculumCompletionsTask extends AsyncTask<String, String, List<MemberCompletion>> {
        private HashMap<String, String> params = new HashMap<>();
        private CompletionsCallback<List<MemberCompletion>, Object> callback;
        private int academyId;
        private int membersType;
        private long userId;
        private int curriculumId;

        public PastCurriculumCompletionsTask(int academyId,
                               int membersType,
                               long userId,
                               int curriculumId,
                               CompletionsCallback<List<MemberCompletion>, Object> callback) {
            this.callback = callback;
            this.academyId = academyId;
            this.membersType = membersType;
            this.userId = userId;
            this.curriculumId = curriculumId;
        }

        @Override
        protected List<MemberCompletion> doInBackground(String... strings) {
            String url = mobileApiUrl + "academies/panel/organize/actions.php?action=getPersonCurriculumPastCompletions&page=dashboard";
            return MemberCompletion.parseList(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, this.params, null, true));
        }

        @Override protected void onPostExecute(List<MemberCompletion> response) {
            super.onPostExecute(response);
            try {
                if (response != null) {
                    callback.onSuccess(this, response);
                } else {
                    callback.onFailure(this, null);
                }
            } catch (Exception e) {
                callback.onFailure(this, null);
            }
        }

        @Override protected void onCancelled() {
            this.callback.onCancel(this);
            super.onCancelled();
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            params.put("academyId", Integer.toString(this.academyId));
            params.put("membersType", Integer.toString(this.membersType));
            params.put("userId", Long.toString(this.userId));
            params.put("curriculumId", Integer.toString(this.curriculumId));
        }
    }

    /**
     * Saves the certificate id chosen for one past course completion. It reports the server's
     * numeric status, read from the raw reply on the main thread.
     */
    public static class SavePastCertificateTask extends AsyncTask<String, String, String> {
        private HashMap<String, String> params = new HashMap<>();
        private final SavePastCertificateCallback<Integer, Object> callback;
        private int academyId;
        private int membersType;
        private long userId;
        private int courseId;
        private int completionId;
        private String certificateId;

        /**
         * Takes userId before membersType, the reverse of the two completion tasks above. Argument
         * lists copied between them must be reordered.
         */
        public SavePastCertificateTask(int academyId,
                                      long userId,
                                      int membersType,
                                      int courseId,
                                      int completionId,
                                      String certificateId,
                                      SavePastCertificateCallback<Integer, Object> callback) {
            this.callback = callback;
            this.academyId = academyId;
            this.membersType = membersType;
            this.userId = userId;
            this.courseId = courseId;
            this.completionId = completionId;
            this.certificateId = certificateId;
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = mobileApiUrl + "academies/panel/organize/actions.php?action=savePastCertificateId&page=manage";
            return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, this.params, null, true);
        }

        @Override protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                if (response != null) {
                    // The reply is parsed here on the main thread, not in doInBackground. Text
                    // that is not a JSON object makes this constructor throw, and the catch turns
                    // that into onFailure.
                    JSONObject responseJson = new JSONObject(response);
                    responseJson.optInt("status");
                    // getInt throws when status is absent or not numeric, so only a reply with a
                    // usable status reaches onSuccess. For example, {"status":1} calls onSuccess
                    // with 1, while {} calls onFailure.
                    callback.onSuccess(this, responseJson.getInt("status"));
                } else {
                    callback.onFailure(this, null);
                }
            } catch (Exception e) {
                callback.onFailure(this, null);
            }
        }

        @Override protected void onCancelled() {
            this.callback.onCancel(this);
            super.onCancelled();
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            params.put("academyId", Integer.toString(this.academyId));
            params.put("membersType", Integer.toString(this.membersType));
            params.put("userId", Long.toString(this.userId));
            params.put("courseId", Integer.toString(this.courseId));
            params.put("completionId", Integer.toString(this.completionId));
            // A null certificate id is sent as an empty string, so the certificateId key is
            // present in every request.
            params.put("certificateId", this.certificateId == null ? "" : this.certificateId);
        }
    }

    /**
     * Applies one admin action to a user's course and parses the reply into CourseStatus. The
     * action code chooses both the settings that are sent and the endpoint they go to.
     */
    public static class SaveCourseSettingsTask extends AsyncTask<String, String, CourseStatus> {
        private final SaveCourseSettingsCallback<CourseStatus, Object> callback;
        private int action, academyId, membersType, courseId, option;
        private long userId;
        /**
         * Read only for actions 3 and 5. For the other actions it can be null without changing the
         * request.
         */
        private CourseSettings courseSettings;

        public SaveCourseSettingsTask(SaveCourseSettingsCallback<CourseStatus, Object> callback,
                                      int academyId,
                                      int membersType,
                                      long userId,
                                      int courseId,
                                      CourseSettings courseSettings,
                                      int action) {
            this.callback = callback;
            this.academyId = academyId;
            this.membersType = membersType;
            this.userId = userId;
            this.courseId = courseId;
            this.courseSettings = courseSettings;
            this.action = action;
        }

        private JSONObject buildParams() {
            JSONObject params = new JSONObject();
            JSONObject settings = new JSONObject();
            try {
                params.put("academyId", academyId);
                // courseId is sent as a JSON string while academyId, membersType and userId stay
                // numbers. For example, the body holds "courseId":"42" next to "academyId":7.
                params.put("courseId", Integer.toString(courseId));
                params.put("holisticDashboard", false);
                params.put("membersType", membersType);
                params.put("userId", userId);
                params.put("myDashboard", false);
                // settings is attached before it is filled. JSONObject keeps the reference, so the
                // entries added in the switch below still appear when params is serialized.
                params.put("settings", settings);
                // Actions 1, 2, 3 and 5 each add their own entries. Any other code, such as 4,
                // sends an empty settings object.
                switch (action) {
                    case 1:
                        settings.put("complete_by_admin", true);
                        break;
                    case 2:
                        settings.put("force_retake", true);
                        break;
                    case 3:
                        settings.put("force_retake", false);
                        // Action 3 differs from action 2 by sending force_retake as false plus the
                        // retake due date from courseSettings, so courseSettings must be non-null
                        // for it.
                        settings.put("oblige_to_retake_dueDate", courseSettings.getObligeToRetakeDueDate());
                        break;
                    case 5:
                        // Action 5 carries the completion data, taking comment, date, time and
                        // external id from courseSettings. Under org.json's rule, any of these
                        // that is null drops its key from settings.
                        settings.put("comment", courseSettings.getCommentText());
                        settings.put("completed_date", courseSettings.getCompletedDate());
                        settings.put("completed_time", courseSettings.getCompletedTime());
                        settings.put("external_id", courseSettings.getExternalId());
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return params;
        }

        @Override
        protected CourseStatus doInBackground(String... strings) {
            String url;
            // Actions 1 to 3 go to saveUserCourseSettings on the manage page, and every other
            // action, including 5, goes to saveUserCompletionData on the dashboard page. An
            // unknown action such as 4 therefore posts an empty settings object to the completion
            // endpoint.
            if (this.action == 1 || this.action == 2 || this.action == 3) {
                url = mobileApiUrl + "academies/panel/organize/actions.php?action=saveUserCourseSettings&page=manage";
            } else {
                url = mobileApiUrl + "ajax/employeeDashboard/actions.php?action=saveUserCompletionData&page=dashboard";
            }
            // The action is passed to CourseStatus.parse along with the reply, so the reply is
            // read in the light of the change just requested.
            return CourseStatus.parse(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, buildParams().toString(), true), this.action, this.option);
        }

        @Override
        protected void onPostExecute(CourseStatus response) {
            super.onPostExecute(response);
            try {
                if (response != null) {
                    callback.onSuccess(this, response);
                } else {
                    callback.onFailure(this, null);
                }
            } catch (Exception e) {
                callback.onFailure(this, null);
            }
        }

        @Override
        protected void onCancelled() {
            this.callback.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Applies one admin action to a user's curriculum and parses the reply into ProgressResponse.
     * actionType decides which settings entries are sent and which of three endpoints receives
     * them.
     */
    public static class SaveCurriculumSettingsTask extends AsyncTask<String, String, ProgressResponse> {
        private HashMap<String, String> params = new HashMap<>();
        private final CurriculumSaveCallback<ProgressResponse, Object> callback;
        private int academyId, membersType, curriculumId, actionType;
        private long userId;
        /**
         * Read for action types 1, 2, 3, 5 and 8. Other types, such as 9, never touch it.
         */
        private TrainingPlanStatus curriculumSettings;

        public SaveCurriculumSettingsTask(CurriculumSaveCallback<ProgressResponse, Object> callback, int academyId, int membersType, long userId, int curriculumId, TrainingPlanStatus curriculumSettings, int actionType) {
            this.callback = callback;
            this.academyId = academyId;
            this.membersType = membersType;
            this.userId = userId;
            this.curriculumId = curriculumId;
            this.curriculumSettings = curriculumSettings;
            this.actionType = actionType;
        }

        private JSONObject buildParams() {
            JSONObject params = new JSONObject();
            JSONObject settings = new JSONObject();
            try {
                params.put("academyId", academyId);
                params.put("membersType", membersType);
                params.put("userId", userId);
                params.put("curriculumId", curriculumId);
                params.put("myDashboard", false);
                params.put("holisticDashboard", false);
                params.put("settings", settings);
                // Types 1 and 2 both mark the curriculum complete by admin, with progress 0 and
                // the tpId from curriculumSettings. They differ only in completeCourses, which is
                // true for 2 and false for 1.
                if (actionType == 1 || actionType == 2) {
                    settings.put("complete_by_admin", true);
                    settings.put("progress", 0);
                    settings.put("tpId", curriculumSettings.getTpId());
                    // completeCourses goes on the top-level params, not inside settings like the
                    // other entries that depend on the type.
                    params.put("completeCourses", actionType == 2);
                }
                // Types 3 and 8 both send the retake due date. force_retake is true for 3 and
                // false for 8, so type 8 sends "force_retake":false.
                if (actionType == 3 || actionType == 8) {
                    settings.put("oblige_to_retake_dueDate", curriculumSettings.getObligeRetakeDueDate());
                    settings.put("force_retake", actionType == 3);
                }
                // Type 5 sends only the completion date and comment. No other field of
                // curriculumSettings is included for it.
                if (actionType == 5) {
                    settings.put("completed_date", curriculumSettings.getCompletedDate());
                    settings.put("comment", curriculumSettings.getCommentText());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return params;
        }

        @Override
        protected ProgressResponse doInBackground(String... strings) {
            String url;
            // Types 3, 8 and 9 go to retakeCurriculum, type 5 to the dashboard completion-data
            // endpoint, and everything else, including 1 and 2, to saveUserTpSettings. Type 9 adds
            // no settings entries, so it posts an empty settings object to retakeCurriculum.
            if (actionType == 3 || actionType == 8 || actionType == 9) {
                url = mobileApiUrl + "academies/panel/organize/actions.php?action=retakeCurriculum&page=manage";
            } else if (actionType == 5) {
                url= mobileApiUrl+"ajax/employeeDashboard/actions.php?action=saveUserCurriculumCompletionData&page=dashboard";
            } else {
                url = mobileApiUrl + "academies/panel/organize/actions.php?action=saveUserTpSettings&page=manage";
            }
            return ProgressResponse.parse(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, buildParams().toString(), true),0, actionType);
        }

        @Override protected void onPostExecute(ProgressResponse response) {
            super.onPostExecute(response);
            try {
                if (response != null) {
                    callback.onSuccess(this, response);
                } else {
                    callback.onFailure(this, null);
                }
            } catch (Exception e) {
                callback.onFailure(this, null);
            }
        }

        @Override protected void onCancelled() {
            this.callback.onCancel(this);
            super.onCancelled();
        }

        @Override protected void onPreExecute() { super.onPreExecute(); }
    }

    /**
     * Saves per-user settings for one tab, sending compliance and two mark flags as form fields.
     * The reply is parsed with MemberMarkStatus.fromJson on the worker thread.
     */
    public static class SaveUserSettingsTask extends AsyncTask<String, String, MemberMarkStatus> {
        private HashMap<String, String> params = new HashMap<>();
        private int academyId, membersType, compliance;
        private long userId;
        private String tab;
        /**
         * Sent under marks[all] and marks[required] as the strings "true" or "false".
         */
        private boolean marksAll, marksRequired;
        private final SaveUserSettingsCallback<MemberMarkStatus, Object> callback;

        public SaveUserSettingsTask(int academyId, int membersType, long userId, String tab, int compliance, boolean marksAll, boolean marksRequired, SaveUserSettingsCallback<MemberMarkStatus, Object> callback) {
            this.academyId = academyId;
            this.membersType = membersType;
            this.userId = userId;
            this.tab = tab;
            this.compliance = compliance;
            this.marksAll = marksAll;
            this.marksRequired = marksRequired;
            this.callback = callback;
        }

        @Override
        protected MemberMarkStatus doInBackground(String... strings) {
            String url = mobileApiUrl + "academies/panel/organize/actions.php?action=saveUserSettings&page=manage";
            return MemberMarkStatus.fromJson(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, this.params, null, true));
        }

        @Override protected void onPostExecute(MemberMarkStatus response) {
            super.onPostExecute(response);
            try {
                if (response != null) {
                    callback.onSuccess(this, response);
                } else {
                    callback.onFailure(this, null);
                }
            } catch (Exception e) {
                callback.onFailure(this, null);
            }
        }

        @Override protected void onCancelled() {
            this.callback.onCancel(this);
            super.onCancelled();
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            params.put("academyId", Integer.toString(academyId));
            params.put("membersType", Integer.toString(membersType));
            params.put("userId", Long.toString(userId));
            // tab is stored as given. HashMap permits null, so a null tab becomes a null map
            // value, and ApiClient decides what is sent for it.
            params.put("tab", tab);
            params.put("compliance", Integer.toString(compliance));
            // The bracketed key names group the two flags under marks, the same naming
            // MainDashboardTask uses for sDropDowns. For example, marksAll false gives the entry
            // marks[all] with the value "false".
            params.put("marks[all]", Boolean.toString(marksAll));
            params.put("marks[required]", Boolean.toString(marksRequired));
        }
    }

    /**
     * Fetches one page of a user's curricula through a JSON body post. Besides the caller's
     * filters, it always sends an empty dueDate and required set to 1.
     */
    public static class UserCurriculumTask extends AsyncTask<String, String, CurriculaPage> {
        private final UserCurriculumCallback<CurriculaPage, Object> callback;
        private int academyId, membersType, status, offset, categoryId, onlyUserRegisteredEvents;
        private long userId;
        private boolean past, myDashboard;
        private String key, sort, sortBy;

        public UserCurriculumTask(int academyId, int categoryId, int membersType, long userId, int status, boolean past, UserCurriculumCallback<CurriculaPage, Object> callback, boolean myDashboard, int offset, String key,int onlyUserRegisteredEvents,String sort, String sortBy) {
            this.callback = callback;
            this.academyId = academyId;
            this.membersType = membersType;
            this.userId = userId;
            this.status = status;
            this.past = past;
            this.myDashboard = myDashboard;
            this.offset = offset;
            this.key = key;
            this.sort=sort;
            this.sortBy=sortBy;
            this.categoryId = categoryId;
            this.onlyUserRegisteredEvents=onlyUserRegisteredEvents;
        }

        private JSONObject buildParams() {
            JSONObject params = new JSONObject();
            try {
                params.put("academyId", academyId);
                params.put("holisticDashboard", false);
                params.put("membersType", membersType);
                params.put("myDashboard", myDashboard);
                params.put("offset", offset);
                params.put("past", past);
                params.put("status", status);
                params.put("userId", userId);
                params.put("key", key);
                // dueDate and required are fixed here, whereas UserCoursesTask takes both from its
                // caller. The curriculum list therefore cannot be filtered on them through this
                // task.
                params.put("dueDate","");
                params.put("onlyUserRegisteredEvents", onlyUserRegisteredEvents);
                params.put("required", 1);
                params.put("sort", sort);
                params.put("category_id", categoryId);
                params.put("sortBy", sortBy);
            } catch (JSONException e) {
                SchooxUtils.logError(e);
            }
            return params;
        }

        @Override
        protected CurriculaPage doInBackground(String... strings) {
            String url = mobileApiUrl + "ajax/employeeDashboard/actions.php?action=getUserCurriculum&page=dashboard";
            return CurriculaPage.parse(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, buildParams().toString(), true));
        }

        @Override protected void onPostExecute(CurriculaPage response) {
            super.onPostExecute(response);
            try {
                if (response != null) {
                    // Only the offset comes back with the page. This task has no client-side
                    // required flag to return.
                    callback.onSuccess(this, response, this.offset);
                } else {
                    callback.onFailure(this, null);
                }
            } catch (Exception e) {
                callback.onFailure(this, null);
            }
        }

        @Override protected void onCancelled() {
            this.callback.onCancel(this);
            super.onCancelled();
        }

        @Override protected void onPreExecute() { super.onPreExecute(); }
    }

    /**
     * Reads the current settings of one user's curriculum and returns them as TrainingPlanStatus.
     * That is the same type SaveCurriculumSettingsTask and CurriculumCompletionDateTask take as
     * input.
     */
    public static class CurriculumSettingsTask extends AsyncTask<String, String, TrainingPlanStatus> {
        private final CurriculumSettingsCallback<TrainingPlanStatus, Object> callback;
        /**
         * academyId and userId are both long here, though most tasks take an int academy id. The
         * JSON body carries either as a plain number.
         */
        private long academyId, userId;
        private int curriculumId;

        public CurriculumSettingsTask(CurriculumSettingsCallback<TrainingPlanStatus, Object> callback, long academyId, long userId, int curriculumId) {
            this.callback = callback;
            this.academyId = academyId;
            this.userId = userId;
            this.curriculumId = curriculumId;
        }

        private JSONObject buildParams() {
            JSONObject params = new JSONObject();
            try {
                params.put("userId", userId);
                params.put("academyId", academyId);
                // membersType is a fixed value rather than a constructor argument, as in
                // UnlockCourseTask and MainDashboardTask.
                params.put("membersType", 3);
                params.put("curriculumId", curriculumId);
                params.put("myDashboard", false);
                params.put("holisticDashboard", false);
            } catch (JSONException e) { e.printStackTrace(); }
            return params;
        }

        @Override
        protected TrainingPlanStatus doInBackground(String... strings) {
            String url = mobileApiUrl + "academies/panel/organize/actions.php?action=getUserTpSettings&page=manage";
            return TrainingPlanStatus.fromJson(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, buildParams().toString(), true));
        }

        @Override protected void onPostExecute(TrainingPlanStatus response) {
            super.onPostExecute(response);
            try {
                if (response != null) {
                    callback.onSuccess(this, response);
                } else {
                    callback.onFailure(this, null);
                }
            } catch (Exception e) {
                callback.onFailure(this, null);
            }
        }

        @Override protected void onCancelled() {
            this.callback.onCancel(this);
            super.onCancelled();
        }

        @Override protected void onPreExecute() { super.onPreExecute(); }
    }

    /**
     * Fetches one page of a user's vignettes. It is the only paged list task in this class whose
     * body has no category_id.
     */
    public static class VignettesTask extends AsyncTask<String, String, VignettePage> {
        private final VignettesCallback<VignettePage, Object> callback;
        private int academyId, membersType, status, offset;
        private long userId;
        private boolean past, myDashboard;
        private String key, sort, sortBy;

        public VignettesTask(int academyId, int membersType, long userId, int status, boolean past, VignettesCallback<VignettePage, Object> callback, boolean myDashboard, int offset, String key, String sort, String sortBy) {
            this.callback = callback;
            this.academyId = academyId;
            this.membersType = membersType;
            this.userId = userId;
            this.status = status;
            this.past = past;
            this.myDashboard = myDashboard;
            this.offset = offset;
            this.key = key;
            this.sort=sort;
            this.sortBy=sortBy;
        }

        private JSONObject buildParams() {
            JSONObject params = new JSONObject();
            try {
                params.put("academyId", academyId);
                params.put("holisticDashboard", false);
                params.put("membersType", membersType);
                params.put("myDashboard", myDashboard);
                params.put("offset", offset);
                params.put("past", past);
                params.put("status", status);
                params.put("userId", userId);
                params.put("key", key);
                params.put("sort",sort);
                params.put("sortBy", sortBy);
            } catch (JSONException e) {
                SchooxUtils.logError(e);
            }
            return params;
        }

        @Override
        protected VignettePage doInBackground(String... strings) {
            String url = mobileApiUrl + "ajax/employeeDashboard/actions.php?action=getUserVignettes&page=dashboard";
            return VignettePage.parse(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, buildParams().toString(), true));
        }

        @Override protected void onPostExecute(VignettePage response) {
            super.onPostExecute(response);
            try {
                if (response != null) {
                    callback.onSuccess(this, response, this.offset);
                } else {
                    callback.onFailure(this, null);
                }
            } catch (Exception e) {
                callback.onFailure(this, null);
            }
        }

        @Override protected void onCancelled() {
            this.callback.onCancel(this);
            super.onCancelled();
        }

        @Override protected void onPreExecute() { super.onPreExecute(); }
    }

    /**
     * Fetches one page of a user's exams with the same body as VignettesTask plus category_id. The
     * task's offset comes back with the parsed ExamPage.
     */
    public static class ExamsTask extends AsyncTask<String, String, ExamPage> {
        private final ExamsCallback<ExamPage, Object> callback;
        private int academyId, membersType, status, offset, categoryId;
        private long userId;
        private boolean past, myDashboard;
        private String key, sort, sortBy;

        public ExamsTask(int academyId, int categoryId, int membersType, long userId, int status, boolean past, ExamsCallback<ExamPage, Object> callback, boolean myDashboard, int offset, String key, String sort, String sortBy) {
            this.callback = callback;
            this.academyId = academyId;
            this.membersType = membersType;
            this.userId = userId;
            this.status = status;
            this.past = past;
            this.myDashboard = myDashboard;
            this.offset = offset;
            this.key = key;
            this.sort=sort;
            this.sortBy=sortBy;
            this.categoryId = categoryId;
        }

        private JSONObject buildParams() {
            JSONObject params = new JSONObject();
            try {
                params.put("academyId", academyId);
                params.put("holisticDashboard", false);
                params.put("membersType", membersType);
                params.put("myDashboard", myDashboard);
                params.put("offset", offset);
                params.put("past", past);
                params.put("status", status);
                params.put("userId", userId);
                params.put("key", key);
                params.put("sort",sort);
                params.put("sortBy", sortBy);
                params.put("category_id", categoryId);
            } catch (JSONException e) {
                SchooxUtils.logError(e);
            }
            return params;
        }

        @Override
        protected ExamPage doInBackground(String... strings) {
            String url = mobileApiUrl + "ajax/employeeDashboard/actions.php?action=getUserExams&page=dashboard";
            return ExamPage.parse(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, buildParams().toString(), true));
        }

        @Override protected void onPostExecute(ExamPage response) {
            super.onPostExecute(response);
            try {
                if (response != null) {
                    callback.onSuccess(this, response, this.offset);
                } else {
                    callback.onFailure(this, null);
                }
            } catch (Exception e) {
                callback.onFailure(this, null);
            }
        }

        @Override protected void onCancelled() {
            this.callback.onCancel(this);
            super.onCancelled();
        }

        @Override protected void onPreExecute() { super.onPreExecute(); }
    }

    /**
     * Fetches one page of a user's on-the-job trainings. Its body has the same keys as ExamsTask,
     * only added in a different order, which does not change the JSON content.
     */
    public static class JobTrainingsTask extends AsyncTask<String, String, JobTrainingPage> {
        private final JobTrainingsCallback<JobTrainingPage, Object> callback;
        private int academyId, membersType, status, offset, categoryId;
        private long userId;
        private boolean past, myDashboard;
        private String key, sort, sortBy;

        public JobTrainingsTask(int academyId, int categoryId, int membersType, long userId, int status, boolean past, JobTrainingsCallback<JobTrainingPage, Object> callback, boolean myDashboard, int offset, String key, String sort, String sortBy) {
            this.callback = callback;
            this.academyId = academyId;
            this.membersType = membersType;
            this.userId = userId;
            this.status = status;
            this.past = past;
            this.myDashboard = myDashboard;
            this.offset = offset;
            this.key = key;
            this.sort=sort;
            this.sortBy=sortBy;
            this.categoryId = categoryId;
        }

        private JSONObject buildParams() {
            JSONObject params = new JSONObject();
            try {
                params.put("academyId", academyId);
                params.put("category_id", categoryId);
                params.put("holisticDashboard", false);
                params.put("membersType", membersType);
                params.put("myDashboard", myDashboard);
                params.put("offset", offset);
                params.put("past", past);
                params.put("status", status);
                params.put("userId", userId);
                params.put("key", key);
                params.put("sort", sort);
                params.put("sortBy", sortBy);
            } catch (JSONException e) {
                SchooxUtils.logError(e);
            }
            return params;
        }

        @Override
        protected JobTrainingPage doInBackground(String... strings) {
            String url = mobileApiUrl + "ajax/employeeDashboard/actions.php?action=getUserOnTheJobTrainings&page=dashboard";
            return JobTrainingPage.parse(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, buildParams().toString(), true));
        }

        @Override protected void onPostExecute(JobTrainingPage response) {
            super.onPostExecute(response);
            try {
                if (response != null) {
                    callback.onSuccess(this, response, this.offset);
                } else {
                    callback.onFailure(this, null);
                }
            } catch (Exception e) {
                callback.onFailure(this, null);
            }
        }

        @Override protected void onCancelled() {
            this.callback.onCancel(this);
            super.onCancelled();
        }

        @Override protected void onPreExecute() { super.onPreExecute(); }
    }

    /**
     * Reads one user's settings for one course, with archived and my-dashboard flags from the
     * caller, and parses them into CourseSettings. The unlock, completion-date and save tasks
     * below read from a CourseSettings object.
     */
    public static class CourseSettingsTask extends AsyncTask<String, String, CourseSettings> {
        private HashMap<String, String> params = new HashMap<>();
        private final CourseSettingsCallback<CourseSettings, Object> callback;
        private int academyId, membersType;
        private long userId;
        /**
         * A String here, so it goes into the body as a JSON string, for example "courseId":"42".
         * SaveCourseSettingsTask produces the same form by converting its int.
         */
        private String courseId;
        private boolean isArchived, myDashboard;

        /**
         * The argument order is academyId, courseId, userId, membersType. That differs from the
         * other course tasks, so callers must follow this signature rather than a neighbour's.
         */
        public CourseSettingsTask(int academyId, String courseId, long userId, int membersType, CourseSettingsCallback callback, boolean isArchived, boolean myDashboard) {
            this.callback = callback;
            this.academyId = academyId;
            this.membersType = membersType;
            this.userId = userId;
            this.courseId = courseId;
            this.isArchived = isArchived;
            this.myDashboard = myDashboard;
        }

        private JSONObject buildParams() {
            JSONObject params = new JSONObject();
            try {
                params.put("academyId", academyId);
                params.put("courseId", courseId);
                params.put("holisticDashboard", false);
                params.put("membersType", membersType);
                params.put("myDashboard", myDashboard);
                params.put("isArchived", isArchived);
                params.put("userId", userId);
            } catch (JSONException e) {
                SchooxUtils.logError(e);
            }
            return params;
        }

        @Override
        protected CourseSettings doInBackground(String... strings) {
            String url = mobileApiUrl + "academies/panel/organize/actions.php?action=getUserCourseSettings&page=manage";
            return CourseSettings.parse(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, buildParams().toString(), true));
        }

        @Override protected void onPostExecute(CourseSettings response) {
            super.onPostExecute(response);
            try {
                if (response != null) {
                    callback.onSuccess(this, response);
                } else {
                    callback.onFailure(this, null);
                }
            } catch (Exception e) {
                callback.onFailure(this, null);
            }
        }

        @Override protected void onCancelled() {
            this.callback.onCancel(this);
            super.onCancelled();
        }

        @Override protected void onPreExecute() { super.onPreExecute(); }
    }

    /**
     * Sends a full snapshot of a course's settings, with saving set to true, to the unlockCourse
     * action. The raw reply string goes to the callback without being parsed.
     */
    public static class UnlockCourseTask extends AsyncTask<String, String, String> {
        private HashMap<String, String> params = new HashMap<>();
        private final UnlockCourseCallback<String, Object> callback;
        /**
         * Must be non-null and must return non-null comment text and external id, because
         * buildParams calls isEmpty and equalsIgnoreCase on them directly.
         */
        private CourseSettings courseSettings;
        private int academyId;
        private long userId;
        private int courseId;

        /**
         * Takes courseId before userId. It has no membersType argument because the body uses a
         * fixed value.
         */
        public UnlockCourseTask(UnlockCourseCallback<String, Object> callback, CourseSettings courseSettings, int academyId,int courseId,long userId) {
            this.callback = callback;
            this.courseSettings = courseSettings;
            this.academyId = academyId;
            this.userId = userId;
            this.courseId = courseId;
        }

        private JSONObject buildParams() {
            JSONObject params = new JSONObject();
            JSONObject settings = new JSONObject();
            // The comment becomes a nested object inside settings that holds canEdit and text. It
            // is filled after being attached, which works because JSONObject keeps references.
            JSONObject comment = new JSONObject();
            try {
                params.put("academyId", academyId);
                params.put("courseId", courseId);
                params.put("membersType", 3);
                // settings is attached to params before any entries are put into it. Every later
                // put still shows up when buildParams().toString() serializes the whole tree.
                params.put("settings", settings);
                settings.put("can_complete_course", courseSettings.isCanCompleteCourse());
                settings.put("can_force_unassign", courseSettings.isCanForceUnassign());
                settings.put("can_retake", courseSettings.isCanRetake());
                settings.put("can_unlock", courseSettings.isCanUnlock());
                settings.put("comment", comment);
                comment.put("canEdit", courseSettings.isCanEditComment());
                // An empty comment becomes null, and org.json drops a key whose value is null, so
                // the text key disappears. For example, "" omits text, while "Done" sends
                // "text":"Done".
                comment.put("text", courseSettings.getCommentText().isEmpty() ? null : courseSettings.getCommentText());
                settings.put("complete_by_admin", courseSettings.isCompleteByAdmin());
                settings.put("completed", courseSettings.isCompleted());
                settings.put("completed_date", courseSettings.getCompletedDate());
                settings.put("completed_time", courseSettings.getCompletedTime());
                settings.put("course_code", courseSettings.getCourseCode());
                // An external id stored as the text "null", in any letter case such as "NULL", is
                // treated as absent and drops the key. Any other value, such as "E-42", is sent
                // unchanged.
                settings.put("external_id", courseSettings.getExternalId().equalsIgnoreCase("null") ? null : courseSettings.getExternalId());
                settings.put("isArchived", courseSettings.isArchived());
                // isCompleted is the flag read from the reply's "isCompleted" key.
                settings.put("isCompleted", courseSettings.isCompleted());
                settings.put("isSelf", courseSettings.isSelf());
                settings.put("progress", courseSettings.getProgress());
                settings.put("saving", true);
                settings.put("showVignette", courseSettings.isShowVignette());
                settings.put("total_time", courseSettings.getTotalTime());
                settings.put("vignette_score", courseSettings.getVignetteScore());
                // userId is added last and goes at the top level beside academyId and courseId,
                // not inside settings.
                params.put("userId", userId);
            } catch (JSONException e) {
                SchooxUtils.logError(e);
            }
            return params;
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = mobileApiUrl + "academies/panel/organize/actions.php?action=unlockCourse&page=manage";
            // The reply is returned raw. Only a null string counts as failure, so any text the
            // server sends reaches onSuccess.
            return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, buildParams().toString(), true);
        }

        @Override protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                if (response != null) {
                    callback.onSuccess(this, response);
                } else {
                    callback.onFailure(this, null);
                }
            } catch (Exception e) {
                callback.onFailure(this, null);
            }
        }

        @Override protected void onCancelled() {
            this.callback.onCancel(this);
            super.onCancelled();
        }

        @Override protected void onPreExecute() { super.onPreExecute(); }
    }

    /**
     * Sends the same course settings snapshot as UnlockCourseTask, without can_unlock and with a
     * caller-given membersType, to the completion-date calculation action. The reply is parsed as
     * ApiStatus on the worker thread.
     */
    public static class CourseCompletionDateTask extends AsyncTask<String, String, ApiStatus> {
        private final CompletionDateCallback<ApiStatus, Object> callback;
        /**
         * userId is an int here, while most tasks in this class use long. A caller holding a long
         * id must narrow it to call this constructor.
         */
        private int academyId, membersType, userId;
        private String courseId;
        private CourseSettings courseSettings;

        public CourseCompletionDateTask(CompletionDateCallback<ApiStatus, Object> callback, int academyId, String courseId, int membersType, CourseSettings courseSettings, int userId) {
            this.callback = callback;
            this.academyId = academyId;
            this.courseId = courseId;
            this.membersType = membersType;
            this.courseSettings = courseSettings;
            this.userId = userId;
        }

        private JSONObject buildParams() {
            JSONObject params = new JSONObject();
            JSONObject settings = new JSONObject();
            JSONObject comment = new JSONObject();
            try {
                params.put("academyId", academyId);
                params.put("courseId", courseId);
                params.put("membersType", membersType);
                params.put("settings", settings);
                settings.put("can_complete_course", courseSettings.isCanCompleteCourse());
                settings.put("can_force_unassign", courseSettings.isCanForceUnassign());
                settings.put("can_retake", courseSettings.isCanRetake());
                settings.put("comment", comment);
                comment.put("canEdit", courseSettings.isCanEditComment());
                comment.put("text", courseSettings.getCommentText().isEmpty() ? null : courseSettings.getCommentText());
                settings.put("complete_by_admin", courseSettings.isCompleteByAdmin());
                settings.put("completed", courseSettings.isCompleted());
                settings.put("completed_date", courseSettings.getCompletedDate());
                settings.put("completed_time", courseSettings.getCompletedTime());
                settings.put("course_code", courseSettings.getCourseCode());
                // Same rule as UnlockCourseTask: external_id is dropped when the stored text is
                // "null" in any letter case.
                settings.put("external_id", courseSettings.getExternalId().equalsIgnoreCase("null") ? null : courseSettings.getExternalId());
                settings.put("isArchived", courseSettings.isArchived());
                settings.put("isCompleted", courseSettings.isCompleted());
                settings.put("isSelf", courseSettings.isSelf());
                settings.put("progress", courseSettings.getProgress());
                settings.put("saving", true);
                settings.put("showVignette", courseSettings.isShowVignette());
                settings.put("total_time", courseSettings.getTotalTime());
                settings.put("vignette_score", courseSettings.getVignetteScore());
                params.put("userId", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return params;
        }

        @Override
        protected ApiStatus doInBackground(String... strings) {
            String url = mobileApiUrl + "academies/panel/organize/actions.php?action=calculateActionOnSetCompletionDateCourse&page=manage";
            return ApiStatus.parse(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, buildParams().toString(), true));
        }

        @Override protected void onPostExecute(ApiStatus response) {
            super.onPostExecute(response);
            try {
                if (response != null) {
                    callback.onSuccess(this, response);
                } else {
                    callback.onFailure(this, null);
                }
            } catch (Exception e) {
                callback.onFailure(this, null);
            }
        }

        @Override protected void onCancelled() {
            this.callback.onCancel(this);
            super.onCancelled();
        }

        @Override protected void onPreExecute() { super.onPreExecute(); }
    }

    /**
     * The curriculum counterpart of CourseCompletionDateTask. It posts a snapshot of
     * TrainingPlanStatus with saving set to true to the curriculum completion-date calculation
     * action and parses the reply as ApiStatus.
     */
    public static class CurriculumCompletionDateTask extends AsyncTask<String, String, ApiStatus> {
        private final CompletionDateCallback<ApiStatus, Object> callback;
        private int academyId, userId;
        /**
         * Sent as the top-level tpId. settings carries a second tpId read from curriculumSettings,
         * and the two come from different sources.
         */
        private String tpId;
        private TrainingPlanStatus curriculumSettings;

        public CurriculumCompletionDateTask(CompletionDateCallback<ApiStatus, Object> callback, int academyId, String tpId, TrainingPlanStatus curriculumSettings, int userId) {
            this.callback = callback;
            this.academyId = academyId;
            this.tpId = tpId;
            this.curriculumSettings = curriculumSettings;
            this.userId = userId;
        }

        private JSONObject buildParams() {
            JSONObject params = new JSONObject();
            JSONObject settings = new JSONObject();
            JSONObject comment = new JSONObject();
            try {
                params.put("academyId", academyId);
                params.put("tpId", tpId);
                params.put("settings", settings);
                settings.put("comment", comment);
                comment.put("canEdit", curriculumSettings.canEditComment());
                // As in the course tasks, empty text drops the text key. getCommentText must not
                // return null, because isEmpty is called on it directly.
                comment.put("text", curriculumSettings.getCommentText().isEmpty() ? null : curriculumSettings.getCommentText());
                settings.put("complete_by_admin", curriculumSettings.isCompleteByAdmin());
                settings.put("completed_date", curriculumSettings.getCompletedDate());
                settings.put("isArchived", curriculumSettings.isArchived());
                settings.put("isCompleted", curriculumSettings.isCompleted());
                settings.put("isSelf", curriculumSettings.isSelf());
                settings.put("progress", curriculumSettings.getProgress());
                settings.put("saving", true);
                settings.put("tpId", curriculumSettings.getTpId());
                // The curriculum status goes out as tpStatus. This body has no membersType key.
                settings.put("tpStatus", curriculumSettings.getStatus());
                params.put("userId", userId);
            } catch (JSONException e) {
                SchooxUtils.logError(e);
            }
            return params;
        }

        @Override
        protected ApiStatus doInBackground(String... strings) {
            String url = mobileApiUrl + "academies/panel/organize/actions.php?action=calculateActionOnSetCompletionDateCurriculum&page=manage";
            return ApiStatus.parse(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, buildParams().toString(), true));
        }

        @Override protected void onPostExecute(ApiStatus response) {
            super.onPostExecute(response);
            try {
                if (response != null) {
                    callback.onSuccess(this, response);
                } else {
                    callback.onFailure(this, null);
                }
            } catch (Exception e) {
                callback.onFailure(this, null);
            }
        }

        @Override protected void onCancelled() {
            this.callback.onCancel(this);
            super.onCancelled();
        }

        @Override protected void onPreExecute() { super.onPreExecute(); }
    }

    /**
     * Force-unassigns one course from a user through the forceUnassign action, sending form fields
     * with type "course". The reply is parsed as CourseActionResult.
     */
    public static class ForceUnassignCourseTask extends AsyncTask<String, String, CourseActionResult> {
        private HashMap<String, String> params = new HashMap<>();
        private final ForceUnassignCourseCallback<CourseActionResult, Object> callback;
        private int academyId;
        private long userId;
        private int sourceId;
        /**
         * Only compared with 7 in onPreExecute; the value itself is never sent.
         */
        private int status;

        public ForceUnassignCourseTask(ForceUnassignCourseCallback<CourseActionResult, Object> callback, int academyId, long userId,int sourceId,int status) {
            this.callback = callback;
            this.academyId = academyId;
            this.userId = userId;
            this.sourceId = sourceId;
            this.status = status;
        }

        @Override
        protected CourseActionResult doInBackground(String... strings) {
            String url = mobileApiUrl + "academies/panel/organize/actions.php?action=forceUnassign&page=manage";
            return CourseActionResult.parse(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true));
        }

        @Override
        protected void onPostExecute(CourseActionResult response) {
            super.onPostExecute(response);
            try {
                if (response != null) {
                    callback.onSuccess(this, response);
                } else {
                    callback.onFailure(this, null);
                }
            } catch (Exception e) {
                callback.onFailure(this, null);
            }
        }

        @Override
        protected void onCancelled() {
            this.callback.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("academyId", Integer.toString(this.academyId));
            // Status 7 adds force_unassign_exclude set to "true". For any other status the key is
            // left out rather than set to "false", so status 3, for example, sends no such field.
            if(status==7)
                params.put("force_unassign_exclude", Boolean.toString(true));
            params.put("holisticDashboard", Boolean.toString(false));
            params.put("myDashboard", Boolean.toString(false));
            params.put("sourceId", Integer.toString(sourceId));
            // The type value is the only request difference from ForceUnassignCurriculumTask,
            // which posts to the same URL with "curriculum".
            params.put("type", "course");
            params.put("userId", Long.toString(this.userId));
        }
    }

    /**
     * Sends the same request as ForceUnassignCourseTask with type "curriculum". It reports through
     * its own callback interface, so course and curriculum results can go to different receivers.
     */
    public static class ForceUnassignCurriculumTask extends AsyncTask<String, String, CourseActionResult> {
        private HashMap<String, String> params = new HashMap<>();
        private final ForceUnassignCurriculumCallback<CourseActionResult, Object> callback;
        private int academyId;
        private long userId;
        private int sourceId;
        private int status;

        public ForceUnassignCurriculumTask(ForceUnassignCurriculumCallback<CourseActionResult, Object> callback, int academyId, long userId,int sourceId,int status) {
            this.callback = callback;
            this.academyId = academyId;
            this.userId = userId;
            this.sourceId = sourceId;
            this.status = status;
        }

        @Override
        protected CourseActionResult doInBackground(String... strings) {
            String url = mobileApiUrl + "academies/panel/organize/actions.php?action=forceUnassign&page=manage";
            return CourseActionResult.parse(ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true));
        }

        @Override
        protected void onPostExecute(CourseActionResult response) {
            super.onPostExecute(response);
            try {
                if (response != null) {
                    callback.onSuccess(this, response);
                } else {
                    callback.onFailure(this, null);
                }
            } catch (Exception e) {
                callback.onFailure(this, null);
            }
        }

        @Override
        protected void onCancelled() {
            this.callback.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("academyId", Integer.toString(this.academyId));
            if(status==7)
                params.put("force_unassign_exclude", Boolean.toString(true));
            params.put("holisticDashboard", Boolean.toString(false));
            params.put("myDashboard", Boolean.toString(false));
            params.put("sourceId", Integer.toString(sourceId));
            params.put("type", "curriculum");
            params.put("userId", Long.toString(this.userId));
        }
    }

    /**
     * The only callback with onStart, which MainDashboardTask calls from onPreExecute before any
     * network work. onStart is typed with MainDashboardResponse directly rather than with the Data
     * parameter.
     */
    public static interface MainDashboardCallback<Data, Error> {
        void onSuccess(AsyncTask task, Data result);
        /**
         * Every task here passes null as the error, and every task's callback field uses Object
         * for Error, so this argument carries no information from this class.
         */
        void onFailure(AsyncTask task, Error error);
        void onCancel(AsyncTask task);
        void onStart(MainDashboardResponse result);
    }

    /**
     * Shared by CourseCompletionDateTask and CurriculumCompletionDateTask. A receiver that starts
     * both must tell them apart by the task argument.
     */
    public static interface CompletionDateCallback<Data, Error> {
        void onSuccess(AsyncTask task, Data result);
        void onFailure(AsyncTask task, Error error);
        void onCancel(AsyncTask task);
    }

    public static interface CurriculumSaveCallback<Data, Error> {
        void onSuccess(AsyncTask task, Data result);
        void onFailure(AsyncTask task, Error error);
        void onCancel(AsyncTask task);
    }

    public static interface CurriculumSettingsCallback<Data, Error> {
        void onSuccess(AsyncTask task, Data result);
        void onFailure(AsyncTask task, Error error);
        void onCancel(AsyncTask task);
    }

    /**
     * onSuccess adds the task's offset, as ExamsCallback, JobTrainingsCallback and
     * UserCurriculumCallback also do.
     */
    public static interface VignettesCallback<Data, Error> {
        void onSuccess(AsyncTask task, Data result, int offset);
        void onFailure(AsyncTask task, Error error);
        void onCancel(AsyncTask task);
    }

    public static interface ExamsCallback<Data, Error> {
        void onSuccess(AsyncTask task, Data result, int offset);
        void onFailure(AsyncTask task, Error error);
        void onCancel(AsyncTask task);
    }

    public static interface JobTrainingsCallback<Data, Error> {
        void onSuccess(AsyncTask task, Data result, int offset);
        void onFailure(AsyncTask task, Error error);
        void onCancel(AsyncTask task);
    }

    public static interface CourseSettingsCallback<Data, Error> {
        void onSuccess(AsyncTask task, Data result);
        void onFailure(AsyncTask task, Error error);
        void onCancel(AsyncTask task);
    }

    public static interface UnlockCourseCallback<Data, Error> {
        void onSuccess(AsyncTask task, Data result);
        void onFailure(AsyncTask task, Error error);
        void onCancel(AsyncTask task);
    }

    public static interface ForceUnassignCourseCallback<Data, Error> {
        void onSuccess(AsyncTask task, Data result);
        void onFailure(AsyncTask task, Error error);
        void onCancel(AsyncTask task);
    }

    public static interface ForceUnassignCurriculumCallback<Data, Error> {
        void onSuccess(AsyncTask task, Data result);
        void onFailure(AsyncTask task, Error error);
        void onCancel(AsyncTask task);
    }

    public static interface SaveUserSettingsCallback<Data, Error> {
        void onSuccess(AsyncTask task, Data result);
        void onFailure(AsyncTask task, Error error);
        void onCancel(AsyncTask task);
    }

    public static interface SavePastCertificateCallback<Data, Error> {
        void onSuccess(AsyncTask task, Data result);
        void onFailure(AsyncTask task, Error error);
        void onCancel(AsyncTask task);
    }

    /**
     * Used by both CompletionsTask and PastCurriculumCompletionsTask. The task argument is what
     * tells a receiver which list arrived.
     */
    public static interface CompletionsCallback<Data, Error> {
        void onSuccess(AsyncTask task, Data result);
        void onFailure(AsyncTask task, Error error);
        void onCancel(AsyncTask task);
    }

    /**
     * onSuccess receives the page offset and the client-side requiredOnly flag of UserCoursesTask.
     * UserEventsCallback has the same shape and receives UserEventsTask's requiredFlag in that
     * slot.
     */
    public static interface UserCoursesCallback<Data, Error> {
        void onSuccess(AsyncTask task, Data result, int offset, boolean requiredOnly);
        void onFailure(AsyncTask task, Error error);
        void onCancel (AsyncTask task);
    }

    public static interface UserEventsCallback<Data, Error> {
        void onSuccess(AsyncTask task, Data result, int offset, boolean requiredOnly);
        void onFailure(AsyncTask task, Error error);
        void onCancel (AsyncTask task);
    }

    public static interface UserCurriculumCallback<Data, Error> {
        void onSuccess(AsyncTask task, Data result, int offset);
        void onFailure(AsyncTask task, Error error);
        void onCancel (AsyncTask task);
    }

    public interface ItemLoadCallback<Data, Error> {
        void onSuccess(AsyncTask task, Data result);
        void onFailure(AsyncTask task, Error error);
        void onCancel(AsyncTask task);
    }

    public interface SaveCourseSettingsCallback<Data, Error> {
        void onSuccess(AsyncTask task, Data result);
        void onFailure(AsyncTask task, Error error);
        void onCancel(AsyncTask task);
    }

    /**
     * Used by CategoryDropdownTask, whose successful result is a MemberCategoryList.
     */
    public interface CategoryCallback<Data, Error> {
        void onSuccess(AsyncTask task, Data result);
        void onFailure(AsyncTask task, Error error);
        void onCancel(AsyncTask task);
    }

    /**
     * Loads categories for a dropdown, filtered by the given type. It uses the academy the
     * application currently holds rather than an id passed in.
     */
    public static class CategoryDropdownTask extends AsyncTask<String, String, MemberCategoryList> {

        private final CategoryCallback<MemberCategoryList, Object> callback;
        private String type;

        public CategoryDropdownTask(String type,
                                    CategoryCallback<MemberCategoryList, Object> callback) {
            this.type = type;
            this.callback = callback;
        }

        private JSONObject buildParams() {
            JSONObject params = new JSONObject();
            try {
                // The academy id is read when the body is built in doInBackground, not at
                // construction. A change of current academy before the task starts therefore
                // changes the request, and getAcademy() must return an academy at that point.
                params.put("acad_id", Application_Schoox.getInstance().getAcademy().getId());
                params.put("type", this.type);
                params.put("view", "dropdown");
                // without_category, view and categoriesPermissionType are fixed values, so only
                // type varies between calls.
                params.put("without_category", 1);
                params.put("categoriesPermissionType", "read");
            } catch (JSONException e) {
                SchooxUtils.logError(e);
            }
            return params;
        }

        @Override
        protected MemberCategoryList doInBackground(String... strings) {
            // Uses the same base URL as the static import elsewhere, written here with its full
            // class name.
            String url = core.schoox.utils.SchooxUtils.mobileApiUrl
                    + "categorization/ajax/get_categories.php?action=getCategories";

            return MemberCategoryList.parse(
                    ApiClient.INSTANCE.postRequest(
                            Application_Schoox.getInstance(),
                            url,
                            0,
                            null,
                            buildParams().toString(),
                            true
                    )
            );
        }

        @Override
        protected void onPostExecute(MemberCategoryList response) {
            super.onPostExecute(response);
            try {
                if (response != null) {
                    callback.onSuccess(this, response);
                } else {
                    callback.onFailure(this, null);
                }
            } catch (Exception e) {
                callback.onFailure(this, null);
            }
        }

        @Override
        protected void onCancelled() {
            this.callback.onCancel(this);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Returns the LiveData at once and fills it later. The task posts one value when it finishes,
     * either the parsed response or null, and a cancelled task posts nothing. It must be called on
     * the main thread, because AsyncTask.execute requires that.
     */
    public static LiveData<CareerPathCoursesResponse> loadCareerPath(long academyId, long userId, boolean past, int jobId, int offset) {
        androidx.lifecycle.MutableLiveData<CareerPathCoursesResponse> result = new androidx.lifecycle.MutableLiveData<>();
        new CareerPathTask(academyId, userId, past, jobId, result, offset).execute();
        return result;
    }

    /**
     * Follows the same pattern as loadCareerPath: a new MutableLiveData for each call, filled once
     * by CurriculumSectionsTask. Observers see null when no reply came back or parsing gave null.
     */
    public static LiveData<CurriculaAllSectionsData> loadCurriculumSections(long academyId, int membersType, long userId, boolean past, int curriculumId) {
        androidx.lifecycle.MutableLiveData<CurriculaAllSectionsData> result = new androidx.lifecycle.MutableLiveData<>();
        new CurriculumSectionsTask(academyId, membersType, userId, past, curriculumId, result).execute();
        return result;
    }

    /**
     * Adds onlyUserRegisteredEvents to the request, a value the sections and polls loaders do not
     * send.
     */
    public static LiveData<CurriculaEventsData> loadCurriculumEvents(long academyId, int membersType, long userId, boolean past, int curriculumId, int onlyUserRegisteredEvents) {
        androidx.lifecycle.MutableLiveData<CurriculaEventsData> result = new androidx.lifecycle.MutableLiveData<>();
        new CurriculumEventsTask(academyId, membersType, userId, past, curriculumId, onlyUserRegisteredEvents, result).execute();
        return result;
    }

    /**
     * Follows the same one-shot LiveData pattern for the curriculum's polls, filled by
     * TpPollsTask.
     */
    public static LiveData<CurriculaPollsData> loadTpPolls(long academyId, int membersType, long userId, boolean past, int curriculumId) {
        androidx.lifecycle.MutableLiveData<CurriculaPollsData> result = new androidx.lifecycle.MutableLiveData<>();
        new TpPollsTask(academyId, membersType, userId, past, curriculumId, result).execute();
        return result;
    }

    /**
     * The private worker behind loadCareerPath. It posts form fields for one job's career path and
     * writes the result into the caller's MutableLiveData instead of calling a callback.
     */
    private static class CareerPathTask extends AsyncTask<String, String, CareerPathCoursesResponse> {
        /**
         * Built when the task object is created, from the value mobileApiUrl holds at that moment.
         */
        private String url = mobileApiUrl+"academies/panel/organize/actions.php?action=getUserCareerPath&page=dashboard";
        private HashMap<String, String> params = new HashMap<>();
        private androidx.lifecycle.MutableLiveData<CareerPathCoursesResponse> result;
        private long academyId, userId;
        private boolean past;
        private int jobId;
        private int offset;

        public CareerPathTask(long academyId, long userId, boolean past, int jobId, androidx.lifecycle.MutableLiveData<CareerPathCoursesResponse> result, int offset) {
            this.result = result;
            this.academyId = academyId;
            this.userId = userId;
            this.past = past;
            this.jobId = jobId;
            this.offset=offset;
        }

        @Override
        protected CareerPathCoursesResponse doInBackground(String... strings) {
            String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url,1, params, null, true);
            // A null reply skips parsing and yields null, which onPostExecute then posts
            // unchanged.
            return response!=null  ? CareerPathCoursesResponse.fromJson(response) : null;
        }

        @Override
        protected void onPostExecute(CareerPathCoursesResponse response) {
            if (response != null) {
                // The request offset is stored into the response before posting. For example,
                // offset 20 leads to setCount(20).
                response.setCount(offset);
            }
            // postValue queues delivery to the LiveData's observers on the main thread. If two
            // values were posted before dispatch, only the later one would be seen.
            result.postValue(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Every value, booleans included, is stored as a string, so past false becomes
            // "false".
            params.put("academyId", Long.toString(this.academyId));
            params.put("userId", Long.toString(this.userId));
            params.put("past", Boolean.toString(this.past));
            params.put("jobId", Integer.toString(this.jobId));
            params.put("holisticDashboard", Boolean.toString(false));
            params.put("myDashboard", Boolean.toString(false));
            params.put("offset", Integer.toString(this.offset));
        }
    }

    /**
     * The private worker behind loadCurriculumSections. It posts the curriculum, user, members
     * type and past flag as form fields, then posts the parsed sections data or null.
     */
    private static class CurriculumSectionsTask extends AsyncTask<String, String, CurriculaAllSectionsData> {
        private String url = mobileApiUrl + "academies/panel/organize/actions.php?action=getCurriculumSectionsReporting&page=dashboard";
        private HashMap<String, String> params = new HashMap<>();
        private androidx.lifecycle.MutableLiveData<CurriculaAllSectionsData> result;
        private long academyId, userId;
        private boolean past;
        private int curriculumId, membersType;

        public CurriculumSectionsTask(long academyId, int membersType, long userId, boolean past, int curriculumId, androidx.lifecycle.MutableLiveData<CurriculaAllSectionsData> result) {
            this.result = result;
            this.academyId = academyId;
            this.membersType = membersType;
            this.userId = userId;
            this.past = past;
            this.curriculumId = curriculumId;
        }

        @Override
        protected CurriculaAllSectionsData doInBackground(String... strings) {
            String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url,1, params, null, true);
            return response!=null  ? CurriculaAllSectionsData.parse(response) : null;
        }

        @Override
        protected void onPostExecute(CurriculaAllSectionsData response) {
            // The parsed object is posted unchanged; unlike CareerPathTask, nothing is stamped
            // onto it.
            result.postValue(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("academyId", Long.toString(this.academyId));
            params.put("membersType", Integer.toString(this.membersType));
            params.put("userId", Long.toString(this.userId));
            params.put("past", Boolean.toString(this.past));
            params.put("curriculumId", Integer.toString(this.curriculumId));
        }
    }

    /**
     * The private worker behind loadCurriculumEvents. It sends the same fields as the sections
     * task plus the onlyUserRegisteredEvents filter.
     */
    private static class CurriculumEventsTask extends AsyncTask<String, String, CurriculaEventsData> {
        private String url = mobileApiUrl + "academies/panel/organize/actions.php?action=getCurriculumEvents&page=dashboard";
        private HashMap<String, String> params = new HashMap<>();
        private androidx.lifecycle.MutableLiveData<CurriculaEventsData> result;
        private long academyId, userId;
        private boolean past;
        private int curriculumId, membersType, onlyUserRegisteredEvents;


        public CurriculumEventsTask(long academyId, int membersType, long userId, boolean past, int curriculumId, int onlyUserRegisteredEvents, androidx.lifecycle.MutableLiveData<CurriculaEventsData> result) {
            this.result = result;
            this.academyId = academyId;
            this.membersType = membersType;
            this.userId = userId;
            this.past = past;
            this.curriculumId = curriculumId;
            this.onlyUserRegisteredEvents = onlyUserRegisteredEvents;
        }

        @Override
        protected CurriculaEventsData doInBackground(String... strings) {
            String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url,1, params, null, true);
            return response!=null  ? CurriculaEventsData.parse(response) : null;
        }

        @Override
        protected void onPostExecute(CurriculaEventsData response) {
            result.postValue(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("academyId", Long.toString(this.academyId));
            params.put("membersType", Integer.toString(this.membersType));
            params.put("userId", Long.toString(this.userId));
            params.put("past", Boolean.toString(this.past));
            params.put("curriculumId", Integer.toString(this.curriculumId));
            // Sent as the decimal string of the int, so 1 becomes "1".
            params.put("onlyUserRegisteredEvents", Integer.toString(this.onlyUserRegisteredEvents));
        }
    }

    /**
     * The private worker behind loadTpPolls. It takes the same inputs as the sections task and
     * sends them to the getTpPolls action.
     */
    private static class TpPollsTask extends AsyncTask<String, String, CurriculaPollsData> {
        private String url = mobileApiUrl + "academies/panel/organize/actions.php?action=getTpPolls&page=dashboard";
        private HashMap<String, String> params = new HashMap<>();
        private androidx.lifecycle.MutableLiveData<CurriculaPollsData> result;
        private long academyId, userId;
        private boolean past;
        private int curriculumId, membersType;

        public TpPollsTask(long academyId, int membersType, long userId, boolean past, int curriculumId, androidx.lifecycle.MutableLiveData<CurriculaPollsData> result) {
            this.result = result;
            this.academyId = academyId;
            this.membersType = membersType;
            this.userId = userId;
            this.past = past;
            this.curriculumId = curriculumId;
        }

        @Override
        protected CurriculaPollsData doInBackground(String... strings) {
            String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url,1, params, null, true);
            return response!=null  ? CurriculaPollsData.parse(response) : null;
        }

        @Override
        protected void onPostExecute(CurriculaPollsData response) {
            result.postValue(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("academyId", Long.toString(this.academyId));
            params.put("curriculumId", Integer.toString(this.curriculumId));
            params.put("membersType", Integer.toString(this.membersType));
            params.put("past", Boolean.toString(this.past));
            params.put("userId", Long.toString(this.userId));
        }
    }
}
