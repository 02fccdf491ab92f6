package core.schoox.discussion;

import android.os.Bundle;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.course_card.CourseDiscussionFragment;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

/**
 * The discussion topics of a group: hosts the board fragment with the group's id (course id 0),
 * offering topic creation when the group allows it.
 */
public class Activity_Topics extends SchooxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_topics);
        setToolbarTitle(SchooxUtils.translate("Discussions"));

        if (savedInstanceState == null) {
            int groupId = getIntent().getIntExtra("groupId", 0);
            boolean canCreate = getIntent().getBooleanExtra("groupCanCreateDiscussion", true);
            addFragment(ViewIds.topicsContainer, CourseDiscussionFragment.newInstance(0, groupId, canCreate, false, 0));
        }
    }
}
