/*
 * Hosts the onboarding dashboard screen. On a fresh start it adds a dashboard fragment for the
 * current academy to the container; after recreation the fragment manager restores that fragment,
 * so none is added twice. The screen title is set on every creation.
 */
package core.schoox.dashboard.onboarding;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class Activity_OnBoardingDashboard extends SchooxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_onboarding_dashboard);
        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
        Fragment fragment = OnBoardingDashboardFragment.newInstance(
                new OnBoardingDashboardFragment.DashboardArgs(Application_Schoox.getInstance().getAcademy().getId())
        );
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(ViewIds.fragment_container, fragment, "onboarding-reporting");
        // commitNow runs the transaction at once, so the fragment is attached before onCreate
        // returns.
        ft.commitNow();
        }
        // A brand index of 5 selects the Transitions wording, any other value the Onboarding
        // wording, and the chosen text is then translated.
        setScreenTitle(SchooxUtils.translate(SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 5 ? "Transitions Dashboard" : "Onboarding Dashboard"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
