/*
 * Displays an HTML page from the app's assets in a WebView, chosen by the "type" string. The type
 * comes from the launching intent on first creation and from saved state after recreation.
 * onSaveInstanceState writes it back so both paths agree.
 */
package core.schoox.settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxActivity;

/**
 * Shows a terms page bundled with the app in a webview. The "type" extra names the page: "open"
 * is the list of third-party (open source) licences, read from the asset "terms/open.html".
 */
public class Activity_Terms extends SchooxActivity {

    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.webViewScreen);

        // When there is no saved state the intent must carry extras, since the type is read from
        // them.
        type = savedInstanceState == null ? getIntent().getExtras().getString("type") : savedInstanceState.getString("type");

        final ProgressBar progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        // The spinner stays until the WebView reports the page finished.
        progressBar.setVisibility(View.VISIBLE);

        WebView webView = (WebView) findViewById(ViewIds.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        // For example, type "open" loads the asset terms/open.html.
        webView.loadUrl("file:///android_asset/terms/" + type + ".html");

        setToolbarTitle("Third-party Licences");
        enableHomeAsUp();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type", type);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
