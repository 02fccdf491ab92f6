/*
 * Runs an OAuth-style sign-in with an external scheduling service inside a WebView. Cookies are
 * cleared, and the "url" extra or saved URL is loaded only if it contains the service's name. The
 * web client lets pages on the service's domain load with an HTML Accept header. When the browser
 * is sent to the app's own redirect endpoint, it takes the code from the query, stores it as
 * "hs_code", records login way 2 and opens the logging-in screen. A missing or empty code shows an
 * error dialog whose OK restarts home navigation.
 */
package core.schoox.login;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import core.schoox.AnimationIds;
import core.schoox.HomeNavigator;
import core.schoox.LayoutIds;
import core.schoox.StringIds;
import core.schoox.ViewIds;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Activity for the HotSchedulesLogin button. It opens an webview with the redirect to HotSchedules.
 * After the login to HotSchedules if it is successful then it redirects with a code to
 * a php file that logs in the user.
 */
public class Activity_HSLogin extends SchooxActivity implements AlertDialogFragment.OnDialogListener{
	private String url;
	private ProgressBar progressBar;
	private WebView webView;
    private Activity_HSLogin activity;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        activity = this;
		setContentView(LayoutIds.webViewScreen);

		progressBar = (ProgressBar)findViewById(ViewIds.progressBar);
		progressBar.setVisibility(View.VISIBLE);

		webView = (WebView)findViewById(ViewIds.webView);

		// Cookies are cleared before the first load, so the login page opens without cookies left
		// by an earlier session.
		SessionCleaner.clearCookies();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
        try{
		    webView.getSettings().setDisplayZoomControls(false);
        } catch(NoSuchMethodError e){
        }
		
		if(savedInstanceState == null) url = getIntent().getExtras().getString("url");
		else {
            url = savedInstanceState.getString("url");
        }
		// If the URL lacks the service's name, no client is set and nothing loads, leaving the
		// spinner showing.
		if(url.contains("hotschedules")){
			webView.setWebViewClient(new HSLoginWebClient());
            SchooxUtils.logDebug("url to call:" + url);
			webView.loadUrl(url);
        }
        setToolbarTitle("HotSchedules Login");
	}

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            HomeNavigator.restartActivity(activity);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The default Back handling runs first, then home navigation is restarted.
        super.onBackPressed();
        HomeNavigator.restartActivity(activity);
    }

    @Override
    public void onDialogAction(String id, boolean isPositiveAction, Serializable extras) {
        // Only the OK of the error dialog, shown with id "dialog", leads back home; other dialogs
        // and negative actions are ignored.
        if("dialog".equals(id) && isPositiveAction) {
            HomeNavigator.restartActivity(activity);
        }
    }

    private class HSLoginWebClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            SchooxUtils.logDebug("hs redirect:" + url);

			boolean fromSchooxRedirectURL = false;
            // Both the http and https forms of the redirect endpoint count as the app's own
            // redirect.
            if(url.startsWith("http://www.lms-host.example/hsapi/hs_oauth_login.php") || url.startsWith("https://www.lms-host.example/hsapi/hs_oauth_login.php"))
				fromSchooxRedirectURL = true;

            if(url.contains("hotschedules.com")){

                // Service pages are reloaded here with an explicit "Accept: text/html" header.
                view.loadUrl(url, new HashMap<String, String>() {{ put("Accept", "text/html"); }});

			} else if(fromSchooxRedirectURL){
				if(url.contains("?code=")) {
					// For "...php?code=abc&s=1", "?code=" becomes "!!!" and element 1 is
					// "abc&s=1". For "...php?code=", the -1 limit keeps the trailing "" so element
					// 1 exists and is empty.
					String code = url.replace("?code=","!!!").split("!!!", -1)[1];
					// An empty code gets the same error dialog as a redirect with no code at all.
					if(code == null || code.length() <= 0){
                        Resources resources = activity.getResources();
                        DialogFragment df = new AlertDialogFragment.Builder().setId("dialog")
                                .setMessage(resources.getString(StringIds.loginError))
                                .setOkText(SchooxUtils.translate("OK")).build();
                        df.show(getSupportFragmentManager(), "dialog");
                        // Set after show, so the dialog can only be closed through its OK button.
                        df.setCancelable(false);
                        return true;
                    }
					Intent loginIntent = new Intent(activity, Activity_LoggingIn.class);
					SchooxUtils.getAuthPrefs(activity).edit().putString("hs_code", code).apply();
                    SchooxUtils.setLoginWay(activity, 2);
					startActivity(loginIntent);
                    // Uses the app's own enter and exit animations for the move to the logging-in
                    // screen.
                    overridePendingTransition(AnimationIds.enterAnimation, AnimationIds.exitAnimation);
					finish();
					return true;
				} else {
                    Resources resources = activity.getResources();
					DialogFragment df = new AlertDialogFragment.Builder().setId("dialog")
                            .setMessage(resources.getString(StringIds.loginError))
                            .setOkText(SchooxUtils.translate("OK")).build();
                    df.show(getSupportFragmentManager(), "dialog");
                    df.setCancelable(false);
					return true;
				}
			}
            // Any other URL is swallowed: returning true without loading keeps the view on the
            // current page.
            return true;
        }

        @Override
        public void onPageStarted(WebView webview, String newUrl, Bitmap favicon) {
            super.onPageStarted(webview, newUrl, favicon);
            // The spinner is shown for each page start and hidden in onPageFinished.
            progressBar.setVisibility(ProgressBar.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView webview, String url) {
            progressBar.setVisibility(ProgressBar.GONE);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response){
            super.onReceivedHttpError(view, request, response);
        }
    }
}
