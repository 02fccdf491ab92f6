/*
 * Hosts the certificates screen. It reads a CertificatesFragment.CertificatesState from the launch
 * intent's "state" extra, or from the saved bundle after recreation. It then puts a
 * CertificatesFragment built from that state into the container and picks the title. The state is
 * written back on save under the same key, so recreation rebuilds the fragment with the same ids
 * and flags.
 */
package core.schoox.my_certificates;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class Activity_MyCertificates extends SchooxActivity {

    private CertificatesFragment.CertificatesState state;

    private void restoreState(Bundle savedInstanceState) {
        state = savedInstanceState == null ? null
                : (CertificatesFragment.CertificatesState) savedInstanceState.getSerializable("state");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.Y0);

        // Capture the bundle, if we're being re-created and have one, capture it
        Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;

        // restore the state from the bundle
        restoreState(bundle);

        CertificatesFragment fragment = CertificatesFragment.newInstance(state);

        // add the fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace, not add, removes any fragment already in the container, so recreation does not
        // stack a second fragment.
        transaction.replace(ViewIds.l8, fragment);
        transaction.commit();

        // A null state, which comes from a launch with no "state" extra, gets the generic title.
        // So does a state that cannot add certificates; only canAddCertificates true gives the
        // personal title.
        if (state != null && state.canAddCertificates) {
            setScreenTitle(SchooxUtils.translate("My Certificates"));
        } else {
            setScreenTitle(SchooxUtils.translate("Certificates"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // keep the screen state
        savedInstanceState.putSerializable("state", state);
    }
}
