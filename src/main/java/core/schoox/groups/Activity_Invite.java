/*
 * Runs a screen for picking people to invite to, or register into, the group given by groupId,
 * with its behaviour switched by an integer type read from the launching intent. A ViewPager shows
 * a member list tab and, unless the type is 2, unit and job tabs; those fragments call back into
 * this activity through the listener interfaces. The activity builds parameter maps and runs
 * LoadMembersTask, whose parsed results it pushes back into the fragments. Search text, selection,
 * message and counters live in fields shared by these callbacks and are kept across recreation
 * through the saved-state bundle. Sending goes through GroupsViewModel for type 1 and through
 * SendInvitesTask or SendEmailInvitesTask otherwise, and the screen finishes on a reply.
 */
package core.schoox.groups;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import core.schoox.Academy;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.content_library.AcademyListFragment;
import core.schoox.content_library.AddMessageDialog;
import core.schoox.content_library.JobUnitListFragment;
import core.schoox.content_library.MemberListFragment;
import core.schoox.job_training.TrainingEvaluation;
import core.schoox.job_training.TrainingOption;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists load only when a fragment asks for them through these callbacks, not from onCreate, so
 * each request is tied to the fragment that will show its result.
 */
public class Activity_Invite extends SchooxActivity implements JobUnitListFragment.OnUnitInteractionListener, MemberListFragment.OnMemberInteractionListener, AddMessageDialog.OnMessageAddedListener, AcademyListFragment.AcademyInteractionListener, EmailInviteDialog.OnEmailsAddedListener {

    private static final String TAG = Activity_Invite.class.getSimpleName();
    /**
     * Used as the key for the group id in both the launching intent and the saved-state bundle, so
     * either source yields the same field.
     */
    public static final String GROUP_ID_EXTRA = TAG + ".groupId";

    private int groupId;
    /**
     * Read by nearly every branch: 1 gives the register title, check icon and the view-model send;
     * 2 gives one friends tab, the email button and the friends endpoint; 0 shows only the message
     * button.
     */
    private int inviteType;
    private int academyId;
    /**
     * Mirrors the count last reported by a fragment and drives both the counter text and whether
     * the send button is enabled.
     */
    private int selectedCount;
    private Activity_Invite activity;
    private EditText searchEdit;
    private ImageButton sendButton;
    private TextView tabHeaderView, titleView;
    private ImageView clearSearchButton;
    private TextView selectedCountView;
    private EmailInviteDialog emailInviteDialog;
    /**
     * Current search term used by every load request; it changes only when the debounce runnable
     * fires or the clear button is pressed, not on each keystroke.
     */
    private String searchString;
    private boolean hasMorePages;
    private ImageButton messageButton, emailButton;
    /**
     * Jobs and units parsed from the last refreshing member load, cached so a list fragment
     * created later can be filled at once in onUnitsShown; both stay empty until that first load
     * returns.
     */
    private ArrayList<TrainingOption> jobsItems = new ArrayList<>();
    private ArrayList<TrainingOption> unitsItems = new ArrayList<>();
    private ArrayList<TrainingEvaluation> loadedItems = new ArrayList<>();
    /**
     * Time in milliseconds of the most recent keystroke, compared by each delayed search runnable
     * to see whether typing has stopped.
     */
    public double lastSearchTime;
    /**
     * Raw text from the message dialog; it is URL-encoded only at send time and kept across
     * recreation under the key "message".
     */
    private String inviteMessage = "";

