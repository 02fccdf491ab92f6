/*
 * Lists career paths loaded through CareerPathListViewModel, and on a tap either reports the
 * career to a listener or opens its members listing. onCreateView reads the arguments, builds the
 * list, starts a load with the default sort key and observes the results, the errors and the
 * loading state. Each non-empty batch builds a new EmployeeAdapter, sorted by slot 0 of sortings
 * and filtered by the current search text; later keystrokes filter that adapter again. The sort
 * button stays unclickable until such a batch arrives; it then opens SortDialogFragment, whose
 * result sorts the adapter again and recolors the button.
 */
package core.schoox.dashboard.employees.career_path;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.Career;
import core.schoox.dashboard.employees.member.EmployeeAdapter;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own sort-result listener and list click listener, and it passes itself to
 * SortDialogFragment and EmployeeAdapter through the fragment field.
 */
public class CareerPathsFragment extends Fragment implements SortDialogFragment.OnSortingAppliedListener, EmployeeAdapter.EmployeeClickListener {
    private RecyclerView recyclerView;
    /**
     * When true, a tap reports the career to the listener instead of opening the members listing,
     * and the list loses its margins.
     */
    private boolean isPicker;

    private EmployeeAdapter adapter;

    private ImageView sortButton;
    private EditText searchBox;
    private RelativeLayout emptyView;
    private ProgressBar progressBar;
    private View rootView;
    private Handler handler;
    private int acadId;
    private Application_Schoox app;
    /**
     * Set to this in onCreateView, so the anonymous listeners can pass the fragment where this
     * would mean the inner class.
     */
    private CareerPathsFragment fragment;


    private CareerPathListViewModel viewModel;

    /**
     * Only slot 0 is read: its key goes to the first load and to sortCareers. It is replaced
     * whenever a sort is applied.
     */
    private List<S_Sorting> sortings;
    private OnCareerSelectedListener listener;
private Button emptyButton;

/**
 * isPicker travels in the arguments, so a fragment recreated by the system keeps it. The listener
 * is only a field, so a recreated fragment takes the host activity when that is a listener.
 */
public static CareerPathsFragment newInstance(String type, int acadId, boolean isPicker, OnCareerSelectedListener listener) {
    CareerPathsFragment fragment = new CareerPathsFragment();
    Bundle args = new Bundle();
    args.putString("type", type);
    args.putInt("acadId", acadId);
    args.putBoolean("isPicker", isPicker);
    fragment.setArguments(args);
    fragment.listener = listener;
    return fragment;


}

    /**
     * The default is key "name" with order 2. sortCareers treats any order except 1 as ascending,
     * so the first list is sorted with Career.NAME_ASCENDING.
     */
    private void addDefaultSorting() {
        sortings = new ArrayList<>();
        sortings.add(0, new S_Sorting(2, "name", 0));
    }

