/*
 * Shows the offline downloads of one course by placing an OfflineCourseCardFragment, built from a
 * SavedState, in the activity's container, then titles the screen. The SavedState comes from the
 * intent extras on first launch and from the saved bundle after recreation, both under the key
 * "state", and is written back under that key. A starting intent without it leaves state null, and
 * onCreate then throws.
 */
package core.schoox.offline.course_card;

import android.os.Bundle;

import core.schoox.Academy;
import core.schoox.Course;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

public class Activity_CourseCardDownloads extends SchooxActivity {
    private SavedState state;

    private void restoreState(Bundle bundle) {
        state = (SavedState) bundle.getSerializable("state");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.w);

        restoreState(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);

        OfflineCourseCardFragment.ScreenState state = new OfflineCourseCardFragment.ScreenState(this.state.user, this.state.course, this.state.updatedAt, true);
        final OfflineCourseCardFragment fragment = OfflineCourseCardFragment.newInstance(state);
        showFragment(ViewIds.l8, fragment);

        setScreenTitle(SchooxUtils.translate("Available Offline"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state", state);
    }

    /**
     * Writing it into a Bundle requires Academy and Course to be serializable as well.
     */
    public static class SavedState implements Serializable {
        public final Academy user;
        public final Course course;
        public final long updatedAt;

        public SavedState(Academy user, Course course, long updatedAt) {
            this.user = user;
            this.course = course;
            this.updatedAt = updatedAt;
        }
    }

}
