/*
 * Lists pending credit requests for one academy in three tabs: members, units and jobs. The
 * members tab shows requests loaded by PendingUsersTask and filtered by the search text. The unit
 * and job tabs hold picker fragments whose lists come from DropdownsTask; picking an entry opens a
 * request list for that unit or job, loaded the same way and paged through onLoadMore. Fragments
 * reach the activity through the listener callbacks, which record them in fields the tasks update
 * when they finish. Clicking a request opens the accept/decline screen, and a successful return
 * reloads the members list.
 */
package core.schoox.credits.admin_user_list_requests;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import core.schoox.credits.accept_decline_pending_requests.Activity_AcceptDeclinePendingRequests;
import core.schoox.job_training.TrainingOption;
import core.schoox.job_training_new.TrainingLists;
import core.schoox.ViewIds;
import core.schoox.LayoutIds;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Activity_SelectMember extends SchooxActivity implements UnitPickerFragment.UnitPickerListener, RequestListFragment.RequestListListener {

    private long academyId;
    private EditText searchBox;
    private ImageView clearButton;
    private TabLayout tabLayout;
    /**
     * Latest job and unit lists; each DropdownsTask result replaces them, and pickers that report
     * ready later receive these.
     */
    private ArrayList<TrainingOption> jobItems = new ArrayList<>();
    private ArrayList<TrainingOption> unitItems = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * membersPage is the members tab. unitsPage and jobsPage are request lists opened from a
     * picker, set in onUnitSelected, and stay null until one is opened.
     */
    private RequestListFragment membersPage;
    private RequestListFragment unitsPage;
    private RequestListFragment jobsPage;
    /**
     * Passed to every fragment and kept across recreation under the "selectedEmployees" key.
     */
    private ArrayList<UserRequestSummary> selectedMembers;
    /**
     * Holds only the latest page from PendingUsersTask and is replaced on each response, not
     * accumulated.
     */
    private ArrayList<UserRequestSummary> pendingRequests = new ArrayList<>();
    private boolean hasMore;
    /**
     * Count reported by onCountChanged, saved and restored with the activity state.
     */
    private int selectedSize;
    private UnitPickerFragment unitsFragment;
    private UnitPickerFragment jobsFragment;
    /**
     * Time in milliseconds of the last edit that qualified for a search; a delayed search runs
     * only if no later edit has moved it.
     */
    public double lastSearchTime;
    /**
     * Member search key, sent with root list loads and used to filter the unit and job pickers; ""
     * means no filter.
     */
    private String searchString;

    /**
     * Any RESULT_OK reloads the members list and the dropdowns, whatever the request code; the
     * only launch here is the accept/decline screen with code 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            showRootList(membersPage);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_select_member);
        searchString = "";
        // A fresh launch reads the academy and an optional search key from the intent extras. A
        // recreated activity restores them, with the selection and its count, from the keys
        // written in onSaveInstanceState.
        if (savedInstanceState == null) {
            academyId = getIntent().getExtras().getLong("acadId");
            selectedMembers = new ArrayList<>();
            searchString = getIntent().getExtras().getString("searchString", "");
        } else {
            selectedSize = savedInstanceState.getInt("selectedSize");
            academyId = savedInstanceState.getLong("acadId");
            selectedMembers = (ArrayList<UserRequestSummary>) savedInstanceState.getSerializable("selectedEmployees");
            searchString = savedInstanceState.getString("searchString", "");
        }
        clearButton = (ImageView) findViewById(ViewIds.clear_search);
        // The key is reset before reloading, so this reload is unfiltered. setText("") also fires
        // the text watcher with length 0, which schedules a second reload after the pause.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBox.setText("");
                searchString = "";
                showRootList(membersPage);
            }
        });
        searchBox = (EditText) findViewById(ViewIds.search_field);
        searchBox.setHint(SchooxUtils.translate("Search"));
        searchBox.clearFocus();
        // Tapping the search field closes any open job request list first, then any open unit
        // request list, through onHeaderClick.
        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jobsPage != null)
                    onHeaderClick(jobsPage, 2);
                if (unitsPage != null)
                    onHeaderClick(unitsPage, 1);
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {


                // Only empty text or text longer than three characters starts a search. Edits to
                // one to three characters leave lastSearchTime unchanged, so a run scheduled by an
                // earlier edit still fires.
                if (s.length() > 3 || s.length() == 0) {

                    searchString = s.toString().trim();
                    try {
                        // Spaces become '+' for the key; the delayed run below replaces
                        // this with the current text, trimmed.
                        searchString = searchString.replace(" ", "+");
                    } catch (Exception e) {
                        SchooxUtils.logError(e);
                        return;
                    }
                    lastSearchTime = System.currentTimeMillis();

                    // Only search once typing has paused for two seconds
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // For example, edits at 0 ms and 1500 ms schedule runs at 2000 ms and
                            // 3500 ms. The first run sees 1500 <= 0, which is false, and skips;
                            // the second sees 1500 <= 1500 and loads.
                            if (lastSearchTime <= (System.currentTimeMillis() - 2000)) {


                                // This re-reads the current text, trimmed, so the request uses
                                // the query without leading or trailing spaces.
                                searchString = s.toString().trim();
                                showRootList(membersPage);
                            }
                        }
                    }, 2000);


                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        viewPager = (ViewPager) findViewById(ViewIds.view_pager);
        // Page order is fixed by TabsAdapter: 0 members, 1 units, 2 jobs; the page-change listener
        // and callbacks below rely on these indexes.
        TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout = (TabLayout) findViewById(ViewIds.tab_layout);
        // A limit of 3 with three pages keeps all tab fragments attached while switching tabs, so
        // the fragment fields stay attached to their pages.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                SchooxUtils.logDebug("onpage selected " + i);
                // Index 1 notifies the unit request list and 2 the job request list, each only if
                // one has been opened; any other index notifies the members list.
                if (i == 1) {

                    if (unitsPage != null)
                        unitsPage.onPageShown();
                } else if (i == 2) {
                    if (jobsPage != null)
                        jobsPage.onPageShown();
                } else {

                    if (membersPage != null)
                        membersPage.onPageShown();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        setScreenTitle(SchooxUtils.translate("Credits Pending Requests"));

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match those read back in onCreate, so a recreated activity keeps the academy,
        // selection, count and search key.
        outState.putSerializable("selectedEmployees", selectedMembers);
        outState.putLong("acadId", academyId);
        outState.putInt("selectedSize", selectedSize);
        outState.putString("searchString", searchString);

    }

    @Override
    public void onPickerReady(UnitPickerFragment page, int type) {

        // Type 2 is the job picker and any other type the unit picker. The picker receives the
        // lists held now, which are empty until a DropdownsTask finishes.
        if (type == 2) {
            jobsFragment = page;
            jobsFragment.showUnits(jobItems, selectedMembers, false);
        } else {
            unitsFragment = page;
            unitsFragment.showUnits(unitItems, selectedMembers, false);

        }

    }

    @Override
    public void onUnitSelected(TrainingOption item, int type, RequestListFragment fragment) {

        // Records which request list shows the picked job (type 2) or unit, so page changes and
        // header clicks reach it.
        if (type == 2) {
            jobsPage = fragment;

        } else {
            unitsPage = fragment;

        }

    }

    @Override
    public void showUnitJobs(RequestListFragment fragment, TrainingOption option, final int type) {
        // Only one filter is set: picking job 42 sends sUnit 0 and sJob 42, and picking a unit
        // does the reverse. The key is empty and the offset is 0, so the list starts at its first
        // page with a loading state.
        if (fragment == null)
            return;
        int sUnit = 0;
        int sJob = 0;
        if (type == 2) {
            sJob = option.getId();

        } else {
            sUnit = option.getId();
        }
        registerTask(new PendingUsersTask(fragment, academyId, sUnit, sJob, 0, "", false).execute());

    }

    @Override
    public void showRootList(RequestListFragment fragment) {
        // A null fragment, such as a members tab not yet created, skips both reloads.
        if (fragment == null)
            return;
        // The members list reloads from offset 0 with the current key, while DropdownsTask reloads
        // both pickers. The two tasks finish in either order, and each updates only its own views.
        registerTask(new PendingUsersTask(fragment, academyId, 0, 0, 0, searchString, false).execute());
        registerTask(new DropdownsTask(academyId, "creditsRequests", 0, 0, 0, 0, 3,  true).execute());
    }

    @Override
    public void onCountChanged(int size) {
        // Stores the count for onSaveInstanceState.
        selectedSize = size;
    }

    @Override
    public void onRequestClick(UserRequestSummary summary) {
        Intent intent = new Intent(this, Activity_AcceptDeclinePendingRequests.class);
        // Packs the current member id, the academy, and the clicked summary's id, photo and name
        // into the "state" extra; request code 1 brings the result back to onActivityResult.
        intent.putExtra("state", new Activity_AcceptDeclinePendingRequests.PendingRequestState(Application_Schoox.getInstance().getMemberId(),
                academyId, summary.id, summary.photo, summary.name));
        startActivityForResult(intent, 1);

    }

    @Override
    public void onHeaderClick(RequestListFragment fragment, int type) {
        // Closes the open request list and removes the overlay from the matching picker: type 2
        // the job picker, any other type the unit picker.
        if (type == 2) {
            fragment.dismissFragment();
            jobsFragment.removeOverlay();
        } else {
            fragment.dismissFragment();
            unitsFragment.removeOverlay();

        }
    }

    @Override
    public void onLoadMore(RequestListFragment fragment, TrainingOption option, int type, int offset) {
        // offset comes from the fragment unchanged. With a positive offset, the task shows no
        // loading state and appends its page.
        if (fragment == null)
            SchooxUtils.logDebug("fragment is null");

        // As in showUnitJobs, only the filter matching type carries the option id; the other stays
        // 0.
        int sUnit = 0;
        int sJob = 0;

        if (type == 2) {
            sJob = option.getId();

        } else {
            sUnit = option.getId();
        }


        // A unit or job list is loaded without the search text, which picks units and jobs by
        // name, so later pages match the first one.
        registerTask(new PendingUsersTask(fragment, academyId, sUnit, sJob, offset, "", false)
                .execute());
    }

    private class TabsAdapter extends FragmentStatePagerAdapter {

        public TabsAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentStatePagerAdapter reuses restored fragments without calling getItem, so the
         * fields are reassigned here to whatever fragment each position returns.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0)
                membersPage = (RequestListFragment) item;
            else if (position == 1)
                unitsFragment = (UnitPickerFragment) item;
            else if (position == 2)
                jobsFragment = (UnitPickerFragment) item;
            return item;
        }

        @Override
        public Fragment getItem(int position) {

            switch(position){
                case 0:
                    membersPage = RequestListFragment.newInstance(1, false, null, -1, selectedMembers, true);
                    return membersPage;
                case 1:
                    unitsFragment = UnitPickerFragment.newInstance(1, 1, true);
                    return unitsFragment;
                case 2:
                    jobsFragment = UnitPickerFragment.newInstance(1, 2, true);
                    return jobsFragment;


            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return SchooxUtils.translate("Members");


                case 1:
                    return SchooxUtils.translate("Units");


                case 2:
                    return SchooxUtils.translate("Jobs");


            }
            return "";
        }

        @Override
        public int getCount() {
            return 3;
        }
    }


    /**
     * Loads one page of pending users for the academy and shows it in the given request list.
     */
    private class PendingUsersTask extends AsyncTask<String, String, String> {
        private RequestListFragment fragment;
        private long academyId;
        private int unitId;
        private int jobId;
        private int offset;
        private boolean refresh;
        private String key;


        PendingUsersTask(RequestListFragment fragment, long academyId, int unitId, int jobId, int offset, String key, boolean refresh) {
            this.fragment = fragment;
            this.academyId = academyId;
            this.unitId = unitId;
            this.jobId = jobId;
            this.offset = offset;
            this.refresh = refresh;
            this.key = key;
        }

        @Override
        protected String doInBackground(String... params) {
            // The action is sent in the URL query, while the filters go in the POST body built
            // below.
            String url = SchooxUtils.mobileApiUrl + "academies/panel/ajax/actions.php?action=getPendingUsersByAcademy";

            HashMap<String, String> postParams = new HashMap<String, String>();
            postParams.put("academyId", String.valueOf(academyId));
            // sType and sAboveUnit are always 0; the unit and job ids come from the caller, and
            // the callers here set at most one of them.
            postParams.put("dropdowns[sType]", String.valueOf(0));
            postParams.put("dropdowns[sAboveUnit]", String.valueOf(0));
            postParams.put("dropdowns[sUnit]", String.valueOf(unitId));
            postParams.put("dropdowns[sJob]", String.valueOf(jobId));
            postParams.put("key", key);
            postParams.put("offset", String.valueOf(offset));

            // status is always 3 for these requests.
            postParams.put("status", String.valueOf(3));

            // A null reply is turned into a network error message in onPostExecute.
            String response = ApiClient.INSTANCE.executePost(Activity_SelectMember.this.getApplicationContext(), url, 1, postParams, null, true);

            SchooxUtils.logDebug(response);
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first page switches the lists to a loading state; later pages are appended
            // below the rows already shown.
            if (offset > 0) return;
            if (jobsFragment != null && refresh)
                jobsFragment.showLoading();
            if (unitsFragment != null && refresh)
                unitsFragment.showLoading();
            if (fragment != null)
                fragment.showLoading();

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The rows are read from data.users.data; any missing level throws and ends in the
                // network error message below.
                if (s != null) {
                    pendingRequests = new ArrayList<>(UserRequestSummary.listFromJson(new JSONObject(s).getJSONObject("data").getJSONObject("users").getJSONArray("data")));
                    boolean showMessage = false;
                    // "showMessage" is optional and stays false when absent or not a boolean.
                    try {
                        showMessage = new JSONObject(s).getBoolean("showMessage");
                    } catch (Exception ignored) {

                    }

                    // A full page (multiple of 10) means more results may follow
                    hasMore = pendingRequests.size() > 0 && pendingRequests.size() % 10 == 0;
                    // Under the hasMore rule above, 10 or 20 rows give true and 7 or 0 give false,
                    // so a final page of exactly 10 still offers one more load, which returns
                    // fewer rows.
                    if (offset == 0) {
                        // The first page replaces whatever the fragment showed before.
                        fragment.showRequests(pendingRequests, hasMore, showMessage);
                        if (refresh) {

                            jobItems = SchooxUtils.getApiHelper(Activity_SelectMember.this).parseJobs(s);
                            unitItems = SchooxUtils.getApiHelper(Activity_SelectMember.this).parseUnits(s);
                            if (searchString.length() > 0) {
                                if (unitsFragment != null) {
                                    unitsFragment.filterUnits(unitItems, selectedMembers, searchString, showMessage);
                                }

                                if (jobsFragment != null) {
                                    jobsFragment.filterUnits(jobItems, selectedMembers, searchString, showMessage);
                                }

                            } else {

                                if (unitsFragment != null) {
                                    unitsFragment.showUnits(unitItems, selectedMembers, showMessage);
                                }

                                if (jobsFragment != null) {
                                    jobsFragment.showUnits(jobItems, selectedMembers, showMessage);


                                }
                            }


                        }

                    } else {
                        pendingRequests = new ArrayList<>(UserRequestSummary.listFromJson(new JSONObject(s).getJSONObject("data").getJSONObject("users").getJSONArray("data")));


                        // Appending lets the fragment accumulate pages, while pendingRequests
                        // itself holds only this page.
                        fragment.appendRequests(pendingRequests, hasMore);
                    }

                } else {
                    // A null reply from executePost gives the same network error message as a
                    // parse failure.
                    SchooxUtils.showNetworkError(Activity_SelectMember.this);
                }

            } catch (Exception ex) {
                SchooxUtils.logError(ex);
                SchooxUtils.showNetworkError(Activity_SelectMember.this);
            }
        }


    }

    /**
     * Fetches the unit and job dropdown lists and shows them in both pickers, filtered by the
     * search key when one is set.
     */
    public class DropdownsTask extends AsyncTask<String, String, TrainingLists> {

        private long academyId;
        private HashMap<String, String> params;
        private int typeFilter, aboveUnitFilter, unitFilter, jobFilter, membersType;
        private String page;
        private boolean init;


        public DropdownsTask(long academyId, String page, int typeFilter, int aboveUnitFilter, int unitFilter, int jobFilter, int membersType, boolean init) {
            this.params = new HashMap<>();
            this.academyId = academyId;
            this.page = page;
            this.typeFilter = typeFilter;
            this.aboveUnitFilter = aboveUnitFilter;
            this.unitFilter = unitFilter;
            this.jobFilter = jobFilter;
            this.membersType = membersType;
            this.init = init;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Parameters are built on the main thread before doInBackground sends them; init goes
            // out as "true" or "false".
            params.put("academyId", String.valueOf(academyId));
            params.put("page", page);
            params.put("membersType", String.valueOf(membersType));
            params.put("sDropDowns[sType]", String.valueOf(typeFilter));
            params.put("sDropDowns[sAboveUnit]", String.valueOf(aboveUnitFilter));
            params.put("sDropDowns[sUnit]", String.valueOf(unitFilter));
            params.put("sDropDowns[sJob]", String.valueOf(jobFilter));
            params.put("init", String.valueOf(init));

        }

        @Override
        protected void onPostExecute(TrainingLists trainingLists) {

            // A null response from TrainingLists.parse would throw here, on the main thread.
            jobItems = trainingLists.getJobs();
            unitItems = trainingLists.getUnits();
            // A non-empty key filters both lists with showMessage false, and an empty key shows
            // them whole. A picker not yet created is skipped and receives the lists later through
            // onPickerReady.
            if (searchString.length() > 0) {
                if (unitsFragment != null) {
                    unitsFragment.filterUnits(unitItems, selectedMembers, searchString, false);
                }

                if (jobsFragment != null) {
                    jobsFragment.filterUnits(jobItems, selectedMembers, searchString, false);
                }

            } else {

                if (unitsFragment != null) {
                    unitsFragment.showUnits(unitItems, selectedMembers, false);
                }

                if (jobsFragment != null) {
                    jobsFragment.showUnits(jobItems, selectedMembers, false);


                }
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected TrainingLists doInBackground(String... params) {
            final String response;
            String url = SchooxUtils.mobileApiUrl + "academies/panel/organize/dropdowns.php";
            response = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, this.params, null, true);
            // Parsing happens on the background thread, so onPostExecute only applies the parsed
            // lists.
            return TrainingLists.parse(response);
        }
    }
}
