/*
 * Shows team members' goal progress in a paged grid, with search, sorting and organization
 * filters. onCreateView builds the views and starts InitViewTask. Its reply arrives in
 * onInitLoaded, which sets up filters, the filter button and the summary, then starts the first
 * GoalsListTask. That task's reply arrives in onListLoaded, which fills or extends members. A
 * search, a sort submit, a category change or an organization-screen result rewrites the shared
 * filters object and reloads from offset 0. Scrolling near the end instead requests the next page
 * at the current item count. filters is null until onInitLoaded or restored state sets it, so the
 * click and search handlers that read it depend on the init reply having arrived first.
 */
package core.schoox.goalListing;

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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.content_library.ContentCategoryFragment;
import core.schoox.content_library.Category;
import core.schoox.content_library.ContentItem;
import core.schoox.filters.FilterGroup;
import core.schoox.filters.FilterOption;
import core.schoox.filters.FiltersResponse;
import core.schoox.filters.LabelAdapter;
import core.schoox.filters.SearchFilter;
import core.schoox.filters.SortingFilterDialog;
import core.schoox.organize_filters.Activity_OrganizeFilters;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.decoration.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class GoalListingFragment extends CategoryFragment implements ContentCategoryFragment.CategoryListener, GoalListingCallback, SortingFilterDialog.OnFiltersSubmitListener, GoalProgressAdapter.OnProgressClickListener {


	/**
	 * Shared request state. Each GoalsListTask reads its key, category and organization ids from
	 * it when constructed, so edits made afterwards reach only later requests.
	 */
	private SearchFilter filters;
	private ArrayList<FilterGroup> goalFilters;

	private ImageView filterButton, shareButton;
	private EditText searchField;
	private Handler handler;
	/**
	 * The earliest time, in ms, that a delayed search may run. Each qualifying keystroke moves it
	 * one second past that keystroke.
	 */
	private long lastSearchTime;
	/**
	 * hasMore holds the last page's "more" flag and gates loadMore. twoColumn picks a grid width
	 * of 2 or 1.
	 */
	private boolean hasMore, twoColumn;
	// True when filters and groups were restored from saved state and must survive the init load
	private boolean restoredState;

	private RecyclerView goalsGrid, summaryList;
	private GoalProgressAdapter memberAdapter;
	private ProgressBar progressBar;
	private LinearLayout teamPanel;
	private RelativeLayout topBar;
	private TextView emptyText;
	private LinearLayout emptyView;
	private static String searchTag = "closed";

	// Currently loaded members
	private ArrayList<Assignee> members;

	/**
	 * Labels for the current selections, rebuilt by updateSummary and shown in summaryList.
	 */
	private ArrayList<FilterOption> summaryItems;
	private LabelAdapter summaryAdapter;

	/**
	 * Repeats the current filters from offset 0, which replaces members in onListLoaded.
	 */
	private void reloadGoals() {
		setLoading(true);
		new GoalsListTask("teams-goals", 0, filters, this).execute("");

	}

	private void setupViews(View view) {
		Context c = getContext();


		shareButton = view.findViewById(ViewIds.share_button);
		// Tints the share button with the academy theme color at setup; updateSummary later
		// controls its visibility.
		SchooxUtils.setTint(shareButton, Application_Schoox.getInstance().getAcademy().getThemeColor());

		filterButton = view.findViewById(ViewIds.filter_button);
		filterButton.setBackground(ContextCompat.getDrawable(c, DrawableIds.filter_button_background));


		progressBar = view.findViewById(ViewIds.progress_bar);
		emptyView = view.findViewById(ViewIds.empty_view);
		emptyText = view.findViewById(ViewIds.empty_text);
		teamPanel = view.findViewById(ViewIds.team_panel);
		teamPanel = view.findViewById(ViewIds.team_panel);
		summaryList = view.findViewById(ViewIds.summary_list);
		topBar = view.findViewById(ViewIds.top_bar);

		searchField = view.findViewById(ViewIds.search_field);

		// Placeholder hint
		searchField.setHint(SchooxUtils.translate("Search"));

		// Attach an OnTextChangeListener with a one second delay
		searchField.setTag(searchTag);
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count) {
				// Allow search to happen if the input length is > 3 or if it's cleared completely
				if ((s.length() > 3 || s.length() == 0) && memberAdapter != null) {
					// Only the last keystroke's runnable gets to search. Example: keystrokes at 0
					// ms and 400 ms set lastSearchTime to 1000 and then 1400. The runnable firing
					// at 1000 sees 1000 < 1400 and skips; the one firing at 1400 runs.
					lastSearchTime = System.currentTimeMillis() + 1000;
					handler.postDelayed(new Runnable() {
						public void run() {
							if (System.currentTimeMillis() >= lastSearchTime) {
								searchMembers(s.toString());
							}
						}
					}, 1000);
				}
			}
		});


		goalsGrid = view.findViewById(ViewIds.goals_grid);
		// A layout that contains the marker view gives two columns; any other layout gives one.
		twoColumn = view.findViewById(ViewIds.two_column_marker) != null;

		// Initialize the member adapter
		memberAdapter = new GoalProgressAdapter();
		memberAdapter.setOnProgressClickListener(this);
		goalsGrid.setAdapter(memberAdapter);

		// Set up the GridLayoutManager for one or two columns
		int columns = twoColumn ? 2 : 1;
		final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), columns);
		// With two columns, the trailing loading row spans both columns and every other row spans
		// one. Example: 5 items plus the loader gives position 5 a span of 2.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Span the last item (loading view) across all columns
				return (memberAdapter.isLoadingMore() && position == memberAdapter.getItemCount() - 1) ? columns : 1;
			}
		});
		goalsGrid.setLayoutManager(gridLayoutManager);

		// Add spacing decoration
		GridSpacingDecoration spacingDecoration = new GridSpacingDecoration(columns, SchooxUtils.dpToPxForContext(getContext(), 6), true);
		goalsGrid.addItemDecoration(spacingDecoration);

		// Add scroll listener for pagination
		goalsGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Example: with 20 items and position 15 the last visible one, 20 <= 20 holds, so
				// loadMore(20) asks for the page starting at offset 20.
				int itemCount = gridLayoutManager.getItemCount();

				// Trigger loadMore() when the last item is near
				if (itemCount <= gridLayoutManager.findLastVisibleItemPosition() + 5 && !memberAdapter.isLoadingMore()) {
					loadMore(itemCount);
				}
			}
		});

		if (shareButton != null) {
			shareButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog gets filters.copy() and a new list holding goalFilters' entries.
					// Its result comes back only through onFiltersSubmitted.
					showDialog(SortingFilterDialog.newInstance(filters.copy(), new ArrayList<>(goalFilters), "", "", ""));
				}
			});
		}
		filterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the organization filter screen preset with the four current ids.
				// onActivityResult matches the reply by request code 4520.
				Intent intent = new Intent(getActivity(), Activity_OrganizeFilters.class);
				Bundle bundle = new Bundle();
				bundle.putString("page_type", "goals_listing");
				bundle.putString("org_filter_type_id", filters.getSType());
				bundle.putString("org_filter_above_unit_id", filters.getSAboveUnit());
				bundle.putString("org_filter_unit_id", filters.getSUnit());
				bundle.putString("org_filter_job_id", filters.getSJob());
				intent.putExtras(bundle);
				startActivityForResult(intent, 4520);
			}
		});


	}

	private void loadMore(int offset) {
		// Prevents overlapping page requests. It does nothing while a page is loading or after a
		// reply reported no more pages. The loader row shown here is cleared in onListLoaded.
		if (!memberAdapter.isLoadingMore()&& hasMore) {
			// Show loading view
			memberAdapter.setLoadingMore(true);
			memberAdapter.notifyDataSetChanged();

			// Load more members from backend
			new GoalsListTask("teams-goals", offset, filters, this).execute("");
		}
	}
	public static GoalListingFragment newInstance() {
		GoalListingFragment fragment = new GoalListingFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	private void applyFilters(SearchFilter filters) {
		// Replaces the shared filters and reloads from offset 0 with the summary rebuilt.
		this.filters = filters;
		setLoading(true);
		updateSummary(this.filters,goalFilters);
		new GoalsListTask("teams-goals", 0, this.filters, this).execute("");
	}

	private void searchMembers(String newText) {
		setLoading(true);
		// Writes the text into the shared filters, so later pages and filter reloads keep this
		// search term.
		filters.setKey(newText);
		new GoalsListTask("teams-goals", 0,filters, this).execute("");
	}

	private void updateSummary(SearchFilter filters, ArrayList<FilterGroup> sortingFiltering) {
		// The share button appears only when the init reply supplied sorting or filter groups.
		if (sortingFiltering == null || sortingFiltering.isEmpty()) {
			shareButton.setVisibility(View.GONE);
		} else {
			shareButton.setVisibility(View.VISIBLE);
		}

		// Labels are built from the current attribute values matched against the groups.
		summaryItems = FilterGroup.buildSelectedOptions(filters.getAttributes(), sortingFiltering);
		// bindLabels runs only when the filter button is visible, which onInitLoaded allows only
		// for an organizational view.
		if (filterButton.getVisibility() == View.VISIBLE) {
			filters.bindLabels(summaryItems, filterButton);
		}

		if (!summaryItems.isEmpty()) {
			summaryList.setVisibility(View.VISIBLE);
			// A new adapter and layout manager are attached on every call.
			summaryAdapter = new LabelAdapter();
			LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

			summaryList.setNestedScrollingEnabled(false);
			summaryList.setLayoutManager(layoutManager);
			summaryList.setAdapter(summaryAdapter);

			summaryAdapter.setItems(summaryItems);
		} else {
			summaryList.setVisibility(View.GONE);
		}
	}



	private void setLoading(boolean loading) {
		// Showing the spinner hides the grid and the empty view. Hiding it shows nothing else, so
		// onListLoaded must decide which of the two to reveal.
		if (loading) {
			progressBar.setVisibility(View.VISIBLE);
			goalsGrid.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}



	@Override
	public void onListLoaded(String result, int offset) {
		setLoading(false);
		// A null page covers both a failed request and an unparsable reply. In either case offset
		// 0 shows the empty message, and a later page only removes the loader row.
		AssigneeListingPage page = AssigneeListingPage.fromJson(result);

		if (page == null) {
			SchooxUtils.showNetworkError(getActivity());
			hasMore = false;
			if (offset == 0) {
				emptyView.setVisibility(View.VISIBLE);
				emptyText.setText(SchooxUtils.translate("No employees to show"));
				goalsGrid.setVisibility(View.INVISIBLE);
			} else {
				memberAdapter.setLoadingMore(false);
				memberAdapter.notifyDataSetChanged();
			}
			return;
		}

		hasMore = page.isMore();

		// The server can ask the user to pick filters or search first. The grid is hidden, and
		// hasMore keeps the page's value.
		if (page.isShowMessage()) {
			emptyView.setVisibility(View.VISIBLE);
			emptyText.setText(SchooxUtils.translate("Please choose the organization filters or the search field \n to find members of your Academy."));
			goalsGrid.setVisibility(View.GONE);

		} else if (page.getUsers() == null || page.getUsers().isEmpty()) {
			// An empty page ends paging; the empty message replaces the grid only on the first
			// page.
			hasMore = false;
			if (offset == 0) {
				emptyView.setVisibility(View.VISIBLE);
				emptyText.setText(SchooxUtils.translate("No employees to show"));
				goalsGrid.setVisibility(View.INVISIBLE);
			} else {
				memberAdapter.setLoadingMore(false);
				memberAdapter.notifyDataSetChanged();
			}

		} else {
			emptyView.setVisibility(View.INVISIBLE);
			goalsGrid.setVisibility(View.VISIBLE);
			// Update the adapter data
			memberAdapter.setLoadingMore(false);

			// Offset 0 replaces the list; later pages append to it before the whole list is handed
			// to the adapter.
			if (offset == 0) {
				members = page.getUsers();
			} else {
				members.addAll(page.getUsers());
			}
			memberAdapter.setSummaries(members);

		}
	}

	@Override
	public void onFiltersSubmitted(SearchFilter filters, ArrayList<FilterGroup> sortingFiltering) {
		// The summary is rebuilt from goalFilters, the groups kept from the init reply, not from
		// the sortingFiltering argument.
		this.filters = filters;
		// The share button is marked selected after every submit.
		shareButton.setSelected(true);
		setLoading(true);
		updateSummary(this.filters, goalFilters);
		new GoalsListTask("teams-goals", 0, this.filters, this).execute("");
	}

	@Override
	public void onProgressClick(Assignee assignee) {
		Intent goalsIntent= new Intent(getActivity(), Activity_TeamGoals.class);
		Bundle b = new Bundle();
		b.putSerializable("users_team_goals", assignee);
		goalsIntent.putExtras(b);
		startActivity(goalsIntent);
	}

	@Override
	public void onInitLoaded(String response) {
		// A null parse result sends control to the failure branch below.
		FiltersResponse fr= FiltersResponse.parseFullResponse(response);

		if (fr != null) {
			// Filters restored from saved state stay as they are; otherwise the reply's values are
			// used, or a new SearchFilter when it has none.
			if (!restoredState) {
				this.filters = fr.getValues() !=null? fr.getValues() : new SearchFilter();
			}
			if(fr.isOrganizational()) {
				if (!restoredState) {
					filters.fillDefaultsFromProfile();
				}
				// If all four ids are "0", the button is unselected with the default tint. Any
				// other value selects it and tints it with the theme color.
				if ((filters.getSType().equalsIgnoreCase("0")) && (filters.getSAboveUnit().equalsIgnoreCase("0"))
						&& (filters.getSUnit().equalsIgnoreCase("0")) && (filters.getSJob().equalsIgnoreCase("0"))) {
					filterButton.setSelected(false);
					filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.filter_default_tint)));
				} else {
					filterButton.setSelected(true);
					SchooxUtils.setTint(filterButton, Application_Schoox.getInstance().getAcademy().getThemeColor());
				}
			}

			filterButton.setVisibility(fr.isOrganizational()? View.VISIBLE: View.GONE);

			if (fr.getFilters() != null) {
				// Restored groups are kept unless they are missing or empty, in which case the
				// reply's groups replace them.
				if (!restoredState || goalFilters == null || goalFilters.isEmpty()) {
					goalFilters = fr.getFilters();
				}
				teamPanel.setVisibility(View.VISIBLE);
				updateSummary(this.filters, goalFilters);
			} else {
				teamPanel.setVisibility(View.GONE);
			}

			// The request uses this.filters: the response's values or their fallback, or the
			// restored filters as they are.
			new GoalsListTask("teams-goals", 0, this.filters, this).execute("");

		} else {
			setLoading(false);
			SchooxUtils.showNetworkError(getActivity());
			// Resetting filters to a new object keeps later handlers from reading a null filters
			// object after this failure.
			filters = new SearchFilter();
			filterButton.setVisibility(View.GONE);
			teamPanel.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			emptyText.setText(SchooxUtils.translate("No employees to show"));
			goalsGrid.setVisibility(View.INVISIBLE);

		}
	}

	@Override
	public String getDialogTitle() {
		// Returns "teams-goals" only when the academy has team goals enabled, otherwise "".
		return Application_Schoox.getInstance().getAcademy().hasTeamGoals()? "teams-goals": "";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// 4520 is the request code used when the filter button opens the organization screen.
			// Any extra the result lacks is set to "".
			if (requestCode == 4520) {
				if (data != null && data.getExtras() != null) {
					filters.setSType(data.getExtras().getString("org_filter_type_id", ""));
					filters.setSAboveUnit(data.getExtras().getString("org_filter_above_unit_id", ""));
					filters.setSUnit(data.getExtras().getString("org_filter_unit_id", ""));
					filters.setSJob(data.getExtras().getString("org_filter_job_id", ""));
					filters.setSTypeValue(data.getExtras().getString("org_filter_type_title", ""));
					filters.setSAboveUnitValue(data.getExtras().getString("org_filter_above_unit_title", ""));
					filters.setSUnitValue(data.getExtras().getString("org_filter_unit_title", ""));
					filters.setSJobValue(data.getExtras().getString("org_filter_job_title", ""));
					// Uses the same all-"0" test as onInitLoaded before the summary is rebuilt and
					// the goals reloaded.
					if ((filters.getSType().equalsIgnoreCase("0")) && (filters.getSUnit().equalsIgnoreCase("0")) && (filters.getSAboveUnit().equalsIgnoreCase("0")) && (filters.getSJob().equalsIgnoreCase("0"))) {
						filterButton.setSelected(false);
						filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.filter_default_tint)));
					} else {
						filterButton.setSelected(true);
						SchooxUtils.setTint(filterButton, Application_Schoox.getInstance().getAcademy().getThemeColor());

					}
					updateSummary(filters , goalFilters);
					reloadGoals();
				}
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


			View view = inflater.inflate(LayoutIds.fragment_goal_listing, null);
			setupViews(view);
			this.handler = new Handler();
			// Fresh empty lists come first, so a new start has non-null state; restored values
			// then replace them.
			goalFilters = new ArrayList<>();
			members = new ArrayList<>();
			if (savedInstanceState != null) {
				// After recreation the saved filters replace the fresh defaults, and InitViewTask
				// keeps them when its response arrives.
				this.goalFilters = (ArrayList<FilterGroup>) savedInstanceState.getSerializable("filteringSortingList");
				this.filters = (SearchFilter) savedInstanceState.getSerializable("preSetValuesGoals");
			}
			// Set only when saved state actually held filters, so a saved bundle without them
			// still takes the reply's values.
			restoredState = savedInstanceState != null && this.filters != null;
			setLoading(true);
			// No list request is made here; the first GoalsListTask starts only from onInitLoaded.
			new InitViewTask("teams-goals",this).execute("");


			return view;
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read back in onCreateView.
		outState.putSerializable("filteringSortingList", this.goalFilters);
		outState.putSerializable("preSetValuesGoals", this.filters);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBlockCategoryChanged(ContentItem block, Category newCategory, int catPosition) {
		super.onBlockCategoryChanged(block, newCategory, catPosition);
		// Stores the new category's web id in the shared filters and reloads from offset 0 through
		// applyFilters.
		this.filters.setCategory(newCategory.getWebId());

		applyFilters(this.filters);
	}

	@Override
	public void onBlocksUpdated(List<ContentItem> blocks) {
	}

}
