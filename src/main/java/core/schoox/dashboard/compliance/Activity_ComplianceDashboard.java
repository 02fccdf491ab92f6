/*
 * Hosts the compliance dashboard screen. It sets the layout and, on a fresh start only, adds a
 * ComplianceDashboardFragment seeded with the academy id and fixed starting filters, then sets a
 * translated toolbar title.
 */
package core.schoox.dashboard.compliance;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.ViewIds;
import core.schoox.LayoutIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class Activity_ComplianceDashboard extends SchooxActivity {

    private Activity_ComplianceDashboard activity;
    private Application_Schoox app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_compliance_dashboard);

        activity = this;
        app = (Application_Schoox) getApplication();

        FragmentManager manager = getSupportFragmentManager();
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
        // The positional values map to DashboardState as membership 3, sortType 1, aboveUnitFilter
        // 1, pastFilter 4 and zeros elsewhere, with the placeholder unit whose id is "0".
        ComplianceDashboardFragment fragment = ComplianceDashboardFragment.newInstance(new
                ComplianceDashboardFragment.DashboardState(app.getAcademy().getId(),
                3, 1, "", 0, 1, 0, 0,
                0, 0, new ComplianceUnit("0", "select", true),
                4));
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(ViewIds.fragment_container, fragment, "compliance-reporting");
        transaction.commitNow();
        }

        setToolbarTitle(SchooxUtils.translate("Compliance Dashboard"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


}
