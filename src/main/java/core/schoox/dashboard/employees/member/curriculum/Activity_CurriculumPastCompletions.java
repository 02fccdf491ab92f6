/*
 * Hosts a single past-completions list for one member and curriculum. On first start onCreate
 * reads the member id, curriculum id, member type and tablet flag from the launching intent; after
 * recreation it reads them from the saved state. It then applies the tablet theme and puts a
 * PastCurriculaFragment into the main container, and onSaveInstanceState writes the same four
 * values back.
 */
package core.schoox.dashboard.employees.member.curriculum;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.StyleIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class Activity_CurriculumPastCompletions extends SchooxActivity {

    private Activity_CurriculumPastCompletions activity;
    /**
     * -1 marks that neither bundle supplied a member id.
     */
    private long memberId = -1;
    private int curriculumId;

    private int memberType;

    private boolean tabletMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                memberId = b.getLong("memberId", -1);
                curriculumId = b.getInt("curriculumId");
                memberType = b.getInt("memberType");

                tabletMode = b.getBoolean("tabletMode");
            }
        } else {
            memberId = savedInstanceState.getLong("memberId", -1);
            curriculumId = savedInstanceState.getInt("curriculumId");
            memberType = savedInstanceState.getInt("memberType");
            tabletMode = savedInstanceState.getBoolean("tabletMode");
        }

        // The theme is set before super.onCreate and setContentView so the views inflate with it.
        if (tabletMode) {
            setTheme(StyleIds.tabletTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityPastCompletions);
        activity = this;

        FragmentManager fragmentManager = getSupportFragmentManager();
        PastCurriculaFragment curriculaFragment = PastCurriculaFragment.newInstance(memberId, curriculumId, memberType);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(ViewIds.mainContainer, curriculaFragment, "pastCompletions");
        // commitNow attaches the fragment synchronously, before the toolbar is set up. On
        // recreation it replaces whatever fragment was restored into the same container.
        fragmentTransaction.commitNow();

        setToolbarTitle(SchooxUtils.translate("Past completions"));
        setupToolbar();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("memberId", memberId);
        outState.putInt("curriculumId", curriculumId);
        outState.putInt("memberType", memberType);

        outState.putBoolean("tabletMode", tabletMode);
    }

}
