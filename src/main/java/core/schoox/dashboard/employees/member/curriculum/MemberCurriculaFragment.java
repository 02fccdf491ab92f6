/*
 * Shows one member's curricula as a paged, searchable, sortable and filterable list, with an
 * optional header holding the member's name, photo, hours, curricula count and rate. All loading
 * goes through CurriculumActionViewModel: loadCurricula sends the current sortings, category,
 * search text and offset, and the detail observer feeds each page to handleCurricula. An offset of
 * 0 replaces the list and any other offset appends to it. Sort, filter, search, mark-completion
 * and tools results all end by reloading from offset 0. The mark-completion options show only when
 * the dashboard is not the user's own, canShow is set, and at least one mark flag is set.
 */
package core.schoox.dashboard.employees.member.curriculum;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.Activity_DashboardCurriculumTools;
import core.schoox.dashboard.employees.curricula_steps.Activity_CurriculaSteps;
import core.schoox.dashboard.employees.member.FilterSortDialog;
import core.schoox.dashboard.employees.member.ItemListDialog;
import core.schoox.dashboard.employees.member.MarkCompletionSheet;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.profile.ProfileLauncher;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MemberCurriculaFragment extends Fragment implements MemberCurriculaAdapter.OnCurriculumActionListener, FilterSortDialog.FilterListener, AlertDialogFragment.OnDialogListener, MarkCompletionSheet.OnOptionSelectedListener, ItemListDialog.OnRateSelectedListener {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MemberCurriculaAdapter adapter;
    private ProgressBar progressBar;
    private RelativeLayout contentLayout;
    private RelativeLayout emptyLayout;
    private FrameLayout optionsContainer;
    private Application_Schoox app;
    private long memberId;
    private String photoUrl;
    private String firstName;
    private String lastName;
    private String hours;
    /**
     * Count shown in the header, taken from the fragment arguments rather than from the loaded
     * list.
     */
    private int curriculaCount;
    private int rate;
    private int defaultFilter;
    /**
     * Category sent with every load. 0 leaves the filter button unselected, and any other value
     * marks it selected.
     */
    private int filterCategory;
    /**
     * Always three entries once initSortings has run: index 0 is the name sort, index 1 the status
     * entry, and index 2 the registered-events entry. loadCurricula reads them by these positions.
     */
    private List<S_Sorting> sortings;
    private CurriculumActionViewModel viewModel;
    private EditText searchInput;
    private TextView hoursText;
    private TextView curriculaCountText;
    private TextView rateText;
    private TextView nameText;
    private RoundedImageView photo;
    /**
     * Set at the end of onCreateView and passed to the dialogs as their listener, so the click
     * listeners rely on the view having been created.
     */
    private MemberCurriculaFragment self;
    private boolean canMark;
    private boolean canMarkRequired;
    private boolean canShow;
    private ImageView sortButton;
    private ImageView filterButton;
    private boolean embedded;
    /**
     * Accumulated rows across pages. A page at offset 0 replaces this reference with the page's
     * own list, and later pages are appended to that list.
     */
    private List<CurriculumItem> items = new ArrayList<>();
    /**
     * Taken from the last page's "more" flag and cleared on empty or failed pages. loadMore does
     * nothing while it is false.
     */
    private boolean hasMore;
    private String searchText = "";
    /**
     * Wall-clock time before which a pending delayed search must not run. Each accepted keystroke
     * moves it forward.
     */
    private long searchDeadline;
    private Handler handler;
    private boolean isMyDashboard;
    private boolean adapterCreated = false;

    public MemberCurriculaFragment() {
        this.filterCategory = 0;
        // The no-argument Handler binds to the looper of the thread that builds the fragment, and
        // the delayed search runs there.
        this.handler = new Handler();
    }

    /**
     * Needs the header views found in onCreateView. It is rebound on every detail result, so the
     * header always shows the argument values. The photo falls back to the placeholder drawable
     * when loading fails, and tapping it opens the member's profile.
     */
    private void bindHeader() {
        String fullName = firstName + " " + lastName;
        nameText.setText(fullName);
        nameText.setTypeface(SchooxUtils.typeface);
        Picasso.get().load(photoUrl).error(DrawableIds.photoPlaceholder).into(photo);
        photo.setOnClickListener(view -> ProfileLauncher.launchProfile(getContext(),memberId));
        hoursText.setText(hours);
        hoursText.setTypeface(SchooxUtils.typeface);
        curriculaCountText.setTypeface(SchooxUtils.typeface);
        curriculaCountText.setText(String.format("%d", curriculaCount));
        String rateText = rate + "%";
        this.rateText.setText(rateText);
        this.rateText.setTypeface(SchooxUtils.typeface);
    }

    /**
     * Needs initSortings, app and viewModel to be set first. The direction is "DESC" when the name
     * sort's order is 0 and "ASC" otherwise, and its key becomes the sort field. The status and
     * registered-events orders are passed as separate values. The refresh flag is true for every
     * reload from offset 0 and false only for paging.
     */
    private void loadCurricula(int offset, int category, boolean refresh) {
        viewModel.loadDetail(
                app.getAcademy().getId(),
                category,
                memberId,
                sortings.get(1).getOrder(),
                sortings.get(2).getOrder(),
                sortings.get(0).getOrder() == 0 ? "DESC" : "ASC",
                sortings.get(0).getKey(),
                searchText,
                offset,
                3,
                false,
                isMyDashboard,
                refresh
        );
    }

    /**
     * For brand indexes 6, 11 and 3, the status entry starts from 1 instead of the defaultFilter
     * argument. The indexes 0, 1 and 2 must keep this order because loadCurricula reads entries by
     * position.
     */
    private void initSortings() {
        sortings = new ArrayList<>();
        sortings.add(0, new S_Sorting(1, "name", 0));
        if (SchooxUtils.getBrandIndex(app) == 6 || SchooxUtils.getBrandIndex(app) == 11 || SchooxUtils.getBrandIndex(app) == 3) {
            sortings.add(1, new S_Sorting(1, "status", 3));
        } else {
            sortings.add(1, new S_Sorting(defaultFilter, "status", 3));
        }
        sortings.add(2, new S_Sorting(1, "onlyUserRegisteredEvents", 4));
    }

    private void loadMore(int offset) {
        // The footer doubles as an in-flight marker: while it is shown, further scroll events do
        // not start another request for the same offset.
        if (!adapter.isShowFooter() && hasMore) {
            adapter.setShowFooter(true);
            adapter.notifyDataSetChanged();
            loadCurricula(offset, filterCategory, false);
        }
    }

    /**
     * Same as createFragmentWithFlags with isMyDashboard set to false.
     */
    public static MemberCurriculaFragment createFragment(
            Long memberId,
            String photoUrl,
            String firstName,
            String lastName,
            String hours,
            int curricula,
            int rate,
            boolean embedded,
            boolean canMark,
            boolean canMarkRequired,
            boolean canShow,
            int defaultFilter
    ) {
        return createFragmentWithFlags(memberId, photoUrl, firstName, lastName, hours, curricula, rate, embedded, canMark, canMarkRequired, canShow, false, defaultFilter);
    }

    public static MemberCurriculaFragment createFragmentWithFlags(
            Long memberId,
            String photoUrl,
            String firstName,
            String lastName,
            String hours,
            int curricula,
            int rate,
            boolean embedded,
            boolean canMark,
            boolean canMarkRequired,
            boolean canShow,
            boolean isMyDashboard,
            int defaultFilter
    ) {
        // The bundle keys must match the ones read back in onCreateView. A null memberId fails
        // when it is unboxed for putLong.
        MemberCurriculaFragment fragment = new MemberCurriculaFragment();
        Bundle args = new Bundle();
        args.putLong("member", memberId);
        args.putString("memberPhoto", photoUrl);
        args.putString("memberName", firstName);
        args.putString("memberSurname", lastName);
        args.putString("hours", hours);
        args.putInt("curricula", curricula);
        args.putInt("rate", rate);
        args.putBoolean("canMark", canMark);
        args.putBoolean("canMarkRequired", canMarkRequired);
        args.putBoolean("canShow", canShow);
        args.putBoolean("isMyDashboard", isMyDashboard);
        args.putInt("defaultFilter", defaultFilter);
        args.putBoolean("embedded", embedded);
        fragment.setArguments(args);
        return fragment;
    }

    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the same rule as the options visibility in onCreateView, so the dialog's extra
            // choices appear exactly when the mark-completion options do.
            boolean canShowBrand = !isMyDashboard && canShow && (canMark || canMarkRequired);
            FilterSortDialog.newInstanceFull(
                    sortings,
                    2,
                    self,
                    defaultFilter,
                    app.getAcademy().getSortingMode(),
                    false,
                    canShowBrand
            ).show(
                    getActivity().getSupportFragmentManager(),
                    "Dialog_MemberDashboardSorting"
            );
        }
    };

    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the category list with the current category preselected. The choice comes back
            // through onRateSelected.
            ItemListDialog.newInstance("curricula", filterCategory, self).show(
                    getActivity().getSupportFragmentManager(),
                    "Dialog_MemberDashboardCategories"
            );
        }
    };

    private View.OnClickListener optionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The sheet's tag must match the one onOptionSelected looks up to dismiss it.
            MarkCompletionSheet.newInstance(self, "curriculum", canMark, canMarkRequired)
                .show(getActivity().getSupportFragmentManager(), "Dialog_MemberDashboardOptions");
        }
    };

    /**
     * Left, top and bottom margins stay at 16, 8 and 4 dp. The right margin grows from 16 to 50 dp
     * only when the fragment is embedded and the options are shown. All values are converted to
     * pixels for the activity.
     */
    private void updateSearchMargins(boolean hasOptions) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) searchInput.getLayoutParams();
        if (hasOptions && embedded) {
            params.setMargins(
                    SchooxUtils.dpToPxForContext(getActivity(), 16),
                    SchooxUtils.dpToPxForContext(getActivity(), 8),
                    SchooxUtils.dpToPxForContext(getActivity(), 50),
                    SchooxUtils.dpToPxForContext(getActivity(), 4)
            );
        } else {
            params.setMargins(
                    SchooxUtils.dpToPxForContext(getActivity(), 16),
                    SchooxUtils.dpToPxForContext(getActivity(), 8),
                    SchooxUtils.dpToPxForContext(getActivity(), 16),
                    SchooxUtils.dpToPxForContext(getActivity(), 4)
            );
        }
        searchInput.setLayoutParams(params);
    }

    private void showConfirmDialog(String action, CurriculumItem item) {
        // The action string serves as both the dialog id and its tag, and it comes back unchanged
        // to onDialogAction.
        AlertDialogFragment dialogFragment = new AlertDialogFragment.Builder()
                .setId(action)
                .setMessage(SchooxUtils.translate("This cannot be undone. Are you sure?"))
                .setOkText(SchooxUtils.translate("OK"))
                .setCancelText(SchooxUtils.translate("Cancel"))
                .setData(item)
                .build();
        dialogFragment.show(getChildFragmentManager(), action);
    }

    /**
     * Example: a page of 3 items at offset 0 replaces the list and shows it. The next page at
     * offset 3 is appended, giving 6 rows. An empty page at offset 3 only hides the footer and
     * stops paging, while an empty page at offset 0 shows the empty state.
     */
    private void handleCurricula(CurriculaPage item, int offset) {
        if (item == null) {
            // A failed page stops paging. The empty state replaces the list only when the first
            // page fails, so rows already loaded stay visible.
            SchooxUtils.showNetworkError(getActivity());
            hasMore = false;
            adapter.setShowFooter(false);
            adapter.notifyDataSetChanged();
            if (offset == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            hasMore = item.isMore();
            if (item.getCurricula() != null && !item.getCurricula().isEmpty()) {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setShowFooter(false);
                if (offset == 0) {
                    items = item.getCurricula();
                } else {
                    items.addAll(item.getCurricula());
                }
                adapter.setItems(items);
            } else {
                hasMore = false;
                if (offset == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    adapter.setShowFooter(false);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onDialogAction(String action, boolean accepted, Serializable data) {
        if (accepted) {
            // Declined dialogs and any other action are ignored. The two mark actions differ only
            // in the sixth argument, and their result arrives through the summary observer.
            switch (action) {
                case "markAll":
                    viewModel.loadSummary(app.getAcademy().getId(), 3, memberId, "curriculum", 0, true, true, true);
                    break;
                case "markRequired":
                    viewModel.loadSummary(app.getAcademy().getId(), 3, memberId, "curriculum", 0, false, true, true);
                    break;
            }
        }
    }

    @Override
    public void onRateSelected(int category) {
        this.filterCategory = category;
        filterButton.setSelected(category != 0);
        // Changing the category restarts paging from offset 0.
        loadCurricula(0, category, true);
    }

    @Override
    public void onItemClick(CurriculumItem curriculum, int offset) {
        SchooxUtils.logDebug("onShowStepsListener");
        Intent intent = new Intent(getActivity(), Activity_CurriculaSteps.class);
        Bundle bundle = new Bundle();
        bundle.putLong("memberId", memberId);
        bundle.putBoolean("past", false);
        bundle.putBoolean("fromMember", true);
        bundle.putInt("memberType", 3);
        bundle.putInt("onlyUserRegisteredEvents", 2);
        // parseInt throws NumberFormatException unless the curriculum id is a decimal int.
        bundle.putInt("curriculumId", Integer.parseInt(curriculum.getId()));
        bundle.putString("curriculumTitle", curriculum.getName());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onFiltersChanged(List<S_Sorting> filters, boolean isValid, int position, boolean isApplied, int mode) {
        SchooxUtils.logDebug(Integer.toString(this.sortings.get(1).getOrder()));
        SchooxUtils.logDebug(Integer.toString(filters.get(1).getOrder()));
        // The sort dialog decides whether the options container stays visible through isApplied.
        optionsContainer.setVisibility(isApplied ? View.VISIBLE : View.GONE);
        sortButton.setSelected(!isValid);
        // Copies the dialog's list so later changes to it do not alter these sortings.
        this.sortings = new ArrayList<>(filters);
        loadCurricula(0, filterCategory, true);
        // A valid sort state tints the button with the inactive colour. Any other state marks it
        // selected and tints it with the academy's brand colour.
        if (isValid) {
            sortButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.inactiveIcon)));
        } else {
            SchooxUtils.setTint(sortButton, Application_Schoox.getInstance().getAcademy().getBrandColor());
        }
    }

    @Override
    public void onOptionSelected(String action, String value) {
        ((BottomSheetDialogFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("Dialog_MemberDashboardOptions")).dismiss();
        showConfirmDialog(action, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one onToolsClick uses. Only result code 200 triggers a reload.
        if (requestCode == 100 && resultCode == 200) {
            loadCurricula(0, filterCategory, true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        SchooxUtils.logDebug("onAttach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragmentMemberCurricula, container, false);
        // Reads back the keys written in createFragmentWithFlags, and getArguments must not be
        // null here.
        memberId = getArguments().getLong("member");
        photoUrl = getArguments().getString("memberPhoto");
        firstName = getArguments().getString("memberName");
        lastName = getArguments().getString("memberSurname");
        hours = getArguments().getString("hours");
        curriculaCount = getArguments().getInt("curricula");
        rate = getArguments().getInt("rate");
        canMark = getArguments().getBoolean("canMark");
        canMarkRequired = getArguments().getBoolean("canMarkRequired");
        canShow = getArguments().getBoolean("canShow");
        isMyDashboard = getArguments().getBoolean("isMyDashboard");
        defaultFilter = getArguments().getInt("defaultFilter");
        embedded = getArguments().getBoolean("embedded");
        // Reset for each new view, so the detail observer builds a fresh adapter for it.
        adapterCreated = false;
        recyclerView = rootView.findViewById(ViewIds.recyclerView);
        progressBar = rootView.findViewById(ViewIds.progressBar);
        contentLayout = rootView.findViewById(ViewIds.contentLayout);
        emptyLayout = rootView.findViewById(ViewIds.emptyLayout);
        Button emptyButton = rootView.findViewById(ViewIds.emptyButton);
        emptyButton.setText(SchooxUtils.translate("No curricula to show"));
        emptyButton.setTypeface(SchooxUtils.typeface);
        nameText = rootView.findViewById(ViewIds.memberName);
        photo = rootView.findViewById(ViewIds.memberPhoto);
        RelativeLayout headerLayout = rootView.findViewById(ViewIds.headerLayout);
        
        sortButton = rootView.findViewById(ViewIds.sortButton);
        sortButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.sortBackground));
        sortButton.setOnClickListener(sortClickListener);
        
        filterButton = rootView.findViewById(ViewIds.filterButton);
        filterButton.setOnClickListener(filterClickListener);
        
        // Embedded mode hides the member header, uses the embedded options slot and removes the
        // list margins. Otherwise the options live in the header and the embedded slot is hidden.
        if (embedded) {
            headerLayout.setVisibility(View.GONE);
            optionsContainer = rootView.findViewById(ViewIds.embeddedOptions);
            rootView.findViewById(ViewIds.headerOptions).setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams rvParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            rvParams.setMargins(0, 0, 0, 0);
            recyclerView.setLayoutParams(rvParams);
        } else {
            optionsContainer = rootView.findViewById(ViewIds.headerOptions);
            rootView.findViewById(ViewIds.embeddedOptions).setVisibility(View.GONE);
        }
        
        boolean shouldShowOptions = !isMyDashboard && canShow && (canMark || canMarkRequired);
        optionsContainer.setVisibility(shouldShowOptions ? View.VISIBLE : View.GONE);
        optionsContainer.setOnClickListener(optionsClickListener);
        hoursText = rootView.findViewById(ViewIds.hours);
        curriculaCountText = rootView.findViewById(ViewIds.curriculaCount);
        rateText = rootView.findViewById(ViewIds.rate);
        searchInput = rootView.findViewById(ViewIds.searchInput);
        String searchHint = SchooxUtils.translate("Search Curricula");
        searchInput.setHint(searchHint);
        updateSearchMargins(shouldShowOptions);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        
        // Load the next page when the list is scrolled close to its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                // Example: with 20 rows and the last visible row at position 15, 20 <= 15 + 5, so
                // loadMore(20) asks for the page starting at offset 20. The check against the
                // footer skips scroll events while a page is still loading.
                if (totalItemCount <= layoutManager.findLastVisibleItemPosition() + 5 && !adapter.isShowFooter()) {
                    loadMore(totalItemCount);
                }
            }
        });
        
        app = (Application_Schoox) getActivity().getApplication();
        viewModel = ViewModelProviders.of(this).get(CurriculumActionViewModel.class);
        
        // Every error code is handled the same way, by showing the network error.
        viewModel.errorCode.observe(getViewLifecycleOwner(), errorCode -> {
            SchooxUtils.showNetworkError(getActivity());
        });
        
        // Loading switches between the progress bar and the content together with the empty
        // layout.
        viewModel.loading.observe(getViewLifecycleOwner(), isLoading -> {
            progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            contentLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
            emptyLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        });
        
        viewModel.detail.observe(getViewLifecycleOwner(), curriculaPage -> {
            if (!adapterCreated) {
                // The adapter is created on each view's first page result, and adapterCreated
                // keeps it from being replaced while that view lives.
                adapter = new MemberCurriculaAdapter(getContext(), MemberCurriculaFragment.this, isMyDashboard);
                recyclerView.setAdapter(adapter);
                adapterCreated = true;
            }
            progressBar.setVisibility(View.GONE);
            bindHeader();
            // The offset from the view model is passed on, so 0 replaces the list and anything
            // else appends to it.
            handleCurricula(curriculaPage, viewModel.getOffset());
        });
        
        // Status 0 or 1 reloads the first page, but only once an adapter exists. Any other status
        // shows the network error.
        viewModel.progressAlert.observe(getViewLifecycleOwner(), response -> {
            emptyLayout.setVisibility(View.GONE);
            if (adapter != null && (response.getStatus() == 0 || response.getStatus() == 1)) {
                loadCurricula(0, filterCategory, true);
            } else {
                SchooxUtils.showNetworkError(getActivity());
            }
        });
        
        viewModel.summary.observe(getViewLifecycleOwner(), summary -> {
            // A non-zero status only shows the error and leaves the mark flags unchanged.
            if (summary.getStatus() != 0) {
                SchooxUtils.showNetworkError(getActivity());
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            // Other screens listening for "updateSettingsCurriculum" receive the new summary under
            // "userSettingsResult".
            LocalBroadcastManager.getInstance(getActivity())
                .sendBroadcast(new Intent("updateSettingsCurriculum")
                    .putExtra("userSettingsResult", summary));
            // The mark flags from the summary replace the argument values, so the options
            // visibility and search margins are recomputed before the reload.
            canMark = summary.isCanMark();
            canMarkRequired = summary.isCanMarkRequired();
            boolean canShowOptions = !isMyDashboard && canShow && (canMark || canMarkRequired);
            updateSearchMargins(canShowOptions);
            optionsContainer.setVisibility(canShowOptions ? View.VISIBLE : View.GONE);
            loadCurricula(0, filterCategory, true);
        });

        // initSortings must run before the first load because loadCurricula reads three sorting
        // entries.
        initSortings();
        loadCurricula(0, filterCategory, true);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Searching starts only for an empty query or one of at least 4 characters, and only
            // after the first page has created the adapter. Queries of 1 to 3 characters are
            // ignored.
            if (adapter != null && (s.length()>3 || s.length() == 0)) {
                final CharSequence query = s;
                // Only the last change within a second starts the search
                searchDeadline = System.currentTimeMillis() + 1000L;
                // The list is hidden and the progress bar shown at once, before the delayed search
                // runs.
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: changes at 0 ms and 400 ms move the deadline to 1400 ms. The
                        // runnable posted first wakes at 1000 ms, finds it too early and does
                        // nothing, and the second one runs at 1400 ms with the latest text.
                        if (System.currentTimeMillis() >= searchDeadline) {
                        searchText = query.toString();
                        loadCurricula(0, filterCategory, true);
                        }
                    }
                }, 1000);
            }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        self = this;
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check keeps the cast and dismiss from running when no sheet with this tag is
        // attached.
        if(getActivity().getSupportFragmentManager().findFragmentByTag("Dialog_MemberDashboardCurriculumOptions")!=null)
        ((BottomSheetDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("Dialog_MemberDashboardCurriculumOptions")).dismiss();
    }

    @Override
    public void onToolsClick(CurriculumItem item, int position) {
        Intent intent = new Intent(getActivity(), Activity_DashboardCurriculumTools.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("curriculum", item);
        bundle.putLong("memberId", memberId);
        bundle.putString("memberName", firstName);
        bundle.putString("memberSurname", lastName);
        intent.putExtras(bundle);
        // Request code 100 is paired with onActivityResult, which reloads the list when the tools
        // screen returns 200.
        startActivityForResult(intent, 100);
    }
}
