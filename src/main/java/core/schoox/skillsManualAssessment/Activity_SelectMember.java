/*
 * Lets the user pick a member from three tabs (Members, Units, Jobs) and opens the assessment list
 * for that member. Each tab's fragment calls back into this activity, which starts a
 * MemberSearchTask. The task posts one members query and feeds the results to the requesting
 * member list; on an initial load it also refreshes the cached unit and job lists. The search
 * text, sort fields, academy id and selected employees live here, are shared by every query, and
 * survive recreation through the saved-state bundle. The sort dialog and the debounced search box
 * both re-run the members query from the first page.
 */
package core.schoox.skillsManualAssessment;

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
import core.schoox.content_library.JobUnitListFragment;
import core.schoox.content_library.MemberListFragment;
import core.schoox.job_training.TrainingEvaluation;
import core.schoox.job_training.TrainingOption;
import core.schoox.skillsUserPerformance.selectMember.SortField;
import core.schoox.skillsUserPerformance.selectMember.SortingDialog;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public class Activity_SelectMember extends SchooxActivity
        implements JobUnitListFragment.OnUnitInteractionListener,
        MemberListFragment.OnMemberInteractionListener,
        SortingDialog.OnDialogInteractionListener {


    /**
     * Sort options handed to SortingDialog. The first entry whose sortOrder is not -1 drives every
     * query (see getPrimarySortField).
     */
    private ArrayList<SortField> sortingFields;
    private EditText searchEditText;
    private ImageView clearSearchButton;
    /**
     * membersFragment is the Members tab itself. jobsFragment and unitsFragment are the member
     * panels opened inside the Jobs and Units tabs, and they stay null until onUnitSelected
     * reports one.
     */
    private MemberListFragment jobsFragment, unitsFragment, membersFragment;
    /**
     * The Jobs and Units tab fragments, assigned both when the pager creates them and when it
     * restores them.
     */
    private JobUnitListFragment jobsListFragment, unitsListFragment;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The same list object is passed to every tab fragment. It is saved and restored across
     * recreation.
     */
    private ArrayList<TrainingEvaluation> selectedEmployees;
    /**
     * The latest unit and job lists parsed from an initial-load response, pushed into the tab
     * fragments when they are shown.
     */
    private ArrayList<TrainingOption> jobsList = new ArrayList<>();
    private ArrayList<TrainingOption> unitsList = new ArrayList<>();
    private ArrayList<TrainingEvaluation> searchResults = new ArrayList<>();
    private Activity_SelectMember activity;
    /**
     * Time of the latest keystroke in milliseconds. Each delayed search compares against it, so
     * only the last keystroke of a burst triggers a query.
     */
    public  double lastSearchTime;
    private String searchString;
    /**
     * The count last reported by a member list; it is only written to the saved state.
     */
    private int selectedSize;
    private int academyId;
    private boolean hasMoreResults;
    private ImageButton sortButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_select_member);
        setScreenTitle(SchooxUtils.translate("Select Member"));

        activity = this;
        searchString = "";

        // A fresh start takes the academy id from the application. A recreation restores the id,
        // search text and count under the same keys that onSaveInstanceState writes.
        if (savedInstanceState == null) {
            academyId = ((Application_Schoox) getApplication()).getAcademy().getId();
        }else{
            selectedSize = savedInstanceState.getInt("selectedSize");
            searchString = savedInstanceState.getString("searchString", "");
            academyId = savedInstanceState.getInt("acadId");
        }

        clearSearchButton = (ImageView) findViewById(ViewIds.clear_search);
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing also resets the stored search text, so the reload below queries all
                // members rather than the old text.
                searchEditText.setText("");
                searchString = "";
                onMembersDismissed(membersFragment);
            }
        });

        searchEditText = (EditText) findViewById(ViewIds.search_edit_text);
        searchEditText.setHint(SchooxUtils.translate("Search"));
        searchEditText.clearFocus();

        // Tapping the search box closes any open member panel, using tab id 2 for Jobs and 1 for
        // Units, as in onHeaderClicked.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jobsFragment != null)
                    onHeaderClicked(jobsFragment, 2);
                if (unitsFragment != null)
                    onHeaderClicked(unitsFragment, 1);
            }
        });

        sortButton = findViewById(ViewIds.sort_button);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence text, int start, int before, int count) {
                lastSearchTime = System.currentTimeMillis();
                // Example: keystrokes at t=0 and t=1500 ms. The first runnable fires at 2000, sees
                // a keystroke within the last 2000 ms and returns. The second fires at 3500 and
                // searches with the final text.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Search only once typing has paused for the whole delay
                        if ((lastSearchTime > (System.currentTimeMillis() - 2000)))
                            return;
                        searchString = text.toString();
                        // Reloads the Members tab from the first page; nothing happens if that
                        // tab's fragment is not yet known.
                        onMembersDismissed(membersFragment);
                    }
                }, 2000);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (savedInstanceState != null) {
            selectedEmployees = (ArrayList<TrainingEvaluation>) savedInstanceState.getSerializable("selectedEmployees");
            sortingFields = (ArrayList<SortField>) savedInstanceState.getSerializable("sortingFields");
        } else {
            selectedEmployees = new ArrayList<>();
            sortingFields = new ArrayList<>();
            // A fresh start seeds one sort field titled "name" with order 1, which
            // getPrimarySortField returns until the dialog changes it.
            sortingFields.add(new SortField("name", 1, SchooxUtils.translate("Name")));
        }


        viewPager = (ViewPager) findViewById(ViewIds.view_pager);
        viewPager.setAdapter(new MemberPagerAdapter(getSupportFragmentManager()));
        tabLayout = (TabLayout) findViewById(ViewIds.tab_layout);
        // A limit of 3 keeps both other pages alive from any of the three tabs, so the fragment
        // fields stay attached while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);

        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                SchooxUtils.logDebug("onpage selected "+ position);
                // Position 1 is Units and 2 is Jobs, matching the adapter. Only the member panel
                // belonging to the newly shown tab is refreshed.
                if (position == 1) {
                    if (unitsFragment != null)
                        unitsFragment.refreshAdapter();
                } else if (position == 2) {
                    if (jobsFragment != null)
                        jobsFragment.refreshAdapter();
                } else {
                    if (membersFragment != null)
                        membersFragment.refreshAdapter();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The button is shown activated while the primary sort field's title is "name";
        // onSortSelected reapplies this after each choice.
        sortButton.setActivated(Objects.equals(getPrimarySortField().title, "name"));

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortMembers();
            }
        });
    }


    /**
     * Returns the first field whose sortOrder is not -1. If every field is -1 or the list is
     * empty, it falls back to a new name field with order 1, so a query never lacks a sort.
     */
    private SortField getPrimarySortField() {
        for (SortField sortField : sortingFields) {
            if (sortField.sortOrder != -1) {
                return sortField;
            }
        }
        return new SortField("name", 1, "");
    }

    private void sortMembers() {
        showDialogFragment(SortingDialog.newInstance(sortingFields));
    }

    /**
     * The field whose title matches gets the picked order and every other field gets -1, so
     * getPrimarySortField then returns the chosen field. Entries are replaced with new SortField
     * objects rather than edited, and the members list is reloaded from the first page.
     */
    @Override
    public void onSortSelected(String fieldName, int sortOrder) {

        for (int i = 0; i < sortingFields.size(); i++) {
            SortField field = sortingFields.get(i);
            if (Objects.equals(field.title, fieldName)) {
                sortingFields.set(i, new SortField(field.title, sortOrder, field.key));
            } else {
                sortingFields.set(i, new SortField(field.title, -1, field.key));
            }
        }

        sortButton.setActivated(Objects.equals(getPrimarySortField().title, "name"));

        onMembersDismissed(membersFragment);
    }

    @Override
    public void onUnitSelected(TrainingOption unit, int tabId, MemberListFragment fragment) {
        if (tabId == 2) {
            jobsFragment = fragment;
        } else {
            unitsFragment = fragment;
        }
    }


    @Override
    public void onUnitsShown(JobUnitListFragment fragment, int tabId) {
        if (tabId == 2) {
            jobsListFragment = fragment;
            fragment.setUnits(jobsList, selectedEmployees, false);
        } else {
            unitsListFragment = fragment;
            fragment.setUnits(unitsList, selectedEmployees, false);
        }
    }


    @Override
    public void onLoadMore(MemberListFragment fragment, TrainingOption parentUnit, int tabId, int offset) {
        if (fragment == null)
            SchooxUtils.logDebug("fragment is null");

        int unitId = 0, jobId = 0;
        if (tabId == 2) {
            jobId = parentUnit.getId();
        } else if (tabId == 1) {
            unitId = parentUnit.getId();
        }

        // offset is nonzero for a further page, so results are appended rather than replaced.
        // Unit and job member panels load without the search text, so their later pages do too.
        String pageSearch = (tabId == 1 || tabId == 2) ? "" : searchString;
        new MemberSearchTask(fragment, academyId, unitId, jobId, offset, pageSearch, true, getPrimarySortField()).execute();
    }

    @Override
    public void onMemberCountChanged(int selectedMembers) {
        selectedSize = selectedMembers;
    }

    @Override
    public void onHeaderClicked(MemberListFragment fragment, int tabId) {
        if (tabId == 2) {
            if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                SchooxUtils.logDebug("has");
            } else {
                SchooxUtils.logDebug("has not");
            }
            fragment.dismissFragment();
            jobsListFragment.hideMemberPanel();
        } else {
            if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                SchooxUtils.logDebug("has");
            } else {
                SchooxUtils.logDebug("has not");
            }
            fragment.dismissFragment();
            unitsListFragment.hideMemberPanel();
        }
    }

    @Override
    public void onMembersDismissed(MemberListFragment fragment) {
        if (fragment == null)
            return;

        new MemberSearchTask(fragment, academyId, 0, 0, 0, searchString, true, getPrimarySortField()).execute();
    }

    @Override
    public void onShowMembersHeader(MemberListFragment fragment, TrainingOption unit, int tabId) {
        if (fragment == null)
            return;

        int unitId = 0;
        int jobId = 0;
        if (tabId == 2) {
            jobId = unit.getId();
        } else if (tabId == 1) {
            unitId = unit.getId();
        }

        new MemberSearchTask(fragment, academyId, unitId, jobId, 0, "", true, getPrimarySortField()).execute();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("selectedEmployees", selectedEmployees);
        outState.putSerializable("sortingFields", sortingFields);
        outState.putInt("acadId", academyId);
        outState.putString("searchString", searchString);
        outState.putInt("selectedSize", selectedSize);
    }


    @Override
    public void onMemberAdded(TrainingEvaluation member) {

        AssessmentContext assessmentContext = new AssessmentContext();
        assessmentContext.setTraining(member);
        // The context is marked expanded only when the chosen member's id equals the signed-in
        // user's id.
        assessmentContext.setExpanded(member.getId() == getCurrentUser().getId());

        Intent intent = new Intent(this, Activity_ManualAssessmentList.class);
        intent.putExtra("viewModel", assessmentContext);
        startActivity(intent);

    }

    /**
     * Builds three tabs in fixed order: 0 Members, 1 Units, 2 Jobs. The second argument to
     * JobUnitListFragment.newInstance is 1 for Units and 2 for Jobs, the same values the callbacks
     * above test as tabId.
     */
    private class MemberPagerAdapter extends FragmentPagerAdapter {

        public MemberPagerAdapter(FragmentManager fm) {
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
            Fragment fragment;
            switch (position) {
                case 0:
                    // The Members tab receives the activity's selectedEmployees list, and the
                    // field is set so searches can target it.
                    fragment = MemberListFragment.newInstance(1, false,null, -1, selectedEmployees, true);
                    membersFragment = (MemberListFragment) fragment;
                    break;
                case 1:
                    fragment = JobUnitListFragment.newInstance(1, 1, true);
                    unitsListFragment = (JobUnitListFragment) fragment;
                    break;
                case 2:
                    fragment = JobUnitListFragment.newInstance(1, 2, true);
                    jobsListFragment = (JobUnitListFragment) fragment;
                    break;
                default:
                    return null;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // Restored fragments skip getItem, so the fields are also set here.
            if (position == 0) {
                membersFragment = (MemberListFragment) item;
            } else if (position == 1) {
                unitsListFragment = (JobUnitListFragment) item;
            } else if (position == 2) {
                jobsListFragment = (JobUnitListFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * Posts one members query. offset == 0 replaces the list; any other value appends a page.
     * With initialLoad set, it also refreshes the cached unit and job lists.
     */
    private class MemberSearchTask extends AsyncTask<String, String, String> {

        /**
         * Query parameters fixed at construction. membersFragment, searchString and academyId
         * shadow the activity fields of the same name, so inside this task they mean the target
         * panel and the values captured when the task was created.
         */
        private final int unitId;
        private final int jobId;
        private final int offset;
        private final MemberListFragment membersFragment;
        private final String searchString;
        private final boolean initialLoad;
        private final SortField sortingField;
        private final int academyId;


        MemberSearchTask(MemberListFragment membersFragment, int academyId, int unitId, int jobId, int offset, String searchString, boolean initialLoad, SortField sortingField) {
            this.membersFragment = membersFragment;
            this.academyId = academyId;
            this.unitId = unitId;
            this.jobId = jobId;
            this.offset = offset;
            this.initialLoad = initialLoad;
            this.sortingField = sortingField;
            this.searchString = searchString;
        }

        @Override
        protected String doInBackground(String... params) {
            String url = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?action=getMain&page=members";


            HashMap<String, String> data = new HashMap<>();
            data.put("academyId", String.valueOf(academyId));
            data.put("membersType", "3");
            data.put("order", String.valueOf(sortingField.sortOrder));
            data.put("sorting_type", String.valueOf(sortingField.title));
            data.put("returnDropDowns", "true");
            data.put("type", "skills");
            data.put("sDropDowns[sType]", "0");
            data.put("sDropDowns[sAboveUnit]", "0");
            data.put("sDropDowns[sUnit]", String.valueOf(unitId));
            data.put("sDropDowns[sJob]", String.valueOf(jobId));
            data.put("search", searchString);
            // The paging offset travels in the "all" parameter. Unit and job ids of 0 come from
            // the Members tab or from a reload without a panel filter.
            data.put("all", String.valueOf(offset));
            data.put("fetchSkills", "2");


            String resp = ApiClient.INSTANCE.postRequest(getApplication(), url, 1, data, null, true);
            SchooxUtils.logDebug(resp);
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    // The result is stored in the activity field. A page of 20 members sets
                    // hasMoreResults below to true, while 7 or 0 members set it to false and end
                    // paging.
                    searchResults = SchooxUtils.getApiHelper(activity).parseMembers(result);
                    boolean showMessage = false;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A missing or non-boolean showMessage leaves the value false instead of
                        // failing the whole response.
                        showMessage = jsonObject.getBoolean("showMessage");
                    } catch (Exception ignored) {}


                    // A full page of results means more may follow
                    hasMoreResults = searchResults.size() > 0 && searchResults.size() % 10 == 0;

                    if (offset == 0) {
                        membersFragment.setMembers(searchResults, hasMoreResults, showMessage);
                        // Only initial loads replace the unit and job lists. The activity's
                        // current search text, read when the response arrives rather than taken
                        // from the task, filters those lists when it is non-empty; otherwise the
                        // lists are shown whole.
                        if (initialLoad) {
                            jobsList = SchooxUtils.getApiHelper(activity).parseJobs(result);
                            unitsList = SchooxUtils.getApiHelper(activity).parseUnits(result);

                            String currentSearch = Activity_SelectMember.this.searchString;
                            if (currentSearch.length() > 0) {
                                if (unitsListFragment != null)
                                    unitsListFragment.filterUnits(unitsList, selectedEmployees, currentSearch, showMessage);
                                if (jobsListFragment != null)
                                    jobsListFragment.filterUnits(jobsList, selectedEmployees, currentSearch, showMessage);
                            } else {
                                if (unitsListFragment != null)
                                    unitsListFragment.setUnits(unitsList, selectedEmployees, showMessage);
                                if (jobsListFragment != null)
                                    jobsListFragment.setUnits(jobsList, selectedEmployees, showMessage);
                            }
                        }
                    } else {
                        // Later pages are appended to the target panel, keeping what it already
                        // shows.
                        searchResults = SchooxUtils.getApiHelper(activity).parseMembers(result);
                        membersFragment.appendMembers(searchResults, hasMoreResults);
                    }

                } else {
                    SchooxUtils.showNetworkError(activity);
                }
            } catch (Exception e) {
                // Any exception while parsing or updating the lists is logged and reported as a
                // network error, just like a null response.
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(activity);
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (offset > 0)
                return;

            if ((jobsListFragment != null) && (initialLoad)) {
                jobsListFragment.showLoading();
            }
            if ((unitsListFragment != null) && (initialLoad)) {
                unitsListFragment.showLoading();
            }
            if (membersFragment != null)
                membersFragment.showLoading();
        }
    }
}
