/*
 * Hosts the employee list screen for one onboarding profile. It reads the profile, profile name,
 * member status, period choices and an optional selected activity, either from a restored state
 * bundle or from the launching intent's extras. It then attaches one tabs fragment under a fixed
 * tag and titles the screen with the profile name. onSaveInstanceState writes the same fields
 * back, so a recreated screen rebuilds the same fragment arguments, and a back press sends a local
 * reset broadcast when an activity was passed in.
 */
package core.schoox.dashboard.onboarding.employee;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.onboarding.model.OnboardingActivity;
import core.schoox.dashboard.onboarding.model.OnboardingProfile;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

public class Activity_Employees extends SchooxActivity {
    private OnboardingProfile profile;
    private String profileName;
    private int memberStatus, selectedPeriod;
    private boolean isActivitySelected;
    private OnboardingActivity activity;
    private int selectedPeriodType;

    @Override
    public void onBackPressed() {
        // The back navigation runs first; the broadcast goes out only when an activity was passed
        // in. Receivers registered with LocalBroadcastManager for the action "resetView" get the
        // extra resetActivity set to true.
        super.onBackPressed();
        if (activity != null){
            Intent intent = new Intent("resetView");
            intent.putExtra("resetActivity", true);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A non-null bundle means the screen is being recreated, so values come from the keys
        // written in onSaveInstanceState rather than from the intent; both key sets must stay in
        // step.
        if (bundle != null) {
            this.profile = (OnboardingProfile) bundle.getSerializable("profile");
            this.profileName = bundle.getString("profileName");
            this.memberStatus = bundle.getInt("memberStatus");
            this.selectedPeriod = bundle.getInt("selectedPeriod");
            this.isActivitySelected = bundle.getBoolean("isActivitySelected");
            this.activity = (OnboardingActivity) bundle.getSerializable("activity");
            this.selectedPeriodType = bundle.getInt("selectedPeriodType");
            // For an activity of type 4, its name is replaced with the skills value of the
            // profile's employee feed; this needs profile and its employee feed to be non-null
            // whenever such an activity arrives.
            if (activity!=null && activity.getType() == 4 ) activity.setName(profile.getEmployees().getSkills());
        }else{
            // On first launch getExtras() must be non-null, so the caller has to supply these
            // extras.
            this.profile = (OnboardingProfile) getIntent().getExtras().getSerializable("profile");
            this.profileName = getIntent().getExtras().getString("profileName");
            this.memberStatus = getIntent().getExtras().getInt("memberStatus");
            this.selectedPeriod = getIntent().getExtras().getInt("selectedPeriod");
            this.isActivitySelected = getIntent().getExtras().getBoolean("isActivitySelected");
            this.activity = (OnboardingActivity) getIntent().getExtras().getSerializable("activity");
            this.selectedPeriodType = getIntent().getExtras().getInt("selectedPeriodType");
            if (activity!=null && activity.getType() == 4 ) activity.setName(profile.getEmployees().getSkills());
        }

        setContentView(LayoutIds.activity_employees);

        FragmentManager manager = getSupportFragmentManager();

        // After recreation the fragment manager has already restored the earlier fragment under
        // this tag; the check stops a second copy from being added on top.
        if (manager.findFragmentByTag("onboarding-employees") == null) {
            // The state carries the academy id from the application singleton, the profile id and
            // member status, the fixed "members" label, and the selected period, period type and
            // activity as received, plus fixed zero and empty-string values.
            EmployeeTabsFragment fragment = EmployeeTabsFragment.newInstance(new EmployeeTabsFragment.TabState(
                    Application_Schoox.getInstance().getAcademy().getId(), true,
                    0, 0, 0, 0,
                    profile.getId(), memberStatus, "", 0,
                    selectedPeriod, "members",profile, isActivitySelected,activity,selectedPeriodType));

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(ViewIds.fragment_container, fragment, "onboarding-employees");
            // commitNow adds the fragment synchronously, so it is attached before onCreate
            // returns.
            transaction.commitNow();
        }

        // profile must be non-null here, on both the restored and the first-launch path.
        setScreenTitle(profile.getName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The profile name is saved and restored under the key "profileName". The int fields are
        // saved as Serializable and still read back with
        // getInt.
        outState.putString("profileName", profileName);
        outState.putSerializable("profile", profile);
        outState.putSerializable("memberStatus", memberStatus);
        outState.putSerializable("selectedPeriod", selectedPeriod);
        outState.putBoolean("isActivitySelected", isActivitySelected);
        outState.putSerializable("activity", activity);
        outState.putInt("selectedPeriodType", selectedPeriodType);

        super.onSaveInstanceState(outState);
    }
}
