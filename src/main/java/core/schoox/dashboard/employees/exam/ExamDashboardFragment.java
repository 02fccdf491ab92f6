/*
 * Shows an exam's results for employees in a one-page ViewPager whose only page is an
 * EmployeeExamFragment, and starts every results request for that page. The page calls back
 * through EmployeeExamFragment.Callback, the sort dialog through SortListener, and the filter
 * screen through onActivityResult. The loading callbacks, a sort choice, a filter result and the
 * search box each end in ExamResultsViewModel.loadExamResults, with the current organisation
 * filters, the search text and the first sorting entry. The view model's results LiveData delivers
 * JSON, which is parsed into ExamMember rows and handed to the fragment named in the result.
 * onCreateView must run first, because it creates the view model, views, filters and default
 * sorting that the callbacks read.
 */
package core.schoox.dashboard.employees.exam;

import android.app.Activity;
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

public class ExamDashboardFragment extends Fragment implements ViewPager.OnPageChangeListener, EmployeeExamFragment.Callback, MembersSortDialog.SortListener {
	/**
	 * Wall-clock millis of the latest keystroke in the search box; each delayed search compares
	 * against it to tell whether typing has resumed.
	 */
	public double lastSearchTime;
	/**
	 * Reference to this fragment, set in onCreateView, and handed to the page fragment and the
	 * sort dialog as their callback target.
	 */
	private ExamDashboardFragment host;
	private ViewPager viewPager;
	private View rootView;
	private ExamResultsViewModel viewModel;
	/**
	 * Rows parsed from the most recent results response; replaced, not appended, on every
	 * response.
	 */
	private List<ExamMember> members = new ArrayList<ExamMember>();
	/**
	 * Starts empty in onCreateView and is given to the page fragment when TabsAdapter creates it.
	 */
	private List<ExamMember> initialMembers;
	/**
	 * Organisation filter ids and titles read from the current academy; its four ids go into every
	 * results request and are overwritten by the filter screen's result.
	 */
	private SearchFilter filters;
	/**
	 * The page fragment last created by TabsAdapter, and the target of reloads started from
	 * search, sorting and filters.
	 */
	private EmployeeExamFragment membersFragment;
	private int examId;
	/**
	 * True when the latest response looked like a full page; see the results observer.
	 */
	private boolean hasMorePages;
	private ImageView sortButton;
	/**
	 * Only the entry at index 0 supplies the key and order sent with each request, so the list
	 * must hold at least one entry whenever a load runs.
	 */
	private List<S_Sorting> sortings;
	private int academyId;
	private EditText searchField;
	/**
	 * Search text sent with each request; "" until a delayed search replaces it.
	 */
	private String searchText;
	private LinearLayout activeFiltersLayout;
	private RecyclerView sortChipsList;
	private ImageView filterButton;
	private LabelAdapter sortChipsAdapter;
	/**
	 * Chip labels rebuilt from sortings on each updateSortChips call.
	 */
	private ArrayList<FilterOption> activeSorts;
	
	/**
	 * Gives sortings its single starting entry, a name sort labelled through the translation
	 * helper, so the first requests have an index-0 entry to read.
	 */
	private void initDefaultSorting() {
		sortings = new ArrayList<S_Sorting>();
		sortings.add(0, new S_Sorting(1, "name", 0, SchooxUtils.translate("Name")));
	}

	/**
	 * Packs the tab name and ids into the arguments that onActivityCreated reads back when there
	 * is no saved state.
	 */
	public static ExamDashboardFragment newInstance(String selectedPage, int academyId, int examId) {
		Bundle args = new Bundle();
		ExamDashboardFragment newFragment = new ExamDashboardFragment();
		args.putString("selectedTab", selectedPage);
		args.putInt("academyId", academyId);
		args.putInt("examId", examId);
		newFragment.setArguments(args);
		return newFragment;
	}

