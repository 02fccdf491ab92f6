/*
 * Hosts a one-page pager whose member list is loaded from the vignette dashboard, and acts as that
 * list's loader, sort target and page listener. Every load, whether from paging, sorting, the
 * delayed search box or a returned organisation filter, calls the view model with the filter
 * store's four ids, the search key and the first sort option. Two LiveData observers turn view
 * model output into UI. The first shows the loading state for first pages. The second parses the
 * response, decides whether more pages exist, hands the members to the requesting fragment and
 * rebuilds the filter chips. The views, sort options and filter store are set up in onCreateView,
 * which runs before onActivityCreated and before any listener callback that reads them.
 */
package core.schoox.dashboard.employees.vignette;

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
import androidx.fragment.app.FragmentPagerAdapter;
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

public class VignetteDashboardFragment extends Fragment implements ViewPager.OnPageChangeListener, MemberSelectionFragment.MemberPickerListener, SortDialog.SortListener {
	private View rootView;

	private VignetteListViewModel viewModel;
	private ViewPager viewPager;
	/**
	 * Sort settings sent with every load, of which only the first entry's key and order are used;
	 * onSortApplied replaces the whole list.
	 */
	private List<S_Sorting> sortOptions;
	/**
	 * Latest page parsed by the items observer; each response replaces it rather than appending to
	 * it.
	 */
	private List<VignetteParticipant> members = new ArrayList<>();
	private ImageView sortButton;
	/**
	 * Built by the pager adapter and passed as the target of every reload started from this
	 * screen; it stays null until the adapter creates page 0.
	 */
	private MemberSelectionFragment membersFragment;
	/**
	 * Set to this instance in onCreateView so the anonymous sort listener and the pager adapter
	 * can pass the fragment on as a listener.
	 */
	private VignetteDashboardFragment dashboardFragment;
	private List<VignetteParticipant> participants;
	private EditText searchField;

	private boolean hasMore;
	private int academyId, vignetteId;
	private String searchKey;
	/**
	 * Time in milliseconds of the latest keystroke in the search field, read by each delayed
	 * search check to tell whether it is still the newest.
	 */
	public double lastSearchTime;
	/**
	 * Copied from the response's showMessage flag; false when the flag is missing or the body is
	 * not a JSON object.
	 */
	boolean showMessage;
	private ImageView filterButton;
	private LinearLayout filterChipsLayout;
	private RecyclerView filterChipsList;
	private ArrayList<FilterOption> activeFilters;
	/**
	 * Holds the organisation filter ids and titles; its four id values go out with every load.
	 */
	private SearchFilter filterStore;
	private LabelAdapter filterAdapter;

	/**
	 * Starts with one name sort, so the load methods find an entry at index 0 until onSortApplied
	 * replaces the list.
	 */
	private void initSortOptions() {
		sortOptions = new ArrayList<>();
		sortOptions.add(0, new S_Sorting(1, "name", 0, SchooxUtils.translate("Name")));
	}

	/**
	 * Stores the initial tab name and both ids as arguments; onActivityCreated reads them only
	 * when there is no saved state.
	 */
	public static VignetteDashboardFragment newInstance(String selectedTab, int academyId, int vignetteId) {
		final Bundle bundle = new Bundle();
		VignetteDashboardFragment fragment = new VignetteDashboardFragment();
		bundle.putString("selectedTab", selectedTab);
		bundle.putInt("academyId", academyId);
		bundle.putInt("vignetteId", vignetteId);
		fragment.setArguments(bundle);

		return fragment;
	}


