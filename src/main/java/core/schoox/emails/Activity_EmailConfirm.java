package core.schoox.emails;

import android.content.Intent;
import android.os.Bundle;

import core.schoox.login.Activity_ConfirmUser;
import core.schoox.utils.SchooxUtils;

/**
 * Entry of the e-mail confirmation link: the address is confirmed when the link is followed, so
 * the app only shows the confirmation screen.
 */
public class Activity_EmailConfirm extends Activity_EmailBase {

    @Override
    protected void trackLaunch(Bundle arguments) {
        SchooxUtils.setClassBundle(arguments);
    }

    @Override
    protected void loadContent() {
        openTarget();
    }

    @Override
    protected void openTarget() {
        super.openTarget();
        Intent intent = new Intent(this, Activity_ConfirmUser.class);
        // On a retry launch the target replaces the whole task, so Back does not return to this
        // relay screen.
        if (super.buildArguments().getBoolean("retry")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
        finish();
    }
}
