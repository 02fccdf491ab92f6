/*
 * Lets a manager pick a team member for a skill assessment from three tabs: all members, members
 * by unit and members by job. Searching or opening a tab starts MembersLoadTask, which posts one
 * query. Its response fills the member list and also rebuilds the unit and job lists. The activity
 * holds the shared state: academy, date, request id, search text and the selectedEmployees list it
 * hands to every fragment. Choosing a member clears every selection and opens
 * Activity_ManualAssessmentList with an AssessmentContext for that member.
 */
package core.schoox.skillsTrackRequest.selectMember;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingEvaluation;
import core.schoox.job_training.TrainingOption;
import core.schoox.skillsManualAssessment.Activity_ManualAssessmentList;
import core.schoox.skillsManualAssessment.AssessmentContext;
import core.schoox.skillsManualAssessment.Request;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Activity_SelectMember extends SchooxActivity implements UnitListFragment.UnitListListener, MemberListFragment.MemberSelectionListener{

    private EditText searchInput;
    private ImageView searchIcon;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    // units/jobs list fragments
    private UnitListFragment unitsList;
    private UnitListFragment jobsList;

    // members list fragments
    private MemberListFragment jobsMembers;
    private MemberListFragment unitsMembers;
    private MemberListFragment allMembers;

    private ArrayList<TrainingOption> unitItems = new ArrayList<>();
    private ArrayList<TrainingOption> jobItems = new ArrayList<>();
    private ArrayList<MemberSummary> members = new ArrayList<>();
    private ArrayList<MemberSummary> selectedEmployees;

    private int selectedCount;
    private long academyId;
    private long date;
    private int requestId;
    private String searchText;
    private boolean hasMorePages;
    /**
     * Holds the time of the last qualifying keystroke in milliseconds, compared by the delayed
     * search run below.
     */
    public double lastSearchTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activitySelectMember);
        setScreenTitle(SchooxUtils.translate("Track Requests"));
        searchText = "";

        // On first launch the ids come from the intent extras, with -1 when absent. After
        // recreation they come from the keys written in onSaveInstanceState, so both places must
        // use the same key names.
        if (savedInstanceState == null) {

            academyId = getIntent().getExtras().getLong("acadId", -1);
            date = getIntent().getExtras().getLong("date", -1);
            requestId = getIntent().getExtras().getInt("id", -1);
            selectedEmployees = new ArrayList<MemberSummary>();
        }
        else {

            selectedCount = savedInstanceState.getInt("selectedSize");
            searchText = savedInstanceState.getString("searchString", "");
            academyId = savedInstanceState.getLong("acadId");
            date = savedInstanceState.getLong("date");
            requestId = savedInstanceState.getInt("id");
            selectedEmployees = (ArrayList<MemberSummary>) savedInstanceState.getSerializable("selectedEmployees");
        }

        searchIcon = (ImageView)findViewById(ViewIds.searchClear);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting the text also fires the watcher below with an empty string, which
                // schedules its own reload after 2 s on top of the direct one here.
                searchInput.setText("");
                searchText = "";
                onMembersResumed(allMembers);
            }
        });

        searchInput = (EditText)findViewById(ViewIds.searchInput);
        searchInput.setHint(SchooxUtils.translate("Search"));
        searchInput.clearFocus();
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field closes any open unit or job member sublist: 2 is jobs and 1 is
                // units, as in onAddMembersRequested.
                if (jobsMembers != null)
                    onAddMembersRequested(jobsMembers, 2);

                if (unitsMembers != null)
                    onAddMembersRequested(unitsMembers, 1);
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

                // Only an empty field or four or more characters starts a search, so "abc" does
                // nothing and "abcd" searches.
                if (s.length() > 3 || s.length() == 0) {
                    searchText = s.toString().trim();
                    try {
                        // Spaces become "+" for the server query; the delayed run below replaces
                        // this with the current text, trimmed.
                        searchText = searchText.replace(" ", "+");
                    } catch (Exception e1) {
                        SchooxUtils.logError(e1);
                        return;
                    }

                    // Debounce: each qualifying change stamps lastSearchTime, and a delayed run
                    // continues only if no later change came in. Example: changes at 0 and 1500
                    // ms. The run at 2000 sees 1500 > 0 and stops. The run at 3500 sees 1500 >
                    // 1500 is false and reloads.
                    lastSearchTime = System.currentTimeMillis();
                    // Built on the UI thread, so the Handler posts the run back to the main
                    // looper.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (lastSearchTime > System.currentTimeMillis() - 2000) {
                                // the text changed again while waiting
                                return;
                            }
                            // Uses the current text at run time, trimmed; the "+" replacement
                            // above does not reach the request.
                            searchText = s.toString().trim();
                            onMembersResumed(allMembers);
                        }
                    }, 2000);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        viewPager = (ViewPager) findViewById(ViewIds.viewPager);
        viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager()));

        tabLayout = (TabLayout) findViewById(ViewIds.tabLayout);
        // With three pages, a limit of 3 keeps every tab's fragment alive while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                SchooxUtils.logDebug("onpage selected " + position);
                // Positions follow the adapter: 0 all members, 1 units, 2 jobs. Only the member
                // list of the selected tab is refreshed.
                if (position == 1) {
                    if (unitsMembers != null)
                        unitsMembers.refreshAdapter();
                } else if (position == 2) {
                    if (jobsMembers != null)
                        jobsMembers.refreshAdapter();
                }
                else if (allMembers != null) {
                    allMembers.refreshAdapter();
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        ImageButton back = (ImageButton) findViewById(ViewIds.backButton);
        back.setVisibility(View.GONE);
    }

    /**
     * Page order here must match the position checks in onPageSelected and the unit types used in
     * the callbacks.
     */
    private class TabsPagerAdapter extends FragmentPagerAdapter {

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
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
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Page 0 gets the shared selectedEmployees list; FragmentPagerAdapter calls
                    // getItem only when the fragment does not exist yet, so instantiateItem keeps
                    // allMembers after recreation.
                    allMembers = MemberListFragment.newInstance(1, false, null, -1, selectedEmployees, true);
                    return allMembers;
                case 1:
                    // The second argument is 1 for units and 2 for jobs, the same values the
                    // unitType branches in this activity test.
                    unitsList = UnitListFragment.newInstance(1, 1, true);
                    return unitsList;
                case 2:
                    jobsList = UnitListFragment.newInstance(1, 2, true);
                    return jobsList;

            }

            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Covers both cases: a fragment just made by getItem and one the FragmentManager
            // restored.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                allMembers = (MemberListFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores everything onCreate reads back. The selection list goes in as a Serializable, so
        // MemberSummary has to be serializable.
        outState.putSerializable("selectedEmployees", selectedEmployees);
        outState.putLong("acadId", academyId);
        outState.putLong("date", date);
        outState.putInt("id", requestId);
        outState.putString("searchString", searchText);
        outState.putInt("selectedSize", selectedCount);
    }

    @Override
    public void onUnitListResumed(UnitListFragment fragment, int unitType) {

        // Type 2 means jobs, and any other value means units. The cached items stay empty until
        // the first load finishes, and false is passed for showMessage.
        if (unitType == 2) {
            jobsList = fragment;
            jobsList.showUnits(jobItems, selectedEmployees, false);
        } else {
            unitsList = fragment;
            unitsList.showUnits(unitItems, selectedEmployees, false);
        }

    }

    @Override
    public void onMemberCountChanged(int size) {
        this.selectedCount = size;
    }

    @Override
    public void onMembersResumed(MemberListFragment fragment) {
        // Called with no fragment (for example, when allMembers does not exist yet), nothing
        // loads.
        if (fragment == null) {
            return;
        }
        // Loads the first page (offset 0) with no unit or job filter and the current search text.
        // refreshTabs is true, so the unit and job tabs are rebuilt from the same response.
        new MembersLoadTask(fragment, academyId, requestId, 0, 0, 0, searchText, true).execute();
    }

    @Override
    public void onMembersResumedWithUnit(MemberListFragment fragment, TrainingOption selectedUnit, int unitType) {
        int unitId = 0;
        int jobId = 0;
        if (fragment == null) {
            return;
        }
        // Type 2 puts the id in jobId and type 1 in unitId. Any other type leaves both at 0, which
        // loads unfiltered.
        if (unitType == 2) {
            jobId = selectedUnit.getId();
        } else if (unitType == 1) {
            unitId = selectedUnit.getId();
        }
        // Unit and job sublists always load without the search text.
        new MembersLoadTask(fragment, academyId, requestId, unitId, jobId, 0, "", true).execute();

    }

    @Override
    public void onAddMembersRequested(MemberListFragment fragment, int unitType) {
            // Removes the member sublist and collapses the opened row in the matching list; the
            // jobs or units list must already exist.
            if (unitType == 2) {
                fragment.removeSelf();
                jobsList.collapseCell();
            } else {
                fragment.removeSelf();
                unitsList.collapseCell();
            }
    }

    @Override
    public void onUnitChosen(TrainingOption selectedUnit, int unitType, MemberListFragment fragment) {
        // Remembers the sublist so the search-field click and page changes can reach it; type 2 is
        // jobs, anything else units.
        if (unitType == 2) {
            jobsMembers = fragment;
        } else {
            unitsMembers = fragment;
        }
    }

    @Override
    public void onMemberSelected(MemberSummary member) {
        // Clears every selection before leaving, so the lists are reset when the user comes back.
        jobsList.clearMembers();
        allMembers.clearSelection();
        if(jobsMembers != null)
            jobsMembers.clearSelection();
        if(unitsMembers != null)
            unitsMembers.clearSelection();

        Intent intent = new Intent(this, Activity_ManualAssessmentList.class);
        TrainingEvaluation evaluation = new TrainingEvaluation();
        evaluation.setId(member.getId());
        evaluation.setName(member.getName() + " " + member.getSurname());
        // The member's photo travels in the evaluation's comment field.
        evaluation.setComment(member.getPhoto());

        Request request = new Request();
        request.setActive(true);
        // The session date and request id given to this activity become the start date and dates
        // id of the new request.
        request.setStartDate(date);
        request.setDatesId(requestId);

        AssessmentContext context = new AssessmentContext();
        context.setTraining(evaluation);
        context.setEntry(request);

        // The whole context goes under the "viewModel" extra; Activity_ManualAssessmentList reads
        // that key.
        intent.putExtra("viewModel", context);
        startActivity (intent);
    }

    /**
     * Posts the member query; offset is the paging start offset, so 0 means a first page
     * and anything above means appending.
     */
    private class MembersLoadTask extends AsyncTask<String, String, String> {
        private final MemberListFragment section;
        private final long academyId;
        private final int requestId;
        private final int unitId;
        private final int jobId;
        private final int offset;
        private final String searchText;
        /**
         * When true, a first-page load also shows loading on the unit and job lists and rebuilds
         * them from the response.
         */
        private final boolean refreshTabs;

        MembersLoadTask(MemberListFragment section, long academyId, int requestId, int unitId, int jobId, int offset, String searchText, boolean refreshTabs) {
            this.section    = section;
            this.academyId  = academyId;
            this.requestId  = requestId;
            this.unitId     = unitId;
            this.jobId      = jobId;
            this.offset    = offset;
            this.refreshTabs = refreshTabs;
            this.searchText = searchText;
        }

        @Override
        protected String doInBackground(String... strings) {

            // Sent as a POST. "all" carries the paging offset, the request id goes in both datesId
            // and id, and results are sorted by name.
            String url = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?action=getMain&page=" + "assess_request";
            HashMap<String, String> mPostParams = new HashMap<>();
            mPostParams.put("academyId", String.valueOf(academyId));
            mPostParams.put("returnDropDowns", "true");
            mPostParams.put("sDropDowns[sType]",  "0");
            mPostParams.put("sDropDowns[sAboveUnit]", "0");
            mPostParams.put("sDropDowns[sUnit]",  String.valueOf(unitId));
            mPostParams.put("sDropDowns[sJob]", String.valueOf(jobId));
            mPostParams.put("search", searchText);
            mPostParams.put("all", String.valueOf(offset));
            mPostParams.put("datesId", String.valueOf(requestId));
            mPostParams.put("id", String.valueOf(requestId));
            mPostParams.put("sorting", "name");
            mPostParams.put("sorting_type", "1");

            String result = ApiClient.INSTANCE.executePost(getApplicationContext(), url, 1, mPostParams, null, true);
            SchooxUtils.logDebug(result);
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Appending a page shows no loading indicators; only first-page loads do.
            if (offset > 0)
                return;

            if (jobsList != null && refreshTabs)
                jobsList.showUnitsLoading();

            if (unitsList != null && refreshTabs)
                unitsList.showUnitsLoading();

            if (section != null) {
                section.showLoading();
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            try {

                // A response that fails to parse throws into the outer catch, which logs it and
                // shows the network error.
                JSONObject result_json = new JSONObject(result);

                if (result != null) {

                    members = MemberSummary.listFromJson(result_json.optJSONArray("people"));

                    boolean showMessage = false;
                    try {
                        // showMessage stays false when the key is missing or not a boolean.
                        showMessage = new JSONObject(result).getBoolean("showMessage");
                    } catch (Exception e) {
                    }

                    // Treats a non-empty page size divisible by 10 as having more; a full last
                    // page of exactly 10 triggers one extra empty load.
                    hasMorePages = members.size() > 0 && members.size() % 10 == 0;

                    // Offset 0 replaces the list, while a later offset appends to it in the else
                    // branch.
                    if (offset == 0) {

                        section.setMembers(members, hasMorePages, showMessage);

                        if (refreshTabs) {
                            // Jobs and units come from the same response as the members, so each
                            // tab refresh costs no extra request.
                            jobItems = SchooxUtils.getApiHelper(Activity_SelectMember.this).parseJobs(result);
                            unitItems = SchooxUtils.getApiHelper(Activity_SelectMember.this).parseUnits(result);

                            // the activity's current search text, not the one this task was started with
                            String currentSearch = Activity_SelectMember.this.searchText;
                            // A non-empty search filters the unit and job lists by that text;
                            // otherwise they show in full.
                            if (!currentSearch.isEmpty()) {
                                if (unitsList != null)
                                    unitsList.filterUnits(unitItems, selectedEmployees, currentSearch, showMessage);
                                if (jobsList != null)
                                    jobsList.filterUnits(jobItems, selectedEmployees, currentSearch, showMessage);
                            }
                            else {
                                if (unitsList != null)
                                    unitsList.showUnits(unitItems, selectedEmployees, showMessage);

                                if (jobsList != null)
                                    jobsList.showUnits(jobItems, selectedEmployees, showMessage);
                            }
                        }

                    } else {
                        members = MemberSummary.listFromJson(result_json.optJSONArray("people"));
                        section.appendMembers(members, hasMorePages);
                    }

                } else {
                    SchooxUtils.showNetworkError(Activity_SelectMember.this);
                }
            } catch (Exception e) {
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(Activity_SelectMember.this);
            }
        }
    }


    @Override
    public void loadMoreMembers(final MemberListFragment fragment, TrainingOption selectedUnit, int unitType, int startAt) {
        int unitId = 0;
        int jobId = 0;
        if (fragment == null) {
            SchooxUtils.logDebug("fragment is null");
        }
        if (unitType == 2) {
            // Type 2 takes the job id and any other type the unit id, so selectedUnit has to be
            // set.
            jobId = selectedUnit.getId();
        } else {
            unitId = selectedUnit.getId();
        }
        // Unit and job member lists load their first page without the search text, so later pages do too.
        new MembersLoadTask(fragment, academyId, requestId, unitId, jobId, startAt, "", true).execute();

    }
}