	/**
	 * Opens the sort dialog only while the member page at index 0 is showing, with this fragment
	 * as the listener that receives onSortApplied.
	 */
	private View.OnClickListener sortClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (viewPager != null) {
				if (viewPager.getCurrentItem() == 0) {
					SortDialog.newInstance(sortOptions, dashboardFragment, viewPager.getCurrentItem()).show(getActivity().getSupportFragmentManager(), "dialogVignetteDashboardMember");
				}
			}
		}
	};

	@Override
	public void onCloseRequested(MemberSelectionFragment fragment, int type) {
		if (type == 2) {
			if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) SchooxUtils.logDebug("has");
			else SchooxUtils.logDebug("has not");
			fragment.dismissFragment();
		} else {
			if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) SchooxUtils.logDebug("has");
			else SchooxUtils.logDebug("has not");
			fragment.dismissFragment();
		}
	}

	@Override
	public void onMemberSelected(VignetteParticipant member) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		SchooxUtils.logDebug("onPageSelected");
		if (position == 0 && membersFragment != null)
			membersFragment.refreshAdapter();
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}

	@Override
	public void loadUnitMembers(
			MemberSelectionFragment fragment,
			TrainingOption unit,
			int offset
	) {
		if (fragment == null) {
			return;
		}

		// A sort order of 1 becomes "asc" and any other value becomes "desc"; the members type 3
		// and the action name are fixed for this screen.
		viewModel.loadData(
				fragment, academyId,
				filterStore.getSType(),
				filterStore.getSAboveUnit(),
				filterStore.getSUnit(),
				filterStore.getSJob(),
				0, searchKey,
				sortOptions.get(0).getKey(),
				sortOptions.get(0).getOrder() == 1 ? "asc" : "desc",
				vignetteId,
				3,
				"getVignetteDetails",
				false
		);
	}

	@Override
	public void loadUnitMembersPage(MemberSelectionFragment fragment, TrainingOption unit, int type, int offset) {
		if (fragment == null) {
			return;
		}

		viewModel.loadData(
				fragment, academyId,
				filterStore.getSType(),
				filterStore.getSAboveUnit(),
				filterStore.getSUnit(),
				filterStore.getSJob(),
				offset, searchKey,
				sortOptions.get(0).getKey(),
				sortOptions.get(0).getOrder() == 1 ? "asc" : "desc",
				vignetteId,
				3,
				"getVignetteDetails",
				false
		);
	}

	@Override
	public void loadAllMembers(MemberSelectionFragment fragment) {
		if (fragment == null) {
			return;
		}

		viewModel.loadData(
				fragment, academyId,
				filterStore.getSType(),
				filterStore.getSAboveUnit(),
				filterStore.getSUnit(),
				filterStore.getSJob(),
				0, searchKey,
				sortOptions.get(0).getKey(),
				sortOptions.get(0).getOrder() == 1 ? "asc" : "desc",
				vignetteId,
				3,
				"getVignetteDetails",
				true
		);
	}

	@Override
	public void onSortApplied(
			List<S_Sorting> sorting, boolean isDefault, int currentPosition
	) {
		sortButton.setSelected(!isDefault);
		sortOptions = new ArrayList<>(sorting);

		// Only the member page reloads here.
		if (currentPosition == 0) {
			loadAllMembers(membersFragment);
		}

		// The default sort gets the inactive tint, and any other choice gets the academy theme
		// colour.
		if (isDefault) {
			sortButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.inactive_tint)));
		} else {
			SchooxUtils.setTint(sortButton, Application_Schoox.getInstance().getAcademy().getThemeColor());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DashboardPagerAdapter adapter = new DashboardPagerAdapter(getChildFragmentManager());
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(adapter);
		// Saved state takes precedence over arguments after recreation; tab 0 is already current,
		// so only another saved tab is set.
		if (savedInstanceState != null) {
			int selected = savedInstanceState.getInt("selected");
			if (selected != 0)
				viewPager.setCurrentItem(selected);
			academyId = savedInstanceState.getInt("academyId", 0);
			vignetteId = savedInstanceState.getInt("vignetteId", 0);
		} else {
			if (getArguments() != null) {
				academyId = getArguments().getInt("academyId", 0);
				vignetteId = getArguments().getInt("vignetteId", 0);
				// Maps the tab name "members" to 0, "units" to 1 and "jobs" to 2; an unknown or
				// missing name leaves the pager where it is.
				if (getArguments().getString("selectedTab") !=null && getArguments().getString("selectedTab").equals("members")) viewPager.setCurrentItem(0);
				else if (getArguments().getString("selectedTab") !=null &&  getArguments().getString("selectedTab").equals("units")) viewPager.setCurrentItem(1);
				else if (getArguments().getString("selectedTab") !=null &&  getArguments().getString("selectedTab").equals("jobs")) viewPager.setCurrentItem(2);
			}
		}
	}

	/**
	 * Rebuilds the chip row from the sort options: each option with a non-empty label becomes a
	 * chip, and only the option at position 0 also gets ASC or DESC order text. The list then goes
	 * to the filter store's bindLabels along with the filter button, and the row is shown only if
	 * the list is non-empty afterwards.
	 */
	private void refreshFilterChips() {
		activeFilters = new ArrayList<>();

		if (sortOptions != null && !sortOptions.isEmpty()) {
			for (S_Sorting sort : sortOptions) {
				if (!StringUtils.isNullOrEmpty(sort.getLabel())) {
					FilterOption filter = new FilterOption();
					filter.setName(sort.getLabel());

					if (sort.getPosition() == 0) {
						String order = sort.getOrder() == 1 ? "ASC" : "DESC";
						filter.setOrder(order);
					}

					activeFilters.add(filter);
					// A selected sort button is re-tinted with the theme colour for each labelled
					// option.
					if (sortButton.isSelected()) SchooxUtils.setTint(sortButton, Application_Schoox.getInstance().getAcademy().getThemeColor());
				}
			}
		}

		if (filterStore != null) filterStore.bindLabels(activeFilters, filterButton);

		if (activeFilters != null && !activeFilters.isEmpty()) {
			// The adapter and its horizontal layout manager are created once; later calls only
			// replace the items.
			if (filterAdapter == null) {
				filterAdapter = new LabelAdapter();
				LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
				filterChipsList.setNestedScrollingEnabled(false);
				filterChipsList.setLayoutManager(verticalLayoutManager);
				filterChipsList.setAdapter(filterAdapter);
			}

			filterAdapter.setItems(activeFilters);
			filterChipsLayout.setVisibility(View.VISIBLE);
		} else {
			filterChipsLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == 4520) {
			if (data != null && data.getExtras() != null) {
				filterStore.setSType(data.getExtras().getString("org_filter_type_id", ""));
				filterStore.setSAboveUnit(data.getExtras().getString("org_filter_above_unit_id", ""));
				filterStore.setSUnit(data.getExtras().getString("org_filter_unit_id", ""));
				filterStore.setSJob(data.getExtras().getString("org_filter_job_id", ""));
				filterStore.setSTypeValue(data.getExtras().getString("org_filter_type_title", ""));
				filterStore.setSAboveUnitValue(data.getExtras().getString("org_filter_above_unit_title", ""));
				filterStore.setSUnitValue(data.getExtras().getString("org_filter_unit_title", ""));
				filterStore.setSJobValue(data.getExtras().getString("org_filter_job_title", ""));

				// The filter counts as inactive only when all four ids are "0"; an id left empty
				// by a missing extra does not equal "0", so the button shows as selected.
				if (filterStore.getSType().equalsIgnoreCase("0") &&
						filterStore.getSUnit().equalsIgnoreCase("0") &&
						filterStore.getSAboveUnit().equalsIgnoreCase("0") &&
						filterStore.getSJob().equalsIgnoreCase("0")) {

					filterButton.setSelected(false);
					filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.inactive_tint)));
				} else {
					filterButton.setSelected(true);
					SchooxUtils.setTint(filterButton, Application_Schoox.getInstance().getAcademy().getThemeColor());
				}


				// Reloads from the start so the new filters take effect.
				loadAllMembers(membersFragment);
			}
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Finds and wires every view, builds the sort options and fetches the filter store before
		// any load can run; the sort button stays unclickable until the first response arrives.
		rootView = inflater.inflate(LayoutIds.fragment_vignette_dashboard, container, false);

		// The ViewModel is scoped to this fragment; the two observers below are bound to the
		// view's lifecycle.
		viewModel = ViewModelProviders.of(this).get(VignetteListViewModel.class);
		viewPager = rootView.findViewById(ViewIds.view_pager);
		viewPager.addOnPageChangeListener(this);

		sortButton = rootView.findViewById(ViewIds.sort_button);
		sortButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.button_background));
		sortButton.setOnClickListener(sortClickListener);
		sortButton.setClickable(false);
		dashboardFragment = this;
		participants = new ArrayList<>();

		searchField = rootView.findViewById(ViewIds.search_field);
		initSortOptions();

		filterButton = rootView.findViewById(ViewIds.filter_button);
		filterButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.button_background));
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), Activity_OrganizeFilters.class);
				Bundle bundle = new Bundle();

				bundle.putString("page_type", "dashboard");
				// Passes the current four ids so the filter screen opens with them; its answer
				// comes back through onActivityResult.
				bundle.putString("org_filter_type_id", filterStore.getSType());
				bundle.putString("org_filter_above_unit_id", filterStore.getSAboveUnit());
				bundle.putString("org_filter_unit_id", filterStore.getSUnit());
				bundle.putString("org_filter_job_id", filterStore.getSJob());
				intent.putExtras(bundle);

				startActivityForResult(intent, 4520);
			}
		});

		filterChipsLayout = rootView.findViewById(ViewIds.labels_container);
		filterChipsList = rootView.findViewById(ViewIds.chipsList);
		// The filter store comes from the application's current academy, not from this fragment's
		// arguments.
		filterStore = Application_Schoox.getInstance().getAcademy().getSearchFilter();

		searchField.setHint(SchooxUtils.translate("Search"));
		searchField.clearFocus();
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence text, int i, int i1, int i2) {
				// Each keystroke records lastSearchTime and schedules a check 2000 ms later, and a
				// check stops early if a newer keystroke came within the last 2000 ms. With keys
				// at 0 and 500 ms, the check at 2000 sees 500 > 0 and stops, while the check near
				// 2500 finds 500 not greater than 500 and searches.
				lastSearchTime = System.currentTimeMillis();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (lastSearchTime > System.currentTimeMillis() - 2000) { //2s
							return;
						}

						searchKey = text.toString();
						loadAllMembers(membersFragment);
					}
				}, 2000); //2s
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		viewModel.result.observe(getViewLifecycleOwner(), new Observer<VignetteItem>() {
			@Override
			public void onChanged(VignetteItem param) {
				// only the first page shows the loading state
				if (param.getOffset() > 0) {
					return;
				}
				if (param.getFragment() != null) {
					param.getFragment().showLoading(true);
				}
			}
		});

		viewModel.items.observe(getViewLifecycleOwner(), new Observer<VignetteItem>() {
			@Override
			public void onChanged(VignetteItem param) {
				// A response that fails to parse gives an empty list, which counts as no more
				// data.
				members = VignetteParticipant.parseList(param.getResponse());
				try {
					JSONObject json = new JSONObject(param.getResponse());
					showMessage = json.getBoolean("showMessage");
				} catch (Exception e) {
					showMessage = false;
				}
				// The first response makes the sort button clickable.
				sortButton.setClickable(true);
				// A page whose size is a positive multiple of ten means more rows may exist: 10 or
				// 20 rows give true, and 7 or 0 rows give false.
				hasMore = members.size() > 0 && members.size() % 10 == 0;
				// The members go to the fragment that made this request, together with that
				// request's offset.
				param.getFragment().showMembers(members, hasMore, showMessage, param.getOffset());
				param.getFragment().showLoading(false);
				refreshFilterChips();
			}
		});

		// Starts empty so loads made before any typing send an empty key instead of null.
		searchKey = "";

		return rootView;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selected", viewPager.getCurrentItem());
		outState.putInt("academyId", academyId);
		outState.putInt("vignetteId", vignetteId);
	}

	/**
	 * Pager with a single page: position 0 is the member picker, and any other position gets an
	 * empty title and a null fragment.
	 */
	private class DashboardPagerAdapter extends FragmentPagerAdapter {
		public DashboardPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					return SchooxUtils.translate("Members");
				default:
					return "";
			}
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case 0:
					// The picker is kept in membersFragment so reloads reach it, and it receives
					// the participants list and this fragment as its listener.
					membersFragment = MemberSelectionFragment.newInstance(
							1,
							false, null,
							-1, participants,
							false, dashboardFragment);
					return membersFragment;
				default:
					return null;
			}
		}

		@Override
		public int getCount() {
			return 1;
		}
	}
}