	/**
	 * Rebuilds the chip row from sortings and hides the row when no entry has a label. Each
	 * labelled sort becomes one chip, and only an entry at position 0 carries an order text. The
	 * adapter and the horizontal layout manager are created the first time there is something to
	 * show; after that they are reused and only the items are replaced.
	 */
	private void updateSortChips() {
		activeSorts = new ArrayList<FilterOption>();

		if (sortings != null && !sortings.isEmpty())
		{
			for (S_Sorting temp : sortings) {
				if (!StringUtils.isNullOrEmpty(temp.getLabel())) {
					FilterOption option = new FilterOption();
					option.setName(temp.getLabel());
					if (temp.getPosition() == 0) {
						String value = (temp.getOrder() == 1) ? "ASC" : "DESC"; // ASC = 1, otherwise DESC
						option.setOrder(value);
					}
					activeSorts.add(option);
					// The sort button takes the academy colour when a non-default sort is selected
					// and at least one titled sort exists.
					if (sortButton.isSelected())
						SchooxUtils.setTint(sortButton, Application_Schoox.getInstance().getAcademy().getMainColor());
				}
			}
		}
		// The same labels are also handed to the filter object together with the filter button.
		if (filters != null)
			filters.bindLabels(activeSorts, filterButton);

		if (activeSorts != null && !activeSorts.isEmpty())
		{
			if (sortChipsAdapter == null)
			{
				sortChipsAdapter = new LabelAdapter();

				LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
				sortChipsList.setNestedScrollingEnabled(false);
				sortChipsList.setLayoutManager(layoutManager);
				sortChipsList.setAdapter(sortChipsAdapter);
			}
			sortChipsAdapter.setItems(activeSorts);
			activeFiltersLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			activeFiltersLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageSelected(int id) {
		SchooxUtils.logDebug("onPageSelected");
		// TabsAdapter has one page, so only position 0 does anything: the existing page fragment
		// redraws its list.
		switch (id) {
			case 0: if (membersFragment != null) { membersFragment.refreshAdapter();} break;
			default: break;
		}
	}

	/**
	 * Loads the first batch from offset 0 with the current filters, search text and index-0
	 * sorting. The request is the same as onEmployeeDefault's except that the final flag is false.
	 * Nothing is sent for a null fragment.
	 */
	@Override
	public void onShowHeaderUnit(EmployeeExamFragment fragment, TrainingOption expandingUnit, int type) {
		if (fragment == null)
			return;

		viewModel.loadExamResults(fragment, academyId,
				filters.getSType(),
				filters.getSAboveUnit(),
				filters.getSUnit(),
				filters.getSJob(),
				0,
				searchText,
				1,
				sortings.get(0).getKey(),
				sortings.get(0).getOrder(),
				examId,
				3,
				1,
				false
		);
	}

	/**
	 * Whatever the content type, logs whether the page fragment's child back stack has entries and
	 * then calls removeFragment on it; unlike the loading callbacks, this assumes a non-null
	 * fragment.
	 */
	@Override
	public void onEmployeeClicked(EmployeeExamFragment fragment, int contentType) {
		switch (contentType)
		{
			case 2:
				if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0)
				{
					SchooxUtils.logDebug("has");
				}
				else
				{
					SchooxUtils.logDebug("has not");
				}
				fragment.removeFragment();
				break;
			default:
				if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0)
				{
					SchooxUtils.logDebug("has");
				}
				else
				{
					SchooxUtils.logDebug("has not");
				}
				fragment.removeFragment();
				break;
		}
	}

	/**
	 * The reload used after a new search, sort or filter. It asks for results from offset 0, and
	 * it is the only caller here that passes true as the final flag.
	 */
	@Override
	public void onEmployeeDefault(EmployeeExamFragment fragment) {
		if (fragment == null)
			return;
		viewModel.loadExamResults(fragment, academyId,
				filters.getSType(),
				filters.getSAboveUnit(),
				filters.getSUnit(),
				filters.getSJob(),
				0,
				searchText,
				1,
				sortings.get(0).getKey(),
				sortings.get(0).getOrder(),
				examId,
				3,
				1,
				true
		);
	}

