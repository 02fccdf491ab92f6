/*
 * Hosts a one-page ViewPager holding an EmployeeListFragment and acts as that list's callback,
 * turning each list request into an EventDetailViewModel.loadEvent call. Each call uses the
 * current filterState, searchText and the academy and event ids. Responses arrive through the view
 * model's static eventUpdate and eventResult LiveData, which this fragment observes. The observers
 * route each response to the list fragment carried inside EventDetails: parsing members, deciding
 * whether more pages exist and refreshing the filter chips. The org filter button opens
 * Activity_OrganizeFilters for a result, stores the returned ids in filterState and reloads the
 * list. The search field reloads only after two seconds without typing.
 */
package core.schoox.dashboard.employees.event;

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

/**
 * A fragment listing the employees of an event.
 * It hosts a view pager with a single employee list and offers
 * organization filters, sort chips and a search field.
 *
 * Features:
 * - Employee list display with filtering and sorting
 * - Search functionality with debouncing
 * - Organization filter integration
 *
 * @see ViewPager.OnPageChangeListener
 * @see EmployeeListFragment.EmployeeListCallback
 */
public class EventMembersFragment extends Fragment implements ViewPager.OnPageChangeListener, EmployeeListFragment.EmployeeListCallback {
    //region view vars
    private View rootView;
    /**
     * Listens for page changes through this fragment's onPageSelected.
     */
    private ViewPager viewPager;
    /**
     * Set by both getItem and instantiateItem, so it also points to the instance the pager
     * restores after recreation.
     */
    private EmployeeListFragment membersFragment;
    //endregion

    //region data vars
    private EventMembersFragment self;
    /**
     * Starts empty and is given to the list fragment as its initial list.
     */
    private List<Member> members;
    /**
     * Taken from the current academy in onCreateView; its four org ids are read again on every
     * load request.
     */
    private SearchFilter filterState;
    /**
     * Starts as "" in onCreateView and is changed only by the debounced search.
     */
    private String searchText;
    /**
     * Read from the arguments on first start, or from saved state after recreation; this also
     * applies to eventType and academyId.
     */
    private int eventId;
    private int eventType;
    private int academyId;
    /**
     * Holds the members parsed from the most recent result only, not the accumulated list.
     */
    private List<Member> employees = new ArrayList<>();
    /**
     * True when the last page size is a multiple of 10.
     */
    private boolean hasMorePages;

    private EventDetailViewModel viewModel;

