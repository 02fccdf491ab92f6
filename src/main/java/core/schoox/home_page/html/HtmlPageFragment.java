/*
 * Shows the HTML of one HtmlBlock inside a WebView. newInstance puts the state (two ids and the
 * block) into the fragment arguments. onCreate reads the state back from the saved instance
 * bundle, or from the arguments if there is none, and onSaveInstanceState writes it out again.
 * onCreateView inflates the layout and loads the HTML with caching turned off. The inner client
 * sends navigated links to external apps and uses the WebView tag to remember the last page URL.
 */
package core.schoox.home_page.html;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

public class HtmlPageFragment
        extends Fragment {

    private WebView webView;
    private HtmlPageState state;

    public
    HtmlPageFragment() {
    }

    /**
     * Needs state to be set by onCreate first. A null state, block or HTML string throws inside
     * the try, is logged, and leaves the WebView empty.
     */
    private
    void initWebView(View v) {
        try {
            webView = (WebView) v.findViewById(ViewIds.webView);
            webView.getSettings()
                   .setJavaScriptEnabled(true);

            webView.getSettings()
                   .setLoadWithOverviewMode(true);
            webView.getSettings()
                   .setUseWideViewPort(true);
            webView.getSettings()
                   .setSupportMultipleWindows(false);

            // The cache is cleared and disabled, so resources referenced by the HTML are fetched
            // again on every load.
            webView.clearCache(true);
            webView.getSettings()
                   .setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setWebViewClient(new HtmlWebViewClient());
            // Base64-encoding the markup avoids the percent-encoding that loadData expects for
            // plain text data. getBytes uses the platform default charset, and NO_PADDING drops
            // the trailing '=' characters.
            String encodedhtml = Base64.encodeToString(state.block.getHtmlCode()
                                                                  .getBytes(), Base64.NO_PADDING);
            webView.loadData(encodedhtml, "text/html", "base64");
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }
    }

    public static
    HtmlPageFragment newInstance(HtmlPageState state) {
        Bundle args = new Bundle();
        args.putSerializable("state", state);

        HtmlPageFragment fragment = new HtmlPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private
    void readState(Bundle bundle) {
        state = (HtmlPageState) bundle
                .getSerializable("state");
    }

    @Override
    public
    void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both bundles use the same "state" key. Saved state wins, so a recreated fragment keeps
        // what it last saved.
        readState(savedInstanceState == null ? getArguments() : savedInstanceState);
    }

    @Nullable
    @Override
    public
    View onCreateView(LayoutInflater inflater,
                      @Nullable
                              ViewGroup container,
                      @Nullable
                              Bundle savedInstanceState) {
        // Inflated with a null root, so the container's layout parameters are not applied to the
        // root view.
        View view = inflater.inflate(LayoutIds.fragmentHtmlBlock, null);
        initWebView(view);
        return view;
    }

    @Override
    public
    void onSaveInstanceState(@NonNull Bundle out) {
        out.putSerializable("state", state);
        super.onSaveInstanceState(out);
    }

    private
    class HtmlWebViewClient
            extends WebViewClient {

        // A blank page reloads the last remembered URL; any other page is remembered in the tag.
        @Override
        public
        void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (url.contains("about:blank") && view.getTag() != null) {
                view.loadUrl(view.getTag().toString());
            } else {
                view.setTag(url);
            }
        }

        // Links are opened outside the app.
        @Override
        public
        boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // Returning true stops the WebView from loading the URL itself. If no app can
                // handle the intent, startActivity throws, the error is logged, and false lets the
                // WebView load the link instead.
                if (!url.contains("about:blank")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                    return true;
                }
                return false;
            } catch (Exception e) {
                SchooxUtils.logError(e);
                return false;
            }

        }
    }

    /**
     * Serializable payload for the fragment bundles. Its block field is also Serializable, so the
     * whole state can be stored with putSerializable.
     */
    public static
    class HtmlPageState
            implements Serializable {
        final long academyId;
        final long userId;
        final HtmlBlock block;

        public
        HtmlPageState(long academyId, long userId, HtmlBlock block) {
            this.academyId = academyId;
            this.userId = userId;
            this.block = block;
        }
    }
}
