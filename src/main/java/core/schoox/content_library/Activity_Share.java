/*
 * An Android screen that lets the user pick recipients (people, units, jobs or academies) for one
 * content element and then posts a share request. onCreate reads the element, share type and
 * academy either from the launching intent or from saved state, then builds a tabbed pager whose
 * pages depend on shareType. The tab fragments call back through the listener interfaces. The
 * activity keeps references to them, loads member, unit, job and academy lists with ListLoadTask,
 * and pushes the parsed results back into them. The shared selectedEmployees and selectedAcademies
 * lists, plus the current searchString and message, feed every load and the final send, which
 * finishes the screen once the server answers.
 */
package core.schoox.content_library;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import core.schoox.Academy;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingEvaluation;
import core.schoox.job_training.TrainingOption;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Serves as the callback target for the fragments and the message dialog. Fragment fields are
 * filled only when getItem creates a fragment or a fragment reports in, so each may still be null
 * when a callback or page change fires.
 */
public class Activity_Share extends SchooxActivity implements JobUnitListFragment.OnUnitInteractionListener, MemberListFragment.OnMemberInteractionListener, AddMessageDialog.OnMessageAddedListener, AcademyListFragment.AcademyInteractionListener {
    /**
     * Wall-clock milliseconds of the latest keystroke; each delayed search compares against it so
     * only the last one in a burst runs.
     */
    public double lastSearchTime;
    private Category category;
    private ContentItem2 element;
    private int elementId;
    private TextView shareItToLabel;
    private TextView employeesLabel;
    /**
     * Number of chosen members as last reported by a fragment; it drives the counter text and the
     * send button and is saved as "selectedSize".
     */
    private int selectedCount;
    private TextView selectedCountView;
    private Activity_Share activity;
    /**
     * Chooses endpoints, tab count, titles and send payload; only 256, 512 and 1024 have branches,
     * so any other value gets two tabs and issues no requests.
     */
    private int shareType;
    /**
     * Replaced on every first-page load that has refreshJobs set, then handed to the jobs tab;
     * unitItems below is handled the same way for the units tab.
     */
    private ArrayList<TrainingOption> jobItems = new ArrayList();
    private int academyId;
    private ArrayList<TrainingOption> unitItems = new ArrayList();
    /**
     * Academies ticked on the academies tab; sent with a 1024 share and kept across recreation.
     */
    private ArrayList<Academy> selectedAcademies;
    /**
     * Holds only the most recent page parsed by ListLoadTask, not the whole list shown.
     */
    private ArrayList<TrainingEvaluation> loadedEmployees = new ArrayList();
    /**
     * Set from the size of the last page; see the rule in onPostExecute.
     */
    private boolean hasMorePages;
    private JobUnitListFragment jobsFragment;
    private JobUnitListFragment unitsFragment;
    /**
     * Member list opened from a job (unitType 2); academyFragment further down holds the one
     * opened from a unit, as recorded by onUnitSelected.
     */
    private MemberListFragment jobFilterFragment;
    /**
     * Query applied to every list load; an empty string means no filtering and also picks the
     * getList endpoint in the 1024 branch.
     */
    private String searchString;
    private EditText searchEditText;
    private ImageView clearSearchButton;
    private ImageButton messageButton;
    /**
     * Optional note from AddMessageDialog, sent with the share; starts empty and survives
     * recreation.
     */
    private String message = "";
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MemberListFragment friendsFragment;
    private AcademyListFragment academiesFragment;
    private RelativeLayout academiesLayout;
    private int academiesCount;
    private ImageButton sendButton;
    /**
     * Parsed from the third entry of the server's "lists" array; onCreate always starts it empty,
     * so it stays empty until a load runs with refreshAcademies.
     */
    private ArrayList<Academy> academies;
    private MemberListFragment academyFragment;
    private TextView academiesCountView;
    private TextView academiesLabel;
    /**
     * Shared selection list passed into the member and unit fragments; the send listener reads it
     * to build the recipient parameters.
     */
    private ArrayList<TrainingEvaluation> selectedEmployees;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityShare);
        this.activity = this;
        this.selectedAcademies = new ArrayList<>();

        this.searchString = "";
        // A fresh launch expects the intent to carry all four extras and takes the academy from
        // the application. A recreation reads everything back from the bundle written by
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            this.category = (Category) getIntent().getExtras().getSerializable("category");
            this.element = (ContentItem2) getIntent().getExtras().getSerializable("element");
            this.elementId = getIntent().getExtras().getInt("elementId");
            this.shareType = getIntent().getExtras().getInt("share_type");
            this.academyId = ((Application_Schoox) getApplication()).getAcademy().getAcademyId();
        } else {
            this.selectedCount = savedInstanceState.getInt("selectedSize");

            this.shareType = savedInstanceState.getInt("share_type");
            this.category = (Category) savedInstanceState.getSerializable("category");
            this.element = (ContentItem2) savedInstanceState.getSerializable("element");
            this.elementId = savedInstanceState.getInt("elementId");
            this.searchString = savedInstanceState.getString("searchString", "");
            this.message = savedInstanceState.getString("message", "");
            this.academyId = savedInstanceState.getInt("acadId");
            this.selectedAcademies = (ArrayList) savedInstanceState.getSerializable("selectedAcademies");
            this.academiesCount = savedInstanceState.getInt("academies_size");
        }
        setToolbarTitle(SchooxUtils.translate("Share"));
        initToolbar();
        this.academies = new ArrayList<>();

        messageButton = (ImageButton) findViewById(ViewIds.addMessageButton);
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens prefilled with the current message; the edited text comes back
                // through onMessageAdded.
                AddMessageDialog dialog = AddMessageDialog.newInstance(message);
                dialog.show(getSupportFragmentManager(), AddMessageDialog.TAG);
            }
        });

        clearSearchButton = (ImageView) findViewById(ViewIds.clearSearchButton);
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setText also fires the text watcher below, which schedules another reload with
                // the same empty query two seconds later.
                searchEditText.setText("");
                searchString = "";
                onMembersDismissed(friendsFragment);
            }
        });

        searchEditText = (EditText) findViewById(ViewIds.searchEditText);
        searchEditText.setHint(SchooxUtils.translate("Search"));
        searchEditText.clearFocus();
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the search field first closes any member list opened on the jobs tab
                // (type 2) and on the units tab (type 1).
                if (jobFilterFragment != null) {
                    onHeaderClicked(jobFilterFragment, 2);
                }
                if (academyFragment != null) {
                    onHeaderClicked(academyFragment, 1);
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                // Each keystroke stamps the time and posts its own check two seconds later.
                lastSearchTime = System.currentTimeMillis();

                final CharSequence t = text;

                // Search only once typing has paused for two seconds
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: keys at t=0 and t=1500 ms. The check at t≈2000 sees 1500 > 0
                        // and returns. The check at t≈3500 sees 1500 > 1500 is false and searches.
                        // So only the last keystroke in a burst reaches the server.
                        if (lastSearchTime > System.currentTimeMillis() - 2000) {
                            return;
                        }

                        searchString = t.toString();
                        // Only the first tab's list is reloaded; other tabs are refreshed by that
                        // load's flags (jobs and units for 256, academies for 1024).
                        onMembersDismissed(friendsFragment);
                    }
                }, 2000);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        shareItToLabel = (TextView) findViewById(ViewIds.shareItToLabel);
        shareItToLabel.setText(SchooxUtils.translate("Share it to"));
        shareItToLabel.setTypeface(SchooxUtils.typeface);

        employeesLabel = (TextView) findViewById(ViewIds.employeesLabel);
        employeesLabel.setText(SchooxUtils.translate("Employees"));
        employeesLabel.setTypeface(SchooxUtils.typeface);

        selectedCountView = (TextView) findViewById(ViewIds.selectedCountText);
        selectedCountView.setTypeface(SchooxUtils.typeface);
        selectedCountView.setText(Integer.toString(selectedCount));

        sendButton = (ImageButton) findViewById(ViewIds.sendButton);
        sendButton.requestFocus();
        sendButton.setOnClickListener(sendClickListener);
        // After a restore with members already chosen, this enables sending at once; otherwise it
        // stays disabled until onMemberCountChanged reports a count above zero.
        sendButton.setEnabled(selectedCount > 0);

        academiesLayout = (RelativeLayout) findViewById(ViewIds.academiesLayout);
        academiesCountView = (TextView) findViewById(ViewIds.academiesCountText);
        academiesCountView.setTypeface(SchooxUtils.typeface);
        academiesCountView.setText(Integer.toString(academiesCount));

        academiesLabel = (TextView) findViewById(ViewIds.academiesLabel);
        academiesLabel.setText(SchooxUtils.translate("Academies"));
        academiesLabel.setTypeface(SchooxUtils.typeface);

        // The academies counter and label appear only for share type 1024, the only type whose
        // pager has an academies tab and whose send includes academies.
        if (shareType == 1024) {
            academiesCountView.setVisibility(View.VISIBLE);
            academiesLabel.setVisibility(View.VISIBLE);
        } else {
            academiesCountView.setVisibility(View.GONE);
            academiesLabel.setVisibility(View.GONE);
        }

        if (shareType == 512 || shareType == 1024) {
            employeesLabel.setText(SchooxUtils.translate("Friends"));
        } else {
            employeesLabel.setText(SchooxUtils.translate("Employees"));
        }

        // This must be assigned before the adapter is attached, because getItem passes this same
        // list into the member fragment it creates.
        if (savedInstanceState != null) {
            selectedEmployees = (ArrayList<TrainingEvaluation>) savedInstanceState.getSerializable("selectedEmployees");
        } else {
            selectedEmployees = new ArrayList<TrainingEvaluation>();
        }

        viewPager = (ViewPager) findViewById(ViewIds.viewPager);
        viewPager.setAdapter(new SharePagerAdapter(getSupportFragmentManager()));

        tabLayout = (TabLayout) findViewById(ViewIds.tabLayout);
        // With at most three tabs, a limit of 3 keeps every page's fragment alive, so the stored
        // fragment references do not go stale when the user swipes.
        viewPager.setOffscreenPageLimit(3);

        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                SchooxUtils.logDebug("onpage selected " + i);
                // Page 1 refreshes the list opened from a unit, page 2 the one opened from a job,
                // and any other index refreshes the first tab's list.
                if (i == 1) {
                    if (academyFragment != null) {
                        academyFragment.refreshAdapter();
                    }
                } else if (i == 2) {
                    if (jobFilterFragment != null) {
                        jobFilterFragment.refreshAdapter();
                    }
                } else {
                    if (friendsFragment != null) {
                        friendsFragment.refreshAdapter();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }
        });


    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // These keys pair with the reads in onCreate; for example "selectedSize" restores
        // selectedCount and "acadId" restores academyId.
        savedInstanceState.putSerializable("selectedEmployees", selectedEmployees);
        savedInstanceState.putInt("elementId", elementId);
        savedInstanceState.putInt("acadId", academyId);
        savedInstanceState.putString("searchString", searchString);
        savedInstanceState.putInt("selectedSize", selectedCount);
        savedInstanceState.putString("message", message);
        savedInstanceState.putSerializable("academies", academies);
        savedInstanceState.putInt("share_type", shareType);
        savedInstanceState.putInt("academies_size", academiesCount);
        savedInstanceState.putSerializable("selectedAcademies", selectedAcademies);
    }

    @Override
    public void onLoadMore(MemberListFragment fragment, TrainingOption unit, int unitType, int offset) {
        String urlString;
        String keyString = searchString;

        if (fragment == null) {
            SchooxUtils.logDebug("fragment is null");
        }

        // Share type 256 queries the academy panel; unitType 2 filters by job through sJob, any
        // other non-null unit filters by unit through sUnit, and a null unit loads everyone.
        if (shareType == 256) {
            urlString = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?action=getMain&page=individual";

            HashMap<String, String> params = new HashMap<>();

            if (unit != null && unitType == 2) {
                params.put("academyId", String.valueOf(academyId));
                params.put("id", String.valueOf(elementId));
                params.put("sorting", "name");
                params.put("sorting_type", "1");
                params.put("returnDropDowns", "true");
                params.put("type", "share");
                params.put("sDropDowns[sType]", "0");
                params.put("sDropDowns[sAboveUnit]", "0");
                params.put("sDropDowns[sUnit]", "0");
                params.put("sDropDowns[sJob]", String.valueOf(unit.getId()));
                params.put("search", keyString);
                params.put("all", String.valueOf(offset));
            } else if (unit != null) {
                params.put("academyId", String.valueOf(academyId));
                params.put("id", String.valueOf(elementId));
                params.put("sorting", "name");
                params.put("sorting_type", "1");
                params.put("returnDropDowns", "true");
                params.put("type", "share");
                params.put("sDropDowns[sType]", "0");
                params.put("sDropDowns[sAboveUnit]", "0");
                params.put("sDropDowns[sUnit]", String.valueOf(unit.getId()));
                params.put("sDropDowns[sJob]", "0");
                params.put("search", keyString);
                params.put("all", String.valueOf(offset));
            } else {
                params.put("academyId", String.valueOf(academyId));
                params.put("id", String.valueOf(elementId));
                params.put("sorting", "name");
                params.put("sorting_type", "1");
                params.put("returnDropDowns", "true");
                params.put("type", "share");
                params.put("sDropDowns[sType]", "0");
                params.put("sDropDowns[sAboveUnit]", "0");
                params.put("sDropDowns[sUnit]", "0");
                params.put("sDropDowns[sJob]", "0");
                params.put("search", keyString);
                params.put("all", String.valueOf(offset));
            }

            new ListLoadTask("loadmore", fragment, false, false, params).execute(urlString);
        } else if (shareType == 1024) {
            urlString = SchooxUtils.mobileApiUrl + "tools/selection/actions.php?action=getMore";

            HashMap<String, String> params = new HashMap<>();

            params.put("data1", "0");
            params.put("data2", "0");
            params.put("data3", "0");
            params.put("id", String.valueOf(elementId));
            params.put("offset", String.valueOf(offset));
            params.put("key", keyString);
            params.put("type", "friends");

            new ListLoadTask("loadmore", fragment, false, false, params).execute(urlString);
        } else if (shareType == 512) {
            urlString = SchooxUtils.mobileApiUrl + "tools/selection/actions.php?action=getMore";

            HashMap<String, String> params = new HashMap<>();

            params.put("data1", String.valueOf(academyId));
            params.put("data2", "0");
            params.put("data3", "0");
            params.put("id", String.valueOf(elementId));
            params.put("offset", String.valueOf(offset));
            params.put("key", keyString);
            params.put("type", "academyFriends");

            new ListLoadTask("loadmore", fragment, false, false, params).execute(urlString);
        }
    }

    /**
     * Remembers which member list is open: unitType 2 stores it as the job list and anything else
     * as the unit list, for later use by page changes and onHeaderClicked.
     */
    @Override
    public void onUnitSelected(TrainingOption unit, int unitType, MemberListFragment fragment) {
        if (unitType == 2) {
            jobFilterFragment = fragment;
        } else {
            academyFragment = fragment;
        }
    }

    /**
     * Filter type 2 is the jobs tab and anything else the units tab; each is seeded with the lists
     * already loaded, with the message flag off.
     */
    @Override
    public void onUnitsShown(JobUnitListFragment jobUnitListFragment, int filterType) {
        if (filterType == 2) {
            jobsFragment = jobUnitListFragment;
            jobsFragment.setUnits(jobItems, selectedEmployees, false);
        } else {
            unitsFragment = jobUnitListFragment;
            unitsFragment.setUnits(unitItems, selectedEmployees, false);
        }
    }

    @Override
    public void onMemberAdded(TrainingEvaluation employee) {
    }

    /**
     * Seeds the academies tab with whatever academies and selections are already held, which may
     * be empty right after recreation.
     */
    @Override
    public void onFragmentReady(AcademyListFragment fragment) {
        academiesFragment = fragment;
        academiesFragment.showAcademies(academies, selectedAcademies);
    }

    @Override
    public void onMessageAdded(String message) {
        this.message = message;
    }

    /**
     * Sending needs at least one member; a count of 0 disables the button again.
     */
    @Override
    public void onMemberCountChanged(int count) {
        selectedCount = count;

        selectedCountView.setText(Integer.toString(count));
        sendButton.setEnabled(selectedCount > 0);
    }

    /**
     * Only the count field and its label change here; the selectedAcademies field is left as it
     * is.
     */
    @Override
    public void onAcademyCountChanged(int count, ArrayList<Academy> selectedAcademies) {
        academiesCount = count;
        academiesCountView.setText(Integer.toString(count));
    }

    /**
     * Closes the open member list and hides the member panel on the matching tab. This relies on
     * jobsFragment (type 2) or unitsFragment (otherwise) being set already. The back stack count
     * is only logged.
     */
    @Override
    public void onHeaderClicked(MemberListFragment fragment, int unitType) {
        if (unitType == 2) {
            int count = fragment.getChildFragmentManager().getBackStackEntryCount();
            if (count > 0) {
                SchooxUtils.logDebug("has");
            } else {
                SchooxUtils.logDebug("has not");
            }

            fragment.dismissFragment();
            jobsFragment.hideMemberPanel();
        } else {
            int count = fragment.getChildFragmentManager().getBackStackEntryCount();
            if (count > 0) {
                SchooxUtils.logDebug("has");
            } else {
                SchooxUtils.logDebug("has not");
            }

            fragment.dismissFragment();
            unitsFragment.hideMemberPanel();
        }
    }

    /**
     * Reloads the first page of a member list from scratch and returns early for a null fragment.
     * Both the search box and the clear button come through here with friendsFragment.
     */
    @Override
    public void onMembersDismissed(MemberListFragment fragment) {
        String urlString = "";
        String keyString = searchString;

        if (fragment == null) {
            return;
        }

        // The 256 reload also asks the task to refresh jobs and units (third argument true),
        // because this response carries their dropdown data as well.
        if (shareType == 256) {
            urlString = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?action=getMain&page=individual";

            HashMap<String, String> params = new HashMap<>();

            params.put("academyId", String.valueOf(academyId));
            params.put("id", String.valueOf(elementId));
            params.put("sorting", "name");
            params.put("sorting_type", "1");
            params.put("returnDropDowns", "true");
            params.put("type", "share");
            params.put("sDropDowns[sType]", "0");
            params.put("sDropDowns[sAboveUnit]", "0");
            params.put("sDropDowns[sUnit]", "0");
            params.put("sDropDowns[sJob]", "0");
            params.put("search", keyString);
            params.put("all", "0");

            new ListLoadTask("first", fragment, true, false, params).execute(urlString);
        } else if (shareType == 512) {
            urlString = SchooxUtils.mobileApiUrl + "tools/selection/actions.php?action=getList";

            HashMap<String, String> params = new HashMap<>();

            params.put("data1", String.valueOf(academyId));
            params.put("data2", "0");
            params.put("data3", "0");
            params.put("id", String.valueOf(elementId));
            params.put("offset", "0");
            params.put("key", keyString);
            params.put("type", "share");

            // Share type 512 refreshes only the member list; neither jobs nor academies are reset.
            new ListLoadTask("first", fragment, false, false, params).execute(urlString);
        } else if (shareType == 1024) {
            // For type 1024, an empty query uses getList with type "share" and a query like "ann"
            // uses getMore with type "friends". Both refresh academies (fourth argument true).
            if (keyString.length() == 0) {
                urlString = SchooxUtils.mobileApiUrl + "tools/selection/actions.php?action=getList";

                HashMap<String, String> params = new HashMap<>();

                params.put("data1", "0");
                params.put("data2", "0");
                params.put("data3", "0");
                params.put("id", String.valueOf(elementId));
                params.put("offset", "0");
                params.put("key", keyString);
                params.put("type", "share");

                new ListLoadTask("first", fragment, false, true, params).execute(urlString);
            } else {
                urlString = SchooxUtils.mobileApiUrl + "tools/selection/actions.php?action=getMore";

                HashMap<String, String> params = new HashMap<>();

                params.put("data1", "0");
                params.put("data2", "0");
                params.put("data3", "0");
                params.put("id", String.valueOf(elementId));
                params.put("offset", "0");
                params.put("key", keyString);
                params.put("type", "friends");

                new ListLoadTask("first", fragment, false, true, params).execute(urlString);
            }
        }
    }

    @Override
    public void onShowMembersHeader(MemberListFragment fragment, TrainingOption unit, int filterType) {
        String urlString;

        if (fragment == null) {
            return;
        }

        urlString = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?action=getMain&page=individual";

        HashMap<String, String> params = new HashMap<>();

        if (filterType == 2) {
            params.put("academyId", String.valueOf(academyId));
            params.put("id", String.valueOf(elementId));
            params.put("sorting", "name");
            params.put("sorting_type", "1");
            params.put("returnDropDowns", "true");
            params.put("type", "share");
            params.put("sDropDowns[sType]", "0");
            params.put("sDropDowns[sAboveUnit]", "0");
            params.put("sDropDowns[sUnit]", "0");
            params.put("sDropDowns[sJob]", String.valueOf(unit.getId()));
            params.put("search", "");
            params.put("all", "0");
        } else {
            params.put("academyId", String.valueOf(academyId));
            params.put("id", String.valueOf(elementId));
            params.put("sorting", "name");
            params.put("sorting_type", "1");
            params.put("returnDropDowns", "true");
            params.put("type", "share");
            params.put("sDropDowns[sType]", "0");
            params.put("sDropDowns[sAboveUnit]", "0");
            params.put("sDropDowns[sUnit]", String.valueOf(unit.getId()));
            params.put("sDropDowns[sJob]", "");
            params.put("search", "");
            params.put("all", "0");
        }

        new ListLoadTask("first", fragment, false, false, params).execute(urlString);
    }

    /**
     * Builds the tabs for the current shareType. getItem also writes each new fragment into the
     * matching activity field, which is how callbacks and page changes reach it.
     */
    private class SharePagerAdapter extends FragmentStatePagerAdapter {

        public SharePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        SparseArray<Fragment> fragmentCache = new SparseArray<>();

        /**
         * For example, 256 gives Employees, Units and Jobs; 512 gives only the friends tab; any
         * other type, including 1024, gives Friends and Academies.
         */
        @Override
        public int getCount() {
            if (shareType == 512) {
                return 1;
            } else if (shareType == 256) {
                return 3;
            } else {
                return 2;
            }
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment;

            switch (i) {
                case 0:
                    fragment = friendsFragment = MemberListFragment.newInstance(1, false, null, -1, selectedEmployees, false);
                    break;
                case 1:
                    // Page 1 is the units tab only for 256; otherwise it is the academies tab, and
                    // page 2 exists only when getCount returns 3.
                    if (shareType == 256) {
                        fragment = unitsFragment = JobUnitListFragment.newInstance(1, 1, false);
                    } else {
                        fragment = academiesFragment = AcademyListFragment.newInstance(true);
                    }
                    break;
                case 2:
                    fragment = jobsFragment = JobUnitListFragment.newInstance(1, 2, false);
                    break;
                default:
                    fragment = null;
                    break;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            switch (i) {
                case 0:
                    if (shareType == 512) {
                        return SchooxUtils.translate("Your academy friends");
                    } else if (shareType == 256) {
                        return SchooxUtils.translate("Employees");
                    }

                    return SchooxUtils.translate("Friends");
                case 1:
                    if (shareType == 256) {
                        return SchooxUtils.translate("Units");
                    }

                    return SchooxUtils.translate("Academies");
                case 2:
                    return SchooxUtils.translate("Jobs");
            }

            return "";
        }
    }

    /**
     * Posts one list request and routes the parsed reply to fragments. Mode "first" shows loading
     * indicators and replaces lists; any other mode appends a further page of members.
     */
    private class ListLoadTask extends AsyncTask<String, String, String> {

        private final String mode;
        private final HashMap<String, String> params;
        private final MemberListFragment fragment;
        private final boolean refreshJobs;
        private final boolean refreshAcademies;

        /**
         * resetJobAndUnits asks for the job and unit lists to be rebuilt from the same response,
         * and resetAcademies does the same for the academies list.
         */
        ListLoadTask(String mode, MemberListFragment fragment, boolean resetJobAndUnits, boolean resetAcademies, HashMap<String, String> params) {
            this.mode = mode;
            this.fragment = fragment;
            this.refreshJobs = resetJobAndUnits;
            this.refreshAcademies = resetAcademies;
            this.params = params;
        }

        @Override
        protected String doInBackground(String... strings) {
            // The URL arrives as the first execute argument; a null result counts as a network
            // failure in onPostExecute.
            return ApiClient.INSTANCE.executePost(getApplicationContext(), strings[0], 1, params, null, true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Paging loads skip the spinners so the rows already shown stay visible while more
            // arrive.
            if (!mode.equals("first")) {
                return;
            }

            if (jobsFragment != null && refreshJobs) {
                jobsFragment.showLoading();
            }

            if (unitsFragment != null && refreshJobs) {
                unitsFragment.showLoading();
            }

            if (academiesFragment != null && refreshAcademies) {
                academiesFragment.showLoading();
            }

            if (fragment != null) {
                fragment.showLoading();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                if (result != null) {
                    loadedEmployees = SchooxUtils.getApiHelper(Activity_Share.this).parseEmployees(result);

                    boolean showMessage = false;

                    try {
                        // showMessage is optional in the reply; if it is missing or the result is
                        // not a JSON object, it stays false.
                        JSONObject data = new JSONObject(result);

                        showMessage = data.getBoolean("showMessage");
                    } catch (Exception ignore) {
                    }

                    // A full page of 10 means more may follow
                    hasMorePages = loadedEmployees.size() > 0 && loadedEmployees.size() % 10 == 0;

                    // A first load replaces the member list and then, depending on the flags,
                    // rebuilds the units, jobs and academies tabs from the same reply.
                    if (mode.equals("first")) {
                        fragment.setMembers(loadedEmployees, hasMorePages, showMessage);

                        if (refreshJobs) {
                            jobItems = SchooxUtils.getApiHelper(Activity_Share.this).parseJobs(result);
                            unitItems = SchooxUtils.getApiHelper(Activity_Share.this).parseUnits(result);

                            // While a query is active, the unit and job tabs get filterUnits with
                            // that query instead of a plain setUnits.
                            if (searchString.length() > 0) {
                                if (unitsFragment != null) {
                                    unitsFragment.filterUnits(unitItems, selectedEmployees, searchString, showMessage);
                                }
                                if (jobsFragment != null) {
                                    jobsFragment.filterUnits(jobItems, selectedEmployees, searchString, showMessage);
                                }
                            } else {
                                if (unitsFragment != null) {
                                    unitsFragment.setUnits(unitItems, selectedEmployees, showMessage);
                                }
                                if (jobsFragment != null) {
                                    jobsFragment.setUnits(jobItems, selectedEmployees, showMessage);
                                }
                            }
                        }

                        if (refreshAcademies) {
                            if (academiesFragment != null) {
                                JSONObject jdata = new JSONObject(result);
                                // Academies come from the "list" array inside the third element
                                // (index 2) of "lists"; if that element or key is missing, the
                                // exception lands in the catch below and shows a network error.
                                JSONObject lists = jdata.getJSONArray("lists").optJSONObject(2);
                                academies = SchooxUtils.getApiHelper(Activity_Share.this).parseAcademies(lists.optJSONArray("list"));

                                if (searchString.length() > 0) {
                                    academiesFragment.filterAcademies(academies, searchString);
                                } else {
                                    academiesFragment.showAcademies(academies, selectedAcademies);
                                }
                            }
                        }
                    } else {
                        // Paging replies are parsed again and appended, keeping the hasMorePages
                        // value computed above.
                        loadedEmployees = SchooxUtils.getApiHelper(Activity_Share.this).parseEmployees(result);

                        fragment.appendMembers(loadedEmployees, hasMorePages);
                    }
                } else {

                    SchooxUtils.showNetworkError(activity);
                }
            } catch (Exception ex) {
                SchooxUtils.logError(ex);
                SchooxUtils.showNetworkError(activity);
            }
        }
    }

    /**
     * Builds the send payload for the current shareType and posts it with ShareRequestTask.
     * Recipients are indexed from 0 in selection order, for example members[0], members[1].
     */
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String urlString;
            // Reads the message at click time, so later edits from the dialog apply to the next
            // send.
            String message = Activity_Share.this.message;

            if (shareType == 256) {
                urlString = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?action=postAssign&page=individual";

                HashMap<String, String> params = new HashMap<>();

                for (int i = 0; i < selectedEmployees.size(); i++) {
                    params.put("members[" + i + "]", String.valueOf(selectedEmployees.get(i).getId()));
                }

                params.put("academyId", String.valueOf(academyId));
                params.put("type", "share");
                params.put("message", message);
                params.put("id", String.valueOf(elementId));

                new ShareRequestTask(params).execute(urlString);
            } else if (shareType == 1024) {
                // Type 1024 carries the element id in the query string and sends friends and
                // academies as id, photo and name triples; getComment supplies each friend's photo
                // field.
                urlString = SchooxUtils.mobileApiUrl + "sharing/share2.php?data1=0&data2=0&data3=0&id=" + elementId;

                HashMap<String, String> params = new HashMap<>();

                for (int i = 0; i < selectedEmployees.size(); i++) {
                    params.put("lists[friends][" + i + "][id]", String.valueOf(selectedEmployees.get(i).getId()));
                    params.put("lists[friends][" + i + "][photo]", selectedEmployees.get(i).getComment());
                    params.put("lists[friends][" + i + "][name]", selectedEmployees.get(i).getName());
                }

                for (int i = 0; i < selectedAcademies.size(); i++) {
                    params.put("lists[academiesShareAccess][" + i + "][id]", String.valueOf(selectedAcademies.get(i).getAcademyId()));
                    params.put("lists[academiesShareAccess][" + i + "][photo]", selectedAcademies.get(i).getLogo());
                    params.put("lists[academiesShareAccess][" + i + "][name]", selectedAcademies.get(i).getAcademyName());
                }

                // A null message is sent as an empty string for this type.
                if (message == null) {
                    params.put("lists[message]", "");
                } else {
                    params.put("lists[message]", message);
                }

                new ShareRequestTask(params).execute(urlString);
            } else if (shareType == 512) {
                HashMap<String, String> params = new HashMap<>();

                for (int i = 0; i < selectedEmployees.size(); i++) {
                    params.put("lists[friends][" + i + "][id]", String.valueOf(selectedEmployees.get(i).getId()));
                    params.put("lists[friends][" + i + "][photo]", selectedEmployees.get(i).getComment());
                    params.put("lists[friends][" + i + "][name]", selectedEmployees.get(i).getName());
                }

                // Type 512 puts the academy id in data1 of the query string and sends only friends
                // with the message.
                urlString = SchooxUtils.mobileApiUrl + "sharing/share2.php?data1=" + academyId + "&data2=0&data3=0&id=" + elementId;

                params.put("lists[message]", message);

                new ShareRequestTask(params).execute(urlString);
            }
        }
    };

    /**
     * Posts the share and closes the screen once any response arrives; a null result shows the
     * network error and keeps the selection on screen for another try.
     */
    private class ShareRequestTask extends AsyncTask<String, Void, String> {

        private final HashMap<String, String> params;

        ShareRequestTask(HashMap<String, String> params) {
            this.params = params;
        }

        @Override
        protected String doInBackground(String... strings) {
            return ApiClient.INSTANCE.postRequest(getApplication(), strings[0], 1, params, null, true);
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

}
