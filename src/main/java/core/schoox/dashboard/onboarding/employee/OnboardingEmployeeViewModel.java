/*
 * Profile view model reused for the employee screens, with no state or behaviour of its own.
 */
package core.schoox.dashboard.onboarding.employee;

import android.app.Application;

import core.schoox.dashboard.onboarding.profile.OnboardingProfileViewModel;

public class OnboardingEmployeeViewModel extends OnboardingProfileViewModel {


    public OnboardingEmployeeViewModel(Application app) {
        super(app);
    }

}
