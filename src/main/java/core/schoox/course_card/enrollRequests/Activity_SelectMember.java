/*
 * Shows a course's pending enrollment requests in three tabs (all members, members by unit,
 * members by job) and lets the user approve or decline each request. Every load goes through
 * LoadMembersTask. It fetches one page of requests for a given unit, job, offset and search text,
 * plus the unit and job dropdown data. It then fills the EnrollRequestsFragment that asked for it
 * and, on a first page, also refreshes the two UnitsFragment tabs. The fragments call back through
 * the listener interfaces to ask for loads and to report themselves when attached or opened, and
 * the pager, the search box and both tasks all share those fragment fields. Choosing an action in
 * the bottom sheet starts EnrollActionTask, which on success removes the member from the
 * all-members list.
 */
package core.schoox.course_card.enrollRequests;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingOption;
import core.schoox.utils.ActionsBottomSheet;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.IconTextItem;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_SelectMember extends SchooxActivity implements UnitsFragment.UnitsListener, EnrollRequestsFragment.EnrollRequestsListener, ActionsBottomSheet.ActionListener {

    private ViewPager pager;
    private TabLayout tabs;
    /**
     * Holds the last value reported through setSelectedSize and survives recreation through the
     * saved bundle.
     */
    private int selectedSize;
    /**
     * Wall-clock milliseconds of the latest keystroke that qualified for a search; each delayed
     * runnable compares against it to tell whether typing went on.
     */
    public double lastSearchTime;
    private EditText searchField;
    /**
     * Sent as the search filter with every all-members load; empty means no filter. Its emptiness
     * also decides whether the unit and job tabs are filtered or shown in full after a first-page
     * load.
     */
    private String searchString;

    private long acadId;
    private ImageView clearButton;
    /**
     * Shared selection handed to every fragment; it is restored from the saved bundle after
     * recreation.
     */
    private ArrayList<EnrollMember> selectedEmployees;
    /**
     * Employees-tab fragment; the pager adapter sets it both when creating page 0 and when handing
     * back a restored page 0.
     */
    private EnrollRequestsFragment allFragment;
    /**
     * Member list of the unit currently opened on the Units tab, as last reported by onUnitOpened.
     */
    private EnrollRequestsFragment unitTabFragment;
    /**
     * Member list of the job currently opened on the Jobs tab, as last reported by onUnitOpened
     * with type 2.
     */
    private EnrollRequestsFragment jobsFragment;
    private UnitsFragment unitsFragment;
    /**
     * Holds the type 2 UnitsFragment, which the pager shows under the Jobs title.
     */
    private UnitsFragment employeesFragment;
    /**
     * Job options parsed from the latest first-page load; they stay empty until one finishes, so a
     * tab that attaches earlier gets an empty list.
     */
    private ArrayList<TrainingOption> employeeItems = new ArrayList<>();
    private ArrayList<TrainingOption> unitItems = new ArrayList<>();
    /**
     * Replaced by each completed load, whether the load was a first page or an appended page.
     */
    private ArrayList<EnrollMember> requests = new ArrayList<>();
    private int courseId;
    /**
     * Whether the server reported further pages after the most recent load.
     */
    private boolean hasMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.selectMember);

        searchString = "";
        // A first start reads both ids from the intent extras and starts with an empty selection.
        // A recreation restores the ids, the selection, the search text and the selected size from
        // the bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            acadId = getIntent().getExtras().getLong("acadId");
            selectedEmployees = new ArrayList<EnrollMember>();
            courseId = getIntent().getExtras().getInt("courseId");
        } else {
            selectedSize = savedInstanceState.getInt("selectedSize");
            searchString = savedInstanceState.getString("searchString", "");
            acadId = savedInstanceState.getLong("acadId");
            selectedEmployees = (ArrayList<EnrollMember>) savedInstanceState.getSerializable("selectedEmployees");
            courseId = savedInstanceState.getInt("courseId");
        }

        clearButton = (ImageView) findViewById(ViewIds.clearButton);
        // Clearing resets the query and reloads all members at once, skipping the typing delay.
        // setText("") also fires the watcher with length 0, which schedules one more delayed
        // unfiltered load.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchField.setText("");
                searchString = "";
                loadAllMembers(allFragment);
            }
        });

        searchField = (EditText) findViewById(ViewIds.searchField);
        searchField.setHint(SchooxUtils.translate("Search"));
        searchField.clearFocus();
        // Tapping the search box closes any open member list, passing type 2 for the Jobs tab and
        // 1 for the Units tab.
        searchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jobsFragment != null) {
                    closeUnitMembers(jobsFragment, 2);
                }
                if (unitTabFragment != null) {
                    closeUnitMembers(unitTabFragment, 1);
                }
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {
                // Only a length above 3 or exactly 0 starts a search. Typing "abc" does nothing
                // and leaves searchString unchanged, "abcd" schedules a search, and erasing all
                // text schedules an unfiltered reload.
                if (charSequence.length() > 3 || charSequence.length() == 0) {
                    searchString = charSequence.toString().trim();
                    try {
                        searchString = searchString.replace(" ", "+");
                    } catch (Exception e) {
                        SchooxUtils.logError(e);
                        return;
                    }
                    lastSearchTime = System.currentTimeMillis();
                    // Search only once typing has paused for the whole delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Example: keystrokes at t=0 and t=500 ms leave lastSearchTime at 500.
                            // The t=0 runnable fires at 2000 and sees 500 > 0, so it quits. The
                            // t=500 runnable fires at 2500, where 500 is not above 500, so only
                            // this one searches.
                            if (lastSearchTime > System.currentTimeMillis() - 2000) {
                                return;
                            }
                            // This re-reads the current text, trimmed, so the delayed search sends
                            // the query without leading or trailing spaces.
                            searchString = charSequence.toString().trim();
                            // Searches always reload the Employees tab; because loadAll is true,
                            // the same task also refreshes the unit and job tabs.
                            loadAllMembers(allFragment);
                        }
                    }, 2000);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        pager = (ViewPager) findViewById(ViewIds.pager);
        // The adapter fixes the tab order as 0 Employees, 1 Units, 2 Jobs, and the position checks
        // in onPageSelected rely on that order.
        pager.setAdapter(new SelectMemberPagerAdapter(getSupportFragmentManager()));
        tabs = (TabLayout) findViewById(ViewIds.tabs);
        // With three pages, a limit of 3 keeps every page alive, so no tab's fragment is destroyed
        // while swiping.
        pager.setOffscreenPageLimit(3);
        tabs.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                SchooxUtils.logDebug("onpage selected " + position);
                if (position == 1) {
                    if (unitTabFragment != null) {
                        unitTabFragment.refreshEmptyState();
                    }
                } else if (position == 2) {
                    if (jobsFragment != null) {
                        jobsFragment.refreshEmptyState();
                    }
                } else if (allFragment != null) {
                    allFragment.refreshEmptyState();
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        setToolbarTitle(SchooxUtils.translate("Pending Enrollment Requests"));
    }

    /**
     * Builds the three tab fragments; getItem runs only for a page that has no existing fragment.
     */
    private class SelectMemberPagerAdapter extends FragmentStatePagerAdapter {

        public SelectMemberPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0)
                allFragment = (EnrollRequestsFragment) item;
            return item;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    allFragment = EnrollRequestsFragment.newInstance(1, false, null, -1, selectedEmployees, true);
                    return allFragment;
                case 1:
                    // The Units page passes 1 and the Jobs page passes 2 as the second argument,
                    // matching the type values this activity treats as units and jobs in its
                    // callbacks.
                    unitsFragment = UnitsFragment.newInstance(1,1,true);
                    return unitsFragment;
                case 2:
                    employeesFragment = UnitsFragment.newInstance(1,2,true);
                    return employeesFragment;

            }

            // Not reached while getCount returns 3.
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return SchooxUtils.translate("Employees");
                case 1:
                    return SchooxUtils.translate("Units");
                case 2:
                    return SchooxUtils.translate("Jobs");
            }
            return "";
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selectedEmployees", selectedEmployees);
        outState.putSerializable("courseId", courseId);
        outState.putLong("acadId", acadId);
        outState.putString("searchString", searchString);
        outState.putInt("selectedSize", selectedSize);
    }

    @Override
    public void setSelectedSize(int selectedSize) {
        this.selectedSize = selectedSize;
    }

    @Override
    public void closeUnitMembers(EnrollRequestsFragment fragment, int type) {
        if (type == 2) {
            fragment.dismissSelf();
            employeesFragment.hideMembersPanel();
        } else {
            fragment.dismissSelf();
            unitsFragment.hideMembersPanel();
        }

    }

    @Override
    public void loadAllMembers(EnrollRequestsFragment fragment) {
        if (fragment == null) {
            return;
        }
        registerTask( new LoadMembersTask(fragment, acadId, courseId, 0, 0, 0, searchString, true).execute() );
    }


    @Override
    public void loadUnitMembers(EnrollRequestsFragment fragment, TrainingOption item, int type) {
        if (fragment == null) {
            return;
        }
        // type 2 filters by job, otherwise by unit
        int unitId = type == 2 ? 0 : item.getId();
        // Example: a job with id 42 gives unitId 0 and jobId 42, while a unit with id 7 gives
        // unitId 7 and jobId 0.
        int jobId = type == 2 ? item.getId() : 0;
        // Opening a unit always ignores the current search text, which picks units and jobs by
        // name, and so does loading more pages below.
        registerTask( new LoadMembersTask(fragment, acadId,courseId, unitId, jobId, 0, "", true).execute() );
    }

    @Override
    public void loadMoreUnitMembers(EnrollRequestsFragment fragment, TrainingOption item, int type, int offset) {
        if (fragment == null) {
            SchooxUtils.logDebug("fragment is null");
        }
        int unitId = type == 2 ? 0 : item.getId();
        int jobId = type == 2 ? item.getId() : 0;
        registerTask( new LoadMembersTask(fragment, acadId,courseId, unitId, jobId, offset, "", true).execute() );
    }

    @Override
    public void onUnitOpened(TrainingOption item, int type, EnrollRequestsFragment fragment) {
        if (type == 2) {
            jobsFragment = fragment;
        } else {
            unitTabFragment = fragment;
        }
    }

    @Override
    public void onUnitsAttached(UnitsFragment fragment, int type) {
        if (type == 2) {
            employeesFragment = fragment;
            employeesFragment.showUnits(employeeItems, selectedEmployees, false);
        } else {
            unitsFragment = fragment;
            unitsFragment.showUnits(unitItems, selectedEmployees, false);
        }
    }


    @Override
    public void showRequestOptions(EnrollMember selectedMember) {
        Drawable approve = DrawableCompat.wrap(ContextCompat.getDrawable(this, DrawableIds.approveIcon).mutate());
        DrawableCompat.setTint(DrawableCompat.unwrap(approve), Color.parseColor("#a3acb1"));

        List<IconTextItem> items = Arrays.asList(new IconTextItem(approve, SchooxUtils.translate("Approve"), "approveTag"),
                new IconTextItem(DrawableIds.declineIcon, SchooxUtils.translate("Decline"), "declineTag"));

        showBottomSheet(ActionsBottomSheet.newInstanceWithData(new ArrayList<>(items), selectedMember));
    }

    @Override
    public void onActionSelected(String tag, Serializable data) {
        switch (tag) {
            case "approveTag":
                new EnrollActionTask(((EnrollMember)data).id, courseId, true).execute();
                break;
            case "declineTag":
                new EnrollActionTask(((EnrollMember)data).id, courseId, false).execute();
                break;
        }
    }

    /**
     * Fetches the requested page of pending requests and the unit and job dropdown data together.
     * All its fields are fixed at construction, so every load needs a new task.
     */
    private class LoadMembersTask extends AsyncTask<String, String, Pair<String,String>> {

        private final EnrollRequestsFragment fragment;
        private final long academyId;
        private final long courseId;
        private final int unitId;
        private final int jobId;
        private final int offset;
        private final boolean loadAll;
        private final String search;

        LoadMembersTask(EnrollRequestsFragment fragment, long academyId, long courseId, int unitId, int jobId, int offset, String search, boolean all) {
            this.fragment = fragment;
            this.academyId = academyId;
            this.courseId = courseId;
            this.unitId = unitId;
            this.jobId = jobId;
            this.offset = offset;
            this.loadAll = all;
            this.search = search;
        }

        @Override
        protected Pair<String, String> doInBackground(String... params) {
            String url = SchooxUtils.mobileApiUrl + "mobile/course_card.php ";
            HashMap<String, String> p = new HashMap<>();
            p.put("action", "get_wait_enroll_list");
            p.put("search", search);
            p.put("unitId", String.valueOf(unitId));
            p.put("jobId", String.valueOf(jobId));
            p.put("offset", String.valueOf(offset));
            p.put("courseId", String.valueOf(courseId));

            String json = ApiClient.INSTANCE.executePost( getApplicationContext(), url, 1, p, null, true);
            SchooxUtils.logDebug(json);

            HashMap<String, String> params1 = new HashMap<>();
            params1.put("academyId", String.valueOf(academyId));
            params1.put("page", "course_approve_enrollment");
            params1.put("membersType", String.valueOf(3));
            params1.put("sDropDowns[sType]", String.valueOf(0));
            params1.put("sDropDowns[sAboveUnit]", String.valueOf(0));
            params1.put("sDropDowns[sUnit]", String.valueOf(0));
            params1.put("sDropDowns[sJob]", String.valueOf(0));
            params1.put("init", "true");

            String url1 = SchooxUtils.mobileApiUrl + "academies/panel/organize/dropdowns.php";
            String json1 = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url1, 1, params1,null, true);
            SchooxUtils.logDebug(json1);


            return new Pair<>(json, json1);
        }

        @Override
        protected void onPostExecute(Pair<String, String> result) {
            super.onPostExecute(result);
            JSONObject data;
            boolean error = false;

            try {
                if (result != null) {
                    // The first response must contain a "data" object and a boolean "hasMore"; if
                    // either is missing, the exception reaches the outer catch and a network error
                    // is shown.
                    data = new JSONObject(result.first).getJSONObject("data");
                    requests = EnrollMember.parseMembers(data);
                    boolean apply;
                    // "error" is optional; when it is absent or not a boolean, the flag stays
                    // false.
                    try {
                        apply = data.getBoolean("error");
                        error = apply;
                    } catch (Exception ignored) {}
                    hasMore = data.getBoolean("hasMore");

                    // A first page replaces the fragment's list. With loadAll it also reparses
                    // jobs and units from the second response and refreshes both tabs, filtering
                    // them by the activity's searchString as it stands now, which may differ from
                    // the search this task sent.
                    if (offset == 0) {
                        fragment.showMembers(requests, hasMore, error);
                        if (loadAll) {
                            employeeItems = SchooxUtils.getApiHelper(Activity_SelectMember.this).parseJobs(result.second);
                            unitItems = SchooxUtils.getApiHelper(Activity_SelectMember.this).parseUnits(result.second);

                            if (searchString.length() > 0) {
                                if (unitsFragment != null) {
                                    unitsFragment.filterUnits(unitItems, selectedEmployees, searchString, error);
                                }
                                if (employeesFragment != null) {
                                    employeesFragment.filterUnits(employeeItems, selectedEmployees, searchString, error);
                                }
                            } else {
                                if (unitsFragment != null) {
                                    unitsFragment.showUnits(unitItems, selectedEmployees,error);
                                }
                                if (employeesFragment != null) {
                                    employeesFragment.showUnits(employeeItems, selectedEmployees,error);
                                }
                            }

                        }
                    } else {
                        // Later pages are appended, and the error flag is not passed along on this
                        // path.
                        requests = EnrollMember.parseMembers(data);
                        fragment.appendMembers(requests, hasMore);
                    }


                } else {
                    // Runs only when result is null; doInBackground always builds a Pair, so
                    // failures normally show through the catch below.
                    SchooxUtils.showNetworkError(Activity_SelectMember.this);
                }
            } catch (Exception e) {
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(Activity_SelectMember.this);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (offset > 0) {
                return;
            }

            if (employeesFragment != null && loadAll) {
                employeesFragment.showLoading();
            }
            if (unitsFragment != null && loadAll) {
                unitsFragment.showLoading();
            }
            if (fragment != null) {
                fragment.showLoading();
            }
        }

    }

    /**
     * Sends one approve or reject for a single user on this course, with the boolean choosing the
     * action name.
     */
    private class EnrollActionTask extends AsyncTask<String, Void, String> {

        private final long userId;
        private final int courseId;
        private final String action;

        public EnrollActionTask(long userId, int courseId, boolean approve) {
            this.userId = userId;
            this.courseId = courseId;
            this.action = approve ? "acceptUserEnrollRequest" : "rejectUserEnrollRequest";
        }

        @Override
        protected String doInBackground(String... urls) {
            String url = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php";
            // Takes the academy id from the application's current academy, not from the activity's
            // acadId.
            int acadId = Application_Schoox.getInstance().getAcademy().getId();

            HashMap<String, String> p = new HashMap<>();
            p.put("action", action);
            p.put("academyId", String.valueOf(acadId));
            p.put("userId", String.valueOf(userId));
            p.put("courseId", String.valueOf(courseId));
            p.put("page", "courseWaitEnrollList");

            final String json = ApiClient.INSTANCE.executePost( getApplicationContext(), url, 1, p, null, true);
            SchooxUtils.logDebug(json);
            return json;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            JSONObject json;
            try {
                json = new JSONObject(jsonString);
                int status = json.optInt("status", -1);
                if (status == 0) {
                    allFragment.removeMember(userId);
                } else {
                    SchooxUtils.showNetworkError(Activity_SelectMember.this);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                SchooxUtils.showNetworkError(Activity_SelectMember.this);
            }
        }
    }
}
