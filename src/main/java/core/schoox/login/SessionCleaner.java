/*
 * Static helpers that end the user's web and Facebook sessions: one wipes all WebView cookies, the
 * other logs out of Facebook Login.
 */
package core.schoox.login;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import core.schoox.utils.Utils;

public class SessionCleaner {
    public static void clearCookies() {

        CookieManager cookieManager = CookieManager.getInstance();

        // Below API 21 only the synchronous removal calls exist; newer releases use the
        // asynchronous versions, whose empty callbacks ignore the result.
        if (Utils.getSdkVersion() < 21) {
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
        } else {

            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {

                }
            });
            cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {

                }
            });
        }

    }

    public static void logOutFacebook(Context context){
        // The SDK is initialised with the application context before LoginManager is used.
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        LoginManager.getInstance().logOut();
    }

}
