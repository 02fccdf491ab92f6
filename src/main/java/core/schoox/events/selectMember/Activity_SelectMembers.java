/*
 * Lets a user pick members to register for, unregister from, or be notified about an event, and
 * sends the chosen member ids to the server. onCreate takes the type and event id from the intent
 * or from restored state, sets the title, action icon and labels from the type, and builds a
 * three-tab pager for Members, Units and Jobs. The tab fragments call back into the listener
 * methods to load pages and report the selection count. LoadTask fetches a member page, plus the
 * unit and job lists, from one endpoint and pushes the results into the fragments. AssignTask
 * posts the selection and closes the screen on a non-empty reply. The same selectedMembers list
 * object is handed to every fragment and to AssignTask, and loads read the shared searchString.
 */
package core.schoox.events.selectMember;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.content_library.AddMessageDialog;
import core.schoox.job_training.TrainingEvaluation;
import core.schoox.job_training.TrainingOption;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Activity_SelectMembers extends SchooxActivity implements UnitSelectFragment.UnitSelectListener, MemberSelectFragment.MemberListListener, AddMessageDialog.OnMessageAddedListener {
    /**
     * Time in milliseconds of the latest keystroke. Each delayed search checks it, so only the
     * last edit in a burst runs. Example: edits at t=0 and t=1500; the first runnable fires at
     * 2000 and sees 1500 > 0, so it returns; the second fires at 3500 and sees 1500 > 1500 is
     * false, so it searches.
     */
    public double lastSearchEditTime;
    private View.OnClickListener assignClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // The button is disabled before the request so a second tap cannot start another
            // AssignTask. AssignTask enables it again only when the request fails.
            actionButton.setEnabled(false);
            // The type, ids, list and message are passed as they stand at tap time.
            registerTask(new AssignTask(type, academyId, eventId, selectedMembers, message).execute());
        }
    };
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private ArrayList<TrainingEvaluation> members = new ArrayList<TrainingEvaluation>();
    private EditText searchField;
    private ImageView clearSearchButton;
    private ArrayList<TrainingEvaluation> selectedMembers;
    /**
     * Count reported by the fragments through updateSelectionCount. It sets the count label and
     * whether the action button is enabled, and it is saved and restored apart from the list.
     */
    private int selectedSize;
    private int academyId;
    private String searchString;
    private String message;
    private MemberSelectFragment membersFragment;
    private UnitSelectFragment jobsFragment;
    private UnitSelectFragment unitsFragment;
    private ImageButton shareButton;
    /**
     * Chooses the icon and titles, the AssignTask action, the only_assigned request flag, and the
     * unassign or notify mode given to the tab fragments.
     */
    private String type;
    private int eventId;
    private ImageButton actionButton;
    private TextView shareLabel;
    private TextView employeesLabel;
    private TextView selectedCountView;
    private boolean hasMorePages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_select_members);

        searchString = "";


        // A fresh start reads the academy from the application and the type and event id from the
        // intent. A restart reads back every key written in onSaveInstanceState.
        if (savedInstanceState == null) {


            academyId = ((Application_Schoox) getApplication()).getAcademy().getId();

            // The launching intent must carry a "type" extra, because the switch on type below
            // throws on a null string.
            type = getIntent().getExtras().getString("type");
            eventId = getIntent().getExtras().getInt("eventId");


        } else {
            selectedSize = savedInstanceState.getInt("selectedSize");
            // The "" default keeps searchString non-null, since LoadTask calls length() on it.
            searchString = savedInstanceState.getString("searchString", "");
            message = savedInstanceState.getString("message", "");
            academyId = savedInstanceState.getInt("acadId");
            eventId = savedInstanceState.getInt("eventId");
            type = savedInstanceState.getString("type");


        }
        clearSearchButton = (ImageView) findViewById(ViewIds.clear_search);
        clearSearchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // setText also fires the TextWatcher, so unless typing resumes, a second reload
                // with an empty search follows two seconds after this immediate one.
                searchField.setText("");
                searchString = "";
                loadAllMembers(membersFragment);

            }
        });
        searchField = (EditText) findViewById(ViewIds.search_field);
        searchField.setHint(SchooxUtils.translate("Search"));


        searchField.clearFocus();
        // Tapping the search field closes any member panel opened from the Jobs (type 2) or Units
        // (type 1) tab, so those tabs show their lists again.
        searchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (jobsPanel != null)
                    onHeaderClick(jobsPanel, 2);
                if (unitsPanel != null)
                    onHeaderClick(unitsPanel, 1);
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence userFilterStr, int arg1, int arg2, int arg3) {
                lastSearchEditTime = System.currentTimeMillis();
                // Search only once typing has paused for two seconds
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Compares against the newest keystroke time. Only the runnable posted by
                        // the last edit finds two full seconds elapsed.
                        if (lastSearchEditTime > System.currentTimeMillis() - 2000) return;
                        searchString = userFilterStr.toString();
                        loadAllMembers(membersFragment);


                    }
                }, 2000);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
        if (savedInstanceState != null) {

            // Reads back the list stored under "selectedEmployees" in onSaveInstanceState.
            selectedMembers = (ArrayList<TrainingEvaluation>) savedInstanceState.getSerializable("selectedEmployees");


        }
        else
            selectedMembers = new ArrayList<>();

        viewPager = (ViewPager) findViewById(ViewIds.view_pager);
        // The adapter is set before setupWithViewPager so the tabs take their titles from
        // getPageTitle.
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));

        tabLayout = (TabLayout) findViewById(ViewIds.tab_layout);

        // With three pages and a limit of 3, all pages stay alive, so the fragment fields keep
        // pointing at live fragments.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                SchooxUtils.logDebug("onpage selected " + position);
                if (position == 1) {
                    if (unitsPanel != null)
                        unitsPanel.refreshAdapter();
                } else if (position == 2) {
                    if (jobsPanel != null)
                        jobsPanel.refreshAdapter();
                } else {
                    if (membersFragment != null)
                        membersFragment.refreshAdapter();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        shareButton = (ImageButton) findViewById(ViewIds.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {


                // The dialog opens with the current message, and its result comes back through
                // onMessageAdded.
                AddMessageDialog.newInstance(message).show(getSupportFragmentManager(), AddMessageDialog.TAG);

            }
        });
        shareLabel = (TextView) findViewById(ViewIds.share_label);

        shareLabel.setText(SchooxUtils.translate("Share it to"));
        shareLabel.setTypeface(SchooxUtils.typeface);

        employeesLabel = (TextView) findViewById(ViewIds.employees_label);
        employeesLabel.setText(SchooxUtils.translate("Employees"));
        employeesLabel.setTypeface(SchooxUtils.typeface);

        selectedCountView = (TextView) findViewById(ViewIds.selected_count);
        selectedCountView.setTypeface(SchooxUtils.typeface);
        // Shows the restored count before any fragment reports one; on a fresh start this is 0.
        selectedCountView.setText(Integer.toString(selectedSize));

        actionButton = (ImageButton) findViewById(ViewIds.action_button);
        actionButton.requestFocus();
        actionButton.setOnClickListener(assignClickListener);
        // The button is enabled only while at least one member is selected, and
        // updateSelectionCount keeps it that way.
        actionButton.setEnabled(selectedSize > 0);
        String buttonTitle;
        String shareTitle;
        // Both assign types register users. Both unassign types also hide the message button, so
        // no message can be set in that mode. Every other type, including the notify types, falls
        // to the notify icon and titles.
        switch (type) {
            case "event_assign":
            case "virtual_assign":
                actionButton.setImageResource(DrawableIds.ic_register_users);
                buttonTitle = SchooxUtils.translate("Register Users");
                shareTitle = SchooxUtils.translate("Register Event to");
                break;
            case "event_unassign":
            case "virtual_unassign":
                actionButton.setImageResource(DrawableIds.ic_unregister_users);
                buttonTitle = SchooxUtils.translate("UnRegister Users");
                shareTitle = SchooxUtils.translate("Unregister Event to");
                shareButton.setVisibility(View.GONE);
                break;
            default:
                actionButton.setImageResource(DrawableIds.ic_notify_users);
                buttonTitle = SchooxUtils.translate("Notify Users");
                shareTitle = SchooxUtils.translate("Announce Event to");


        }


        shareLabel.setText(shareTitle);

        setScreenTitle(buttonTitle);

        setupScreen();

    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);


        savedInstanceState.putSerializable("selectedEmployees", selectedMembers);
        savedInstanceState.putInt("acadId", academyId);

        savedInstanceState.putString("searchString", searchString);
        savedInstanceState.putString("message", message);
        savedInstanceState.putString("type", type);
        savedInstanceState.putInt("eventId", eventId);
        savedInstanceState.putInt("selectedSize", selectedSize);
    }

    @Override
    public void onMemberSelected(TrainingEvaluation employee) {


    }

    @Override
    public void registerUnitFragment(UnitSelectFragment fragment, int type) {
        if (type == 2) {
            jobsFragment = fragment;
            jobsFragment.setUnits(jobItems, selectedMembers, false);
        } else {
            unitsFragment = fragment;
            unitsFragment.setUnits(unitItems, selectedMembers, false);
        }
    }

    @Override
    public void loadMoreMembers(MemberSelectFragment frag, TrainingOption unit, int type, int offset) {

        if (frag == null) SchooxUtils.logDebug("fragment is null");
        int unitId = 0, jobId = 0;
        if (type == 2)
            jobId = unit.getId();
        else if (unit != null) unitId = unit.getId();

        // offset is passed as the "all" parameter, and a value above 0 makes onPostExecute append
        // instead of replace.
        new LoadTask(frag, academyId, unitId, jobId, offset, searchString, true).execute();
    }

    @Override
    public void loadUnitMembers(MemberSelectFragment frag, TrainingOption unit, int type) {
        if (frag == null) return;
        int unitId = 0, jobId = 0;
        if (type == 2)
            jobId = unit.getId();
        else
            unitId = unit.getId();
        new LoadTask(frag, academyId, unitId, jobId, 0, "", true).execute();


    }


    @Override
    public void loadAllMembers(MemberSelectFragment membersFragment) {
        if (membersFragment == null) return;
        new LoadTask(membersFragment, academyId, 0, 0, 0, searchString, true).execute();


    }

    private MemberSelectFragment jobsPanel;
    private MemberSelectFragment unitsPanel;

    @Override
    public void showMembers(TrainingOption unit, int type, MemberSelectFragment fragment) {
        if (type == 2)
            jobsPanel = fragment;
        else
            unitsPanel = fragment;
    }


    private ArrayList<TrainingOption> jobItems = new ArrayList<>();
    private ArrayList<TrainingOption> unitItems = new ArrayList<>();


    @Override
    public void onMessageAdded(String message) {
        this.message = message;
    }

    @Override
    public void onHeaderClick(MemberSelectFragment frag, int type) {
        if (type == 2) {
            if (frag.getChildFragmentManager().getBackStackEntryCount() > 0)
                SchooxUtils.logDebug("has");
            else
                SchooxUtils.logDebug("has not");

            frag.removeSelf();
            if (jobsPanel == frag)
                jobsPanel = null;
            jobsFragment.restoreUnitView();
        } else {
            if (frag.getChildFragmentManager().getBackStackEntryCount() > 0)
                SchooxUtils.logDebug("has");
            else
                SchooxUtils.logDebug("has not");
            frag.removeSelf();
            if (unitsPanel == frag)
                unitsPanel = null;
            unitsFragment.restoreUnitView();
        }

    }

    @Override
    public void updateSelectionCount(int size) {

        // Called by the fragments whenever the selection changes. This is the only place outside
        // restore that updates the count.
        selectedSize = size;

        selectedCountView.setText(Integer.toString(selectedSize));
        actionButton.setEnabled(selectedSize > 0);
    }

    /**
     * Fetches one page of members from a single POST, whose reply is also parsed for the job and
     * unit lists. The filters, offset and search text are fixed at construction, while eventId and
     * type are read from the activity when the request runs.
     */
    private class LoadTask extends AsyncTask<String, String, String> {


        private final int unitId;
        private final int jobId;
        private final int offset;
        private final MemberSelectFragment fragment;
        private final boolean refreshLists;
        /**
         * Hides the activity's academyId and holds the value passed in.
         */
        private int academyId;


        private String searchText;

        LoadTask(MemberSelectFragment fragment, int academyId, int unitId, int jobId, int offset, String search, boolean refreshLists) {
            this.fragment = fragment;
            this.academyId = academyId;
            this.unitId = unitId;
            this.jobId = jobId;
            this.offset = offset;
            this.refreshLists = refreshLists;
            searchText = search;
        }

        @Override
        protected String doInBackground(String... arg0) {

            String url = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?action=getMain&page=individual";


            HashMap<String, String> map = new HashMap<String, String>();
            map.put("academyId", String.valueOf(academyId));

            map.put("id", String.valueOf(eventId));

            map.put("sorting", "name");
            map.put("sorting_type", "1");

            // The same reply is later parsed for jobs and units as well as members.
            map.put("returnDropDowns", "true");
            map.put("type", type);
            map.put("sDropDowns[sType]", "0");
            map.put("sDropDowns[sAboveUnit]", "0");
            // 0 is what loadAllMembers passes for both ids in an unfiltered load.
            map.put("sDropDowns[sUnit]", String.valueOf(unitId));
            map.put("sDropDowns[sJob]", String.valueOf(jobId));
            map.put("onlyReg", "0");
            map.put("hasCompleted", "0");
            map.put("academyMembers", "0");

            map.put("search", searchText);

            map.put("all", String.valueOf(offset));
            // Unassign types ask only for members already assigned, matching the unassign mode
            // given to the fragments.
            if ("event_unassign".equals(type) || "virtual_unassign".equals(type)) {
                map.put("only_assigned", "1");
            }


            String result = ApiClient.INSTANCE.executePost(getApplicationContext(), url, 1, map, null, true);
            SchooxUtils.logDebug(result);
            return result;


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Appended pages show no spinner, so the list already shown stays in view. A
            // first-page load shows loading in the target fragment, and also in both unit lists
            // when refreshLists is set.
            if (offset > 0)
                return;
            if (jobsFragment != null && refreshLists)
                jobsFragment.showLoading();
            if (unitsFragment != null && refreshLists)
                unitsFragment.showLoading();
            if (fragment != null)
                fragment.showLoading();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                if (result != null) {
                    // Reassigns the activity's members field to this page's members.
                    members = SchooxUtils.getApiHelper(Activity_SelectMembers.this).parseMembers(result);
                    boolean showMessage = false;
                    try {
                        JSONObject json = new JSONObject(result);
                        // showMessage stays false when the key is missing or not a boolean,
                        // because the exception is swallowed.
                        showMessage = json.getBoolean("showMessage");
                    } catch (Exception e) {

                    }
                    // A full page of 10 means more members may follow
                    hasMorePages = (members.size() > 0 && members.size() % 10 == 0) ? true : false;
                    // Offset 0 replaces the fragment's list and rebuilds the unit and job lists.
                    // Later offsets only append.
                    if (offset == 0) {
                        fragment.setMembers(members, hasMorePages, showMessage);
                        if (refreshLists) {
                            jobItems = SchooxUtils.getApiHelper(Activity_SelectMembers.this).parseJobs(result);
                            unitItems = SchooxUtils.getApiHelper(Activity_SelectMembers.this).parseUnits(result);
                            // This reads the activity's searchString as it stands when the reply
                            // arrives. With text, the tabs filter their lists by it; without text,
                            // they show the full lists.
                            if (searchString.length() > 0) {
                                if (unitsFragment != null)
                                    unitsFragment.filterUnits(unitItems, selectedMembers, searchString, showMessage);
                                if (jobsFragment != null)
                                    jobsFragment.filterUnits(jobItems, selectedMembers, searchString, showMessage);


                            } else {

                                if (unitsFragment != null)
                                    unitsFragment.setUnits(unitItems, selectedMembers, showMessage);

                                if (jobsFragment != null)
                                    jobsFragment.setUnits(jobItems, selectedMembers, showMessage);
                            }
                        }

                    } else {

                        members = SchooxUtils.getApiHelper(Activity_SelectMembers.this).parseMembers(result);

                        // Adds the page and passes hasMorePages, so the fragment knows whether to
                        // ask for another page.
                        fragment.appendMembers(members, hasMorePages);
                    }
                } else SchooxUtils.showNetworkError(Activity_SelectMembers.this);
            } catch (Exception e) {
                SchooxUtils.logError(e);

                SchooxUtils.showNetworkError(Activity_SelectMembers.this);
            }

        }


    }

    /**
     * Posts the selected member ids for the event. The constructor maps the type to an endpoint
     * action: the assign types and any unknown type use postAssign, and the unassign types use
     * postUnAssign.
     */
    private class AssignTask extends AsyncTask<String, String, String> {
        private final int academyId;
        private final ArrayList<TrainingEvaluation> members;
        private final String message;
        private final String type;
        /**
         * The URL ends with "action=", and doInBackground appends the chosen action.
         */
        private String url = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?page=individual&action=";
        private final int eventId;
        private final String action;

        public AssignTask(String type, int academyId, int eventId, ArrayList<TrainingEvaluation> members, String message) {
            this.type = type;

            switch (type) {
                case "event_assign":
                case "virtual_assign":
                    action = "postAssign";
                    break;
                case "event_unassign":
                case "virtual_unassign":
                    action = "postUnAssign";
                    break;
                default:
                    action = "postAssign";
            }

            this.academyId = academyId;
            this.eventId = eventId;
            // This is the same list object the activity passed in, not a snapshot.
            this.members = members;
            this.message = message;
        }


        @Override
        protected String doInBackground(String... arg0) {

            String messageText = message;

            HashMap<String, String> map = new HashMap<>();
            map.put("academyId", String.valueOf(academyId));
            map.put("type", type);

            map.put("id", String.valueOf(eventId));

            // The message is sent only when it is neither null nor empty.
            if (!TextUtils.isEmpty(messageText))
                map.put("message", messageText);
            int index = 0;
            // Ids are sent as an indexed array in list order. Example: ids 12 and 40 become
            // members[0]=12 and members[1]=40.
            for (TrainingEvaluation member : members) {
                map.put("members[" + index + "]", String.valueOf(member.getId()));
                index++;
            }


            return ApiClient.INSTANCE.executePost(Activity_SelectMembers.this, url + action, 1, map, null, true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            SchooxUtils.logDebug("RETURN:" + result);
            // Any non-empty reply counts as success and closes the screen; the content is not
            // checked. An empty or null reply enables the button again so the user can retry.
            if (!TextUtils.isEmpty(result)) {
                finish();

            } else {
                SchooxUtils.showNetworkError(Activity_SelectMembers.this);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        actionButton.setEnabled(true);

                    }
                });

            }


        }


    }


    /**
     * Serves three fixed pages: 0 Members, 1 Units, 2 Jobs. getItem stores each new fragment in
     * the activity's fields.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);

        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return SchooxUtils.translate("Members");

                case 1:
                    return SchooxUtils.translate("Units");

                case 2:
                    return SchooxUtils.translate("Jobs");

            }
            // Reached only for positions outside 0 to 2, which getCount never produces.
            return "";
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            // These flags tell each page which mode the screen type implies.
            boolean isUnassign = "event_unassign".equals(type) || "virtual_unassign".equals(type);


            boolean isNotification = "event_notify".equals(type) || "virtual_notify".equals(type);

            switch (position) {
                case 0:


                    // The members page receives the shared selection list.
                    return membersFragment = MemberSelectFragment.newInstance(1, false, null, -1, selectedMembers, false, isUnassign, isNotification);

                case 1:

                    // The second argument, 1 for units and 2 for jobs, matches the type codes the
                    // fragments send back through the listener methods.
                    return unitsFragment = UnitSelectFragment.newInstance(1, 1, false, isUnassign, isNotification);

                case 2:
                    return jobsFragment = UnitSelectFragment.newInstance(1, 2, false, isUnassign, isNotification);
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation, FragmentStatePagerAdapter can restore a saved fragment without
            // calling getItem. Page 0 is therefore captured here as well, and the other two tabs
            // report themselves through registerUnitFragment.
            Object item = super.instantiateItem(container, position);
            if (position == 0 && item instanceof MemberSelectFragment)
                membersFragment = (MemberSelectFragment) item;
            return item;
        }

        @Override
        public int getCount() {

            return 3;
        }

    }
}
