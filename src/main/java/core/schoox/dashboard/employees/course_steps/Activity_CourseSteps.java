/*
 * Hosts the course steps screen for one member and course. It reads the course, member and mode
 * values from the launching intent on first creation, or from the saved state after recreation. It
 * then places a single CourseStepsFragment built from those values into the container and sets the
 * translated title. onSaveInstanceState writes the same keys that onCreate reads, so the values
 * survive recreation.
 */
package core.schoox.dashboard.employees.course_steps;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.R;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class Activity_CourseSteps extends SchooxActivity {

    private Activity_CourseSteps activity;
    private boolean fromCareer, isMyDashboard = false;
    private boolean tabletMode = false;
    private int courseId;
    private long memberId;
    private String memberName, memberPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A null bundle means a fresh launch, so the values come from the intent extras; if there
        // are no extras, every field keeps its default of zero, false or null.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                courseId = extras.getInt("courseId");
                tabletMode = extras.getBoolean("tabletMode");
                memberId = extras.getLong("memberId");
                memberName = extras.getString("memberName");
                memberPhoto = extras.getString("memberPhoto");
                fromCareer = extras.getBoolean("fromCareer", false);
                isMyDashboard = extras.getBoolean("isMyDashboard", false);
            }
        } else {
            courseId = savedInstanceState.getInt("courseId");
            tabletMode = savedInstanceState.getBoolean("tabletMode");
            memberId = savedInstanceState.getLong("memberId");
            memberName = savedInstanceState.getString("memberName");
            memberPhoto = savedInstanceState.getString("memberPhoto");
            fromCareer = savedInstanceState.getBoolean("fromCareer", false);
            isMyDashboard = savedInstanceState.getBoolean("isMyDashboard", false);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_course_steps);
        activity = this;
        FragmentManager fm = getSupportFragmentManager();
        CourseStepsFragment courseStepsFragment = CourseStepsFragment.newInstance(courseId, memberId, memberName, memberPhoto, fromCareer, isMyDashboard);
        FragmentTransaction ft = fm.beginTransaction();
        // replace removes any fragment already in the container, including one the framework
        // restored after recreation, so only the new instance tagged courseSteps remains.
        ft.replace(ViewIds.fragment_container, courseStepsFragment, "courseSteps");
        // commitNow attaches the fragment synchronously, before the title and action bar are set
        // up, instead of on a later pass of the main thread.
        ft.commitNow();
        setActivityTitle(SchooxUtils.translate("Steps"));
        setupActionBar();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate, or the value falls back to its default
        // after recreation.
        outState.putInt("courseId", courseId);
        outState.putBoolean("tabletMode", tabletMode);
        outState.putLong("memberId", memberId);
        outState.putString("memberName", memberName);
        outState.putString("memberPhoto", memberPhoto);
        outState.putBoolean("fromCareer", fromCareer);
        outState.putBoolean("isMyDashboard", isMyDashboard);

    }
}
