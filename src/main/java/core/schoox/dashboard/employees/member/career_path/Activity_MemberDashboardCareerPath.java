/*
 * Builds its layout in code: a name line, a progress line, a spinner, a course list and a View
 * more button, all inside a scroll view. onCreate reads the member and job from the saved state or
 * the intent, hooks observers to the CareerPathViewModel and asks for the first page. Each reply
 * arrives in showCourses, which appends rows, advances offset and decides whether View more shows.
 * The button calls load with that offset, so paging depends on showCourses having run for the
 * previous page. Tapping a row opens the course card.
 */
package core.schoox.dashboard.employees.member.career_path;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import core.schoox.course_card.Activity_CourseCard;
import core.schoox.dashboard.employees.member.course.CourseItem;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

/**
 * One member's career path (job): the member, the job and the member's progress in it, and the
 * courses of the job with the member's progress in each, page by page; a course opens its card.
 * Extras: "memberId", "memberName", "memberSurname", "memberPhoto", "jobTitle", "jobProgress",
 * "jobId", "past", "memberType", "fromMember", "tpGroupId".
 */
public class Activity_MemberDashboardCareerPath extends SchooxActivity {

    /**
     * A page shorter than this is taken as the last one, so View more is hidden; a page of exactly
     * 10 still shows the button.
     */
    private static final int PAGE_SIZE = 10;

    private long memberId;
    private String memberName;
    private String memberSurname;
    private String jobTitle;
    private double jobProgress;
    private int jobId;
    private boolean past;
    /**
     * Start of the next page to ask for; load sets it, and showCourses overwrites it from each
     * reply.
     */
    private int offset;

    private CareerPathViewModel viewModel;
    private ProgressBar progressBar;
    private LinearLayout courseList;
    private TextView progressText;
    private Button moreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the intent. onSaveInstanceState writes the same seven
        // keys, so a recreated activity restores them without the intent. Missing numbers read as
        // 0 and a missing past reads as false.
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (extras != null) {
            memberId = extras.getLong("memberId");
            memberName = extras.getString("memberName", "");
            memberSurname = extras.getString("memberSurname", "");
            jobTitle = extras.getString("jobTitle", "");
            jobProgress = extras.getDouble("jobProgress");
            jobId = extras.getInt("jobId");
            past = extras.getBoolean("past");
        }
        setToolbarTitle(jobTitle);

        ScrollView scrollView = new ScrollView(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = SchooxUtils.dpToPxForContext(this, 16);
        root.setPadding(padding, padding, padding, padding);
        TextView nameText = new TextView(this);
        nameText.setText(memberName + " " + (memberSurname == null ? "" : memberSurname));
        nameText.setTextSize(18);
        root.addView(nameText);
        progressText = new TextView(this);
        root.addView(progressText);
        showProgress(jobProgress);
        progressBar = new ProgressBar(this);
        root.addView(progressBar);
        courseList = new LinearLayout(this);
        courseList.setOrientation(LinearLayout.VERTICAL);
        root.addView(courseList);
        moreButton = new Button(this);
        moreButton.setText(SchooxUtils.translate("View more"));
        moreButton.setVisibility(View.GONE);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load(offset, true);
            }
        });
        root.addView(moreButton);
        scrollView.addView(root);
        setContentView(scrollView);

        viewModel = new ViewModelProvider(this).get(CareerPathViewModel.class);
        viewModel.getLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                // A null value before any load counts as not loading.
                progressBar.setVisibility(loading != null && loading ? View.VISIBLE : View.GONE);
            }
        });
        viewModel.getResults().observe(this, new Observer<CareerPathCoursesResponse>() {
            @Override
            public void onChanged(CareerPathCoursesResponse response) {
                // After recreation, the retained view model redelivers its last reply here on
                // observe, before the load call below asks for the first page again.
                showCourses(response);
            }
        });
        load(0, true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("memberId", memberId);
        outState.putString("memberName", memberName);
        outState.putString("memberSurname", memberSurname);
        outState.putString("jobTitle", jobTitle);
        outState.putDouble("jobProgress", jobProgress);
        outState.putInt("jobId", jobId);
        outState.putBoolean("past", past);
    }

    private void showProgress(double progress) {
        // Rounded to the nearest whole percent; for example, 66.6 shows as "Progress: 67%".
        progressText.setText(SchooxUtils.translate("Progress") + ": " + Math.round(progress) + "%");
    }

    /** Loads the page of courses starting at the given offset. */
    private void load(int fromOffset, boolean showLoading) {
        // offset is set before the request, so a tap on View more during a load asks for the same
        // page again.
        offset = fromOffset;
        viewModel.setFilter(fromOffset);
        // The view model hands its arguments on as academy, member, past, job.
        viewModel.loadCourses(Application_Schoox.getInstance().getAcademy().getId(), memberId, past, jobId, showLoading);
    }

    private void showCourses(CareerPathCoursesResponse response) {
        if (response == null) {
            // A null reply leaves the list and offset as they were, so View more retries from the
            // same place.
            SchooxUtils.showNetworkError(this);
            return;
        }
        // A reply whose count is 0 replaces the list instead of appending to it; this is how the
        // first page clears old rows.
        if (response.getCount() == 0)
            courseList.removeAllViews();
        // A progress of 0 keeps the figure already shown, such as the one taken from the extras.
        if (response.getProgress() > 0)
            showProgress(response.getProgress());
        for (final CourseItem course : response.getCourses()) {
            TextView row = new TextView(this);
            row.setText(course.getName() + "  " + course.getProgress() + "%");
            row.setTextSize(16);
            int padding = SchooxUtils.dpToPxForContext(this, 8);
            row.setPadding(0, padding, 0, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCourse(course);
                }
            });
            courseList.addView(row);
        }
        // The next offset is the reply's count plus the rows it brought. For example, count 0 with
        // 10 courses gives 10; then count 10 with 4 courses gives 14 and hides View more.
        offset = response.getCount() + response.getCourses().size();
        moreButton.setVisibility(response.getCourses().size() >= PAGE_SIZE ? View.VISIBLE : View.GONE);
    }

    private void openCourse(CourseItem course) {
        try {
            Intent intent = new Intent(this, Activity_CourseCard.class);
            Bundle bundle = new Bundle();
            // The course id is a string; one that does not parse as an int is logged and nothing
            // opens.
            bundle.putInt("courseId", Integer.parseInt(course.getId()));
            bundle.putString("courseTitle", course.getName());
            bundle.putString("imageUrl", course.getPhoto());
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (NumberFormatException e) {
            SchooxUtils.logError(e);
        }
    }
}
