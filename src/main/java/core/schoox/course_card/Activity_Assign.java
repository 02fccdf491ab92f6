/*
 * Lets the user pick employees directly, by unit or by job, and then assign or unassign a course
 * or curriculum for them, with an optional coupon and message. onCreate reads the mode, ids and
 * coupon from the intent extras or from saved state, and wires the search box, the message and
 * submit buttons, and a three-tab pager. The tab fragments call back through the four listener
 * interfaces. Those callbacks build POST parameters with the param builders and run
 * LoadMembersTask, which fills the member lists and can also reload the unit and job lists. Submit
 * turns selectedEmployees, the list handed to the employees tab, into members[i] parameters and
 * posts them with PostActionTask.
 */
package core.schoox.course_card;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import core.schoox.Academy;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.content_library.AcademyListFragment;
import core.schoox.content_library.AddMessageDialog;
import core.schoox.content_library.JobUnitListFragment;
import core.schoox.content_library.MemberListFragment;
import core.schoox.job_training.TrainingEvaluation;
import core.schoox.job_training.TrainingOption;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AnalyticsLogger;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the list, message and academy listener interfaces so that the tab fragments and the
 * message dialog report back to this activity instead of holding state of their own.
 */
public class Activity_Assign extends SchooxActivity implements JobUnitListFragment.OnUnitInteractionListener, MemberListFragment.OnMemberInteractionListener, AddMessageDialog.OnMessageAddedListener, AcademyListFragment.AcademyInteractionListener {

    private static final String TAG = Activity_Assign.class.getSimpleName();
    /**
     * Each key is the simple class name plus a suffix, for example "Activity_Assign.courseId". The
     * same keys are reused in onSaveInstanceState, but the assign type is read under the literal
     * key "assingType", not under one of these constants.
     */
    public static final String EXTRA_WILL_UNASSIGN = Activity_Assign.TAG + ".willUnassign";
    public static final String EXTRA_COURSE_ID = Activity_Assign.TAG + ".courseId";
    public static final String EXTRA_COUPON = Activity_Assign.TAG + ".coupon";
    public static final String EXTRA_CURRICULUM_ID = Activity_Assign.TAG + ".curriculumId";

    /**
     * The Units page (position 1) and Jobs page (position 2) fragments are set in
     * TabsPagerAdapter.getItem and again in onUnitsShown, and stay null until a page is created.
     */
    private JobUnitListFragment jobsPeopleFragment, unitsPeopleFragment;
    /**
     * jobsFragment and unitsFragment are the member lists opened under a chosen job or unit,
     * recorded by onUnitSelected. employeesFragment is the page-0 list created in getItem.
     */
    private MemberListFragment jobsFragment, unitsFragment, employeesFragment;
    /**
     * Replaced from each member response that LoadMembersTask parses with refreshEmployees set.
     * They are handed to the unit and job pages in onUnitsShown.
     */
    private ArrayList<TrainingOption> jobs = new ArrayList<>(), units = new ArrayList<>();
    private ArrayList<TrainingEvaluation> members = new ArrayList<>();
    /**
     * message starts empty, is changed only through onMessageAdded, and is saved across
     * recreation. coupon may be null when the intent carries none.
     */
    private String message = "", coupon;
    /**
     * hasMoreMembers is recomputed on every member load and passed to the list so that it knows
     * whether to ask for another page.
     */
    private boolean willUnassign, hasMoreMembers;
    /**
     * Set to this in onCreate and used as the context for error dialogs and the API parse helper
     * inside the async tasks.
     */
    private Activity_Assign activity;
    /**
     * Exactly "curriculum" selects curriculumId and the curriculum param builders. Any other value
     * takes the course paths everywhere in this class.
     */
    private String assignType;
    /**
     * Only one of courseId or curriculumId is set, depending on assignType. academyId comes from
     * the application's current academy on a fresh start.
     */
    private int courseId, curriculumId, academyId;
    private AcademyListFragment academyListFragment;

    /**
     * Posts the assign or unassign request built by submitListener. It then either closes the
     * screen or lists the users the server kept enrolled.
     */
    private class PostActionTask extends AsyncTask<String, Void, String> {

        private final String url;
        private final HashMap<String, String> params;

        public PostActionTask(String url, HashMap<String, String> params) {
            this.url = url;
            this.params = params;
        }

