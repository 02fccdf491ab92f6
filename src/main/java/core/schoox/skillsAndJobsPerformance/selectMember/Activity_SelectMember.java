/*
 * Runs a three-tab picker (members, units, jobs) for one skill or job and opens a member's
 * performance stats when one is added. The tab fragments call back into this activity, which
 * starts a LoadMembersTask for each load. The task posts the academy's member list with an
 * optional unit or job filter, search text and paging offset, then feeds the reply back to the
 * calling fragment. On a first page it also refreshes the unit and job pickers from the same
 * reply. The search text, selected members and the academy and item ids are shared by every task
 * and survive recreation through the saved state.
 */
package core.schoox.skillsAndJobsPerformance.selectMember;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import core.schoox.LayoutIds;
import core.schoox.RatingType;
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingOption;
import core.schoox.skillsAndJobsPerformance.PerformanceItem;
import core.schoox.skillsUserPerformance.Activity_UserPerformanceStats;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Activity_SelectMember extends SchooxActivity implements MemberSelectFragment.MemberSelectListener, UnitPickerFragment.UnitSelectListener {

    /**
     * Starts empty on first launch and is restored from "selectedEmployees" afterwards; the same
     * list is handed to the members page and to both pickers.
     */
    private ArrayList<MemberItem> selectedMembers;
    /**
     * Chooses the request key for the performance item: 0 sends it as skillId, any other value as
     * jobId.
     */
    private int mode;
    private PerformanceItem performanceInfo;
    private EditText searchField;
    private ImageView clearButton;
    private ViewPager pager;
    private TabLayout tabs;
    private UnitPickerFragment jobsFragment, unitsFragment;
    private MemberSelectFragment jobsSelection, unitsSelection, membersSelection;
    /**
     * Only kept up to date by onCountChanged and carried across recreation; nothing else here
     * reads it.
     */
    private int selectedSize;
    private String searchText;
    /**
     * Wall-clock milliseconds of the last search keystroke; a pending search compares against it
     * to see whether typing has continued.
     */
    public double lastSearchTime;
    private long academyId;
    /**
     * Latest job and unit lists parsed from a first-page reply. A picker that reports ready is
     * given whatever these hold at that moment, which is empty until the first reply arrives.
     */
    private ArrayList<TrainingOption> jobItems = new ArrayList<>(), unitItems = new ArrayList<>();
    private ArrayList<MemberItem> memberResults = new ArrayList<>();
    private boolean hasMoreResults;

    @Override
    public void onUnitHeaderClicked(MemberSelectFragment fragment, int unitType) {
        if (unitType == 2) {
            fragment.dismissFragment();
            jobsFragment.animateBack();
        }else{
            fragment.dismissFragment();
            unitsFragment.animateBack();
        }
    }

    @Override
    public void onLoadMore(MemberSelectFragment fragment, TrainingOption option, int unitType, int offset) {
        if(fragment == null){
            SchooxUtils.logDebug("fragment is null");
        }
        // Only one filter is set. For example, unitType 1 with an option id of 7 sends unit 7 and
        // job 0, and an unknown type leaves both at 0.
        int unit = 0, job = 0;
        if(unitType == 2){
            job = option.getId();
        }else if (unitType == 1) {
            unit = option.getId();
        }
        // An offset above 0 makes the task append rows and skip the loading indicators. An offset
        // of 0 replaces the list.
        registerTask(new LoadMembersTask(fragment, academyId, performanceInfo.id, unit, job, offset, searchText, true).execute());
    }

    @Override
    public void onUnitPickerReady(UnitPickerFragment fragment, int unitType) {
        if(unitType == 2){
            jobsFragment = fragment;
            jobsFragment.setUnits(jobItems, selectedMembers, false);
        }else {
            unitsFragment = fragment;
            unitsFragment.setUnits(unitItems, selectedMembers, false);
        }
    }

    @Override
    public void onMemberAdded(MemberItem memberItem) {
        Intent intent = new Intent(this, Activity_UserPerformanceStats.class);
        intent.putExtra("academyMember", new Activity_UserPerformanceStats.AcademyMember(memberItem.id, memberItem.name.replace("\n", " "), memberItem.photo));
        intent.putExtra("performanceInfo", new core.schoox.skillsUserPerformance.PerformanceItem(performanceInfo.id, performanceInfo.name, memberItem.getScore(), performanceInfo.isJob, performanceInfo.isRatingType));
        intent.putExtra("mode", "emptyMode");
        intent.putExtra("userPerformanceTimeline", memberItem.chartSeries);
        startActivity(intent);
    }

    @Override
    public void onMembersOnly(MemberSelectFragment fragment) {
        if(fragment == null){
            return;
        }
        registerTask(new LoadMembersTask(fragment, academyId, performanceInfo.id, 0, 0, 0, searchText, true).execute());
    }

    @Override
    public void onCountChanged(int count) {
        selectedSize = count;
    }

    @Override
    public void onUnitSelected(TrainingOption option, int unitType, MemberSelectFragment fragment) {
        if(unitType == 2){
            jobsSelection = fragment;
        }else{
            unitsSelection = fragment;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_select_member);
        searchText = "";


        // A first launch reads the intent extras. A recreation reads the keys written by
        // onSaveInstanceState, including the search text and selection count.
        if (savedInstanceState == null) {
            academyId = getIntent().getExtras().getLong("acadId");
            mode = getIntent().getExtras().getInt("mode");
            selectedMembers = new ArrayList<>();
            performanceInfo = (PerformanceItem) getIntent().getExtras().getSerializable("performanceInfo");
        } else {
            selectedSize = savedInstanceState.getInt("selectedSize");
            searchText = savedInstanceState.getString("searchString", "");
            academyId = savedInstanceState.getLong("acadId");
            mode = savedInstanceState.getInt("mode");
            selectedMembers = (ArrayList<MemberItem>) savedInstanceState.getSerializable("selectedEmployees");
            performanceInfo = (PerformanceItem) savedInstanceState.getSerializable("performanceInfo");
        }

        clearButton = findViewById(ViewIds.search_clear);
        // Clearing empties both the field and the stored search, then reloads the unfiltered
        // members page.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchField.setText("");
                searchText = "";

                Activity_SelectMember.this.onMembersOnly(membersSelection);
            }
        });
        searchField = findViewById(ViewIds.search_field);
        searchField.setHint(SchooxUtils.translate("Search"));
        searchField.clearFocus();
        // Tapping into search first closes any open unit or job member list, so the results show
        // on the pickers.
        searchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //first hide all the headers
                if(jobsSelection != null) {
                    onUnitHeaderClicked(jobsSelection, 2);
                }
                if(unitsSelection != null){
                    onUnitHeaderClicked(unitsSelection, 1);
                }
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence text, int start, int before, int count) {
                // Texts of 1 to 3 characters are ignored. For example, "ab" does nothing, "abcd"
                // schedules a search, and deleting everything ("") schedules an unfiltered reload.
                if (text.length() <= 3 && text.length()!=0) {
                    return;
                }

                searchText = text.toString().trim();
                try {
                    // Spaces become '+' for the request. The delayed runnable below resets
                    // searchText to the current text, trimmed, so the '+' form is only seen by
                    // requests started before it fires.
                    searchText = searchText.replace(" ", "+");
                } catch (Exception e) {
                    SchooxUtils.logError(e);
                    return;
                }
                // Each keystroke posts its own delayed check. An earlier check finds a newer
                // lastSearchTime and returns, so only the last keystroke of a burst starts a load.
                lastSearchTime = System.currentTimeMillis();
                Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // only search once typing has paused for 2 seconds
                        if (lastSearchTime > System.currentTimeMillis() - 2000) {
                            return;
                        }

                        searchText = text.toString().trim();
                        onMembersOnly(membersSelection);
                    }
                }, 2000);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        pager = findViewById(ViewIds.view_pager);
        pager.setAdapter(new SelectPagerAdapter(getSupportFragmentManager()));
        tabs = findViewById(ViewIds.tab_layout);
        // A limit of 3 is more than the two neighbours any page has, so all three tab fragments
        // stay alive and their stored references remain usable.
        pager.setOffscreenPageLimit(3);
        tabs.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                SchooxUtils.logDebug("onpage selected " + position);
                if(position == 1){
                    if(unitsSelection != null) {
                        unitsSelection.refreshAdapter();
                    }
                } else if(position == 2){
                    if(jobsSelection != null) {
                        jobsSelection.refreshAdapter();
                    }
                }else{ //members page
                    if(membersSelection != null) {
                        membersSelection.refreshAdapter();
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Titled with the skill or job name, which comes from the intent or the restored state.
        setActivityTitle(performanceInfo.name);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selectedEmployees", selectedMembers);
        outState.putSerializable("performanceInfo", performanceInfo);
        outState.putLong("acadId", academyId);
        outState.putString("searchString", searchText);
        outState.putInt("selectedSize", selectedSize);
        outState.putInt("mode", mode);
    }

    @Override
    public void onShowUnitHeader(MemberSelectFragment fragment, TrainingOption option, int unitType) {
        if(fragment == null){
            return;
        }
        int unit = 0, job = 0;
        if(unitType == 2){
            job = option.getId();
        }else if (unitType == 1) {
            unit = option.getId();
        }
        registerTask(new LoadMembersTask(fragment, academyId, performanceInfo.id, unit, job, 0, "", true).execute());
    }

    /**
     * Serves three fixed tabs and keeps a reference to each fragment it creates, so that tasks and
     * callbacks can reach them later.
     */
    private class SelectPagerAdapter extends FragmentStatePagerAdapter {
        public SelectPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if(position == 0){
                return membersSelection = MemberSelectFragment.newInstance(1, false, null, -1, selectedMembers, true);
            }else if(position == 1){
                return unitsFragment = UnitPickerFragment.newInstance(1, 1, true);
            }else if(position == 2){
                return jobsFragment = UnitPickerFragment.newInstance(1, 2, true);
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // Restored fragments skip getItem, so the members page is also kept here.
            if (position == 0 && item instanceof MemberSelectFragment) {
                membersSelection = (MemberSelectFragment) item;
            }
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if(position == 0){
                return SchooxUtils.translate("Members");
            }else if(position == 1){
                return SchooxUtils.translate("Units");
            }else if(position == 2){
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
     * Runs one member-list request for the given fragment. Every call in this activity passes
     * resetList as true, so a first page always refreshes the pickers as well.
     */
    private class LoadMembersTask extends AsyncTask<String, String, String> {

        private final MemberSelectFragment fragment;
        private final long academyId, itemId;
        /**
         * The paging offset. 0 means a first page that replaces the list; above 0 means more rows
         * to append.
         */
        private final int unitId, jobId, offset;
        private final boolean resetList;
        private final String searchText;

        LoadMembersTask(MemberSelectFragment fragment, long acadId, long itemId, int unitId, int jobId, int offset, String searchText, boolean resetList) {
            this.fragment = fragment;
            this.academyId = acadId;
            this.itemId = itemId;
            this.unitId = unitId;
            this.jobId = jobId;
            this.offset = offset;
            this.resetList = resetList;
            this.searchText = searchText;
        }

        /**
         * Sends a form built from this task's own copies of the ids, filters, search text and
         * offset. A filter of 0 means no unit or job restriction.
         */
        @Override
        protected String doInBackground(String... params) {
            String url = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?action=getMain&page=members&skillsRating=true";
            HashMap<String, String> datasEX = new HashMap<>();

            datasEX.put("academyId", String.valueOf(academyId));
            datasEX.put("membersType", "3");
            datasEX.put("order", "1");
            datasEX.put("returnDropDowns", "true");
            datasEX.put("sDropDowns[sType]", "0");
            datasEX.put("sDropDowns[sAboveUnit]", "0");
            datasEX.put("sDropDowns[sUnit]", String.valueOf(unitId));
            datasEX.put("sDropDowns[sJob]", String.valueOf(jobId));
            datasEX.put("search", searchText);
            // The paging offset is sent under the "all" key.
            datasEX.put("all", String.valueOf(offset));
            // The shared performance item id is sent as skillId when mode is 0, and as jobId
            // otherwise.
            if (mode == 0) {
                datasEX.put("skillId", String.valueOf(itemId));
            } else {
                datasEX.put("jobId", String.valueOf(itemId));
            }

            String result = ApiClient.INSTANCE.sendRequest(getApplicationContext(), url, 1, datasEX, null, true);
            SchooxUtils.logDebug(result);
            return result;
        }

        /**
         * Parses the reply on the main thread and routes it by offset. A null result, unparsable
         * JSON or a missing "score.ratingType" all end in the network error message.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (s != null) {
                    memberResults = MemberItem.parseMembers(new JSONObject(s));

                    boolean showAverage = false;
                    // "showMessage" is optional. If it is missing or not a boolean, showAverage
                    // stays false.
                    try {
                        showAverage = new JSONObject(s).getBoolean("showMessage");
                    } catch (Exception e) {

                    }

                    // Guesses there are more pages when the count is a non-zero multiple of 10.
                    // For example, 20 rows means more are assumed, while 0 rows does not.
                    hasMoreResults = memberResults.size() > 0 && memberResults.size() % 10 == 0;
                    // Sets the rating display from the reply before any rows are shown, so the
                    // rows are drawn with the right score format.
                    fragment.setHandler(RatingType.fromValue(new JSONObject(s).getJSONObject("score").getInt("ratingType")));
                    // A first page replaces the fragment's rows. Later pages are appended below.
                    if (offset == 0) {
                        fragment.showMembers(memberResults, hasMoreResults, showAverage);
                        if (resetList) {
                            jobItems = SchooxUtils.getApiHelper(Activity_SelectMember.this).parseJobs(s);
                            unitItems = SchooxUtils.getApiHelper(Activity_SelectMember.this).parseUnits(s);
                            // This reads the activity's current search text, not the task's copy.
                            // A unit-header load sent with "" still filters the pickers while a
                            // search is active.
                            if (Activity_SelectMember.this.searchText.length() > 0) {
                                if (unitsFragment != null) {
                                    unitsFragment.filterUnits(unitItems, selectedMembers, Activity_SelectMember.this.searchText, showAverage);
                                }
                                if (jobsFragment != null) {
                                    jobsFragment.filterUnits(jobItems, selectedMembers, Activity_SelectMember.this.searchText, showAverage);
                                }
                            } else {
                                if (unitsFragment != null) {
                                    unitsFragment.setUnits(unitItems, selectedMembers, showAverage);
                                }
                                if (jobsFragment != null) {
                                    jobsFragment.setUnits(jobItems, selectedMembers, showAverage);
                                }
                            }
                        }
                    } else {
                        // Appending keeps the rows already shown and adds this page after them.
                        memberResults = MemberItem.parseMembers(new JSONObject(s));
                        fragment.appendMembers(memberResults, hasMoreResults);
                    }
                } else {
                    SchooxUtils.showNetworkError(Activity_SelectMember.this);
                }
            } catch (Exception e) {
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(Activity_SelectMember.this);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (offset > 0) {
                return;
            }
            if (jobsFragment != null && resetList) {
                jobsFragment.showLoading();
            }
            if (unitsFragment != null && resetList) {
                unitsFragment.showLoading();
            }
            if (fragment != null) {
                fragment.showLoading();
            }
        }
    }
}
