/*
 * Loads the registration URL from the "url" extra, or from saved state, into a JavaScript-enabled
 * WebView, sending the auth headers with it. The inner client keeps navigation inside the view and
 * passes opaque URIs to a send chooser. It finishes the activity as soon as a page starts on a
 * different host or path. Up and Back both clear user data and restart home navigation, so leaving
 * this screen ends the session.
 */
package core.schoox.login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import core.schoox.HomeNavigator;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

/**
 * Shows the custom registration page in a webview and closes as soon as the navigation
 * leaves the registration page.
 */
public class Activity_CustomRegistration extends SchooxActivity {
	private String url;
	private ProgressBar progressBar;
	private WebView webView;
    /**
     * Self-reference that lets the inner web client and the home handlers reach this activity.
     */
    private Activity_CustomRegistration activity;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        activity = this;
		setContentView(LayoutIds.webViewScreen);

		progressBar = (ProgressBar)findViewById(ViewIds.progressBar);
		progressBar.setVisibility(View.VISIBLE);

		webView = (WebView)findViewById(ViewIds.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
        // An older WebView that lacks this setting throws NoSuchMethodError, which is swallowed
        // here so loading can go on.
        try{
		    webView.getSettings().setDisplayZoomControls(false);
        } catch(NoSuchMethodError e){

        }
		
		// A first launch needs the "url" extra; a recreated activity takes it from the bundle
		// saved in onSaveInstanceState.
		if(savedInstanceState == null) url = getIntent().getExtras().getString("url");
		else {
            url = savedInstanceState.getString("url");
        }

        webView.setWebViewClient(new CustomRegistrationWebClient());
        SchooxUtils.logDebug("url to call:" + url);
        // Only this first load carries the auth headers; later loads are started by the client
        // without them.
        webView.loadUrl(url, ApiClient.getAuthHeaders(activity));

        setToolbarTitle("Registration");
        enableHomeAsUp();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            SchooxUtils.clearUserData(this);
            HomeNavigator.restartActivity(activity);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        SchooxUtils.clearUserData(this);
        HomeNavigator.restartActivity(activity);
    }

    private class CustomRegistrationWebClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // Opaque URIs, such as the "mailto:" form, can't be shown in the view, so they go to
            // an ACTION_SENDTO chooser and the WebView doesn't navigate.
            if (uri != null && uri.isOpaque()) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(uri);
                    startActivity(Intent.createChooser(intent, ""));
                } catch (ActivityNotFoundException ignore) {
                    SchooxUtils.logError(ignore);
                }
                return  true;
            }
            // Other links load inside this WebView instead of an external browser; returning true
            // stops the default handling.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView webview, String newUrl, Bitmap favicon) {
            super.onPageStarted(webview, newUrl, favicon);
            progressBar.setVisibility(ProgressBar.VISIBLE);
			// url here is the activity field, the registration address, not this callback's
			// newUrl.
			Uri originalUrl = Uri.parse(url);
			Uri startedUrl = Uri.parse(newUrl);
            // Opaque or unparsable addresses skip the check, so they never close the screen.
            if(startedUrl != null && startedUrl.isHierarchical()) {
                if (!originalUrl.getHost().equalsIgnoreCase(startedUrl.getHost()) ||
                        (originalUrl.getHost().equalsIgnoreCase(startedUrl.getHost()) && originalUrl.getPath().equalsIgnoreCase(startedUrl.getPath()) == false)) {
                    activity.finish();
                }
            }
        }

        @Override
        public void onPageFinished(WebView webview, String url) {
            // Hides the spinner that onPageStarted shows for each load.
            progressBar.setVisibility(ProgressBar.GONE);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response){
            super.onReceivedHttpError(view, request, response);
        }
    }
}
