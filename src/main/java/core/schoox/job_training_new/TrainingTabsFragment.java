/*
 * Hosts a one-page pager whose only page is a members list, with a search box and an
 * organisational filter above it. Every filter, search or paging action becomes a
 * TrainingViewModel.loadTasks call. Each request carries the academy, job training id and type,
 * the four filter ids from the SearchFilter, and the search text. Results arrive on the static
 * membersData LiveData. The observer then replaces or appends the list in the fragment named by
 * the response and redraws the filter chips. Selecting a member is forwarded to the
 * SelectionListener.
 */
package core.schoox.job_training_new;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.filters.FilterOption;
import core.schoox.filters.LabelAdapter;
import core.schoox.filters.SearchFilter;
import core.schoox.job_training.TrainingOption;
import core.schoox.organize_filters.Activity_OrganizeFilters;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class TrainingTabsFragment extends Fragment implements ViewPager.OnPageChangeListener, JobTrainingMembersFragment.MembersListener {
    private View rootView;
    private ViewPager viewPager;
    private EditText searchField;
    private ImageView filterIcon;
    private LinearLayout chipsContainer;
    private RecyclerView chipsRecycler;
    private LabelAdapter chipAdapter;
    private ArrayList<FilterOption> chips;
    /**
     * Self reference set in onCreateView and passed to the list fragment as its MembersListener.
     */
    private TrainingTabsFragment host;
    private TabsAdapter pagerAdapter;
    private SearchFilter filters;
    private JobTrainingMembersFragment employeesFragment;
    private List<JobTrainingSummary> members;
    /**
     * Time in milliseconds of the latest text change, read by the delayed search check.
     */
    public double lastSearchTime;
    /**
     * True when the last batch of users looked like a full page; see the observer in onCreateView.
     */
    private boolean hasMore;
    private boolean showMessage;
    /**
     * Sent with reloads and page loads. It starts as an empty string and changes only when a
     * delayed search fires.
     */
    private String searchText;
    private int academyId;
    private int jobTrainingId;
    private int jobTrainingType;
    private TrainingViewModel viewModel;
    private List<JobTrainingSummary> loadedUsers = new ArrayList<>();
    private SelectionListener listener;

    /**
     * Only the tab name and the ids go into the arguments bundle. The listener lives in the field
     * alone, so onAttach replaces it whenever the hosting activity implements SelectionListener.
     */
    public static TrainingTabsFragment newInstance(String selectedTab, int aid, int jtId, int jtType, SelectionListener listener) {
        Bundle args = new Bundle();
        TrainingTabsFragment f = new TrainingTabsFragment();
        args.putString("selectedTab", selectedTab);
        args.putInt("acadId", aid);
        args.putInt("jtType", jtType);
        args.putInt("jtId", jtId);
        f.setArguments(args);
        f.listener = listener;
        return f;
    }


    /**
     * Rebuilds the chip list on each call and hands it, with the filter icon, to
     * filters.bindLabels. An empty list hides the chip row. Otherwise the horizontal adapter is
     * created once, on first use, and afterwards only receives new items.
     */
    private void updateChips() {
        chips = new ArrayList();
        if (filters != null) filters.bindLabels(chips, filterIcon);
        if (chips == null || chips.isEmpty()) {
            chipsContainer.setVisibility(View.GONE);
        } else {
            if (chipAdapter == null) {
                chipAdapter = new LabelAdapter();
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                chipsRecycler.setNestedScrollingEnabled(false);
                chipsRecycler.setLayoutManager(layoutManager);
                chipsRecycler.setAdapter(chipAdapter);
            }
            chipAdapter.setItems(chips);
            chipsContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        SchooxUtils.logDebug("onPageSelected");

        // Only page 0 exists, so this refreshes the members list whenever that page is selected.
        switch (position) {
            case 0:
                if (employeesFragment != null) employeesFragment.refreshAdapter();
                break;
        }
    }

    @Override
    public void onMembersReload(JobTrainingMembersFragment fragment) {
        if (fragment == null) return;

        fragment.showLoading();

        viewModel.loadTasks(
                fragment,
                academyId,
                jobTrainingId,
                filters.getSUnit(),
                filters.getSJob(),
                filters.getSType(),
                filters.getSAboveUnit(),
                0,
                searchText,
                true,
                jobTrainingType
        );
    }

    @Override
    public void onLoadMoreMembers(JobTrainingMembersFragment fragment, TrainingOption node, int unitPos, int offset) {
        if (fragment == null) return;

        viewModel.loadTasks(
                fragment,
                academyId,
                jobTrainingId,
                filters.getSUnit(),
                filters.getSJob(),
                filters.getSType(),
                filters.getSAboveUnit(),
                offset,
                searchText,
                true,
                jobTrainingType
        );
    }

    @Override
    public void onLoadUnitMembers(JobTrainingMembersFragment fragment, TrainingOption node, int position) {
        if (fragment == null) return;

        fragment.showLoading();

        viewModel.loadTasks(
                fragment,
                academyId,
                jobTrainingId,
                filters.getSUnit(),
                filters.getSJob(),
                filters.getSType(),
                filters.getSAboveUnit(),
                0,
                "",
                true,
                jobTrainingType
        );
    }

    @Override
    public void onHeaderClicked(JobTrainingMembersFragment fragment, int type) {
        if (type == 2) {
            if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0)
                SchooxUtils.logDebug("has");
            else SchooxUtils.logDebug("has not");

            fragment.removeSelf();
        } else {
            if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0)
                SchooxUtils.logDebug("has");
            else SchooxUtils.logDebug("has not");

            fragment.removeSelf();
        }
    }

    @Override
    public void onMemberSelected(JobTrainingSummary member) {
        // Forwards to whichever listener was assigned last, either from newInstance or from
        // onAttach.
        listener.onMemberSelected(member);
    }

    /**
     * Pager adapter with a single page titled Employees.
     */
    private class TabsAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {


        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return SchooxUtils.translate("Employees");
            }
            return "";
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a fresh members fragment with host as its listener. host is already set by
            // then, because this adapter is created in onActivityCreated, after onCreateView has
            // run.
            switch (position) {
                case 0:
                    employeesFragment = JobTrainingMembersFragment.newInstance(1, false, null, -1, members, false, host);
                    return employeesFragment;
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentStatePagerAdapter can return a restored fragment without calling getItem, so
            // the field is refreshed here to keep pointing at the live page.
            Object item = super.instantiateItem(container, position);
            if (position == 0) employeesFragment = (JobTrainingMembersFragment) item;
            return item;
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // viewPager exists by now because onCreateView runs before this method.
        pagerAdapter = new TabsAdapter(getChildFragmentManager());
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        // Saved state takes priority over the arguments, and each id defaults to 0 when its key is
        // missing.
        if (savedInstanceState != null) {
            int selected = savedInstanceState.getInt("selected");
            // Page 0 is the default, so only a different saved page needs selecting.
            if (selected != 0) {
                viewPager.setCurrentItem(selected);
            }
            academyId = savedInstanceState.getInt("acadId", 0);
            jobTrainingId = savedInstanceState.getInt("jtId", 0);
            jobTrainingType = savedInstanceState.getInt("jtType", 0);
        } else {
            if (getArguments() != null) {
                academyId = getArguments().getInt("acadId", 0);
                jobTrainingId = getArguments().getInt("jtId", 0);
                jobTrainingType = getArguments().getInt("jtType", 0);

                // The tab name is compared only with members, which maps to page 0.
                if (getArguments().getString("selectedTab") != null && getArguments().getString("selectedTab").equals("members"))
                    viewPager.setCurrentItem(0);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4520 matches the request code used when the filter icon starts the filter screen.
        if (resultCode == Activity.RESULT_OK && requestCode == 4520 && data != null && data.getExtras() != null) {
            // Each id and each title falls back to an empty string when its extra is absent.
            filters.setSType(data.getExtras().getString("org_filter_type_id", ""));
            filters.setSAboveUnit(data.getExtras().getString("org_filter_above_unit_id", ""));
            filters.setSUnit(data.getExtras().getString("org_filter_unit_id", ""));
            filters.setSJob(data.getExtras().getString("org_filter_job_id", ""));

            filters.setSTypeValue(data.getExtras().getString("org_filter_type_title", ""));
            filters.setSAboveUnitValue(data.getExtras().getString("org_filter_above_unit_title", ""));
            filters.setSUnitValue(data.getExtras().getString("org_filter_unit_title", ""));
            filters.setSJobValue(data.getExtras().getString("org_filter_job_title", ""));

            // The icon shows as inactive only when all four ids are exactly 0. Any other value,
            // including an empty string from a missing extra, selects it and tints it with the
            // academy's primary color. For example, type 0 with unit 12 gives a selected, tinted
            // icon.
            if (filters.getSType().equalsIgnoreCase("0") && filters.getSUnit().equalsIgnoreCase("0") && filters.getSAboveUnit().equalsIgnoreCase("0") && filters.getSJob().equalsIgnoreCase("0")) {
                filterIcon.setSelected(false);
                filterIcon.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.filterInactive)));
            } else {
                filterIcon.setSelected(true);
                SchooxUtils.setTint(filterIcon, Application_Schoox.getInstance().getAcademy().getPrimaryColor());
            }
            // Applies the new filters by reloading the member list from offset 0.
            onMembersReload(employeesFragment);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read back in onActivityCreated.
        outState.putInt("selected", viewPager.getCurrentItem());
        outState.putInt("acadId", academyId);
        outState.putInt("jtId", jobTrainingId);
        outState.putInt("jtType", jobTrainingType);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        SchooxUtils.logDebug("onAttach");

        // Replaces any listener passed to newInstance when the activity itself can receive
        // selections.
        if (getActivity() instanceof SelectionListener) {
            listener = (SelectionListener) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragmentTrainingTabs, container, false);
        // The ViewModel is scoped to this fragment, but its LiveData fields are static and
        // therefore shared across instances.
        viewModel = ViewModelProviders.of(this).get(TrainingViewModel.class);

        viewPager = (ViewPager) rootView.findViewById(ViewIds.viewPager);
        viewPager.addOnPageChangeListener(this);

        host = this;

        filterIcon = rootView.findViewById(ViewIds.filterIcon);
        filterIcon.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.filterBackground));
        filterIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), Activity_OrganizeFilters.class);
                Bundle b = new Bundle();
                b.putString("page_type", "ojt_assessment");
                b.putString("org_filter_type_id", filters.getSType());
                b.putString("org_filter_above_unit_id", filters.getSAboveUnit());
                b.putString("org_filter_unit_id", filters.getSUnit());
                b.putString("org_filter_job_id", filters.getSJob());
                i.putExtras(b);
                startActivityForResult(i, 4520);
            }
        });

        chipsContainer = rootView.findViewById(ViewIds.chipsContainer);
        chipsRecycler = rootView.findViewById(ViewIds.chipsRecycler);

        // filters must be set before any load, because every loadTasks call and the filter click
        // read its ids.
        filters = Application_Schoox.getInstance().getAcademy().getSearchFilter();

        members = new ArrayList();

        searchField = (EditText) rootView.findViewById(ViewIds.searchField);
        searchField.setHint(SchooxUtils.translate("Search"));
        searchField.clearFocus();
        searchField.addTextChangedListener(new TextWatcher() {
            // Each change stamps lastSearchTime and schedules a check two seconds later. Example:
            // with keystrokes at 0 ms and 1500 ms, the check at 2000 ms sees the newer stamp and
            // returns. The check at 3500 ms finds nothing newer and searches with the text from
            // the second change.
            public void onTextChanged(final CharSequence text, int start, int before, int count) {
                lastSearchTime = System.currentTimeMillis();
                // A new Handler is created for each change, bound to the looper of the calling
                // thread.
                Handler handler = new Handler();
                // Search only once typing has paused for two seconds
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (lastSearchTime > (System.currentTimeMillis() - 2000))
                            return;
                        else {
                            searchText = text.toString();
                            onMembersReload(employeesFragment);
                        }
                    }
                }, 2000);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // membersData is static, and LiveData replays its latest value to a newly active observer,
        // so a recreated view also receives the last posted response.
        TrainingViewModel.membersData.observe(getViewLifecycleOwner(), new Observer<UsersResponse>() {
            @Override
            public void onChanged(UsersResponse response) {
                // In the hasMore test below, 20 users give true, 7 give false and 0 give false.
                loadedUsers = response.getUsers();
                showMessage = response.getShowMessage();

                // A full page of 10 means more users may follow
                hasMore = loadedUsers.size() > 0 && loadedUsers.size() % 10 == 0;

                // A count of 0 replaces the list in the fragment carried by the response, and any
                // other count appends a page. The target comes from the response, not from
                // employeesFragment.
                if (response.getCount() == 0)
                    response.getFragment().showMembers(loadedUsers, hasMore, showMessage);
                else response.getFragment().appendMembers(loadedUsers, hasMore);

                updateChips();
            }
        });

        // Reset on every new view, so a search typed before recreation is not carried over.
        searchText = "";

        return rootView;
    }

    public interface SelectionListener {
        void onMemberSelected(JobTrainingSummary selected);
    }
}
