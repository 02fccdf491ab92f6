/*
 * Fetches onboarding dashboard data from the mobile API with AsyncTasks and hands each result back
 * through a new LiveData. Each public method creates a MutableLiveData, starts a task that owns it
 * and returns it while still empty. The task fills its parameter map in onPreExecute, sends the
 * request to a fixed endpoint in doInBackground and parses the reply. It then posts the outcome in
 * onPostExecute; the three JSON tasks post null when no response comes back or the JSON fails to
 * parse. Callers therefore observe the returned LiveData instead of reading it right away.
 */
package core.schoox.dashboard.onboarding;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.dashboard.onboarding.model.ActivityFeed;
import core.schoox.dashboard.onboarding.model.OnboardingData;
import core.schoox.dashboard.onboarding.model.OnboardingProfile;
import core.schoox.job_training_new.TrainingLists;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OnBoardingRepository {

    /**
     * Returns at once with no value; each call starts a separate request and returns its own
     * LiveData.
     */
    public static LiveData<OnboardingData> getInfographics(long academyId, int type, int aboveUnit, int unit, int job) {
        MutableLiveData<OnboardingData> result = new MutableLiveData<>();

        new InfographicsTask(academyId, type, aboveUnit, unit, job, result).execute();
        return result;
    }

    /**
     * A period of 0 leaves the period parameter out of the request.
     */
    public static LiveData<OnboardingProfile> getProfileDashboard(long academyId, boolean allTime, int type, int aboveUnit, int unit, int job, String memberId, int membersStatus, String searchName, int offset, int period) {
        MutableLiveData<OnboardingProfile> result = new MutableLiveData<>();

        new ProfileDashboardTask(academyId, allTime, type, aboveUnit, unit, job, memberId, membersStatus, searchName, offset, period, result).execute();
        return result;
    }

    /**
     * Fetches an activity feed filtered by member, status, name search, offset and activity.
     */
    public static LiveData<ActivityFeed> getDashboard(long academyId, boolean allTime, int type, int aboveUnit, int unit, int job, String memberId, int membersStatus, String searchName, int offset, String activityId, int activityType) {
        MutableLiveData<ActivityFeed> result = new MutableLiveData<>();
        AsyncTask<String, Void, ActivityFeed> task;
        task = new DashboardTask(academyId, allTime, type, aboveUnit, unit, job, memberId, membersStatus, searchName, offset, activityId, activityType, result);
        task.execute();

        return result;
    }

    /**
     * Unlike the other requests, this one sends page, membersType and init, and hands the whole
     * reply to TrainingLists.parse.
     */
    public static LiveData<TrainingLists> getDropdowns(long academyId, String page, int type, int aboveUnit, int unit, int job, int membersType, boolean init) {
        MutableLiveData<TrainingLists> resultContainer = new MutableLiveData<>();
        AsyncTask<String, String, TrainingLists> task;
        task = new DropdownsTask(academyId, page, type, aboveUnit, unit, job, membersType, init, resultContainer);
        task.execute();

        return resultContainer;
    }

    public static class DropdownsTask extends AsyncTask<String, String, TrainingLists> {
        private long academyId;
        private String page;
        private int type;
        private int aboveUnit;
        private int unit;
        private int job;
        private int membersType;
        private boolean init;
        private MutableLiveData<TrainingLists> result;

        /**
         * Filled in onPreExecute, which AsyncTask runs before doInBackground, so the map is
         * complete when the request is sent.
         */
        private HashMap<String, String> params = new HashMap<>();

        public DropdownsTask(long academyId, String page, int type, int aboveUnit, int unit, int job, int membersType, boolean init, MutableLiveData<TrainingLists> result) {
            this.academyId = academyId;
            this.page = page;
            this.type = type;
            this.aboveUnit = aboveUnit;
            this.unit = unit;
            this.job = job;
            this.membersType = membersType;
            this.init = init;
            this.result = result;
        }

        @Override
        protected TrainingLists doInBackground(String... strings) {
            String url = SchooxUtils.mobileApiUrl + "academies/panel/organize/dropdowns.php";
            ApiClient client = ApiClient.INSTANCE;
            // Blocking call on the background thread; its output goes straight to
            // TrainingLists.parse, so the parser decides what an empty reply becomes.
            String output = client.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
            return TrainingLists.parse(output);
        }

        @Override
        protected void onPostExecute(TrainingLists result) {
            // Runs on the main thread after doInBackground; the parsed value is posted as is, null
            // included.
            this.result.postValue(result);
        }

        @Override
        protected void onCancelled() {
            // A cancelled task never reaches onPostExecute, so the LiveData keeps no value and
            // observers are not notified.
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("academyId", String.valueOf(academyId));
            params.put("page", page);
            params.put("membersType", String.valueOf(membersType));
            // Filters use bracketed keys, the form-encoding convention that groups them as one
            // array named sDropDowns.
            params.put("sDropDowns[sType]", String.valueOf(type));
            params.put("sDropDowns[sAboveUnit]", String.valueOf(aboveUnit));
            params.put("sDropDowns[sUnit]", String.valueOf(unit));
            params.put("sDropDowns[sJob]", String.valueOf(job));
            // Sent as the text "true" or "false".
            params.put("init", String.valueOf(init));
        }
    }

    /**
     * Requests the onboarding activity feed; the reply is parsed from its "data" member.
     */
    public static class DashboardTask extends AsyncTask<String, Void, ActivityFeed> {
        String url;
        private long academyId;
        private boolean allTime;
        private int type;
        private int aboveUnit;
        private int unit;
        private int job;
        private String memberId;
        private int membersStatus;
        private String searchName;
        private int offset;
        private String activityId;
        private int activityType;
        private MutableLiveData<ActivityFeed> result;
        private HashMap<String, String> params = new HashMap<>();

        public DashboardTask(long academyId, boolean allTime, int type, int aboveUnit, int unit, int job, String memberId, int membersStatus, String searchName, int offset, String activityId, int activityType, MutableLiveData<ActivityFeed> result) {
            this.academyId = academyId;
            this.allTime = allTime;
            this.type = type;
            this.aboveUnit = aboveUnit;
            this.unit = unit;
            this.job = job;
            this.memberId = memberId;
            this.membersStatus = membersStatus;
            this.searchName = searchName;
            this.offset = offset;
            this.activityId = activityId;
            this.activityType = activityType;
            this.result = result;
            // The action is fixed in the URL; every other value comes from params.
            url = SchooxUtils.mobileApiUrl + "academies/panel/onboarding/actions.php?action=getOnBoardingActivityDashboard";
        }

        @Override
        protected ActivityFeed doInBackground(String... strings) {
            ApiClient client = ApiClient.INSTANCE;
            String response = client.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
            // A null response skips parsing and the task posts null.
            if (response != null) {
                try {
                    // A reply that is not JSON also throws JSONException here and ends in the same
                    // null result.
                    JSONObject serverResult = new JSONObject(response);
                    // The payload sits under "data". If that key is missing, getJSONObject throws a
                    // JSONException, which this catch block handles.
                    return ActivityFeed.fromJson(serverResult.getJSONObject("data").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ActivityFeed result) {
            this.result.postValue(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("academy_id", Long.toString(academyId));
            params.put("allTime", Boolean.toString(allTime));
            params.put("filters[sType]", Integer.toString(type));
            params.put("filters[sAboveUnit]", Integer.toString(aboveUnit));
            params.put("filters[sUnit]", Integer.toString(unit));
            params.put("filters[sJob]", Integer.toString(job));
            // The member id, name search and activity id are Strings and go into the map as given,
            // null included.
            params.put("id", memberId);
            params.put("membersStatus", Integer.toString(membersStatus));
            params.put("searchByName", searchName);
            params.put("offset", Integer.toString(offset));
            params.put("activity_id", activityId);
            params.put("activity_type", Integer.toString(activityType));
        }
    }

    /**
     * Requests one member's onboarding profile dashboard; it differs from DashboardTask by a
     * period option instead of activity fields.
     */
    public static class ProfileDashboardTask extends AsyncTask<String, Void, OnboardingProfile> {
        String url;
        private long academyId;
        private boolean allTime;
        private int type;
        private int aboveUnit;
        private int unit;
        private int job;
        private String memberId;
        private int membersStatus;
        private String searchName;
        private int offset;
        private int period;
        private MutableLiveData<OnboardingProfile> result;
        private HashMap<String, String> params = new HashMap<>();

        public ProfileDashboardTask(long academyId, boolean allTime, int type, int aboveUnit, int unit, int job, String memberId, int membersStatus, String searchName, int offset, int period, MutableLiveData<OnboardingProfile> result) {
            this.academyId = academyId;
            this.allTime = allTime;
            this.type = type;
            this.aboveUnit = aboveUnit;
            this.unit = unit;
            this.job = job;
            this.memberId = memberId;
            this.membersStatus = membersStatus;
            this.searchName = searchName;
            this.offset = offset;
            this.period = period;
            this.result = result;
            url = SchooxUtils.mobileApiUrl + "academies/panel/onboarding/actions.php?action=getOnBoardingProfileDashboard";
        }

        @Override
        protected OnboardingProfile doInBackground(String... strings) {

            ApiClient client = ApiClient.INSTANCE;
            String response = client.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);

            if (response != null) {
                try {
                    JSONObject serverResult = new JSONObject(response);
                    // The payload sits under "data" as in DashboardTask; a missing key throws and
                    // the task returns null.
                    return OnboardingProfile.fromJson(serverResult.getJSONObject("data").toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(OnboardingProfile result) {
            this.result.postValue(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("academy_id", Long.toString(academyId));
            params.put("allTime", Boolean.toString(allTime));
            params.put("filters[sType]", Integer.toString(type));
            params.put("filters[sAboveUnit]", Integer.toString(aboveUnit));
            params.put("filters[sUnit]", Integer.toString(unit));
            params.put("filters[sJob]", Integer.toString(job));
            params.put("id", memberId);
            params.put("membersStatus", Integer.toString(membersStatus));
            params.put("searchByName", searchName);
            params.put("offset", Integer.toString(offset));

            // Example: period 0 leaves selectedPeriod out, period 3 sends "3".
            if (period != 0) {
                params.put("selectedPeriod", Integer.toString(period));
            }
        }
    }

    /**
     * Requests the infographics behind the dashboard screen, filtered by academy and four filters.
     */
    public static class InfographicsTask extends AsyncTask<String, Void, OnboardingData> {
        String url;
        private long academyId;
        private int type;
        private int aboveUnit;
        private int unit;
        private int job;
        private MutableLiveData<OnboardingData> result;
        private HashMap<String, String> params = new HashMap<>();

        public InfographicsTask(long academyId, int type, int aboveUnit, int unit, int job, MutableLiveData<OnboardingData> result) {
            this.academyId = academyId;
            this.type = type;
            this.aboveUnit = aboveUnit;
            this.unit = unit;
            this.job = job;
            this.result = result;
            url = SchooxUtils.mobileApiUrl + "academies/panel/onboarding/actions.php?action=getOnBoardingsInfographics";
        }

        @Override
        protected OnboardingData doInBackground(String... strings) {
            ApiClient client = ApiClient.INSTANCE;
            String response = client.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);

            if (response != null) {
                // The whole reply string is parsed here, not a "data" member as in the other JSON
                // tasks.
                return OnboardingData.fromJson(response);
            }
            return null;
        }

        @Override
        protected void onPostExecute(OnboardingData result) {
            // The view model's map step sees this value and clears its loading flag.
            this.result.postValue(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the academy and the four filters are sent; there is no time range, member or
            // offset.
            params.put("academy_id", Long.toString(academyId));
            params.put("filters[sType]", Integer.toString(type));
            params.put("filters[sAboveUnit]", Integer.toString(aboveUnit));
            params.put("filters[sUnit]", Integer.toString(unit));
            params.put("filters[sJob]", Integer.toString(job));
        }
    }
}
