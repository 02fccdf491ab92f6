/*
 * Shows a web page inside a dialog with a colored header, a title and a close button. The static
 * setupWebView, which IntroPopupDialog also uses, turns on JavaScript and DOM storage and drives a
 * progress bar from page progress. When the page closes its own window, it notifies an optional
 * CloseListener and dismisses the given dialog. The factory methods put the URL, title and auth
 * flag into the argument bundle. onCreateDialog reads them back and loads the URL, adding
 * authentication headers when required.
 */
package core.schoox;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

public class IntroVideoDialog extends AppCompatDialogFragment {

    /**
     * Filled from the argument bundle in onCreateDialog, so they survive recreation.
     */
    private String url, title;
    private boolean requiresAuth;
    /**
     * Set only by newInstanceWithListener and kept on the instance, not in the bundle. It is null
     * after newInstance or after recreation.
     */
    private CloseListener closeListener;

    public IntroVideoDialog() {

    }

    /**
     * The dialog argument is the one dismissed when the page closes its window, and closeListener
     * may be null. Call this before loadUrl so the first load already uses these settings.
     */
    public static void setupWebView(WebView webView, final ProgressBar progressBar
            , final AppCompatDialogFragment dialog, final CloseListener closeListener) {


        webView.getSettings().setNeedInitialFocus(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar follows progress from 0 to 100 and is hidden at 100; nothing here makes
                // it visible again for later loads in the same WebView.
                progressBar.setProgress(newProgress);
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCloseWindow(WebView window) {
                 if(closeListener != null) {
                     closeListener.onWindowClosed();
                 }
                 dialog.dismiss();
                 SchooxUtils.logDebug("on close window");
                super.onCloseWindow(window);
            }
        });
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to an external browser.
        webView.setWebViewClient(new WebViewClient());


        // Each optional setting is wrapped in its own try block, so a failure is only logged and
        // the remaining setup still runs.
        try {
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setSupportMultipleWindows(true);
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }

        try {
            webView.getSettings().setSupportZoom(true);
        } catch (NoSuchMethodError e) {
            SchooxUtils.logDebug(e.toString());
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }

        // On API 21 and above, mixed content is never allowed and cookies, including third-party
        // ones, are accepted. Below 21 these settings are left at their defaults.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            SchooxUtils.logDebug("SDK greater than 21");
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        try {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
        } catch (Exception e) {
            SchooxUtils.logError(e);
        } catch (Error e) {
            SchooxUtils.logDebug(e.toString());
        }
    }

    public static IntroVideoDialog newInstance(String url, String title, boolean requiresAuth) {
        IntroVideoDialog frag = new IntroVideoDialog();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("auth", requiresAuth);
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Same bundle as newInstance; the listener is attached to the instance and is not saved with
     * the arguments.
     */
    public static IntroVideoDialog newInstanceWithListener(String url, String title, boolean requiresAuth, CloseListener closeListener) {
        IntroVideoDialog frag = new IntroVideoDialog();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("auth", requiresAuth);
        args.putString("title", title);
        frag.setArguments(args);
        frag.closeListener = closeListener;
        return frag;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();

        // Build the dialog and set up the button click handlers
        View contentView = LayoutInflater.from(context).inflate(LayoutIds.introVideoDialog, null);
        AlertDialog dialog = new AlertDialog.Builder(context, StyleIds.dialogTheme)
                .setIcon(DrawableIds.dialogIcon)
                .setView(contentView)
                .create();

        Bundle args = getArguments();
        url = args.getString("url");
        // getString with a default returns "" when the key is missing or maps to null, so title is
        // never null below.
        title = args.getString("title", "");

        requiresAuth = args.getBoolean("auth", false);

        ProgressBar progressBar = contentView.findViewById(ViewIds.progressBar);
        WebView webView = contentView.findViewById(ViewIds.webView);


        IntroVideoDialog.setupWebView(webView, progressBar, this, closeListener);

        // When auth is required, the headers from ApiClient.getAuthHeaders are sent with the
        // initial page request.
        if (requiresAuth) {
            webView.loadUrl(url, ApiClient.getAuthHeaders(context));
        } else {
            webView.loadUrl(url);
        }


        RelativeLayout seperator2 = contentView.findViewById(ViewIds.headerBar);
        seperator2.setBackgroundColor(SchooxUtils.getPrimaryColor());

        ((TextView) contentView.findViewById(ViewIds.headerTitle)).setTextColor(SchooxUtils.getTextColor());

        // Titles shorter than two characters, including the empty default, fall back to the
        // translated "Intro Video". For example, "A" shows the default, while "Hi" is shown as
        // given.
        if (title.length() < 2) {
            ((TextView) contentView.findViewById(ViewIds.headerTitle)).setText(SchooxUtils.translate("Intro Video"));
        } else {
            ((TextView) contentView.findViewById(ViewIds.headerTitle)).setText(title);
        }

        ((ImageButton) contentView.findViewById(ViewIds.closeButton)).setImageDrawable(SchooxUtils.getWarningIcon());
        // The close button dismisses without calling closeListener; the listener fires only when
        // the page itself closes the window.
        contentView.findViewById(ViewIds.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return dialog;
    }

    public interface CloseListener {
        void onWindowClosed();
    }
}
