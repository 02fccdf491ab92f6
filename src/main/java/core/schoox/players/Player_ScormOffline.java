/*
 * Plays a downloaded SCORM course from local files in a WebView and reports the learner's results
 * once the course reaches its results page. On creation it reads the lecture, course and
 * registration data from the launch intent or from saved state. When online and a marker file is
 * in the course folder, it downloads a fresh player configuration before loading the local launch
 * page. On the offline results page it reads the runtime data from the page's localStorage and
 * either queues it through the offline sync manager or posts it to the engine; a post is followed
 * by a lecture-progress request whose answer is broadcast and copied into stored download records.
 */
package core.schoox.players;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.lifecycle.ViewModelProviders;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.course_card.LectureProgress;
import core.schoox.db.offline.CourseSummary;
import core.schoox.db.offline.Database_Offline;
import core.schoox.db.offline.LectureSync;
import core.schoox.db.offline.OfflineDao;
import core.schoox.db.offline.OfflineLecture;
import core.schoox.db.offline.OfflineSyncManager;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch values live in fields because the web clients and request callbacks run later, on other
 * events, and read them from there instead of taking them as arguments.
 */
public class Player_ScormOffline extends SchooxActivity {

    private long lectureId;
    private long courseId;
    private String registrationId;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Value of the "nolecture" extra; it is only passed to setupToolbar and kept across
     * recreation.
     */
    private String noLecture;
    /**
     * Root folder of the unpacked course on disk; launchUrl and courseDir are both built from it
     * in onCreate.
     */
    private String fileUrl;
    private String launchUrl;
    private String courseDir;
    /**
     * When true, results are saved locally even while a connection exists.
     */
    private boolean openFromDownloads;
    private OfflinePlayerViewModel viewModel;
    /**
     * Used only inside UpdateOfflineProgressTask, off the main thread.
     */
    private OfflineDao offlineDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.player_scorm_offline);
        viewModel = ViewModelProviders.of(this).get(OfflinePlayerViewModel.class);
        offlineDao = Database_Offline.getInstance(Application_Schoox.getInstance()).offlineDao();
        // On a first launch the values come from the intent extras, and after recreation from the
        // bundle written in onSaveInstanceState with the same keys; the launching intent must
        // carry extras, because getExtras() is dereferenced directly.
        if (savedInstanceState == null) {
            registrationId = getIntent().getExtras().getString("registrationId");
            noLecture = getIntent().getExtras().getString("nolecture");
            fileUrl = getIntent().getExtras().getString("fileUrl");
            lectureId = getIntent().getExtras().getLong("lectureId");
            courseId = getIntent().getExtras().getLong("courseId");
            openFromDownloads = getIntent().getExtras().getBoolean("openFromDownloads");
        } else {
            registrationId = savedInstanceState.getString("registrationId");
            noLecture = savedInstanceState.getString("nolecture");
            fileUrl = savedInstanceState.getString("fileUrl");
            lectureId = savedInstanceState.getLong("lectureId");
            courseId = savedInstanceState.getLong("courseId");
            openFromDownloads = savedInstanceState.getBoolean("openFromDownloads");
        }

        // For fileUrl "/data/c1" this gives launchUrl
        // "/data/c1/course/modern.html?playerConfUrl=configuration.js" and courseDir
        // "/data/c1/course/".
        launchUrl = fileUrl + "/course/modern.html?playerConfUrl=configuration.js";
        courseDir = fileUrl + "/course/";
        setupToolbar(noLecture);
        progressBar = findViewById(ViewIds.progressBar);
        // The bar stays visible until a page finishes, a load error occurs or the configuration
        // request reports back.
        progressBar.setVisibility(View.VISIBLE);
        // The marker file means the player configuration has to be fetched again before launching
        if (SchooxUtils.isOnline()) {
            if (new File(courseDir + "schooxExpiration.txt").exists()) {
                // loadPlayer runs only after a non-null successful fetch, so on error the WebView
                // is never set up; offline launches and launches without the marker use the
                // configuration already in the folder.
                fetchConfiguration(registrationId, courseDir);
            } else loadPlayer();
        } else loadPlayer();
    }

    /**
     * Fallback for onBackPressed when TriggerReturnToLMS gives an empty result; it calls the
     * legacy variant and closes the activity only when that result is also null or empty,
     * otherwise the activity stays open.
     */
    private void returnToLms() {
        webView.evaluateJavascript("window.Control.TriggerLegacyReturnToLMS()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                SchooxUtils.logDebug("TriggerLegacyReturnToLMS: " + s);
                if (StringUtils.isNullOrEmpty(s)) finish();
            }
        });
    }

    /**
     * Builds a new LectureSync record for the current user, hands it to OfflineSyncManager and
     * closes the activity; every local-save path in this class ends here.
     */
    private void saveOfflineProgressAndFinish(long lectureId, long courseId, long viewCount, String type, String registrationId, String legacyData) {
        LectureSync lectureSync = new LectureSync();
        lectureSync.setLectureId(lectureId);
        lectureSync.setCourseId(courseId);
        lectureSync.setUserId(SchooxUtils.getUserId());
        // The record is new, so the stored count is its initial count plus viewCount; every caller
        // in this class passes 1.
        lectureSync.setAdditionalViewCount(lectureSync.getAdditionalViewCount() + viewCount);
        lectureSync.setLastAttempt(System.currentTimeMillis());
        lectureSync.setType(type);
        // legacyData is the runtime value exactly as evaluateJavascript returned it, so it is kept
        // in its JSON-encoded form.
        lectureSync.setExtraData(legacyData);
        lectureSync.setRegistrationId(registrationId);
        lectureSync.setScormSynced(0);
        OfflineSyncManager.getInstance().saveLecture(lectureSync);
        finish();
    }

    /**
     * Reached either directly from onCreate or from the success callback of fetchConfiguration, so
     * webView is null until one of those paths runs.
     */
    private void loadPlayer() {
        webView = findViewById(ViewIds.webView);

        // JavaScript is needed both by the course player and by the evaluateJavascript calls that
        // read results and trigger the return to the LMS.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAppCachePath(this.getCacheDir().getPath());
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // DOM storage must be on because the results are read back from window.localStorage.
        webView.getSettings().setDomStorageEnabled(true);
        // Multiple windows must be supported for window.open calls from the course to reach
        // onCreateWindow below.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // Pop-up windows are shown in a child WebView added on top of the player
                WebView newWebView = new WebView(Player_ScormOffline.this);
                newWebView.getSettings().setJavaScriptEnabled(true);
                newWebView.setWebChromeClient(this);
                newWebView.setWebViewClient(new WebViewClient());
                newWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // These params replace the LinearLayout params set two lines above; the child view
                // is added inside the player WebView itself.
                params.addRule(RelativeLayout.BELOW, ViewIds.header);
                newWebView.setLayoutParams(params);
                webView.addView(newWebView);
                // The new WebView must be placed in the transport and the message sent, or the
                // page's window.open gets no window; returning true reports that a window was
                // created.
                final WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int quProgress) {
                // WebView reports progress from 0 to 100, so the bar leaves indeterminate mode to
                // show real values.
                progressBar.setIndeterminate(false);
                progressBar.setProgress(quProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                SchooxUtils.logDebug("SCORM: onPageFinished url is = " + url);
                // Detection is by substring, so any URL containing the results page name starts
                // the result handling, each time such a page finishes loading.
                if (url.contains("offline-results.html")) {
                    // The configuration value is only logged and plays no part in the result
                    // handling.
                    view.evaluateJavascript("window.localStorage.configurationJs", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            SchooxUtils.logDebug("PlayerConfig: " + s);
                        }
                    });
                    // evaluateJavascript returns the value JSON-encoded, so a stored string
                    // arrives wrapped in quotes; SubmitResultsTask relies on this when it inserts
                    // the value raw into its JSON body.
                    view.evaluateJavascript("window.localStorage.runtimeXml", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            SchooxUtils.logDebug("RuntimeXml: " + s);
                            // An empty result closes the activity without saving anything; a
                            // non-empty one is saved locally when offline or opened from
                            // downloads, and posted to the engine otherwise.
                            if (!StringUtils.isNullOrEmpty(s)) {
                                progressBar.setIndeterminate(false);

                                // Without a connection the results are stored locally
                                if (!SchooxUtils.isOnline()) {
                                    saveOfflineProgressAndFinish(lectureId, courseId, 1, "scorm", registrationId, s);
                                } else {
                                    // Lectures opened from downloads are stored locally as well
                                    if (openFromDownloads) {
                                        saveOfflineProgressAndFinish(lectureId, courseId, 1, "scorm", registrationId, s);
                                    } else {
                                        // Only the online, not-from-downloads case reaches the
                                        // engine directly.
                                        submitResults(registrationId, s);
                                    }
                                }
                            } else {
                                finish();
                            }
                        }
                    });
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                SchooxUtils.logDebug("SCORM: onPageStarted url is = " + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors are logged and the bar hidden; no message is shown and the load is
                // not retried.
                SchooxUtils.logDebug("SCORM: launch error" + failingUrl + " :: " + description);
                super.onReceivedError(view, errorCode, description, failingUrl);
                progressBar.setVisibility(View.GONE);
            }
        });


        // The query string points the player at configuration.js relative to the launch page,
        // which is the file fetchConfiguration names.
        webView.loadUrl("file:///" + launchUrl);
    }

    /**
     * Requests the player configuration for one registration; fetchConfiguration passes the course
     * folder as the second constructor argument, which becomes courseUrl.
     */
    private class FetchConfigurationTask extends ApiClient.RequestTask {
        private String registrationId, courseUrl;

        FetchConfigurationTask(ApiClient.RequestCallback callback, String launchUrl, String registrationId) {
            super(callback);
            this.courseUrl = launchUrl;
            this.registrationId = registrationId;
        }

        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, String> params = new HashMap<>();
            params.put("registrationId", registrationId);
            params.put("includeRegistration", "true");
            params.put("forOffline", "true");
            params.put("isTracking", "true");
            // Passes the engine's configuration endpoint, the four flags, the course folder and
            // the file name configuration.js to downloadCourseFile and returns its string as the
            // task result.
            return ApiClient.INSTANCE.downloadCourseFile(SchooxUtils.scormEngineUrl + "api/v2/player/configuration", courseUrl, "configuration.js", params);
        }
    }

    /**
     * Posts the runtime data collected from the page to the engine's results endpoint.
     */
    private class SubmitResultsTask extends ApiClient.RequestTask {
        private String legacyData, registrationId;

        public SubmitResultsTask(ApiClient.RequestCallback callback, String registrationId, String legacyData) {
            super(callback);
            this.registrationId = registrationId;
            this.legacyData = legacyData;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // registrationId goes inside quotes while legacyData is inserted raw, so legacyData
            // must already be a JSON value; for registrationId "r1" and legacyData "\"<x/>\"" the
            // body ends with "legacyData":"<x/>"}.
            String object = "{\"registrationId\":\"" + registrationId + "\",\"instance\":\"0\",\"sequence\":\"0\",\"isExitPlayer\":\"true\",\"legacyData\":" + legacyData + "}";
            return ApiClient.INSTANCE.postJson(SchooxUtils.scormEngineUrl + "api/v2/player/results", object);
        }
    }

    /**
     * The callbacks route the outcome: with no connection, a null error or a null JSON answer the
     * results are saved locally; a non-null error or JSON answer while online leads to
     * sendLectureProgress with one view.
     */
    private void submitResults(String registrationId, String legacyData) {
        new SubmitResultsTask(new ApiClient.RequestCallback() {
            @Override
            public void onStarted() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String error) {
                if (!SchooxUtils.isOnline()) {
                    saveOfflineProgressAndFinish(lectureId, courseId, 1, "scorm", registrationId, legacyData);
                } else {
                    if (error == null) {
                        saveOfflineProgressAndFinish(lectureId, courseId, 1, "scorm", registrationId, legacyData);
                    } else sendLectureProgress(lectureId, courseId, 1, "scorm");
                }
            }

            @Override
            public void onSuccess(JSONObject json) {
                if (!SchooxUtils.isOnline()) {
                    saveOfflineProgressAndFinish(lectureId, courseId, 1, "scorm", registrationId, legacyData);
                } else {
                    if (json == null) {
                        saveOfflineProgressAndFinish(lectureId, courseId, 1, "scorm", registrationId, legacyData);
                    } else sendLectureProgress(lectureId, courseId, 1, "scorm");
                }
            }

            @Override
            public void onFinished() {
                progressBar.setVisibility(View.VISIBLE);
            }
        }, registrationId, legacyData).execute();
    }

    /**
     * On a non-null success the marker file is removed so later online launches skip this fetch,
     * and the player is loaded; on error or a null answer a network error is shown and the player
     * stays unloaded.
     */
    private void fetchConfiguration(String registrationId, String courseDir) {
        new FetchConfigurationTask(new ApiClient.RequestCallback() {
            @Override
            public void onStarted() {
                progressBar.setIndeterminate(true);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String error) {
                progressBar.setVisibility(View.GONE);
                SchooxUtils.showNetworkError(Player_ScormOffline.this);
            }

            @Override
            public void onSuccess(JSONObject json) {
                progressBar.setVisibility(View.GONE);
                if (json != null) {
                    try {
                        // The field courseDir holds the same folder that was passed in as the
                        // parameter.
                        File file1 = new File(Player_ScormOffline.this.courseDir + "schooxExpiration.txt");
                        if (file1.exists()) {
                            file1.delete();
                        }
                    } catch (Exception exc) {
                        SchooxUtils.logError(exc);
                    }
                    loadPlayer();
                } else {
                    SchooxUtils.showNetworkError(Player_ScormOffline.this);
                }
            }

            @Override
            public void onFinished() {
                progressBar.setIndeterminate(true);
                progressBar.setVisibility(View.VISIBLE);
            }
        }, courseDir, registrationId).execute();
    }

    /**
     * Reports the view count of one lecture to the course-card endpoint with courseId in the query
     * string; for lectureId 12, courseId 5 and one view the body holds stats with a single entry
     * carrying lectureId 12, type "scorm" and viewCount 1.
     */
    private class SetLectureProgressTask extends ApiClient.RequestTask {
        private long lectureId;
        private long courseId;
        private long viewCount;
        private String type;

        public SetLectureProgressTask(ApiClient.RequestCallback callback, long lectureId, long courseId, long viewCount, String type) {
            super(callback);
            this.lectureId = lectureId;
            this.courseId = courseId;
            this.viewCount = viewCount;
            this.type = type;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String url = SchooxUtils.mobileApiUrl + "mobile/course_card.php?action=set_lecture_progress_batch&courseId=" + courseId;
            JSONObject object = new JSONObject();
            JSONObject stat = new JSONObject();
            JSONArray stats = new JSONArray();
            try {
                stat.put("lectureId", lectureId);
                stat.put("type", type);
                stat.put("viewCount", viewCount);
                stats.put(stat);
                object.put("stats", stats);
            } catch (JSONException exc) {
                SchooxUtils.logError(exc);
            }
            return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, object.toString(), true);
        }
    }

    /**
     * After the engine submission, sends one view for the lecture and, on success, broadcasts the
     * new progress and updates stored downloads before closing.
     */
    private void sendLectureProgress(long lectureId, long courseId, long viewCount, String type) {
        new SetLectureProgressTask(new ApiClient.RequestCallback() {
            @Override
            public void onStarted() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String error) {
                // The activity closes after the message and no local record is saved on this path.
                SchooxUtils.showNetworkError(Player_ScormOffline.this);
                finish();
            }

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    // Recreating the marker means the next online launch of this course fetches
                    // the configuration again before playing.
                    File file1 = new File(courseDir + "schooxExpiration.txt");
                    if (!file1.exists()) {
                        file1.createNewFile();
                    }
                    CourseSummary courseSummary = null;
                    List<LectureProgress> lectureProgressList = new ArrayList<>();

                    // Both keys are optional; a missing key leaves courseSummary null or the list
                    // empty, and a null json throws here and lands in the catch below.
                    JSONObject courseObj = json.optJSONObject("courseProgress");
                    if (courseObj != null) {
                        courseSummary = CourseSummary.fromJson(courseObj);
                    }

                    JSONArray lecturesObj = json.optJSONArray("lectureProgress");
                    if (lecturesObj != null) {
                        for (int i = 0; i < lecturesObj.length(); i++) {
                            lectureProgressList.add(LectureProgress.fromJson(lecturesObj.getJSONObject(i)));
                        }
                    }

                    LectureProgress lectureProgress = new LectureProgress();
                    // With entries, the first one is broadcast and also copied into the stored
                    // downloads; with none, a fresh object carrying the ids and the reload flag is
                    // broadcast instead.
                    if (!lectureProgressList.isEmpty()) {
                        lectureProgress = lectureProgressList.get(0);
                        new UpdateOfflineProgressTask(lectureProgress).execute();
                    } else {
                        lectureProgress.setLectureId((int) courseId);
                        lectureProgress.setLectureId((int) lectureId);
                        lectureProgress.setReloadCourseCard(true);
                    }

                    if (courseSummary != null) {
                        lectureProgress.setCourseProgress((int) courseSummary.courseProgress);
                        lectureProgress.setCourseTotalTime(courseSummary.courseTotalTime);
                    }

                    // Receivers listen for the local "update-lecture" action and read the progress
                    // from the "progressObject" extra.
                    Intent intent = new Intent("update-lecture");
                    intent.putExtra("progressObject", lectureProgress);
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(Player_ScormOffline.this).sendBroadcast(intent);
                } catch (Exception exc) {
                    SchooxUtils.logError(exc);
                    SchooxUtils.showNetworkError(Player_ScormOffline.this);
                }
                // The activity closes whether or not the response could be parsed.
                finish();
            }

            @Override
            public void onFinished() {
                progressBar.setVisibility(View.GONE);
            }
        }, lectureId, courseId, viewCount, type).execute();
    }

    /**
     * webView is still null while the configuration fetch is pending or after it failed, so the
     * activity simply closes.
     */
    @Override
    public void onBackPressed() {
        if (webView == null) {
            finish();
            return;
        }

        // A non-empty result from TriggerReturnToLMS closes the activity; an empty one falls back
        // to the legacy trigger in returnToLms.
        webView.evaluateJavascript("window.Control.TriggerReturnToLMS()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                SchooxUtils.logDebug("TriggerReturnToLMS: " + s);
                if (!StringUtils.isNullOrEmpty(s)) finish();
                else returnToLms();
            }
        });
    }

    /**
     * Keys must match those read back in onCreate, or recreated activities lose their launch
     * values.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("registrationId", registrationId);
        outState.putString("nolecture", noLecture);
        outState.putString("fileUrl", fileUrl);
        outState.putLong("lectureId", lectureId);
        outState.putLong("courseId", courseId);
        outState.putBoolean("openFromDownloads", openFromDownloads);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up button follows the same return-to-LMS path as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the received lecture progress into the stored downloads of this lecture.
     */
    public class UpdateOfflineProgressTask extends AsyncTask<Void, Void, List<OfflineLecture>> {

        private LectureProgress lectureProgress;

        public UpdateOfflineProgressTask(LectureProgress lectureProgress) {
            this.lectureProgress = lectureProgress;
        }

        @Override
        protected List<OfflineLecture> doInBackground(Void... voids) {
            // Runs on the background thread because it uses the DAO; the query is keyed by the
            // outer lectureId field and the current member id.
            List<OfflineLecture> mOfflineList = offlineDao.getDownloadsByCourse(lectureId, Application_Schoox.getInstance().getMemberId());
            if (!mOfflineList.isEmpty()) {
                List<OfflineLecture> newList = new ArrayList<>();
                for (OfflineLecture offlineLecture : mOfflineList) {
                    // The lecture progress value is truncated to an int and stored as the page
                    // count.
                    offlineLecture.setPageCount((int) lectureProgress.getLectureProgress());
                    offlineLecture.setDuration(lectureProgress.getLectureTime());
                    // The attempt count is derived from the stored last page and the new page
                    // count as a percentage; lastPage 40 and pageCount 75 give 3000 / 100 = 30.
                    offlineLecture.setAttemptCount(offlineLecture.getLastPage() * offlineLecture.getPageCount() / 100);
                    newList.add(offlineLecture);
                }
                // The whole updated list is written back in one call, and the write is skipped
                // when no downloads match.
                offlineDao.insertDownloads(newList);
            }
            return mOfflineList;
        }
    }
}
