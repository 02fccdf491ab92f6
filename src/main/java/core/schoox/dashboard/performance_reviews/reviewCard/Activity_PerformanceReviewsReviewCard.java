/*
 * Shows one employee's performance review for a review profile: a header with photo, name and
 * cycle date, then the review itself in a tabbed pager. When a job id arrives with the launch
 * data, the review for that job loads at once. Otherwise the user first picks a job from a bottom
 * sheet built from the employee's job list. Each load runs an EmployeeReviewTask whose callback
 * hands the parsed PerformanceReview to showReview, which rebuilds the pager. employeeJobId holds
 * the current job: picking a job sets it, and refresh and onActivityResult reload whatever it
 * holds.
 */
package core.schoox.dashboard.performance_reviews.reviewCard;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.performance_reviews.reviewCard.comments.CommentsFragment;
import core.schoox.dashboard.performance_reviews.reviewCard.ratings.ReviewCardFragment;
import core.schoox.performance.review.tasks.EmployeeReviewTask;
import core.schoox.performance.review.tasks.ReviewOption;
import core.schoox.performance.review.tasks.ReviewTaskListener;
import core.schoox.utils.ActionsBottomSheet;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.IconTextItem;
import core.schoox.utils.NonSwipeViewPager;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class Activity_PerformanceReviewsReviewCard extends SchooxActivity implements ActionsBottomSheet.ActionListener, ReviewCardFragment.ReviewRefreshListener {

    /**
     * accountId is read from the current academy on every creation, so unlike the other fields it
     * is not written to the saved state.
     */
    private int accountId, reviewProfileId;
    private long employeeId;
    private String employeePhoto, employeeName, title, employeeJobId, employeeJobTitle, cycleDate;

    /**
     * Replaced in onCreate by the list carried in the launch data or saved state. It is only read
     * when no job id was given, to build the picker and to check whether a chosen job is disabled.
     */
    private ArrayList<ReviewOption> employeeJobs = new ArrayList<>();
    /**
     * Picker entries derived from employeeJobs in bindViews, each holding the job name as title
     * and the job id as value; onActionSelected matches the sheet's selection against these
     * values.
     */
    private ArrayList<IconTextItem> jobOptions = new ArrayList<>();

    private NonSwipeViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityPerformanceReviewCard);
        accountId = Application_Schoox.getInstance().getAcademy().getId();

        // A fresh launch reads the launch intent, and a recreation reads the bundle that
        // onSaveInstanceState wrote under the same keys, so the two sets of keys must stay in
        // step. Missing numeric ids fall back to 0.
        if (savedInstanceState == null) {
            title = getIntent().getStringExtra("title");
            employeeId = getIntent().getLongExtra("employeeId", 0);
            reviewProfileId = getIntent().getIntExtra("reviewProfileId", 0);
            employeePhoto = getIntent().getStringExtra("employeePhoto");
            employeeName = getIntent().getStringExtra("employeeName");
            employeeJobId = getIntent().getStringExtra("employeeJobId");
            employeeJobTitle = getIntent().getStringExtra("employeeJobTitle");
            cycleDate = getIntent().getStringExtra("reviewProfileCycleDate");
            employeeJobs = (ArrayList<ReviewOption>) getIntent().getSerializableExtra("employeeJobsList");

        } else {

            title = savedInstanceState.getString("title");
            employeeId = savedInstanceState.getLong("employeeId", 0);
            reviewProfileId = savedInstanceState.getInt("reviewProfileId", 0);
            employeePhoto = savedInstanceState.getString("employeePhoto");
            employeeName = savedInstanceState.getString("employeeName");
            employeeJobId = savedInstanceState.getString("employeeJobId");
            employeeJobTitle = savedInstanceState.getString("employeeJobTitle");
            cycleDate = savedInstanceState.getString("reviewProfileCycleDate");
            employeeJobs = (ArrayList<ReviewOption>) savedInstanceState.getSerializable("employeeJobsList");
        }

        setActivityTitle(title);
        // Must run after the fields above are set, because it uses employeeJobId to choose between
        // a direct load and the job picker, and builds the picker from employeeJobs.
        bindViews();

    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Every value restored in onCreate is written here; jobOptions is not saved because
        // bindViews rebuilds it from employeeJobs.
        bundle.putString("title", title);
        bundle.putLong("employeeId", employeeId);
        bundle.putInt("reviewProfileId", reviewProfileId);
        bundle.putString("employeePhoto", employeePhoto);
        bundle.putString("employeeName", employeeName);
        bundle.putString("employeeJobId", employeeJobId);
        bundle.putString("employeeJobTitle", employeeJobTitle);
        bundle.putString("reviewProfileCycleDate", cycleDate);
        bundle.putSerializable("employeeJobsList", employeeJobs);
    }

    private void bindViews() {
        RoundedImageView img = (RoundedImageView) findViewById(ViewIds.employeePhoto);
        // Picasso fetches the photo URL asynchronously and shows the default avatar if loading
        // fails.
        Picasso.get().load(employeePhoto).error(DrawableIds.defaultAvatar).into(img);

        ((TextView) findViewById(ViewIds.employeeName)).setText(employeeName);
        ((TextView) findViewById(ViewIds.cycleLabel)).setText(SchooxUtils.translate("Cycle: "));
        ((TextView) findViewById(ViewIds.cycleDate)).setText(cycleDate);

        TextView singleJobTitle = (TextView) findViewById(ViewIds.singleJobTitle);
        RelativeLayout jobsSpinner = (RelativeLayout) findViewById(ViewIds.jobsSpinner);
        // Kept in a field because selectJob later writes the picked job's name into it.
        jobTitleView = (TextView) findViewById(ViewIds.selectedJobTitle);

        tabLayout = (TabLayout) findViewById(ViewIds.tabLayout);
        viewPager = (NonSwipeViewPager) findViewById(ViewIds.viewPager);

        ((TextView) findViewById(ViewIds.selectJobHint)).setText(SchooxUtils.translate("Select job to show review"));
        ((TextView) findViewById(ViewIds.noReviewMessage)).setText(SchooxUtils.translate("There is no review for this job"));


        // With a preset job the picker is hidden and the review is requested straight away;
        // without one, nothing loads until the user picks a job.
        if (employeeJobId != null) {
            singleJobTitle.setText(employeeJobTitle);
            singleJobTitle.setVisibility(View.VISIBLE);
            jobsSpinner.setVisibility(View.GONE);

            setLoadingVisible(true);
            loadReview(employeeJobId);

        } else {
            setJobPickerVisible(true);
            singleJobTitle.setVisibility(View.GONE);
            jobsSpinner.setVisibility(View.VISIBLE);

            // jobOptions is appended to, not cleared, so it starts empty on each activity instance
            // and is filled once here.
            for (ReviewOption ro : employeeJobs) {
                jobOptions.add(new IconTextItem(ro.getName(), ro.getId()));
            }

            jobsSpinner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The sheet reports the tapped entry back through onActionSelected.
                    showBottomSheet(ActionsBottomSheet.newInstance(jobOptions));
                }
            });
        }

    }


    /**
     * The parameter, not the field, goes to the task. onActionSelected calls selectJob before
     * this, so the field and the parameter hold the same id.
     */
    private void loadReview(String employeeJobId) {
        setLoadingVisible(true);
        // Each call starts a new task, and its result comes back through loadCallback.
        new EmployeeReviewTask(loadCallback, accountId, reviewProfileId, employeeJobId, employeeId).execute();
    }

    /**
     * Failure shows a network error and hides the loading view; cancel changes nothing.
     */
    private ReviewTaskListener loadCallback = new ReviewTaskListener<PerformanceReview, Object>() {
        @Override
        public void onSuccess(AsyncTask asyncTask, PerformanceReview performanceReview) {
            // Hiding the loading view also makes the tabs visible again, and showReview then fills
            // them.
            setLoadingVisible(false);
            showReview(performanceReview);
        }

        @Override
        public void onFailure(AsyncTask asyncTask, Object o) {
            // Hiding the loading view here also shows the tab bar and pager, with whatever pages
            // they held before.
            setLoadingVisible(false);
            SchooxUtils.showNetworkError(Activity_PerformanceReviewsReviewCard.this);
        }

        @Override
        public void onCancel(AsyncTask asyncTask) {

        }
    };

    /**
     * Dropping the old adapter first makes the pager discard the previous review's pages before
     * the new adapter is attached. An offscreen limit of 3 keeps both possible pages alive, and
     * the swipe lock leaves the tabs as the only way to switch pages.
     */
    private void showReview(PerformanceReview review) {
        setTabsVisible(true);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setSwipeLocked(true);
        viewPager.setAdapter(null);

        ReviewPagerAdapter adapter = new ReviewPagerAdapter(getSupportFragmentManager());
        adapter.setData(this, review, reviewProfileId, employeeId, employeeJobId);
        adapter.notifyDataSetChanged();

        viewPager.setCurrentItem(0);
        viewPager.setAdapter(adapter);
        // Tabs are created from the adapter's page titles, so the Comments tab appears only when
        // the adapter reports two pages.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setTabsVisible(boolean visible) {
        findViewById(ViewIds.tabLayout).setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(ViewIds.viewPager).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setJobPickerVisible(boolean visible) {
        findViewById(ViewIds.jobPickerLayout).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setLoadingVisible(boolean visible) {
        // Loading and tabs are exclusive: setLoadingVisible(true) hides the tab bar and pager, and
        // setLoadingVisible(false) shows them, whatever state they had before.
        setTabsVisible(!visible);
        findViewById(ViewIds.loadingView).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setNoReviewVisible(boolean visible) {
        findViewById(ViewIds.noReviewLayout).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private TextView jobTitleView;

    /**
     * Storing the id in employeeJobId makes later refresh and onActivityResult calls reload this
     * job.
     */
    private void selectJob(String name, String id) {
        employeeJobId = id;
        jobTitleView.setText(name);
    }

    @Override
    public void refresh() {
        loadReview(employeeJobId);
    }

    @Override
    public void onActionSelected(String subtitle, Serializable serializable) {
        // Finds the picked entry by comparing its job id with the reported string, ignoring case.
        for (IconTextItem iti : jobOptions) {
            if (iti.value.equalsIgnoreCase(subtitle)) {
                selectJob(iti.title, iti.value);
                setJobPickerVisible(false);
                setLoadingVisible(true);

                // A job counts as not scorable when its matching entry in employeeJobs is marked
                // disabled; then no request is made.
                boolean isNotScorable = false;
                for (ReviewOption ro : this.employeeJobs) {
                    if (iti.value.equalsIgnoreCase(ro.getId()) && ro.isDisabled()) {
                        isNotScorable = true;
                    }
                }

                if (isNotScorable) {
                    setJobPickerVisible(false);
                    setLoadingVisible(false);
                    // Needed after setLoadingVisible(false), which would otherwise leave the tab
                    // bar and pager showing.
                    setTabsVisible(false);
                    setNoReviewVisible(true);

                } else {
                    // Clears the message that an earlier pick of a disabled job may have left on
                    // screen.
                    setNoReviewVisible(false);
                    loadReview(iti.value);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a successful result for request code 100, the result is passed on to this screen's
        // caller and the current job's review is reloaded to show the change.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                loadReview(employeeJobId);
            }
        }
    }

    /**
     * Static, so it holds only the review data and the listener handed to setData rather than the
     * whole activity.
     */
    private static class ReviewPagerAdapter extends FragmentStatePagerAdapter {

        private PerformanceReview review;
        private ReviewCardFragment.ReviewRefreshListener reviewListener;
        private int reviewProfileId;

        ReviewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Must be called before the adapter is attached, since getCount reads the review.
         */
        void setData(ReviewCardFragment.ReviewRefreshListener reviewListener, PerformanceReview review, int reviewProfileId, long employeeId, String jobId) {
            this.review = review;
            this.reviewProfileId = reviewProfileId;
            this.reviewListener = reviewListener;
        }

        @Override
        public int getCount() {
            // One page for the ratings, plus a second for comments only when the review allows
            // viewing them.
            return review.isCanViewComments() ? 2 : 1;
        }

        @Override
        public String getPageTitle(int i) {
            switch (i) {
                case 0:
                    return SchooxUtils.translate("Review");
                case 1:
                    return SchooxUtils.translate("Comments");
            }
            return "";
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    ReviewCardFragment frag = ReviewCardFragment.newInstance(review, reviewProfileId);
                    // The listener lets the ratings page ask the activity to reload the review.
                    frag.setListener(reviewListener);
                    return frag;

                case 1:
                    return CommentsFragment.newInstance(review, reviewProfileId);
            }
            // Reached only for positions outside getCount.
            return null;
        }

        // POSITION_NONE, so pages are rebuilt whenever the data changes
        @Override
        public int getItemPosition(Object object) {
            return -2;
        }
    }

}
