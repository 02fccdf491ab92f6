/*
 * Shows one member's on-the-job training list, with an optional header, sort and category dialogs,
 * a delayed search box and paging as the user scrolls. Every request goes through
 * JobTrainingViewModel. Its items result builds the adapter on first arrival, refreshes the header
 * and passes the page to onPageLoaded, which replaces or appends rows according to the request
 * offset. Scrolling near the end calls loadNextPage, which shows the footer while a page is
 * fetched and asks for nothing more until onPageLoaded clears it. Sort, category and search
 * changes restart from offset 0, and tapping a row opens the task screen for that training.
 */
package core.schoox.dashboard.employees.member.job_training;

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
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.member.FilterSortDialog;
import core.schoox.dashboard.employees.member.ItemListDialog;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.job_training_new.Activity_JobTrainingTasks;
import core.schoox.profile.ProfileLauncher;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class MemberJobTrainingFragment extends Fragment implements FilterSortDialog.FilterListener, JobTrainingAdapter.OnJobTrainingClickListener, ItemListDialog.OnRateSelectedListener {

    private long memberId;
    private JobTrainingViewModel viewModel;
    private String memberPhoto;
    private String memberName;
    private String memberSurname;
    private String hours;
    private int jobTrainingCount;
    private int rate;
    private boolean hideHeader;
    private RoundedImageView photo;
    private TextView nameText;
    private TextView hoursText;
    private TextView countText;
    private TextView rateText;
    private RelativeLayout contentLayout;
    private RecyclerView jobTrainingList;
    private RelativeLayout emptyLayout;
    private ProgressBar progressBar;
    /**
     * After a first page this is the page's own list; later pages are appended into it, and the
     * adapter holds the same list.
     */
    private List<JobTrainingItem> jobTrainings = new ArrayList<>();
    private JobTrainingAdapter adapter;
    private LinearLayoutManager layoutManager;

    private Application_Schoox app;
    private ImageView sortButton;
    /**
     * Read by index: entry 0 gives the sort key and direction, and entry 1 supplies the other
     * order value passed to loadItems.
     */
    private List<S_Sorting> sortings;
    private ImageView categoryButton;
    /**
     * Same instance, set at the end of onCreateView; the dialogs report back to it.
     */
    private MemberJobTrainingFragment fragment;
    private boolean isMyDashboard;
    /**
     * Taken from the last page's more flag, and cleared on a failed or empty page so scrolling
     * stops requesting.
     */
    private boolean hasMore;
    private String searchText = "";
    /**
     * 0 is the unfiltered state, drawn with the default icon tint.
     */
    private int categoryFilter = 0;
    /**
     * Time before which a pending search run must not load; each qualifying keystroke moves it one
     * second ahead.
     */
    private long lastSearchTime;
    private Handler handler = new Handler();
    /**
     * Reset for each new view, so the first items result of that view creates a fresh adapter.
     */
    private boolean adapterReady = false;

    /**
     * Filled from the launch arguments, not from the loaded page, so the count and rate stay as
     * passed in; this runs again on every page result. A rate of 75 shows as 75%, and tapping the
     * photo opens the member's profile.
     */
    private void bindHeader() {
        String employeeName = this.memberName + " " + this.memberSurname;
        nameText.setText(employeeName);
        nameText.setTypeface(SchooxUtils.typeface);

        Picasso.get()
                .load(this.memberPhoto)
                .error(DrawableIds.profilePlaceholder)
                .into(photo);

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileLauncher.launchProfile(getContext(), memberId);
            }
        });

        hoursText.setText(hours);
        hoursText.setTypeface(SchooxUtils.typeface);
        countText.setTypeface(SchooxUtils.typeface);
        countText.setText(String.format("%d", jobTrainingCount));
        String rateTricky = rate + "%";
        rateText.setText(rateTricky);
        rateText.setTypeface(SchooxUtils.typeface);
    }

    /**
     * Needs app and sortings to be set first. Sort direction comes from the first sorting's order:
     * 0 sends DESC, anything else ASC. shouldCache is true for fresh loads from offset 0 and false
     * for next pages, and the current searchText goes with every request.
     */
    private void loadJobTrainings(int offset, int categoryFilter, boolean shouldCache) {
        viewModel.loadItems(
                app.getAcademy().getId(),
                categoryFilter,
                memberId,
                sortings.get(1).getOrder(),
                (sortings.get(0).getOrder() == 0 ? "DESC" : "ASC"),
                sortings.get(0).getKey(),
                searchText,
                offset,
                3,
                false,
                isMyDashboard,
                shouldCache);
    }

    /**
     * Entries go in at fixed indexes because loadJobTrainings reads them by position. For brand
     * indexes 3, 6 and 11 the status entry gets a first argument of 1 instead of 0.
     */
    private void initSortings() {

        sortings = new ArrayList<>();
        sortings.add(0, new S_Sorting(1, "name", 0));
        if (SchooxUtils.getBrandIndex(app) == 6 || SchooxUtils.getBrandIndex(app) == 11 || SchooxUtils.getBrandIndex(app) == 3) {
            sortings.add(1, new S_Sorting(1, "status", 3));
        } else {
            sortings.add(1, new S_Sorting(0, "status", 3));
        }
    }

    /**
     * A visible footer means a page is already being fetched, so a second scroll event requests
     * nothing. The footer is turned on before the request so the next check sees it; setHasFooter
     * does not notify, hence the explicit call. With hasMore false, nothing is requested.
     */
    private void loadNextPage(int offset) {
        if (!adapter.isFooterVisible()) {
            if (hasMore) {
                adapter.setHasFooter(true);
                adapter.notifyDataSetChanged();
                loadJobTrainings(offset, categoryFilter, false);
            }
        }
    }

    /**
     * hideHeader is put in the arguments like the rest, so it is kept when the system recreates
     * the fragment.
     */
    public static MemberJobTrainingFragment newInstance(Long member,
                                                        String memberPhoto,
                                                        String memberName,
                                                        String memberSurname,
                                                        String hours,
                                                        int jobTraining,
                                                        int rate,
                                                        boolean hideHeader,
                                                        boolean canMark,
                                                        boolean canMarkRequired,
                                                        boolean isMyDashboard) {
        // Every value goes into the arguments bundle that onCreateView reads back, with the member
        // id under the key member. A null member fails when unboxed for putLong.
        MemberJobTrainingFragment f = new MemberJobTrainingFragment();
        Bundle b = new Bundle();

        b.putLong("member", member);
        b.putString("memberPhoto", memberPhoto);
        b.putString("memberName", memberName);
        b.putString("memberSurname", memberSurname);
        b.putString("hours", hours);
        b.putInt("jobTraining", jobTraining);
        b.putInt("rate", rate);
        b.putBoolean("canMark", canMark);
        b.putBoolean("canMarkRequired", canMarkRequired);
        b.putBoolean("isMyDashboard", isMyDashboard);
        b.putBoolean("hideHeader", hideHeader);

        f.setArguments(b);

        return f;
    }


    /**
     * Opens the sort dialog with the current sortings and this fragment as listener; the choice
     * comes back through onFiltersChanged.
     */
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            FilterSortDialog dialog = FilterSortDialog.newInstance(
                    sortings,
                    4,
                    fragment,
                    0,
                    app.getAcademy().getSortingPreference(),
                    false);
            dialog.show(getActivity().getSupportFragmentManager(), "Dialog_MemberDashboardSorting");
        }
    };

    /**
     * Opens the category list preselected to categoryFilter; the pick comes back through
     * onRateSelected.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            ItemListDialog dialog = ItemListDialog.newInstance(
                    "courses",
                    categoryFilter,
                    fragment
            );
            dialog.show(getActivity().getSupportFragmentManager(), "Dialog_MemberDashboardCategories");
        }
    };
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        SchooxUtils.logDebug("onAttach");
    }


    /**
     * The offset passed in is viewModel.getOffset(), the offset the finished task echoes back. An
     * offset of 0 means the first page: it replaces the list and may show the empty state, while
     * later pages append.
     */
    private void onPageLoaded(final JobTrainingPage page, final int offset) {
        // JobTrainingPage.parse returns a null page on any failure. Paging then stops and the
        // footer goes. Only a first-page failure swaps in the empty state, so rows already loaded
        // stay visible when a later page fails.
        if (page == null) {
            SchooxUtils.showNetworkError(getActivity());
            hasMore = false;
            adapter.setHasFooter(false);
            adapter.notifyDataSetChanged();
            if (offset == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                jobTrainingList.setVisibility(View.GONE);
            }
            return;
        }

        hasMore = page.isMore();

        // An empty page also ends paging. For example, with 9 rows loaded, a request at offset 9
        // that returns none just removes the footer and keeps the 9 rows.
        if (page.getItems() == null || page.getItems().isEmpty()) {
            hasMore = false;
            if (offset == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                jobTrainingList.setVisibility(View.GONE);
            } else {
                adapter.setHasFooter(false);
                adapter.notifyDataSetChanged();
            }
        } else {
            emptyLayout.setVisibility(View.GONE);
            jobTrainingList.setVisibility(View.VISIBLE);
            // setItems below notifies the adapter, which also drops the footer row cleared here.
            adapter.setHasFooter(false);
            if (offset == 0) {
                jobTrainings = page.getItems();
            } else {
                jobTrainings.addAll(page.getItems());
            }

            adapter.setItems(jobTrainings);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.memberJobTrainingFragment, container, false);

        // Arguments are read each time the view is created, so every new view shows the values
        // given to newInstance.
        memberId = getArguments().getLong("member");
        memberPhoto = getArguments().getString("memberPhoto");
        memberName = getArguments().getString("memberName");
        memberSurname = getArguments().getString("memberSurname");
        hours = getArguments().getString("hours");
        jobTrainingCount = getArguments().getInt("jobTraining");
        rate = getArguments().getInt("rate");
        boolean canMark = getArguments().getBoolean("canMark");
        boolean canMarkRequired = getArguments().getBoolean("canMarkRequired");
        isMyDashboard = getArguments().getBoolean("isMyDashboard");
        hideHeader = getArguments().getBoolean("hideHeader");

        jobTrainingList = (RecyclerView) v.findViewById(ViewIds.jobTrainingList);
        progressBar = (ProgressBar) v.findViewById(ViewIds.progressBar);
        contentLayout = (RelativeLayout) v.findViewById(ViewIds.contentLayout);
        emptyLayout = (RelativeLayout) v.findViewById(ViewIds.emptyLayout);
        Button emptyText = (Button) v.findViewById(ViewIds.emptyButton);
        emptyText.setText(SchooxUtils.translate("No On the Job Training to show"));
        emptyText.setTypeface(SchooxUtils.typeface);
        nameText = (TextView) v.findViewById(ViewIds.memberName);
        photo = (RoundedImageView) v.findViewById(ViewIds.memberPhoto);
        RelativeLayout headBg = (RelativeLayout) v.findViewById(ViewIds.headerLayout);
        FrameLayout empty = (FrameLayout) v.findViewById(ViewIds.markLayout);
        sortButton = (ImageView) v.findViewById(ViewIds.sortButton);
        sortButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.filterButtonBackground));
        sortButton.setOnClickListener(sortClickListener);
        categoryButton = (ImageView) v.findViewById(ViewIds.categoryButton);
        categoryButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.filterButtonBackground));
        categoryButton.setOnClickListener(categoryClickListener);
        // The mark area shows when either mark flag is true; with both false it becomes INVISIBLE,
        // which keeps its space in the layout.
        int hide = View.VISIBLE;
        if (!canMark && !canMarkRequired) {
            hide = View.INVISIBLE;
        }
        empty.setVisibility(hide);
        empty.setOnClickListener(emptyClickListener);

        // With hideHeader set, the header block is removed and the list's margins are zeroed so it
        // moves up into that space.
        if (hideHeader) {
            headBg.setVisibility(View.GONE);

            // Adjust list margin
            ViewGroup.MarginLayoutParams cardViewParams = (ViewGroup.MarginLayoutParams) jobTrainingList.getLayoutParams();
            cardViewParams.setMargins(0, 0, 0, 0);
            jobTrainingList.setLayoutParams(cardViewParams);
        }

        hoursText = (TextView) v.findViewById(ViewIds.hoursText);
        countText = (TextView) v.findViewById(ViewIds.countText);
        rateText = (TextView) v.findViewById(ViewIds.rateText);
        EditText search = v.findViewById(ViewIds.searchText);
        String placeHolderText = "Search On the Job Trainings";
        search.setHint(SchooxUtils.translate(placeHolderText));

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        jobTrainingList.setLayoutManager(layoutManager);
        // Fires when the last visible row is within 5 of the total count. With 12 rows loaded and
        // row 7 last visible, 12 <= 7 + 5 holds and loadNextPage(12) asks for the page at offset
        // 12. The count equals the rows loaded because the footer is off between pages.
        jobTrainingList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = layoutManager.getItemCount();
                if (lastVisibleItem <= layoutManager.findLastVisibleItemPosition() + 5) {
                    if (!adapter.isFooterVisible()) {
                        loadNextPage(lastVisibleItem);
                    }
                }
            }
        });

        // Must be set before initSortings and the first load below, which both read it.
        app = ((Application_Schoox) getActivity().getApplication());


        // Scoped to the fragment, the view model outlives a recreated view. The observers below
        // are tied to the view's lifecycle, and LiveData hands its latest value to a new observer.
        viewModel = ViewModelProviders.of(this)
                .get(JobTrainingViewModel.class);
        adapterReady = false;

        viewModel.tasksCount.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                SchooxUtils.showNetworkError(getActivity());
            }
        });

        viewModel.loading.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
                contentLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
                emptyLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
            }
        });
        viewModel.items.observe(getViewLifecycleOwner(), new Observer<JobTrainingPage>() {
            @Override
            public void onChanged(JobTrainingPage page) {
                // The adapter is created lazily, once per view, on its first result. Before the
                // first one adapter is null, and the search watcher does nothing.
                if (!adapterReady) {
                    adapter = new JobTrainingAdapter(getContext(), MemberJobTrainingFragment.this);
                    jobTrainingList.setAdapter(adapter);
                    adapterReady = true;
                }
                progressBar.setVisibility(View.GONE);
                bindHeader();
                onPageLoaded(page, viewModel.getOffset());
            }
        });


        // Must come before the first load, which indexes into sortings.
        initSortings();

        loadJobTrainings(0, categoryFilter, true);

        // Typing does nothing until the adapter exists. Lengths 1 to 3 are skipped, so typing ab
        // or abc triggers nothing, while abcd or clearing the box starts a search.
        search.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (adapter != null) {
                    if (s.length() > 3 || s.length() == 0) {
                        // Each qualifying keystroke pushes the deadline a second ahead and posts
                        // its own delayed run, and only a run at or after the latest deadline
                        // loads. Keys at 0 ms and 400 ms set deadlines of 1000 and 1400: the run
                        // at about 1000 skips, and the run at about 1400 searches.
                        lastSearchTime = System.currentTimeMillis() + 1000;

                        jobTrainingList.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);

                        //load items
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (System.currentTimeMillis() >= lastSearchTime) {
                                    // searchText changes only here, so the new text applies to
                                    // every later load, including next pages and filter changes.
                                    searchText = s.toString();
                                    loadJobTrainings(0, categoryFilter, true);
                                }
                            }
                        }, 1000);
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Set last, which is early enough because the dialogs that use it can only open once the
        // view is shown.
        fragment = this;
        return v;
    }

    /**
     * Restarts from offset 0 with the new category. A filter of 0 resets the button to the default
     * tint; any other value tints it with the academy theme color.
     */
    @Override
    public void onRateSelected(int filter) {
        categoryFilter = filter;
        categoryButton.setSelected(categoryFilter != 0);
        loadJobTrainings(0, filter, true);

        if (categoryFilter == 0) {
            categoryButton.setBackgroundTintList(ColorStateList.valueOf(
                    ContextCompat.getColor(getContext(), ColorIds.filterIconDefault)));
        } else {
            String color = Application_Schoox.getInstance().getAcademy().getThemeColor();
            SchooxUtils.setTint(categoryButton, color);
        }
    }

    @Override
    public void onFiltersChanged(List<S_Sorting> filters, boolean isValid, int position, boolean isApplied, int mode) {
        sortButton.setSelected(!isValid);
        // The dialog's list is copied, so adding to or removing from it later does not change the
        // sortings that loads read.
        this.sortings = new ArrayList<>(filters);
        loadJobTrainings(0, categoryFilter, true);

        // isValid true keeps the default tint and unselected state; false marks the button
        // selected and tints it with the theme color.
        if (isValid) {
            sortButton.setBackgroundTintList(ColorStateList.valueOf(
                    ContextCompat.getColor(getContext(), ColorIds.filterIconDefault)));
        } else {
            String color = Application_Schoox.getInstance().getAcademy().getThemeColor();
            SchooxUtils.setTint(sortButton, color);
        }
    }

    @Override
    public void onItemClick(JobTrainingItem item, int position) {
        // Opens the task screen for the tapped training. The member's name is passed as first and
        // last name joined by a space, and canSeeEvaluation is always true.
        Bundle b = new Bundle();
        b.putInt("jtId", item.getId());
        b.putString("jtTitle", item.getName());
        b.putString("actionBarTitle", item.getName());
        b.putBoolean("canSeeEvaluation", true);
        b.putLong("memberId", memberId);
        b.putString("memberName", memberName + " " + memberSurname);
        b.putString("memberPhoto", memberPhoto);
        b.putInt("jtType", item.getJtType());

        Intent i = new Intent(getActivity(), Activity_JobTrainingTasks.class);
        i.putExtras(b);
        startActivity(i);
    }
}
