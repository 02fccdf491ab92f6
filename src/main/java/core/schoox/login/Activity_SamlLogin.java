/*
 * Signs in through a SAML page shown in a WebView and picks up the SSO token from the redirect.
 * The URL comes from the "url" extra on first launch or "saml_url" after recreation. Cookies and
 * cache are cleared and caching is turned off before loading. The client checks each navigation
 * for an "sso/api.php" address that carries "token=". When it finds one, it stores the token as
 * "ssotoken", records login way 1, opens the logging-in screen and finishes. Other addresses load
 * in the same view, and Up just closes the screen.
 */
package core.schoox.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import core.schoox.LayoutIds;
import core.schoox.StringIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

/**
 * Activity for SAML logins. It opens the SAML login page in a webview and picks up
 * the sso token from the redirect to log in.
 */
public class Activity_SamlLogin extends SchooxActivity {
	private String url;
	private ProgressBar progressBar;
	private WebView webView;
    private Activity_SamlLogin activity;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.webViewScreen);
        activity = this;
		if(savedInstanceState == null) url = getIntent().getExtras().getString("url");
		else url = savedInstanceState.getString("saml_url");
        setToolbarTitle(getString(StringIds.samlLoginTitle));

		progressBar = (ProgressBar)findViewById(ViewIds.progressBar);
		// Starts hidden; onPageStarted shows it once the first load begins.
		progressBar.setVisibility(View.GONE);

		webView = (WebView)findViewById(ViewIds.webView);

		// Clearing cookies and cache and turning off caching makes the login page load fresh,
		// without stored copies or earlier cookies.
		SchooxUtils.clearCookies();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		// With multiple windows off, links that ask for a new window open in this view instead.
		webView.getSettings().setSupportMultipleWindows(false);
		webView.clearCache(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new SamlLoginWebClient());
		webView.loadUrl(url);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			activity.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("saml_url", url);
    }

    private class SamlLoginWebClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			SchooxUtils.logDebug("override url:" + url);
			// Find ssotoken
			if(url.contains("sso/api.php") && url.contains("token=")){
				String token =  url.split("token=")[1].split("&")[0];
				// The token goes to the "schooxAuth" preferences file, opened here by name in
				// private mode.
				SharedPreferences.Editor editor = getSharedPreferences("schooxAuth", MODE_PRIVATE).edit();
				editor.putString("ssotoken", token);
                SchooxUtils.setLoginWay(activity, 1);
				editor.apply();
				Intent loginIntent = new Intent(activity, Activity_LoggingIn.class);
				SchooxUtils.logDebug("SSO: token received");
				startActivity(loginIntent);
				activity.finish();
				return true;
			}
			else{
				// Every other address loads inside this WebView; returning true stops it from
				// opening in a browser.
				view.loadUrl(url);
            	return true;
			}
		}

		/**
		 * Overrides the WebViewClient callback even without the annotation; it shows the spinner
		 * for each page.
		 */
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			SchooxUtils.logDebug("page started:"+url);
			progressBar.setVisibility(ProgressBar.VISIBLE);
		}


		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			SchooxUtils.logDebug("page finished:"+url);
			// Hides the spinner once a page finishes, so it is visible only while a page is
			// loading.
			progressBar.setVisibility(ProgressBar.GONE);
		}
	}
}
