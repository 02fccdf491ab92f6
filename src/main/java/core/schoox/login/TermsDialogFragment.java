/*
 * Shows a terms page in a non-cancelable dialog holding a WebView loaded with the app's auth
 * headers, and tells a TermsDialogListener how the user left it. onCreateDialog builds the dialog,
 * reads the URL from arguments and wires the WebView, progress bar and close button. onStart then
 * loads the page, so the WebView must already exist by then. Navigating away closes the dialog:
 * login pages report onDismiss, any other page reports onExternalLink, while the change-password
 * page loads inside the WebView.
 */
package core.schoox.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.StringIds;
import core.schoox.ViewIds;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Utils;

public class TermsDialogFragment extends AppCompatDialogFragment {

    private WebView webView;
    private String url;
    /**
     * Kept so WebView callbacks can close the dialog; set only at the end of onCreateDialog.
     */
    private Dialog dialog;
    private TermsDialogListener listener;
    private ProgressBar progressBar;

    private void configureWebView(WebView webView) {
        webView.getSettings().setNeedInitialFocus(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100; at 100 the bar is hidden and stays hidden, since
                // nothing shows it again.
                progressBar.setProgress(newProgress);
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String loadingUrl) {

                // Returning false lets the WebView load the change-password page itself, keeping
                // the dialog open.
                if (loadingUrl.contains("login/changepassword.php")) return false;

                // Both login addresses count as leaving the terms, so the dialog closes and
                // reports onDismiss rather than onExternalLink; returning true stops the WebView
                // from loading them.
                if (loadingUrl.contains("login.php") || loadingUrl.contains("login/index.php")) {
                    dialog.dismiss();
                    if (listener != null) listener.onDismiss();
                    return true;
                }

                // Any other link also closes the dialog without being loaded here, and the
                // listener learns only that it happened, not which URL.
                dialog.dismiss();

                if (listener != null) listener.onExternalLink();

                return true;
            }
        });

        try {
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setSupportMultipleWindows(true);
        } catch (Exception e) {
            Utils.logError(e);
        }

        try {
            webView.getSettings().setSupportZoom(true);
        } catch (NoSuchMethodError nsme) {
            Utils.logDebug(nsme.toString());
        } catch (Exception e) {
            Utils.logError(e);
        }

        // Mixed-content mode and third-party cookie settings exist only from API 21; cookies are
        // accepted globally and for this WebView's third-party requests.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Utils.logDebug("SDK greater than 21");
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        // Error is caught separately because a method missing from an older WebView throws
        // NoSuchMethodError, which is not an Exception.
        try {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
        } catch (Exception e) {
            Utils.logError(e);
        } catch (Error er) {
            Utils.logDebug(er.toString());
        }
    }

    /**
     * The URL travels in arguments, but the listener is only a field, so it is lost if the
     * fragment is recreated; it is then taken from the host activity when that is a listener.
     */
    public static TermsDialogFragment newInstance(String url, TermsDialogListener listener) {
        TermsDialogFragment termsFragment = new TermsDialogFragment();

        Bundle args = new Bundle();
        args.putString("url", url);
        termsFragment.setArguments(args);
        termsFragment.setListener(listener);

        return termsFragment;
    }


    public void setListener(TermsDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Context context = getContext();
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        dialog.setContentView(LayoutIds.termsDialog);
        dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, DrawableIds.dialogIcon);
        dialog.setCancelable(false);

        url = getArguments().getString("url");
        // A listener set explicitly through newInstance or setListener takes priority over the
        // host activity.
        if (listener == null && getActivity() instanceof TermsDialogListener) {
            listener = (TermsDialogListener) getActivity();
        }

        webView = (WebView) dialog.findViewById(ViewIds.webView);
        webView.requestFocus();
        configureWebView(webView);

        progressBar = (ProgressBar) dialog.findViewById(ViewIds.progressBar);

        TextView tvHeader = (TextView) dialog.findViewById(ViewIds.headerTitle);
        tvHeader.setText(getString(StringIds.headerText));

        dialog.findViewById(ViewIds.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button goes through the fragment's dismiss, while the WebView
                // callbacks close the Dialog object directly.
                dismiss();
                if (listener != null) listener.onDismiss();
            }
        });

        this.dialog = dialog;
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading in onStart means each return to the started state reloads the page from the URL
        // argument.
        webView.loadUrl(url, ApiClient.getAuthHeaders(getContext()));
    }

    interface TermsDialogListener {
        void onExternalLink();

        void onDismiss();
    }
}
