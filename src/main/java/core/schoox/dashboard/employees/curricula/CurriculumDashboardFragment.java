/*
 * Shows a one-tab pager of curriculum employees with a search box, a sort dialog button and an
 * organizational filter button. Every load goes through viewModel.startLoad with the current
 * filter ids, search text and sorting list, whether it is a refresh, a next page, a header request
 * or a progress broadcast. Results come back through static LiveData observers. These parse the
 * response, decide whether more pages exist, hand the members to the requesting tab and rebuild
 * the applied-filter labels. The tab reference is set only once the pager creates or restores the
 * tab, and each load request returns early while it is null.
 */
package core.schoox.dashboard.employees.curricula;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.course.Member;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.filters.FilterOption;
import core.schoox.filters.LabelAdapter;
import core.schoox.filters.SearchFilter;
import core.schoox.job_training.TrainingOption;
import core.schoox.organize_filters.Activity_OrganizeFilters;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CurriculumDashboardFragment extends Fragment implements ViewPager.OnPageChangeListener, CurriculumEmployeesFragment.EmployeeActionHost, SortFilterDialog.FilterApplyListener
{

	private View rootView;
	private ViewPager viewPager;

	private ImageView sortButton;
	private EditText searchEdit;
	private LinearLayout appliedFiltersLayout;
	private RecyclerView appliedFiltersList;

	/**
	 * Set in onCreateView. The anonymous listeners and the pager adapter use it to pass this
	 * fragment as the sort dialog's apply listener and as the tab's host.
	 */
	private CurriculumDashboardFragment thisFragment;
	/**
	 * The single pager tab. It is assigned in getItem or instantiateItem, so it stays null until
	 * the adapter has produced it.
	 */
	private CurriculumEmployeesFragment curriculumFragment;

	/**
	 * Search text sent with each load. It starts as "" at the end of onCreateView and changes only
	 * after the typing pause in the search watcher.
	 */
	private String searchText;

	/**
	 * Time in milliseconds of the latest keystroke. Each delayed search runnable reads it to tell
	 * whether a newer keystroke came after it.
	 */
	private double lastSearchTime;

	/**
	 * The load calls read fixed indices: key and order of index 0, key of index 1, order of index
	 * 2 and order of index 3. applyFilters replaces the whole list with a copy.
	 */
	private List<S_Sorting> sortings;

	/**
	 * Language and group choices parsed from the latest response and handed to the sort dialog.
	 * Both are empty until a response carries them.
	 */
	private List<S_Language> languages;
	private List<S_Group> groups;

	/**
	 * Empty list created in onCreateView and given to the tab when the pager builds it.
	 */
	private List<Member> courseList;

	private int academyId, curriculumId;

	private String curriculumName;

	private boolean tabletMode;

	private ImageView filterButton;
	/**
	 * Taken from the session in onCreateView. Its type, above-unit, unit and job ids go into every
	 * load.
	 */
	private SearchFilter filterState;
	private ArrayList<FilterOption> activeFilters;
	private LabelAdapter appliedFiltersAdapter;

	private CurriculaViewModel2 viewModel;
	/**
	 * Members parsed from the most recent response, replaced on every result.
	 */
	private List<Member> fetchedCourses = new ArrayList<>();

	private boolean hasMorePages;

	/**
	 * Registered in onCreate for the local "updateCurriculaProgress" action and unregistered in
	 * onDetach. Each broadcast reloads page 0 of the tab.
	 */
	private BroadcastReceiver progressReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			onRefreshRequested(curriculumFragment);
		}
	};

	@Override
	public void onDetach()
	{
		super.onDetach();
		LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).unregisterReceiver(progressReceiver);
	}

	/**
	 * Resets all three lists. The load calls read sortings by index, so the order of these four
	 * adds must be kept.
	 */
	private void initSortings()
	{
		sortings = new ArrayList<>();
		languages = new ArrayList<>();
		groups = new ArrayList<>();

		sortings.add(0, new S_Sorting(1, "name", 0, SchooxUtils.translate("Name")));
		sortings.add(1, new S_Sorting(0, "Choose Language", 2, SchooxUtils.translate("Choose Language")));
		sortings.add(2, new S_Sorting(0, "group", 3, SchooxUtils.translate("Choose Group")));
		sortings.add(3, new S_Sorting(1, "dueDate", 1, SchooxUtils.translate("All")));
	}

	private View.OnClickListener sortClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{

			// The dialog opens only when tab 0 is current. It receives the sorting list and the
			// language and group choices, and reports back through applyFilters.
			if (viewPager != null && viewPager.getCurrentItem() == 0)
				SortFilterDialog.newInstance(sortings, thisFragment, viewPager.getCurrentItem(), languages, groups).show(getActivity().getSupportFragmentManager(), "dialogCurriculumDashboardMember");


		}
	};

	/**
	 * onActivityCreated reads these values back with the same key strings, so the keys here and
	 * there must match exactly as written.
	 */
	public static CurriculumDashboardFragment newInstance(String selectedTab, int academyId, int curriculumId, String curiculumName, boolean tabletMode)
	{
		Bundle bundle = new Bundle();
		CurriculumDashboardFragment curriculumDashboardFragment = new CurriculumDashboardFragment();
		bundle.putString("selectedTab", selectedTab);
		bundle.putInt("academyId", academyId);
		bundle.putInt("curriuculumId", curriculumId);
		bundle.putString("curriuculumName", curiculumName);
		bundle.putBoolean("tabletMode",tabletMode);
		curriculumDashboardFragment.setArguments(bundle);
		return curriculumDashboardFragment;
	}

	/**
	 * Loads the requested page with the current filter, search and sort values. The boolean
	 * argument is false, whereas onRefreshRequested passes true with page 0.
	 */
	@Override
	public void onLoadMore(CurriculumEmployeesFragment tab, TrainingOption option, int type, int page)
	{
		if(tab == null)
			return;

		viewModel.startLoad(tab, this.academyId, filterState.getSType() ,filterState.getSAboveUnit(), filterState.getSUnit(), filterState.getSJob(),page,searchText,1, sortings.get(0).getKey(), sortings.get(0).getOrder(), curriculumId, 3, sortings.get(3).getOrder(), false, sortings.get(1).getKey(), sortings.get(2).getOrder(), curriculumId);
	}

	@Override
	public void onPageSelected(int position)
	{

		SchooxUtils.logDebug("onPageSelected");

		// Selecting tab 0 redraws the tab from its adapter without starting a new load.
		if (position == 0)
		{

			if (curriculumFragment != null)
				curriculumFragment.refreshAdapter();

		}

	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	/**
	 * Pager with one tab. getItem builds the employees fragment with this fragment as its host.
	 */
	private class CurriculumPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter
	{


		public CurriculumPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			switch (position)
			{
				case 0:
					curriculumFragment = CurriculumEmployeesFragment.newInstance(1, false, null, -1,
							courseList,false,
							thisFragment,curriculumId,curriculumName,tabletMode, academyId);
					return curriculumFragment;

			}

			return null;
		}

		/**
		 * FragmentStatePagerAdapter can restore a saved fragment without calling getItem, so the
		 * returned item is captured here too. Without this, curriculumFragment would stay null
		 * after recreation and every load request would be ignored.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			Object item = super.instantiateItem(container, position);
			if (position == 0 && item instanceof CurriculumEmployeesFragment)
				curriculumFragment = (CurriculumEmployeesFragment) item;
			return item;
		}

		@Override
		public int getCount()
		{
			return 1;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			switch (position)
			{
				case 0:
					return SchooxUtils.translate("Employees");

			}

			return "";
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Handles the result of the organizational filter screen opened by filterButton with
		// request code 4520. Each id and title is copied into filterState, and a missing extra
		// becomes "".
		if(resultCode == Activity.RESULT_OK && requestCode == 4520 && data != null && data.getExtras() != null)
		{
			filterState.setSType(data.getExtras().getString("org_filter_type_id", ""));
			filterState.setSAboveUnit(data.getExtras().getString("org_filter_above_unit_id", ""));
			filterState.setSUnit(data.getExtras().getString("org_filter_unit_id", ""));
			filterState.setSJob(data.getExtras().getString("org_filter_job_id", ""));
			filterState.setSTypeValue(data.getExtras().getString("org_filter_type_title", ""));
			filterState.setSAboveUnitValue(data.getExtras().getString("org_filter_above_unit_title", ""));
			filterState.setSUnitValue(data.getExtras().getString("org_filter_unit_title", ""));
			filterState.setSJobValue(data.getExtras().getString("org_filter_job_title", ""));

			// Only "0" counts as unset. A missing id therefore arrives as "", which is not "0",
			// and also marks the filter button as selected.
			if(!filterState.getSType().equalsIgnoreCase("0") || !filterState.getSUnit().equalsIgnoreCase("0") ||
					!filterState.getSAboveUnit().equalsIgnoreCase("0") || !filterState.getSJob().equalsIgnoreCase("0"))
			{
				filterButton.setSelected(true);
				SchooxUtils.setTint(filterButton, Application_Schoox.getInstance().getSession().getThemeColor());

			}
			else
			{
				filterButton.setSelected(false);
				filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.inactiveIcon)));
			}

			// Reloads page 0 so the list reflects the new filter ids.
			onRefreshRequested(curriculumFragment);

		}

	}

	/**
	 * Rebuilt after every result from sortings and filterState. A labelled sorting at position 0
	 * gets ASC when its order is 1 and DESC otherwise. Positions 0 and 1 are always listed,
	 * position 2 only with more than one language and position 3 only with more than one group.
	 * For example, a response with a single language leaves out the language label.
	 */
	private void updateAppliedFilters()
	{
		activeFilters = new ArrayList<>();

		if(sortings != null && !sortings.isEmpty())
		{
			for (S_Sorting sorting: sortings)
			{
				if(!StringUtils.isNullOrEmpty(sorting.getLabel()))
				{
					FilterOption filterOption = new FilterOption();
					filterOption.setName(sorting.getLabel());
					if(sorting.getPosition() == 0)
						filterOption.setOrder(sorting.getOrder() == 1 ? "ASC" : "DESC");

					if((sorting.getPosition() == 2 && languages.size() > 1) ||
							(sorting.getPosition() == 3 && groups.size() > 1) ||
							(sorting.getPosition() == 0 || sorting.getPosition() == 1))
						activeFilters.add(filterOption);

					if(sortButton.isSelected())
						SchooxUtils.setTint(sortButton, Application_Schoox.getInstance().getSession().getThemeColor());
				}
			}
		}

		// filterState appends its own labels to the same list and is given filterButton as well.
		if(filterState != null)
			filterState.bindLabels(activeFilters, filterButton);



		if(activeFilters != null && !activeFilters.isEmpty())
		{

			// The adapter and its horizontal layout manager are created once. Later calls only
			// replace the items.
			if(appliedFiltersAdapter == null)
			{
				appliedFiltersAdapter = new LabelAdapter();
				LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
				appliedFiltersList.setNestedScrollingEnabled(false);
				appliedFiltersList.setLayoutManager(layoutManager);
				appliedFiltersList.setAdapter(appliedFiltersAdapter);

			}

			appliedFiltersAdapter.setItems(activeFilters);
			appliedFiltersLayout.setVisibility(View.VISIBLE);
		}
		else
			appliedFiltersLayout.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(LayoutIds.fragmentCurriculumDashboard, container, false);
		// The ViewModel is scoped to this fragment. The LiveData observed below are static fields
		// of CurriculaViewModel2.
		viewModel = ViewModelProviders.of(this).get(CurriculaViewModel2.class);


		viewPager = (ViewPager) rootView.findViewById(ViewIds.viewPager);
		viewPager.addOnPageChangeListener(this);

		sortButton = rootView.findViewById(ViewIds.sortButton);
		sortButton.setOnClickListener(sortClickListener);
		// The sort button stays unclickable until the first result arrives. By then that response
		// has had the chance to fill languages and groups for the dialog.
		sortButton.setClickable(false);
		thisFragment = this;

		courseList = new ArrayList<Member>();

		searchEdit = (EditText) rootView.findViewById(ViewIds.searchEdit);
		sortButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.iconButtonBackground));
		initSortings();

		filterButton = rootView.findViewById(ViewIds.filterButton);
		filterButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.iconButtonBackground));

		// Passes the current filter ids to the filter screen and waits for its result in
		// onActivityResult.
		filterButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent organize_filters = new Intent(getActivity(), Activity_OrganizeFilters.class);
				Bundle bundle = new Bundle();
				bundle.putString("page_type", "dashboard");
				bundle.putString("org_filter_type_id", filterState.getSType());
				bundle.putString("org_filter_above_unit_id", filterState.getSAboveUnit());
				bundle.putString("org_filter_unit_id", filterState.getSUnit());
				bundle.putString("org_filter_job_id", filterState.getSJob());

				organize_filters.putExtras(bundle);
				startActivityForResult(organize_filters, 4520);
			}
		});

		appliedFiltersLayout = rootView.findViewById(ViewIds.appliedFiltersLayout);
		appliedFiltersList = rootView.findViewById(ViewIds.appliedFiltersList);
		filterState = Application_Schoox.getInstance().getSession().getSearchFilter();

		searchEdit.setHint(SchooxUtils.translate("Search"));
		searchEdit.clearFocus();

		searchEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(final CharSequence text, int start, int before, int count)
			{
				// Search only runs once typing has paused for 2 seconds
				lastSearchTime = System.currentTimeMillis();
				// Each keystroke posts its own runnable, and a runnable searches only if no
				// keystroke came within the last 2000 ms. For keys at 0 and 1500 ms, the first
				// runnable fires at 2000, sees 1500 > 0 and returns. The second fires at 3500,
				// sees 1500 > 1500 is false, and searches.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if (lastSearchTime > System.currentTimeMillis() - 2000)
							return;

						// The captured text is the whole field at the moment of the last
						// keystroke, which is still the current content.
						searchText = text.toString();
						onRefreshRequested(curriculumFragment);
					}
				}, 2000);
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});


		// Only first-page failures reach the tab, which then shows its error state. A failed later
		// page leaves the shown list as it is.
		CurriculaViewModel2.failureLiveData.observe(getViewLifecycleOwner(), new Observer<CurriculumDetailResult>()
		{
			@Override
			public void onChanged(CurriculumDetailResult result)
			{
				if(result.getPage() > 0)
					return;

				if(result.getFragment() != null)
					result.getFragment().showError(true);
			}
		});

		CurriculaViewModel2.resultLiveData.observe(getViewLifecycleOwner(), new Observer<CurriculumDetailResult>()
		{
			@Override
			public void onChanged(CurriculumDetailResult result)
			{
				// The response string is parsed once for members and again for groups, languages
				// and showMessage. If any of these steps throws, the values set before it are
				// kept, and showMessage stays false when it was not read.
				fetchedCourses = Member.listFromJson(result.getResponse());
				boolean showMessage = false;

				try {
					if(new JSONObject(result.getResponse()).has("groups"))
						groups = S_Group.parseGroups(new JSONObject(result.getResponse()).getJSONArray("groups").toString());

					if(new JSONObject(result.getResponse()).has("languages"))
						languages = S_Language.parseLanguages(new JSONObject(result.getResponse()).getJSONArray("languages").toString());

					showMessage = new JSONObject(result.getResponse()).getBoolean("showMessage");
				} catch (Exception e) {

				}

				sortButton.setClickable(true);
				// A full page is taken as a sign that more may follow, so a list of exactly 10 or 20
				// items still reports more pages. A short or empty page ends paging.
				hasMorePages = fetchedCourses.size() > 0 && fetchedCourses.size() % 10 == 0;

				// The members go to the tab carried in the result, which is the one that started
				// the load. Its error state is then cleared.
				result.getFragment().showEmployees(fetchedCourses, hasMorePages, showMessage, result.getPage());
				result.getFragment().showError(false);

				// Runs after every result because languages and groups may have changed, which
				// affects which labels are shown.
				updateAppliedFilters();
			}
		});

		// Sets the search to "" so the first loads send an empty search rather than null.
		searchText = "";

		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The adapter is installed here. The ids come from saved state when there is any, and from
		// the arguments otherwise.
		CurriculumPagerAdapter pagerAdapter = new CurriculumPagerAdapter(getChildFragmentManager());
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(pagerAdapter);

		if(savedInstanceState != null)
		{
			int selected = savedInstanceState.getInt("selected");
			// With a single tab, the saved index is 0, so this branch does not move the pager.
			if (selected != 0)
				viewPager.setCurrentItem(selected);

			academyId = savedInstanceState.getInt("academyId",0);
			curriculumId = savedInstanceState.getInt("curriuculumId", 0);
			curriculumName = savedInstanceState.getString("curriuculumName","");
			tabletMode = savedInstanceState.getBoolean("tabletMode");
		}
		else if(getArguments() != null)
		{
			academyId = getArguments().getInt("academyId", 0);
			curriculumId = getArguments().getInt("curriuculumId", 0);
			curriculumName = getArguments().getString("curriuculumName","");
			tabletMode = getArguments().getBoolean("tabletMode");

			// "members" selects tab 0, which is already current with a single tab.
			if(getArguments().getString("selectedTab") != null && getArguments().getString("selectedTab").equals("members"))
				viewPager.setCurrentItem(0);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Writes the same keys that onActivityCreated reads back from saved state.
		outState.putInt("selected", viewPager.getCurrentItem());
		outState.putInt("academyId", academyId);
		outState.putInt("curriuculumId", curriculumId);
		outState.putString("curriuculumName", curriculumName);
		outState.putBoolean("tabletMode", tabletMode);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Paired with the unregister in onDetach.
		LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).registerReceiver(progressReceiver, new IntentFilter("updateCurriculaProgress"));
	}

	/**
	 * Reloads page 0 with the refresh flag set to true. This runs for broadcasts, searches, filter
	 * results and applied sortings.
	 */
	@Override
	public void onRefreshRequested(CurriculumEmployeesFragment tab)
	{
		if(tab == null)
			return;

		viewModel.startLoad(tab, academyId, filterState.getSType() ,filterState.getSAboveUnit(), filterState.getSUnit(), filterState.getSJob(),0,searchText,1, sortings.get(0).getKey(), sortings.get(0).getOrder(), curriculumId, 3, sortings.get(3).getOrder(), true, sortings.get(1).getKey(), sortings.get(2).getOrder(), curriculumId);
	}

	/**
	 * Called by SortFilterDialog. The button is selected and theme-tinted when hasFilters is
	 * false, and tinted with the inactive color when it is true. The list is copied so later
	 * changes to the dialog's list do not reach this fragment.
	 */
	@Override
	public void applyFilters(List<S_Sorting> sortings, boolean hasFilters, int position)
	{
		sortButton.setSelected(!hasFilters);
		this.sortings = new ArrayList<>(sortings);

		// Only a change made on tab 0 triggers a reload.
		if(position == 0)
			onRefreshRequested(curriculumFragment);

		if(hasFilters)
			sortButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.inactiveIcon)));
		else
			SchooxUtils.setTint(sortButton, Application_Schoox.getInstance().getSession().getThemeColor());
	}

	/**
	 * Loads page 0 with the flag false. It uses this fragment's academyId field rather than the
	 * parameter.
	 */
	@Override
	public void onHeaderRequested(CurriculumEmployeesFragment tab, TrainingOption option, int academyId)
	{
		if(tab == null)
			return;

		viewModel.startLoad(tab, this.academyId, filterState.getSType() ,filterState.getSAboveUnit(), filterState.getSUnit(), filterState.getSJob(),0,searchText,1, sortings.get(0).getKey(), sortings.get(0).getOrder(), curriculumId, 3, sortings.get(3).getOrder(), false, sortings.get(1).getKey(), sortings.get(2).getOrder(), curriculumId);
	}

	/**
	 * For every action value, logs whether the tab's child back stack has entries and then calls
	 * dismissFragment on the tab.
	 */
	@Override
	public void onOpenOptions(CurriculumEmployeesFragment employeesFragment, int action)
	{
		if(action == 2)
		{
			if(employeesFragment.getChildFragmentManager().getBackStackEntryCount() > 0)
				SchooxUtils.logDebug("has");
			else
				SchooxUtils.logDebug("has not");

			employeesFragment.dismissFragment();

		}
		else
		{
			if(employeesFragment.getChildFragmentManager().getBackStackEntryCount() > 0)
				SchooxUtils.logDebug("has");
			else
				SchooxUtils.logDebug("has not");

			employeesFragment.dismissFragment();

		}
	}
}
