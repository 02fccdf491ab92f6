/*
 * Hosts a vignette listing and, on wide layouts, a details pane beside it. onCreate detects
 * dual-pane mode by whether the inflated layout has a details container, then puts the listing
 * fragment in place in either mode. The activity itself implements the listing's selection
 * interface, so a tap comes back through onVignetteSelected to showDetails. The selected vignette
 * id is kept in a field and saved with the instance state, so a recreated dual-pane activity
 * reopens the same details.
 */
package core.schoox.dashboard.employees.vignette;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class Activity_VignettesDashboard extends SchooxActivity implements VignetteListFragment.OnVignetteSelectedListener{

    private Application_Schoox app;
    private Activity_VignettesDashboard activity;
    private FrameLayout listingContainer;
    private FrameLayout detailsContainer;
    /**
     * Id shown in the details pane; 0 means none has been picked, which is also what Bundle.getInt
     * returns when the key is absent.
     */
    private int vignetteId;
    private boolean dualPane;

    @Override
    public void onVignetteSelected(VignetteMember member) {
        showDetails(member.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_vignettes_dashboard);

        if(savedInstanceState!=null){
            vignetteId = savedInstanceState.getInt("vignetteId");
        }

        app = (Application_Schoox) getApplication();
        activity = this;
        listingContainer = (FrameLayout) findViewById(ViewIds.listing_container);

        // Check if we are in a dual pane layout
        if (findViewById(ViewIds.details_container) != null) {
            detailsContainer = (FrameLayout) findViewById(ViewIds.details_container);
            dualPane = true;
        }

        if(dualPane){
            showListing();

            // Only the dual-pane branch reopens details, because detailsContainer is assigned only
            // there and showDetails uses it.
            if(vignetteId!=0){
                // a vignette was previously selected
                showDetails(vignetteId);
            }
        } else {
            showListing();
        }

        setToolbarTitle(SchooxUtils.translate("Vignettes Dashboard"));
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("vignetteId", vignetteId);
    }

    private void showListing() {
        VignetteListFragment frag;
        FragmentManager ft = getSupportFragmentManager();
        // The activity itself, which implements the listing's selection interface, is passed along
        // with the pane mode.
        frag = VignetteListFragment.newInstance("members", app.getAcademy().getId(), dualPane, activity);

        FragmentTransaction trans = ft.beginTransaction();
        trans.replace(ViewIds.listing_container, frag, "listing");
        // commitNow runs synchronously, so the listing is in place before onCreate may go on to
        // call showDetails.
        trans.commitNow();
    }

    private void showDetails(int id) {
        // Stored first so that onSaveInstanceState persists the newest choice.
        this.vignetteId = id;

        // Width 0 with weight 0.5 splits the parent's width evenly between the panes; this one
        // params object goes to both containers, so the 10dp margins set below end up shared.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, (float) 0.5);

        VignetteDashboardFragment frag = VignetteDashboardFragment.newInstance("members", app.getAcademy().getId(), id);
        FragmentTransaction trans;

        trans = getSupportFragmentManager().beginTransaction();

        listingContainer.setLayoutParams(params);
        ViewGroup.MarginLayoutParams marginParamsLeft = (ViewGroup.MarginLayoutParams) listingContainer.getLayoutParams();
        marginParamsLeft.setMargins(SchooxUtils.dpToPx(activity, 10), SchooxUtils.dpToPx(activity, 10), SchooxUtils.dpToPx(activity, 10), SchooxUtils.dpToPx(activity, 10));

        detailsContainer.setLayoutParams(params);
        ViewGroup.MarginLayoutParams marginParamsRight = (ViewGroup.MarginLayoutParams) detailsContainer.getLayoutParams();
        marginParamsRight.setMargins(SchooxUtils.dpToPx(activity, 10), SchooxUtils.dpToPx(activity, 10), SchooxUtils.dpToPx(activity, 10), SchooxUtils.dpToPx(activity, 10));

        listingContainer.setLayoutParams(marginParamsLeft);
        detailsContainer.setLayoutParams(marginParamsRight);

        trans.replace(ViewIds.details_container, frag, "details");
        detailsContainer.setVisibility(View.VISIBLE);

        trans.commitNow();
    }
}
