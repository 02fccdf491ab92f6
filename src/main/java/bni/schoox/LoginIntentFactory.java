/*
 * Supplies HomeNavigator with intents: the activity intent opens Activity_BNILogin, while
 * createMainIntent returns null.
 */
package bni.schoox;

import android.content.Context;
import android.content.Intent;

import core.schoox.HomeNavigator;

public class LoginIntentFactory implements HomeNavigator.IntentProvider {

    @Override
    public Intent createActivityIntent(Context context) {
        return new Intent(context, Activity_BNILogin.class);
    }

    @Override
    public Intent createMainIntent(Context context) {
        return null;
    }
}
