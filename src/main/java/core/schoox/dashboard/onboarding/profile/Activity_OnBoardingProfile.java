/*
 * Hosts one onboarding profile screen. It reads the profile id, name and last update time from
 * saved state or from the launching intent. It adds an OnboardingProfileFragment for that profile
 * under the tag onboarding-profile and sets the toolbar title to the name. It saves the three
 * values again, so a recreated activity finds them.
 */
package core.schoox.dashboard.onboarding.profile;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.ViewIds;
import core.schoox.LayoutIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

/**
 * Opens a single profile
 */
public class Activity_OnBoardingProfile extends SchooxActivity {

    private String profileName;
    private String profileId;
    private Long lastUpdate;

    /**
     * Bundle.getLong gives 0 when the key is absent, so lastUpdate is never null and the unboxing
     * in onSaveInstanceState cannot fail.
     */
    private void restoreArguments(Bundle args) {
        profileId = args.getString("profileId");
        profileName = args.getString("profileName");
        lastUpdate = args.getLong("lastUpdate");
    }

    @Override
    protected void onCreate(Bundle args) {
        super.onCreate(args);
        // Saved state takes priority over the intent extras, which only feed the first creation.
        restoreArguments(args != null ? args : getIntent().getExtras());

        setContentView(LayoutIds.activity_onboarding_profile);

        // Let's initialize  the fragment
        FragmentManager fm = getSupportFragmentManager();

        // A new fragment is made only when the system has not restored one under the same tag.
        if (fm.findFragmentByTag("onboarding-profile") == null) {
            OnboardingProfileFragment fragment = OnboardingProfileFragment.newInstance(new OnboardingProfileFragment.ProfileState(Application_Schoox.getInstance().getAcademy().getId(), true, 0, 0, 0, 0, profileId, 1, "", 0, lastUpdate));

            FragmentTransaction fmt = fm.beginTransaction();
            fmt.add(ViewIds.fragment_container, fragment, "onboarding-profile");
            // commitNow attaches the fragment before onCreate returns rather than on a later pass.
            fmt.commitNow();
        }

        setToolbarTitle(profileName);


    }

    @Override
    protected void onSaveInstanceState(Bundle args) {
        args.putString("profileName", profileName);
        args.putString("profileId", profileId);
        args.putLong("lastUpdate", lastUpdate);


        super.onSaveInstanceState(args);
    }


}
