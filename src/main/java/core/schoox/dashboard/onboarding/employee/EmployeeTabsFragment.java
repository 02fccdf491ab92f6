/*
 * Hosts three swipeable tabs, Employees, Units and Jobs, and does the loading for every
 * EmployeeListFragment and JobSelectionFragment inside them. Search and filter settings come from
 * a serializable TabState in the arguments and are saved with the instance. Load requests from the
 * lists become OnboardingEmployeeViewModel requests, and three LiveData observers route the
 * answers: training lists go to the unit and job choosers, and profile or activity results go to
 * the list held in pendingTab. fromHeader decides whether that result is appended or replaces the
 * list, and both are cleared after each delivery.
 */
package core.schoox.dashboard.onboarding.employee;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import core.schoox.LayoutIds;
import core.schoox.binding.OnboardingTabsBinding;
import core.schoox.dashboard.onboarding.model.ActivityFeed;
import core.schoox.dashboard.onboarding.model.OnboardingActivity;
import core.schoox.dashboard.onboarding.model.OnboardingEmployee;
import core.schoox.dashboard.onboarding.model.OnboardingProfile;
import core.schoox.job_training.TrainingOption;
import core.schoox.job_training_new.TrainingLists;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EmployeeTabsFragment extends Fragment implements ViewPager.OnPageChangeListener, JobSelectionFragment.JobSelectionListener, EmployeeListFragment.EmployeeListListener {
    private View rv;
    /**
     * Latest training lists from the view model; empty until the first result, and handed to a
     * chooser when it reports ready and again on each new result.
     */
    private ArrayList<TrainingOption> jobList = new ArrayList<>(), unitList = new ArrayList<>();
    private TabLayout tl_tabs;
    private ViewPager pager;
    private TabsAdapter pagerAdapter;
    /**
     * Set to this in onCreateView and given to the tab factories as their listener.
     */
    private EmployeeTabsFragment host;
    /**
     * unitsTab and jobsTab are the drill-down lists recorded by onDrillDown, membersTab the
     * Employees tab; onPageSelected refreshes the one matching the page shown.
     */
    private EmployeeListFragment unitsTab, jobsTab, membersTab;
    /**
     * Set both when the pager builds the page and when the chooser reports ready; onOpenRequested
     * and the training observer use them.
     */
    private JobSelectionFragment unitsFragment, jobsFragment;
    private List<OnboardingEmployee> selectedMembers;
    /**
     * fromHeader is true for a load-more request, whose answer is appended, and false for an
     * initial load, whose answer replaces the list.
     */
    private boolean filtered, fromHeader;
    private MemberSelectionListener listener;
    //SavedInstance state
    private TabState state;
    //ViewModel
    private OnboardingEmployeeViewModel viewModel;
    /**
     * Holds one waiting list at a time: a newer request replaces it, and a result goes to
     * whichever list is held when it arrives.
     */
    private EmployeeListFragment pendingTab;
    /**
     * Last unit or job option a list asked to load.
     */
    private TrainingOption unit;

    public EmployeeTabsFragment() {
    }

    /**
     * Reads TabState from whichever bundle onCreate passes: the arguments at first, the saved
     * state afterwards.
     */
    private void restoreState(Bundle savedInstanceState) {
        state = (TabState) savedInstanceState.getSerializable("state");
    }

    /**
     * The state goes into the arguments so the framework keeps it when rebuilding the fragment.
     */
    public static EmployeeTabsFragment newInstance(TabState state) {

        Bundle args = new Bundle();

        EmployeeTabsFragment fragment = new EmployeeTabsFragment();
        args.putSerializable("state", state);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        SchooxUtils.logDebug("onPageSelected");
        // Position 1 is Units and 2 is Jobs, matching TabsAdapter; any other position refreshes
        // the Employees list. A list not created yet is skipped.
        if (position == 1) {
            if (unitsTab != null)
                unitsTab.refreshAdapter();
        } else if (position == 2) {
            if (jobsTab != null)
                jobsTab.refreshAdapter();
        } else {
            if (membersTab != null) {
                membersTab.refreshAdapter();
            }

        }
    }

    /**
     * Here type is the tab type: 2 returns to the jobs chooser and anything else to
     * the units chooser. The child count is only logged.
     */
    @Override
    public void onOpenRequested(EmployeeListFragment fragment, int type) {
        if (type == 2) {
            if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                SchooxUtils.logDebug("has");
            } else {
                SchooxUtils.logDebug("has not");
            }

            // Removes the drill-down list first, then closes the overlay in the chooser of the
            // same type.
            fragment.removeFromParent();
            jobsFragment.dismissJobsOverlay();
        } else {
            if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                SchooxUtils.logDebug("has");
            } else {
                SchooxUtils.logDebug("has not");
            }
            fragment.removeFromParent();
            unitsFragment.dismissJobsOverlay();
        }

    }

    /**
     * A chooser that reports ready is stored by type (2 for jobs, otherwise units) and filled at
     * once with the lists already loaded, so data that arrived before it existed is not missed.
     */
    @Override
    public void onJobsFragmentReady(JobSelectionFragment jobSelectionFragment, int type) {
        if (type == 2) {
            jobsFragment = jobSelectionFragment;
            jobsFragment.updateJobs(jobList, selectedMembers, false);
        } else {
            unitsFragment = jobSelectionFragment;
            unitsFragment.updateJobs(unitList, selectedMembers, false);
        }

    }

    @Override
    public void onLoadRequested(EmployeeListFragment fragment) {
        // A null fragment gives no target for the answer, so nothing is requested.
        if (fragment == null) {
            return;
        }
        // The general list always asks for "onboarding_dashboard" with mode 3, and passes the
        // saved unit and job.
        viewModel.requestTraining(state.academyId, "onboarding_dashboard", state.type, state.aboveUnit, state.unit, state.job, 3, false);


    }

    /**
     * Type 2 sets jobId, type 1 unitId, and any other type leaves both 0. Search mode asks for
     * activity with the filter data's id and type; otherwise a profile is requested with the
     * filter model's id and the selected period. The skip count pages the query, for example 20
     * for a list already showing 20 rows, and fromHeader true makes the answer an append.
     */
    @Override
    public void onLoadMore(EmployeeListFragment fragment, TrainingOption trainingOption, int type, int skip) {
        if (fragment == null) {
            SchooxUtils.logDebug("fragment is null");
        }
        int jobId = 0, unitId = 0;
        this.unit = trainingOption;
        if (type == 2) {
            jobId = trainingOption.getId();
        } else if (type == 1) {
            unitId = trainingOption.getId();
        }
        pendingTab = fragment;
        fromHeader = true;
        if (state.searchMode) {
            viewModel.requestActivity(state.academyId, state.allTime, state.type, state.aboveUnit, unitId, jobId, state.profileId, state.memberStatus, state.searchName, skip, state.filterData.getId(), state.filterData.getType());

        } else {
            viewModel.requestProfile(state.academyId, state.allTime, state.type, state.aboveUnit, unitId, jobId, state.filterModel.getId(), state.memberStatus, state.searchName, skip, state.selectedPeriod, false);

        }


    }

    /**
     * Same requests as onLoadMore with skip 0, except that any type other than 2 is treated as a
     * unit; fromHeader false makes the answer replace the list through setMembers.
     */
    @Override
    public void onLoadInitial(EmployeeListFragment fragment, TrainingOption trainingOption, int type) {
        if (fragment == null) {
            return;
        }
        this.unit = trainingOption;

        int jobId = 0, unitId = 0;
        if (type == 2) {
            jobId = trainingOption.getId();
        } else {
            unitId = trainingOption.getId();
        }
        pendingTab = fragment;
        fromHeader = false;
        if (state.searchMode) {
            viewModel.requestActivity(state.academyId, state.allTime, state.type, state.aboveUnit, unitId, jobId, state.profileId, state.memberStatus, state.searchName, 0, state.filterData.getId(), state.filterData.getType());

        } else {
            viewModel.requestProfile(state.academyId, state.allTime, state.type, state.aboveUnit, unitId, jobId, state.filterModel.getId(), state.memberStatus, state.searchName, 0, state.selectedPeriod, false);
        }


    }

    /**
     * The listener is set only when the activity implements MemberSelectionListener.
     */
    @Override
    public void onMemberSelected(OnboardingEmployee checkedMember) {
        listener.onMemberSelected(checkedMember);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pagerAdapter = new TabsAdapter(getChildFragmentManager());
        // A limit of 3 on each side keeps all three pages alive, so the choosers and lists stored
        // in fields stay attached while swiping.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(pagerAdapter);
        tl_tabs.setupWithViewPager(pager);
        // A saved page position wins; otherwise an optional "selectedTab" argument picks members
        // 0, units 1 or jobs 2. Position 0 is already current, so it is not set again.
        if (savedInstanceState != null) {
            int position = savedInstanceState.getInt("selected");
            if (position != 0)
                pager.setCurrentItem(position);
        } else {
            if (getArguments() != null) {
                if (getArguments().getString("selectedTab") != null && getArguments().getString("selectedTab").equals("members")) {
                    //Here we set the current page number
                    pager.setCurrentItem(0);
                } else if (getArguments().getString("selectedTab") != null && getArguments().getString("selectedTab").equals("units")) {
                    //Here we set the current page number
                    pager.setCurrentItem(1);

                } else if (getArguments().getString("selectedTab") != null && getArguments().getString("selectedTab").equals("jobs")) {
                    //Here we set the current page number
                    pager.setCurrentItem(2);

                }
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        SchooxUtils.logDebug("onAttach");
        if (getActivity() instanceof MemberSelectionListener) {
            listener = (MemberSelectionListener) getActivity();
        }
    }

    /**
     * ViewModelProviders.of(this) scopes the view model to this fragment, so it and its LiveData
     * outlive a configuration change.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(OnboardingEmployeeViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding takes its filter values straight from the state, so state must be restored
        // before the view is built.
        OnboardingTabsBinding binding = androidx.databinding.DataBindingUtil.inflate(inflater, LayoutIds.ojt_tabs_fragment, container, false);
        rv = binding.getRoot();
        binding.setLifecycleOwner(this);
        pager = binding.viewPager;
        pager.addOnPageChangeListener(EmployeeTabsFragment.this);
        binding.setFilterModel(state.filterModel);
        binding.setFilterData(state.filterData);
        binding.setLevel(state.selectedPeriod);
        binding.setUnitId(state.memberStatus);
        binding.setSearchMode(state.searchMode);
        binding.setLimit(state.selectedPeriodType);
        tl_tabs = binding.tabLayout;
        host = this;
        // A new empty selection list is made for each view and shared by reference with the tabs
        // and choosers built afterwards.
        selectedMembers = new ArrayList<>();
        // Observers use the view's lifecycle, so they stop with the view and are added again on
        // the next onCreateView.
        viewModel.getTrainingData().observe(getViewLifecycleOwner(), new Observer<TrainingLists>() {
            @Override
            public void onChanged(TrainingLists trainingLists) {
                jobList = trainingLists.getJobs();
                unitList = trainingLists.getUnits();
                if (unitsFragment != null) {
                    unitsFragment.updateJobs(unitList, selectedMembers, filtered);
                }
                if (jobsFragment != null) {
                    jobsFragment.updateJobs(jobList, selectedMembers, filtered);
                }
            }
        });
        viewModel.getProfileData().observe(getViewLifecycleOwner(), new Observer<OnboardingProfile>() {
            @Override
            public void onChanged(OnboardingProfile onboardingProfile) {
                // Results arriving with no waiting list are dropped. After onLoadMore, fromHeader
                // is true and the page goes to appendMembers; after onLoadInitial it goes to
                // setMembers, with the show-message flag as filtered. Resetting both fields keeps
                // a result from being applied twice.
                if (onboardingProfile != null && pendingTab != null) {
                    List<OnboardingEmployee> members = onboardingProfile.getEmployees().getItems();
                    if (fromHeader) {
                        pendingTab.appendMembers(members, onboardingProfile.getEmployees().isMore());
                    } else {
                        pendingTab.setMembers(members, onboardingProfile.getEmployees().isMore(), onboardingProfile.getEmployees().isShowMessage());
                    }
                    fromHeader = false;
                    pendingTab = null;
                }
            }
        });
        viewModel.getActivityData().observe(getViewLifecycleOwner(), new Observer<ActivityFeed>() {
            @Override
            public void onChanged(ActivityFeed feed) {
                // Same routing as the profile observer, for search-mode results.
                if (feed != null && pendingTab != null) {
                    List<OnboardingEmployee> members = feed.getItems();
                    if (fromHeader) {
                        pendingTab.appendMembers(members, feed.isMore());
                    } else {
                        pendingTab.setMembers(members, feed.isMore(), feed.isShowMessage());
                    }
                    fromHeader = false;
                    pendingTab = null;
                }
            }
        });


        return rv;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is read back in onActivityCreated and the state by restoreState in
        // onCreate.
        outState.putInt("selected", pager.getCurrentItem());
        outState.putSerializable("state", this.state);
    }

    /**
     * Records the list given for an option by type, 2 for jobs and otherwise units, so
     * onPageSelected can refresh it.
     */
    @Override
    public void onDrillDown(TrainingOption trainingOption, int type, EmployeeListFragment fragment) {
        if (type == 2) {
            jobsTab = fragment;
        } else {
            unitsTab = fragment;
        }

    }

    /**
     * The pager calls getItem only when it has to create a page, and each call stores the new
     * fragment in its field, so those fields follow the instance the pager last built. Page order
     * is Employees 0, Units 1, Jobs 2.
     */
    private class TabsAdapter extends FragmentStatePagerAdapter {
        public TabsAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return SchooxUtils.translate("Employees");
                case 1:
                    return SchooxUtils.translate("Units");
                case 2:
                    return SchooxUtils.translate("Jobs");
                default:
                    return "";

            }
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // The Employees tab opens with the members already in the state's filter
                    // model, so it needs no first load; its layout type is the filter data's type,
                    // or 0 without filter data, and the result's show-message flag becomes its
                    // filtered flag.
                    membersTab = EmployeeListFragment.newInstanceWithMembers(1, false, null, -1, selectedMembers, false, membersTab, state.filterModel.getEmployees().getItems(), state.filterModel.getEmployees().isMore(), state.filterModel.getEmployees().isShowMessage(), state.filterData != null ? state.filterData.getType() : 0, host);
                    return membersTab;
                case 1:
                    // Choosers take type 1 for units and 2 for jobs, the same codes the lists pass
                    // back.
                    unitsFragment = JobSelectionFragment.newInstance(1, 1, false, state.filterData != null ? state.filterData.getType() : 0, host, host);
                    return unitsFragment;
                case 2:
                    jobsFragment = JobSelectionFragment.newInstance(1, 2, false, state.filterData != null ? state.filterData.getType() : 0, host, host);
                    return jobsFragment;
                default:

                    return null;
            }

        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    public interface MemberSelectionListener {
        void onMemberSelected(OnboardingEmployee checkedMember);
    }

    /**
     * The whole object is put into bundles, so every field type, OnboardingProfile and
     * OnboardingActivity included, has to be serializable.
     */
    public static class TabState implements Serializable {
        final long academyId;
        final boolean allTime;
        final int type;
        final int aboveUnit;
        /**
         * unit and job are passed as-is by onLoadRequested for the general list.
         */
        int unit;
        int job;
        final String profileId;
        final int memberStatus;
        final String searchName;
        final int jobId;
        String name;
        OnboardingProfile filterModel;
        final int selectedPeriod;
        /**
         * May be null, as the tab factories check; the search-mode requests read its id and type.
         */
        final OnboardingActivity filterData;
        final boolean searchMode;
        final int selectedPeriodType;

        public TabState(long academyId, boolean allTime, int type, int aboveUnit, int unit, int job, String profileId, int memberStatus, String searchName, int jobId, int selectedPeriod, String name, OnboardingProfile filterModel, boolean searchMode, OnboardingActivity filterData, int selectedPeriodType) {
            this.academyId = academyId;
            this.allTime = allTime;
            this.type = type;
            this.aboveUnit = aboveUnit;
            this.unit = unit;
            this.job = job;
            this.profileId = profileId;
            this.memberStatus = memberStatus;
            this.searchName = searchName;
            this.jobId = jobId;
            this.selectedPeriod = selectedPeriod;
            this.name = name;
            this.filterModel = filterModel;
            this.searchMode = searchMode;
            this.filterData = filterData;
            this.selectedPeriodType = selectedPeriodType;
        }
    }

}
