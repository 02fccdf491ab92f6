/*
 * Clears the stored user data as soon as the screen is created, starts the activity that
 * HomeNavigator.intentProvider supplies, and finishes, so the back button does not return to this
 * screen.
 */
package core.schoox.emails;

import android.content.Intent;
import android.os.Bundle;

import core.schoox.HomeNavigator;
import core.schoox.LayoutIds;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.SchooxActivity;

public class Activity_EmailLogout extends SchooxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.emailLogout);

        SchooxUtils.clearUserData(this);
        Intent intent = HomeNavigator.intentProvider.createActivityIntent(this);
        startActivity(intent);
        finish();
    }
}