        /**
         * The execute arguments are ignored. The URL and parameters come from the constructor.
         */
        protected String doInBackground(String... args) {

            // The button is a view, so it is disabled through the UI thread. This blocks a second
            // submit while the post is running.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    submitButton.setEnabled(false);
                }
            });

            return ApiClient.INSTANCE.executePost(Activity_Assign.this, url, 1, params, null, true);
        }

        /**
         * Runs on the UI thread. A null result means the request failed, and unparsable JSON is
         * also shown as a network error. Both cases re-enable the button so the user can retry.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            SchooxUtils.logDebug("RETURN:" + result);
            if (result != null) {

                JSONObject response = null;
                try {
                    response = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    SchooxUtils.showNetworkError(activity);
                    submitButton.setEnabled(true);
                    return;
                }

                // optJSONArray gives null when the key is missing or is not an array, so each list
                // is checked for both null and empty.
                JSONArray ruledUsers = response.optJSONArray("ruledUsers");
                JSONArray tpUsers = response.optJSONArray("tpUsers");

                // When neither list has entries, every selected user was handled and the activity
                // finishes. Otherwise it stays open to report the exceptions.
                if ((ruledUsers == null || ruledUsers.length() == 0) && (tpUsers == null || tpUsers.length() == 0)) {
                    Activity_Assign.this.finish();
                } else {
                    Application_Schoox.getInstance();

                    // List the users that kept the training because of curriculum enrollment or an assignment rule
                    StringBuilder sb = new StringBuilder();
                    if (tpUsers != null && tpUsers.length() > 0) {
                        sb.append(SchooxUtils.translate("Due to curriculum enrollment:"));
                        sb.append("\n");

                        // Each entry adds "firstname lastname" and a newline. For example, two
                        // tpUsers entries give the translated heading line followed by two name
                        // lines.
                        for (int i = 0, size = tpUsers.length(); i < size; i++) {
                            JSONObject usr = tpUsers.optJSONObject(i);
                            sb.append(usr.optString("firstname"));
                            sb.append(" ");
                            sb.append(usr.optString("lastname"));
                            sb.append("\n");
                        }
                    }

                    // The rule section is appended after the curriculum section, so the dialog
                    // shows curriculum enrollments first when both are present.
                    if (ruledUsers != null && ruledUsers.length() > 0) {
                        sb.append(SchooxUtils.translate("Due to assignment rule:"));
                        sb.append("\n");

                        for (int i = 0, size = ruledUsers.length(); i < size; i++) {
                            JSONObject usr = ruledUsers.optJSONObject(i);
                            sb.append(usr.optString("firstname"));
                            sb.append(" ");
                            sb.append(usr.optString("lastname"));
                            sb.append("\n");
                        }
                    }

                    // The screen stays open, so the button is enabled again before the dialog is
                    // shown, which lets the user change the selection and resubmit.
                    submitButton.setEnabled(true);
                    new AlertDialogFragment.Builder()
                            .setTitle(SchooxUtils.translate("Some users weren't unassigned"))
                            .setMessage(sb.toString())
                            .setOkText(SchooxUtils.translate("OK"))
                            .build()
                            .show(getSupportFragmentManager(), "SchooxAlertDialogFragment");
                }
            } else {
                // A null result from executePost is treated as a network failure.
                SchooxUtils.showNetworkError(activity);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        submitButton.setEnabled(true);
                    }
                });
            }
        }
    }

    /**
     * Three fixed pages. FragmentStatePagerAdapter calls getItem whenever it creates a page, and
     * each call replaces the matching fragment field with the new instance.
     */
    private class TabsPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        SparseArray<Fragment> fragmentCache = new SparseArray<>();

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The titles must follow the same position order as getItem: 0 Employees, 1 Units, 2 Jobs.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return SchooxUtils.translate("Employees");
                case 1:
                    return SchooxUtils.translate("Units");
                case 2:
                    return SchooxUtils.translate("Jobs");
            }
            return "";
        }

        @Override
        public Fragment getItem(int position) {
            // The second JobUnitListFragment argument is 1 on the Units page and 2 on the Jobs
            // page. onUnitsShown and onUnitSelected treat 2 as jobs and any other value as units.
            switch (position) {
                case 0:
                    // selectedEmployees must already be assigned here, which is why onCreate
                    // creates or restores it before calling setAdapter.
                    employeesFragment = MemberListFragment.newInstance(1, false, null, -1, selectedEmployees, false);
                    return employeesFragment;
                case 1:
                    unitsPeopleFragment = JobUnitListFragment.newInstance(1, 1, false);
                    return unitsPeopleFragment;
                case 2:
                    jobsPeopleFragment = JobUnitListFragment.newInstance(1, 2, false);
                    return jobsPeopleFragment;
            }
            // Not reached in practice, because getCount limits positions to 0–2.
            return null;
        }

        @Override
        public int getCount() {
            // onCreate also uses this count as the offscreen page limit.
            return 3;
        }
    }

    /**
     * The selection submitted as members[i]. It is passed to the tab fragments and saved in
     * onSaveInstanceState so that it survives recreation.
     */
    private ArrayList<TrainingEvaluation> selectedEmployees;

    /**
     * Builds paging or search parameters for a course. The three branches differ only in the
     * drop-down filters. With a non-null sJob whose id is 7, sUnit 2 gives sDropDowns[sJob]=7 and
     * sUnit=0, any other sUnit gives sDropDowns[sUnit]=7 and sJob=0, and a null sJob gives 0 for
     * both. The search and all arguments are passed through unchanged.
     */
    private HashMap<String, String> courseSearchParams(TrainingOption sJob, int sUnit, int all, String search) {
        HashMap<String, String> params = new HashMap<>();
        if (sJob != null && sUnit == 2) {
            params.put("academyId", String.valueOf(academyId));
            params.put("id", String.valueOf(courseId));
            params.put("onlyReg", "0");
            params.put("sorting", "name");
            params.put("sorting_type", "1");
            params.put("returnDropDowns", "true");
            params.put("type", "course");
            params.put("sDropDowns[sType]", "0");
            params.put("sDropDowns[sAboveUnit]", "0");
            params.put("sDropDowns[sUnit]", "0");
            params.put("sDropDowns[sJob]", String.valueOf(sJob.getId()));
            params.put("search", search);
            params.put("all", String.valueOf(all));
        } else if (sJob != null) {
            params.put("academyId", String.valueOf(academyId));
            params.put("id", String.valueOf(courseId));
            params.put("onlyReg", "0");
            params.put("sorting", "name");
            params.put("sorting_type", "1");
            params.put("returnDropDowns", "true");
            params.put("type", "course");
            params.put("sDropDowns[sType]", "0");
            params.put("sDropDowns[sAboveUnit]", "0");
            params.put("sDropDowns[sUnit]", String.valueOf(sJob.getId()));
            params.put("sDropDowns[sJob]", "0");
            params.put("search", search);
            params.put("all", String.valueOf(all));
        } else {
            params.put("academyId", String.valueOf(academyId));
            params.put("id", String.valueOf(courseId));
            params.put("onlyReg", "0");
            params.put("sorting", "name");
            params.put("sorting_type", "1");
            params.put("returnDropDowns", "true");
            params.put("type", "course");
            params.put("sDropDowns[sType]", "0");
            params.put("sDropDowns[sAboveUnit]", "0");
            params.put("sDropDowns[sUnit]", "0");
            params.put("sDropDowns[sJob]", "0");
            params.put("search", search);
            params.put("all", String.valueOf(all));
        }

        return params;
    }

    /**
     * Same keys as courseSearchParams but with an empty search and all=0, for opening one unit or
     * job. sJob is dereferenced in both branches, so callers must pass a non-null option.
     */
    private HashMap<String, String> courseFilterParams(TrainingOption sJob, int unit) {
        HashMap<String, String> params = new HashMap<>();
        if (unit == 2) {
            params.put("academyId", String.valueOf(academyId));
            params.put("id", String.valueOf(courseId));
            params.put("onlyReg", "0");
            params.put("sorting", "name");
            params.put("sorting_type", "1");
            params.put("returnDropDowns", "true");
            params.put("type", "course");
            params.put("sDropDowns[sType]", "0");
            params.put("sDropDowns[sAboveUnit]", "0");
            params.put("sDropDowns[sUnit]", "0");
            params.put("sDropDowns[sJob]", String.valueOf(sJob.getId()));
            params.put("search", "");
            params.put("all", "0");
        } else {
            params.put("academyId", String.valueOf(academyId));
            params.put("id", String.valueOf(courseId));
            params.put("onlyReg", "0");
            params.put("sorting", "name");
            params.put("sorting_type", "1");
            params.put("returnDropDowns", "true");
            params.put("type", "course");
            params.put("sDropDowns[sType]", "0");
            params.put("sDropDowns[sAboveUnit]", "0");
            params.put("sDropDowns[sUnit]", String.valueOf(sJob.getId()));
            params.put("sDropDowns[sJob]", "0");
            params.put("search", "");
            params.put("all", "0");
        }

        return params;
    }

    /**
     * Course search across all employees, with no unit or job filter. It sends extra keys
     * (hasCompleted, import_log_id, num, order, which) that the other course builders do not send.
     */
    private HashMap<String, String> courseSearchAllParams(String search) {
        HashMap<String, String> params = new HashMap<>();
        params.put("academyId", String.valueOf(academyId));
        params.put("all", "0");
        params.put("hasCompleted", "0");
        params.put("id", String.valueOf(courseId));
        params.put("import_log_id", "0");
        params.put("num", "0");
        params.put("onlyReg", "0");
        params.put("order", "1");
        params.put("returnDropDowns", "true");
        params.put("sDropDowns[sType]", "0");
        params.put("sDropDowns[sAboveUnit]", "0");
        params.put("sDropDowns[sUnit]", "0");
        params.put("sDropDowns[sJob]", "0");
        params.put("search", search);
        params.put("sorting", "name");
        params.put("sorting_type", "1");
        params.put("type", "course");
        params.put("which", "");

        return params;
    }

    /**
     * The curriculum counterpart of courseSearchParams: id is curriculumId and type is
     * "curriculum", with the same three filter branches.
     */
    private HashMap<String, String> curriculumSearchParams(TrainingOption sJob, int sUnit, int all, String search) {
        HashMap<String, String> params = new HashMap<>();
        if (sJob != null && sUnit == 2) {
            params.put("academyId", String.valueOf(academyId));
            params.put("id", String.valueOf(curriculumId));
            params.put("onlyReg", "0");
            params.put("sorting", "name");
            params.put("sorting_type", "1");
            params.put("returnDropDowns", "true");
            params.put("type", "curriculum");
            params.put("sDropDowns[sType]", "0");
            params.put("sDropDowns[sAboveUnit]", "0");
            params.put("sDropDowns[sUnit]", "0");
            params.put("sDropDowns[sJob]", String.valueOf(sJob.getId()));
            params.put("search", search);
            params.put("all", String.valueOf(all));
        } else if (sJob != null) {
            params.put("academyId", String.valueOf(academyId));
            params.put("id", String.valueOf(curriculumId));
            params.put("onlyReg", "0");
            params.put("sorting", "name");
            params.put("sorting_type", "1");
            params.put("returnDropDowns", "true");
            params.put("type", "curriculum");
            params.put("sDropDowns[sType]", "0");
            params.put("sDropDowns[sAboveUnit]", "0");
            params.put("sDropDowns[sUnit]", String.valueOf(sJob.getId()));
            params.put("sDropDowns[sJob]", "0");
            params.put("search", search);
            params.put("all", String.valueOf(all));
        } else {
            params.put("academyId", String.valueOf(academyId));
            params.put("id", String.valueOf(curriculumId));
            params.put("onlyReg", "0");
            params.put("sorting", "name");
            params.put("sorting_type", "1");
            params.put("returnDropDowns", "true");
            params.put("type", "curriculum");
            params.put("sDropDowns[sType]", "0");
            params.put("sDropDowns[sAboveUnit]", "0");
            params.put("sDropDowns[sUnit]", "0");
            params.put("sDropDowns[sJob]", "0");
            params.put("search", search);
            params.put("all", String.valueOf(all));
        }

        return params;
    }

    /**
     * The curriculum counterpart of courseFilterParams. sJob must be non-null here too.
     */
    private HashMap<String, String> curriculumFilterParams(TrainingOption sJob, int unit) {
        HashMap<String, String> params = new HashMap<>();
        if (unit == 2) {
            params.put("academyId", String.valueOf(academyId));
            params.put("id", String.valueOf(curriculumId));
            params.put("onlyReg", "0");
            params.put("sorting", "name");
            params.put("sorting_type", "1");
            params.put("returnDropDowns", "true");
            params.put("type", "curriculum");
            params.put("sDropDowns[sType]", "0");
            params.put("sDropDowns[sAboveUnit]", "0");
            params.put("sDropDowns[sUnit]", "0");
            params.put("sDropDowns[sJob]", String.valueOf(sJob.getId()));
            params.put("search", "");
            params.put("all", "0");
        } else {
            params.put("academyId", String.valueOf(academyId));
            params.put("id", String.valueOf(curriculumId));
            params.put("onlyReg", "0");
            params.put("sorting", "name");
            params.put("sorting_type", "1");
            params.put("returnDropDowns", "true");
            params.put("type", "curriculum");
            params.put("sDropDowns[sType]", "0");
            params.put("sDropDowns[sAboveUnit]", "0");
            params.put("sDropDowns[sUnit]", String.valueOf(sJob.getId()));
            params.put("sDropDowns[sJob]", "0");
            params.put("search", "");
            params.put("all", "0");
        }

        return params;
    }

    /**
     * Unfiltered curriculum search. Unlike courseSearchAllParams, it sends only the common keys
     * plus search and all=0.
     */
    private HashMap<String, String> curriculumSearchAllParams(String search) {
        HashMap<String, String> params = new HashMap<>();
        params.put("academyId", String.valueOf(academyId));
        params.put("id", String.valueOf(curriculumId));
        params.put("onlyReg", "0");
        params.put("sorting", "name");
        params.put("sorting_type", "1");
        params.put("returnDropDowns", "true");
        params.put("type", "curriculum");
        params.put("sDropDowns[sType]", "0");
        params.put("sDropDowns[sAboveUnit]", "0");
        params.put("sDropDowns[sUnit]", "0");
        params.put("sDropDowns[sJob]", "0");
        params.put("search", search);
        params.put("all", "0");

        return params;
    }

    /**
     * Paging callback from a member list. It fetches the next page with the current searchString
     * and the list's unit or job filter, and the result is appended instead of replacing the list.
     */
    @Override
    public void onLoadMore(MemberListFragment fragment, TrainingOption sJob, int sUnit, int all) {
        String search = searchString;
        if (fragment == null) {
            SchooxUtils.logDebug("fragment is null");
        }

        // The only_assigned query flag is 1 in unassign mode and 0 otherwise. The same rule is
        // used in onMembersDismissed and onShowMembersHeader.
        int onlyAssigned = 0;
        if (willUnassign) {
            onlyAssigned = 1;
        }

        String url = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?action=getMain&only_assigned=" + onlyAssigned + "&page=individual";

        // The empty map is replaced by whichever builder matches assignType.
        HashMap<String, String> params = new HashMap<>();
        if (assignType.equals("curriculum")) {
            params = curriculumSearchParams(sJob, sUnit, all, search);
        } else {
            params = courseSearchParams(sJob, sUnit, all, search);
        }
        // "loadmore" skips the loading indicators in onPreExecute and makes onPostExecute append
        // instead of replace.
        new LoadMembersTask("loadmore", fragment, false, false, params)
                .execute(url);
    }

    /**
     * The academy list fragment registers itself here and gets the upload-capable academies and
     * the current academy selection.
     */
    @Override
    public void onFragmentReady(AcademyListFragment fragment) {
        academyListFragment = fragment;
        academyListFragment.showAcademies(academies, selectedAcademies);
    }

    /**
     * Stored for the next submit and saved across recreation. It is sent only when non-empty.
     */
    @Override
    public void onMessageAdded(String message) {
        this.message = message;
    }

    /**
     * Loads one page of members. In mode "first" the fragment's list is replaced, and
     * refreshEmployees also reparses jobs and units from the same response. Any other mode appends
     * the page.
     */
    private class LoadMembersTask extends AsyncTask<String, String, String> {

        private final HashMap<String, String> params;
        private final MemberListFragment fragment;
        private final String mode;
        private final boolean refreshEmployees, refreshAcademies;

        LoadMembersTask(String mode, MemberListFragment fragment, boolean refreshEmployees, boolean refreshAcademies, HashMap<String, String> params) {
            this.mode = mode;
            this.fragment = fragment;
            this.refreshEmployees = refreshEmployees;
            this.refreshAcademies = refreshAcademies;
            this.params = params;
        }

        @Override
        protected String doInBackground(String... urls) {

            // Only the first URL is used.
            String url = urls[0];
            String result = ApiClient.INSTANCE.executePost(getApplicationContext(), url, 1, params, null, true);
            SchooxUtils.logDebug(result);
            return result;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            try {
                if (result != null) {

                    // markEnrolled tags each member unless unassigning. The members field holds
                    // only this response's page.
                    members = markEnrolled(SchooxUtils.getApiHelper(activity).parseMembers(result));

                    boolean showMessage = false;
                    // showMessage stays false when the key is missing or the JSON cannot be
                    // parsed. The exception is swallowed on purpose.
                    try {
                        final JSONObject response = new JSONObject(result);
                        showMessage = response.getBoolean("showMessage");
                    } catch (Exception e) {
                    }
                    // A full page of 10 means more members may follow
                    hasMoreMembers = !members.isEmpty() && ((members.size() % 10) == 0);
                    // An empty result ends the list.
                    if (mode.equals("first")) {
                        // hasMoreMembers was computed from the page size: 20 parsed members give
                        // 20 % 10 == 0, so true, while 13 give false and 0 give false.
                        fragment.setMembers(members, hasMoreMembers, showMessage);
                        if (refreshEmployees) {
                            // The job and unit lists come from the same response as the members,
                            // so the unit and job tabs follow the current search.
                            jobs = SchooxUtils.getApiHelper(activity).parseJobs(result);
                            units = SchooxUtils.getApiHelper(activity).parseUnits(result);

                            // With an active search, the unit and job pages are filtered by the
                            // search text. Otherwise they get the full lists.
                            if (searchString.length() > 0) {
                                if (unitsPeopleFragment != null) {
                                    unitsPeopleFragment.filterUnits(units, selectedEmployees, searchString, showMessage);
                                }
                                if (jobsPeopleFragment != null) {
                                    jobsPeopleFragment.filterUnits(jobs, selectedEmployees, searchString, showMessage);
                                }
                            } else {
                                if (unitsPeopleFragment != null)
                                    unitsPeopleFragment.setUnits(units, selectedEmployees, showMessage);
                                if (jobsPeopleFragment != null)
                                    jobsPeopleFragment.setUnits(jobs, selectedEmployees, showMessage);
                            }
                        }

                        if (refreshAcademies && academyListFragment != null) {
                            if (searchString.length() > 0) {
                                academyListFragment.filterAcademies(academies, searchString);
                            } else {
                                academyListFragment.showAcademies(academies, selectedAcademies);
                            }
                        }

                    } else {
                        // appendMembers receives only this page. The members field again holds
                        // just the latest page, not the whole list shown.
                        members = markEnrolled(SchooxUtils.getApiHelper(activity).parseMembers(result));
                        fragment.appendMembers(members, hasMoreMembers);
                    }
                } else {
                    SchooxUtils.showNetworkError(activity);
                }
            } catch (Exception e) {
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(activity);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!mode.equals("first")) return;

            if (jobsPeopleFragment != null && refreshEmployees) {
                jobsPeopleFragment.showLoading();
            }

            if (unitsPeopleFragment != null && refreshEmployees) {
                unitsPeopleFragment.showLoading();
            }

            if (academyListFragment != null && refreshAcademies) {
                academyListFragment.showLoading();
            }

            if (fragment != null) {
                fragment.showLoading();
            }
        }
    }

    /**
     * The submit button is enabled only while at least one member is selected. The count is shown
     * and saved as selectedSize.
     */
    @Override
    public void onMemberCountChanged(int count) {
        selectedCount = count;
        countView.setText(Integer.toString(count));
        submitButton.setEnabled(selectedCount > 0);
    }

    @Override
    public void onAcademyCountChanged(int count, ArrayList<Academy> selectedAcademies) {
        academiesSize = count;
    }

    @Override
    public void onHeaderClicked(MemberListFragment activityJob, int fragment) {
        if (fragment == 2) {
            if (activityJob.getChildFragmentManager().getBackStackEntryCount() > 0) {
                SchooxUtils.logDebug("has");
            } else {
                SchooxUtils.logDebug("has not");
            }
            activityJob.dismissFragment();
            jobsPeopleFragment.hideMemberPanel();
        } else {
            if (activityJob.getChildFragmentManager().getBackStackEntryCount() > 0) {
                SchooxUtils.logDebug("has");
            } else {
                SchooxUtils.logDebug("has not");
            }
            activityJob.dismissFragment();
            unitsPeopleFragment.hideMemberPanel();
        }
    }

    /**
     * In assign mode, each member is given the "Already Enrolled" description and is editable only
     * when isEvaluated is true. In unassign mode the list is returned untouched. The list is
     * changed in place and the same list is returned.
     */
    private ArrayList<TrainingEvaluation> markEnrolled(ArrayList<TrainingEvaluation> members) {
        if (willUnassign) return members;
        String enrolled = SchooxUtils.translate("Already Enrolled");
        for (TrainingEvaluation member : members) {
            member.setEditable(member.isEvaluated());
            member.setDescription(enrolled);
        }
        return members;
    }

    /**
     * Reloads the employee list from page one with the current searchString and no unit or job
     * filter. refreshEmployees is true, so the unit and job pages are rebuilt from the same
     * response. Used by the clear button and the delayed search.
     */
    @Override
    public void onMembersDismissed(MemberListFragment fragment) {
        String search = searchString;
        if (fragment == null) return;

        int onlyAssigned = 0;
        if (willUnassign) {
            onlyAssigned = 1;
        }

        // Uses the same endpoint as paging, but with mode "first" below, so the list is replaced.
        String url = SchooxUtils.mobileApiUrl +  "academies/panel/organize/actions.php?action=getMain&only_assigned=" + onlyAssigned + "&page=individual";
        HashMap<String, String> params = new HashMap<>();
        if (assignType.equals("curriculum")) {
            params = curriculumSearchAllParams(search);
        } else {
            params = courseSearchAllParams(search);
        }

        new LoadMembersTask("first", fragment, true, false, params)
                .execute(url);
    }

    /**
     * Loads the members of one unit or job when its header is opened. selectedId 2 filters by job
     * and any other value by unit. unit must be non-null, because the filter builders read its id.
     */
    @Override
    public void onShowMembersHeader(MemberListFragment memberListFragment, TrainingOption unit, int selectedId) {
        if (memberListFragment == null) return;

        int onlyAssigned = 0;
        if (willUnassign) {
            onlyAssigned = 1;
        }

        String url = SchooxUtils.mobileApiUrl +  "academies/panel/organize/actions.php?action=getMain&only_assigned=" + onlyAssigned + "&page=individual";
        HashMap<String, String> params = new HashMap<>();
        if (assignType.equals("curriculum")) {
            params = curriculumFilterParams(unit, selectedId);
        } else {
            params = courseFilterParams(unit, selectedId);
        }

        new LoadMembersTask("first", memberListFragment, false, false, params)
                .execute(url);
    }

    /**
     * Time in milliseconds of the latest keystroke in the search box. It is read by the delayed
     * search runnables.
     */
    public double lastSearchTime;
    /**
     * Empty means no search. It is read by every member loader and saved across recreation.
     */
    private String searchString;
    private EditText searchEditText;
    private ImageButton messageButton;
    private ImageView clearSearchButton;

    /**
     * State is read first because updateTitle and the view setup depend on assignType and
     * willUnassign, and selectedEmployees must exist before the pager adapter is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_assign);
        activity = this;
        selectedAcademies = new ArrayList<>();
        searchString = "";
        // On a fresh start everything comes from the intent extras, so the extras bundle must be
        // present. The type key is "assingType", spelled as it is.
        if (savedInstanceState == null) {
            assignType = getIntent().getExtras().getString("assingType", "");
            if (assignType.equals("curriculum")) {
                curriculumId = getIntent().getExtras().getInt(EXTRA_CURRICULUM_ID);
            } else {
                courseId = getIntent().getExtras().getInt(EXTRA_COURSE_ID);
            }
            coupon = getIntent().getExtras().getString(EXTRA_COUPON);
            willUnassign = getIntent().getExtras().getBoolean(EXTRA_WILL_UNASSIGN, false);

            academies = new ArrayList<>();
            // Starts from the application's current academy alone. academyId is taken from that
            // same academy.
            academies.add(((Application_Schoox) getApplication()).getAcademy());
            academyId = ((Application_Schoox) getApplication()).getAcademy().getAcademyId();

        } else {
            // Restores the values written by onSaveInstanceState under the same keys. The id
            // restored depends on the restored assignType.
            selectedCount = savedInstanceState.getInt("selectedSize");
            assignType = savedInstanceState.getString("assingType");
            if (assignType.equals("curriculum")) {
                curriculumId = savedInstanceState.getInt(EXTRA_CURRICULUM_ID);
            } else {
                courseId = savedInstanceState.getInt(EXTRA_COURSE_ID);
            }
            coupon = savedInstanceState.getString(EXTRA_COUPON, "");
            willUnassign = savedInstanceState.getBoolean(EXTRA_WILL_UNASSIGN, false);
            searchString = savedInstanceState.getString("searchString", "");
            message = savedInstanceState.getString("message", "");
            academies = (ArrayList<Academy>) savedInstanceState.getSerializable("academies");
            academyId = savedInstanceState.getInt("acadId");
            selectedAcademies = (ArrayList<Academy>) savedInstanceState.getSerializable("selectedAcademies");
            academiesSize = savedInstanceState.getInt("academies_size");
        }

        // Logs the screen event on every creation, including recreation after a configuration
        // change.
        Bundle params = new Bundle();
        String temp = "assign_training";
        params.putString("selected_screen", temp);
        AnalyticsLogger.logEvent("pathway_screen", params);

        updateTitle();

        // Keep only the academies that allow uploading
        academies = (ArrayList<Academy>) academies.clone();
        // _academies holds the old list while academies is rebuilt, so the loop never reads the
        // list it is filling.
        final ArrayList<Academy> _academies = academies;
        academies = new ArrayList<>();
        for (Academy acad : _academies) {
            if (acad.getCanUpload()) {
                academies.add(acad);
            }
        }

        messageButton = (ImageButton) findViewById(ViewIds.add_message_button);
        // The button is hidden in unassign mode, so the message can only be edited while
        // assigning.
        messageButton.setVisibility(willUnassign ? View.GONE : View.VISIBLE);
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is opened with the current message. Its result arrives through
                // onMessageAdded.
                AddMessageDialog addMessageDialog = AddMessageDialog.newInstance(message);
                addMessageDialog.show(Activity_Assign.this.getSupportFragmentManager(), AddMessageDialog.TAG);
            }
        });

        clearSearchButton = (ImageView) findViewById(ViewIds.clear_search_button);
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText also fires the TextWatcher, which schedules its own delayed reload. The
                // direct call below reloads the employees at once.
                searchEditText.setText("");
                searchString = "";
                onMembersDismissed(employeesFragment);
            }
        });

        searchEditText = (EditText) findViewById(ViewIds.search_edit_text);
        searchEditText.setHint(SchooxUtils.translate("Search"));
        searchEditText.clearFocus();
        // Tapping the search box closes any member list open under a unit or job, so the search
        // applies to the top-level pages.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jobsFragment != null) {
                    onHeaderClicked(jobsFragment, 2);
                }

                if (unitsFragment != null) {
                    onHeaderClicked(unitsFragment, 1);
                }
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Each keystroke records the time and posts its own delayed runnable. Only the
                // runnable from the last keystroke goes on to search.
                lastSearchTime = System.currentTimeMillis();
                // Search only once typing has paused for two seconds
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Keys at 0 s and 1.5 s: the first runnable runs at 2.0 s, sees 1.5 s >
                        // 0.0 s and returns. The second runs at 3.5 s, where 1.5 s is not greater
                        // than 1.5 s, so it searches.
                        if (lastSearchTime > System.currentTimeMillis() - 2 * 1000) {
                            return;
                        }

                        // The text is the CharSequence captured by this runnable's keystroke, and
                        // the employee list is then reloaded from page one.
                        searchString = s.toString();
                        onMembersDismissed(employeesFragment);
                    }
                }, 2 * 1000);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        titleView = (TextView) findViewById(ViewIds.title_text);
        // The header text follows the same mode rules as updateTitle: unassign first, then
        // curriculum or course assign, otherwise invite.
        if (willUnassign) {
            titleView.setText(SchooxUtils.translate("Unassign it to"));
        } else if (assignType.equals("curriculum") || assignType.equals("course")) {
            titleView.setText(SchooxUtils.translate("Assign it to"));
        } else {
            titleView.setText(SchooxUtils.translate("Invite"));
        }
        titleView.setTypeface(SchooxUtils.typeface);

        employeesLabel = (TextView) findViewById(ViewIds.employees_label);
        employeesLabel.setText(SchooxUtils.translate("Employees"));
        employeesLabel.setTypeface(SchooxUtils.typeface);

        countView = (TextView) findViewById(ViewIds.selected_count);
        countView.setTypeface(SchooxUtils.typeface);
        // Shows the restored selection count, which is 0 on a fresh start.
        countView.setText(Integer.toString(selectedCount));

        submitButton = (ImageButton) findViewById(ViewIds.submit_button);
        submitButton.requestFocus();
        submitButton.setOnClickListener(submitListener);
        // Disabled until onMemberCountChanged reports a non-empty selection.
        submitButton.setEnabled(selectedCount > 0);
        // The icon follows the mode, matching the action sent by submitListener.
        submitButton.setImageResource(willUnassign ? DrawableIds.ic_unassign : DrawableIds.ic_assign);

        bottomBar = (RelativeLayout) findViewById(ViewIds.bottom_bar);
        employeesLabel.setText(SchooxUtils.translate("Employees"));

        // Must run before setAdapter below, because getItem passes selectedEmployees to the
        // employees page.
        if (savedInstanceState != null) {
            selectedEmployees = (ArrayList<TrainingEvaluation>) savedInstanceState.getSerializable("selectedEmployees");
        } else {
            selectedEmployees = new ArrayList<>();
        }

        viewPager = (ViewPager) findViewById(ViewIds.view_pager);
        viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager()));

        tabLayout = (TabLayout) findViewById(ViewIds.tab_layout);
        // A limit of 3 covers every other page of the three, so no tab fragment is destroyed while
        // swiping and the fragment fields stay valid.
        final int limit = 3;
        viewPager.setOffscreenPageLimit(limit);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                SchooxUtils.logDebug("onpage selected "+position);
                if (position == 1) {
                    if (unitsFragment != null) {
                        unitsFragment.refreshAdapter();
                    }
                } else if (position == 2) {
                    if (jobsFragment != null) {
                        jobsFragment.refreshAdapter();
                    }
                } else {
                    if (employeesFragment != null) {
                        employeesFragment.refreshAdapter();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private ImageButton submitButton;
    private TextView titleView, employeesLabel, countView;
    private int selectedCount;
    private RelativeLayout bottomBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button runs the back action. With no break, control then reaches
        // super.onOptionsItemSelected, and its result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The academy selection count reported by onAcademyCountChanged, saved under academies_size.
     */
    private int academiesSize;
    private ArrayList<Academy> academies, selectedAcademies;

    /**
     * The keys must match the restore branch of onCreate. Only the id that matches assignType is
     * saved. A null coupon is read back as "" through the default, and TextUtils.isEmpty treats
     * both the same way.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("selectedEmployees", selectedEmployees);
        savedInstanceState.putBoolean(EXTRA_WILL_UNASSIGN, willUnassign);
        if (assignType.equals("curriculum")) {
            savedInstanceState.putInt(EXTRA_CURRICULUM_ID, curriculumId);
        } else {
            savedInstanceState.putInt(EXTRA_COURSE_ID, courseId);
        }
        savedInstanceState.putString("assingType", assignType);
        savedInstanceState.putInt("acadId", academyId);
        savedInstanceState.putString("searchString", searchString);
        savedInstanceState.putInt("selectedSize", selectedCount);
        savedInstanceState.putString(EXTRA_COUPON, coupon);
        savedInstanceState.putString("message", message);
        savedInstanceState.putSerializable("academies", academies);
        savedInstanceState.putInt("academies_size", academiesSize);
        savedInstanceState.putSerializable("selectedAcademies", selectedAcademies);
    }

    @Override
    public void onUnitSelected(TrainingOption sJob, int sUnit, MemberListFragment fragment) {
        if (sUnit == 2) {
            jobsFragment = fragment;
        } else {
            unitsFragment = fragment;
        }
    }

    @Override
    public void onUnitsShown(JobUnitListFragment jobsFrag, int sAboveUnit) {
        if (sAboveUnit == 2) {
            jobsPeopleFragment = jobsFrag;
            jobsPeopleFragment.setUnits(jobs, selectedEmployees, false);
        } else {
            unitsPeopleFragment = jobsFrag;
            unitsPeopleFragment.setUnits(units, selectedEmployees, false);
        }
    }

    @Override
    public void onMemberAdded(TrainingEvaluation member) {

    }

    /**
     * Builds the assign or unassign POST from the mode, assignType, the selection, the coupon and
     * the message, then hands it to PostActionTask.
     */
    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String message = Activity_Assign.this.message;
            String action = "postAssign";

            if (willUnassign) {
                action = "postUnAssign";
            }

            String url;
            HashMap<String, String> params = new HashMap<>();

            // For curriculums, a coupon switches the type to "freecoupons" in both modes. For
            // courses this happens only when assigning.
            if (assignType.equals("curriculum")) {
                String typeParam = "curriculum";
                if (!TextUtils.isEmpty(coupon)) {
                    typeParam = "freecoupons";
                }

                url = SchooxUtils.mobileApiUrl +  "academies/panel/organize/actions.php?action=" + action + "&page=individual";
                params.put("academyId", String.valueOf(academyId));
                params.put("type", typeParam);
                params.put("id", String.valueOf(curriculumId));
                // Members are keyed by their index in the selection. Two employees with ids 5 and
                // 9 give members[0]=5 and members[1]=9.
                for (int i = 0; i < selectedEmployees.size(); i++) {
                    params.put("members[" + i + "]", String.valueOf(selectedEmployees.get(i).getId()));
                }

                if (typeParam.equals("freecoupons")) {
                    params.put("coupon", coupon);
                }

                if (!TextUtils.isEmpty(message)) {
                    params.put("message", message);
                }
            } else {
                String typeParam = "course";
                // Example: unassigning a course that has a coupon keeps type "course" and sends no
                // coupon parameter.
                if (action.equals("postAssign") && !TextUtils.isEmpty(coupon)) {
                    typeParam = "freecoupons";
                }

                url = SchooxUtils.mobileApiUrl +  "academies/panel/organize/actions.php?action=" + action + "&page=individual";
                params.put("academyId", String.valueOf(academyId));
                params.put("type", typeParam);
                params.put("id", String.valueOf(courseId));
                for (int i = 0; i < selectedEmployees.size(); i++) {
                    params.put("members[" + i + "]", String.valueOf(selectedEmployees.get(i).getId()));
                }
                if (typeParam.equals("freecoupons")) {
                    params.put("coupon", coupon);
                }

                if (!TextUtils.isEmpty(message)) {
                    params.put("message", message);
                }
            }

            // The task disables the submit button while it posts and re-enables it on failure or
            // partial success.
            new PostActionTask(url, params).execute();
        }
    };

    /**
     * Sets the action bar title from the mode. With willUnassign true, any type other than
     * "curriculum" shows "Unassign Course". With it false, a type other than curriculum or course
     * shows "Invite".
     */
    private void updateTitle() {
        if (willUnassign) {
            if (assignType.equals("curriculum")) {
                setActionBarTitle(SchooxUtils.translate("Unassign Curriculum"));
            } else {
                setActionBarTitle(SchooxUtils.translate("Unassign Course"));
            }
        } else if (assignType.equals("curriculum") || assignType.equals("course")) {
            if (assignType.equals("curriculum")) {
                setActionBarTitle(SchooxUtils.translate("Assign Curriculum"));
            } else {
                setActionBarTitle(SchooxUtils.translate("Assign Course"));
            }
        } else {
            setActionBarTitle(SchooxUtils.translate("Invite"));
        }
    }
}