	/**
	 * Called by MembersSortDialog with the chosen list. It marks the sort button selected for a
	 * non-default choice and stores a new list holding the same entries. It reloads when the
	 * dialog was opened from page 0, then tints the button: the default tint for the default sort,
	 * the academy's main colour otherwise. An empty list would leave nothing at sortings.get(0)
	 * for that reload.
	 */
	@Override
	public void onSortApplied(List<S_Sorting> list, boolean isDefault, int page) {
		sortButton.setSelected(isDefault ? false:true);
		sortings = new ArrayList<S_Sorting>(list);
		if (page == 0)
			onEmployeeDefault(membersFragment);
		if (isDefault)
			sortButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.default_tint)));
		else
			SchooxUtils.setTint(sortButton, Application_Schoox.getInstance().getAcademy().getMainColor());
	}

	/**
	 * Pager adapter with one Employees page. Position 0 builds a new EmployeeExamFragment with
	 * this fragment as its host and keeps it in membersFragment, so a recreated page replaces the
	 * reference the callbacks use. Other positions are never requested, because getCount returns
	 * 1.
	 */
	private class TabsAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
		public TabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0: return SchooxUtils.translate("Employees");
			}
			return "";
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case 0:
					// Employees page
					membersFragment = membersFragment.newInstance(examId, 1, false, null, -1, initialMembers, false, host);
					return membersFragment;
			}
			return null;
		}
		@Override
		public int getCount() {
			return 1;
		}
	}

	/**
	 * Loads more rows from the offset the page fragment supplies. The seventh argument carries
	 * start here, where the other loads pass 0.
	 */
	@Override
	public void onLoadEmployees(EmployeeExamFragment fragment, TrainingOption parentUnit, int type, int start) {
		if (fragment == null)
			return;
		viewModel.loadExamResults(fragment, academyId,
				filters.getSType(),
				filters.getSAboveUnit(),
				filters.getSUnit(),
				filters.getSJob(),
				start,
				searchText,
				1,
				sortings.get(0).getKey(),
				sortings.get(0).getOrder(),
				examId,
				3,
				1,
				false
		);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Runs after onCreateView, so viewPager already exists when the adapter is attached.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TabsAdapter adapter = new TabsAdapter(getChildFragmentManager());
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(adapter);
		
		// After recreation the ids come from saved state, where onSaveInstanceState stores
		// academyId and examId.
		if (savedInstanceState != null) {
			// Written by onSaveInstanceState; the pager is moved only for a non-zero page, since
			// it starts on page 0.
			int id = savedInstanceState.getInt("selected");
			if (id != 0)
				viewPager.setCurrentItem(id);

			academyId = savedInstanceState.getInt("academyId", 0);
			examId = savedInstanceState.getInt("examId", 0);
		} else {
			if (getArguments() != null)
			{
				// An id missing from the arguments stays 0.
				academyId	= getArguments().getInt("academyId", 0);
				examId =getArguments().getInt("examId", 0);
				String selectedPage = getArguments().getString("selectedTab");
				// Only the value "members" selects a page, and it selects page 0.
				if (selectedPage != null && selectedPage.equals("members"))
						viewPager.setCurrentItem(0);
			}
		}
	}

	/**
	 * Handles the organisation filter screen opened by the filter button with request code 4520;
	 * other codes and non-OK results are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (resultCode)
		{
			case Activity.RESULT_OK:
				switch(requestCode)
				{
					case 4520:
						if (data != null && data.getExtras() != null)
						{
							// Missing extras become "", so none of the ids or titles is null
							// afterwards.
							filters.setSType(data.getExtras().getString("org_filter_type_id", ""));
							filters.setSAboveUnit(data.getExtras().getString("org_filter_above_unit_id", ""));
							filters.setSUnit(data.getExtras().getString("org_filter_unit_id", ""));
							filters.setSJob(data.getExtras().getString("org_filter_job_id", ""));
							filters.setSTypeValue(data.getExtras().getString("org_filter_type_title", ""));
							filters.setSAboveUnitValue(data.getExtras().getString("org_filter_above_unit_title", ""));
							filters.setSUnitValue(data.getExtras().getString("org_filter_unit_title", ""));
							filters.setSJobValue(data.getExtras().getString("org_filter_job_title", ""));

							// The button shows as active unless all four ids are "0". Example:
							// type, above unit and unit "0" with job "12" gives selected and the
							// academy colour. An absent extra gives "", which is not "0", so it
							// also counts as active.
							if (filters.getSType().equalsIgnoreCase("0") && filters.getSUnit().equalsIgnoreCase("0") && filters.getSAboveUnit().equalsIgnoreCase("0")
									&& filters.getSJob().equalsIgnoreCase("0"))
							{
								filterButton.setSelected(false);
								filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.default_tint)));
							}
							else
							{
								filterButton.setSelected(true);
								SchooxUtils.setTint(filterButton, Application_Schoox.getInstance().getAcademy().getMainColor());
							}
							// Reloads from offset 0 with the new filters.
							onEmployeeDefault(membersFragment);
						}
						break;
				}
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Everything the callbacks read is created here, so no callback may run before this
		// method.
		rootView = inflater.inflate(LayoutIds.fragment_exam_dashboard, container, false);

		viewModel = ViewModelProviders.of(this).get(ExamResultsViewModel.class);

		viewPager = rootView.findViewById(ViewIds.view_pager);
		viewPager.addOnPageChangeListener(this);

		sortButton = rootView.findViewById(ViewIds.sort_button);
		sortButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.button_background));
		sortButton.setOnClickListener(sortClickListener);
		sortButton.setClickable(false);

		host = this;

		initialMembers = new ArrayList<ExamMember>();

		searchField = rootView.findViewById(ViewIds.search_field);

		// add Default Sort to the List
		initDefaultSorting();

		filterButton = (ImageView) rootView.findViewById(ViewIds.filter_button);

		filterButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.button_background));
		// Opens the filter screen with the current ids; its reply arrives in onActivityResult
		// under the same 4520 code.
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), Activity_OrganizeFilters.class);
				Bundle bundle = new Bundle();
				bundle.putString("page_type", "dashboard");
				bundle.putString("org_filter_type_id", filters.getSType());
				bundle.putString("org_filter_above_unit_id", filters.getSAboveUnit());
				bundle.putString("org_filter_unit_id", filters.getSUnit());
				bundle.putString("org_filter_job_id", filters.getSJob());
				i.putExtras(bundle);
				startActivityForResult(i, 4520);
			}
		});

		activeFiltersLayout = (LinearLayout) rootView.findViewById(ViewIds.active_filters_layout);
		sortChipsList = (RecyclerView) rootView.findViewById(ViewIds.sort_chips_list);

		// The load callbacks read filters unconditionally, so it has to be set before the first
		// load.
		filters = Application_Schoox.getInstance().getAcademy().getSearchFilter();

		searchField.setHint(SchooxUtils.translate("Search"));

		searchField.clearFocus();

		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence text, int start, int before, int count) {
				// Every change moves this timestamp forward, and each keystroke still posts its
				// own delayed check.
				lastSearchTime = System.currentTimeMillis();
				Handler handler = new Handler();
				// search only once typing has paused for two seconds
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Worked case: keys at 0 ms and 1500 ms. The check posted at 0 runs at
						// 2000, sees 1500 > 0 and quits. The one posted at 1500 runs at 3500,
						// finds 1500 > 1500 false, and searches with the text captured by its own
						// keystroke.
						if (lastSearchTime > System.currentTimeMillis() - 2000)
							return;
						searchText = text.toString();
						onEmployeeDefault(membersFragment);
					}
				}, 2000);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Ignores results whose all flag is above zero; for the others, it puts the target
		// fragment into its loading state.
		viewModel.finishedItem.observe(getViewLifecycleOwner(), new Observer<ExamDetailResult>() {
			@Override
			public void onChanged(ExamDetailResult result) {
				if (result.getAllFlag() > 0)
				{
					// all != 0 = load more
					return;
				}
				if (result.getFragment() != null)
					result.getFragment().setLoading(true);
			}
		});

		viewModel.results.observe(getViewLifecycleOwner(), new Observer<ExamDetailResult>() {
			@Override
			public void onChanged(ExamDetailResult result) {
				// Parses the whole response into rows; the same text is parsed again below for the
				// showMessage flag.
				members = ExamMember.fromJsonList(result.getResponse());

				boolean showEmptyMessage = false;
				// showMessage stays false when the key is missing or the text is not a JSON
				// object.
				try {
					JSONObject json = new JSONObject(result.getResponse());
					showEmptyMessage = json.getBoolean("showMessage");
				} catch (Exception e) {}

				// let the user sort only after list has loaded
				sortButton.setClickable(true);

				// A page is assumed to hold 10 rows, so a size that is a multiple of 10 counts as
				// "more may follow"; an empty result reports no more pages.
				hasMorePages = (members.size() > 0 && members.size()%10 == 0) ? true : false;
				// The rows go to the fragment named in the result, so a response returns to
				// whichever page asked for it, even if membersFragment has since changed.
				result.getFragment().showEmployees(members, hasMorePages, showEmptyMessage, result.getAllFlag());
				result.getFragment().setLoading(false);

				// Chips are refreshed after every response, which picks up any sort change made
				// since the last one.
				updateSortChips();
			}
		});

		// Set last, so the first requests send an empty search rather than null.
		searchText = "";

		return rootView;
	}

	/**
	 * Stores the page and both ids that onActivityCreated restores after recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selected", viewPager.getCurrentItem());
		outState.putInt("academyId", academyId);
		outState.putInt("examId", examId);
	}

	/**
	 * Opens the sort dialog only while page 0 is showing; the dialog reports back through
	 * onSortApplied with this page index.
	 */
	private View.OnClickListener sortClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (viewPager != null && viewPager.getCurrentItem() == 0) {
				MembersSortDialog.newInstance(sortings, host, viewPager.getCurrentItem()).show(getActivity().getSupportFragmentManager(), "dialogExamsDashboardMember");
			}
		}
	};
}
