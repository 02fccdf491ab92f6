/*
 * Shows a lecture in a WebView and, for Limelight players, keeps the viewer from seeking past the
 * furthest point reached while reporting progress to the server. After each page load an injected
 * script forwards playhead time and duration to handleJS through the "Android" JavaScript
 * interface. handleJS tracks maxTime, seeks back on forward jumps and signals completion. onPause
 * and onStop post maxTime and duration as lecture progress and run the back script. onStop then
 * destroys the WebView, and onStart builds a new one and loads the URL again; requests to the
 * mobile API host carry auth headers.
 */
package core.schoox.players;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.schoox.ViewIds;
import core.schoox.LayoutIds;
import core.schoox.StringIds;
import core.schoox.course_card.CourseCardRefresher;
import core.schoox.course_card.EndStepAttemptTask;
import core.schoox.course_card.LectureProgress;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.SchooxActivity;

public class WebsiteViewLollipopPreventFF extends SchooxActivity {

	private String url;
	private int lectureId, courseId;
	private String lectureType, noLecture;
	private String noLectureExtra;

	// for ipad limelight
	private int maxTime, duration;
	/**
	 * Run by onPause and onStop, this calls the page's iPad_Back and passes its result, prefixed
	 * with "ajax:", to alert.
	 */
	String backScript = "javascript: alert(\"ajax:\"+iPad_Back());";
	private int currentTime, previousTime;

	Handler delayHandler;

	private Activity activity;
	SharedPreferences prefs;

