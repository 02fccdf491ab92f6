/*
 * Shows one member's performance scores on two tabs, a job score and a metrics average score, each
 * filled by a UserPerformanceFragment. onCreate builds the views and reads the member from the
 * intent, and onResume fills the header and filter label. onResume then either starts ScoresTask
 * or re-shows data already held in userPerformance. ScoresTask's result reaches both tab fragments
 * through showPerformance. Picking a filter in the bottom sheet changes mode and refetches.
 * Tapping a scored item opens Activity_UserPerformanceStats with the member, the item and the
 * current mode.
 */
package core.schoox.skillsUserPerformance;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingEvaluation;
import core.schoox.utils.ActionsBottomSheet;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.IconTextItem;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_UserPerformance extends SchooxActivity implements UserPerformanceFragment.ActionListener,ActionsBottomSheet.ActionListener {

    private ProgressBar progressBar;
    private TextView nameView;
    private ImageView photoView;
    private TextView filterView;
    private ViewPager viewPager;

    /**
     * Its getComment() value is used as the member's photo URL, both in the header and when
     * building the stats screen's AcademyMember.
     */
    private TrainingEvaluation academyMember;
    /**
     * Sent as the auto query parameter. It is "" for Combined, "1" for online training or "2" for
     * managers, and starts as "" in onCreate.
     */
    private String mode;
    private ArrayList<IconTextItem> filterOptions = new ArrayList<>();
    /**
     * The last parsed scores. While it is null, onResume fetches; otherwise it redraws from this
     * object without a request.
     */
    private PerformanceData userPerformance;


    private class TabsAdapter extends CachedFragmentAdapter<UserPerformanceFragment> {

        final int pageCount = 2;
        private final String[] pageTitles = new String[]{
                SchooxUtils.translate("Job Score"),
                SchooxUtils.translate("Metrics Average Score")
        };

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        /**
         * Positions 0 and 1 map to fragment index 0 and 1. Null is only reached for positions
         * beyond getCount, which the pager never asks for.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position){
                case 0 :
                    return UserPerformanceFragment.newInstance(0);
                case 1 :
                    return UserPerformanceFragment.newInstance(1);
            }
            return null;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    private class ScoresTask extends AsyncTask<String, String, String> {

        private final int acadId;
        private final long userId;
        private final String autoMode;

        ScoresTask(int acadId, long userId,String autoMode) {
            this.acadId = acadId;
            this.userId = userId;
            this.autoMode = autoMode;
        }

        @Override
        protected String doInBackground(String... strings) {
            // An empty mode produces "&auto=" with no value. Mode "2" produces "&auto=2".
            String url = SchooxUtils.mobileApiUrl + "/talentManagement/ajax/reports.php?action=getScores&userId="+ userId +"&acadId="+acadId+"&auto="+autoMode;
            String response = ApiClient.INSTANCE.getRequest(Activity_UserPerformance.this.getApplication(), url,true);
            SchooxUtils.logDebug(response);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                PerformanceData pd = PerformanceData.fromJson(new JSONObject(response));
                Activity_UserPerformance.this.showPerformance(pd);
            } catch (JSONException e) {
                SchooxUtils.showNetworkError(Activity_UserPerformance.this);
            }
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Needs academyMember to be set already, because its id and the academy id from the
     * application object go into the request.
     */
    private void loadScores(){
        Application_Schoox myApplication = ((Application_Schoox) getApplicationContext());
        new ScoresTask(myApplication.getAcademy().getId(),academyMember.getId(),mode).execute();
    }

    private void initViews(){
        progressBar = findViewById(ViewIds.progress_bar);
        nameView = findViewById(ViewIds.member_name);
        photoView = findViewById(ViewIds.member_photo);
        filterView = findViewById(ViewIds.filter_button);

        // The second argument is the option's subtitle, which doubles as the mode value matched in
        // setupFilter and onActionSelected.
        filterOptions.add(new IconTextItem(SchooxUtils.translate("Combined"),""));
        filterOptions.add(new IconTextItem(SchooxUtils.translate("From Online Training"),"1"));
        filterOptions.add(new IconTextItem(SchooxUtils.translate("From Managers"),"2"));

        viewPager = findViewById(ViewIds.view_pager);

        TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // With two pages, a limit of 2 keeps both tab fragments alive. This lets showPerformance
        // update the tab that is not on screen too.
        viewPager.setOffscreenPageLimit(2);
        TabLayout tabLayout = findViewById(ViewIds.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

    }

    /**
     * The label only changes when mode equals an option's subtitle, ignoring case; with no match
     * it keeps its previous text.
     */
    private void setupFilter(String mode){
        for (IconTextItem o : filterOptions){
            if (o.subtitle.equalsIgnoreCase(mode))
                filterView.setText(o.title);
        }

        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBottomSheet(ActionsBottomSheet.newInstance(filterOptions));
            }
        });
    }

    private void showUserHeader(TrainingEvaluation member){
        nameView.setText(member.getName());
        Picasso.get().load(member.getComment()).placeholder(DrawableIds.default_avatar).error(DrawableIds.default_avatar).into(photoView);
    }

    /**
     * Stores the data first so a later onResume can redraw without refetching. It then hands the
     * same object to each tab's cached fragment in page order.
     */
    private void showPerformance(PerformanceData pd){
        userPerformance = pd;

        TabsAdapter adapter = (TabsAdapter) viewPager.getAdapter();

        for (int i = 0; i < adapter.getCount(); i++) {
            UserPerformanceFragment fragm = adapter.getCachedFragment(i);
            fragm.showData(pd);
        }

    }

    @Override
    public void onItemClicked(PerformanceItem pi) {
        Intent nextSteps = new Intent(Activity_UserPerformance.this,Activity_UserPerformanceStats.class);
        Activity_UserPerformanceStats.AcademyMember member = new Activity_UserPerformanceStats.AcademyMember(academyMember.getId(),academyMember.getName(),academyMember.getComment());
        nextSteps.putExtra("academyMember", member);
        nextSteps.putExtra("performanceInfo", pi);
        nextSteps.putExtra("mode",mode);
        startActivity(nextSteps);
    }

    @Override
    public void onActionSelected(String id, Serializable object) {
        for (IconTextItem o : filterOptions){
            if (o.subtitle.equalsIgnoreCase(id))
                filterView.setText(o.title);
        }

        mode = id;
        loadScores();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_user_performance);

        initViews();

        // getExtras() must be non-null and carry a TrainingEvaluation under "academyMember",
        // because onResume reads it straight away.
        academyMember = (TrainingEvaluation) getIntent().getExtras().getSerializable("academyMember");

        // A fresh screen always starts in Combined mode; any restored mode is applied later by
        // onRestoreInstanceState.
        mode = "";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home button is handled. Other items return false without reaching the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        academyMember = (TrainingEvaluation) savedInstanceState.getSerializable("academyMember");
        mode = savedInstanceState.getString("mode");
        userPerformance = (PerformanceData) savedInstanceState.getSerializable("userPerformance");
    }

    @Override
    protected void onResume() {
        super.onResume();

        setScreenTitle(SchooxUtils.translate("Assessments: by Users"));
        setupFilter(mode);

        showUserHeader(academyMember);

        // The first resume after onCreate always fetches, because userPerformance is still null
        // then.
        if (userPerformance == null){
            loadScores();
        }else{
            showPerformance(userPerformance);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The state is written before super so it is part of the bundle the framework saves.
        outState.putSerializable("academyMember", academyMember);
        outState.putString("mode", mode);

        super.onSaveInstanceState(outState);
    }
}
