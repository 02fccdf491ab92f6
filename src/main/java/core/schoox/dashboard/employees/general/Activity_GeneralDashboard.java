/*
 * Shows the reporting dashboard screen: it logs an analytics screen event, places a
 * GeneralDashboardFragment for the current academy into the container, and sets up the title and
 * home button in the toolbar.
 */
package core.schoox.dashboard.employees.general;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.HomeNavigator;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.AnalyticsLogger;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class Activity_GeneralDashboard extends SchooxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_general_dashboard);

        // The event is logged on every onCreate, including recreation after a configuration
        // change.
        Bundle bundle = new Bundle();
        bundle.putString("selected_screen", "reporting_home");
        AnalyticsLogger.logEvent("pathway_screen", bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is added only on a fresh start; after recreation the restored one is kept.
        if (savedInstanceState == null) {
        // The academy id is read from the global application instance when the fragment is first
        // created.
        GeneralDashboardFragment dashboardFragment = GeneralDashboardFragment.newInstance(Application_Schoox.getInstance().getAcademy().getId());
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(ViewIds.fragment_container, dashboardFragment, "academy-reporting");
        fragmentTransaction.commit();
        }

        ImageButton imageButton = (ImageButton) findViewById(ViewIds.home_button);
        imageButton.setImageDrawable(SchooxUtils.getDefaultIcon());
        imageButton.setVisibility(View.VISIBLE);
        TextView reportingTextView = (TextView) findViewById(ViewIds.title_text);
        reportingTextView.setTextColor(SchooxUtils.getTextColor());
        // The title key is "Dashboard" for brand index 3 and "Reporting" otherwise, and passes
        // through translate before display.
        reportingTextView.setText(SchooxUtils.translate(SchooxUtils.getBrandIndex(this) == 3 ? "Dashboard" : "Reporting"));

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeNavigator.openHome(Activity_GeneralDashboard.this);
            }
        });
        // This overrides the VISIBLE set above, so the session setting decides the final
        // visibility.
        imageButton.setVisibility(getSessionSettings().isHomeHidden() ? View.GONE : View.VISIBLE);
        setToolbarText("");
    }
}
