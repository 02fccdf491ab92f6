/*
 * Shows the dashboard fragment for one vignette, with the vignette's name as the toolbar title.
 * The id and name come from the launching intent on first creation, where MembersAdapter puts them
 * under "vignetteId" and "vignetteName", and from saved state on recreation. onSaveInstanceState
 * writes both back under the same keys.
 */
package core.schoox.dashboard.employees.vignette;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

public class Activity_VignettesDashboardMembersListing extends SchooxActivity {
    private Application_Schoox app;
    private int vignetteId;
    private String vignetteName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_vignettes_dashboard_members_listing);

        app = (Application_Schoox) getApplication();

        // With no extras, vignetteId stays 0 and vignetteName stays null, and both are still
        // passed on.
        if(savedInstanceState==null){
            Bundle extras = getIntent().getExtras();
            if(extras!=null){
                vignetteName = extras.getString("vignetteName");
                vignetteId = extras.getInt("vignetteId");
            }
        } else {
            vignetteName = savedInstanceState.getString("vignetteName");
            vignetteId = savedInstanceState.getInt("vignetteId");
        }

        setToolbarTitle(vignetteName);

        // The fragment is added unless one was already restored after recreation.
        FragmentManager ft = getSupportFragmentManager();
        if (ft.findFragmentByTag("listing") == null) {
            VignetteDashboardFragment frag = VignetteDashboardFragment.newInstance("members", app.getAcademy().getId(), vignetteId);
            FragmentTransaction trans = ft.beginTransaction();
            // The dashboard fragment is added under the tag "listing", the same tag the check
            // above looks for.
            trans.add(ViewIds.listing_container, frag, "listing");
            trans.commitNow();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("vignetteId", vignetteId);
        bundle.putString("vignetteName", vignetteName);
    }
}
