/*
 * Shows one curriculum's members in a single-pane screen. The curriculum id and name come from the
 * launching intent on first creation, and from saved state after recreation. onSaveInstanceState
 * writes them back under the same keys. The name becomes the action bar title, and both values go
 * to the members fragment.
 */
package core.schoox.dashboard.employees.curricula;

import android.os.Bundle;

import core.schoox.R;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

public class Activity_CurriculumDashboardMembersListing extends SchooxActivity {
    private Application_Schoox app;
    private int curriculumId;
    private String curriculumName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g2_activity_curriculum_dashboard_members_listing);
        app = (Application_Schoox) getApplication();
        // Without extras on first creation, curriculumId stays 0 and curriculumName stays null,
        // and that null is passed on as the title.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                curriculumName = extras.getString("curriculumName");
                curriculumId = extras.getInt("curriculumId");
            }
        } else {
            curriculumName = savedInstanceState.getString("curriculumName");
            curriculumId = savedInstanceState.getInt("curriculumId");
        }
        setActionBarTitle(curriculumName);

        // The fragment is added only when none is restored by the fragment manager, and the final
        // false means no details pane is used.
        if (getSupportFragmentManager().findFragmentByTag("listing") == null) {
            CurriculumDashboardFragment frag_summary = CurriculumDashboardFragment.newInstance("members", app.getCurrentUser().getId(), curriculumId, curriculumName, false);
            androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.containerPlayer, frag_summary, "listing");
            // commitNow runs the transaction immediately rather than queueing it for later.
            fragmentTransaction.commitNow();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read in onCreate, so recreation restores the same curriculum.
        outState.putInt("curriculumId", curriculumId);
        outState.putString("curriculumName", curriculumName);
    }
}
