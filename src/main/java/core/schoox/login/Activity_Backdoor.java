/*
 * Lets a jwt and a refresh token be handed to the app as URI query parameters or as extras. They
 * are read in onCreate, from the data URI first and otherwise from the extras or the saved bundle,
 * and acted on in onStart. When the jwt is present, onStart writes both values to the auth
 * preferences as "jwttoken" and "jwtrefresh" and opens the logging-in screen with "light" set in a
 * cleared task. A failure while reading sends the user to the home intent instead.
 */
package core.schoox.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import core.schoox.HomeNavigator;
import core.schoox.LayoutIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

/**
 * Activity used as backdoor to manually enter the jwt token into the app
 */

public class Activity_Backdoor extends SchooxActivity {
    private String jwt;
    private String refreshToken;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.tokenLogin);

        try{
            Intent i = getIntent();
            // The data URI wins over extras; both keys are read from the same source.
            if (i.getData() != null) readTokensFromUri(i.getData());
            else{
                Bundle extras;
                if (savedInstanceState == null) extras = i.getExtras();
                else extras = savedInstanceState;
                readTokensFromBundle(extras);
            }
        } catch(Exception e){
            // Unlike the other token screens, this path starts the home intent directly and
            // doesn't restart.
            startActivity(HomeNavigator.intentProvider.createActivityIntent(this));
            finish();
        }
    }

    protected void readTokensFromBundle(Bundle extras){
        /**
         * Reads extras from bundle
         */
        SchooxUtils.logDebug("parseBundle");
        refreshToken = extras.getString("refreshToken");
        jwt = extras.getString("jwt");
    }

    protected void readTokensFromUri(Uri data){
        /**
         * Gets the ?token from uri
         */
        SchooxUtils.logDebug("parseIntentUri");
        refreshToken = data.getQueryParameter("refreshToken");
        jwt = data.getQueryParameter("jwt");
    }

    protected void saveTokensAndLogin(){
        SchooxUtils.logDebug("assembleNextBundle");
        // Only the jwt is checked; the refresh token is written as it is, even when it is null.
        if(jwt != null && jwt.length() != 0){
            // Both preferences are written through the application instance rather than this
            // activity.
            Application_Schoox appInstance = Application_Schoox.getInstance();
            SchooxUtils.getAuthPrefs(appInstance).edit().putString("jwttoken", jwt).apply();
            SchooxUtils.getAuthPrefs(appInstance).edit().putString("jwtrefresh", refreshToken).apply();
            Intent loginIntent = new Intent(Activity_Backdoor.this, Activity_LoggingIn.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Together with the task flags, this starts the logging-in screen with "light" set and
            // nothing left behind it on the back stack.
            loginIntent.putExtra("light", true);
            SchooxUtils.logDebug("SSO: token received");
            startActivity(loginIntent);
            finish();
        }
        else{
            SchooxUtils.logDebug("TOKEN IS NULL:" + jwt);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both tokens are saved so a recreated activity can run onStart's check again without the
        // original intent.
        outState.putString("jwt", jwt);
        outState.putString("refreshToken", refreshToken);
    }

    @Override
    protected void onStart(){
        super.onStart();
        saveTokensAndLogin();
    }
}
