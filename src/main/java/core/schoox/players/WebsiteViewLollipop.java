/*
 * Shows a lecture or web page in a WebView. Page popups are stacked as extra WebViews over the
 * main one, PDF downloads open in an in-app PDF viewer, and fullscreen video is shown through the
 * chrome client. Requests to the domain that isCfaHost accepts carry a Cookie header built from
 * the preferences returned by getCfaPrefs, and onPageFinished copies auth cookies from the
 * CookieManager back into those same preferences. onCreate loads the start url, onStop blanks the
 * page and onStart reloads it, and onPause tells the page to pause and may post lecture progress.
 * Back presses close the PDF view first, then popups, then go back in page history.
 */
package core.schoox.players;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import core.schoox.R;
import core.schoox.course_card.CourseCardUpdater;
import core.schoox.course_card.EndStepAttemptTask;
import core.schoox.course_card.LectureProgress;
import core.schoox.home_page.HomePageFragment;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class WebsiteViewLollipop extends SchooxActivity {

    private Toolbar toolbar;

    /**
     * Set once a PDF url is let through shouldOverrideUrlLoading. While it is true, domain links
     * stay in the WebView instead of opening in a Custom Tab. Nothing in this class clears it.
     */
    private boolean pdfOpened;

    private ProgressBar progressBar;
    private TextView progressText;
    private PDFView pdfView;

    /**
     * Window brightness saved in onStart just before it is forced to full. onPause puts it back
     * for image lectures.
     */
    private float brightness;
    /**
     * Toolbar title used whenever no popup is open.
     */
    private String noLecture;
    /**
     * Stack of open popup WebViews, with the newest last. It is null rather than empty when no
     * popup is open, and every caller treats a non-null list as "a popup is showing".
     */
    private ArrayList<WebView> popupViews;

    private WebView webView;

    /**
     * Becomes true whenever a popup is closed. For scorm-engine lectures, a back press finishes
     * the activity only while this is false. Only the postback url sets it back to false.
     */
    private boolean popupClosed;
    /**
     * Start of the current timing period, in milliseconds. Zero means no period is running:
     * sendLectureProgress resets it to zero, and the next onPageFinished starts a new one.
     */
    private long pageStartTime;
    private RelativeLayout rootLayout;
    /**
     * wall skips all per-type work in onPause, and fullBrightness forces full window brightness in
     * onStart. When noAuth is set, true is passed to ApiClient.buildHeaders.
     */
    private boolean wall, fullBrightness = false, noAuth = false;
    private String url;
    private String path;
    private int courseId, lectureId;
    private String lectureType;
    /**
     * Last url that isPdfUrl matched. It is null until the first match and an empty string after a
     * later non-PDF url. The download menu item shows only while it is non-empty.
     */
    private String pdfUrl;
    private Activity activity;
    private SharedPreferences prefs;
    private CookieManager cookieManager;
    private String sendGa;
    private AsyncTask<String, String, String> pendingTask;


    /**
     * Main and popup views both get these settings and the same two client types. Navigation and
     * nested popups from a popup therefore pass through the same handlers as the main page.
     */
    private void configureWebView(WebView webView, boolean popup) {

        webView.getSettings().setNeedInitialFocus(true);
        webView.setInitialScale(100);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Only downloads that look like PDFs are handled. They are fetched by PdfDownloadTask and
        // shown in the PDF view, and any other download is ignored.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                if (isPdfUrl(url) || contentDisposition.contains(".pdf")) {
                    new PdfDownloadTask().execute(url);
                }
            }
        });
        try {
            // These settings make window.open reach onCreateWindow instead of loading in the same
            // view.
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setSupportMultipleWindows(true);
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }

        try {
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
        } catch (NoSuchMethodError e) {
            SchooxUtils.logDebug(e.toString());
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }


        webView.setWebChromeClient(new CustomWebChromeClient());
        webView.setWebViewClient(new CourseWebViewClient());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            SchooxUtils.logDebug("SDK greater than 21");
            // From API 21, mixed content and third-party cookies are allowed, so embedded frames
            // from other hosts can load and keep their session cookies.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        try {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
        } catch (Exception e) {
            SchooxUtils.logError(e);
        } catch (Error e1) {
            SchooxUtils.logDebug(e1.toString());
        }


    }

    /**
     * Opens page popups as stacked WebViews and shows fullscreen video in the window's decor view.
     */
    private class CustomWebChromeClient extends WebChromeClient {

        /**
         * customView is non-null only while fullscreen video is showing. The two original values
         * hold what onHideCustomView restores.
         */
        private View customView;
        private CustomViewCallback customViewCallback;
        private int originalOrientation;
        private int originalUiVisibility;

        CustomWebChromeClient() {
            super();
        }

        /**
         * Runs on every system UI visibility change, for example when the user swipes the bars
         * back in. It stretches the video over the whole screen again and sets the immersive flags
         * again. It relies on customView having FrameLayout params, which holds because
         * onShowCustomView adds it to the decor with those params.
         */
        void applyFullscreenLayout() {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) customView.getLayoutParams();
            layoutParams.bottomMargin = 0;
            layoutParams.topMargin = 0;
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            customView.setLayoutParams(layoutParams);

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN);


        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // A blank 10x10 bitmap stands in for the poster, so videos show nothing before
            // playback instead of the default placeholder image.
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }

        @Override
        public void onCloseWindow(WebView window) {
            SchooxUtils.logDebug("on close window");
            super.onCloseWindow(window);
            if (popupViews != null) {
                SchooxUtils.logDebug("close pop up auto");
                try {
                    WebView popupWebView = popupViews.get(popupViews.size() - 1);
                    popupWebView.stopLoading();
                    rootLayout.removeView(popupWebView);
                    popupViews.remove(popupViews.size() - 1);
                    if (popupViews.isEmpty()) {
                        popupViews = null;
                        getSupportActionBar().setTitle(noLecture);
                    }
                    popupWebView.destroy();
                } catch (Exception exception) {
                    SchooxUtils.logError(exception);
                }
                popupClosed = true;
            }
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            SchooxUtils.logDebug("on create window");
            if (popupViews == null) popupViews = new ArrayList<>();
            WebView webView = new WebView(activity);
            configureWebView(webView, true);
            popupViews.add(webView);
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            relativeLayoutParams.addRule(RelativeLayout.BELOW, R.id.app_bar);
            webView.setLayoutParams(relativeLayoutParams);
            webView.bringToFront();
            rootLayout.addView(webView);
            progressBar.bringToFront();
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(webView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(customView);
            customView = null;
            getWindow().getDecorView().setSystemUiVisibility(originalUiVisibility);
            setRequestedOrientation(originalOrientation);
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            SchooxUtils.logDebug("js alert:" + message + " result:" + result.toString());
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setIndeterminate(false);
            // newProgress runs from 0 to 100 and matches the bar's range directly.
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // a custom view is already showing: hide it instead
            if (customView != null) {
                onHideCustomView();
                return;
            }

            // The current UI flags and orientation are captured before anything changes, so hiding
            // the video can restore them.
            customView = view;
            originalUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            originalOrientation = getRequestedOrientation();
            customViewCallback = callback;

            // The video is added to the decor view, so it sits above the toolbar and every
            // WebView.
            FrameLayout decor = (FrameLayout) getWindow().getDecorView();
            decor.addView(customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

            // Without this listener, bars that reappear would leave the video resized.
            // applyFullscreenLayout hides them again.
            customView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    applyFullscreenLayout();
                }
            });
        }
    }

    /**
     * Joins every entry in the preferences returned by getCfaPrefs into one Cookie value, as
     * "name=value; " pairs in map order. For example, entries a=1 and b=2 give "a=1; b=2; ". The
     * entries are used only when there are more than one, so zero or one entry gives an empty
     * value. The Cookie key is always present in the result. Each value is cast to String.
     */
    private HashMap<String, String> buildCookieHeaders() {
        Map<String, ?> cookies = SchooxUtils.getCfaPrefs(activity).getAll();
        String cookieString = "";
        if (cookies != null && cookies.size() > 1) {
            for (String key : cookies.keySet()) {
                cookieString += key + "=" + (String) cookies.get(key) + "; ";
            }
        }
        HashMap<String, String> cookieHeaders = new HashMap<>();
        cookieHeaders.put("Cookie", cookieString);
        return cookieHeaders;
    }

    /**
     * Matches the domain itself or any subdomain of it, ignoring case. A host that only ends in
     * the same letters without the dot does not match. A null url, or a url with no host, gives
     * false.
     */
    private boolean isCfaHost(String url) {
        if (url == null) return false;
        String host = Uri.parse(url).getHost();
        if (host == null) return false;
        host = host.toLowerCase();
        return host.equals("cfahome.com") || host.endsWith(".cfahome.com");
    }

    /**
     * Besides testing the url, this records it in pdfUrl and refreshes the menu so the download
     * item appears. A later non-PDF url clears pdfUrl to empty, but only once it has been set. The
     * .pdf suffix test is case-sensitive, and a url with a query after .pdf does not match. Urls
     * on the domain's login host are never treated as PDFs.
     */
    private boolean isPdfUrl(String url) {
        boolean result = url.endsWith(".pdf") && !url.toLowerCase().startsWith("https://login.cfahome.com");
        SchooxUtils.logDebug("url:" + url + " ->" + result);
        if (result) {
            pdfUrl = url;
            invalidateOptionsMenu();
        } else {
            if (pdfUrl != null) {
                pdfUrl = "";
                invalidateOptionsMenu();
            }
        }
        return result;
    }

    private class CourseWebViewClient extends WebViewClient {
        /**
         * Restarts page timing if sendLectureProgress had reset it. It then copies the auth
         * cookies now held by the CookieManager into the preferences that buildCookieHeaders
         * reads, so later domain requests send them.
         */
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            if (pageStartTime == 0) pageStartTime = System.currentTimeMillis();
            HashMap<String, String> oamCookies = getOamCookies();
            if (oamCookies != null && oamCookies.keySet().size() > 0) {
                for (String key : oamCookies.keySet()) {
                    SharedPreferences cfaPrefs = SchooxUtils.getCfaPrefs(activity);
                    cfaPrefs.edit().putString(key, oamCookies.get(key)).apply();
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
            // With a popup open the title shows the loading url, otherwise the lecture title.
            if (popupViews != null) {
                getSupportActionBar().setTitle(url);
            } else {
                getSupportActionBar().setTitle(noLecture);
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            SchooxUtils.logDebug("challenge accepted!!");
            SchooxUtils.showSnackbar(activity, SchooxUtils.translate("This page requires authentication"));
            handler.cancel();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // This callback also fires for failed subresources, so one failed image hides the bar
            // even while the page is still loading.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        @TargetApi(21)
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Domain requests get the cookie header added to their header map. The default result
            // is then returned, which leaves loading to the WebView.
            if (isCfaHost(request.getUrl().toString())) {
                HashMap<String, String> cookies = buildCookieHeaders();
                request.getRequestHeaders().putAll(cookies);
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        @TargetApi(21)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Checks run in a fixed order: intent urls, the postback url, domain links sent to a
            // Custom Tab, and then loading with or without cookies. Each earlier check that
            // matches returns before the later ones run.
            super.shouldOverrideUrlLoading(view, request);
            SchooxUtils.logDebug("url:" + request.getUrl());
            if (request.getUrl().toString().startsWith("intent://")) {
                try {
                    Context context = view.getContext();
                    Intent intent = Intent.parseUri(request.getUrl().toString(), Intent.URI_INTENT_SCHEME);

                    if (intent != null) {
                        // only let the page reach browsable activities
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and selector stops the url from naming a specific
                        // activity, so only a browsable activity that resolves by category can
                        // open it.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        view.stopLoading();

                        PackageManager packageManager = context.getPackageManager();
                        // If no activity resolves, the page's browser_fallback_url extra is loaded
                        // instead. Either way the url is consumed by returning true.
                        ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (info != null) {
                            context.startActivity(intent);
                        } else {
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                            view.loadUrl(fallbackUrl);
                        }

                        return true;
                    }
                } catch (URISyntaxException e) {
                    SchooxUtils.logError(e);
                }

            }
            // Reaching the scorm postback url ends the activity. popupClosed is reset so later
            // scorm-engine back presses behave as on a fresh start.
            if (request.getUrl().toString().contains("scormEngine/postback.php")) {
                popupClosed = false;
                finish();
                return false;

            }
            String url = request.getUrl().toString();
            // Domain links that are not PDFs, seen before any PDF has been opened, go to a Custom
            // Tab. This test matches the domain anywhere in the url, unlike the host-only test in
            // isCfaHost.
            if (!isPdfUrl(url) && !pdfOpened && url.contains("cfahome.com")) {
                Uri uri = Uri.parse(url);
                CustomTabsIntent i = new CustomTabsIntent.Builder().build();
                i.launchUrl(activity, uri);
                return true;
            }
            if (isPdfUrl(url)) {
                pdfOpened = true;
            }
            HashMap<String, String> headers = buildCookieHeaders();
            // While popups are open, urls load into the top popup rather than the view that asked.
            // For non-domain urls only scorm lectures load explicitly, and returning false lets
            // the WebView continue with its own load as well.
            if (popupViews != null) {
                getSupportActionBar().setTitle(request.getUrl().toString());
                SchooxUtils.logDebug("Load url in popup");
                if (!isCfaHost(url)) {
                    SchooxUtils.logDebug("NOT SEND COOKIES");
                    if (lectureType != null && lectureType.equals("scorm"))
                        popupViews.get(popupViews.size() - 1).loadUrl(url);
                    return false;
                } else {
                    SchooxUtils.logDebug("SEND COOKIES");
                    SchooxUtils.logDebug("url popup:" + url);
                    popupViews.get(popupViews.size() - 1).loadUrl(url, headers);
                }
            } else {
                SchooxUtils.logDebug("Load url in webview");
                // The main view sends cookies only to domain hosts.
                if (isCfaHost(url)) {
                    SchooxUtils.logDebug("SEND COOKIES");
                    view.loadUrl(url, headers);
                } else {
                    SchooxUtils.logDebug("NOT SEND COOKIES");
                    view.loadUrl(url);
                }
            }

            return false;
        }
    }

    /**
     * Downloads a PDF in the background into the app's external files directory while showing live
     * size text. On success it shows the file in the PDF view in place of the web view.
     */
    private class PdfDownloadTask extends AsyncTask<String, String, String> {

        String downloadUrl;
        boolean cancelled = false;
        /**
         * Written by the background thread and read by runnables posted to the main thread. Each
         * runnable shows whatever value it finds when it runs.
         */
        private int downloadedKb;

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // s is the saved file path on success and null on any failure.
            downloading = false;
            progressText.setVisibility(View.GONE);
            if (s != null) {
                SchooxUtils.logDebug("PDF downloaded and ready to display");
                File filePdf = new File(s);
                // The PDF view covers the web view, and onBackPressed swaps them back.
                pdfView.setVisibility(View.VISIBLE);
                pdfView.bringToFront();
                webView.setVisibility(View.GONE);
                pdfView
                        .fromFile(filePdf)
                        .enableSwipe(true)
                        .swipeHorizontal(false)
                        .enableDoubletap(true)
                        .defaultPage(0)
                        .onLoad(new com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener() {
                            @Override
                            public void loadComplete(int pageCount) {
                                SchooxUtils.logDebug("Total pages:" + pageCount);
                            }
                        })
                        .onPageChange(new com.github.barteksc.pdfviewer.listener.OnPageChangeListener() {
                            @Override
                            public void onPageChanged(int p, int pageCount) {
                                SchooxUtils.logDebug("Page change:" + p + "/" + pageCount);
                            }
                        })

                        .onError(new com.github.barteksc.pdfviewer.listener.OnErrorListener() {
                            @Override
                            public void onError(Throwable t) {

                            }
                        })
                        .onPageError(new com.github.barteksc.pdfviewer.listener.OnPageErrorListener() {
                            @Override
                            public void onPageError(int page, Throwable t) {

                            }
                        })
                        .enableAnnotationRendering(false)
                        .password(null)
                        .scrollHandle(null)
                        .enableAntialiasing(true)
                        .spacing(10)
                        .load();

            } else {
                SchooxUtils.logDebug("Download failed. Please try again");
                // On failure the web view stays in place and the progress text shows the error
                // instead of a size.
                progressText.setText(SchooxUtils.translate("Download failed. Please try again"));
                progressText.setVisibility(View.VISIBLE);
                pdfView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // downloading stays true from here until onPostExecute runs.
            downloading = true;
            SchooxUtils.logDebug("Download STARTED!");
            SchooxUtils.showSnackbar(WebsiteViewLollipop.this, SchooxUtils.translate("File is loading.."));
        }

        @Override
        protected String doInBackground(String... strings) {
            int count;
            FileOutputStream output = null;
            InputStream input = null;
            try {
                downloadUrl = strings[0];
                URL url = new URL(downloadUrl);
                HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                // Only domain downloads carry the cookie header. Others go out without it.
                if (isCfaHost(downloadUrl)) {
                    HashMap<String, String> headers = buildCookieHeaders();
                    Set<String> keys = headers.keySet();
                    for (String key : keys) {
                        connection.setRequestProperty(key, headers.get(key));
                    }
                }
                connection.connect();
                final int contentLength = connection.getContentLength();
                // Download the file
                String path = getExternalFilesDir(null) + "/PDF_" + new Random(System.currentTimeMillis()).nextInt() % 1000 + ".pdf";
                File f = new File(path);
                output = new FileOutputStream(f);
                input = connection.getInputStream();
                // Reads in 1 KB chunks. A progress update is posted to the main thread after every
                // chunk.
                byte[] data = new byte[1024];
                downloadedKb = 0;
                final Handler mainHandler = new Handler(getMainLooper());
                long downloadedBytes = 0;
                while ((count = input.read(data)) != -1) {
                    // Write data to file
                    output.write(data, 0, count);

                    // Publish the progress
                    // Progress counts all bytes read so far and shows them in whole kilobytes.
                    downloadedBytes += count;
                    downloadedKb = (int) (downloadedBytes / 1024);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The text appears only after more than 100 KB has arrived, so small
                            // files finish without showing it.
                            if (downloadedKb > 100)
                                progressText.setVisibility(View.VISIBLE);
                            String sizeString = "";
                            // contentLength is in bytes; it is shown as MB above one megabyte and
                            // as KB otherwise. It is -1 when the server sends no length,
                            // and then no total is shown.
                            if (contentLength > 1024 * 1024) {
                                sizeString = " / " + String.format("%.2f", contentLength / (1024.0 * 1024.0)) + " MB";
                            } else if (contentLength > 2) {
                                sizeString = " / " + (contentLength / 1024) + " KB";
                            }
                            // Below 1024 KB the count shows in whole KB. From there it shows in
                            // MB, so 1536 KB reads 1.50 MB.
                            if (downloadedKb < 1024) {

                                progressText.setText("Loading file...\n" + downloadedKb + " KB " + sizeString);
                            } else {
                                progressText.setText("Loading file...\n" + String.format("%.2f", downloadedKb / 1024.0) + " MB " + sizeString);

                            }
                        }
                    });
                }
                SchooxUtils.logDebug("Total downloaded:" + downloadedKb + "KB");
                // Streams are closed only after the whole body has been written, before the path
                // is returned.
                output.close();
                input.close();

                return path;
            } catch (Exception e) {
                // Any failure closes whichever stream was opened and falls through to return null,
                // which onPostExecute reports as a failed download. A partly written file stays on
                // disk.
                if (output != null) {
                    try {
                        output.close();
                    } catch (Exception exception) {
                        SchooxUtils.logError(exception);
                    }
                }

                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception exception) {
                        SchooxUtils.logError(exception);
                    }
                }
                SchooxUtils.logError(e);
            }
            return null;
        }
    }

    /**
     * Sends a lecture progress request and broadcasts the parsed result as "update-lecture" for
     * listeners elsewhere in the app.
     */
    private class LectureProgressTask extends AsyncTask<String, Void, LectureProgress> {
        @Override
        protected LectureProgress doInBackground(String... args) {
            try {
                // args[0] is the endpoint and args[1] the query string starting with "?". They are
                // joined as they are.
                String url = args[0] + args[1];
                SchooxUtils.logDebug(url);
                String jsonString = ApiClient.INSTANCE.executeGet(activity, url, true);
                SchooxUtils.logDebug("RESPONSE:" + jsonString);

                return LectureProgress.fromJsonString(jsonString);
            } catch (NullPointerException exception) {
                SchooxUtils.logError(exception);
                return null;
            }
        }

        @Override
        protected void onPostExecute(LectureProgress progress) {
            if (progress == null) {
                SchooxUtils.showNetworkError(activity);
                return;
            }
            Intent intent = new Intent("update-lecture");
            intent.putExtra("progressObject", progress);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    /**
     * Collects the auth cookies the WebView holds for seven forms of the domain's host names and
     * urls. Only cookies whose names contain oamauth or oam_id, ignoring case, are kept, under
     * their names as written. For example, "x=1; OAM_ID=abc" keeps only OAM_ID mapped to abc.
     * Because the same cookie can come from several forms, a later copy overwrites an earlier one.
     */
    public HashMap<String, String> getOamCookies() {
        SchooxUtils.logDebug("GET COOKIES");
        HashMap<String, String> result = new HashMap<>();

        // A form with no cookies makes getCookie return null, and concatenation turns that into
        // the text "null". Having no "=", it is skipped below.
        String cookie = cookieManager.getCookie("cfahome.com") + ";" + cookieManager.getCookie("login.cfahome.com") + ";" + cookieManager.getCookie("www.cfahome.com") + ";" + cookieManager.getCookie("https://login.cfahome.com") + ";" + cookieManager.getCookie("https://www.cfahome.com") + ";" + cookieManager.getCookie("https://m.cfahome.com") + ";" + cookieManager.getCookie("m.cfahome.com");
        if (cookie == null) return result;
        String[] cookies = cookie.split(";");
        for (String rawCookie : cookies) {
            if (rawCookie.contains("=")) {
                // Splitting only on the first "=" keeps a value that holds "=" whole; a name with
                // nothing after "=" yields an empty value.
                String[] parts = rawCookie.trim().split("=", 2);
                if (parts[0].toLowerCase().contains("oamauth") || parts[0].toLowerCase().contains("oam_id")) {
                    result.put(parts[0], parts[1]);
                }
            }
        }

        return result;
    }

    @TargetApi(19)
    private class JsResponseCallback implements ValueCallback<String> {
        @Override
        public void onReceiveValue(String s) {
            SchooxUtils.logDebug("js response received!" + s);
        }
    }

    private void runJavascript(String js, ValueCallback<String> response) {
        // Before KitKat the script runs as a javascript: url, which returns nothing, so the
        // callback is never called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("javascript:" + js);
        } else {
            webView.evaluateJavascript(js, response);
        }
    }

    /**
     * Reports time spent since pageStartTime and then resets it to zero, so onPageFinished starts
     * the next period. startTime is sent in whole seconds and progTime in fractional seconds. For
     * example, a start of 123,456,789 ms and 10,500 ms elapsed send startTime=123456 and
     * progTime=10.5. When no period is running, both are 0. The flag chooses between the time-only
     * action and the full progress action.
     */
    public void sendLectureProgress(boolean sendTimeOnly) {
        final long startTime = pageStartTime;
        long pageTime = System.currentTimeMillis() - pageStartTime;
        if (pageStartTime == 0) {
            pageTime = 0;
        }
        pageStartTime = 0;
        if (sendTimeOnly) {
            new LectureProgressTask().execute(SchooxUtils.mobileApiUrl + "mobile/course_card.php", "?action=set_lecture_time_only&lectureId=" + lectureId + "&courseId=" + courseId + "&startTime=" + ((int) (startTime / 1000.0)) + "&progTime=" + (pageTime / 1000.0));

        } else {
            new LectureProgressTask().execute(SchooxUtils.mobileApiUrl + "mobile/course_card.php", "?action=set_lecture_progress&lectureId=" + lectureId + "&courseId=" + courseId + "&startTime=" + ((int) (startTime / 1000.0)) + "&progTime=" + (pageTime / 1000.0));

        }
    }

    @Override
    public AssetManager getAssets() {
        return this.getResources().getAssets();
    }

    @Override
    public void onBackPressed() {
        sendRefreshBroadcast();
        if (pdfView != null && pdfView.getVisibility() == View.VISIBLE) {
            pdfView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.bringToFront();
            return;
        }
        // Closes the newest popup, in the same way as onCloseWindow.
        if (popupViews != null) {
            SchooxUtils.logDebug("close pop up");
            WebView popup = popupViews.get(popupViews.size() - 1);
            popup.stopLoading();
            rootLayout.removeView(popup);
            popupViews.remove(popupViews.size() - 1);
            if (popupViews.isEmpty()) {
                popupViews = null;
                getSupportActionBar().setTitle(noLecture);
            }
            popup.destroy();
            popupClosed = true;
            return;
        }

        // For scorm-engine lectures the activity never goes back in page history. Once any popup
        // has been closed, back presses here do nothing until the postback url resets popupClosed.
        if (lectureType != null && lectureType.equals("scorm-engine")) {
            if (!popupClosed) super.onBackPressed();
            return;
        }


        // History navigation comes before the activity is finished.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        if (pendingTask != null) pendingTask.cancel(true);


        super.onBackPressed();
    }

    private boolean loadingFile = false;
    private boolean fileLoaded = false;
    /**
     * Set while PdfDownloadTask is running.
     */
    private boolean downloading = false;
    /**
     * Set when onStop blanks the page, so that onStart reloads the original url.
     */
    private boolean blankedOnStop = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toolbar is hidden in landscape to give the content the full height, and shown again
        // in portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toolbar.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            toolbar.setVisibility(View.VISIBLE);
        }
    }


    @SuppressLint("JavascriptInterface")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        activity = this;
        prefs = getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);


        setContentView(R.layout.website_view_lollipop);


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A first launch reads the intent extras, which must be present. Recreation reads the
        // saved bundle, except noAuth, which is always read from the intent because it is not
        // saved. Both paths start page timing now.
        if (savedInstanceState == null) {
            wall = getIntent().getExtras().getBoolean("wall");
            url = getIntent().getExtras().getString("url");
            lectureType = getIntent().getExtras().getString("lecture_type", "");
            path = getIntent().getExtras().getString("path");
            pageStartTime = System.currentTimeMillis();
            courseId = getIntent().getExtras().getInt("course_id");
            lectureId = getIntent().getExtras().getInt("lecture_id");
            sendGa = getIntent().getExtras().getString("sendGA", "");
            fullBrightness = getIntent().getExtras().getBoolean("fullBrightness", false);
            noLecture = getIntent().getExtras().getString("nolecture");
            noAuth = getIntent().getExtras().getBoolean("noAuth", false);
            brightness = 1;
        } else {
            wall = savedInstanceState.getBoolean("wall");
            url = savedInstanceState.getString("url");
            lectureType = savedInstanceState.getString("lecture_type");
            path = savedInstanceState.getString("path");
            pageStartTime = System.currentTimeMillis();
            sendGa = savedInstanceState.getString("sendGA");
            courseId = savedInstanceState.getInt("course_id");
            lectureId = savedInstanceState.getInt("lecture_id");
            noLecture = savedInstanceState.getString("nolecture");
            fullBrightness = savedInstanceState.getBoolean("makeItBright");
            brightness = savedInstanceState.getFloat("brightness", 1);
            noAuth = getIntent().getExtras().getBoolean("noAuth", false);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(noLecture);

        // For now this only logs and sets nothing.
        if (sendGa != null) {
            SchooxUtils.logDebug("lecture_type is null");
            if (sendGa.equals("content")) {
                SchooxUtils.logDebug("library playing");


            }
        }


        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        pdfView = (PDFView) activity.findViewById(R.id.pdf_view);

        webView = (WebView) findViewById(R.id.web_view);

        cookieManager = CookieManager.getInstance();

        progressText = (TextView) findViewById(R.id.progress_text);
        progressText.setVisibility(View.GONE);


        SchooxUtils.logDebug(url);
        configureWebView(webView, false);
        // Request headers come from ApiClient.buildHeaders. Its flag is true when noAuth is set or
        // the url is not an auth host. The cookie header is added last, so it replaces any Cookie
        // entry buildHeaders put in.
        HashMap<String, String> headers = ApiClient.buildHeaders(activity, noAuth || !WebsiteViewLollipopPreventFF.isAuthHost(url));
        headers.putAll(buildCookieHeaders());
        webView.loadUrl(url, headers);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.website_view_menu, menu);


        // isPdfUrl calls invalidateOptionsMenu, which runs this method again, so the download item
        // follows pdfUrl as it changes.
        if (pdfUrl == null || pdfUrl.isEmpty()) {
            menu.findItem(R.id.action_download_pdf).setIcon(SchooxUtils.tintDrawable(Application_Schoox.getInstance(), R.drawable.ic_download, SchooxUtils.getTextColor())).setVisible(false);
        } else {
            menu.findItem(R.id.action_download_pdf).setIcon(SchooxUtils.tintDrawable(Application_Schoox.getInstance(), R.drawable.ic_download, SchooxUtils.getTextColor())).setVisible(true);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The main view is stopped and detached before destroy is called.
        webView.stopLoading();
        rootLayout.removeView(webView);
        webView.removeAllViews();
        webView.destroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_download_pdf) {
            // Check if we have write permission
            if (PermissionHelper.requestPermission(this, 1)) {
                SchooxUtils.downloadFile(Application_Schoox.getInstance(), pdfUrl, "PDF_download_" + org.apache.commons.lang3.RandomStringUtils.randomAlphanumeric(4), "pdf", false);
            }
            return true;
        } else if (id == android.R.id.home) {
            // Calling the superclass directly skips this class's back handling: the refresh
            // broadcast, the PDF view, popups and history.
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {

        // Each lecture type asks the page script to pause through mobilePause. Website, document
        // and image lectures also send full progress, and scorm lectures send time only.
        // lectureType defaults to an empty string from the extras, which matches no branch.
        if (wall) {
            SchooxUtils.logDebug("wall");
        } else if (lectureType.equals("youtube") || lectureType.equals("vimeo")) {
            runJavascript("mobilePause();", new JsResponseCallback());

        } else if (lectureType.equals("website") || lectureType.equals("document")) {
            runJavascript("mobilePause();", new JsResponseCallback());
            sendLectureProgress(false);

        } else if (lectureType.equals("scorm")) {
            sendLectureProgress(true);
        } else if (lectureType.equals("schooxvideo")) {
            runJavascript("mobilePause();", new JsResponseCallback());

        } else if (lectureType.equals("limelight")) {
            // The script defines check but calls only mobilePause. When the result comes back, the
            // course data for courseId is refreshed.
            runJavascript("function check(){if(ajax_finished) return 'true'; setTimeout(check,1000);} mobilePause();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    CourseCardUpdater.updateCourse(courseId);
                }
            });
        } else if (lectureType.equals("brightcove")) {
            runJavascript("mobilePause();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        } else if (lectureType.equals("image")) {
            runJavascript("mobilePause();", new JsResponseCallback());
            sendLectureProgress(false);
            // Puts back the brightness that onStart saved before forcing full brightness.
            WindowManager.LayoutParams layoutpars = getWindow().getAttributes();
            layoutpars.screenBrightness = brightness;
            getWindow().setAttributes(layoutpars);
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SchooxUtils.downloadFile(Application_Schoox.getInstance(), pdfUrl, "PDF_download_" + org.apache.commons.lang3.RandomStringUtils.randomAlphanumeric(4), "pdf", false);

                }
                break;
            }
        }
    }


    /**
     * Saves the launch values that onCreate reads back on recreation. noAuth and pageStartTime are
     * not saved; onCreate rereads the first and restarts the second.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putString("path", path);
        savedInstanceState.putString("url", url);
        savedInstanceState.putInt("lecture_id", lectureId);
        savedInstanceState.putInt("course_id", courseId);
        savedInstanceState.putString("lecture_type", lectureType);
        savedInstanceState.putBoolean("wall", wall);
        savedInstanceState.putString("nolecture", noLecture);
        savedInstanceState.putString("sendGA", sendGa);
        savedInstanceState.putFloat("brightness", brightness);
        savedInstanceState.putBoolean("makeItBright", fullBrightness);

    }


    @Override
    public void onStart() {

        super.onStart();
        // The page blanked by onStop is reloaded from the start url with fresh headers. It does
        // not return to the page the user had reached.
        if (blankedOnStop) {
            blankedOnStop = false;
            webView.onResume();
            HashMap<String, String> headers = ApiClient.buildHeaders(activity, noAuth || !WebsiteViewLollipopPreventFF.isAuthHost(url));
            headers.putAll(buildCookieHeaders());
            webView.loadUrl(url, headers);
        }
        // Image lectures and fullBrightness launches save the current window brightness and then
        // force it to full. A saved value of -1 means no override, so putting it back returns the
        // window to the system setting.
        if (lectureType.equals("image") || fullBrightness) {
            WindowManager.LayoutParams layoutpars = getWindow().getAttributes();
            //Set the brightness of this window
            brightness = layoutpars.screenBrightness;

            layoutpars.screenBrightness = 1;
            //Apply attribute changes to this window
            getWindow().setAttributes(layoutpars);
        }
    }

    @Override
    public void onStop() {

        try {
            // Loading a blank page and pausing the WebView stops media and scripts while the
            // activity is hidden. A NullPointerException from a missing view is ignored so
            // super.onStop still runs.
            webView.stopLoading();
            webView.loadUrl("about:blank");
            webView.onPause();
            blankedOnStop = true;
        } catch (NullPointerException ignored) {
        }
        super.onStop();
        // The step attempt is ended only when both lecture and course ids are known.
        if (lectureId != 0 && courseId != 0)
            new EndStepAttemptTask(this, courseId, lectureId).execute();

    }


    /**
     * Tells the home page to refresh when the user leaves or steps back.
     */
    private void sendRefreshBroadcast() {
        Intent intent = new Intent(HomePageFragment.updateHomePageAction);
        intent.putExtra("refresh", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
