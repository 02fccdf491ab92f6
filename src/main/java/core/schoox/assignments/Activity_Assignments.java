package core.schoox.assignments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import core.schoox.Academy;
import core.schoox.DimenIds;
import core.schoox.LayoutIds;
import core.schoox.StyleIds;
import core.schoox.ViewIds;
import core.schoox.assignments.metrics.Activity_SelectMetrics;
import core.schoox.content_library.ContentElementData;
import core.schoox.filters.FilterGroup;
import core.schoox.filters.FilterOption;
import core.schoox.filters.LabelAdapter;
import core.schoox.filters.SearchFilter;
import core.schoox.filters.SortingFilterDialog;
import core.schoox.groups.GroupCard;
import core.schoox.job_training.TrainingEvaluation;
import core.schoox.organize_filters.Activity_OrganizeFilters;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.UploadManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Assignments extends SchooxActivity implements MembersAssignFragment.MemberSelectionListener,
        AssignmentFragment.AssignmentCallbacks, SortingFilterDialog.OnFiltersSubmitListener,
        AlertDialogFragment.OnDialogListener, GroupsAssignFragment.GroupSelectionListener {
    private Academy userSession = Application_Schoox.getInstance().getAcademy();
    /**
     * action picks the verb of the screen, for example "unassign", "assing", "notify", "invite",
     * "announcement", "register", "share_advanced" or "share_with_group". type picks the kind of
     * target and so which id field is read. Both must be present, because many methods call
     * equalsIgnoreCase on them directly.
     */
    private String action, type;
    /**
     * Holds the last search text that passed the typing delay. loadMore, onFiltersSubmitted and
     * onActivityResult reuse it, so paging and re-filtering keep the current query.
     */
    private String searchText = "";
    /**
     * Holds the current sort direction, the completion filter and the four organization filters
     * (type, above unit, unit, job). It is saved in instance state under "preSetValuesGoals" and
     * restored from there.
     */
    private SearchFilter filterValues;
    /**
     * Only the id that matches type is filled, from extras or saved state. The rest stay 0 and are
     * never sent.
     */
    private long courseId, eventId;
    /**
     * coupon is read only for course, courseAnnouncement and inviteEnroll. For every other type it
     * stays null and is still passed to publishAssignment unchanged.
     */
    private String coupon;
    /**
     * Each "has"/"can" flag records whether the attachments fragment offers an option, and its
     * partner holds the user's choice. The fragment callbacks set them, and submitAssignment
     * forwards only the ones that apply to the current type.
     */
    private boolean hasPrerequisites = false;
    private boolean includePrerequisites = false;
    private boolean canExcludeCompleted = false;
    private boolean excludeCompleted = false;
    private boolean hasHighPriority = false;
    private boolean highPriority = false;
    /**
     * Number of days that goes with high priority. It comes from updateHighPriority and is sent
     * only for the announcements type.
     */
    private String days = "";
    private boolean scheduled = false;
    private boolean hasAsMessage = false;
    private boolean asMessage = false;
    /**
     * Main-thread handler that the search field uses to post its delayed search checks.
     */
    private Handler handler;
    private FrameLayout fragmentContainer;
    private RelativeLayout contentLayout, headerLayout;
    private LinearLayout bottomLayout, dropdownsLayout;
    private Button nextButton;
    private EditText searchEditText;
    private ImageView sortIcon, organizeIcon;
    /**
     * These lists are replaced whole by the selection and attachment callbacks, not edited in
     * place. The exception is the clear in onActivityResult and onBackPressed.
     */
    private ArrayList<TrainingEvaluation> selectedEmployees;
    private ArrayList<GroupCard> selectedGroups;
    private ArrayList<ContentElementData> selectedContents;
    /**
     * selectedCount and selectedTitle come from updateDueDate, and searchTitle comes from
     * updateMessage. The confirmation dialog sends these three to submitAssignment as search text,
     * size and label. Leaving the attachments fragment with back resets them.
     */
    private int selectedCount = 0;
    private String selectedTitle = "", searchTitle = "";
    /**
     * Holds a deadline, not a past time: each keystroke sets it to now plus one second, and a
     * delayed check searches only once the clock has passed it.
     */
    private long lastSearchTime;
    private long curriculumId, badgeId, groupId, contentId;
    /**
     * pageTypeExtra holds the rule text from updateFutureDate and is sent with every publish.
     * pageParamForDropdown comes from extras for course types and is used as the organize page
     * type only for inviteEnroll.
     */
    private String pageTypeExtra = "", pageParamForDropdown = "";
    /**
     * Kept so the Next handler can call resetInputBackground when an announcement is confirmed
     * without text.
     */
    private AssignmentFragment attachmentsFragment;
    private AssignmentViewModel viewModel;
    private ArrayList<FilterOption> dropdownItems;
    private LabelAdapter dropdownAdapter;
    private RecyclerView dropdownRecycler;
    private boolean hasAnnouncementText = false;
    private boolean canUnassignDue = false, unassignDue = false;
    private static String closedTag = "closed";
    /**
     * Null until the first save status arrives. It feeds the scheduled-rules list in the
     * confirmation text, the completion filter in buildDropdownOptions and each new attachments
     * fragment.
     */
    private AssignmentSettings scheduleInfo;
    /**
     * Set from the "showDropdowns" field of the assign status response. It controls the organize
     * icon and whether filter labels are bound.
     */
    private boolean showDropdowns = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_assignments);

        // The view model is scoped to this activity, so its LiveData observers below survive
        // configuration changes.
        viewModel = androidx.lifecycle.ViewModelProviders.of(this)
                .get(AssignmentViewModel.class);

        // The handler and the three selection lists must exist before initViews attaches listeners
        // that use them.
        handler = new Handler();
        selectedEmployees = new ArrayList<>();
        selectedGroups = new ArrayList<>();
        selectedContents = new ArrayList<>();
        // Starts from the academy's default dropdown values and then forces alphabetical ascending
        // order with the "All" completion filter.
        filterValues = Application_Schoox.getInstance().getAcademy().getDefaultDropdowns();
        filterValues.setSort("ASC");
        filterValues.setSortBy("name");

        // The attributes map repeats sort, sortBy and filter so that
        // FilterGroup.buildSelectedOptions can mark the matching options. A "filter" of "0"
        // matches the "All Students" option id in buildDropdownOptions.
        HashMap<String, String> allValues = new HashMap<>();
        allValues.put("sort", "ASC");
        allValues.put("sortBy", "name");
        allValues.put("filter", "0");
        filterValues.setAttributes(allValues);
        filterValues.setFilter(0);

        // A fresh launch reads the extras. A recreated activity reads the same keys that
        // onSaveInstanceState wrote, so the key names in both places must stay the same.
        if (savedInstanceState == null) {
            action = getIntent().getExtras().getString("action");
            type = getIntent().getExtras().getString("type");

            // The same type groups repeat in onSaveInstanceState, showAttachmentsFragment,
            // submitAssignment and refreshList. A new type must be added to each group so that its
            // id is read, saved and sent.
            if (type.equalsIgnoreCase("course") || type
                    .equalsIgnoreCase("courseAnnouncement") || type
                            .equalsIgnoreCase("inviteEnroll")) {
                courseId = getIntent().getExtras().getLong("courseId");
                coupon = getIntent().getExtras().getString("coupon", "");
                pageParamForDropdown = getIntent()
                        .getExtras()
                        .getString("PageParamForDropdown", "");
            } else if (type.equalsIgnoreCase("curriculum") || type
                    .equalsIgnoreCase("tpAnnouncement")) {
                curriculumId = getIntent().getExtras().getLong("curriculumId");
            } else if (type.equalsIgnoreCase("event_assign") || type
                    .equalsIgnoreCase("event_unassign") || type
                            .equalsIgnoreCase("event_notify") || type
                                    .equalsIgnoreCase("virtual_assign") || type
                                            .equalsIgnoreCase("virtual_unassign") || type
                                                    .equalsIgnoreCase("virtual_notify") || type
                                                            .equalsIgnoreCase("event") || type
                                                                    .equalsIgnoreCase("virtual")) {
                eventId = getIntent().getExtras().getLong("eventId");
            } else if (type.equalsIgnoreCase("badge")) {
                badgeId = getIntent().getExtras().getLong("badgeId");
            } else if (type.equalsIgnoreCase("group") || type
                    .equalsIgnoreCase("group_register")) {
                groupId = getIntent().getExtras().getLong("groupId");
            } else if (type.equalsIgnoreCase("share")) {
                contentId = getIntent().getExtras().getLong("contentId");
            }
        } else {
            // The restored filter replaces the defaults built above, so a recreated screen keeps
            // the user's sort and organization filters.
            filterValues = (SearchFilter) savedInstanceState
                    .getSerializable("preSetValuesGoals");
            action = savedInstanceState.getString("action");
            type = savedInstanceState.getString("type");

            if (type.equalsIgnoreCase("course") || type
                    .equalsIgnoreCase("courseAnnouncement") || type
                            .equalsIgnoreCase("inviteEnroll")) {
                courseId = savedInstanceState.getLong("courseId");
                coupon = savedInstanceState.getString("coupon", "");
                pageParamForDropdown = savedInstanceState
                        .getString("PageParamForDropdown", "");
            } else if (type.equalsIgnoreCase("curriculum") || type
                    .equalsIgnoreCase("tpAnnouncement")) {
                curriculumId = savedInstanceState.getLong("curriculumId");
            } else if (type.equalsIgnoreCase("event_assign") || type
                    .equalsIgnoreCase("event_unassign") || type
                            .equalsIgnoreCase("event_notify") || type
                                    .equalsIgnoreCase("virtual_assign") || type
                                            .equalsIgnoreCase("virtual_unassign") || type
                                                    .equalsIgnoreCase("virtual_notify") || type
                                                            .equalsIgnoreCase("event") || type
                                                                    .equalsIgnoreCase("virtual")) {
                eventId = savedInstanceState.getLong("eventId");
            } else if (type.equalsIgnoreCase("badge")) {
                badgeId = savedInstanceState.getLong("badgeId");
            } else if (type.equalsIgnoreCase("group") || type
                    .equalsIgnoreCase("group_register")) {
                groupId = savedInstanceState.getLong("groupId");
            } else if (type.equalsIgnoreCase("share")) {
                contentId = savedInstanceState.getLong("contentId");
            }
        }

        // initViews needs action and type already set, because the title, the Next label and the
        // choice between the member and group fragments depend on them.
        initViews();

        // Course-like, curriculum-like and announcements types load through loadAssignment with an
        // empty search, page 0, sort "name" and direction "1" (the value refreshList derives for
        // "ASC"). Other types go through refreshList. share_with_group sends no list request here.
        if (type.equalsIgnoreCase("course") || type
                .equalsIgnoreCase("courseAnnouncement") || type
                        .equalsIgnoreCase("inviteEnroll")) {
            viewModel.loadAssignment(type, String.valueOf(courseId), filterValues.getSType(),
                    filterValues.getSAboveUnit(), filterValues.getSUnit(), filterValues.getSJob(),
                    "", 0, "name", "1", action);
        } else if (type.equalsIgnoreCase("curriculum") || type
                .equalsIgnoreCase("tpAnnouncement")) {
            viewModel.loadAssignment(type, String.valueOf(curriculumId), filterValues.getSType(),
                    filterValues.getSAboveUnit(), filterValues.getSUnit(), filterValues.getSJob(),
                    "", 0, "name", "1", action);
        } else if (type.equalsIgnoreCase("announcements")) {
            viewModel.loadAssignment(type, "", filterValues.getSType(),
                    filterValues.getSAboveUnit(), filterValues.getSUnit(), filterValues.getSJob(),
                    "", 0, "name", "1", action);
        } else if (!action.equals("share_with_group")) {
            refreshList("", 0);
        }

        // A null or empty response keeps the previous showDropdowns value, and a parse error is
        // only logged. The organize icon and the dropdown labels are still updated for every
        // emission.
        viewModel.getAssignStatus().observe(this, resp -> {
            if (resp != null) {
                try {
                    if (!"".equalsIgnoreCase(resp)) {
                        JSONObject object = new JSONObject(resp);
                        showDropdowns = object.optBoolean("showDropdowns", false);
                    }
                } catch (JSONException e) {
                    SchooxUtils.logError(e);
                }
            }
            // The organize icon is hidden unless the server allowed dropdowns, so organization
            // filters cannot be opened otherwise.
            organizeIcon.setVisibility(showDropdowns ? View.VISIBLE : View.GONE);
            updateDropdowns();
        });

        // Handles the publish result. The loading flag is cleared first, so the progress state
        // ends whatever the outcome. A null result shows a network error and re-enables Next. A
        // result that does not parse shows a network error and stops.
        viewModel.getPublishStatus().observe(this, res -> {
            viewModel.getLoading().postValue(false);
            if (res != null) {
                JSONObject root;
                try {
                    root = new JSONObject(res);
                } catch (JSONException e) {
                    e.printStackTrace();
                    SchooxUtils.showNetworkError(Activity_Assignments.this);
                    return;
                }

                // ruledUsers and tpUsers list users the server would not unassign. When both are
                // missing or empty the action succeeded: a non-empty alert opens success_dialog,
                // whose OK finishes the screen, and no alert finishes at once.
                JSONArray rUsers = root.optJSONArray("ruledUsers");
                JSONArray tpUsers = root.optJSONArray("tpUsers");
                String msg = root.optString("alert", "");
                if ((rUsers == null || rUsers.length() == 0) && (tpUsers == null
                        || tpUsers.length() == 0)) {
                    if (!"".equalsIgnoreCase(msg)) {
                        androidx.fragment.app.DialogFragment alertdialogFragment = new AlertDialogFragment.Builder()
                                .setId("success_dialog")
                                .setMessage(msg)
                                .setOkText(SchooxUtils.translate("OK"))
                                .build();
                        alertdialogFragment.show(getSupportFragmentManager(),
                                "SchooxAlertDialogFragment");
                        alertdialogFragment.setCancelable(false);
                    } else {
                        finish();
                    }
                } else {
                    // Builds one line per refused user as "firstname lastname reason", ending with
                    // a newline, with curriculum users first and rule-matched users second. For
                    // example, two tpUsers and one ruledUser give three lines. The alert text
                    // becomes the dialog title.
                    int i, count;
                    StringBuilder message = new StringBuilder();
                    if (tpUsers != null && tpUsers.length() > 0) {
                        count = tpUsers.length();
                        for (i = 0; i < count; i++) {
                            JSONObject u = tpUsers.optJSONObject(i);
                            message.append(u.optString("firstname"));
                            message.append(" ");
                            message.append(u.optString("lastname"));
                            message.append(" ");
                            message.append(SchooxUtils
                                    .translate("is enrolled in this course as part of a curriculum and could not be unassigned!"));
                            message.append("\n");
                        }
                    }
                    if (rUsers != null && rUsers.length() > 0) {
                        count = rUsers.length();
                        for (i = 0; i < count; i++) {
                            JSONObject u = rUsers.optJSONObject(i);
                            message.append(u.optString("firstname"));
                            message.append(" ");
                            message.append(u.optString("lastname"));
                            message.append(" ");
                            message.append(SchooxUtils
                                    .translate("matches the criteria of an automated assignment rule and could not be unassigned!"));
                            message.append("\n");
                        }
                    }

                    // Next is re-enabled before failed_dialog opens. OK on that dialog finishes
                    // the screen through onDialogAction.
                    nextButton.setEnabled(true);
                    androidx.fragment.app.DialogFragment alertdialogFragment = new AlertDialogFragment.Builder()
                            .setTheme(StyleIds.alert_dialog_theme)
                            .setTitle(msg)
                            .setId("failed_dialog")
                            .setMessage(message.toString())
                            .setOkText(SchooxUtils.translate("OK"))
                            .build();
                    alertdialogFragment.show(getSupportFragmentManager(),
                            "SchooxAlertDialogFragment");
                    alertdialogFragment.setCancelable(false);
                }
            } else {
                SchooxUtils.showNetworkError(Activity_Assignments.this);
                runOnUiThread(new Runnable() {
                    public void run() {
                        nextButton.setEnabled(true);
                    }
                });
            }
        });

        // Stores the parsed schedule settings and reloads page 0 with an empty search text, so any
        // query typed so far is not applied to this reload.
        viewModel.getSaveStatus().observe(this, res -> {
            scheduleInfo = AssignmentSettings.parse(res);
            refreshList("", 0);
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the same keys that the saved-state branch of onCreate reads back. Only the id
        // that matches the current type is stored.
        outState.putSerializable("preSetValuesGoals", filterValues);
        outState.putString("action", action);
        outState.putString("type", type);

        if (type.equalsIgnoreCase("course") || type
                .equalsIgnoreCase("courseAnnouncement") || type
                        .equalsIgnoreCase("inviteEnroll")) {
            outState.putLong("courseId", courseId);
            outState.putString("coupon", coupon);
            outState.putString("PageParamForDropdown", pageParamForDropdown);
        } else if (type.equalsIgnoreCase("curriculum") || type
                .equalsIgnoreCase("tpAnnouncement")) {
            outState.putLong("curriculumId", curriculumId);
        } else if (type.equalsIgnoreCase("event_assign") || type
                .equalsIgnoreCase("event_unassign") || type
                        .equalsIgnoreCase("event_notify") || type
                                .equalsIgnoreCase("virtual_assign") || type
                                        .equalsIgnoreCase("virtual_unassign") || type
                                                .equalsIgnoreCase("virtual_notify") || type
                                                        .equalsIgnoreCase("event") || type
                                                                .equalsIgnoreCase("virtual")) {
            outState.putLong("eventId", eventId);
        } else if (type.equalsIgnoreCase("badge")) {
            outState.putLong("badgeId", badgeId);
        } else if (type.equalsIgnoreCase("group") || type
                .equalsIgnoreCase("group_register")) {
            outState.putLong("groupId", groupId);
        } else if (type.equalsIgnoreCase("share")) {
            outState.putLong("contentId", contentId);
        }

        // super runs last so the fragment state is saved after the fields above.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        // When the attachments fragment is showing, back returns to selection. Attachments and the
        // values from updateDueDate and updateMessage are dropped, the search header comes back
        // (except for share_with_group, which never shows it), and Next goes back to its plain
        // label. super then pops the "attachments" back-stack entry added in
        // showAttachmentsFragment.
        if (fm.findFragmentByTag("attachments") != null) {
            // Cancel all uploads before going back
            UploadManager.getInstance().cancelAllUploads();

            selectedContents.clear();
            selectedCount = 0;
            selectedTitle = "";
            searchTitle = "";
            if (action.equalsIgnoreCase("share_with_group")) {
                contentLayout.setVisibility(View.GONE);
            } else {
                contentLayout.setVisibility(View.VISIBLE);
            }
            bottomLayout.setVisibility(View.VISIBLE);
            getSupportActionBar().setHomeAsUpIndicator(null);
            nextButton.setEnabled(true);
            nextButton.setText(SchooxUtils.translate("Next"));
        }
        super.onBackPressed();
    }

    private void initViews() {
        fragmentContainer = (FrameLayout) findViewById(ViewIds.fragment_container);
        contentLayout = (RelativeLayout) findViewById(ViewIds.content_layout);
        headerLayout = (RelativeLayout) findViewById(ViewIds.header_layout);
        nextButton = (Button) findViewById(ViewIds.next_button);
        sortIcon = (ImageView) findViewById(ViewIds.sort_icon);
        organizeIcon = (ImageView) findViewById(ViewIds.organize_icon);
        dropdownsLayout = (LinearLayout) findViewById(ViewIds.dropdowns_layout);
        dropdownRecycler = (RecyclerView) findViewById(ViewIds.dropdowns_recycler);
        nextButton = (Button) findViewById(ViewIds.next_button);
        searchEditText = (EditText) findViewById(ViewIds.search_edit_text);
        bottomLayout = (LinearLayout) findViewById(ViewIds.bottom_layout);

        // Title and Next label are set before a fragment is attached, so the first frame already
        // matches the action.
        setTitleForAction();
        setupNextButton();

        // share_with_group hides the search and filter header and shows GroupsAssignFragment under
        // the tag "groups". Every other action shows MembersAssignFragment under "employees". The
        // Next handler uses these tags to decide where to go next.
        if (action.equals("share_with_group")) {
            contentLayout.setVisibility(View.GONE);
            GroupsAssignFragment groupsFragment = GroupsAssignFragment
                    .newInstance(action, type, contentId, this);
            androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            ft.replace(ViewIds.fragment_container, groupsFragment, "groups");
            ft.commit();
        } else {
            // Elevation lifts the search header above the list only when that header is visible.
            ViewCompat.setElevation(headerLayout,
                    getResources().getDimension(DimenIds.header_elevation));
            contentLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);

            // Setup dropdowns
            dropdownsLayout = (LinearLayout) findViewById(ViewIds.dropdowns_layout);
            dropdownRecycler = (RecyclerView) findViewById(ViewIds.dropdowns_recycler);

            //setup search bar
            searchEditText.setHint(SchooxUtils.translate("Search"));
            searchEditText.setTypeface(SchooxUtils.typeface);
            // The field starts tagged as closed and without focus, so the keyboard does not open
            // when the screen appears.
            searchEditText.setTag(closedTag);
            searchEditText.clearFocus();
            searchEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(final CharSequence s, int start, int before, int count) {
                    // Search only once typing has paused for a second
                    lastSearchTime = System.currentTimeMillis() + 1000;
                    // Each keystroke posts its own check, and only the newest deadline counts.
                    // Example: keys at 0 ms and 400 ms set the deadline to 1400 ms. The check at
                    // 1000 ms finds 1000 < 1400 and does nothing, and the check at 1400 ms runs
                    // the search once with the full text.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // A check only searches once the clock has reached the latest
                            // deadline. A check that runs before that point is dropped rather
                            // than retried.
                            if (System.currentTimeMillis() >= lastSearchTime) {
                                onSearchTextChanged(s.toString());
                            }
                        }
                    }, 1000);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            });
            // The sort icon is tinted with the academy's secondary skin color so it matches the
            // rest of the screen.
            sortIcon.setVisibility(View.VISIBLE);
            SchooxUtils.setTint(sortIcon, Application_Schoox.getInstance()
                    .getAcademy().getOtherSkinColor());
            sortIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog receives the result of filterValues.copy() and a fresh option
                    // list. A chosen filter comes back only through onFiltersSubmitted, which then
                    // replaces filterValues.
                    SortingFilterDialog frag = SortingFilterDialog
                            .newInstance(filterValues.copy(),
                                    new ArrayList<>(
                                            buildDropdownOptions()),
                                    "", "", "");
                    showDialogFragment(frag);
                }
            });
            organizeIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Maps type to the page_type the organize screen expects. The starting value
                    // "badge" is always overwritten by the chain below. course, curriculum and any
                    // type not listed fall through to "individual_course", and inviteEnroll uses
                    // the page parameter passed in the extras.
                    Intent newActivity = new Intent(Activity_Assignments.this,
                            Activity_OrganizeFilters.class);
                    Bundle extras = new Bundle();
                    String pageParam = "badge";
                    if (type.equalsIgnoreCase("group")) pageParam = "advanced_group";
                    else if (type.equalsIgnoreCase("group_register")) pageParam = "register_group";
                    else if (type.equalsIgnoreCase("share")) pageParam = "advanced_share";
                    else if (type.equalsIgnoreCase("courseAnnouncement") || type
                            .equalsIgnoreCase("tpAnnouncement") || type
                                    .equalsIgnoreCase("announcements")) pageParam = "send_announcement";
                    else if (type.equalsIgnoreCase("event_assign") || type
                            .equalsIgnoreCase("event_unassign") || type
                                    .equalsIgnoreCase("event_notify") || type
                                            .equalsIgnoreCase("virtual_assign") || type
                                                    .equalsIgnoreCase("virtual_unassign") || type
                                                            .equalsIgnoreCase("virtual_notify") || type
                                                                    .equalsIgnoreCase("event") || type
                                                                            .equalsIgnoreCase("virtual"))
                        pageParam = "events_assign";
                    else if (type.equalsIgnoreCase("badge")) pageParam = "badge";
                    else if (type.equalsIgnoreCase("inviteEnroll")) {
                        pageParam = pageParamForDropdown;
                    } else pageParam = "individual_course";
                    // The current organization filter ids are passed in so the organize screen
                    // opens with them selected. Its result comes back in onActivityResult under
                    // request code 4520.
                    extras.putString("page_type", pageParam);
                    extras.putString("org_filter_type_id",
                            filterValues.getSType());
                    extras.putString("org_filter_above_unit_id",
                            filterValues.getSAboveUnit());
                    extras.putString("org_filter_unit_id",
                            filterValues.getSUnit());
                    extras.putString("org_filter_job_id",
                            filterValues.getSJob());
                    newActivity.putExtras(extras);
                    startActivityForResult(newActivity, 4520);
                }

            });
            // MembersAssignFragment receives this activity as its listener and reports selections
            // through onSelectionChanged and pages through loadMore.
            MembersAssignFragment membersFragment = MembersAssignFragment
                    .newInstance(action, type, this);
            androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            ft.replace(ViewIds.fragment_container, membersFragment, "employees");
            ft.commit();
        }
    }

    /**
     * action is compared case-insensitively, but most type checks here use case-sensitive equals.
     * An unassign or "assing" with a type not listed sets no title, and an action not listed gets
     * "Request Assessment".
     */
    private void setTitleForAction() {
        if ("unassign".equalsIgnoreCase(action)) {
            if ("curriculum".equals(type)) {
                setScreenTitle(SchooxUtils.translate("Unassign Curriculum"));
            } else if ("course".equals(type)) {
                setScreenTitle(SchooxUtils.translate("Unassign Course"));
            } else if ("event_unassign".equals(type) || "virtual_unassign".equals(type)) {
                setScreenTitle(SchooxUtils.translate("Unregister Users"));
            }
        } else if ("assing".equalsIgnoreCase(action)) {
            if ("curriculum".equals(type)) {
                setScreenTitle(SchooxUtils.translate("Assign Curriculum"));
            } else if ("course".equals(type)) {
                setScreenTitle(SchooxUtils.translate("Assign Course"));
            } else if ("event_assign".equals(type) || "virtual_assign".equals(type)) {
                setScreenTitle(SchooxUtils.translate("Register Users"));
            } else if ("badge".equals(type)) {
                setScreenTitle(SchooxUtils.translate("Award Badges"));
            } else if ("skills".equals(type)) {
                setScreenTitle(SchooxUtils.translate("Select users"));
            }
        } else if ("notify".equalsIgnoreCase(action)) {
            setScreenTitle(SchooxUtils.translate("Notify Users"));
        } else if ("invite".equalsIgnoreCase(action)) {
            if ("group".equalsIgnoreCase(type)) {
                setScreenTitle(SchooxUtils.translate("Invite Members"));
            } else if ("inviteEnroll".equalsIgnoreCase(type)) {
                setScreenTitle(SchooxUtils.translate("Invite to Enroll"));
            } else {
                setScreenTitle(SchooxUtils.translate("Invite Users"));
            }
        } else if ("announcement".equalsIgnoreCase(action)) {
            setScreenTitle(SchooxUtils.translate("Send Announcement"));
        } else if ("register".equalsIgnoreCase(action)) {
            if (type.equalsIgnoreCase("group_register")) {
                setScreenTitle(SchooxUtils.translate("Register Members"));
            } else {
                setScreenTitle(SchooxUtils.translate("Register Users"));
            }
        } else if ("share_advanced".equalsIgnoreCase(action)) {
            setScreenTitle(SchooxUtils.translate("Share Content"));
        } else if ("share_with_group".equalsIgnoreCase(action)) {
            setScreenTitle(SchooxUtils.translate("Share with Group"));
        } else {
            setScreenTitle(SchooxUtils.translate("Request Assessment"));
        }
    }

    private void setupNextButton() {
        // Next starts disabled; onSelectionChanged or onGroupsSelected enables it once at least
        // one person or group is picked.
        nextButton.setEnabled(false);
        // Labels that show a count start at 0 here for the actions that confirm straight from the
        // selection step. All other cases read "Next".
        if ("unassign".equalsIgnoreCase(action)) {
            if ("curriculum".equals(type)) {
                nextButton.setText(SchooxUtils.translate("Unassign 0 Employees"));
            } else if ("course".equals(type)) {
                nextButton.setText(SchooxUtils.translate("Next"));
            } else if ("event_unassign".equals(type) || "virtual_unassign".equals(type)) {
                nextButton.setText(SchooxUtils.translate("Unregister 0 Employees"));
            }
        } else if ("assing".equalsIgnoreCase(action)) {
            if ("badge".equals(type)) {
                nextButton.setText(SchooxUtils.translate("Award 0 Employees"));
            } else {
                nextButton.setText(SchooxUtils.translate("Next"));
            }
        } else if ("register".equalsIgnoreCase(action) && "group_register".equals(type)) {
            nextButton.setText(SchooxUtils.translate("Register 0 Employees"));
        } else {
            nextButton.setText(SchooxUtils.translate("Next"));
        }
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The plural is used for every count except exactly 1, so 0 selected gives
                // "users".
                String employeeStr = selectedEmployees.size() != 1 ? SchooxUtils
                        .translate("users") : SchooxUtils.translate("user");
                // group_register confirms straight from the selection step with a count message.
                // Because && binds tighter than ||, the next condition means (unassign and type is
                // not course) or ("assing" and badge). Those cases also skip the attachments step
                // and ask for plain confirmation.
                if ("register".equalsIgnoreCase(action) && "group_register"
                        .equalsIgnoreCase(type)) {
                    showConfirmDialog(String
                            .format(SchooxUtils
                                    .translate("You are about to register to a group %1$d %2$s. Are you sure?"),
                                    selectedEmployees.size(), employeeStr));
                } else if ("unassign".equalsIgnoreCase(action) && !"course"
                        .equals(type) || "assing".equalsIgnoreCase(action) && "badge"
                                .equals(type)) {
                    showConfirmDialog(SchooxUtils.translate("Are you sure?"));
                } else {
                    androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
                    // Before attachments are shown: skills opens the metrics picker with the
                    // selected employees under request code 100. A member or group list on screen
                    // leads to the attachments step. Anything else asks for plain confirmation.
                    if (fm.findFragmentByTag("attachments") == null) {
                        if ("skills".equalsIgnoreCase(type)) {

                            Intent intent = new Intent(Activity_Assignments.this,
                                    Activity_SelectMetrics.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("selectedEmployees", selectedEmployees);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 100);
                        } else {
                            if (fm.findFragmentByTag("employees") != null) {
                                showAttachmentsFragment();
                            } else {
                                if (fm.findFragmentByTag("groups") != null) {
                                    showAttachmentsFragment();
                                } else {
                                    showConfirmDialog(SchooxUtils.translate("Are you sure?"));
                                }
                            }
                        }
                    } else {
                        // With attachments on screen, assigning a course or curriculum that has
                        // prerequisites builds a longer message. It contains any scheduled rules,
                        // then the count sentence, then the prerequisite sentence, then the
                        // closing question.
                        if (hasPrerequisites && "assing".equalsIgnoreCase(action)
                                && ("curriculum".equals(type) || "course".equals(type))) {
                            String message;
                            StringBuilder prerequisites = new StringBuilder();
                            // Example: scheduled with future rules "A" and "B" and 3 users on a
                            // course, the message starts with "There are already scheduled
                            // assignments:", a blank line, then "A", "B" and a blank line, then
                            // "You are about to assign this course to 3 users.".
                            if (scheduled && scheduleInfo.getFutureRules() != null && !scheduleInfo
                                    .getFutureRules()
                                    .isEmpty()) {
                                prerequisites.append(SchooxUtils
                                        .translate("There are already scheduled assignments:"));
                                prerequisites.append("\n\n");

                                // Rules are separated by one newline, and the last rule is
                                // followed by two, which leaves a blank line before the count
                                // sentence.
                                for (int i = 0; i <
                                        scheduleInfo.getFutureRules().size(); i++) {
                                    if (i == scheduleInfo.getFutureRules().size() - 1) {
                                        prerequisites.append(scheduleInfo.getFutureRules()
                                                .get(i));
                                        prerequisites.append("\n\n");
                                    } else {
                                        prerequisites.append(scheduleInfo.getFutureRules()
                                                .get(i));
                                        prerequisites.append("\n");
                                    }
                                }
                            }

                            if ("course".equalsIgnoreCase(type)) {
                                if (selectedEmployees.size() != 1) {
                                    prerequisites.append(String.format(
                                            SchooxUtils.translate("You are about to assign this course to %1$d users."),
                                            selectedEmployees.size()));
                                } else {
                                    prerequisites.append(String.format(
                                            SchooxUtils.translate("You are about to assign this course to %1$d user."),
                                            selectedEmployees.size()));
                                }
                            } else if ("curriculum".equalsIgnoreCase(type)) {
                                if (selectedEmployees.size() != 1) {
                                    prerequisites.append(String.format(
                                            SchooxUtils.translate("You are about to assign this curriculum to %1$d users."),
                                            selectedEmployees.size()));
                                } else {
                                    prerequisites.append(String.format(
                                            SchooxUtils.translate("You are about to assign this curriculum to %1$d user."),
                                            selectedEmployees.size()));
                                }
                            }
                            message = prerequisites.toString();
                            // The prerequisite sentence depends on the include choice reported by
                            // updatePrerequisites, and the closing question depends on
                            // setScheduleEnabled.
                            if (includePrerequisites) {
                                if ("course".equals(type)) {
                                    message += SchooxUtils
                                            .translate("All Prerequisites identified for the course that you have permission to assign are going to be assigned as well.");
                                } else {
                                    message += SchooxUtils
                                            .translate("All Prerequisites identified for the curriculum that you have permission to assign are going to be assigned as well.");
                                }
                            } else {
                                message += SchooxUtils
                                        .translate("Prerequisites are still required, but will not be assigned.");
                            }
                            if (scheduled) {
                                message += SchooxUtils
                                        .translate("Your assignment will be scheduled too. Continue?");
                            } else {
                                message += SchooxUtils
                                        .translate("Are you sure?");
                            }
                            showConfirmDialog(message);
                        } else {
                            // Without prerequisites, sharing and most other actions ask plain
                            // confirmation. Group invites and course unassigns state the count of
                            // selected employees.
                            if ("share_advanced".equalsIgnoreCase(action) || "share_with_group"
                                    .equalsIgnoreCase(action)) {
                                showConfirmDialog(SchooxUtils.translate("Are you sure?"));
                            } else if ("announcement".equalsIgnoreCase(action)) {
                                // For the announcements type, confirmation needs text reported
                                // through updateMessage. Without it the fragment's input
                                // background is reset instead, and no dialog opens.
                                if ("announcements".equals(type)) {
                                    if (!hasAnnouncementText) {
                                        attachmentsFragment.resetInputBackground();
                                    } else if (hasAnnouncementText) {
                                        showConfirmDialog(SchooxUtils.translate("Are you sure?"));
                                    }
                                } else {
                                    showConfirmDialog(SchooxUtils.translate("Are you sure?"));
                                }
                            } else if ("invite".equalsIgnoreCase(action) && "group"
                                    .equalsIgnoreCase(type)) {
                                showConfirmDialog(String
                                        .format(SchooxUtils
                                                .translate("You are about to invite to a group %1$d %2$s. Are you sure?"),
                                                selectedEmployees.size(), employeeStr));
                            } else if ("unassign".equalsIgnoreCase(action) && "course"
                                    .equalsIgnoreCase(type)) {
                                showConfirmDialog(String
                                        .format(SchooxUtils
                                                .translate("You are about to unassign %1$d %2$s from this course. Are you sure?"),
                                                selectedEmployees.size(), employeeStr));
                            } else {
                                // Same layout as the prerequisite message above, without the
                                // prerequisite sentence. It covers assigning a course or
                                // curriculum that has no prerequisites.
                                if ("assing".equalsIgnoreCase(action) && ("course"
                                        .equalsIgnoreCase(type) || "curriculum"
                                                .equalsIgnoreCase(type))) {
                                    String message;
                                    StringBuilder prerequisites = new StringBuilder();
                                    if (scheduled && scheduleInfo.getFutureRules() != null
                                            && !scheduleInfo.getFutureRules().isEmpty()) {
                                        prerequisites.append(SchooxUtils
                                                .translate("There are already scheduled assignments:"));
                                        prerequisites.append("\n\n");

                                        for (int i = 0; i <
                                                scheduleInfo.getFutureRules().size(); i++) {
                                            if (i == scheduleInfo.getFutureRules().size() - 1) {
                                                prerequisites.append(scheduleInfo.getFutureRules()
                                                        .get(i));
                                                prerequisites.append("\n\n");
                                            } else {
                                                prerequisites.append(scheduleInfo.getFutureRules()
                                                        .get(i));
                                                prerequisites.append("\n");
                                            }
                                        }
                                    }

                                    if ("course".equalsIgnoreCase(type)) {
                                        if (selectedEmployees.size() != 1) {
                                            prerequisites.append(String.format(
                                                    SchooxUtils.translate("You are about to assign this course to %1$d users."),
                                                    selectedEmployees.size()));
                                        } else {
                                            prerequisites.append(String.format(
                                                    SchooxUtils.translate("You are about to assign this course to %1$d user."),
                                                    selectedEmployees.size()));
                                        }
                                    } else if ("curriculum".equalsIgnoreCase(type)) {
                                        if (selectedEmployees.size() != 1) {
                                            prerequisites.append(String.format(
                                                    SchooxUtils.translate("You are about to assign this curriculum to %1$d users."),
                                                    selectedEmployees.size()));
                                        } else {
                                            prerequisites.append(String.format(
                                                    SchooxUtils.translate("You are about to assign this curriculum to %1$d user."),
                                                    selectedEmployees.size()));
                                        }
                                    }
                                    message = prerequisites.toString();
                                    if (scheduled) {
                                        message += SchooxUtils
                                                .translate("Your assignment will be scheduled too. Continue?");
                                    } else {
                                        message += SchooxUtils
                                                .translate("Are you sure?");
                                    }
                                    showConfirmDialog(message);
                                } else {
                                    showConfirmDialog(SchooxUtils.translate("Are you sure?"));
                                }
                            }
                        }
                    }
                }
            }

        });
    }

    private void showAttachmentsFragment() {
        // Picks the id sent to the attachments fragment from type. Types not in the chain, for
        // example group_register, announcements and skills, send 0.
        long id = 0;

        if (type.equalsIgnoreCase("course") || type
                .equalsIgnoreCase("courseAnnouncement") || type
                        .equalsIgnoreCase("inviteEnroll")) {
            id = courseId;
        } else if (type.equalsIgnoreCase("curriculum") || type
                .equalsIgnoreCase("tpAnnouncement")) {
            id = curriculumId;
        } else if (type.equalsIgnoreCase("event_assign") || type
                .equalsIgnoreCase("event_unassign") || type
                        .equalsIgnoreCase("event_notify") || type
                                .equalsIgnoreCase("virtual_assign") || type
                                        .equalsIgnoreCase("virtual_unassign") || type
                                                .equalsIgnoreCase("virtual_notify") || type
                                                        .equalsIgnoreCase("event") || type
                                                                .equalsIgnoreCase("virtual")) {
            id = eventId;
        } else if (type.equalsIgnoreCase("badge")) {
            id = badgeId;
        } else if (type.equalsIgnoreCase("group")) {
            id = groupId;
        } else if (type.equalsIgnoreCase("share")) {
            id = contentId;
        }

        String empStr = "";
        // share_with_group passes the group count and leaves the bottom layout alone. Every other
        // action passes the employee count, hides the bottom layout and builds the
        // Employee/Employees word.
        if (action.equalsIgnoreCase("share_with_group")) {
            attachmentsFragment = AssignmentFragment
                    .newInstance(selectedGroups.size(), action, id, type,
                            scheduleInfo, this);
        } else {
            attachmentsFragment = AssignmentFragment
                    .newInstance(selectedEmployees.size(), action, id, type,
                            scheduleInfo, this);
            empStr = selectedEmployees.size() != 1 ? SchooxUtils
                    .translate("Employees") : SchooxUtils.translate("Employee");
            bottomLayout.setVisibility(View.GONE);
        }
        androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        // Adding to the back stack under "attachments" lets back return to the selection fragment,
        // and onBackPressed and the Next handler find this step by that tag.
        fragmentTransaction.addToBackStack("attachments");
        fragmentTransaction.replace(ViewIds.fragment_container,
                attachmentsFragment, "attachments");
        fragmentTransaction.commit();
        // The keyboard is hidden and the search header removed because search and filters only
        // apply to the selection step.
        hideKeyboard();
        contentLayout.setVisibility(View.GONE);
        // Labels read "verb count word". For example, assigning a course to 3 people gives "Assign
        // 3 Employees". Combinations not listed, such as unassign with a type other than course,
        // keep the current label.
        if ("assing".equalsIgnoreCase(action)) {
            if ("curriculum".equals(type) || "course".equals(type)) {
                nextButton.setText(SchooxUtils.translate("Assign") + " " + selectedEmployees
                        .size() + " " + empStr);
            } else if ("event_assign".equals(type) || "virtual_assign".equals(type)) {
                nextButton.setText(SchooxUtils.translate("Register") + " " + selectedEmployees
                        .size() + " " + empStr);
            } else if (type.equalsIgnoreCase("badge")) {
                nextButton.setText(SchooxUtils.translate("Award") + " " + selectedEmployees
                        .size() + " " + empStr);
            }
        } else if ("notify".equalsIgnoreCase(action)) {
            nextButton.setText(SchooxUtils.translate("Notify") + " " + selectedEmployees
                    .size() + " " + empStr);
        } else if ("invite".equalsIgnoreCase(action)) {
            nextButton.setText(SchooxUtils.translate("Invite") + " " + selectedEmployees
                    .size() + " " + empStr);
        } else if ("unassign".equalsIgnoreCase(action)) {
            if ("course".equals(type)) {
                nextButton.setText(SchooxUtils.translate("Unassign") + " " + selectedEmployees
                        .size() + " " + empStr);
            }
        } else if ("announcement".equalsIgnoreCase(action)) {
            nextButton.setText(SchooxUtils.translate("Announce it to") + " " + selectedEmployees
                    .size() + " " + empStr);
        } else if ("register".equalsIgnoreCase(action)) {
            nextButton.setText(SchooxUtils.translate("Register") + " " + selectedEmployees
                    .size() + " " + empStr);
        } else if ("share_advanced".equalsIgnoreCase(action)) {
            nextButton.setText(SchooxUtils.translate("Share it to") + " " + selectedEmployees
                    .size() + " " + empStr);
        } else if ("share_with_group".equalsIgnoreCase(action)) {
            nextButton.setText(SchooxUtils.translate("Share"));
        }
    }

    private void submitAssignment(String searchText, int empSize, String empStr) {
        // Next stays disabled until the publish observer, a share callback or the end of the
        // screen takes over, which stops a second submit while one is running.
        nextButton.setEnabled(false);
        // Each type sends its own target id. Only course forwards the prerequisite,
        // exclude-completed and unassign-due flags, curriculum forwards only the prerequisite
        // flags, and announcements forwards high priority, days and as-message. The other types
        // send false or empty values. The result arrives through getPublishStatus.
        if (type.equalsIgnoreCase("course")) {
            viewModel.publishAssignment(type, String.valueOf(courseId), action, coupon,
                    selectedEmployees, searchText, empSize, empStr, pageTypeExtra, selectedContents,
                    hasPrerequisites, includePrerequisites, canExcludeCompleted, excludeCompleted,
                    canUnassignDue, unassignDue, false, false, "", false, false);
        } else if (type.equalsIgnoreCase("curriculum")) {
            viewModel.publishAssignment(type, String.valueOf(curriculumId), action, coupon,
                    selectedEmployees, searchText, empSize, empStr, pageTypeExtra, selectedContents,
                    hasPrerequisites, includePrerequisites, false, false, false, false, false,
                    false, "", false, false);
        } else if (type.equalsIgnoreCase("event_assign") || type
                .equalsIgnoreCase("event_unassign") || type
                        .equalsIgnoreCase("event_notify") || type
                                .equalsIgnoreCase("virtual_assign") || type
                                        .equalsIgnoreCase("virtual_unassign") || type
                                                .equalsIgnoreCase("virtual_notify") || type
                                                        .equalsIgnoreCase("event") || type
                                                                .equalsIgnoreCase("virtual")) {
            viewModel.publishAssignment(type, String.valueOf(eventId), action, coupon,
                    selectedEmployees, searchText, empSize, empStr, pageTypeExtra, selectedContents,
                    false, false, false, false, false, false, false, false, "", false, false);
        } else if (type.equalsIgnoreCase("badge")) {
            viewModel.publishAssignment(type, String.valueOf(badgeId), action, coupon,
                    selectedEmployees, searchText, empSize, empStr, pageTypeExtra, selectedContents,
                    false, false, false, false, false, false, false, false, "", false, false);
        } else if (type.equalsIgnoreCase("announcements")) {
            viewModel.publishAssignment(type, "", action, coupon, selectedEmployees,
                    searchText, empSize, empStr, pageTypeExtra, selectedContents, false, false,
                    false, false, false, false, hasHighPriority, highPriority, days, hasAsMessage,
                    asMessage);
        } else if (type.equalsIgnoreCase("courseAnnouncement") || type
                .equalsIgnoreCase("inviteEnroll")) {
            viewModel.publishAssignment(type, String.valueOf(courseId), action, coupon,
                    selectedEmployees, searchText, empSize, empStr, pageTypeExtra, selectedContents,
                    false, false, false, false, false, false, false, false, "", false, false);
        } else if (type.equalsIgnoreCase("tpAnnouncement")) {
            // As in every other branch, empStr is passed before pageTypeExtra.
            viewModel.publishAssignment(type, String.valueOf(curriculumId), action, coupon,
                    selectedEmployees, searchText, empSize, empStr, pageTypeExtra, selectedContents,
                    false, false, false, false, false, false, false, false, "", false, false);
        } else if (type.equalsIgnoreCase("group") || type
                .equalsIgnoreCase("group_register")) {
            viewModel.publishAssignment(type, String.valueOf(groupId), action, coupon,
                    selectedEmployees, searchText, empSize, empStr, pageTypeExtra, selectedContents,
                    false, false, false, false, false, false, false, false, "", false, false);
        } else if (type.equalsIgnoreCase("share") && action
                .equalsIgnoreCase("share_with_group")) {
            // Sharing with groups sends the selected groups through ShareAssignmentTask and
            // handles its reply here, not through the publish observer.
            new ShareAssignmentTask(type, String.valueOf(contentId), selectedGroups, searchText,
                    selectedContents, new ApiClient.RequestCallback() {

                        @Override
                        public void onStarted() {
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            // Success needs both a non-empty message and status 0. Then
                            // success_dialog opens, and its OK finishes the screen. Any other
                            // reply shows a network error and re-enables Next, and a null response
                            // changes nothing.
                            if (response != null) {
                                String message = response.optString("message", "");
                                Integer status = response.optInt("status", -1);
                                if (!"".equalsIgnoreCase(message) && status == 0) {
                                    androidx.fragment.app.DialogFragment alertdialogFragment = new AlertDialogFragment.Builder()
                                            .setId("success_dialog")
                                            .setMessage(message)
                                            .setOkText(SchooxUtils.translate("OK"))
                                            .build();
                                    alertdialogFragment.show(getSupportFragmentManager(),
                                            "SchooxAlertDialogFragment");
                                    alertdialogFragment.setCancelable(false);
                                } else {
                                    SchooxUtils.showNetworkError(Activity_Assignments.this);
                                    nextButton.setEnabled(true);
                                }
                            }
                        }

                        @Override
                        public void onError(String error) {
                            // The network error is shown and Next is re-enabled so the user can
                            // try again.
                            SchooxUtils.showNetworkError(Activity_Assignments.this);
                            nextButton.setEnabled(true);
                        }

                        @Override
                        public void onFinished() {
                        }
                    }).execute();
        } else if (type.equalsIgnoreCase("share")) {
            viewModel.publishAssignment(type, String.valueOf(contentId), action, coupon,
                    selectedEmployees, searchText, empSize, empStr, pageTypeExtra, selectedContents,
                    false, false, false, false, false, false, false, false, "", false, false);
        }
    }

    private void showConfirmDialog(String message) {
        // The id "general_share_alert_dialog" is the tag onDialogAction matches, so OK on this
        // dialog calls submitAssignment. The dialog cannot be cancelled, so the user must pick OK
        // or Cancel.
        androidx.fragment.app.DialogFragment alertdialogFragment = new AlertDialogFragment.Builder()
                .setTheme(StyleIds.alert_dialog_theme)
                .setId("general_share_alert_dialog")
                .setMessage(message)
                .setOkText(SchooxUtils.translate("OK"))
                .setCancelText(SchooxUtils.translate("Cancel"))
                .build();
        alertdialogFragment.show(getSupportFragmentManager(), "SchooxAlertDialogFragment");
        alertdialogFragment.setCancelable(false);
    }

    private void onSearchTextChanged(String searchText) {
        // The text is stored before the reload so later pages and filter changes use the same
        // query.
        this.searchText = searchText;
        refreshList(searchText, 0);
    }

    private void refreshList(String searchText, int page) {
        // "ASC" in any letter case gives direction "1". Any other sort value, including "DESC" or
        // null, gives "-1".
        String dir = "ASC".equalsIgnoreCase(filterValues.getSort())
                ? "1" : "-1";
        // Every branch sends the same filter fields and differs only in the id. The sort field is
        // always "name", and the completion filter goes as its number in string form, for example
        // "0". A type not listed starts no request.
        if (type.equalsIgnoreCase("course") || type
                .equalsIgnoreCase("courseAnnouncement") || type
                        .equalsIgnoreCase("inviteEnroll")) {
            viewModel.saveAssignment(type, String.valueOf(courseId), filterValues.getSType(),
                    filterValues.getSAboveUnit(), filterValues.getSUnit(), filterValues.getSJob(),
                    searchText, page, "name", dir, action,
                    String.valueOf(filterValues.getFilter()));
        } else if (type.equalsIgnoreCase("curriculum") || type
                .equalsIgnoreCase("tpAnnouncement")) {
            viewModel.saveAssignment(type, String.valueOf(curriculumId),
                    filterValues.getSType(), filterValues.getSAboveUnit(),
                    filterValues.getSUnit(), filterValues.getSJob(), searchText, page, "name", dir, action,
                    String.valueOf(filterValues.getFilter()));
        } else if (type.equalsIgnoreCase("event_assign") || type
                .equalsIgnoreCase("event_unassign") || type
                        .equalsIgnoreCase("event_notify") || type
                                .equalsIgnoreCase("virtual_assign") || type
                                        .equalsIgnoreCase("virtual_unassign") || type
                                                .equalsIgnoreCase("virtual_notify") || type
                                                        .equalsIgnoreCase("event") || type
                                                                .equalsIgnoreCase("virtual")) {
            viewModel.saveAssignment(type, String.valueOf(eventId), filterValues.getSType(),
                    filterValues.getSAboveUnit(), filterValues.getSUnit(), filterValues.getSJob(),
                    searchText, page, "name", dir, action,
                    String.valueOf(filterValues.getFilter()));
        } else if (type.equalsIgnoreCase("badge")) {
            viewModel.saveAssignment(type,
                    String.valueOf(badgeId), filterValues.getSType(),
                    filterValues.getSAboveUnit(), filterValues.getSUnit(),
                    filterValues.getSJob(), searchText, page, "name", dir, action,
                    String.valueOf(filterValues.getFilter()));
        } else if (type.equalsIgnoreCase("announcements")) {
            viewModel.saveAssignment(type, "",
                    filterValues.getSType(), filterValues.getSAboveUnit(),
                    filterValues.getSUnit(), filterValues.getSJob(), searchText, page, "name", dir, action,
                    String.valueOf(filterValues.getFilter()));
        } else if (type.equalsIgnoreCase("group") || type
                .equalsIgnoreCase("group_register")) {
            viewModel.saveAssignment(type, String.valueOf(groupId), filterValues.getSType(),
                    filterValues.getSAboveUnit(), filterValues.getSUnit(), filterValues.getSJob(),
                    searchText, page, "name", dir, action,
                    String.valueOf(filterValues.getFilter()));
        } else if (type.equalsIgnoreCase("share")) {
            viewModel.saveAssignment(type,
                    String.valueOf(contentId), filterValues.getSType(),
                    filterValues.getSAboveUnit(), filterValues.getSUnit(),
                    filterValues.getSJob(), searchText, page, "name", dir, action,
                    String.valueOf(filterValues.getFilter()));
        } else if (type.equalsIgnoreCase("skills")) {
            viewModel.saveAssignment(type, "",
                    filterValues.getSType(), filterValues.getSAboveUnit(),
                    filterValues.getSUnit(), filterValues.getSJob(), searchText, page, "name", dir, action,
                    String.valueOf(filterValues.getFilter()));
        }
    }

    @Override
    public void loadMore(int num) {
        // Paging keeps the current search text and asks for the page number the list fragment
        // passes in.
        refreshList(searchText, num);
    }

    @Override
    public void onFiltersSubmitted(SearchFilter searchFilter,
            ArrayList<FilterGroup> filters) {
        // The sort chosen in the dialog is stored only in the attributes map. It is copied into
        // the sort field because refreshList reads getSort to derive the direction.
        if (searchFilter.getAttributes().containsKey("sort")) {
            searchFilter.setSort((String) searchFilter.getAttributes().get("sort"));
        }
        // The submitted filter replaces the current one whole and the list restarts from page 0.
        filterValues = searchFilter;
        refreshList(searchText, 0);
    }

    @Override
    public void onSelectionChanged(ArrayList<TrainingEvaluation> employees) {
        // Next is enabled exactly when at least one employee is selected. Count labels change only
        // for unassigning a curriculum or event, awarding a badge and group registration, the
        // cases that confirm without the attachments step.
        selectedEmployees = employees;
        nextButton.setEnabled(employees.size() > 0);
        String empStr = employees.size() != 1 ? SchooxUtils
                .translate("Employees") : SchooxUtils.translate("Employee");
        if ("unassign".equalsIgnoreCase(action)) {
            if ("curriculum".equals(type)) {
                nextButton.setText(
                        SchooxUtils.translate("Unassign") + " " + employees.size() + " " + empStr);
            } else if ("event_unassign".equals(type) || "virtual_unassign".equals(type)) {
                nextButton.setText(
                        SchooxUtils.translate("Unregister") + " " + employees.size() + " " + empStr);
            }
        } else if ("assing".equalsIgnoreCase(action)) {
            if ("badge".equals(type)) {
                nextButton.setText(SchooxUtils.translate("Award") + " " + employees.size() + " " + empStr);
            }
        } else if ("register".equalsIgnoreCase(action)) {
            if ("group_register".equals(type)) {
                nextButton
                        .setText(SchooxUtils.translate("Register") + " " + employees.size() + " " + empStr);
            }
        }
    }

    @Override
    public void updateDueDate(int count, String title) {
        // The count and title become the size and label passed to submitAssignment when the
        // confirmation is accepted.
        selectedTitle = title;
        selectedCount = count;
    }

    @Override
    public void updateExcludeCompleted(boolean canExcludeCompleted, boolean excludeCompleted) {
        // Forwarded to publishAssignment only for the course type.
        this.canExcludeCompleted = canExcludeCompleted;
        this.excludeCompleted = excludeCompleted;
    }

    @Override
    public void updateUnassign(boolean canUnassignDue, boolean unassignDue) {
        // Forwarded to publishAssignment only for the course type.
        this.canUnassignDue = canUnassignDue;
        this.unassignDue = unassignDue;
    }

    @Override
    public void setScheduleEnabled(boolean scheduled) {
        // Chooses between the scheduled and plain closing question and turns on the list of
        // scheduled rules in the assign confirmation.
        this.scheduled = scheduled;
    }

    @Override
    public void updateMessage(String searchText) {
        searchTitle = searchText;
        // searchText must not be null. Any non-empty text lets an announcements submission reach
        // the confirmation dialog.
        hasAnnouncementText = !searchText.isEmpty();
    }

    @Override
    public void updatePrerequisites(boolean containsPrereq, boolean includePrereq) {
        // hasPrerequisites picks the longer confirmation message, and includePrerequisites picks
        // which prerequisite sentence it uses.
        this.hasPrerequisites = containsPrereq;
        this.includePrerequisites = includePrereq;
    }

    @Override
    public void updateHighPriority(boolean canHighPriority, boolean highPriority, String days) {
        // Forwarded to publishAssignment only for the announcements type.
        this.hasHighPriority = canHighPriority;
        this.highPriority = highPriority;
        this.days = days;
    }

    @Override
    public void updateSendCopy(boolean canSendMessage, boolean sendMessageRequired) {
        // Forwarded to publishAssignment only for the announcements type.
        this.hasAsMessage = canSendMessage;
        this.asMessage = sendMessageRequired;
    }

    @Override
    public void updateAssignButton(String newText) {
        // Lets the attachments fragment replace the Next label, for example after its options
        // change.
        nextButton.setText(newText);
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        // Lets the attachments fragment block or allow submission, for example while its input is
        // incomplete.
        nextButton.setEnabled(enabled);
    }

    @Override
    public void updateFutureDate(String ruleText) {
        // The rule text is sent as pageTypeExtra with every publish.
        pageTypeExtra = ruleText;
    }

    @Override
    public void onDialogAction(String tag, boolean whichButton, Serializable serializable) {
        if (whichButton) {
            // Only a positive press acts. Cancel on the confirmation leaves all selections and the
            // current step unchanged, and tags not listed are ignored.
            switch (tag) {
                case "general_share_alert_dialog":
                    // The values passed here were collected through the fragment callbacks:
                    // searchTitle from updateMessage, and selectedCount and selectedTitle
                    // from updateDueDate. They are not the live search text or the size
                    // of selectedEmployees.
                    submitAssignment(searchTitle, selectedCount, selectedTitle);
                    break;
                case "success_dialog":
                    // Before finishing, group registration and announcements send a local
                    // broadcast with "refresh" set, so screens listening for those actions can
                    // reload.
                    if (type.equalsIgnoreCase("group_register")) {
                        Intent intent = new Intent("refreshMemberList");
                        intent.putExtra("refresh", true);
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    } else if (type.equalsIgnoreCase("announcements")) {
                        Intent intent = new Intent("refreshAnnouncements");
                        intent.putExtra("refresh", true);
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    }
                    finish();
                    break;
                // A partial failure also ends the screen after the user reads the list of refused
                // users.
                case "failed_dialog":
                    finish();
                    break;
            }
        }
    }

    private ArrayList<FilterGroup> buildDropdownOptions() {
        ArrayList<FilterGroup> options = new ArrayList<>();
        // The sort group offers two options that share the id "name" and differ only by order, ASC
        // or DESC.
        FilterGroup sortGroup = new FilterGroup();
        sortGroup.setId("sort");
        sortGroup.setType("sorting");
        ArrayList<FilterOption> sortItems = new ArrayList<>();
        FilterOption alphaAsc = new FilterOption();
        alphaAsc.setId("name");
        alphaAsc.setName(SchooxUtils.translate("Alphabetical"));
        alphaAsc.setOrder("ASC");

        FilterOption alphaDsc = new FilterOption();
        alphaDsc.setId("name");
        alphaDsc.setName(SchooxUtils.translate("Alphabetical"));
        alphaDsc.setOrder("DESC");

        sortItems.add(alphaAsc);
        sortItems.add(alphaDsc);
        sortGroup.setOptions(sortItems);
        options.add(sortGroup);

        // The completion group appears only for course and curriculum announcements, and only
        // after the schedule settings allow it. Its ids "0", "1" and "2" are the values stored
        // under "filter", and "0" is the default set in onCreate.
        if (type.equalsIgnoreCase("courseAnnouncement") || type
                .equalsIgnoreCase("tpAnnouncement")) {
            if (scheduleInfo != null && scheduleInfo.getShowStudentsFilter()) {
                FilterGroup completionGroup = new FilterGroup();
                completionGroup.setId("filter");
                ArrayList<FilterOption> completionItems = new ArrayList<>();

                FilterOption all = new FilterOption();
                all.setId("0");
                all.setName(SchooxUtils.translate("All Students"));
                completionItems.add(all);

                FilterOption completed = new FilterOption();
                completed.setId("1");
                completed.setName(SchooxUtils.translate("Completed"));
                completionItems.add(completed);

                FilterOption notCompleted = new FilterOption();
                notCompleted.setId("2");
                notCompleted.setName(SchooxUtils.translate("Not completed"));
                completionItems.add(notCompleted);

                completionGroup.setOptions(completionItems);
                options.add(completionGroup);
            }
        }
        // A new list is built on each call, so callers can keep or change it freely.
        return options;
    }

    private void updateDropdowns() {
        // Matches the filter attributes against the option list to get the labels of the chosen
        // options. Labels are bound to the organize icon only when the server allowed dropdowns.
        dropdownItems = FilterGroup.buildSelectedOptions(filterValues.getAttributes(), buildDropdownOptions());
        if (filterValues != null && showDropdowns) {
            filterValues.bindLabels(dropdownItems, organizeIcon);
        }

        // The adapter and the horizontal layout manager are created on the first non-empty result,
        // and later calls only replace the items. An empty result hides the whole dropdown row.
        if (dropdownItems != null && !dropdownItems.isEmpty()) {
            if (dropdownAdapter == null) {
                dropdownAdapter = new core.schoox.filters.LabelAdapter();
                LinearLayoutManager dropdownLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
                dropdownRecycler.setNestedScrollingEnabled(false);
                dropdownRecycler.setLayoutManager(dropdownLayoutManager);
                dropdownRecycler.setAdapter(dropdownAdapter);
            }
            dropdownAdapter.setItems(dropdownItems);
            dropdownsLayout.setVisibility(View.VISIBLE);
        } else {
            dropdownsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results from the organize screen replace all four filter ids and their titles, and
        // missing keys become empty strings. The list then reloads from page 0 with the current
        // search.
        if (resultCode == RESULT_OK && requestCode == 4520 && data != null &&
                data.getExtras() != null) {
            filterValues.setSType(data.getExtras().getString("org_filter_type_id", ""));
            filterValues.setSAboveUnit(
                    data.getExtras().getString("org_filter_above_unit_id", ""));
            filterValues.setSUnit(data.getExtras().getString("org_filter_unit_id", ""));
            filterValues.setSJob(data.getExtras().getString("org_filter_job_id", ""));

            filterValues.setSTypeValue(data.getExtras().getString("org_filter_type_title", ""));
            filterValues.setSAboveUnitValue(
                    data.getExtras().getString("org_filter_above_unit_title", ""));
            filterValues.setSUnitValue(data.getExtras().getString("org_filter_unit_title", ""));
            filterValues.setSJobValue(data.getExtras().getString("org_filter_job_title", ""));
            refreshList(searchText, 0);
        } else if (resultCode == RESULT_OK && requestCode == 100) {
            sortIcon.setSelected(false);
            organizeIcon.setSelected(false);
            selectedEmployees.clear();
            onSelectionChanged(selectedEmployees);
            refreshList(searchText, 0);
        }
    }

    @Override
    public void updateAttachments(ArrayList<ContentElementData> contents) {
        // The list is replaced whole. submitAssignment sends it as the attachments, and
        // onBackPressed clears it.
        selectedContents = contents;
    }

    @Override
    public void onGroupsSelected(ArrayList<GroupCard> groups) {
        // Next is enabled exactly when at least one group is selected. The list is what
        // ShareAssignmentTask receives on submit.
        selectedGroups = groups;
        nextButton.setEnabled(groups.size() > 0);
    }
}
