/*
 * Relays a link or notification to one user's game badges in an academy. The base class fills
 * acadId and userId from saved state, the link or the extras. It then passes the launch to
 * setAppBundle so it can be replayed after login, and calls loadContent. Once checkAcademy accepts
 * the academy, openTarget clears that stored launch, starts the badges screen with the resolved
 * ids and closes this screen.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import core.schoox.profile.Activity_SystemBadges;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

/**
 * Entry of a link to a user's badges in an academy ("acadId", and "user", the signed-in user when
 * missing): opens the academy's game badges of that user.
 */
public class Activity_EmailAcademyBadges extends Activity_EmailBase {

    /**
     * -1 when neither the bundle nor the link carries it; checkAcademy treats 0 or less as naming
     * no academy.
     */
    private int acadId;
    /**
     * -1 or 0 means no user was named, and openTarget then uses the signed-in member.
     */
    private long userId;

    @Override
    protected Bundle buildArguments() {
        Bundle bundle = super.buildArguments();
        bundle.putInt("acadId", acadId);
        bundle.putLong("user", userId);
        return bundle;
    }

    @Override
    protected void trackLaunch(Bundle arguments) {
        SchooxUtils.setAppBundle(arguments);
    }

    @Override
    protected void loadContent() {
        if (checkAcademy(acadId)) {
            openTarget();
        }
    }

    @Override
    protected void openTarget() {
        super.openTarget();
        Intent intent = new Intent(this, Activity_SystemBadges.class);
        Bundle bundle = new Bundle();
        bundle.putLong("userId", userId > 0 ? userId : Application_Schoox.getInstance().getMemberId());
        // -1 lets the badges screen use the current academy.
        bundle.putLong("acadId", acadId > 0 ? acadId : -1);
        bundle.putBoolean("games", true);
        intent.putExtras(bundle);
        // The retry flag is read from the base arguments; on the replay after login the badges
        // screen clears the whole task.
        if (super.buildArguments().getBoolean("retry")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("acadId", acadId);
        outState.putLong("user", userId);
    }

    @Override
    protected void restoreFromBundle(Bundle bundle) {
        super.restoreFromBundle(bundle);
        acadId = bundle.getInt("acadId", -1);
        userId = bundle.getLong("user", -1);
    }

    @Override
    protected void restoreFromUri(Uri uri) {
        super.restoreFromUri(uri);
        acadId = getIntParam(uri, "acadId", -1);
        userId = getIntParam(uri, "user", -1);
    }
}