    // filter vars
    private List<S_Sorting> sortingList;
    private EditText searchField;
    /**
     * The wall-clock time in milliseconds of the last keystroke, which the delayed search
     * runnables compare against.
     */
    public double lastSearchTime;
    /**
     * Rebuilt from scratch on every updateFilterChips call.
     */
    private ArrayList<FilterOption> sortFields;
    private RecyclerView filterChipsList;
    private LabelAdapter sortFieldAdapter;
    private LinearLayout filterChipsLayout;
    private ImageView filterButton;
    private ImageView orgFilterButton;
    //endregion

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        // A no-op listener, so taps on the filter button have no effect.
        @Override
        public void onClick(View view) {
        }
    };

    private void initSortingList() {
        sortingList = new ArrayList<>();
    }

    /**
     * A tab value of "members" makes onActivityCreated select page 0.
     */
    public static EventMembersFragment newInstance(String tab, int academyId, int eventId, int eventType) {
        Bundle b = new Bundle();

        EventMembersFragment f = new EventMembersFragment();

        b.putString("selectedTab", tab);
        b.putInt("academyId", academyId);
        b.putInt("eventId", eventId);
        b.putInt("eventType", eventType);
        f.setArguments(b);
        return f;
    }

    /**
     * Builds one chip per sorting entry that has a non-empty key. Only the entry at position 0
     * gets an orientation: order 1 gives ASC and any other order gives DESC. The list and the org
     * filter button are then passed to filterState.bindLabels. The chip row is shown only when the
     * list ends up non-empty.
     */
    private void updateFilterChips() {
        sortFields = new ArrayList<>();

        // region add sorting chip
        if (sortingList != null && !sortingList.isEmpty()) {
            for (S_Sorting s : sortingList) {
                if (!StringUtils.isNullOrEmpty(s.getKey())) {
                    FilterOption sortChip = new FilterOption();
                    sortChip.setFilterId(s.getKey());
                    if (s.getPosition() == 0) {
                        String orientation = "";
                        if (s.getOrder() == 1) {
                            orientation = "ASC";
                        } else {
                            orientation = "DESC";
                        }
                        sortChip.setOrientation(orientation);
                    }
                    sortFields.add(sortChip);

                    // Each added sort chip tints the filter button with the academy's theme color.
                    SchooxUtils.setTint(filterButton, Application_Schoox.getInstance().getAcademy().getThemeColor());
                }
            }
        }
        //endregion
        // filterui bind
        if (filterState != null) {
            filterState.bindLabels(sortFields, orgFilterButton);
        }
        if (sortFields != null && !sortFields.isEmpty()) {
            // The chip adapter and layout manager are created once and then reused with new items.
            if (sortFieldAdapter == null) {
                sortFieldAdapter = new LabelAdapter();
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                filterChipsList.setNestedScrollingEnabled(false);
                filterChipsList.setLayoutManager(layoutManager);
                filterChipsList.setAdapter(sortFieldAdapter);
            }
            sortFieldAdapter.setItems(sortFields);
            filterChipsLayout.setVisibility(View.VISIBLE);
        } else {
            filterChipsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        SchooxUtils.logDebug("onPageSelected");
        // Page 0 is the only page, so this refreshes the employee list whenever it is selected.
        if (i == 0) {
            if (membersFragment != null) {
                membersFragment.refreshAdapter();
            }
        }
    }

    @Override
    public void onUnitMembersRequested(EmployeeListFragment fragment, TrainingOption unit, int type) {
        if (fragment == null) {
            return;
        }
        // Always asks for the first page (start 0). The arguments match onAllMembersRequested
        // except for the final flag, which is false here.
        viewModel.loadEvent(
                fragment,
                academyId,
                filterState.getSType(),
                filterState.getSAboveUnit(),
                filterState.getSUnit(),
                filterState.getSJob(),
                0,
                searchText,
                1,
                "name",
                1,
                eventId,
                eventType,
                3,
                false);
    }

    @Override
    public void onAllMembersRequested(EmployeeListFragment fragment) {
        if (fragment == null) {
            return;
        }
        // The same first-page request as onUnitMembersRequested, except the final flag is true.
        // The org filter result and the debounced search also use this method to reload.
        viewModel.loadEvent(
                fragment,
                academyId,
                filterState.getSType(),
                filterState.getSAboveUnit(),
                filterState.getSUnit(),
                filterState.getSJob(),
                0,
                searchText,
                1,
                "name",
                1,
                eventId,
                eventType,
                3,
                true);
    }

    // region structure overrides
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // set adapter
        MembersPagerAdapter adapter = new MembersPagerAdapter(getChildFragmentManager());
        // The pager adapter is set only here, so onCreateView must already have found viewPager.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);

        if (savedInstanceState != null) {
            // reconfigura la posicion del view pager
            int currentPos = savedInstanceState.getInt("selected");
            // Position 0 is the pager's default, so only other positions need restoring.
            if (currentPos != 0) {
                viewPager.setCurrentItem(currentPos);
            }

            // These ids are read from the saved state written by onSaveInstanceState.
            academyId = savedInstanceState.getInt("academyId", 0);
            eventId = savedInstanceState.getInt("eventId", 0);
            eventType = savedInstanceState.getInt("eventType", 0);

        } else if (getArguments() != null) {
            academyId = getArguments().getInt("academyId", 0);
            eventId = getArguments().getInt("eventId", 0);
            eventType = getArguments().getInt("eventType", 0);

            // Only the "members" tab selects a page, and with a single page this is always 0.
            if (getArguments().getString("selectedTab") != null && getArguments().getString("selectedTab").equals("members")) {
                viewPager.setCurrentItem(0);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4520 is the request code used when the org filter button starts
        // Activity_OrganizeFilters.
        if (resultCode == Activity.RESULT_OK && requestCode == 4520) {
            //region Organize Filter

            if (data != null && data.getExtras() != null) {
                // Missing extras are stored as empty strings.
                filterState.setSType(data.getExtras().getString("org_filter_type_id", ""));
                filterState.setSAboveUnit(data.getExtras().getString("org_filter_above_unit_id", ""));
                filterState.setSUnit(data.getExtras().getString("org_filter_unit_id", ""));
                filterState.setSJob(data.getExtras().getString("org_filter_job_id", ""));
                filterState.setSTypeValue(data.getExtras().getString("org_filter_type_title", ""));
                filterState.setSAboveUnitValue(data.getExtras().getString("org_filter_above_unit_title", ""));
                filterState.setSUnitValue(data.getExtras().getString("org_filter_unit_title", ""));
                filterState.setSJobValue(data.getExtras().getString("org_filter_job_title", ""));
                // The filter counts as cleared only when all four ids are "0". Any other value
                // marks the button selected and tints it.
                if (filterState.getSType().equalsIgnoreCase("0") &&
                    filterState.getSUnit().equalsIgnoreCase("0") &&
                    filterState.getSAboveUnit().equalsIgnoreCase("0") &&
                    filterState.getSJob().equalsIgnoreCase("0")) {

                    // ninguno de los filtros de org esta aplicado
                    // cambiar el boton de filtro a deseleccionado
                    orgFilterButton.setSelected(false);
                    orgFilterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(),ColorIds.filter_inactive)));
                } else {
                    // hay uno de los filtros aplicado del filtro de organización
                    // cambiar el boton de filtro a seleccionado
                    orgFilterButton.setSelected(true);
                    SchooxUtils.setTint(orgFilterButton, Application_Schoox.getInstance().getAcademy().getThemeColor());
                }
                // Reloads from the first page with the new filter ids.
                onAllMembersRequested(membersFragment);
            }
            //endregion
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(LayoutIds.fragment_event_members, container, false);

        // The view model is scoped to this fragment, but the LiveData observed below is static on
        // the class.
        viewModel = ViewModelProviders.of(this).get(EventDetailViewModel.class);

        viewPager = (ViewPager) rootView.findViewById(ViewIds.view_pager);
        viewPager.addOnPageChangeListener(this);

        filterButton = (ImageView) rootView.findViewById(ViewIds.filter_button);
        // The filter button starts disabled and hidden, and keeps its no-op listener even after
        // the result observer enables it.
        filterButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.filter_button_background));
        filterButton.setOnClickListener(emptyClickListener);
        filterButton.setEnabled(false);
        filterButton.setVisibility(View.GONE);

        // Kept so the pager adapter can pass this fragment as the list's callback.
        self = this;
        members = new ArrayList<>();
        searchField = (EditText) rootView.findViewById(ViewIds.search_field);

        // region sorting UI
        initSortingList();
        //endregion

        orgFilterButton = (ImageView) rootView.findViewById(ViewIds.org_filter_button);
        orgFilterButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.filter_button_background));
        orgFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), Activity_OrganizeFilters.class);
                Bundle b = new Bundle();
                b.putString("page_type", "dashboard");
                b.putString("org_filter_type_id", filterState.getSType());
                b.putString("org_filter_above_unit_id", filterState.getSAboveUnit());
                b.putString("org_filter_unit_id", filterState.getSUnit());
                b.putString("org_filter_job_id", filterState.getSJob());
                i.putExtras(b);
                startActivityForResult(i, 4520);
            }
        });

        filterChipsLayout = (LinearLayout) rootView.findViewById(ViewIds.filter_chips_layout);
        filterChipsList = (RecyclerView) rootView.findViewById(ViewIds.filter_chips_list);

        // Must be set before any load request. Those requests come from the list fragment's
        // onActivityCreated, which runs after this view has been created.
        filterState = Application_Schoox.getInstance().getAcademy().getSearchFilter();

        // region search field
        searchField.setHint(SchooxUtils.translate("Search"));
        searchField.clearFocus();

        // agrega un listener con delay de 2 segundos
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(final CharSequence text, int i, int i1, int i2) {
                // marca el tiempo de la ultima tecla
                lastSearchTime = System.currentTimeMillis();
                // Each keystroke posts its own runnable; only the last one can find two quiet
                // seconds.
                Handler handler = new Handler();
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        // For example, keys at 0 ms and 1500 ms: the first runnable runs at 2000,
                        // sees 1500 > 0 and skips. The second runs at 3500, sees 1500 > 1500 is
                        // false, and searches with that keystroke's text.
                        if (lastSearchTime > (System.currentTimeMillis() - 2000)) {
                            // typed again within the last 2 seconds, skip this search
                        } else {
                            // no typing during the last 2 seconds, start actual search
                            searchText = text.toString();
                            onAllMembersRequested(membersFragment);
                        }
                    }
                };
                handler.postDelayed(run, 2000);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        //endregion

        EventDetailViewModel.eventUpdate.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<EventDetails>() {
            @Override
            public void onChanged(EventDetails eventDetails) {
                // A start above 0 means a later page, which keeps the current list visible. Only
                // first-page loads switch the list fragment to its spinner.
                if (eventDetails.getStart() > 0) {
                    // do nothing
                } else {
                    if (eventDetails.getFragment() != null) {
                        // notifica al fragment que empiece a hacer una sincronizacion de miembros
                        eventDetails.getFragment().setLoading(true);
                    }
                }
            }
        });

        // Observers are registered on static LiveData with this fragment's view as owner, so they are
        // removed when the view is destroyed.
        EventDetailViewModel.eventResult.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<EventDetails>() {
            @Override
            public void onChanged(EventDetails eventDetails) {
                // The same response string is also read as JSON just below, to get the showMessage
                // flag.
                employees = Member.parseList(eventDetails.getResponse());

                boolean showMessage = false;
                try {
                    JSONObject resultJson = new JSONObject(eventDetails.getResponse());
                    // If the key is missing or the response does not parse, showMessage stays
                    // false.
                    showMessage = resultJson.getBoolean("showMessage");
                } catch (Exception e){
                }

                filterButton.setEnabled(true);
                // For example, 10 or 20 members give true and 7 give false. An empty page gives
                // true as well, but showEmployees turns paging off for empty pages.
                hasMorePages = (employees.size() % 10 == 0);
                // The request's start offset is passed as totalLength, so 0 replaces the list and
                // any other value appends to it.
                eventDetails.getFragment().showEmployees(employees, hasMorePages, showMessage, eventDetails.getStart());
                eventDetails.getFragment().setLoading(false);

                updateFilterChips();
            }
        });


        // Every new view starts with an empty search.
        searchText = "";

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onActivityCreated along with the three ids.
        outState.putInt("selected", viewPager.getCurrentItem()); // position of current page
        outState.putInt("academyId", academyId);
        outState.putInt("eventId", eventId);
        outState.putInt("eventType", eventType);
    }
    // endregion

    @Override
    public void onLoadMoreRequested(EmployeeListFragment fragment, TrainingOption unit, int type, int lastPosition) {
        if (fragment == null) {
            return;
        }

        // Passes the list's item count as the start offset. Every other argument matches the
        // first-page request with the final flag false.
        viewModel.loadEvent(
                fragment,
                academyId,
                filterState.getSType(),
                filterState.getSAboveUnit(),
                filterState.getSUnit(),
                filterState.getSJob(),
                lastPosition,
                searchText,
                1,
                "name",
                1,
                eventId,
                eventType,
                3,
                false);
    }

    @Override
    public void onEmployeeClicked(Member m) {

    }

    /**
     * Every branch removes the list fragment. The type and the child back-stack count only change
     * which line is logged.
     */
    @Override
    public void onBackRequested(EmployeeListFragment fragment, int type) {
        if (type == 2) {
            if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                SchooxUtils.logDebug("has");
                fragment.popFragment();
            } else {
                SchooxUtils.logDebug("has not");
                fragment.popFragment();

            }
        } else {
            if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                SchooxUtils.logDebug("has");
                fragment.popFragment();
            } else {
                SchooxUtils.logDebug("has not");
                fragment.popFragment();
            }
        }
    }

    //region Fragment Pager Adapter
    private class MembersPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        /**
         * FragmentStatePagerAdapter saves and restores page fragments through this fragment's
         * child manager.
         */
        public MembersPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return SchooxUtils.translate("Employees");
                default:
                    return "";
            }
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // showHeader false, a null unit and type -1 make the list request all members
                    // on start, with this fragment as its callback.
                    membersFragment = EmployeeListFragment.newInstance(1, false, null, -1, members, false, self);
                    return membersFragment;
                default:
                    return null;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the parent class can return a restored fragment without calling
            // getItem, so the reference is refreshed here too.
            Object item = super.instantiateItem(container, position);
            if (position == 0 && item instanceof EmployeeListFragment) {
                membersFragment = (EmployeeListFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            // The pager always has exactly one page.
            return 1;
        }
    }
    //endregion
}