    private RelativeLayout bottomBar;
    /**
     * Passed into the member fragment and the job and unit lists, and also iterated at send time,
     * so it is the shared selection for all tabs.
     */
    private ArrayList<TrainingEvaluation> selectedEmployees;
    private ArrayList<Academy> selectedAcademies;
    private GroupsViewModel inviteViewModel;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Filled only through callbacks and the pager adapter, so any of these may still be null when
     * a search or click handler runs; most handlers check before use.
     */
    private MemberListFragment employeesFragment, jobsFragment, unitsFragment;
    private JobUnitListFragment jobsListFragment, unitsListFragment;
    private AcademyListFragment actionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_invite);
        activity = this;
        selectedAcademies = new ArrayList<>();
        searchString = "";
        inviteViewModel = ViewModelProviders.of(this).get(GroupsViewModel.class);
        String title;

        // A fresh start reads type and group id from the intent extras, which must then be
        // present, and takes the academy from the application. A restore reads every field back
        // from the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            inviteType = getIntent().getExtras().getInt("type");
            groupId = getIntent().getExtras().getInt(GROUP_ID_EXTRA);
            academyId = ((Application_Schoox) getApplication()).getAcademy().getAcademyId();
        } else {
            inviteType = savedInstanceState.getInt("type");
            selectedCount = savedInstanceState.getInt("selectedSize");
            groupId = savedInstanceState.getInt(GROUP_ID_EXTRA);
            searchString = savedInstanceState.getString("searchString", "");
            inviteMessage = savedInstanceState.getString("message", "");
            academyId = savedInstanceState.getInt("acadId");
            selectedAcademies = (ArrayList<Academy>) savedInstanceState.getSerializable("selectedAcademies");
        }

        if (inviteType == 1) {
            title = SchooxUtils.translate("Register");
        } else {
            title = SchooxUtils.translate("Invite");
        }

        setToolbarTitle(title);

        emailButton = (ImageButton) findViewById(ViewIds.email_button);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailInviteDialog = new EmailInviteDialog();
                emailInviteDialog.show(getSupportFragmentManager(), "Dialog-EmailInvite");
            }
        });
        messageButton = (ImageButton) findViewById(ViewIds.message_button);
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddMessageDialog dialog = AddMessageDialog.newInstance(inviteMessage);
                dialog.show(getSupportFragmentManager(), AddMessageDialog.TAG);
            }
        });

        // Only type 0 can attach a message and only type 2 can invite by email; type 1 and any
        // other value hide both buttons.
        if (inviteType == 0) {
            emailButton.setVisibility(View.GONE);
            messageButton.setVisibility(View.VISIBLE);
        } else if (inviteType == 2) {
            emailButton.setVisibility(View.VISIBLE);
            messageButton.setVisibility(View.GONE);
        } else {
            emailButton.setVisibility(View.GONE);
            messageButton.setVisibility(View.GONE);
        }

        clearSearchButton = (ImageView) findViewById(ViewIds.clear_search);
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                searchString = "";
                // Clearing reloads the full list at once, without waiting for the two-second
                // debounce.
                onMembersDismissed(employeesFragment);
            }
        });

        searchEdit = (EditText) findViewById(ViewIds.search_edit);
        searchEdit.setHint(SchooxUtils.translate("Search"));
        searchEdit.clearFocus();
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (jobsFragment != null) {
                    onHeaderClicked(jobsFragment, 2);
                }
                if (unitsFragment != null) {
                    onHeaderClicked(unitsFragment, 1);
                }
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each keystroke posts its own runnable, and only the one whose two-second wait
                // has passed with no later keystroke goes on. For example, keys at t=0 and t=500
                // ms: the first runnable wakes at 2000, sees 500 > 0 and returns; the second wakes
                // at 2500, sees 500 > 500 is false and runs the search.
                lastSearchTime = System.currentTimeMillis();
                final CharSequence text = s;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (lastSearchTime > System.currentTimeMillis() - 2 * 1000) {
                            return; // too soon after last keystroke
                        }

                        // Captures the text seen at that keystroke, then reloads from the first
                        // page with it.
                        searchString = text.toString();
                        onMembersDismissed(employeesFragment);
                    }
                }, 2 * 1000); // 2000 milliseconds
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        titleView = (TextView) findViewById(ViewIds.title_text);
        if (inviteType == 1) {
            titleView.setText(SchooxUtils.translate("Register"));
        } else {
            titleView.setText(SchooxUtils.translate("Invite"));
        }
        titleView.setTypeface(SchooxUtils.typeface);

        tabHeaderView = (TextView) findViewById(ViewIds.tab_header);
        tabHeaderView.setTypeface(SchooxUtils.typeface);
        tabHeaderView.setText(inviteType == 2 ? SchooxUtils.translate("Friends") : SchooxUtils.translate("Members"));

        selectedCountView = (TextView) findViewById(ViewIds.selected_count);
        selectedCountView.setTypeface(SchooxUtils.typeface);
        // On a restore this shows the saved count at once instead of zero.
        selectedCountView.setText(Integer.toString(selectedCount));

        sendButton = (ImageButton) findViewById(ViewIds.send_button);
        sendButton.requestFocus();

        if (inviteType == 1) {
            // The icon is tinted white before use; if the drawable cannot be loaded the button
            // keeps the image set in the layout.
            Drawable check = androidx.appcompat.content.res.AppCompatResources.getDrawable(activity, DrawableIds.ic_check);
            if (check != null) {
                DrawableCompat.setTint(check, Color.WHITE);
                sendButton.setImageDrawable(check);
            }
        } else {
            Drawable send = androidx.appcompat.content.res.AppCompatResources.getDrawable(activity, DrawableIds.ic_send);
            if (send != null) {
                DrawableCompat.setTint(send, Color.WHITE);
                sendButton.setImageDrawable(send);
            }
        }

        sendButton.setOnClickListener(sendClickListener);
        // Sending with nothing selected is blocked from the start, including after a restore.
        sendButton.setEnabled(selectedCount > 0);

        bottomBar = (RelativeLayout) findViewById(ViewIds.bottom_bar);

        if (savedInstanceState != null) {
            selectedEmployees = (ArrayList<TrainingEvaluation>) savedInstanceState.getSerializable("selectedEmployees");
        } else {
            selectedEmployees = new ArrayList<>();
        }

        viewPager = (ViewPager) findViewById(ViewIds.view_pager);
        viewPager.setAdapter(new InvitePagerAdapter(getSupportFragmentManager()));

        tabLayout = (TabLayout) findViewById(ViewIds.tab_layout);

        // With at most three pages, a limit of three keeps every page alive, so the fragment
        // references held in fields stay attached while the user swipes between tabs.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int i) {
                SchooxUtils.logDebug("onpage selected " + i);
                if (i == 1) {
                    if (unitsFragment != null) {
                        unitsFragment.refreshAdapter();
                    }
                } else if (i == 2) {
                    if (jobsFragment != null) {
                        jobsFragment.refreshAdapter();
                    }
                } else {
                    if (employeesFragment != null) {
                        employeesFragment.refreshAdapter();
                    }
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A value of 1 broadcasts "refreshMemberList" with refresh set to true locally, then
        // closes the screen; any other value, or null, does nothing here.
        inviteViewModel.errorCode.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer != null && integer == 1) {
                    Intent intent = new Intent("refreshMemberList");
                    intent.putExtra("refresh", true);
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    finish();
                }
            }
        });

        // Only a value of 0 shows the network error, and the screen stays open so the user can
        // retry.
        inviteViewModel.successCode.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer != null && integer == 0) {
                    SchooxUtils.showNetworkError(activity);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                // The toolbar's up arrow behaves exactly like the system back button.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each tab's fragment is stored in an activity field as it is built, which is how later
     * callbacks reach the job and unit lists.
     */
    private class InvitePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        SparseArray<Fragment> fragments = new SparseArray<Fragment>();

        public InvitePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions match getPageTitle: 0 is the member list built with the shared selection, 1 is
         * units and 2 is jobs; any other position yields null.
         */
        @Override
        public Fragment getItem(int index) {

            switch (index) {
                case 2:
                    jobsListFragment = new JobUnitListFragment().newInstance(1, 2, false);
                    return jobsListFragment;

                case 1:
                    unitsListFragment = new JobUnitListFragment().newInstance(1, 1, false);
                    return unitsListFragment;

                case 0:
                    employeesFragment = new MemberListFragment().newInstance(1, false, null, -1, selectedEmployees, false);
                    return employeesFragment;

                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 2:
                    return SchooxUtils.translate("Jobs");
                case 1:
                    return SchooxUtils.translate("Units");
                case 0:
                    return SchooxUtils.translate(inviteType == 2 ? "Friends" : "Employees");
            }
            return "";
        }

        /**
         * Type 2 shows only the friends tab; every other type shows members, units and jobs.
         */
        @Override
        public int getCount() {
            return inviteType == 2 ? 1 : 3;
        }
    }

    /**
     * Every key written here must match a key read back in onCreate; a mismatched name would reset
     * that value after rotation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selectedEmployees", selectedEmployees);
        outState.putInt(GROUP_ID_EXTRA, groupId);
        outState.putInt("type", inviteType);
        outState.putInt("acadId", academyId);
        outState.putString("searchString", searchString);
        outState.putInt("selectedSize", selectedCount);
        outState.putString("message", inviteMessage);
        outState.putSerializable("selectedAcademies", selectedAcademies);
    }

    @Override
    public void onMemberAdded(TrainingEvaluation member) {

    }

    /**
     * The message is URL-encoded before sending. Since UTF-8 is a charset every Java runtime must
     * support, the fallback to raw text is not reached in practice.
     */
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String message;
            try {
                message = URLEncoder.encode(inviteMessage, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                message = inviteMessage;
            }

            // Type 1 goes through the view model, whose LiveData observers set up in onCreate
            // decide whether to finish. All other types post directly and finish on any non-null
            // reply.
            if (inviteType == 1) {
                inviteViewModel.fetchGroups(academyId, groupId, selectedEmployees, false, 1, message);
            } else {
                HashMap<String, String> params = new HashMap<>();
                // Each selected person adds three indexed keys, with the photo slot taken from
                // getComment(). With two people there are six such keys, lists[friends][0][id]
                // through lists[friends][1][photo], plus "message", seven in all.
                for (int i = 0; i < selectedEmployees.size(); i++) {
                    params.put("lists[friends][" + i + "][id]", String.valueOf(selectedEmployees.get(i).getId()));
                    params.put("lists[friends][" + i + "][name]", selectedEmployees.get(i).getName());
                    params.put("lists[friends][" + i + "][photo]", selectedEmployees.get(i).getComment());
                }
                params.put("message", message);
                String action = SchooxUtils.mobileApiUrl + "groups/actions/send_invitations.php?data1=0&data2=0&data3=0&id=" + groupId;

                // Only the first argument is read in doInBackground; the second is ignored.
                new SendInvitesTask(params).execute(action, "");
            }
        }
    };

    /**
     * Posts the friend invitation map built by the send listener. Any non-null reply closes the
     * screen, and null shows a network error and keeps the selection.
     */
    private class SendInvitesTask extends AsyncTask<String, Void, String> {
        private final HashMap<String, String> params;

        SendInvitesTask(HashMap<String, String> params) {
            this.params = params;
        }

        @Override
        protected String doInBackground(String... url) {
            return ApiClient.INSTANCE.executePost(getApplicationContext(), url[0], 1, params, null, true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            SchooxUtils.logDebug("RETURN:" + result);
            if (result != null) {
                finish();
            } else {
                SchooxUtils.showNetworkError(activity);
            }
        }
    }

    @Override
    public void onUnitSelected(TrainingOption unit, int type, MemberListFragment fragment) {
        if (type == 2) {
            jobsFragment = fragment;
        } else {
            unitsFragment = fragment;
        }
    }

    /**
     * Loads a page of members into one fragment. mode "first" replaces the list and shows loading
     * indicators, and any other mode appends. refreshLists also rebuilds the job and unit tabs
     * from the same reply, and refreshAcademies adds the academy list's loading indicator.
     */
    private class LoadMembersTask extends AsyncTask<String, String, String> {

        private final HashMap<String, String> params;
        private String mode;
        private MemberListFragment fragment;
        private boolean refreshLists;
        private boolean refreshAcademies;

        LoadMembersTask(String mode, MemberListFragment fragment, boolean refreshLists, boolean refreshAcademies, HashMap<String, String> params) {
            this.mode = mode;
            this.fragment = fragment;
            this.refreshLists = refreshLists;
            this.refreshAcademies = refreshAcademies;
            this.params = params;
        }

        /**
         * The URL comes from the first execute argument, and the parameters were fixed when the
         * task was constructed.
         */
        @Override
        protected String doInBackground(String... url) {
            String result = ApiClient.INSTANCE.postRequest(getApplication(), url[0], 1, params, null, true);
            SchooxUtils.logDebug(result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    if (inviteType == 2) {
                        // For friends the "list" array is read twice: once for whether more pages
                        // exist, once for the items.
                        hasMorePages = GroupJsonParser.hasItems(new JSONObject(result).optJSONArray("list"));
                        loadedItems = GroupJsonParser.parseJobTrainingList(new JSONObject(result).optJSONArray("list"));
                        if (mode.equals("first")) {
                            fragment.setMembers(loadedItems, hasMorePages, false);
                        } else {
                            fragment.appendMembers(loadedItems, hasMorePages);
                        }

                    } else {
                        loadedItems = SchooxUtils.getApiHelper(activity).parseMembers(result);
                        boolean showInfo = false;
                        // "showMessage" is optional; if it is missing or not a boolean, showInfo
                        // stays false instead of failing the whole load.
                        try {
                            JSONObject object = new JSONObject(result);
                            showInfo = object.getBoolean("showMessage");
                        } catch (Exception e) {
                            showInfo = false;
                        }

                        // Pages come back in tens, so a full page of 10 is taken to mean more may
                        // follow; 23 items gives 3, which ends paging, as an empty page does.
                        hasMorePages = loadedItems.size() > 0 && loadedItems.size() % 10 == 0;

                        if (mode.equals("first")) {
                            fragment.setMembers(loadedItems, hasMorePages, showInfo);
                            // Only refreshing loads rebuild the job and unit tabs. With a search
                            // term they are filtered against it, otherwise they are set in full; a
                            // tab not yet created is skipped and picks up the cached items later
                            // in onUnitsShown.
                            if (refreshLists) {
                                jobsItems = SchooxUtils.getApiHelper(activity).parseJobs(result);
                                unitsItems = SchooxUtils.getApiHelper(activity).parseUnits(result);

                                if (searchString.length() > 0) {
                                    if (unitsListFragment != null) {
                                        unitsListFragment.filterUnits(unitsItems, selectedEmployees, searchString, showInfo);
                                    }
                                    if (jobsListFragment != null) {
                                        jobsListFragment.filterUnits(jobsItems, selectedEmployees, searchString, showInfo);
                                    }
                                } else {
                                    if (unitsListFragment != null) {
                                        unitsListFragment.setUnits(unitsItems, selectedEmployees, showInfo);
                                    }
                                    if (jobsListFragment != null) {
                                        jobsListFragment.setUnits(jobsItems, selectedEmployees, showInfo);
                                    }
                                }
                            }

                        } else {
                            // The append branch parses the same reply again, so it appends the
                            // same items whose count set hasMorePages above.
                            loadedItems = SchooxUtils.getApiHelper(activity).parseMembers(result);
                            fragment.appendMembers(loadedItems, hasMorePages);
                        }
                    }

                } else {
                    SchooxUtils.showNetworkError(activity);
                }
            } catch (Exception e) {
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(activity);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Load-more requests show no spinners, so the list already on screen stays visible
            // while the next page loads.
            if (!mode.equals("first")) return;
            if (jobsListFragment != null && refreshLists) {
                jobsListFragment.showLoading();
            }
            if (unitsListFragment != null && refreshLists) {
                unitsListFragment.showLoading();
            }
            if (actionListener != null && refreshAcademies) {
                actionListener.showLoading();
            }
            if (fragment != null) {
                fragment.showLoading();
            }
        }
    }

    @Override
    public void onUnitsShown(JobUnitListFragment fragment, int type) {
        if (type == 2) {
            this.jobsListFragment = fragment;
            jobsListFragment.setUnits(jobsItems, selectedEmployees, false);
        } else {
            this.unitsListFragment = fragment;
            unitsListFragment.setUnits(unitsItems, selectedEmployees, false);
        }
    }

    @Override
    public void onMembersDismissed(MemberListFragment fragment) {
        if (fragment == null) return;
        String search = searchString;
        // Friends use the selection endpoint at offset 0 with the search as "key". Other types use
        // the organize endpoint with every dropdown filter at 0 and ask for dropdowns back, so the
        // job and unit tabs are rebuilt too.
        if (inviteType == 2) {

            HashMap<String, String> params = new HashMap<>();
            params.put("action", "getMore");
            params.put("data1", "0");
            params.put("data2", "0");
            params.put("data3", "0");
            params.put("type", "friends");
            params.put("id", String.valueOf(groupId));
            params.put("offset", String.valueOf(0));
            params.put("key", search);
            String action = SchooxUtils.mobileApiUrl + "tools/selection/actions.php";
            new LoadMembersTask("first", fragment, false, false, params).execute(action);
        } else {

            HashMap<String, String> params = new HashMap<>();
            params.put("academyId", String.valueOf(academyId));
            params.put("id", String.valueOf(groupId));
            params.put("sorting", "name");
            params.put("sorting_type", "1");
            params.put("returnDropDowns", "true");
            // The request type differs only for register mode; everything else in this map is the
            // same for invite and register.
            if (inviteType == 1) {
                params.put("type", "group_register");
            } else {
                params.put("type", "group");
            }

            params.put("sDropDowns[sType]", "0");
            params.put("sDropDowns[sAboveUnit]", "0");
            params.put("sDropDowns[sUnit]", "0");
            params.put("sDropDowns[sJob]", "0");
            params.put("search", search);
            params.put("all", "0");

            String action = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?action=getMain&page=individual";
            new LoadMembersTask("first", fragment, true, false, params).execute(action);
        }
    }

    @Override
    public void onHeaderClicked(MemberListFragment fragment, int type) {
        if (type == 2) {
            // The back-stack check only logs whether the fragment has child entries and does not
            // change what follows.
            if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                SchooxUtils.logDebug("has");
            } else {
                SchooxUtils.logDebug("has not");
            }
            fragment.dismissFragment();
            jobsListFragment.hideMemberPanel();
        } else {
            if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                SchooxUtils.logDebug("has");
            } else {
                SchooxUtils.logDebug("has not");
            }
            fragment.dismissFragment();
            unitsListFragment.hideMemberPanel();
        }
    }

    @Override
    public void onShowMembersHeader(MemberListFragment fragment, TrainingOption option, int type) {
        if (fragment == null) return;
        String action = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?action=getMain&page=individual";

        HashMap<String, String> params = new HashMap<>();
        if (type == 2) {

            params.put("academyId", String.valueOf(academyId));
            params.put("id", String.valueOf(groupId));
            params.put("sorting", "name");
            params.put("sorting_type", "1");
            params.put("returnDropDowns", "true");
            if (inviteType == 1) {
                params.put("type", "group_register");
            } else {
                params.put("type", "group");
            }
            params.put("sDropDowns[sType]", "0");
            params.put("sDropDowns[sAboveUnit]", "0");
            params.put("sDropDowns[sUnit]", "0");
            params.put("sDropDowns[sJob]", String.valueOf(option.getId()));
            params.put("search", "");
            params.put("all", "0");

        } else {
            params.put("academyId", String.valueOf(academyId));
            params.put("id", String.valueOf(groupId));
            params.put("sorting", "name");
            params.put("sorting_type", "1");
            params.put("returnDropDowns", "true");
            if (inviteType == 1) {
                params.put("type", "group_register");
            } else {
                params.put("type", "group");
            }
            params.put("sDropDowns[sType]", "0");
            params.put("sDropDowns[sAboveUnit]", "0");
            params.put("sDropDowns[sUnit]", String.valueOf(option.getId()));
            params.put("sDropDowns[sJob]", "0");
            params.put("search", "");
            params.put("all", "0");

        }
        new LoadMembersTask("first", fragment, false, false, params).execute(action);
    }

    @Override
    public void onMessageAdded(String message) {
        inviteMessage = message;
    }

    @Override
    public void onMemberCountChanged(int count) {
        selectedCount = count;
        selectedCountView.setText(Integer.toString(count));
        sendButton.setEnabled(selectedCount > 0);
    }


    @Override
    public void onAcademyCountChanged(int count, ArrayList<Academy> arrayList) {
    }

    @Override
    public void onFragmentReady(AcademyListFragment fragment) {
        actionListener = fragment;
    }

    @Override
    public void onEmailsAdded(ArrayList<String> contacts) {
        // An empty list sends nothing and leaves the email dialog open.
        if (contacts.size() > 0) {
            String action = SchooxUtils.mobileApiUrl + "groups/actions/send_invitations.php?data1=0&data2=0&data3=0&id=" + groupId;
            new SendEmailInvitesTask(contacts).execute(action);
        }
    }

    /**
     * Turns addresses into indexed form keys; for example two addresses give lists[emails][0] and
     * lists[emails][1]. An empty list gives an empty map.
     */
    private HashMap<String, String> buildEmailParams(ArrayList<String> contacts) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < contacts.size(); i++) {
            params.put("lists[emails][" + i + "]", contacts.get(i));
        }
        return params;
    }

    /**
     * Posts email invitations for the latest dialog. Parameters are built in doInBackground, so
     * the list passed in must not change while the task runs.
     */
    private class SendEmailInvitesTask extends AsyncTask<String, String, String> {

        private ArrayList<String> emails;

        SendEmailInvitesTask(ArrayList<String> emails) {
            this.emails = emails;
        }

        @Override
        protected String doInBackground(String... url) {
            return ApiClient.INSTANCE.executePost(getApplicationContext(), url[0], 1, buildEmailParams(emails), null, true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null reply shows the error once and stops here.
            if (result == null) {
                SchooxUtils.showNetworkError(Activity_Invite.this);
                return;
            }
            try {
                // The reply must be a JSON array. An empty array dismisses the dialog; a non-empty
                // one leaves it open; a reply that is not an array shows a network error.
                JSONArray array = new JSONArray(result);
                if (array.length() == 0) {
                    emailInviteDialog.dismiss();
                }
            } catch (Exception e) {
                SchooxUtils.showNetworkError(Activity_Invite.this);
            }
        }
    }

    @Override
    public void onLoadMore(MemberListFragment fragment, TrainingOption option, int type, int offsetCount) {
        String search = searchString;
        if (fragment == null) {
            SchooxUtils.logDebug("fragment is null");
        }

        // The friends URL ends with "?" and carries its options as parameters; the organize URL
        // carries action and page in its query string.
        String action = inviteType == 2 ? SchooxUtils.mobileApiUrl + "tools/selection/actions.php?" : SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?action=getMain&page=individual";

        HashMap<String, String> params = new HashMap<>();
        if (inviteType == 2) {
            params.put("action", "getMore");
            params.put("data1", "0");
            params.put("data2", "0");
            params.put("data3", "0");
            params.put("type", "friends");
            params.put("id", String.valueOf(groupId));
            // For friends the offset goes in "offset"; for other types the same number goes in
            // "all".
            params.put("offset", String.valueOf(offsetCount));
            params.put("key", search);
        } else {
            // With an option, type 2 filters by job and any other type by unit; with no option the
            // page comes from the unfiltered list. All three forms keep the current search so
            // later pages match the first.
            if (option != null && type == 2) {

                params.put("academyId", String.valueOf(academyId));
                params.put("id", String.valueOf(groupId));
                params.put("sorting", "name");
                params.put("sorting_type", "1");
                params.put("returnDropDowns", "true");
                if (inviteType == 1) {
                    params.put("type", "group_register");
                } else {
                    params.put("type", "group");
                }
                params.put("sDropDowns[sType]", "0");
                params.put("sDropDowns[sAboveUnit]", "0");
                params.put("sDropDowns[sUnit]", "0");
                params.put("sDropDowns[sJob]", String.valueOf(option.getId()));
                params.put("search", search);
                params.put("all", String.valueOf(offsetCount));
            } else if (option != null) {
                params.put("academyId", String.valueOf(academyId));
                params.put("id", String.valueOf(groupId));
                params.put("sorting", "name");
                params.put("sorting_type", "1");
                params.put("returnDropDowns", "true");
                if (inviteType == 1) {
                    params.put("type", "group_register");
                } else {
                    params.put("type", "group");
                }
                params.put("sDropDowns[sType]", "0");
                params.put("sDropDowns[sAboveUnit]", "0");
                params.put("sDropDowns[sUnit]", String.valueOf(option.getId()));
                params.put("sDropDowns[sJob]", "0");
                params.put("search", search);
                params.put("all", String.valueOf(offsetCount));
            } else {
                params.put("academyId", String.valueOf(academyId));
                params.put("id", String.valueOf(groupId));
                params.put("sorting", "name");
                params.put("sorting_type", "1");
                params.put("returnDropDowns", "true");
                if (inviteType == 1) {
                    params.put("type", "group_register");
                } else {
                    params.put("type", "group");
                }
                params.put("sDropDowns[sType]", "0");
                params.put("sDropDowns[sAboveUnit]", "0");
                params.put("sDropDowns[sUnit]", "0");
                params.put("sDropDowns[sJob]", "0");
                params.put("search", search);
                params.put("all", String.valueOf(offsetCount));
            }
        }
        // "loadmore" mode makes the task append instead of replace and skip loading indicators;
        // neither tab list nor academy list is refreshed.
        new LoadMembersTask("loadmore", fragment, false, false, params).execute(action);
    }
}
