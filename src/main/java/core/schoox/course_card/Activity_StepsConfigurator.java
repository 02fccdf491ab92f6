/*
 * Hosts a CourseCardFragment2 for one course, which loads and saves the steps itself; the activity
 * only keeps the course id and sets the title.
 */
package core.schoox.course_card;

import android.os.Bundle;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

/**
 * Lets an instructor configure a course's steps (order, sequence, scheduler) in a
 * CourseCardFragment2, which loads and saves the configuration itself.
 */
public class Activity_StepsConfigurator extends SchooxActivity {
    private int courseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_steps_configurator);
        // Intent extra on first start (0 if absent), saved state after recreation.
        courseId = savedInstanceState == null ? getIntent().getIntExtra("courseId", 0) : savedInstanceState.getInt("courseId");

        setToolbarTitle(SchooxUtils.translate("Configure Steps"));
        enableHomeButton();

        // Added only when no "steps" fragment exists, so after recreation the restored fragment is
        // kept instead of being replaced by a fresh one.
        if (getSupportFragmentManager().findFragmentByTag("steps") == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(ViewIds.fragmentContainer, CourseCardFragment2.newInstance(courseId), "steps")
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("courseId", courseId);
    }
}