	private RelativeLayout container;
	private WebView webView;
	private ProgressBar progressBar;
	private String initScript;

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void evaluateScript(final String script, final ValueCallback<String> callback) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			webView.loadUrl("javascript:" + script);
		} else {
			webView.evaluateJavascript(script, callback);
		}
	}

	/**
	 * Posts progress only when both values are positive and at least two seconds remain. With time
	 * 30000 and duration 60000, 60000 >= 32000 holds, so perc is 50 and the request sends
	 * time=30.0 and duration=60.0 seconds. With time 59000, nothing is sent.
	 */
	private void reportProgress(double time, double duration) {
		SchooxUtils.logDebug("time:" + time + " duration:" + duration);
		if (time > 0 && duration > 0
				&& duration >= time + (2 * 1000)) // last
		// check:
		// there
		// aren't
		// 2
		// seconds.
		{
			double perc = time * 1.0 / duration * 100.0;
			if (perc < 0) perc = 0;
			if (perc > 100) perc = 100;
			String url = SchooxUtils.mobileApiUrl + "mobile/course_card.php";
			String params = "?action=set_lecture_progress&lectureId=" + lectureId + "&courseId=" + courseId + "&time=" + (time * 1.0 / 1000.0) + "&duration=" + (duration * 1.0 / 1000.0) + "&percentage=" + perc + "&real_time=0";
			new ProgressUpdateTask().execute(url, params);
		}
	}

	@JavascriptInterface
	public void handleJS(String arg) {
		SchooxUtils.logDebug(arg);

		if (arg.startsWith("ajax:")) {
			// An ajax: reply ends the lecture view: after two seconds on the main looper, the
			// course card is refreshed and the page is blanked. The time checks are skipped.
			delayHandler = new Handler(Looper.getMainLooper());
			delayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					SchooxUtils.logDebug("ipad back returned");
					CourseCardRefresher.refresh(courseId);
					webView.loadUrl("about:blank");
				}

			}, 2000);
			return;
		}
		else if (arg.startsWith("time")) {
			// The value after the colon may be fractional and is truncated to whole milliseconds.
			currentTime = (int) Double.parseDouble(arg.split(":")[1]);
		} else if (arg.startsWith("duration")) {
			duration = (int) Double.parseDouble(arg.split(":")[1]);
		}

		SchooxUtils.logDebug("time:" + currentTime + " previous:" + previousTime + " max:" + maxTime);

		// A jump of more than 2.5 s past maxTime counts as skipping ahead and is sent back to
		// maxTime in whole seconds. With maxTime 10000 and time 13000, the player is told to seek
		// to second 10.
		if (currentTime > maxTime + (2500)) {
			// seek here
			SchooxUtils.logDebug("do seek to:" + (maxTime / 1000));
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					evaluateScript("try{ LimelightPlayer.doSeekToSecond(" + (maxTime / 1000) + "); }catch(_schoox_err8){}", new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String s) {
							SchooxUtils.logDebug("received:" + s);
						}
					});
				}
			});
		}

		// Forward steps below 2.5 s are normal playback and extend maxTime: at maxTime 10000, a
		// time of 11000 raises it to 11000. Times at or behind maxTime leave it unchanged.
		if (currentTime > maxTime && currentTime < maxTime + (2500))
			maxTime = currentTime;

		// When this holds, the page's updateProgress receives 'ended' with the duration in
		// seconds, for example 95.5 for 95500 ms. This repeats on every later message while it
		// still holds.
		if (maxTime + (1500) > duration) // last
											// check:
											// there
											// aren't
											// 1.5
											// seconds.
		{
			// update lecture completion from webview!
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					evaluateScript("updateProgress('ended'," + (duration / 1000.0) + ");", new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String s) {
							SchooxUtils.logDebug("received:" + s);
						}
					});
				}
			});
		}

		previousTime = currentTime;
	}

	/**
	 * Compares hosts case-insensitively with the mobile API host. A null URL or one without a host
	 * gives false, so such URLs load without auth headers.
	 */
	static boolean isAuthHost(String target) {
		if (target == null) return false;
		String host = Uri.parse(target).getHost();
		if (host == null) return false;
		String apiHost = Uri.parse(SchooxUtils.mobileApiUrl).getHost();
		return host.equalsIgnoreCase(apiHost);
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) webView.goBack();
		else super.onBackPressed();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		prefs = getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);

		setContentView(LayoutIds.activity_website_view_lollipop_prevent_ff);

		// Fresh launches read the intent extras, while a recreated activity reads what
		// onSaveInstanceState stored, including maxTime under "progress". noLecture and
		// noLectureExtra both come from the "nolecture" key.
		if (savedInstanceState == null) {
			url = getIntent().getExtras().getString("url");
			courseId = getIntent().getExtras().getInt("course_id");
			lectureId = getIntent().getExtras().getInt("lecture_id");
			noLecture = getIntent().getExtras().getString("nolecture");
			maxTime = getIntent().getExtras().getInt("progress");
			lectureType = getIntent().getExtras().getString("lecture_type");
			noLectureExtra = getIntent().getExtras().getString("nolecture");
		} else {
			url = savedInstanceState.getString("url");
			courseId = savedInstanceState.getInt("course_id");
			lectureId = savedInstanceState.getInt("lecture_id");
			noLecture = savedInstanceState.getString("nolecture");
			maxTime = savedInstanceState.getInt("progress");
			lectureType = savedInstanceState.getString("lecture_type");
			noLectureExtra = savedInstanceState.getString("nolecture");
		}

		configureNoLecture(noLectureExtra);

		// The lecture type only selects a debug log line here.
		if (lectureType != null) {
			if (lectureType.equals("brightcove") || lectureType.equals("limelight") || lectureType.equals("youtube")) {
				SchooxUtils.logDebug("lecture video 3rd party");
			} else if (lectureType.equals("scorm")) {
				SchooxUtils.logDebug("lecture scorm");
			} else if (lectureType.equals("website") || lectureType.equals("vimeo") || lectureType.equals("ted")) {
				SchooxUtils.logDebug("lecture website");
			} else if (lectureType.equals("document")) {
				SchooxUtils.logDebug("lecture document");
			}
		} else SchooxUtils.logDebug("lecture_type is null");


		SchooxUtils.logDebug("max time:" + maxTime);

		// CALLBACK FOR EVENTS
		initScript =
				"function limelightPlayerCallback(playerId, eventName, data) {" + "var id = \"limelight_player_156792\";" + "if (eventName == 'onPlayerLoad' && (LimelightPlayer.getPlayers() == null || LimelightPlayer.getPlayers().length == 0)){" + "LimelightPlayer.registerPlayer(id);" + "}" + "switch (eventName){" + "case 'onMediaLoad':" + "Android.handleMessage(\"duration:\"+LimelightPlayer.doGetCurrentMedia().durationInMilliseconds);" + "doOnMediaLoad(data);" + "break;" + "case 'onPlayStateChanged':" + "doOnPlayStateChanged(data);" + "break;" + "case 'onPlayheadUpdate':" + "Android.handleMessage(\"time:\"+LimelightPlayer.doGetPlayheadPositionInMilliseconds());" + "break;" + "}" + "}" + "function check() {" + "Android.handleMessage(\"check\");" + "if(ajax_finished) return 'true';" + "setTimeout(check,1000);}";
		// The callback script forwards Limelight duration and playhead time to
		// Android.handleMessage, the JsBridge method. A saved position is appended as a seek in
		// whole seconds, so maxTime 45000 resumes at second 45.
		if (maxTime > 0)
			initScript += "try{ LimelightPlayer.doSeekToSecond(" + (maxTime / 1000) + "); }catch(_schoox_err8){}";

		container = (RelativeLayout) findViewById(ViewIds.website_view_container);

		progressBar = (ProgressBar) findViewById(ViewIds.mmCircularProgress);
		progressBar.setVisibility(View.VISIBLE);

		webView = (WebView) findViewById(ViewIds.website_view);
	}

	@Override
	public void onDestroy() {
		SchooxUtils.logDebug("ON DESTROY");
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				super.onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reports the furthest watched point, not the current one. It then runs the back script, whose
	 * callback refreshes the course card.
	 */
	@Override
	public void onPause() {
		SchooxUtils.logDebug("on pause load");
		reportProgress(maxTime, duration);
		// ipad back script
		evaluateScript(backScript, new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String s) {
				SchooxUtils.logDebug("received value:" + s);
				CourseCardRefresher.refresh(courseId);
			}
		});
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("url", url);
		outState.putInt("lecture_id", lectureId);
		outState.putInt("course_id", courseId);
		outState.putString("nolecture", noLecture);
		outState.putInt("progress", maxTime);
		outState.putString("lecture_type", lectureType);
	}

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	@Override
	public void onStart() {
		super.onStart();

		// a view that onStop removed and destroyed is made again in its place
		if (webView.getParent() == null) {
			// Index 0 places the new WebView first among container's children, where the destroyed
			// one was added back.
			webView = new WebView(this);
			container.addView(webView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setLoadWithOverviewMode(true);

		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// SET SHOW ZOOM CONTROLS FALSE
		try {
			webView.getSettings().setDisplayZoomControls(false);
		} catch (NoSuchMethodError e) {
			SchooxUtils.logDebug(e.toString());
		}

		webView.setWebViewClient(new PlayerWebViewClient());
		// The bridge is named "Android" because initScript calls Android.handleMessage.
		webView.addJavascriptInterface(new JsBridge(this), "Android");

		SchooxUtils.logDebug(url);
		if (isAuthHost(url))
			webView.loadUrl(url, ApiClient.getAuthHeaders(activity));
		else
			webView.loadUrl(url);

	}

	/**
	 * Teardown happens inside the back script's callback. The page is blanked, the WebView is
	 * removed from container and destroyed, and the step attempt is ended when both ids are
	 * non-zero. onStart replaces the destroyed view.
	 */
	@Override
	public void onStop() {

		SchooxUtils.logDebug("on STOP");
		reportProgress(maxTime, duration);
		// ipad back script
		evaluateScript(backScript, new ValueCallback<String>() {

			@Override
			public void onReceiveValue(String s) {
				SchooxUtils.logDebug("received value:" + s);
				CourseCardRefresher.refresh(courseId);

				// clean view before back
				webView.loadUrl("about:blank");
				try {
					webView.stopLoading();
					container.removeView(webView);
					webView.removeAllViews();
					webView.destroy();
				} catch (NullPointerException e) {
					// view already gone
				}

				if (lectureId != 0 && courseId != 0)
					new EndStepAttemptTask(activity, courseId, lectureId).execute();
			}
		});

		super.onStop();
	}

	/**
	 * Sends a GET of the URL plus query string and parses a LectureProgress. Only a
	 * NullPointerException becomes null, which onPostExecute shows as a network error. A result is
	 * broadcast locally as "update-lecture" with the extra "progressObject".
	 */
	private class ProgressUpdateTask extends AsyncTask<String, Void, LectureProgress> {
		@Override
		protected LectureProgress doInBackground(String... params) {
			try {
				String response = ApiClient.INSTANCE.executeGet(activity, params[0] + params[1], true);
				SchooxUtils.logDebug("RESPONSE:" + response);
				return LectureProgress.fromJsonString(response);
			} catch (NullPointerException ex) {

				SchooxUtils.logError(ex);

				return null;
			}

		}

		@Override
		protected void onPostExecute(LectureProgress result) {
			if (result == null) {
				SchooxUtils.showNetworkError(activity);
				return;
			}
			Intent intent = new Intent("update-lecture");
			intent.putExtra("progressObject", result);
			LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		}
	}

	/**
	 * Exposed to page scripts. handleMessage runs on the WebView's JavaScript thread, not the main
	 * thread.
	 */
	private class JsBridge {
		Context context;

		JsBridge(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void handleMessage(String arg) {
			handleJS(arg);
		}
	}

	private class PlayerWebViewClient extends WebViewClient {

		/**
		 * Runs after every finished page, including about:blank. It hides the spinner and injects
		 * initScript so that the Limelight callback and any resume seek are in place.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					evaluateScript(initScript, new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String s) {
							SchooxUtils.logDebug("received:" + s);
							SchooxUtils.logDebug("Did execute FIRST JS");
						}
					});

				}
			});

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			progressBar.setVisibility(View.GONE);
		}

		/**
		 * HTTP authentication challenges are refused and a snackbar is shown.
		 */
		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			SchooxUtils.logDebug("challenge accepted!!");
			SchooxUtils.showSnackbarRes(activity, StringIds.showAddUrlAnim);
			handler.cancel();
		}

		/**
		 * Every link loads in this same WebView, with auth headers for the API host. Returning
		 * true keeps the WebView from loading the URL again itself.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			super.shouldOverrideUrlLoading(view, url);
			if (isAuthHost(url))
				view.loadUrl(url, ApiClient.getAuthHeaders(activity));
			else
				view.loadUrl(url);
			return true;
		}

	}

}