    /**
     * Shows the dialog on the activity's fragment manager with the current sortings, and names
     * this fragment as the one that gets onSortingApplied.
     */
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogFragment myNewFragmentDialog = SortDialogFragment.newInstance(sortings, fragment);
            myNewFragmentDialog.show(getActivity().getSupportFragmentManager(), "dialogCareerDashboardSorting");
        }
    };
    /**
     * In picker mode the listener must be set, either by newInstance or by the host activity.
     * Otherwise the career's id and name travel as extras named careerId and careerName.
     */
    @Override
    public void onEmployeeClick(Career employee) {
if (isPicker) {
    listener.onCareerSelected(employee);
} else {



        Intent intent = new Intent(getActivity(), Activity_CareerPathsDashboardMembersListing.class);

        Bundle bundle = new Bundle();
        bundle.putInt("careerId", employee.getCareerId());
        bundle.putString("careerName", employee.getName());
        intent.putExtras(bundle);

        getActivity().startActivity(intent);
    }



    }

    /**
     * Adapter callback; it shows the empty view but leaves the list's visibility as it is.
     */
    @Override
    public void onEmptyResult() {
        emptyView.setVisibility(View.VISIBLE);

    }

    /**
     * The list is copied, so a later edit to the dialog's list does not change this one. Only slot
     * 0 reaches the adapter's sort, and the next result batch also sorts by it through
     * sortCareers. In the default state the button gets the neutral tint; otherwise it is tinted
     * with the academy theme color.
     */
    @Override
    public void onSortingApplied(List<S_Sorting> filterList, boolean isDefault) {
        sortButton.setSelected(!isDefault);
        sortings = new ArrayList<>(filterList);
        if (adapter != null) {
            adapter.sort(filterList.get(0));

        }
        sortButton.setSelected(!isDefault);

        if (isDefault) {sortButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.default_filter_tint)));} else {
            SchooxUtils.setTint(sortButton, Application_Schoox.getInstance().getAcademy().getThemeColor());
        }
    }

    /**
     * Adapter callback; it hides the empty view.
     */
    @Override
    public void onResultsFound() {
        emptyView.setVisibility(View.GONE);

    }

    /**
     * The fragment field, arguments and listener are set first, because the observers and the
     * click listeners created below read them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SchooxUtils.logDebug("onCreateView");
        fragment = this;
        rootView = inflater.inflate(LayoutIds.fragment_career_paths, container, false);
        handler = new Handler();
        acadId = getArguments().getInt("acadId");
        isPicker = getArguments().getBoolean("isPicker");
        if (listener == null && getActivity() instanceof OnCareerSelectedListener) {
            listener = (OnCareerSelectedListener) getActivity();
        }

        sortButton = rootView.findViewById(ViewIds.filter_button);
        sortButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.filter_button_background));
        recyclerView = rootView.findViewById(ViewIds.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        //setting divider
        DividerItemDecoration itemDecor = new DividerItemDecoration(getActivity(), layoutManager.getOrientation());
        itemDecor.setDrawable(ContextCompat.getDrawable(getActivity(), DrawableIds.list_divider));
        recyclerView.addItemDecoration(itemDecor);

progressBar = rootView.findViewById(ViewIds.progress_bar);
        emptyView = rootView.findViewById(ViewIds.results_not_found);

        searchBox = rootView.findViewById(ViewIds.search);
        searchBox.setHint(SchooxUtils.translate("Search"));
        searchBox.setTypeface(SchooxUtils.typeface);

        emptyButton = rootView.findViewById(ViewIds.no_results_button);
        emptyButton.setText(SchooxUtils.translate("No careers to show"));
        emptyButton.setTypeface(SchooxUtils.typeface);


        sortButton.setOnClickListener(sortClickListener);




        // The load below uses this application's academy id, not the acadId argument.
        app = (Application_Schoox) getActivity().getApplication();

        // Disabled until a non-empty batch arrives, so the sort dialog opens only when there is an
        // adapter to sort.
        sortButton.setClickable(false);
        viewModel = ViewModelProviders.of(this).get(CareerPathListViewModel.class);

        addDefaultSorting();
        // The sort key comes from the default slot 0; the other numbers are passed as they stand.
        viewModel.loadCareerPaths(app.getAcademy().getId(), 3, sortings.get(0).getKey(), 0, 0, searchBox.getText().toString().trim());

        viewModel.careerPaths.observe(getViewLifecycleOwner(), new Observer<List<Career>>() {
            @Override
            public void onChanged(List<Career> careerPaths) {
                // An empty batch keeps any earlier adapter but hides the list and leaves the sort
                // button as it was.
                if (careerPaths.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {

                    // A new adapter for each batch. sortCareers sorts in place, so the list held
                    // by the view model is reordered as well.
                    adapter = new EmployeeAdapter(getActivity(), sortCareers(careerPaths, sortings.get(0)) , true, fragment);
                    recyclerView.setAdapter(adapter);
                    sortButton.setClickable(true);

                    // Applies the current search text to the new adapter, so a reload keeps the
                    // filter the user typed.
                    if (searchBox != null && searchBox.getText() != null) {
                        adapter.filter(searchBox.getText().toString());

                    }
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    if (isPicker) {


                        // The cast expects the list's parent to give it margin params; picker mode
                        // sets all four margins to zero.
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();

                        // Set margins (left, top, right, bottom)
                        params.setMargins(0, 0, 0, 0);

                        recyclerView.setLayoutParams(params);
                    }

                }
            }
        });

viewModel.errorCode.observe(getViewLifecycleOwner(), new Observer<Integer>() {
    @Override
    public void onChanged(Integer code) {

        // Every error code leads to the same network error message.
        SchooxUtils.showNetworkError(getActivity());
    }
});

        // The empty view is shown when loading ends only if no careers are loaded, so the order in
        // which this observer and the results observer fire does not change the state on screen.
        viewModel.isLoading.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                // While loading, the progress bar replaces the list; afterwards the list is shown
                // again, even before the results observer decides about an empty batch.
                progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
                List<Career> loaded = viewModel.careerPaths.getValue();
                boolean noCareers = loaded == null || loaded.isEmpty();
                emptyView.setVisibility(!isLoading && noCareers ? View.VISIBLE : View.GONE);
            }
        });

        //Check every keystroke on search box
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter is null before the first non-empty batch, so typing takes effect
                // only when that batch applies the box's text.
                if (adapter != null) {
                    adapter.filter(searchBox.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return rootView;
    }


    /**
     * Sorts the given list in place and returns the same list. Only the key "name" is handled:
     * order 1 uses Career.NAME_DESCENDING, and any other order, such as the default 2, uses
     * NAME_ASCENDING. Any other key returns the list unchanged.
     */
    public List<Career> sortCareers(List<Career> careers, S_Sorting sorting) {
        String key = sorting.getKey();
        switch (key) {

            case "name":
                if (sorting.getOrder() == 1) {
                    Collections.sort(careers, Career.NAME_DESCENDING);
                } else {
                    Collections.sort(careers, Career.NAME_ASCENDING);
                }
                return careers;


        }
        return careers;
    }

    /**
     * Implemented by whoever uses this list as a picker; it gets the tapped career in place of the
     * members listing.
     */
    public interface OnCareerSelectedListener {
        void onCareerSelected(Career career);
    }
}
