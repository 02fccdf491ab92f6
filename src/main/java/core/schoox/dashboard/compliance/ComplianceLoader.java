/*
 * Fetches compliance course data and general dashboard stats from the mobile API on background
 * threads, and returns each result through a new LiveData. Each static entry point creates a
 * MutableLiveData, starts an AsyncTask that holds it, and returns it at once. The task builds form
 * parameters in onPreExecute on the main thread and posts the request in doInBackground. In
 * onPostExecute it posts the parsed object, or null when the request returns nothing or parsing
 * fails. Callers observe the returned LiveData, which receives one value per call.
 */
package core.schoox.dashboard.compliance;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.ApiClient;

import java.util.HashMap;

public class ComplianceLoader {
    /**
     * The argument names differ from CoursesTask's: order becomes sortBy and isFirst becomes
     * withCompliance. The LiveData holds no value until the task finishes.
     */
    public static LiveData<ComplianceSummary> loadCourses(long academyId, int membership,
                                                          int order, String search, int compliance,
                                                          int complianceDashboard, int sType,
                                                          int sAboveUnit, int sUnit, int sJob,
                                                          int start, boolean isFirst) {
        // Assigned inside the constructor call, so the same instance is held by the task and
        // returned to the caller.
        MutableLiveData<ComplianceSummary> result;
        (new CoursesTask(academyId, membership, order, search, compliance, complianceDashboard,
                sType, sAboveUnit, sUnit, sJob, start, isFirst, (result = new MutableLiveData<>())))
                .execute();
        return result;
    }

    /**
     * Same pattern for the main stats request; the returned LiveData holds no value until the task
     * posts one.
     */
    public static LiveData<GeneralStats> loadGeneralStats(long academyId, int membersType, int order,
                                      String search, int sType, int sAboveUnit, int sUnit,
                                      int sJob, int allFlag, int membersStatus) {
        MutableLiveData<GeneralStats> result;
        (new GeneralStatsTask(academyId, membersType, order, search, sType, sAboveUnit, sUnit, sJob,
                allFlag, membersStatus, result = new MutableLiveData<>())).execute();
        return result;
    }

    public static class CoursesTask extends AsyncTask<String, Void, ComplianceSummary> {
        /**
         * An instance field, built from SchooxUtils.mobileApiUrl when the task object is created.
         */
        String url = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?action=getAcademyCourses&page=dashboard";

        private long academyId;
        private int membersType;
        private int start;
        private int sortBy;
        private int compliance;
        private String search;
        private int complianceDashboard;
        private int sType;
        private int sAboveUnit;
        private int sUnit;
        private int sJob;
        /**
         * Not sent as a parameter; it is only passed to ComplianceSummary.parse, which records it
         * when the response has dropdowns.
         */
        private boolean withCompliance;

        /**
         * Filled once per task. AsyncTask allows execute only once per instance, so entries never
         * build up across calls.
         */
        private HashMap<String, String> params = new HashMap<>();
        private MutableLiveData<ComplianceSummary> callback;

        public CoursesTask(long academyId, int membersType, int sortBy, String search, int compliance,
                           int complianceDashboard, int sType, int sAboveUnit, int sUnit, int sJob,
                           int start, boolean isFirst, MutableLiveData<ComplianceSummary> callback) {
            this.academyId = academyId;
            this.membersType = membersType;
            this.sortBy = sortBy;
            this.search = search;
            this.compliance = compliance;
            this.complianceDashboard = complianceDashboard;
            this.sType = sType;
            this.sAboveUnit = sAboveUnit;
            this.sUnit = sUnit;
            this.sJob = sJob;
            this.start = start;
            this.withCompliance = isFirst;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before doInBackground, so the map is complete before the
            // request reads it.
            params.put("academyId", Long.toString(academyId));
            params.put("membersType", Integer.toString(membersType));
            params.put("start", Integer.toString(start));
            params.put("sortBy", Integer.toString(sortBy));
            params.put("compliance", Integer.toString(compliance));
            // Stored as given, so a null search goes into the map as a null value.
            params.put("search", search);
            params.put("complianceDashboard", Integer.toString(complianceDashboard));
            // The type, above-unit, unit and job filters are sent under sDropDowns keys written
            // literally with brackets.
            params.put("sDropDowns[sType]", Integer.toString(sType));
            params.put("sDropDowns[sAboveUnit]", Integer.toString(sAboveUnit));
            params.put("sDropDowns[sUnit]", Integer.toString(sUnit));
            params.put("sDropDowns[sJob]", Integer.toString(sJob));
        }

