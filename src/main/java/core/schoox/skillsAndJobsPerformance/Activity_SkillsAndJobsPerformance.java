/*
 * Shows an academy's skills (titled Metrics) and jobs in two tabbed lists that share one search
 * box. onCreate reads the academy id and builds the two-page pager. onResume rebinds the search
 * watcher, then either starts LoadItemsTask or reapplies data already held. The task parses the
 * response into PerformanceData and passes it to updateFragments, which stores it and has each
 * page with a view filter it by the current search text. Academy id, search text and data survive
 * recreation through the saved-instance Bundle, and tapping an item opens member selection for it.
 */
package core.schoox.skillsAndJobsPerformance;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import core.schoox.R;
import core.schoox.skillsAndJobsPerformance.selectMember.Activity_SelectMember;
import core.schoox.skillsUserPerformance.CachedFragmentAdapter;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_SkillsAndJobsPerformance extends SchooxActivity implements PerformanceListFragment.ActionListener {

    private EditText searchInput;
    private ImageView clearButton;
    private ProgressBar progressBar;
    private ViewPager viewPager;
    /**
     * Read from the intent in onCreate or restored from the Bundle; sent as acadId in both the
     * request and the member-selection intent.
     */
    private long academyId;
    /**
     * Null until text is typed or restored; filterItems treats null like empty text, so nothing is
     * filtered out.
     */
    private String searchText;
    private TextWatcher searchWatcher;
    /**
     * Last parsed response; null means nothing is loaded yet, and onResume then starts a load.
     */
    private PerformanceData performanceData;

    private void loadItems() {
        LoadItemsTask getSkillsJobsTask = new LoadItemsTask(academyId);
        registerTask(getSkillsJobsTask.execute());
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        searchInput = (EditText) findViewById(R.id.searchInput);
        clearButton = (ImageView) findViewById(R.id.clearSearch);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new PerformancePagerAdapter(getSupportFragmentManager()));
        // With only two pages this keeps both alive, so updateFragments finds both views and a
        // search filters both tabs at once.
        viewPager.setOffscreenPageLimit(2);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void bindSearchWatcher() {
        // onResume calls this on every resume, so the previous watcher is removed first; otherwise
        // watchers would pile up and each keystroke would filter once per resume.
        if (searchWatcher != null) {
            searchInput.removeTextChangedListener(searchWatcher);
        }
        // The text is restored before the new watcher is attached, so it does not trigger a
        // filter; onResume filters right after this.
        searchInput.setText(searchText);

        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Filters the data already loaded; while performanceData is still null, each page
                // ignores the call.
                searchText = s.toString();
                updateFragments(performanceData, searchText);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        searchInput.addTextChangedListener(searchWatcher);
    }

    private void updateFragments(PerformanceData data, String searchText) {
        // Kept for later resumes and for onSaveInstanceState; when called from the watcher this
        // just reassigns the same object.
        performanceData = data;

        // Taken from the fragment manager, so pages restored after recreation are filled before the
        // pager caches them again; a page without its view yet is skipped.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PerformanceListFragment && fragment.getView() != null) {
                ((PerformanceListFragment) fragment).filterItems(data, searchText);
            }
        }
    }

    private class LoadItemsTask extends AsyncTask<String, String, String> {

        private final long academyId;

        LoadItemsTask(long academyId) {
            this.academyId = academyId;
        }

        @Override
        protected String doInBackground(String... arg0) {
            // For academy id 42 this gives the base URL followed by
            // /talentManagement/ajax/reports.php?action=getItems&acadId=42.
            String urlSHR = SchooxUtils.mobileApiUrl + "/talentManagement/ajax/reports.php"
                    + "?action=getItems"
                    + "&acadId=" + academyId;
            String strResult = ApiClient.INSTANCE.executeGet(getApplicationContext(), urlSHR, true);
            SchooxUtils.logDebug(strResult);
            return strResult;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null result becomes an empty string, which JSONObject rejects with a
                // JSONException. A failed request, a malformed body and missing arrays therefore
                // all show the network error.
                JSONObject resultJSON = new JSONObject(result == null ? "" : result);
                updateFragments(PerformanceData.fromJson(resultJSON), searchText);
            } catch (JSONException e) {
                SchooxUtils.showNetworkError(Activity_SkillsAndJobsPerformance.this);
            }
            // Runs after either outcome, hiding the spinner shown in onPreExecute.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemSelected(PerformanceItem item) {
        Intent intent = new Intent(this, Activity_SelectMember.class);
        intent.putExtra("acadId", academyId);
        // mode is 1 for a job and 0 for a skill; the item itself goes along as performanceInfo.
        intent.putExtra("mode", (item.isJob ? 1 : 0));
        intent.putExtra("performanceInfo", item);
        startActivity(intent);
    }

    /**
     * Position 0 lists skills under the Metrics title and position 1 lists jobs; titles are
     * translated once, when the adapter is built.
     */
    private class PerformancePagerAdapter extends CachedFragmentAdapter<PerformanceListFragment> {

        private final int pageCount = 2;

        private final String[] pageTitles = new String[]{
                SchooxUtils.translate("Metrics"),
                SchooxUtils.translate("Jobs"),
        };

        PerformancePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return PerformanceListFragment.newInstance(PerformanceListFragment.SKILLS);
                case 1:
                    return PerformanceListFragment.newInstance(PerformanceListFragment.JOBS);
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_activity_skills_and_jobs_performance_list);
        academyId = this.getIntent().getExtras().getLong("academyId");

        initViews();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Android calls this after onStart and before onResume, so restored data lets onResume
        // skip the reload. A state saved before loading finished restores null, and the load runs
        // again.
        academyId = savedInstanceState.getLong("academyId");
        searchText = savedInstanceState.getString("search");
        performanceData = (PerformanceData) savedInstanceState.getSerializable("skillsJobsPerformance");
    }

    @Override
    protected void onResume() {
        super.onResume();

        setActivityTitle(SchooxUtils.translate("Assessments: by Metrics & Jobs"));

        bindSearchWatcher();
        // Runs on every resume, including the return from member selection; data already held is
        // reapplied instead of fetched again.
        if (performanceData == null) {
            loadItems();
        } else {
            updateFragments(performanceData, searchText);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong("academyId", academyId);
        outState.putString("search", searchText);
        outState.putSerializable("skillsJobsPerformance", performanceData);

        super.onSaveInstanceState(outState);
    }
}
