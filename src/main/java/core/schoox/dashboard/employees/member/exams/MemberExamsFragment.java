/*
 * Shows one member's exams in a paged list under a header with their name, photo, hours, exam
 * count and rate, with sort, category and search controls. Every request goes through loadExams to
 * MemberExamsViewModel, which posts loading flags and ExamPage results back. The page observer
 * creates the adapter on the first result, rebinds the header and lets showExams replace or extend
 * the list by page index. Scrolling near the end asks for the next offset, with the adapter footer
 * marking a request in flight. Sort, category and search changes and the update_exam_attempt
 * broadcast each reload from offset 0.
 */
package core.schoox.dashboard.employees.member.exams;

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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.member.FilterSortDialog;
import core.schoox.dashboard.employees.member.ItemListDialog;
import core.schoox.dashboard.employees.member.MarkCompletionSheet;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.profile.ProfileLauncher;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class MemberExamsFragment extends Fragment implements MarkCompletionSheet.OnOptionSelectedListener, FilterSortDialog.FilterListener, ExamsAdapter.ExamListener, ItemListDialog.OnRateSelectedListener {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private RelativeLayout contentLayout;
    private RelativeLayout emptyLayout;
    private ExamsAdapter adapter;

    private TextView memberNameText;
    private RoundedImageView memberPhoto;
    private TextView hoursText, examCountText, ratePercentText;

    /**
     * Every exam shown so far: replaced by the list of a page at index 0 and extended by later
     * pages.
     */
    private List<Exam> exams = new ArrayList<>();

    /**
     * Two entries, read on every load: index 0 gives the sort key and direction, and index 1 gives
     * the order sent as the status filter.
     */
    private List<S_Sorting> sortings;

    /**
     * Set to this at the end of onCreateView and passed to the dialogs so their choices come back
     * to this fragment.
     */
    private MemberExamsFragment fragment;

    private MemberExamsViewModel viewModel;

    private long memberId;
    private String memberFirstName, memberSurname, memberPhotoUrl, hours;
    private int examCount, rate;
    private String searchText = "";
    /**
     * 0 means no category filter. This also drives the look of the category button.
     */
    private int categoryId = 0;
    /**
     * hasMore is taken from the latest page and forced to false on a null or empty result, which
     * stops loadMoreExams.
     */
    private boolean canMark, canMarkRequired, myDashboard, compact, hasMore;
    private ImageView sortButton, categoryButton;
    private LinearLayoutManager layoutManager;
    private boolean adapterCreated = false;

    private Handler handler = new Handler();
    /**
     * Deadline for the pending search. Each accepted keystroke pushes it forward so only the last
     * delayed run performs the search.
     */
    private long lastSearchTime;
    private Application_Schoox app ;
    private Context context;

    // BROADCASTS
    private BroadcastReceiver examUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads from offset 0 with the current category, sorting and search text, replacing
            // the list.
            loadExams(0, categoryId, true);
        }
    };


    private void bindMemberHeader() {
        String name = memberFirstName + " " + memberSurname;
        memberNameText.setText(name);
        memberNameText.setTypeface(SchooxUtils.typeface);

        // Falls back to the default avatar when the photo URL cannot be loaded.
        Picasso.get()
                .load(memberPhotoUrl)
                            .error(DrawableIds.default_avatar)
                .into(memberPhoto);

        memberPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileLauncher.launchProfile(getContext(), memberId);

            }
        });

        hoursText.setText(hours);
        hoursText.setTypeface(SchooxUtils.typeface);

        examCountText.setTypeface(SchooxUtils.typeface);
        // The rate is shown with a percent sign, so 75 becomes "75%".
        examCountText.setText(String.format("%d", examCount));

        String r = rate + "%";
        ratePercentText.setText(r);
        ratePercentText.setTypeface(SchooxUtils.typeface);
    }

    private void loadExams(int page, int category, boolean showProgress) {

        // Maps the sortings to the request. An order of 0 at index 0 sends "DESC" and any other
        // value sends "ASC". The key at index 0 is the sort field, and the order at index 1 is the
        // status. page goes in the offset argument and 3 in membersType. initSortings must have
        // run first.
        viewModel.loadExams(
                app.getAcademy().getId(), category, memberId,
                sortings.get(1).getOrder(), sortings.get(0).getOrder() == 0 ? "DESC" : "ASC",
                sortings.get(0).getKey(), searchText,
                page, 3,
                false, myDashboard, showProgress);
    }

    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog receives the current sortings and reports the result through
            // onFiltersChanged.
            FilterSortDialog.newInstance(sortings, 3, fragment, 0,app.getAcademy().getSortingPreference(),false).show(getActivity().getSupportFragmentManager(), "Dialog_MemberDashboardSorting");
        }
    };

    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog receives the current categoryId and reports the new choice through
            // onRateSelected.
            ItemListDialog.newInstance("courses", categoryId, fragment).show(getActivity().getSupportFragmentManager(), "Dialog_MemberDashboardCategories");
        }
    };

    private View.OnClickListener optionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MarkCompletionSheet.newInstance(fragment, "exams", canMark, canMarkRequired).show(getActivity().getSupportFragmentManager(), "Dialog_MemberDashboardOptions");
        }
    };

    /**
     * Index 0 sorts by "name" and index 1 filters by "status". Brand index 6, 11 or 3 gives the
     * status entry a first argument of 1, and any other brand gives 0.
     */
    private void initSortings() {
        sortings = new ArrayList<>();
        sortings.add(0, new S_Sorting(1, "name", 0));
        if (SchooxUtils.getBrandIndex(app) == 6 || SchooxUtils.getBrandIndex(app) == 11 || SchooxUtils.getBrandIndex(app) == 3)
            sortings.add(1, new S_Sorting(1, "status", 3));
        else
            sortings.add(1, new S_Sorting(0, "status", 3));
    }

    /**
     * Fetches the next page only when no request is already marked by the footer and the last page
     * reported more.
     */
    private void loadMoreExams(int page) {
        if (!adapter.isShowFooter() && hasMore) {
            // The footer is turned on before the request so repeated scroll events see it and do
            // not send duplicate loads. showExams turns it off again.
            adapter.setShowFooter(true);
            adapter.notifyDataSetChanged();
            loadExams(page, categoryId, false);
        }
    }

    /**
     * Everything, compact included, goes into the arguments bundle, so it is restored if the
     * system recreates the fragment from its arguments.
     */
    public static MemberExamsFragment newInstance(
            long memberId, String memberPhoto, String memberName, String memberSurname,
            String hours, int numberOfExams, int rate,
            boolean compact,
            boolean canMark, boolean canMarkRequired, boolean myDashboard) {
        // The keys written here must match those read in onCreateView, such as "member" for the id
        // and "exam" for the exam count.
        Bundle bundle;
        MemberExamsFragment fragment = new MemberExamsFragment();
        bundle = new Bundle();
        bundle.putLong("member", memberId);
        bundle.putString("memberPhoto", memberPhoto);
        bundle.putString("memberName", memberName);
        bundle.putString("memberSurname", memberSurname);
        bundle.putString("hours", hours);
        bundle.putInt("exam", numberOfExams);
        bundle.putInt("rate", rate);
        bundle.putBoolean("canMark", canMark);
        bundle.putBoolean("canMarkRequired", canMarkRequired);
        bundle.putBoolean("myDashboard", myDashboard);
        bundle.putBoolean("compact", compact);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * pageIndex 0 means a fresh list. Any other value means a page appended to the list already
     * shown.
     */
    private void showExams(ExamPage examPage, int pageIndex) {
        // On a failed load paging stops and the footer is hidden. On the first page the empty view
        // replaces the list.
        if (examPage == null) {
            SchooxUtils.showNetworkError(getActivity());
            hasMore = false;
            adapter.setShowFooter(false);
            adapter.notifyDataSetChanged();
            if (pageIndex == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            return;
        }

        hasMore = examPage.hasMore();

        if (examPage.getExams() != null && !examPage.getExams().isEmpty()) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setShowFooter(false);

            // The first page takes the page's own list, and later pages are appended to that same
            // list before it is handed to the adapter.
            if (pageIndex == 0)
                exams = examPage.getExams();
            else
                exams.addAll(examPage.getExams());

            adapter.setExams(exams);
        } else {
            hasMore = false;
            if (pageIndex == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                adapter.setShowFooter(false);
                adapter.notifyDataSetChanged();
            }
        }

    }


    @Override
    public void onOptionSelected(String option, String type) {
    }

    @Override
    public void onRateSelected(int category) {
        categoryId = category;

        // A category other than 0 marks the button as selected and gives it the academy theme
        // tint. 0 clears it back to the neutral color.
        categoryButton.setSelected(category != 0);

        loadExams(0, categoryId, true);
        if(category==0){
            categoryButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.filter_neutral)));
        }
        else SchooxUtils.setTint(categoryButton, core.schoox.utils.Application_Schoox.getInstance().getAcademy().getThemeColor());
    }

    @Override
    public void onFiltersChanged(List<S_Sorting> filters, boolean isValid, int position, boolean isApplied, int mode) {
        // Logs the old and new status order before the sortings are replaced.
        SchooxUtils.logDebug(Integer.toString(sortings.get(1).getOrder()));
        SchooxUtils.logDebug(Integer.toString(filters.get(1).getOrder()));
        // The button is selected and theme-tinted when isValid is false, and neutral when it is
        // true.
        sortButton.setSelected(!isValid);

        // A new list holding the same sorting objects, so later changes to the dialog's list do
        // not alter this one.
        sortings = new ArrayList<>(filters);

        loadExams(0, categoryId, true);
        if(isValid){
            sortButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorIds.filter_neutral)));
        }
        else SchooxUtils.setTint(sortButton, core.schoox.utils.Application_Schoox.getInstance().getAcademy().getThemeColor());
    }

    @Override
    public void onAttach(Context rContext) {
        super.onAttach(rContext);
        SchooxUtils.logDebug("onAttach");
        context = rContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDetach, so an exam update reloads the list for as long
        // as the fragment is attached.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(examUpdateReceiver, new IntentFilter("update_exam_attempt"));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        rootView = inflater.inflate(LayoutIds.fragment_member_exams, container, false);

        // Reads the values stored by newInstance.
        memberId = getArguments().getLong("member");
        memberPhotoUrl = getArguments().getString("memberPhoto");
        memberFirstName = getArguments().getString("memberName");
        memberSurname = getArguments().getString("memberSurname");
        hours = getArguments().getString("hours");
        examCount = getArguments().getInt("exam");
        rate = getArguments().getInt("rate");
        canMark = getArguments().getBoolean("canMark");
        canMarkRequired = getArguments().getBoolean("canMarkRequired");
        myDashboard = getArguments().getBoolean("myDashboard");
        compact = getArguments().getBoolean("compact");

        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.exams_list);
        progressBar = (ProgressBar) rootView.findViewById(ViewIds.progress_bar);
        contentLayout = (RelativeLayout) rootView.findViewById(ViewIds.content_layout);
        emptyLayout = (RelativeLayout) rootView.findViewById(ViewIds.empty_layout);
        Button emptyListText = (Button) rootView.findViewById(ViewIds.empty_text);
        emptyListText.setText(SchooxUtils.translate("No exams to show"));
        emptyListText.setTypeface(SchooxUtils.typeface);

        memberNameText = (TextView) rootView.findViewById(ViewIds.member_name);
        memberPhoto = (RoundedImageView) rootView.findViewById(ViewIds.member_photo);

        RelativeLayout headerLayout = (RelativeLayout) rootView.findViewById(ViewIds.header_layout);
        FrameLayout markButton = (FrameLayout) rootView.findViewById(ViewIds.mark_button);

        sortButton = (ImageView) rootView.findViewById(ViewIds.sort_button);
        sortButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.filter_button_background));
        sortButton.setOnClickListener(sortClickListener);


        categoryButton = (ImageView) rootView.findViewById(ViewIds.category_button);
        categoryButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.filter_button_background));
        categoryButton.setOnClickListener(categoryClickListener);

        // INVISIBLE, unlike GONE, keeps the button's space in the layout when marking is not
        // allowed.
        markButton.setVisibility((canMark || canMarkRequired) ? View.VISIBLE : View.INVISIBLE);
        markButton.setOnClickListener(optionsClickListener);

        // Compact mode hides the member header and removes the list's margins.
        if (compact) {
            headerLayout.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            recyclerView.setLayoutParams(layoutParams);
        }

        hoursText = (TextView) rootView.findViewById(ViewIds.hours);
        examCountText = (TextView) rootView.findViewById(ViewIds.exam_count);
        ratePercentText = (TextView) rootView.findViewById(ViewIds.rate_percent);
        EditText searchField = (EditText) rootView.findViewById(ViewIds.search_text);
        searchField.setHint(SchooxUtils.translate("Search Exams"));

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Loads more when the last visible row is within five of the end. With 20 items
                // and row 15 visible, 15 + 5 >= 20, so offset 20 is requested.
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (lastVisibleItem + 5 >= totalItemCount && !adapter.isShowFooter()) {
                    loadMoreExams(totalItemCount);
                }
            }
        });

        app = (Application_Schoox) getActivity().getApplication();

        // Scoped to this fragment, so the view model and its pending results outlive a recreated
        // view.
        viewModel = ViewModelProviders.of(this).get(MemberExamsViewModel.class);
        adapterCreated = false;

        // Any error value shows the same network error.
        viewModel.errors.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer errorMessageId) {
                    SchooxUtils.showNetworkError(getActivity());
            }
        });

        // While loading, the progress bar replaces both the empty view and the content. When
        // loading ends, both are shown again and showExams decides which one stays.
        viewModel.loadingState.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);

                emptyLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
                contentLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
            }
        });

        viewModel.examPage.observe(getViewLifecycleOwner(), new Observer<ExamPage>() {
            @Override
            public void onChanged(ExamPage examPage) {
                // The adapter is created once per view, on its first result, so the scroll and search
                // handlers check or require that it exists before use.
                if (!adapterCreated) {
                    adapter = new ExamsAdapter(getContext(), memberId, myDashboard, MemberExamsFragment.this);
                    recyclerView.setAdapter(adapter);
                    adapterCreated = true;
                }
                progressBar.setVisibility(View.GONE);
                bindMemberHeader();
                // The view model sets the page index before posting the page, so the index read
                // here belongs to this result.
                showExams(examPage, viewModel.getPageIndex());
            }
        });

        initSortings();
        loadExams(0, categoryId, true);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {
                // Only empty text or text longer than three characters starts a search, so one to
                // three characters leave the list unchanged.
                if (adapter != null && (charSequence.length() > 3 || charSequence.length() == 0)) {

                    // Debounce: a keystroke at 0 ms sets the deadline to 1000 and one at 400 ms
                    // sets it to 1400. The run at 1000 ms is skipped and the run at 1400 ms
                    // performs the search.
                    lastSearchTime = System.currentTimeMillis() + 1000;
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (System.currentTimeMillis() >= lastSearchTime) {
                                searchText = charSequence.toString();
                                loadExams(0, categoryId, true);
                            }
                        }
                    }, 1000);


                }
            }

            @Override
            public void afterTextChanged(Editable charSequence) {
            }
        });
        // Assigned before any click listener can fire, since clicks need the view returned below.
        fragment = this;
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the receiver registered in onCreate so broadcasts stop reloading a detached
        // fragment.
        LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).unregisterReceiver(examUpdateReceiver);
    }
}
