/*
 * Drives the screen shown while a stored session is checked and the user's academy is loaded, and
 * then forwards to the right screen. onResume starts either PostLoginCheckTask, which
 * re-authenticates with stored credentials and then chains into AcademyLoginTask, or
 * AcademyLoginTask directly when in light mode or when returning from custom registration.
 * AcademyLoginTask stores the academy, user, timezone and version data from the server response,
 * registers the push token and ends in continueAfterLogin, unless a server-side condition opens a
 * dialog or another activity first. Dialog answers come back through onDialogAction. They either
 * retry, continue or clear user data and restart. Tasks in runningTasks are cancelled in onPause
 * and started again on the next onResume.
 */
package core.schoox.login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import core.schoox.Activity_Home;
import core.schoox.HomeNavigator;
import core.schoox.LayoutIds;
import core.schoox.StringIds;
import core.schoox.emails.Activity_EmailAcademyBadges;
import core.schoox.emails.Activity_EmailConfirm;
import core.schoox.emails.Activity_EmailCourseCard;
import core.schoox.emails.Activity_EmailCourseDashboard;
import core.schoox.emails.Activity_EmailCreditsPendingRequests;
import core.schoox.emails.Activity_EmailCurriculum;
import core.schoox.emails.Activity_EmailDiscussion;
import core.schoox.emails.Activity_EmailEvent;
import core.schoox.emails.Activity_EmailGoalCard;
import core.schoox.emails.Activity_EmailGroupCard;
import core.schoox.emails.Activity_EmailGroupRequests;
import core.schoox.emails.Activity_EmailJobTraining;
import core.schoox.emails.Activity_EmailJoinAcademy;
import core.schoox.emails.Activity_EmailPoll;
import core.schoox.emails.Activity_EmailProfile;
import core.schoox.emails.Activity_EmailSingleContent;
import core.schoox.emails.Activity_EmailSingleThread;
import core.schoox.emails.Activity_EmailWallPost;
import core.schoox.push_notifications.PushRegistrar;
import core.schoox.settings.Activity_MySchooxTerms;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AnalyticsLogger;
import core.schoox.utils.ApiClient;
import core.schoox.utils.ApiParser;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_LoggingIn extends SchooxActivity implements AlertDialogFragment.OnDialogListener, TermsDialogFragment.TermsDialogListener {

	private Application_Schoox schooxApp;
	/**
	 * lightMode comes from the saved state or launch extras under "light". It makes onResume skip
	 * the credential check, suppresses the login analytics event, and turns offline failures into
	 * a lookup of offline ids instead of an error dialog. confirmEmailShown stops the automatic
	 * continueAfterLogin while the confirm-email dialog waits for an answer.
	 */
	private boolean lightMode, confirmEmailShown;
	/**
	 * Static, so it outlives this instance. It holds the message of a dialog that could not be
	 * shown because the fragment manager threw, and it is reset to null after a show attempt that
	 * does not throw.
	 */
	private static String lastDialogMessage;
	/**
	 * Set from the "url" field of a change_password response and opened in a TermsDialogFragment
	 * when that dialog is confirmed.
	 */
	private String changePasswordUrl;
	private Activity_LoggingIn self;
	/**
	 * Created in onCreate and immediately disabled.
	 */
	private ApiParser progressHelper;
	/**
	 * Tasks started by this activity that are still tracked. onPause cancels and clears them all,
	 * and each task's onPostExecute removes itself through removeTask.
	 */
	private List< AsyncTask > runningTasks;
	/**
	 * Sent as acadId in the academy request; -1 when no saved state or launch extras supplied one.
	 */
	private int academyId;
	/**
	 * True while the custom registration screen is open, so the next onResume re-runs the academy
	 * request instead of the credential check. Reset there before the task starts.
	 */
	private boolean customRegistration = false;
	/**
	 * Shared with the offline-ids observer registered in onStart. Offline light-mode failures
	 * write the member id into it.
	 */
	private OfflineIdsViewModel loginViewModel;
	/**
	 * Guards onStart so that the ids observer is registered once per instance, even though onStart
	 * runs again every time the activity returns to the foreground.
	 */
	private boolean idsObserved = false;

	private void showDownloadsDialog(Long selectedId) {
		// Offers the downloaded academy content while offline. OK opens Home on the downloads
		// view, and Cancel logs out (see onDialogAction). The academy id travels as the dialog's
		// data.
		DialogFragment dialog = new AlertDialogFragment.Builder().setId("downloadsDialog")
				.setMessage(schooxApp.getResources().getString(StringIds.downloadsAvailableOffline))
				.setOkText("Available Offline")
				.setCancelText("Logout")
				.setData(selectedId)
				.build();

		// show throws IllegalStateException once the activity has saved its state. The message is
		// then kept in lastDialogMessage instead of being lost.
		try {
			// Skipping the show on a finishing activity still counts as handled, so
			// lastDialogMessage is cleared below.
			if (!isFinishing()) {
				dialog.show(getSupportFragmentManager(), "downloadsDialog");
				dialog.setCancelable(false);
			}
			lastDialogMessage = null;
		} catch (IllegalStateException e) {
			SchooxUtils.logError(e);
			lastDialogMessage = schooxApp.getResources().getString(StringIds.downloadsAvailableOffline);
		}
	}


	/**
	 * Shows a single-button, non-cancelable dialog with id "dialog". onDialogAction treats its
	 * dismissal as a logout and restart. A failed show is handled as in showDownloadsDialog.
	 */
	private void showDialog(final String message) {
		final DialogFragment dialog = new AlertDialogFragment.Builder()
				.setId("dialog")
				.setMessage(message)
				.setOkText("OK")
				.build();
		try
		{
			if(!isFinishing())
			{
				dialog.show(getSupportFragmentManager(), "dialog");
				dialog.setCancelable(false);
			}
			lastDialogMessage = null;
		}
		catch(IllegalStateException e)
		{
			SchooxUtils.logError(e);
			lastDialogMessage = message;
		}
	}

	/**
	 * Reads the current default zone, for example "Europe/Athens". After AcademyLoginTask has
	 * called TimeZone.setDefault with the academy's zone, later calls return that zone instead of
	 * the device's.
	 */
	private String getTimeZoneId()
	{
		Calendar localCal = Calendar.getInstance();
		return localCal.getTimeZone().getID();
	}


	/**
	 * Stamps forceRelogin with the current app version, then consumes at most one pending
	 * deep-link bundle. The branches are checked in fixed order and the first non-null bundle
	 * wins, so any later ones stay stored for a later call. The chosen bundle is cloned, marked
	 * "retry" = true, cleared from storage and sent to its target activity, and this activity
	 * finishes.
	 */
	private void continueAfterLogin() {
		SchooxUtils.getAuthPrefs(Application_Schoox.getInstance()).edit().putString("forceRelogin", SchooxUtils.getAppVersion(Application_Schoox.getInstance())).apply();
		Bundle fwdBundle;
		if (SchooxUtils.getSessionBundle() != null) {
			final Intent login = new Intent(Activity_LoggingIn.this, Activity_EmailJoinAcademy.class);
			// putBoolean below writes into the clone, not into the stored bundle, and the stored
			// reference is then nulled so the same link is not replayed.
			fwdBundle = (Bundle) SchooxUtils.getSessionBundle().clone();
			fwdBundle.putBoolean("retry", true);
			SchooxUtils.setSessionBundle(null);
			login.putExtras(fwdBundle);
			startActivity(login);
			finish();
		} else if (SchooxUtils.pendingCount != 0) {
			final int courseId = SchooxUtils.pendingCount;
			SchooxUtils.pendingCount = 0;
			final Intent login = new Intent(Activity_LoggingIn.this, Activity_EmailCourseCard.class);
			fwdBundle = new Bundle();
			fwdBundle.putBoolean("retry", true);
			fwdBundle.putInt("courseid", courseId);
			login.putExtras(fwdBundle);
			startActivity(login);
			finish();
		} else if (SchooxUtils.getCourseBundle() != null) {
			final Intent login = new Intent(Activity_LoggingIn.this, Activity_EmailJobTraining.class);
			fwdBundle = (Bundle) SchooxUtils.getCourseBundle().clone();
			fwdBundle.putBoolean("retry", true);
			login.putExtras(fwdBundle);
			SchooxUtils.setCourseBundle(null);
			startActivity(login);
			finish();
		} else if (SchooxUtils.getReportBundle() != null) {
			final Intent login = new Intent(Activity_LoggingIn.this, Activity_EmailPoll.class);
			fwdBundle = (Bundle) SchooxUtils.getReportBundle().clone();
			fwdBundle.putBoolean("retry", true);
			login.putExtras(fwdBundle);
			SchooxUtils.setReportBundle(null);
			startActivity(login);
			finish();
		} else if (SchooxUtils.getUserBundle() != null) {
			final Intent login = new Intent(Activity_LoggingIn.this, Activity_EmailWallPost.class);
			fwdBundle = (Bundle) SchooxUtils.getUserBundle().clone();
			fwdBundle.putBoolean("retry", true);
			login.putExtras(fwdBundle);
			SchooxUtils.setUserBundle(null);
			startActivity(login);
			finish();
		} else if (SchooxUtils.getProfileBundle() != null) {
			final Intent login = new Intent(Activity_LoggingIn.this, Activity_EmailSingleThread.class);
			fwdBundle = (Bundle) SchooxUtils.getProfileBundle().clone();
			fwdBundle.putBoolean("retry", true);
			login.putExtras(fwdBundle);
			SchooxUtils.setProfileBundle(null);
			startActivity(login);
			finish();
		} else if (SchooxUtils.getSettingsBundle() != null) {
			final Intent login = new Intent(Activity_LoggingIn.this, Activity_EmailSingleContent.class);
			fwdBundle = (Bundle) SchooxUtils.getSettingsBundle().clone();
			fwdBundle.putBoolean("retry", true);
			login.putExtras(fwdBundle);
			SchooxUtils.setSettingsBundle(null);
			startActivity(login);
			finish();
		} else if (SchooxUtils.getNavBundle() != null) {
			final Intent login = new Intent(Activity_LoggingIn.this, Activity_EmailCurriculum.class);
			fwdBundle = (Bundle) SchooxUtils.getNavBundle().clone();
			fwdBundle.putBoolean("retry", true);
			login.putExtras(fwdBundle);
			SchooxUtils.setNavBundle(null);
			startActivity(login);
			finish();
		} else if (SchooxUtils.getThemeBundle() != null) {
			final Intent login = new Intent(Activity_LoggingIn.this, Activity_EmailEvent.class);
			fwdBundle = (Bundle) SchooxUtils.getThemeBundle().clone();
			fwdBundle.putBoolean("retry", true);
			login.putExtras(fwdBundle);
			SchooxUtils.setThemeBundle(null);
			startActivity(login);
			finish();
		} else if (SchooxUtils.getSortBundle() != null) {
			final Intent login = new Intent(Activity_LoggingIn.this, Activity_EmailGroupCard.class);
			fwdBundle = (Bundle) SchooxUtils.getSortBundle().clone();
			fwdBundle.putBoolean("retry", true);
			login.putExtras(fwdBundle);
			SchooxUtils.setSortBundle(null);
			startActivity(login);
			finish();
		} else if (SchooxUtils.getUiBundle() != null) {
			final Intent login = new Intent(Activity_LoggingIn.this, Activity_EmailGroupRequests.class);
			fwdBundle = (Bundle) SchooxUtils.getUiBundle().clone();
			fwdBundle.putBoolean("retry", true);
			login.putExtras(fwdBundle);
			SchooxUtils.setUiBundle(null);
			startActivity(login);
			finish();
		} else if (SchooxUtils.getFilterBundle() != null) {
			final Intent login = new Intent(Activity_LoggingIn.this, Activity_EmailDiscussion.class);
			fwdBundle = (Bundle) SchooxUtils.getFilterBundle().clone();
			fwdBundle.putBoolean("retry", true);
			login.putExtras(fwdBundle);
			SchooxUtils.setFilterBundle(null);
			startActivity(login);
			finish();
		} else if (SchooxUtils.getLessonBundleOrNull() != null) {
			// This lesson branch also goes to Home, but unlike the fallback below it keeps the
			// existing task stack.
			final Intent login = new Intent(Activity_LoggingIn.this, Activity_Home.class);
			fwdBundle = (Bundle) SchooxUtils.getLessonBundleOrNull().clone();
			fwdBundle.putBoolean("retry", true);
			SchooxUtils.setLessonBundle(null);
			login.putExtras(fwdBundle);
			startActivity(login);
			finish();
		} else if (SchooxUtils.getCacheBundle() != null) {
			final Intent login = new Intent(Activity_LoggingIn.this, Activity_EmailCourseDashboard.class);
			fwdBundle = (Bundle) SchooxUtils.getCacheBundle().clone();
			fwdBundle.putBoolean("retry", true);
			SchooxUtils.setCacheBundle(null);
			login.putExtras(fwdBundle);
			startActivity(login);
			finish();
		} else if (SchooxUtils.getConfigBundle() != null) {
			final Intent login = new Intent(Activity_LoggingIn.this, Activity_EmailProfile.class);
			fwdBundle = (Bundle) SchooxUtils.getConfigBundle().clone();
			fwdBundle.putBoolean("retry", true);
			SchooxUtils.setConfigBundle(null);
			login.putExtras(fwdBundle);
			startActivity(login);
			finish();
		} else if (SchooxUtils.getClassBundle() != null) {
			final Intent login = new Intent(Activity_LoggingIn.this, Activity_EmailConfirm.class);
			fwdBundle = (Bundle) SchooxUtils.getClassBundle().clone();
			fwdBundle.putBoolean("retry", true);
			SchooxUtils.setClassBundle(null);
			login.putExtras(fwdBundle);
			startActivity(login);
			finish();
		} else if (SchooxUtils.getAppBundle() != null) {
			final Intent login = new Intent(Activity_LoggingIn.this, Activity_EmailAcademyBadges.class);
			fwdBundle = (Bundle) SchooxUtils.getAppBundle().clone();
			fwdBundle.putBoolean("retry", true);
			SchooxUtils.setAppBundle(null);
			login.putExtras(fwdBundle);
			startActivity(login);
			finish();
		} else if (SchooxUtils.getMenuBundle() != null) {
			final Intent login = new Intent(Activity_LoggingIn.this, Activity_EmailGoalCard.class);
			fwdBundle = (Bundle) SchooxUtils.getMenuBundle().clone();
			fwdBundle.putBoolean("retry", true);
			SchooxUtils.setMenuBundle(null);
			login.putExtras(fwdBundle);
			startActivity(login);
			finish();
		} else if (SchooxUtils.getExamBundle() != null) {
			final Intent login = new Intent(Activity_LoggingIn.this, Activity_EmailCreditsPendingRequests.class);
			fwdBundle = (Bundle) SchooxUtils.getExamBundle().clone();
			fwdBundle.putBoolean("retry", true);
			SchooxUtils.setExamBundle(null);
			login.putExtras(fwdBundle);
			startActivity(login);
			finish();
		} else {
			// With no pending link, Home opens in a fresh task with the back stack cleared, so
			// Back cannot return to the login flow.
			final Intent login = new Intent(Activity_LoggingIn.this, Activity_Home.class);
			login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			fwdBundle = new Bundle();
			login.putExtras(fwdBundle);
			startActivity(login);
			finish();
		}
	}

	/**
	 * Requests the academy and user data for academyId and applies the response. It stores
	 * preferences, applies the timezone, flags updates and logs analytics, then either navigates
	 * or shows an error or decision dialog.
	 */
	private class AcademyLoginTask extends AsyncTask<Void, String, String> 
	{
		@Override
		protected String doInBackground(Void... params) 
		{
			String model;
			// The device string looks like "manufacturer-product-model". It is URL-encoded because
			// it can contain spaces. If UTF-8 encoding is reported unsupported, the raw string is
			// sent instead.
			String deviceMr = android.os.Build.MANUFACTURER + "-" + android.os.Build.PRODUCT + "-" + android.os.Build.MODEL;
			try {
				model = URLEncoder.encode(deviceMr, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				model = deviceMr;
			}

			// version=3 and os=Android are fixed query values, and timezone is the current default
			// zone ID.
			String url = SchooxUtils.mobileApiUrl + "mobile/login.php?action=get_academy&version=3&os=Android&model=" + model + "&acadId=" + academyId + "&timezone=" + getTimeZoneId();
			String result = ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true);
			return result ;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			if (result != null)
			{
				// A response that is not valid JSON is handled like a network failure. Offline in
				// light mode it hands the member id to the view model, and otherwise it shows a
				// connection or server error dialog.
				JSONObject jsonObj = null;				
				try
				{
					jsonObj = new JSONObject(result);
				}
				catch(Exception e)
				{
					if (!SchooxUtils.hasNetwork(Activity_LoggingIn.this)) {
						if (lightMode) {
							loginViewModel.setSelectedId(schooxApp.getMemberId());
						} else {
							showDialog(getResources().getString(StringIds.noConnectionError));
						}
					} else {
						showDialog(getResources().getString(StringIds.loginServerError));
					}
					// Every early return must remove the task itself, because the removeTask call
					// at the end of this method is skipped.
					removeTask(this);
					return;
				}
				
				if (jsonObj.has("timezone"))
				{
					// The zone is applied only when it is a real name. Empty, "false" and "null"
					// (in any case) are ignored, and the device zone is kept.
					String timezone = jsonObj.optString("timezone", "");
					if (timezone != null && !"".equalsIgnoreCase(timezone) && !"false".equalsIgnoreCase(timezone) && !"null".equalsIgnoreCase(timezone))
					{
						SchooxUtils.setTimeZone(timezone);
						TimeZone.setDefault(TimeZone.getTimeZone(timezone));
					}
				}
				
				// Check for error
				if (jsonObj.has("error"))
				{
					// The top-level error is lowercased. When it is empty, the code falls back to
					// data.error, which is used as it is, so a missing data object leaves an empty
					// string that reaches the default case.
					String error = jsonObj.optString("error", "").toLowerCase();
					if((error == null || error.equals(""))){
						if (jsonObj.has("data")) {
							JSONObject dataObj = null;
							try {
								dataObj = jsonObj.getJSONObject("data");
								error = dataObj.getString("error");
							} catch (JSONException e) {

							}
						}
					}

					// Each branch either opens a screen or shows a non-cancelable dialog whose
					// answer comes back through onDialogAction under the same id. Only "terms" and
					// "confirm_email" fall through to the rest of the processing.
					switch (error)
					{
						case "myschooxterms":
							Intent myTerms = new Intent(self, Activity_MySchooxTerms.class);
							startActivity(myTerms);
							finish();
							return;
						case "update":
							final DialogFragment updateDialog = new AlertDialogFragment.Builder()
									.setId("update")
									.setMessage(SchooxUtils.translate("Update the app to continue. This version is no longer supported"))
									.setOkText(SchooxUtils.translate("App Store"))
									.setCancelText(SchooxUtils.translate("Cancel"))
									.build();
							updateDialog.show(getSupportFragmentManager(), "update");
							updateDialog.setCancelable(false);
							return;
						case "terms":
							Intent terms = new Intent(self, Activity_AcceptTerms.class);
							// The whole raw response is passed on as the terms text.
							terms.putExtra("termsText", result);
							startActivity(terms);
							finish();
							// "terms" and "confirm_email" break out of the switch instead of
							// returning, so processing continues below. For terms, the finishing
							// activity prevents navigation at the end; for confirm_email,
							// confirmEmailShown does, and continueAfterLogin then runs from the
							// dialog callback.
							break;
						case "confirm_email":
							final DialogFragment confirmDialog = new AlertDialogFragment.Builder()
									.setId("confirm_email")
									.setMessage(SchooxUtils.translate("We'll send you a confirmation link to your email. Continue?"))
									.setOkText(SchooxUtils.translate("OK"))
									.setCancelText(SchooxUtils.translate("Cancel"))
									.build();
							confirmDialog.show(getSupportFragmentManager(), "confirm_email");
							confirmDialog.setCancelable(false);
							confirmEmailShown = true;
							break;
						case "change_password":
							// Kept in a field because the dialog carries no data. onDialogAction
							// later opens this URL.
							changePasswordUrl = jsonObj.optString("url", "");
							final DialogFragment passwordDialog = new AlertDialogFragment.Builder()
									.setId("change_password")
									.setMessage(SchooxUtils.translate("Change your password to continue"))
									.setOkText(SchooxUtils.translate("OK"))
									.setCancelText(SchooxUtils.translate("Cancel"))
									.build();
							passwordDialog.show(getSupportFragmentManager(), "change_password");
							passwordDialog.setCancelable(false);
							return;
						case "registration_page":
							String regUrl = jsonObj.optString("url", "");
							// With no registration URL, the user is logged out and the app
							// restarted. Otherwise the URL travels as the dialog's data to
							// onDialogAction.
							if(regUrl.equalsIgnoreCase("")){
								SchooxUtils.clearUserData(Activity_LoggingIn.this);
								HomeNavigator.restartActivity(self);
							}else {
								final DialogFragment registrationDialog = new AlertDialogFragment.Builder()
										.setId("custom_registration")
										.setMessage(SchooxUtils.translate("Please complete the registration form to continue."))
										.setOkText(SchooxUtils.translate("OK"))
										.setCancelText(SchooxUtils.translate("Cancel"))
										.setData(regUrl)
										.build();
								registrationDialog.show(getSupportFragmentManager(), "custom_registration");
								registrationDialog.setCancelable(false);
							}
							return;
						default:
							showDialog(getResources().getString(StringIds.loginUnknownError));
							return;
					} 
				}

				// When the server asks for a language change, that screen gets the
				// forceChangeLanguage object as JSON text, and the login stops here.
				if (jsonObj.has("forceChangeLanguage")) {
					if (jsonObj.optJSONObject("forceChangeLanguage").optBoolean("shouldChange"))
					{
						Intent changeLanguage = new Intent(self, Activity_ForceChangeLanguage.class);
						changeLanguage.putExtra("response", jsonObj.optJSONObject("forceChangeLanguage").toString());
						startActivity(changeLanguage);
						finish();
						return;
					}
				}

				// The cache is cleared before the new academy data below is stored.
				Application_Schoox.getInstance().clearCache();

				// The full response is kept as newAcademiesJson, and translations are stored
				// separately only when present.
				SchooxUtils.getAuthPrefs(self).edit().putString("newAcademiesJson", jsonObj.toString()).apply();
				if (jsonObj.optJSONObject("translations") != null) {
					SchooxUtils.getAuthPrefs(self).edit().putString("translations", jsonObj.optJSONObject("translations").toString()).apply();
				}

				HomeNavigator.setHasUnreadNotifications(Activity_LoggingIn.this, jsonObj.optBoolean("hasUnreadNotifications", false));
				//Verify latest version
				try
				{
					// Each brand index reads its own latest-bundle key and flags an update when it
					// is above the installed versionCode. Indexes 0–5 use getInt, so a missing key
					// throws and ends up as shouldUpdate false. Indexes 6 and up default to 1, so
					// a missing key flags an update only when versionCode is below 1. Indexes not
					// listed leave the flag unchanged.
					PackageInfo pInfo = self.getPackageManager().getPackageInfo(self.getPackageName(), 0);
					if (SchooxUtils.getBrandIndex(Activity_LoggingIn.this) == 2)
					{
						// Example: a key of 120 against an installed versionCode of 118 sets
						// shouldUpdate to true.
						schooxApp.setShouldUpdate(jsonObj.getInt("androidBrinkerLatestBundle") > pInfo.versionCode);
					}
					else if(SchooxUtils.getBrandIndex(Activity_LoggingIn.this) == 0)
					{
						schooxApp.setShouldUpdate(jsonObj.getInt("androidSchooxLatestBundle") > pInfo.versionCode);
					}
					else if(SchooxUtils.getBrandIndex(Activity_LoggingIn.this) == 1)
					{
						schooxApp.setShouldUpdate(jsonObj.getInt("androidSubwayLatestBundle") > pInfo.versionCode);
					}
					else if(SchooxUtils.getBrandIndex(Activity_LoggingIn.this) == 3)
					{
						schooxApp.setShouldUpdate(jsonObj.getInt("androidChilisLatestBundle") > pInfo.versionCode);
					}
					else if(SchooxUtils.getBrandIndex(Activity_LoggingIn.this) == 4)
					{
						schooxApp.setShouldUpdate(jsonObj.getInt("androidMaggianosLatestBundle") > pInfo.versionCode);
					}
					else if(SchooxUtils.getBrandIndex(Activity_LoggingIn.this) == 5)
					{
						schooxApp.setShouldUpdate(jsonObj.getInt("androidUltiProLatestBundle") > pInfo.versionCode);
					}
					else if(SchooxUtils.getBrandIndex(Activity_LoggingIn.this) == 6)
					{
						schooxApp.setShouldUpdate(jsonObj.optInt("androidPathwayLatestBundle", 1) > pInfo.versionCode);
					}else if(SchooxUtils.getBrandIndex(Activity_LoggingIn.this) == 7)
					{
						schooxApp.setShouldUpdate(jsonObj.optInt("androidBniUniLatestBundle", 1) > pInfo.versionCode);
					}else if(SchooxUtils.getBrandIndex(Activity_LoggingIn.this) == 8)
					{
						schooxApp.setShouldUpdate(jsonObj.optInt("androidBuffaloLatestBundle", 1) > pInfo.versionCode);
					}
					else if(SchooxUtils.getBrandIndex(Activity_LoggingIn.this) == 9)
					{
						schooxApp.setShouldUpdate(jsonObj.optInt("androidFGULatestBundle", 1) > pInfo.versionCode);
					}
					else if(SchooxUtils.getBrandIndex(Activity_LoggingIn.this) == 11)
					{
						schooxApp.setShouldUpdate(jsonObj.optInt("androidZaxbysLatestBundle", 1) > pInfo.versionCode);
					}
					else if(SchooxUtils.getBrandIndex(Activity_LoggingIn.this) == 12)
					{
						schooxApp.setShouldUpdate(jsonObj.optInt("androidBelforLatestBundle", 1) > pInfo.versionCode);
					} 
					else if(SchooxUtils.getBrandIndex(Activity_LoggingIn.this) == 15)
					{
						schooxApp.setShouldUpdate(jsonObj.optInt("androidPVULatestBundle", 1) > pInfo.versionCode);
					} else if(SchooxUtils.getBrandIndex(Activity_LoggingIn.this) == 16)
					{
						schooxApp.setShouldUpdate(jsonObj.optInt("androidCornerLatestBundle", 1) > pInfo.versionCode);
					} else if(SchooxUtils.getBrandIndex(Activity_LoggingIn.this) == 17)
					{
						schooxApp.setShouldUpdate(jsonObj.optInt("androidURockLatestBundle", 1) > pInfo.versionCode);
					} else if(SchooxUtils.getBrandIndex(Activity_LoggingIn.this) == 18)
					{
						schooxApp.setShouldUpdate(jsonObj.optInt("androidCCHubLatestBundle", 1) > pInfo.versionCode);
					} else if(SchooxUtils.getBrandIndex(Activity_LoggingIn.this) == 19)
					{
						schooxApp.setShouldUpdate(jsonObj.optInt("androidDutchLatestBundle", 1) > pInfo.versionCode);
					}
				}
				catch (Exception e)
				{
					// A failure in the package lookup or any key read clears the update flag
					// instead of aborting the login.
					SchooxUtils.logError(e);
					schooxApp.setShouldUpdate(false);
				}
				//FINISH CHECKING LATEST VERSION
				
				try
				{
					// A user object that is missing or unreadable throws JSONException. This is
					// handled like a network or server failure below, and nothing after this point
					// runs.
					User u = User.fromJson(jsonObj.getJSONObject("user"));
						
					SchooxUtils.getAuthPrefs(self).edit().putString("userid", Long.toString(u.getId())).apply();
					SchooxUtils.getAuthPrefs(self).edit().putInt("landing", u.getLandingPage()).apply();

					SchooxUtils.getAuthPrefs(self).edit().putString("name", u.getFirstName() + " " + u.getLastName()).apply();
					// A URL segment like "/Some(abc)/p_1.jpg" is rewritten to "/abc/p_1.jpg". A
					// null image URL is stored as an empty string.
					SchooxUtils.getAuthPrefs(self).edit().putString("imageUrl", u.getImageUrl() == null ? "" : u.getImageUrl().replace("/Some(", "/").replace(")/p_", "/p_")).apply();

					// Only the first job is kept, and an empty job list stores an empty string.
					String jobStr = "";
					if (u.getJobs().size() > 0)
						jobStr = (String) u.getJobs().get(0);
					
					SchooxUtils.getAuthPrefs(self).edit().putString("jobAndUnit", jobStr ).apply();
					
					// LOG YOUR USER

			        AnalyticsLogger.logScreenView(String.valueOf(SchooxUtils.getUserId()));

			        // The user id is read back through the utility class after the "userid"
			        // preference was written above.
			        AnalyticsLogger.setUserProperty("user_id", String.valueOf(SchooxUtils.getUserId()));
			        AnalyticsLogger.setUserProperty("GUID", jsonObj.getJSONObject("user").optString("GUID"));

					// The user_login event is logged only for a full login, not for a light-mode
					// re-login.
					if(!lightMode)
					{
						Bundle b = new Bundle();
				        b.putSerializable("user_id", SchooxUtils.getUserId());
						AnalyticsLogger.logEvent("user_login", b);
					}
				} 
				catch (JSONException e) 
				{
					if (!SchooxUtils.hasNetwork(Activity_LoggingIn.this)) {
						showDialog(getResources().getString(StringIds.noConnectionError));
					} else {
						showDialog(getResources().getString(StringIds.loginServerError));
					}
					removeTask(this);
					return;
				}
				
				// The GMT calendar only supplies the current instant; the formatter writes it in the
				// default timezone (the academy timezone when one was set above, otherwise the
				// device's), which is also the zone Activity_BNILogin parses it back in.
				Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
				// The hour pattern kk counts 1–24, so a time in the midnight hour is written as
				// 24, for example "2024-01-05 24:15:00".
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
				Date lastLogin = new Date();
				lastLogin.setTime(cal.getTimeInMillis());
				SchooxUtils.getAuthPrefs(self).edit().putString("lastlogin", formatter.format(lastLogin)).apply();
				// The push token arrives asynchronously, possibly after this activity has moved
				// on. It is registered on a background task only when the task succeeded.
				FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() 
				{
					@Override
					public void onComplete(Task<String> task) 
					{
						if (task.isSuccessful())
						{
						    if (task.isComplete())
						    {
						    	String token = task.getResult();
								SchooxUtils.logDebug("I GOT NEW TOKEN:" + token);
								new TokenRegisterTask().execute(new String[]{token});
						    }
						}
					}
				});


				try
				{
					// A failure while clearing cookies is logged and does not stop the login.
					SchooxUtils.clearCookies();
				}
				catch(Exception e)
				{SchooxUtils.logError(e);}

				// USER_TRACK
				if (SchooxUtils.getBrandIndex(Activity_LoggingIn.this) == 5)
				{
					// Device tracking runs only for brand index 5.
					new DeviceTrackTask().execute(new String[]{});
				}

				// Navigation is held back while the confirm-email dialog is open, because its
				// answer calls continueAfterLogin. It is also skipped once the terms branch has
				// already finished the activity.
				if(!confirmEmailShown && !isFinishing()) {
					continueAfterLogin();
				}
			}
			else 
			{
				// A null response means the request itself failed. Offline in light mode, the
				// member id goes to the view model. Otherwise a connection error or, when online,
				// a light-mode or regular server error dialog is shown.
				if (!SchooxUtils.hasNetwork(Activity_LoggingIn.this)) {
					if (lightMode) {
						loginViewModel.setSelectedId(schooxApp.getMemberId());
					} else {
						showDialog(getResources().getString(StringIds.noConnectionError));
					}
				} else {
					if (lightMode) {
						showDialog(getResources().getString(StringIds.reloginServerError));
					} else {
						showDialog(getResources().getString(StringIds.loginServerError));
					}
				}
			}
			removeTask(this);
		}
	}

	/**
	 * Reports an app open with a stored device code, a debug string and the user id, and keeps the
	 * returned trackId in the auth preferences.
	 */
	public class DeviceTrackTask extends AsyncTask< String, String, String > 
	{
		@Override
		protected String doInBackground(String... args) 
		{

	        // If the package lookup fails, both version parts stay empty, and the debug string
	        // still gets built.
	        String appVersionName = "";
	        String appVersionCode = "";
	        String debugInfoStr = "";
			
	        try
	        {
	            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	            appVersionName += pInfo.versionName;
	            appVersionCode = Integer.toString(pInfo.versionCode);
	        }
	        catch (PackageManager.NameNotFoundException e)
	        { }
	        
	        //Debug info
	        debugInfoStr = "Android " + Build.VERSION.RELEASE + "_" + Build.MANUFACTURER + " " + Build.PRODUCT + " " + Build.MODEL + "_App Version " + appVersionName + "_" + appVersionCode;
	        
			// The debug string looks like "Android 13_maker product model_App Version 1.2_34",
			// with underscores separating the parts.
			String udid = SchooxUtils.authPrefs.getString("ulti_device_code", "");
			String url = SchooxUtils.mobileApiUrl + "mobile/track/track.php?action=openTrack&udid=" + udid + "&debugInfo=" + debugInfoStr + "&userId=" + SchooxUtils.authPrefs.getString("userid", "");
			return ApiClient.INSTANCE.executeGet(Activity_LoggingIn.this, url, true);
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			
			try 
			{
				JSONObject jsonTemp = new JSONObject(result);
				JSONObject json = new JSONObject(result);
				if (json.has("trackId"))
				{
					SchooxUtils.authPrefs.edit().putString("ulti_track_id", jsonTemp.optString("trackId")).apply();
				}
			} 
			catch (JSONException e) { }

			removeTask(this);
		}
	}

	/**
	 * Re-authenticates with whatever credentials are stored. On success it chains into
	 * AcademyLoginTask. On failure it shows a dialog and deletes the stored credential for the
	 * login method that failed.
	 */
	private class PostLoginCheckTask extends AsyncTask< Void, String, Boolean > 
	{
		private boolean serverChanging = false;

		@Override
		protected Boolean doInBackground(Void... params) 
		{
			// A RuntimeException from the login call counts as a failed login instead of crashing
			// the task.
			try 
			{
				return ApiClient.INSTANCE.login(self);
			} 
			catch (RuntimeException e) 
			{
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) 
		{
			if (result)
			{
				// Stored credentials are cleared only after a successful login, and then the
				// academy request is tracked in runningTasks.
				SchooxUtils.clearCredentials(Application_Schoox.getInstance());
				runningTasks.add(new AcademyLoginTask().execute(new Void[]{}));
			} 
			else
			{
				if(serverChanging) {
					(new AlertDialogFragment.Builder()).setMessage("Server is performing changes, please wait!").setId("dialog").setOkText("OK").build().show(self.getSupportFragmentManager(), "SchooxAlertDialogFragment");
				}else if (!SchooxUtils.hasNetwork(Activity_LoggingIn.this)) {
					showDialog(getResources().getString(StringIds.noConnectionError));
				} else {
					// Each login method removes its own preference key, so the next attempt cannot
					// reuse that failed credential. For example, way 0 removes "password" and way
					// 4 removes both auto-SSO keys. An unknown way shows nothing.
					switch(SchooxUtils.getLoginWay(self))
					{
						case 0:
							showDialog(getResources().getString(StringIds.passwordLoginError));
							SchooxUtils.getAuthPrefs(self).edit().remove("password").apply();
							break;
						case 1:
							// SSO:
							if (SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 5) {
								showDialog(getResources().getString(StringIds.autoSsoLoginError));
							} else {
								showDialog(getResources().getString(StringIds.ssoLoginError));
							}
							SchooxUtils.getAuthPrefs(self).edit().remove("ssotoken").apply();
							break;
						case 2:
							showDialog(getResources().getString(StringIds.hsCodeLoginError));
							SchooxUtils.getAuthPrefs(self).edit().remove("hs_code").apply();
							break;
						case 3:
							showDialog(getResources().getString(StringIds.facebookLoginError));
							SchooxUtils.getAuthPrefs(self).edit().remove("facebooktoken").apply();
							break;
						case 4:
							showDialog(getResources().getString(StringIds.autoSsoLoginError));
							SchooxUtils.getAuthPrefs(self).edit().remove("autossotoken").remove("autossoacademyid").apply();
							break;
						case 5:
							showDialog(getResources().getString(StringIds.samlLoginError));
							SchooxUtils.getAuthPrefs(self).edit().remove("autosamltoken").apply();
							break;
						case 6:
							showDialog(getResources().getString(StringIds.googleLoginError));
							SchooxUtils.getAuthPrefs(self).edit().remove("googletoken").apply();
							break;
						default:
							break;
					}
				}
			}
			removeTask(this);
		}
	}

	/**
	 * Static, so it holds no reference to the activity. It asks the server to resend the
	 * confirmation email for the current academy, and its result is not read.
	 */
	public static class ResendConfirmationTask extends AsyncTask< String, String, String > 
	{
		@Override
		protected String doInBackground(String... params) 
		{
			String url = SchooxUtils.mobileApiUrl + "login/resendconfirmation_ssl.php?acadId=" + Application_Schoox.getInstance().getAcademy().getId();
			return ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true);
		}
	}

	@Override
	public void onDialogAction(String id, boolean isOK, Serializable data)
	{
		// Any close of a plain "dialog", OK included, logs out and restarts. This also covers the
		// server-changing alert, which uses the same id.
		if("dialog".equals(id))
		{
			SchooxUtils.clearUserData(Activity_LoggingIn.this);
			HomeNavigator.restartActivity(self);
		}else if("downloadsDialog".equals(id)){
			if (isOK) {
				final Intent login = new Intent(Activity_LoggingIn.this, Activity_Home.class);
				final Bundle fwdBundle = new Bundle();
				fwdBundle.putString("recreateView", "academy-downloads");
				login.putExtras(fwdBundle);
				startActivity(login);
				finish();
			} else {
				SchooxUtils.clearUserData(Activity_LoggingIn.this);
				HomeNavigator.restartActivity(self);
			}
		} else if("update".equals(id)) {
			if(isOK) 
			{		
				try 
				{
					// Opens the store app for this package. When no activity handles the market
					// scheme, the same page opens in a browser instead. The activity stays on
					// screen either way.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Application_Schoox.getInstance().getPackageName())));
				} 
				catch (ActivityNotFoundException anfe) 
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + Application_Schoox.getInstance().getPackageName())));
				}
			} 
			else
			{
				SchooxUtils.clearUserData(Activity_LoggingIn.this);
				HomeNavigator.restartActivity(self);
			}
		} else if("change_password".equals(id)) {
			if(isOK) 
			{				
				// The change-password page opens in a non-cancelable TermsDialogFragment with this
				// activity as its listener. onExternalLink then re-runs the academy request, and
				// onDismiss logs out.
				TermsDialogFragment newFragment = TermsDialogFragment.newInstance(changePasswordUrl, this);
				newFragment.setCancelable(false);
				showDialogFragment(newFragment);
			} 
			else
			{
				SchooxUtils.clearUserData(Activity_LoggingIn.this);
				HomeNavigator.restartActivity(self);
			}
		} else if("confirm_email".equals(id)) {
			// The login continues whether or not the resend was requested.
			if(isOK)
			{
				new ResendConfirmationTask().execute();
			}
			continueAfterLogin();
		} else if("custom_registration".equals(id)) {
			if(isOK)
			{
				// The flag makes the next onResume re-run the academy request when the user comes
				// back from registration. This activity is not finished, so it is still there to
				// resume.
				customRegistration = true;
				String regUrl = (String) data;
				Intent registration = new Intent(self, Activity_CustomRegistration.class);
				Bundle b = new Bundle();
				b.putString("url", regUrl);
				registration.putExtras(b);
				startActivity(registration);
			}
			else
			{
				SchooxUtils.clearUserData(Activity_LoggingIn.this);
				HomeNavigator.restartActivity(self);
			}
		}
	}

	@Override
	public void onExternalLink()
	{
		runningTasks.add(new AcademyLoginTask().execute(new Void[]{}));
	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Application_Schoox.getInstance().clearCache();
		loginViewModel = ViewModelProviders.of(Activity_LoggingIn.this).get(OfflineIdsViewModel.class);
		schooxApp = (Application_Schoox) getApplication();
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.activityLoggingIn);
		self = this;
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		progressHelper = new ApiParser(this);
		progressHelper.setEnabled(false);
		runningTasks = new ArrayList<>();
		readSavedState(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		for (AsyncTask task : runningTasks) 
		{
			task.cancel(true);
		}
		runningTasks.clear();
		SchooxUtils.logDebug("All AsyncTasks cleared");
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		readSavedState(savedInstanceState);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		runningTasks.clear();
		
		// The light and registration paths skip the credential check and go straight to the
		// academy request, and customRegistration is reset so this happens once.
		if (lightMode || customRegistration)
		{
			customRegistration = false;
			SchooxUtils.trackEvent(Application_Schoox.getInstance(), "relogin", "", "");
			runningTasks.add(new AcademyLoginTask().execute(new Void[]{}));
		} 
		else 
		{
			runningTasks.add(new PostLoginCheckTask().execute(new Void[]{}));
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean("light", lightMode);
		outState.putBoolean("custom_registration", customRegistration);
		outState.putInt("academyId", academyId);
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();

		// Without this guard, every return to the foreground would add another observer, and each
		// ids change would show the downloads dialog more than once.
		if (idsObserved) {
			return;
		}
		idsObserved = true;
		loginViewModel.ids.observe(Activity_LoggingIn.this, new Observer<List<Long>>() {
			@Override
			public void onChanged(List<Long> longs) {
				// An empty or null id list means there is no offline content, so only the
				// connection error is shown.
				if (longs == null || longs.isEmpty()) {
					showDialog(getResources().getString(StringIds.noConnectionError));
				} else {
					// Cast to long so that the boxed value is a Long, which is what contains on a
					// List<Long> can match. Otherwise the first stored id is offered.
					Long selectedId = (long) schooxApp.getAcademy().getId();
					if (longs.contains(selectedId)) {
						showDownloadsDialog(selectedId);
					} else {
						showDownloadsDialog(longs.get(0));
					}
				}
			}
		});
	}
	
	/**
	 * A null bundle sets academyId to -1 and leaves the light-mode and registration flags as they
	 * are.
	 */
	private void readSavedState(Bundle savedInstanceState) 
	{
		if (savedInstanceState == null)
		{
			this.academyId = -1;
		} 
		else
		{
			lightMode = savedInstanceState.getBoolean("light", false);
			//Get the academy from savedInstanceState
			academyId = savedInstanceState.getInt("academyId", -1);
			customRegistration = savedInstanceState.getBoolean("custom_registration", false);
		}
	}
	
	@Override
	public void onDismiss()
	{
		SchooxUtils.clearUserData(Activity_LoggingIn.this);
		HomeNavigator.restartActivity(self);
	}

	/**
	 * Removes the task only when it is still tracked. This does nothing for tasks already cleared
	 * by onPause or never added.
	 */
	public void removeTask(AsyncTask task) 
	{
		if (runningTasks.contains(task)) 
		{
			runningTasks.remove(task);
			SchooxUtils.logDebug("AsyncTask: " + task.getClass().getSimpleName() + " REMOVED");
		}
	}

	/**
	 * Passes the push token from the completed token request to PushRegistrar off the main thread,
	 * and returns no result.
	 */
	private class TokenRegisterTask extends AsyncTask< String, String, String > 
	{ 
		@Override
		protected String doInBackground(String... key) 
		{ 
			String token = key[0];
			SchooxUtils.logDebug("TOKEN ON REGISTERED");
			PushRegistrar registrar = new PushRegistrar(Application_Schoox.getInstance());
			registrar.register(token);
			return null;
		} 
	}
}