        @Override
        protected ComplianceSummary doInBackground(String... strings) {
            // A blocking POST on the worker thread; a null response skips parsing and posts null.
            String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url,
                    1, params, null, true);
            if (response != null) {
                return ComplianceSummary.parse(response, withCompliance);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ComplianceSummary result) {
            // onPostExecute runs on the main thread, and postValue hands the result to observers,
            // including null on failure.
            callback.postValue(result);
        }
    }

    /**
     * Unlike CoursesTask, this class is private and sends several fixed values alongside the
     * filters.
     */
    private static class GeneralStatsTask extends AsyncTask<String, Void, GeneralStats> {

        private long academyId;
        private int membersType;
        private int sortType;
        private String search;
        private int typeFilter;
        private int aboveUnitFilter;
        private int unitFilter;
        private int jobFilter;
        private int allFlag;
        private int membersStatus;

        String url = SchooxUtils.mobileApiUrl +
                "academies/panel/organize/actions.php?action=getMainStats&page=dashboard";
        private HashMap<String, String> params = new HashMap<>();
        private MutableLiveData<GeneralStats> callback;

        public GeneralStatsTask(long academyId, int membersType, int sortType, String search, int typeFilter,
                                int aboveUnitFilter, int unitFilter, int jobFilter, int allFlag, int membersStatus,
                                MutableLiveData<GeneralStats> callback) {
            this.academyId = academyId;
            this.membersType = membersType;
            this.sortType = sortType;
            this.search = search;
            this.typeFilter = typeFilter;
            this.aboveUnitFilter = aboveUnitFilter;
            this.unitFilter = unitFilter;
            this.jobFilter = jobFilter;
            this.allFlag = allFlag;
            this.membersStatus = membersStatus;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("academyId", String.valueOf(academyId));
            params.put("membersType", String.valueOf(membersType));
            // Order is always sent as 1 here; the sortType field goes out as sorting_type instead.
            params.put("order", String.valueOf(1));
            params.put("search", search);
            params.put("sorting_type", String.valueOf(sortType));
            params.put("sorting", "");
            params.put("returnDropDowns", Boolean.toString(true));
            params.put("sDropDowns[sType]", String.valueOf(typeFilter));
            params.put("sDropDowns[sAboveUnit]", String.valueOf(aboveUnitFilter));
            params.put("sDropDowns[sUnit]", String.valueOf(unitFilter));
            params.put("sDropDowns[sJob]", String.valueOf(jobFilter));
            params.put("all", String.valueOf(allFlag));
            // The remaining values are fixed: dueDate 1, empty from, to and extId, and past false.
            params.put("dueDate", "1");
            params.put("from", "");
            params.put("to", "");
            params.put("extId", "");
            params.put("past", "false");
            params.put("acadMembersStatus", String.valueOf(membersStatus));
        }

        @Override
        protected GeneralStats doInBackground(String... voids) {
            String response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url,
                    1, params, null, true);
            if (response != null) {
                // A null response and an unparseable one both end as a null value for observers.
                return GeneralStats.parse(response);
            }
            return null;
        }

        @Override
        protected void onPostExecute(GeneralStats generalStats) {
            callback.postValue(generalStats);
        }
    }
}
