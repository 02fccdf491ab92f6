/*
 * Takes a login token and hands it to the logging-in screen. The token comes from the "token"
 * query parameter of the launching URI or, failing that, from the "token" extra or saved state. It
 * is read in onCreate but acted on in onStart, which stores it as "autosamltoken" in the auth
 * preferences, records login way 4 and starts the logging-in screen in a fresh task. A missing or
 * empty token just closes the activity, and any exception while reading restarts home navigation.
 */
package core.schoox.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import core.schoox.HomeNavigator;
import core.schoox.LayoutIds;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

/**
 * Activity created to check if saml is auto login.
 */
public class Activity_AutoSAML extends SchooxActivity {
    private String token;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.tokenLogin);

        try{
            Intent i = getIntent();
            // A data URI takes precedence; extras are consulted only when the intent carries none.
            if (i.getData() != null) readTokenFromUri(i.getData());
            else{
                Bundle extras;
                // After recreation the saved bundle, which holds the token written by
                // onSaveInstanceState, replaces the intent extras.
                if (savedInstanceState == null) extras = i.getExtras();
                else extras = savedInstanceState;
                readTokenFromBundle(extras);
            }
        } catch(Exception e){
            HomeNavigator.restartActivity(this);
            finish();
        }
    }

    protected void readTokenFromBundle(Bundle extras){
        /**
         * Reads extras from bundle
         */
        SchooxUtils.logDebug("parseBundle");
        token = extras.getString("token");
    }

    protected void readTokenFromUri(Uri data){
        /**
         * Gets the ?token from uri
         */
        SchooxUtils.logDebug("parseIntentUri");
        token = data.getQueryParameter("token");
    }

    protected void saveTokenAndLogin(){
        SchooxUtils.logDebug("assembleNextBundle");
        // Null and "" are both rejected; either way the activity finishes, so it never stays on
        // screen.
        if(token != null && token.length() != 0){
            SharedPreferences.Editor editor = SchooxUtils.getAuthPrefs(this).edit();
            editor.putString("autosamltoken", token);
            SchooxUtils.setLoginWay(this, 4);
            editor.apply();
            Intent loginIntent = new Intent(Activity_AutoSAML.this, Activity_LoggingIn.class);
            // NEW_TASK with CLEAR_TASK drops this activity's task, so Back from the logging-in
            // screen can't return here.
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            SchooxUtils.logDebug("SSO: token received");
            startActivity(loginIntent);
            finish();
        }
        else{
            SchooxUtils.logDebug("TOKEN IS NULL:" + token);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("token", token);
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Runs after onCreate has filled the token field, so the token is always read before it is
        // checked.
        saveTokenAndLogin();
    }
}
