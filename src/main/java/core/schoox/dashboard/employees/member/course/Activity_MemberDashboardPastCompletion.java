/*
 * Shows one member's past completions of one course in a single fragment. onCreate first restores
 * member id, course id, member type and tablet mode from the intent or the saved bundle, because
 * tablet mode has to choose the theme before the activity is created. It then places the
 * past-completions fragment and sets up the toolbar. onSaveInstanceState writes the same four keys
 * back, so recreation rebuilds the same screen.
 */
package core.schoox.dashboard.employees.member.course;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.StyleIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class Activity_MemberDashboardPastCompletion extends SchooxActivity {

    private Activity_MemberDashboardPastCompletion activity;

    private boolean tabletMode;
    /**
     * Stays -1 when neither the intent extras nor the saved bundle supply a member id.
     */
    private long memberId = -1;
    private int courseId;
    private int memberType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                memberId = extras.getLong("memberId", -1);
                courseId = extras.getInt("courseId");
                memberType = extras.getInt("memberType");
                tabletMode = extras.getBoolean("tabletMode");
            }
        } else {
            memberId = savedInstanceState.getLong("memberId", -1);
            courseId = savedInstanceState.getInt("courseId");
            memberType = savedInstanceState.getInt("memberType");
            tabletMode = savedInstanceState.getBoolean("tabletMode");
        }

        // The theme has to be set before super.onCreate to take effect
        if(tabletMode){
            setTheme(StyleIds.tabletTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityMemberDashboardPastCompletion);
        activity = this;

        FragmentManager fragmentManager = getSupportFragmentManager();

        // With no extras, the fragment receives memberId -1, courseId 0 and memberType 0.
        PastCompletionsFragment newFragment = PastCompletionsFragment.newInstance(memberId, courseId, memberType);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(ViewIds.contentContainer, newFragment, "pastCompletions");
        // commitNow attaches the fragment synchronously, so it is in place before the toolbar is
        // set up.
        fragmentTransaction.commitNow();

        setToolbarTitle(SchooxUtils.translate("Past completions"));
        setupToolbar();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putLong("memberId", memberId);
        savedInstanceState.putInt("courseId", courseId);
        savedInstanceState.putInt("memberType", memberType);
        savedInstanceState.putBoolean("tabletMode", tabletMode);
    }
}
