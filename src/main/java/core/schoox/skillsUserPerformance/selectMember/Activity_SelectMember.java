/*
 * Lets the user pick an academy member from three tabs: all members, members by unit and members
 * by job. Tapping a member opens that member's performance screen. Every load goes through
 * MemberLoadTask, which posts the academy id, the active sort field, an optional unit or job id, a
 * search string and an offset to the members endpoint. It then fills the given member panel and,
 * on a first page, re-parses the unit and job lists from the same response and redraws them.
 * Search text, sort fields, selected employees and the academy id live in the activity and survive
 * recreation through the saved bundle. The list fragments reach the activity through its listener
 * interfaces.
 */
package core.schoox.skillsUserPerformance.selectMember;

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
import core.schoox.RatingType;
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingEvaluation;
import core.schoox.job_training.TrainingOption;
import core.schoox.skillsUserPerformance.Activity_UserPerformance;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public class Activity_SelectMember extends SchooxActivity implements UnitListFragment.OnUnitsFragmentListener,
        MemberListFragment.OnMemberListInteractionListener, SortingDialog.OnDialogInteractionListener {

    /**
     * Time in milliseconds of the latest qualifying edit to the search field; the delayed search
     * compares against it so only the last edit of a burst triggers a load.
     */
    public double lastSearchTime;
    /**
     * Last size reported through onMemberCountChanged; it is only saved and restored here, under
     * the selectedSize key.
     */
    private int selectedCount;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private EditText searchField;
    /**
     * Jobs parsed from the latest first-page response, handed again to the jobs fragment whenever
     * it creates its view.
     */
    private ArrayList<TrainingOption> jobs = new ArrayList<>();
    /**
     * Units parsed from the latest first-page response, handed again to the units fragment
     * whenever it creates its view.
     */
    private ArrayList<TrainingOption> units = new ArrayList<>();
    /**
     * Overwritten with the parsed rows of each response; the panel itself receives those rows.
     */
    private ArrayList<TrainingEvaluation> members = new ArrayList<>();
    /**
     * Set to -1 when the launching intent has no acadId extra.
     */
    private int academyId;
    /**
     * Empty means no search; the search field sets it only when the field holds nothing or more
     * than 3 characters.
     */
    private String searchText;
    /**
     * Taken from the hasMore flag of the latest response, and false when the flag is absent.
     */
    private boolean hasMoreResults;
    /**
     * onSortSelected resets every entry it does not match to -1, and getActiveSortField takes the
     * first entry not at -1.
     */
    private ArrayList<SortField> sortingFields;
    private ImageButton sortButton;
    private ImageView clearSearchButton;
    /**
     * Panel of the Members tab; the pager adapter refreshes this reference both when it creates
     * the fragment and when it restores one.
     */
    private MemberListFragment membersPanel;
    /**
     * Units and jobs list fragments, assigned by the pager adapter and again in
     * onUnitsViewCreated.
     */
    private UnitListFragment unitsFragment;
    private UnitListFragment jobsFragment;
    /**
     * Member panels opened inside the Jobs and Units tabs, recorded by showMembersFor.
     */
    private MemberListFragment jobsPanel;
    private MemberListFragment unitsPanel;

    /**
     * Starts empty on a fresh launch, is shared with the Members panel and every list fragment,
     * and is saved as a serializable list.
     */
    private ArrayList<TrainingEvaluation> selectedEmployees;

    /**
     * Returns the first field whose sortOrder is not -1 and otherwise falls back to name with
     * order 1. On a fresh launch the only field is name at -1, so the fallback applies and
     * requests send order 1 with sorting type name.
     */
    private SortField getActiveSortField() {
        for (SortField field : sortingFields) {
            if (field.sortOrder != -1)
                return field;
        }

        return new SortField("name", 1, "");
    }

    /**
     * Shows the sort dialog for the current fields; the user's choice comes back through
     * onSortSelected.
     */
    private void openSortDialog() {
        showDialogFragment(SortingDialog.newInstance(sortingFields));
    }

    /**
     * Loads the first page for a unit or job panel. Type 2 is a job and any other type is a unit,
     * so the id that isn't chosen is sent as 0. The search text is always empty here, and
     * refreshLists is true, so the response also redraws the unit and job lists.
     */
    @Override
    public void loadHeaderMembers(MemberListFragment membersPanel, TrainingOption item, int type) {
        if (membersPanel == null) {
            return;
        }

        int unitId = 0, jobId = 0;

        if (type == 2) {
            jobId = item.getId();
        } else {
            unitId = item.getId();
        }

        // Offset 0 makes the task show a loading state first and then replace the panel's rows
        // rather than append to them.
        new MemberLoadTask(membersPanel, academyId, unitId, jobId, 0, "", true, getActiveSortField()).execute();
    }

    /**
     * Fetches a later page at the given offset and appends it to the panel. Type 2 sends a job id
     * and type 1 a unit id. Any other type sends both ids as 0, which is how the Members tab
     * pages.
     */
    @Override
    public void loadMoreMembers(MemberListFragment membersPanel, TrainingOption item, int type, int offset) {

        if (membersPanel == null)
            SchooxUtils.logDebug("fragment is null");

        int unitId = 0, jobId = 0;
        if (type == 2) {
            jobId = item.getId();
        } else if (type == 1) {
            unitId = item.getId();
        }

        // Unit and job panels load their first page without the search text, so their later pages do too.
        new MemberLoadTask(membersPanel, academyId, unitId, jobId, offset, type == 1 || type == 2 ? "" : searchText, true,
                getActiveSortField()).execute();
    }

    /**
     * Reloads the Members tab from offset 0 with the current search and sort; the search field,
     * the clear button and a sort change all come through here. Because refreshLists is true, the
     * unit and job lists are refreshed too, and filtered by the search when one is active.
     */
    @Override
    public void loadMembers(MemberListFragment membersPanel) {
        if (membersPanel == null) {
            return;
        }

        new MemberLoadTask(membersPanel, academyId, 0, 0, 0, searchText, true, getActiveSortField()).execute();
    }

    /**
     * Called when a units or jobs list fragment builds its view, with type 2 meaning jobs. It
     * re-shows the last parsed list, so a recreated fragment is filled without a new request.
     */
    @Override
    public void onUnitsViewCreated(final UnitListFragment fragment, int type) {
        if (type == 2) {
            jobsFragment = fragment;
            jobsFragment.showUnits(jobs, selectedEmployees, false);
        } else {
            unitsFragment = fragment;
            unitsFragment.showUnits(units, selectedEmployees, false);
        }
    }

    /**
     * Opens the performance screen for the tapped member, passed as the academyMember extra.
     */
    @Override
    public void onMemberAdded(TrainingEvaluation member) {
        Intent newIntent = new Intent(this, Activity_UserPerformance.class);
        newIntent.putExtra("academyMember", member);
        startActivity(newIntent);
    }

    /**
     * Stores the selection size reported by a member panel so onSaveInstanceState can keep it.
     */
    @Override
    public void onMemberCountChanged(int size) {
        selectedCount = size;
    }


    /**
     * Class used to asynchronously load the members of a unit or job
     */
    private class MemberLoadTask extends AsyncTask<String, String, String> {

        private final MemberListFragment panel;
        private final int academyId;
        private final int unitId;
        private final int jobId;
        private final int offset;
        /**
         * When true, a first page also re-parses jobs and units and redraws their fragments, and
         * onPreExecute shows their loading state.
         */
        private final boolean refreshLists;
        /**
         * Captured when the task is built, so a sort change after execute affects only later
         * tasks.
         */
        private final SortField sortField;
        private final String searchQuery;

        MemberLoadTask(MemberListFragment panel, int academyId, int unit, int job,
                       int offset, String searchQuery, boolean refresh, SortField sortByField) {
            this.panel = panel;
            this.academyId = academyId;
            this.unitId = unit;
            this.jobId = job;
            this.offset = offset;
            this.refreshLists = refresh;
            this.sortField = sortByField;
            this.searchQuery = searchQuery;
        }

        /**
         * Runs off the main thread, posts the form fields to the members endpoint and returns the
         * raw response body for onPostExecute to parse. The caller passes 0 for whichever of unit
         * and job isn't chosen.
         */
        @Override
        protected String doInBackground(String... params) {
            String url = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?action=getMain&page=members";
            HashMap<String, String> map = new HashMap<>();
            map.put("academyId", String.valueOf(academyId));
            map.put("membersType", "3");
            // order and sorting_type come from the field returned by getActiveSortField when the
            // task was built.
            map.put("order", String.valueOf(sortField.sortOrder));
            map.put("sorting_type", String.valueOf(sortField.title));
            map.put("returnDropDowns", "true");
            map.put("sDropDowns[sType]", "0");
            map.put("sDropDowns[sAboveUnit]", "0");
            map.put("sDropDowns[sUnit]", String.valueOf(unitId));
            map.put("sDropDowns[sJob]", String.valueOf(jobId));
            map.put("search", searchQuery);
            map.put("firstTime", "true");
            map.put("num", "0");
            // The offset is sent under "all", while "num" stays fixed at 0.
            map.put("all", String.valueOf(offset));
            map.put("fetchSkills", "1");
            map.put("extId", "");
            map.put("which", "");
            map.put("import_log_id", "0");

            return ApiClient.INSTANCE.postRequest(getApplication(), url, 1, map, null, true);
        }

        /**
         * Runs on the main thread. A null body, invalid JSON or a response without
         * score.ratingType all end in the network error message. Otherwise the panel gets the
         * rating type from score.ratingType before it gets the rows.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                if (result != null) {
                    JSONObject object = new JSONObject(result);
                    members = SchooxUtils.getApiHelper(Activity_SelectMember.this).parseMembers(result);
                    boolean showMessage = false;

                    // showMessage stays false when the key is missing or isn't a boolean, because
                    // getBoolean then throws and the exception is ignored.
                    try {
                        showMessage = object.getBoolean("showMessage");
                    } catch (Exception ignored) {
                    }

                    hasMoreResults = object.optBoolean("hasMore");
                    panel.setHostCallback(RatingType.fromValue(object.getJSONObject("score").getInt("ratingType")));

                    // Offset 0 replaces the panel's rows; any later page is appended instead.
                    if (this.offset == 0) {
                        panel.showMembers(members, hasMoreResults, showMessage);

                        if (refreshLists) {
                            jobs = SchooxUtils.getApiHelper(Activity_SelectMember.this).parseJobs(result);
                            units = SchooxUtils.getApiHelper(Activity_SelectMember.this).parseUnits(result);

                            // With a search active, the fragments get the search text to filter
                            // by; otherwise they get the full lists.
                            if (searchText.length() > 0) {
                                if (unitsFragment != null) {
                                    unitsFragment.filterUnits(units, selectedEmployees, searchText, showMessage);
                                }
                                if (jobsFragment != null) {
                                    jobsFragment.filterUnits(jobs, selectedEmployees, searchText, showMessage);
                                }
                            } else {
                                if (unitsFragment != null) {
                                    unitsFragment.showUnits(units, selectedEmployees, showMessage);
                                }
                                if (jobsFragment != null) {
                                    jobsFragment.showUnits(jobs, selectedEmployees, showMessage);
                                }
                            }
                        }
                    } else {
                        // Later pages are parsed and appended, and hasMoreResults tells the panel
                        // whether more remain.
                        members = SchooxUtils.getApiHelper(Activity_SelectMember.this).parseMembers(result);
                        panel.appendMembers(members, hasMoreResults);
                    }
                } else {
                    SchooxUtils.showNetworkError(Activity_SelectMember.this);
                }
            } catch (Exception e) {
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(Activity_SelectMember.this);
            }
        }

        /**
         * Paging requests show no loading state, so the rows already shown stay visible while the
         * next page loads. A first page shows the loading state on the panel and, when
         * refreshLists is set, on whichever unit and job fragments exist.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (offset > 0) {
                return;
            }

            if (jobsFragment != null) {
                if (refreshLists) {
                    jobsFragment.showLoading();
                }
            }
            if (unitsFragment != null) {
                if (refreshLists) {
                    unitsFragment.showLoading();
                }
            }
            if (panel != null) panel.showLoading();
        }
    }

    /**
     * A fresh launch reads the academy id from the intent and starts with an empty selection and
     * one inactive name sort field. A recreation restores all of these from the keys written in
     * onSaveInstanceState, so the two sets of keys must stay in step.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.select_member_activity);

        setScreenTitle(SchooxUtils.translate("Assessments: by Users"));

        searchText = "";

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // The launching intent must carry extras, because the result of getExtras is
            // dereferenced directly.
            academyId = extras.getInt("acadId", -1);
            selectedEmployees = new ArrayList<>();
            sortingFields = new ArrayList<>();
            // Order -1 marks the field inactive, so getActiveSortField falls back to its default.
            sortingFields.add(new SortField("name", -1, SchooxUtils.translate("Name")));
        } else {
            selectedCount = savedInstanceState.getInt("selectedSize");
            searchText = savedInstanceState.getString("searchString", "");
            academyId = savedInstanceState.getInt("acadId");
            selectedEmployees = (ArrayList<TrainingEvaluation>) savedInstanceState.getSerializable("selectedEmployees");
            sortingFields = (ArrayList<SortField>) savedInstanceState.getSerializable("sortingFields");
        }

        sortButton = (ImageButton) findViewById(ViewIds.sort_button);
        // The sort button shows as activated only while a field other than name is the active
        // sort.
        sortButton.setActivated(!Objects.equals(getActiveSortField().title, "name"));
        clearSearchButton = (ImageView) findViewById(ViewIds.clear_search_button);
        // Clearing resets the stored search at once and reloads the Members tab without waiting
        // for the search delay.
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchField.setText("");
                searchText = "";
                loadMembers(membersPanel);
            }
        });


        searchField = (EditText) findViewById(ViewIds.search_field);
        searchField.setHint(SchooxUtils.translate("Search"));

        //Prevent the search bar from gaining focus on activity load
        searchField.clearFocus();
        // Tapping the search field closes any member panel open in the Jobs or Units tab.
        searchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (jobsPanel != null) {
                    onMembersHeaderClicked(jobsPanel, 2);
                }
                if (unitsPanel != null) {
                    onMembersHeaderClicked(unitsPanel, 1);
                }
            }
        });


        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Lengths 1 to 3 are ignored, so searchText keeps its previous value until the
                // field is empty or longer than 3 characters. Example: typing "anna" changes
                // nothing for "a", "an" and "ann", and sets searchText on the fourth letter.
                if (s.length() > 3 || s.length() == 0) {
                    searchText = s.toString().trim();

                    try {
                        searchText = searchText.replace(" ", "+");
                    } catch (Exception e) {
                        SchooxUtils.logError(e);
                        return;
                    }

                    lastSearchTime = System.currentTimeMillis();
                    // Search only once typing has paused for two seconds
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Each qualifying edit moves lastSearchTime forward, so an earlier
                            // scheduled run sees a newer time and returns. Example: edits at 0 ms
                            // and 500 ms schedule runs near 2000 and 2500. At 2000 the check is
                            // 500 > 0, so that run skips. At 2500 it is 500 > 500, which is false,
                            // so only the second run loads.
                            if (lastSearchTime > System.currentTimeMillis() - 2000)
                                return;

                            // This re-reads the current text, trimmed, so the request uses the
                            // input without leading or trailing spaces.
                            searchText = s.toString().trim();
                            loadMembers(membersPanel);
                        }
                    }, 2000);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        viewPager = (ViewPager) findViewById(ViewIds.view_pager);
        viewPager.setAdapter(new SortTabsAdapter(getSupportFragmentManager()));
        tabLayout = (TabLayout) findViewById(ViewIds.tab_layout);

        // A limit of 3 with only 3 pages means no tab's fragment is destroyed for being off screen
        // when the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Positions match the adapter: 1 is Units, 2 is Jobs and any other is the Members tab.
            // The open panel of the tab being shown redraws its rows.
            @Override
            public void onPageSelected(int i) {
                SchooxUtils.logDebug("onpage selected " + i);
                if (i == 1) {
                    if (unitsPanel != null) {
                        unitsPanel.refreshAdapter();
                    }
                } else if (i == 2) {
                    if (jobsPanel != null) {
                        jobsPanel.refreshAdapter();
                    }
                } else {
                    if (membersPanel != null) {
                        membersPanel.refreshAdapter();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // This compares the title as the setActivated calls do, and it sets the pressed state
        // rather than the activated state.
        sortButton.setPressed(!Objects.equals(getActiveSortField().title, "name"));
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSortDialog();
            }
        });
    }

    /**
     * Writes the same keys that onCreate reads back after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selectedEmployees", selectedEmployees);
        outState.putSerializable("sortingFields", sortingFields);
        outState.putInt("acadId", academyId);
        outState.putString("searchString", searchText);
        outState.putInt("selectedSize", selectedCount);
    }

    /**
     * Gives the field whose title matches key the chosen order and resets every other field to -1,
     * replacing entries with new SortField objects rather than changing them. If nothing matches,
     * all fields end at -1 and the name fallback with order 1 applies. Example: choosing name with
     * order 0 keeps the button unactivated and makes the reload send order 0.
     */
    @Override
    public void onSortSelected(String key, int order) {
        for (int i = 0; i < sortingFields.size(); i++) {
            SortField field = sortingFields.get(i);
            if (Objects.equals(field.title, key)) {
                sortingFields.set(i, new SortField(field.title, order, field.key));
            } else {
                sortingFields.set(i, new SortField(field.title, -1, field.key));
            }
        }

        sortButton.setActivated(!Objects.equals(getActiveSortField().title, "name"));
        loadMembers(membersPanel);
    }

    /**
     * Only records which panel a unit or job tab opened, with type 2 meaning jobs, so the search
     * field and page changes can reach that panel later.
     */
    @Override
    public void showMembersFor(TrainingOption unit, int unitType, MemberListFragment membersPanel) {
        if (unitType == 2) {
            jobsPanel = membersPanel;
        } else {
            unitsPanel = membersPanel;
        }
    }

    /**
     * Removes the panel and tells the matching list fragment, jobs for type 2 and units otherwise,
     * to hide its member area. That fragment must already exist.
     */
    @Override
    public void onMembersHeaderClicked(final MemberListFragment membersPanel, int unitType) {
        if (unitType == 2) {
            membersPanel.removeSelf();
            jobsFragment.hideMemberPanel();
        } else {
            membersPanel.removeSelf();
            unitsFragment.hideMemberPanel();
        }
    }


    /**
     * Supplies three tabs in a fixed order, Members, Units and Jobs, which onPageSelected relies
     * on.
     */
    private class SortTabsAdapter extends FragmentPagerAdapter {

        public SortTabsAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Titles are translated on each call, and any other position gets an empty title.
         */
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
                    // The pager calls getItem only when it creates a fragment; instantiateItem also
                    // keeps the members panel when a fragment is restored.
                    membersPanel = MemberListFragment.newInstance    (1, false, null, -1, selectedEmployees, true);
                    return membersPanel;
                case 1:
                    // The units and jobs fragments are also captured again in onUnitsViewCreated,
                    // which covers fragments the pager restores without calling getItem.
                    return unitsFragment = UnitListFragment.newInstance    (1, 1, true);
                case 2:
                    return jobsFragment = UnitListFragment.newInstance    (1, 2, true);
                default:
                    return null;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                membersPanel = (MemberListFragment) item;
            }
            return item;
        }

        /**
         * The tab count is fixed and must match the positions handled in getItem and getPageTitle.
         */
        @Override
        public int getCount() {
            return 3;
        }
    }

}
