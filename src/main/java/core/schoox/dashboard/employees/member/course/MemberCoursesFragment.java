/*
 * Shows one member's courses in a dashboard: a header with name, photo, hours, course count and
 * rate above a searchable, filterable list that loads in pages. onCreateView reads the arguments,
 * binds the views, subscribes to MemberCourseViewModel's LiveData, builds the sort list and
 * requests the first page. Each page arrives in the courses observer, which creates the adapter
 * once and passes the page to handleCourseResult. The filter, category, mark-completion and
 * confirmation dialogs report back through the listener interfaces this class implements, and
 * these callbacks update state and then reload from index 0. A local broadcast receiver,
 * registered in onCreate and unregistered in onDetach, pushes course progress into the adapter.
 */
package core.schoox.dashboard.employees.member.course;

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

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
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
import core.schoox.dashboard.employees.Activity_DashboardCourseTools;
import core.schoox.dashboard.employees.course_steps.Activity_CourseSteps;
import core.schoox.dashboard.employees.member.FilterSortDialog;
import core.schoox.dashboard.employees.member.ItemListDialog;
import core.schoox.dashboard.employees.member.MarkCompletionSheet;
import core.schoox.dashboard.employees.member.MemberMarkStatus;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.profile.ProfileLauncher;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MemberCoursesFragment extends CategoryFragment implements
        CourseAdapter.CourseActionListener,
        MarkCompletionSheet.OnOptionSelectedListener,
        AlertDialogFragment.OnDialogListener,
        FilterSortDialog.FilterListener,
        ItemListDialog.OnRateSelectedListener {

    private Context context;
    private Application_Schoox application;

    private MemberCourseViewModel viewModel;
    /**
     * Set to this at the end of onCreateView. The click listeners pass it to the dialogs as their
     * callback target, so the dialogs return their results to this instance.
     */
    private MemberCoursesFragment fragment;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private CourseAdapter adapter;
    private RelativeLayout contentLayout;
    private RelativeLayout emptyLayout;

    private RoundedImageView photoView;
    private TextView nameView;
    private TextView hoursView;
    private TextView coursesView;
    private TextView rateView;

    private ImageView sortButton;
    private ImageView categoryButton;
    private FrameLayout optionsLayout;
    private EditText searchField;

    private long memberId;
    private String memberPhoto;
    private String memberName;
    private String memberSurname;
    private String hours;
    private int courses;
    private int rate;
    private boolean canMark;
    private boolean canMarkRequired;
    private boolean canShow;
    private boolean isMyDashboard;
    private boolean isCompliance;
    private boolean tabletMode;

    /**
     * Holds the rows handed to the adapter. A first page replaces it with the result's own list,
     * and each later page is appended to it.
     */
    private List<CourseItem> courseList = new ArrayList<>();
    /**
     * Five entries whose positions matter: loadCourses reads index 0 for the sort direction and
     * key, and reads indices 1 to 4 for the filters. initSorting builds it, and onFiltersChanged
     * replaces it with a copy of the dialog's list.
     */
    private List<S_Sorting> sortingList;

    /**
     * 0 means no category filter; onRateSelected uses that value to pick the inactive tint for the
     * category button.
     */
    private int categoryId = 0;
    private int defaultFilter;

    /**
     * Copied from the last result. It is forced to false on a failed or empty page, which stops
     * loadNextPage from asking for more.
     */
    private boolean hasMorePages;
    /**
     * Taken from the last successful result and handed to the filter dialog the next time it
     * opens.
     */
    private boolean hasRetiredExternal;
    /**
     * Reset to false in every onCreateView, so a recreated view gets a new adapter bound to its
     * new RecyclerView on the first courses emission.
     */
    private boolean adapterReady = false;

    /**
     * Sent with every load. It changes only when the search debounce fires, so typing alone does
     * not alter the results of scroll or filter reloads.
     */
    private String searchText = "";
    /**
     * Timestamp that a pending search runnable compares against; a later keystroke pushes it
     * forward, so earlier runnables skip their search.
     */
    private long searchDeadline;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the fragment.
     */
    private Handler handler = new Handler();

    /**
     * Handles "UpdateCourseProgress" broadcasts. The course id defaults to 0 when the extra is
     * missing. Updates are dropped until the first page has created the adapter.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SchooxUtils.logDebug("courseLecturesReceiver");
            String progress = intent.getStringExtra("progress");
            int courseId = intent.getIntExtra("courseId", 0);
            SchooxUtils.logDebug(progress + " " + courseId);
            if (adapter != null) {
                adapter.updateScore(courseId, progress);
            }
        }
    };

    /**
     * Opens the mark-completion sheet for "courses" with the current permission flags.
     * onOptionSelected later finds the sheet by this same tag to dismiss it.
     */
    private View.OnClickListener optionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MarkCompletionSheet.newInstance(fragment, "courses", canMark, canMarkRequired)
                    .show(getActivity().getSupportFragmentManager(), "Dialog_MemberDashboardOptions");
        }
    };

    /**
     * showRequired uses the same condition that decides whether the options button is visible. The
     * dialog receives the current sortingList and returns its choice through onFiltersChanged.
     */
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean showRequired = !isMyDashboard && canShow &&
                    (canMark || canMarkRequired);
            FilterSortDialog dialog = FilterSortDialog.newInstanceFull(
                    sortingList, 1, fragment, 0,
                    application.getAcademy().isFeatureEnabled(),
                    isCompliance, showRequired);
            dialog.setHasRetiredExternal(hasRetiredExternal);
            dialog.show(getActivity().getSupportFragmentManager(), "Dialog_MemberDashboardSorting");
        }
    };

    /**
     * The dialog starts from the current category, and the chosen category comes back through
     * onRateSelected.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ItemListDialog.newInstance("courses", categoryId, fragment)
                    .show(getActivity().getSupportFragmentManager(), "Dialog_MemberDashboardCategories");
        }
    };

    /**
     * Runs on every courses emission. It fills the header from the values read out of the fragment
     * arguments, so it repeats the same content rather than reflecting fresh server data.
     */
    private void updateHeader() {
        String fullName = memberName + " " + memberSurname;
        nameView.setText(fullName);
        nameView.setTypeface(SchooxUtils.typeface);

        // Picasso shows the default avatar when loading the photo fails.
        Picasso.get()
                .load(memberPhoto)
                .error(DrawableIds.default_avatar)
                .into(photoView);

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileLauncher.launchProfile(getContext(), memberId);
            }
        });

        hoursView.setText(hours);
        hoursView.setTypeface(SchooxUtils.typeface);

        coursesView.setTypeface(SchooxUtils.typeface);
        coursesView.setText(String.format("%d", courses));

        // For example, a rate of 75 is shown as "75%".
        String rateText = rate + "%";
        rateView.setText(rateText);
        rateView.setTypeface(SchooxUtils.typeface);
    }

    /**
     * Turns the sortingList positions into view-model parameters. Index 1 becomes 2 when its order
     * is nonzero and 1 otherwise. Index 0 gives "DESC" when its order is 0 and "ASC" for any other
     * order, together with its key. startIndex 0 asks for a first page, and refresh is passed
     * through unchanged. sortingList must already be built, because indices 0 to 4 are read
     * without checks.
     */
    private void loadCourses(int startIndex, int categoryId, boolean refresh) {
        boolean showRetired = sortingList.get(1).getOrder() != 0;
        viewModel.loadCourses(
                application.getAcademy().getId(),
                categoryId,
                memberId,
                sortingList.get(3).getOrder(),
                sortingList.get(2).getOrder(),
                showRetired ? 2 : 1,
                sortingList.get(4).getOrder(),
                sortingList.get(0).getOrder() == 0 ? "DESC" : "ASC",
                sortingList.get(0).getKey(),
                searchText,
                startIndex,
                3,
                false,
                isMyDashboard,
                refresh
        );
    }

    /**
     * Rebuilds the list from scratch. Only the status entry at index 3 varies. Brand indices 6, 11
     * and 3 all get the same entry. Other brands get a fixed entry when isCompliance is set, and
     * otherwise an entry seeded with defaultFilter from the arguments.
     */
    private void initSorting() {
        sortingList = new ArrayList<>();
        sortingList.add(0, new S_Sorting(1, "name", 0));
        sortingList.add(1, new S_Sorting(0, "required", 1));
        sortingList.add(2, new S_Sorting(0, "timeSorting", 2));

        boolean isFixedStatusBrand = SchooxUtils.getBrandIndex(application) == 6
                || SchooxUtils.getBrandIndex(application) == 11;

        if (isFixedStatusBrand) {
            sortingList.add(3, new S_Sorting(1, "status", 3));
        } else {
            if (SchooxUtils.getBrandIndex(application) == 3) {
                sortingList.add(3, new S_Sorting(1, "status", 3));
            } else {
                if (isCompliance) {
                    sortingList.add(3, new S_Sorting(5, "status", 5));
                } else {
                    sortingList.add(3, new S_Sorting(defaultFilter, "status", 3));
                }
            }
        }
        sortingList.add(4, new S_Sorting(1, "onlyUserRegisteredEvents", 4));
    }

    /**
     * A visible footer marks a page request that is still outstanding. The check therefore keeps
     * repeated scroll events from sending duplicate requests, and handleCourseResult hides the
     * footer when the page or an error arrives.
     */
    private void loadNextPage(int startIndex) {
        if (adapter.isFooterVisible() || !hasMorePages) {
            return;
        }
        adapter.setFooterVisible(true);
        adapter.notifyDataSetChanged();
        loadCourses(startIndex, categoryId, false);
    }

    /**
     * Same as newInstanceWithMyDashboard with isMyDashboard false. member, courses and rate are
     * unboxed into the bundle, so they must not be null.
     */
    public static MemberCoursesFragment newInstance(Long member,
                                                    String memberPhoto,
                                                    String memberName,
                                                    String memberSurname,
                                                    String hours,
                                                    Integer courses,
                                                    Integer rate,
                                                    boolean tabletMode,
                                                    boolean canMark,
                                                    boolean canMarkRequired,
                                                    boolean canShow,
                                                    boolean isCompliance,
                                                    int defaultFilter) {
        return newInstanceWithMyDashboard(
                member, memberPhoto, memberName, memberSurname,
                hours, courses, rate, tabletMode,
                canMark, canMarkRequired, canShow, isCompliance,
                false, defaultFilter
        );
    }

    /**
     * Packs every value into the arguments bundle, which onCreateView reads back under the same
     * keys.
     */
    public static MemberCoursesFragment newInstanceWithMyDashboard(Long member,
                                                                   String memberPhoto,
                                                                   String memberName,
                                                                   String memberSurname,
                                                                   String hours,
                                                                   Integer courses,
                                                                   Integer rate,
                                                                   boolean tabletMode,
                                                                   boolean canMark,
                                                                   boolean canMarkRequired,
                                                                   boolean canShow,
                                                                   boolean isCompliance,
                                                                   boolean isMyDashboard,
                                                                   int defaultFilter) {
        MemberCoursesFragment fragment = new MemberCoursesFragment();
        Bundle args = new Bundle();
        args.putLong("member", member);
        args.putString("memberPhoto", memberPhoto);
        args.putString("memberName", memberName);
        args.putString("memberSurname", memberSurname);
        args.putString("hours", hours);
        args.putInt("courses", courses);
        args.putInt("rate", rate);
        args.putBoolean("canMark", canMark);
        args.putBoolean("canMarkRequired", canMarkRequired);
        args.putBoolean("canShow", canShow);
        args.putBoolean("isCompliance", isCompliance);
        args.putBoolean("isMyDashboard", isMyDashboard);
        args.putInt("defaultFilter", defaultFilter);
        args.putBoolean("tabletMode", tabletMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When the options button is shown in tablet mode, the end margin grows to 50dp instead of
     * 16dp. The other margins stay at 16dp start, 8dp top and 4dp bottom.
     */
    private void updateSearchMargins(boolean showOptions) {
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) searchField.getLayoutParams();

        if (showOptions && tabletMode) {
            params.setMargins(SchooxUtils.dpToPxForContext(getActivity(), 16),
                    SchooxUtils.dpToPxForContext(getActivity(), 8),
                    SchooxUtils.dpToPxForContext(getActivity(), 50),
                    SchooxUtils.dpToPxForContext(getActivity(), 4));
        } else {
            params.setMargins(SchooxUtils.dpToPxForContext(getActivity(), 16),
                    SchooxUtils.dpToPxForContext(getActivity(), 8),
                    SchooxUtils.dpToPxForContext(getActivity(), 16),
                    SchooxUtils.dpToPxForContext(getActivity(), 4));
        }

        searchField.setLayoutParams(params);
    }

    /**
     * The action string is both the dialog id and its fragment tag. The user's answer comes back
     * to onDialogAction with that same action.
     */
    private void confirmAction(String action, CourseItem data) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder()
                .setId(action)
                .setMessage(SchooxUtils.translate("This cannot be undone. Are you sure?"))
                .setOkText(SchooxUtils.translate("OK"))
                .setCancelText(SchooxUtils.translate("Cancel"))
                .setData(data);
        builder.build().show(getChildFragmentManager(), action);
    }

    /**
     * startIndex 0 means a first page. A null result is treated as a network failure. On a first
     * page, a failure or an empty page shows the empty layout; on a later page it only hides the
     * footer. Either way hasMorePages becomes false, which stops further paging. For example, a
     * first page of 20 items replaces courseList, and a next page of 20 grows it to 40.
     */
    private void handleCourseResult(CourseListResult courses, int startIndex) {
        if (courses == null) {
            SchooxUtils.showNetworkError(getActivity());
            hasMorePages = false;
            if (startIndex == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                adapter.setFooterVisible(false);
                adapter.notifyDataSetChanged();
            }
            return;
        }

        // Read before the empty check, but an empty page then overrides it to false.
        hasMorePages = courses.isHasMore();
        hasRetiredExternal = courses.isEnableRetired();

        if (courses.getCourses() == null || courses.getCourses().isEmpty()) {
            hasMorePages = false;
            if (startIndex == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                adapter.setFooterVisible(false);
                adapter.notifyDataSetChanged();
            }
            return;
        }

        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setFooterVisible(false);

        if (startIndex == 0) {
            // The adapter is given this list object, and later pages append to it in place.
            courseList = courses.getCourses();
        } else {
            courseList.addAll(courses.getCourses());
        }

        adapter.setItems(courseList);
    }

    /**
     * Unconfirmed dialogs do nothing. "markAll" sets its flag and falls through into
     * "markRequired", so both actions make the same loadDashboard call and differ only in markAll.
     * The result arrives in the dashboard observer, which reloads the list.
     */
    @Override
    public void onDialogAction(String action, boolean confirmed, Serializable data) {
        if (!confirmed) {
            return;
        }
        boolean markAll = false;
        switch (action) {
            case "markAll":
                markAll = true;
            case "markRequired":
                viewModel.loadDashboard(
                        application.getAcademy().getId(),
                        3,
                        memberId,
                        "courses",
                        isCompliance ? 1 : 0,
                        markAll,
                        true,
                        true
                );
                break;
            default:
                break;
        }
    }

    /**
     * Stores the category, marks the button selected when a category is chosen, and reloads a
     * first page with refresh. The button takes the inactive tint for category 0 and the academy
     * tint otherwise.
     */
    @Override
    public void onRateSelected(int categoryId) {
        this.categoryId = categoryId;
        categoryButton.setSelected(categoryId != 0);
        loadCourses(0, categoryId, true);
        if (categoryId == 0) {
            categoryButton.setBackgroundTintList(
                    ColorStateList.valueOf(
                            ContextCompat.getColor(getContext(), ColorIds.filter_inactive))
            );
        } else {
            SchooxUtils.setTint(categoryButton,
                    Application_Schoox.getInstance().getAcademy().getTintColor());
        }
    }

    /**
     * Opens the course tools with request code 100. If that screen returns result 200,
     * onActivityResult reloads the list.
     */
    @Override
    public void onItemAction(CourseItem item, int position) {
        Intent intent = new Intent(getActivity(), Activity_DashboardCourseTools.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("course", item);
        bundle.putLong("memberId", memberId);
        bundle.putString("memberName", memberName);
        bundle.putString("memberSurname", memberSurname);
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
    }

    /**
     * Joins name and surname into one display name. The course id is parsed with Integer.parseInt,
     * so the item's id must be a decimal integer string, or this throws NumberFormatException.
     */
    @Override
    public void onItemClick(CourseItem item, int position) {
        SchooxUtils.logDebug("load lectures fragment");
        Intent intent = new Intent(getActivity(), Activity_CourseSteps.class);
        Bundle bundle = new Bundle();
        bundle.putLong("memberId", memberId);
        bundle.putString("memberName", memberName + " " + memberSurname);
        bundle.putString("memberPhoto", memberPhoto);
        bundle.putInt("courseId", Integer.parseInt(item.getId()));
        bundle.putBoolean("tabletMode", tabletMode);
        bundle.putBoolean("fromCareer", false);
        bundle.putBoolean("isMyDashboard", isMyDashboard);
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
    }

    /**
     * An invalid filter state marks the sort button selected and gives it the academy tint; a
     * valid state gets the inactive tint. isApplied alone decides whether the options button is
     * visible. The new filters are copied into a fresh list and a first page is reloaded.
     */
    @Override
    public void onFiltersChanged(List<S_Sorting> filters,
                                 boolean isValid,
                                 int position,
                                 boolean isApplied,
                                 int mode) {
        optionsLayout.setVisibility(isApplied ? View.VISIBLE : View.GONE);
        sortButton.setSelected(!isValid);
        sortingList = new ArrayList<>(filters);
        loadCourses(0, categoryId, true);
        if (isValid) {
            sortButton.setBackgroundTintList(
                    ColorStateList.valueOf(
                            ContextCompat.getColor(getContext(), ColorIds.filter_inactive))
            );
        } else {
            SchooxUtils.setTint(sortButton,
                    Application_Schoox.getInstance().getAcademy().getTintColor());
        }
    }

    /**
     * Dismisses the sheet by the tag used in optionsClickListener, then asks for confirmation with
     * no data attached. The confirmation itself reaches onDialogAction.
     */
    @Override
    public void onOptionSelected(String action, String optionType) {
        ((BottomSheetDialogFragment)
                getActivity().getSupportFragmentManager().findFragmentByTag("Dialog_MemberDashboardOptions"))
                .dismiss();
        confirmAction(action, null);
    }

    /**
     * Reloads from index 0 only when a screen started with request code 100 returns result 200.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 200) {
            loadCourses(0, categoryId, true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        SchooxUtils.logDebug("onAttach");
        this.context = context;
    }

    /**
     * Registered on the application-wide LocalBroadcastManager, which is the same instance
     * onDetach uses to unregister.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(Application_Schoox.getInstance())
                .registerReceiver(progressReceiver, new IntentFilter("UpdateCourseProgress"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragment_member_courses, container, false);

        memberId = getArguments().getLong("member");
        memberPhoto = getArguments().getString("memberPhoto");
        memberName = getArguments().getString("memberName");
        memberSurname = getArguments().getString("memberSurname");
        hours = getArguments().getString("hours");
        courses = getArguments().getInt("courses");
        rate = getArguments().getInt("rate");
        canMark = getArguments().getBoolean("canMark");
        canMarkRequired = getArguments().getBoolean("canMarkRequired");
        canShow = getArguments().getBoolean("canShow");
        isCompliance = getArguments().getBoolean("isCompliance");
        isMyDashboard = getArguments().getBoolean("isMyDashboard");
        defaultFilter = getArguments().getInt("defaultFilter");
        tabletMode = getArguments().getBoolean("tabletMode");
        // Reset here so that the courses observer builds a new adapter for this view.
        adapterReady = false;

        recyclerView = rootView.findViewById(ViewIds.courses_list);
        progressBar = rootView.findViewById(ViewIds.progress_bar);
        contentLayout = rootView.findViewById(ViewIds.content_layout);
        emptyLayout = rootView.findViewById(ViewIds.empty_layout);

        Button emptyButton = rootView.findViewById(ViewIds.empty_button);
        emptyButton.setText(SchooxUtils.translate("No courses to show"));
        emptyButton.setTypeface(SchooxUtils.typeface);

        nameView = rootView.findViewById(ViewIds.member_name);
        photoView = rootView.findViewById(ViewIds.member_photo);

        RelativeLayout headerLayout = rootView.findViewById(ViewIds.header_layout);

        searchField = rootView.findViewById(ViewIds.search_field);
        String searchHint = SchooxUtils.translate("Search Courses");
        searchField.setHint(searchHint);

        sortButton = rootView.findViewById(ViewIds.sort_button);
        sortButton.setBackground(
                ContextCompat.getDrawable(getContext(), DrawableIds.filter_button_background)
        );
        sortButton.setOnClickListener(sortClickListener);

        categoryButton = rootView.findViewById(ViewIds.category_button);
        categoryButton.setBackground(
                ContextCompat.getDrawable(getContext(), DrawableIds.filter_button_background)
        );
        categoryButton.setOnClickListener(categoryClickListener);

        // Options show only outside the user's own dashboard, when canShow is set and at least one
        // mark permission is granted. The sort listener and the dashboard observer reuse this same
        // formula.
        boolean showOptionsInit = !isMyDashboard && canShow &&
                (canMark || canMarkRequired);

        // Tablet mode hides the header, switches to the tablet options button and removes the
        // list's margins.
        if (tabletMode) {
            headerLayout.setVisibility(View.GONE);

            optionsLayout = rootView.findViewById(ViewIds.options_button_tablet);
            rootView.findViewById(ViewIds.options_button).setVisibility(View.GONE);

            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            recyclerView.setLayoutParams(params);
        } else {
            optionsLayout = rootView.findViewById(ViewIds.options_button);
            rootView.findViewById(ViewIds.options_button_tablet).setVisibility(View.GONE);
        }

        optionsLayout.setVisibility(showOptionsInit ? View.VISIBLE : View.GONE);
        optionsLayout.setOnClickListener(optionsClickListener);

        hoursView = rootView.findViewById(ViewIds.hours_text);
        coursesView = rootView.findViewById(ViewIds.courses_text);
        rateView = rootView.findViewById(ViewIds.rate_text);

        updateSearchMargins(showOptionsInit);

        final LinearLayoutManager layoutManager =
                new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Requests the next page once the end of the list comes within five items
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // For example, with 20 items and the last visible position at 15, lastVisible is
                // 20 and 20 <= 20 holds, so the next page is requested starting at index 20.
                int totalItemCount = layoutManager.getItemCount();
                int lastVisible = layoutManager.findLastVisibleItemPosition() + 5;
                if (totalItemCount <= lastVisible && !adapter.isFooterVisible()) {
                    loadNextPage(totalItemCount);
                }
            }
        });

        // initSorting and loadCourses both read application, so it must be set before those calls
        // below.
        application = (Application_Schoox) getActivity().getApplication();

        // The view model is scoped to the fragment, while each observer is tied to the view
        // lifecycle and stops receiving when the view is destroyed.
        viewModel = ViewModelProviders.of(this).get(MemberCourseViewModel.class);
        // Any emitted code, whatever its value, shows the network error and hides the empty
        // layout.
        viewModel.resultCode.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer code) {
                SchooxUtils.showNetworkError(getActivity());
                emptyLayout.setVisibility(View.GONE);
            }
        });

        // The empty layout becomes visible whenever loading ends, and handleCourseResult hides it
        // again when a page has items.
        viewModel.loading.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
                contentLayout.setVisibility(!isLoading ? View.VISIBLE : View.GONE);
                emptyLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
            }
        });

        // Builds the adapter on the first emission only. The start index comes from
        // viewModel.getCount(), not from the argument given to loadCourses.
        viewModel.courses.observe(getViewLifecycleOwner(), new Observer<CourseListResult>() {
            @Override
            public void onChanged(CourseListResult result) {
                if (!adapterReady) {
                    adapter = new CourseAdapter(getContext(), MemberCoursesFragment.this, isMyDashboard);
                    recyclerView.setAdapter(adapter);
                    adapterReady = true;
                }
                progressBar.setVisibility(View.GONE);
                updateHeader();
                handleCourseResult(result, viewModel.getCount());
            }
        });

        // Status 0 with an existing adapter reloads a first page. Any other status, or a missing
        // adapter, shows the network error.
        viewModel.courseStatus.observe(getViewLifecycleOwner(), new Observer<CourseStatus>() {
            @Override
            public void onChanged(CourseStatus status) {
                emptyLayout.setVisibility(View.GONE);
                if (adapter != null && status.getStatus() == 0) {
                    loadCourses(0, categoryId, true);
                } else {
                    SchooxUtils.showNetworkError(getActivity());
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        });

        // On status 0 it shows the progress bar and takes the new mark permissions. It broadcasts
        // the status as "updateSettingsCourse" for other listeners, recomputes the options
        // visibility and search margins, and reloads a first page. Any other status shows the
        // network error.
        viewModel.dashboard.observe(getViewLifecycleOwner(), new Observer<MemberMarkStatus>() {
            @Override
            public void onChanged(MemberMarkStatus status) {
                if (status.getStatus() == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);

                    canMark = status.isCanMark();
                    LocalBroadcastManager.getInstance(getActivity())
                            .sendBroadcast(new Intent("updateSettingsCourse")
                                    .putExtra("userSettingsResult", status));
                    canMarkRequired = status.isCanMarkRequired();

                    boolean showOptions = !isMyDashboard && canShow &&
                            (canMark || canMarkRequired);

                    updateSearchMargins(showOptions);

                    optionsLayout.setVisibility(showOptions ? View.VISIBLE : View.GONE);
                    loadCourses(0, categoryId, true);
                } else {
                    SchooxUtils.showNetworkError(getActivity());
                }
            }
        });

        // Must precede the first loadCourses, which indexes into sortingList.
        initSorting();
        loadCourses(0, categoryId, true);

        // Ignored until the adapter exists. Lengths 1 to 3 do nothing, so searchText keeps its
        // previous value. An empty field and four or more characters both schedule a search.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (adapter == null) {
                    return;
                }
                int length = charSequence.length();
                if (length <= 3 && length != 0) {
                    return;
                }

                // Searches only after a second without further typing
                searchDeadline = System.currentTimeMillis() + 1000;
                // The list hides and the spinner shows at once, even though the request waits for
                // the debounce.
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                // For example, a keystroke at t=0 sets the deadline to 1000 and one at t=400 sets
                // it to 1400. The first runnable runs at 1000, sees the time is before 1400 and
                // skips; the second runs at 1400 and searches. The search loads without refresh.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (System.currentTimeMillis() >= searchDeadline) {
                            searchText = charSequence.toString();
                            loadCourses(0, categoryId, false);
                        }
                    }
                }, 1000);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Assigned last, once all views exist, for the click listeners that pass it to dialogs.
        fragment = this;
        return rootView;
    }

    /**
     * Pairs with the registration in onCreate, on the same application-wide manager.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).unregisterReceiver(progressReceiver);
    }

    /**
     * Looks up each dialog by tag on the activity's fragment manager and dismisses any that are
     * still showing.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (getActivity().getSupportFragmentManager()
                .findFragmentByTag("Dialog_MemberDashboardCourseOptions") != null) {
            ((BottomSheetDialogFragment) getActivity().getSupportFragmentManager()
                    .findFragmentByTag("Dialog_MemberDashboardCourseOptions")).dismiss();
        }

        if (getActivity().getSupportFragmentManager().findFragmentByTag("edit_external_id") != null) {
            ((AppCompatDialogFragment) getActivity().getSupportFragmentManager()
                    .findFragmentByTag("edit_external_id")).dismiss();
        }

        if (getActivity().getSupportFragmentManager().findFragmentByTag("edit_date") != null) {
            ((AppCompatDialogFragment) getActivity().getSupportFragmentManager()
                    .findFragmentByTag("edit_date")).dismiss();
        }

        if (getActivity().getSupportFragmentManager().findFragmentByTag("edit_time") != null) {
            ((AppCompatDialogFragment) getActivity().getSupportFragmentManager()
                    .findFragmentByTag("edit_time")).dismiss();
        }

        if (getActivity().getSupportFragmentManager().findFragmentByTag("oblige_to_retake_date") != null) {
            ((AppCompatDialogFragment) getActivity().getSupportFragmentManager()
                    .findFragmentByTag("oblige_to_retake_date")).dismiss();
        }
    }
}
