/*
 * Lets the user browse library content, filter, sort and search it, and send the items they
 * selected back to a course as a local broadcast. onCreate wires the views, builds the sorting,
 * sort-field and filter lists, and hosts a ContentCardFragment, which reaches this activity
 * through the ContentCallbacks methods. reloadContent and loadMore build a get_elements query from
 * the two-entry sortings list, the encoded search text, the optional category and the group or
 * academy, and start a RemoteStringTask tagged with a request type. onActionFailed parses a
 * response string and uses that same request type to choose between replacing the list and
 * appending to it. Selection changes are kept in lectures, which the add button serializes with
 * Gson.
 */
package core.schoox.course_card;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.content_library.Category;
import core.schoox.content_library.ContentItem2;
import core.schoox.content_library.dialogFilteringSorting.FilteringField;
import core.schoox.content_library.dialogFilteringSorting.SortingDialog;
import core.schoox.content_library.dialogFilteringSorting.SortingField;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.utils.ApiParser;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Activity_AddLecture extends SchooxActivity implements ContentCardFragment.ContentCallbacks, CardActionListener, SortingDialog.SortingDialogCallback {
    /**
     * Request type for a first page: onActionFailed compares against it to replace the list rather
     * than append, and onMessage compares against it to show the loading state.
     */
    private static String FIRST_TYPE = "first";
    private static String CLOSED_TAG = "closed";
    /**
     * When the response JSON has this key, its message and link are shown as a notice instead of
     * any elements.
     */
    private static String RESTRICT_KEY = "restrict";
    /**
     * Above zero, queries ask for group content by group_id; otherwise they pass acad_id.
     */
    private int groupId;
    private ContentCardFragment listFragment;
    private EditText searchField;
    private Handler handler;
    private String searchQuery;
    /**
     * Time in milliseconds before which a pending delayed search must not reload; each keystroke
     * pushes it 1000 ms later.
     */
    private long searchDeadline;

    /**
     * Read by index: entry 0 gives the sort key and order, and entry 1 gives the type filter,
     * whose position and order become sub_type_id and type_id.
     */
    private List<S_Sorting> sortings;
    private List<SortingField> sortFields;
    private List<FilteringField> filters;
    private ImageView filterButton;


    private TextView sortingNameLabel, sortingLabel;
    private AppCompatSpinner spinner;
    private Category category;
    private ImageView sortingIcon;
    private Activity_AddLecture activity;
    private Application_Schoox application;

    /**
     * Latest selection reported by the fragment; the add button serializes exactly this list.
     */
    private List<ContentItem2> lectures;

    private Button addButton;

    /**
     * Choices offered by SortingDialog; every entry uses the field key "type" and differs only in
     * label and in its two numbers.
     */
    private void initFilters() {
        filters = new ArrayList<>();
        filters.add(new FilteringField("type", SchooxUtils.translate("All Resources"), 0, 0));
        filters.add(new FilteringField("type", SchooxUtils.translate("All Web Resources"), 1, 0));
        filters.add(new FilteringField("type", SchooxUtils.translate("Online Videos"), 0, 1));
        filters.add(new FilteringField("type", SchooxUtils.translate("Online Documents"), 0, 2));
        filters.add(new FilteringField("type", SchooxUtils.translate("Online Articles"), 0, 3));
        filters.add(new FilteringField("type", SchooxUtils.translate("Online Photos-Images"), 0, 4));
        filters.add(new FilteringField("type", SchooxUtils.translate("Academic Links"), 0, 5));
        filters.add(new FilteringField("type", SchooxUtils.translate("Websites"), 0, 6));
        filters.add(new FilteringField("type", SchooxUtils.translate("All Files"), 2, 0));
        filters.add(new FilteringField("type", SchooxUtils.translate("Documents"), 0, 7));
        filters.add(new FilteringField("type", SchooxUtils.translate("Videos"), 0, 8));
        filters.add(new FilteringField("type", SchooxUtils.translate("Photos-Images"), 0, 9));


    }

    /**
     * Default is "Date added" with order 1 at index 0 and "All Resources" at index 1;
     * updateSortHeader and the query builders read both indexes, so the list needs at least two
     * entries.
     */
    private void initSortings() {
        sortings = new ArrayList<>();
        sortings.add(0, new S_Sorting(1, "dateadded", 0, SchooxUtils.translate("Date added")));
        sortings.add(1, new S_Sorting(0, "type", 0, SchooxUtils.translate("All Resources")));
    }

    /**
     * Sort keys the dialog can pick from; only "dateadded" starts with order 2, while the others
     * start at -1.
     */
    private void initSortFields() {
        sortFields = new ArrayList<>();
        sortFields.add(new SortingField("dateadded", 2, SchooxUtils.translate("Date added")));
        sortFields.add(new SortingField("datemodified", -1, SchooxUtils.translate("Date modified")));
        sortFields.add(new SortingField("alphabetical", -1, SchooxUtils.translate("Alphabetical")));
    }


    /**
     * The icon changes only for order 2 or 1; any other order leaves the previous icon in place.
     */
    private void updateSortHeader() {
        if (sortings.get(0).getOrder() == 2) {
            sortingIcon.setImageDrawable(activity.getResources().getDrawable(DrawableIds.sort_icon_order_two));
        } else if (sortings.get(0).getOrder() == 1)
            sortingIcon.setImageDrawable(activity.getResources().getDrawable(DrawableIds.sort_icon_order_one));

        sortingNameLabel.setText(sortings.get(0).getLabel());
        sortingLabel.setText(sortings.get(1).getLabel());
    }

    /**
     * Copies the dialog's list into a new ArrayList so later edits to that list object do not
     * reach this activity. The filter button shows as selected when newOrder is false.
     */
    @Override
    public void onSortingApplied(List<S_Sorting> sorting, boolean newOrder) {

        this.sortings = new ArrayList<S_Sorting>(sorting);
        updateSortHeader();
        reloadContent();
        filterButton.setSelected(!newOrder);
    }


    @Override
    public void reloadContent() {

        // With key "dateadded" and order 1 this yields {"dateadded":"1"}.
        String sortString = "{\"" + sortings.get(0).getKey() + "\":\"" + sortings.get(0).getOrder() + "\"}";

        // start=0 always asks for the first page; searchQuery already holds URL-encoded text from
        // the text watcher.
        String url = SchooxUtils.mobileApiUrl + "library/ajax/v2/get_elements.php?" + "sorting=" + sortString
                + "&sub_type_id=" + sortings.get(1).getPosition()
                + "&type_id=" + sortings.get(1).getOrder()
                + "&user_id=" + SchooxUtils.getAuthPrefs(activity).getString("userid", "0")
                + "&start=" + 0 + "&q=" + searchQuery;

        if (category != null) {
            url += "&category_id=" + category.getId();
        }

        if (groupId > 0)
            url += "&type=groups&group_id=" + groupId;
        else
            url += "&acad_id=" + (application.getAcademy().isPersonal() ? "" : application.getAcademy().getId());

        new RemoteStringTask(FIRST_TYPE, activity).execute(url);
    }


    @Override
    public void onElementDeleted(ContentItem2 item, int position) {

    }

    /**
     * Handles a response string even though the name says failure. A restrict notice takes
     * priority over any parsed elements, null elements count as a network error, and any
     * exception, such as invalid JSON, is logged and also shown as a network error.
     */
    @Override
    public void onActionFailed(String result, String requestType) {
        try {
            JSONObject json = new JSONObject(result);
            ArrayList<ContentItem2> elements = SchooxUtils.apiHelper.parseApiWithUserSettings(json);

            if (json.has(RESTRICT_KEY)) {

                listFragment.showNotice(true, json.optJSONObject(RESTRICT_KEY).optString("message"), json.optJSONObject(RESTRICT_KEY).optString("link"));

            } else {
                if (elements != null) {
                    // The first page replaces the list; any other type, such as "loadmore",
                    // appends.
                    if (requestType.equals(FIRST_TYPE))
                        listFragment.setElements(elements);
                    else
                        listFragment.appendElements(elements);

                } else {
                    SchooxUtils.showNetworkError(activity);
                }
            }
        } catch (Exception e) {
            SchooxUtils.logError(e);
            SchooxUtils.showNetworkError(activity);
        }

    }

    @Override
    public void onSelectionUpdated(List<ContentItem2> elements) {
        // Keeps the fragment's list reference as given.
        this.lectures = elements;
    }

    /**
     * Builds the same query as reloadContent but starts at the given index and tags the task
     * "loadmore", so onActionFailed appends the results.
     */
    @Override
    public void loadMore(int index) {
        String sortString = "{\"" + sortings.get(0).getKey() + "\":\"" + sortings.get(0).getOrder() + "\"}";

        String url = SchooxUtils.mobileApiUrl + "library/ajax/v2/get_elements.php?" + "sorting=" + sortString
                + "&sub_type_id=" + sortings.get(1).getPosition()
                + "&type_id=" + sortings.get(1).getOrder()
                + "&user_id=" + SchooxUtils.getAuthPrefs(activity).getString("userid", "0")
                + "&start=" + index + "&q=" + searchQuery;

        if (category != null) {
            url += "&category_id=" + category.getId();
        }

        if (groupId > 0)
            url += "&type=groups&group_id=" + groupId;
        else
            url += "&acad_id=" + (application.getAcademy().isPersonal() ? "" : application.getAcademy().getId());

        new RemoteStringTask("loadmore", activity).execute(url);
    }

    @Override
    public void onActionResult(String actionType) {

    }

    @Override
    public void onItemLoaded(CourseStepsData result) {

    }

    @Override
    public void onNoticeDisplayed() {

    }

    /**
     * Serializes the selection with an explicit TypeToken so Gson sees the generic element type.
     * It broadcasts it as "add-lectures-to-course" with the extra "newLectures" and closes the
     * screen whether or not serializing succeeded.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent local = new Intent("add-lectures-to-course");
                Type listType = new TypeToken<List<ContentItem2>>() {
                }.getType();
                local.putExtra("newLectures", new Gson().toJson(lectures, listType));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(local);
                finish();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log("Activity_AddLecture " + e.getMessage());
                SchooxUtils.showNetworkError(activity);
                finish();
            }

        }
    };

    @Override
    public void scrollToItem(int position) {

    }


    @Override
    public void onMessage(String errorType) {
        // Only first-page messages show the loading state, and only once a fragment has
        // registered.
        if (errorType.equals(FIRST_TYPE)) {
            if (listFragment != null)
                listFragment.showLoading();
        }
    }


    /**
     * Sets the fragment that onActionFailed and onMessage update; until this runs, listFragment
     * stays null.
     */
    @Override
    public void registerFragment(ContentCardFragment fragment) {
        this.listFragment = fragment;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_add_lecture);

        application = (Application_Schoox) getApplication();
        activity = this;

        lectures = new ArrayList<>();
        handler = new Handler();

        sortingNameLabel = (TextView) findViewById(ViewIds.sorting_name);
        sortingNameLabel.setTypeface(SchooxUtils.typeface);
        sortingIcon = (ImageView) findViewById(ViewIds.sorting_icon);
        sortingLabel = (TextView) findViewById(ViewIds.filter_name);
        sortingLabel.setTypeface(SchooxUtils.typeface);


        // The sortings must exist before updateSortHeader reads indexes 0 and 1.
        initSortings();
        initSortFields();
        initFilters();
        updateSortHeader();

        searchField = (EditText) findViewById(ViewIds.search_field);
        searchField.setHint(SchooxUtils.translate("Search"));
        searchField.setTypeface(SchooxUtils.typeface);
        searchField.setTag(CLOSED_TAG);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int current) {

                // Trims, turns spaces into "+", then URL-encodes: "java basics" becomes
                // "java+basics" and then "java%2Bbasics".
                searchQuery = s.toString().trim();
                try {
                    searchQuery = searchQuery.replace(" ", "+");
                    searchQuery = URLEncoder.encode(searchQuery, "UTF-8");

                } catch (Exception e) {
                    SchooxUtils.logError(e);
                }

                // Example: keys at t=0 and t=400 move the deadline to 1400. The first runnable
                // wakes at 1000, sees 1000 < 1400 and skips, and the second wakes at 1400 and
                // reloads.
                searchDeadline = System.currentTimeMillis() + 1000;

                // reload only when no further typing happened during the delay
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (System.currentTimeMillis() >= searchDeadline) {
                            reloadContent();
                        }
                    }
                }, 1000);

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
            }
        });


        filterButton = (ImageView) findViewById(ViewIds.filter_button);

        if (filterButton != null)
            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog receives the current sortings, this activity as its callback, the
                    // filters and the sort fields; the chosen values come back through
                    // onSortingApplied.
                    SortingDialog sorting = SortingDialog.newInstance(sortings, activity, filters, sortFields);
                    sorting.show(getSupportFragmentManager(), "sortingFilteringDialog");
                }
            });

        spinner = (AppCompatSpinner) findViewById(ViewIds.spinner);


        addButton = (Button) findViewById(ViewIds.add_button);
        addButton.setText(SchooxUtils.translate("Add to lectures"));
        addButton.setOnClickListener(addClickListener);

        setToolbarTitle(SchooxUtils.translate("Add Lecture"));
        enableHomeButton();

        initSortings();

        // Must be set before the first reloadContent, or Java string concatenation would send
        // q=null.
        searchQuery = "";

        // Installs the shared parser that onActionFailed uses, before the first request is
        // started.
        SchooxUtils.apiHelper = new ApiParser(activity);

        // The fragment gets this activity as its callbacks; the listFragment field is set only
        // through registerFragment.
        ContentCardFragment listFragment = ContentCardFragment.newInstance(activity);
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(ViewIds.content_container, listFragment);

        transaction.commit();

        // Requests the first page right away with the default sorting and an empty search.
        reloadContent();
    }
}
