/*
 * Static helpers shared by the app's screens: connectivity checks, date, duration and count
 * formatting, HTML rendering into text views, academy colours and tinted icons, file, download and
 * sign-out cleanup, and an optional debug log in the public Downloads folder. Most state sits in
 * static fields: server addresses that applyStaging swaps, lazily cached SharedPreferences, and
 * Bundle holders that one screen sets and another reads back. The auth preferences file returned
 * by getAuthPrefs is the hub, holding credentials, tokens, login way, time zone, the
 * offline-dialog flag and the log settings. The time zone stored there drives the user-facing date
 * formatters. logDebug and logError also append to the file that createLogFile starts, for as long
 * as the stored logging flag and log code stay set.
 */
package core.schoox.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.android.material.snackbar.Snackbar;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.ViewIds;
import core.schoox.change_staging.ServerEnvironment;
import core.schoox.course_card.CourseElement;
import core.schoox.course_card.LessonDetails;
import core.schoox.login.SessionCleaner;
import core.schoox.push_notifications.PushRegistrar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class SchooxUtils {

    /**
     * Key under which setLoginWay stores the sign-in method as an int and getLoginWay reads it
     * back; clearAuthPrefs removes it on sign-out.
     */
    private static final String LOGIN_WAY = "loginWay";
    //LOGGING
    private static final String LOGGING = "loggingEnabled";
    /**
     * Together with the logging flag key above, this key holds the number n of the current log
     * file log_n.txt in Downloads; appendToLogFile writes only when the flag is true and n is
     * above 0.
     */
    private static final String LOG_CODE = "latest_log_code";

    /**
     * Set to true by setOfflineDialogShown, which makes shouldShowOfflineDialog return false;
     * resetOfflineDialog sets it back to false.
     */
    private static final String SHOW_OFFLINE_DIALOG = "offlineDialogShown";

    /**
     * Auth-prefs key under which applyStaging records the name of the chosen server environment.
     */
    public static final String stagingParams = "stagingParams";

    // STAGING PARAMETERS
    public static String openIdUrl = "https://openid.lms.example";
    /**
     * These defaults hold until applyStaging overwrites them, and openIdUrl, from a
     * ServerEnvironment; only the environment's name is persisted, not the addresses themselves.
     */
    public static String apiBaseUrl = "https://mobile-api.lms.example";
    public static String tokenUrl = "https://api.lms.example/v1/token";
    public static String mobileApiUrl = "https://mobile-api.lms.example/";
    // STAGING PARAMETERS
    // the SCORM engine's addresses: its offline player and configuration, its results
    public static String scormPlayerUrl = "https://scorm-player.example/";
    public static String scormEngineUrl = "https://scormengine.learning.example/";
    public static String scormSyncUrl = "https://scormengine.example/";

    /**
     * Gates only the Logcat output of logDebug; file logging in appendToLogFile follows the stored
     * logging flag instead.
     */
    public static boolean loggingOn = false;
    public static ApiParser apiHelper;
    /**
     * When true, getUserAgent leaves the login part of the agent string blank instead of asking
     * ApiClient for it.
     */
    public static boolean enabled;
    public static int pixelFlags = 0;
    public static int pendingCount = 0;
    /**
     * Opened lazily by getCfaPrefs; after that, every caller gets the same object.
     */
    private static SharedPreferences cfaPrefs;
    /**
     * Cached by getAuthPrefs on first use; the credential, token, time-zone, role and log-setting
     * helpers all read and write through it.
     */
    public static SharedPreferences authPrefs;
    /**
     * Bundle holders that carry data between screens: each setter stores the given reference, and
     * the matching getter returns that same reference, or null until something is set.
     */
    private static Bundle cacheBundle;
    private static Bundle userBundle;
    private static Bundle courseBundle;
    public static Bundle classBundle;
    private static Bundle examBundle;
    private static Bundle filterBundle;
    private static Bundle sortBundle;
    private static Bundle settingsBundle;
    private static Bundle profileBundle;
    private static Bundle menuBundle;
    private static Bundle navBundle;
    private static Bundle sessionBundle;
    private static Bundle uiBundle;
    private static Bundle themeBundle;
    private static Bundle lessonBundle;
    private static Bundle appBundle;
    private static Bundle configBundle;
    private static Bundle reportBundle;
    public static Typeface typeface;
    private static Bundle wallPostBundle;
    private static final String LOG_TAG = "Schoox";

    /**
     * Gets the prefs for cfa cookies.
     *
     * @return a shared prefs object
     */
    public static SharedPreferences getCfaPrefs(Context context) {
        // The first context passed opens the file; later calls ignore their context and return the
        // cached object.
        if (cfaPrefs == null)
            cfaPrefs = context.getSharedPreferences("cfacookies", Context.MODE_PRIVATE);

        return cfaPrefs;
    }

    /**
     * Returns false for a null context. Otherwise it is true only when an active network exists
     * and reports connected, so a network that is still connecting counts as offline.
     */
    public static boolean hasNetwork(Context c) {
        if (c == null)
            return false;

        ConnectivityManager cm = (ConnectivityManager) c.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Both strings are split on dots and compared part by part as strings, ignoring case. The
     * first differing part decides, and parts beyond the shorter string are never looked at. If
     * all compared parts are equal the result is true, so "2.1" against "2.1.5" returns true.
     */
    public static boolean isVersionAtLeast(String minimal, String current) {
        String[] minVer = minimal.split("\\.");
        String[] currVer = current.split("\\.");
        int s = Math.min(minVer.length, currVer.length);
        for (int i = 0; i < s; i++) {
            int result = minVer[i].compareToIgnoreCase(currVer[i]);
            if (result != 0)
                return result > 0;
        }
        return true;
    }

    public static Bundle getClassBundle() {
        return SchooxUtils.classBundle;
    }

    public static boolean isTablet(Context context) {
        // Reads the screen-size bits of the current configuration; the result is true for the
        // large size class or a masked value of 4, and false for small and normal screens.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Writes an object to a file inside a specified context
     *
     * @param context    context, use your Activity's by default
     * @param fileName   name of the file to write on
     * @param fileObject Object to be written into the file
     */
    public static void writeObjectToFile(Context context, String fileName,
                                         Object fileObject) {
        // Serializes the object with Java serialization into a private app file, replacing any
        // earlier content. The object and everything it references must be Serializable; otherwise
        // the IOException is only logged and the file may be left partly written.
        FileOutputStream fileOutStream = null;
        ObjectOutputStream objOutStream = null;
        try {
            fileOutStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            objOutStream = new ObjectOutputStream(fileOutStream);

            objOutStream.writeObject(fileObject);
            objOutStream.close();
            fileOutStream.close();
        } catch (IOException e) {
            logError(e);
        } finally {
            // The streams are closed again here so that a failure before the explicit closes above
            // still releases the file; closing an already closed stream has no effect.
            try {
                if (objOutStream != null) {
                    objOutStream.close();
                }

                if (fileOutStream != null) {
                    fileOutStream.close();
                }

            } catch (IOException e) {
                logError(e);
            }
        }
    }

    public static Bundle getExamBundle() {
        return SchooxUtils.examBundle;
    }

    public static String splitField(String source, int i) {
        // Returns the colon-separated part at index 0, 1 or 2, and "" for any other index; "a:b:c"
        // with 1 gives "b". The source must have at least i+1 parts, or the array access throws.
        String[] parts = source.split(":");
        switch (i) {
            case 0:
                return parts[i];
            case 1:
                return parts[i];
            case 2:
                return parts[i];
            default:
                return "";

        }

    }

    public static Bundle getNavBundle() {
        return SchooxUtils.navBundle;
    }

    public static Bundle getCacheBundle() {
        return SchooxUtils.cacheBundle;
    }

    /**
     * Formats a UTC date given by its parts with the given date format
     *
     * @param year       the year, 0 gives a blank result
     * @param month      the month, starting from 1 (0 is taken as January)
     * @param day        the day of the month (0 is taken as the first day)
     * @param timeFormat the desired pattern
     * @return the formatted date
     */
    public static String formatDate(int year, int month, int day, String timeFormat) {
        // Both the formatter and the calendar use UTC, so the chosen day cannot move across
        // midnight when it is formatted.
        DateFormat dateFormat = new SimpleDateFormat(timeFormat, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar fulldate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // A zero year returns a single space, not an empty string, so callers get a blank but
        // non-empty label.
        if (year == 0)
            return " ";
        fulldate.set(Calendar.YEAR, year);
        // Months 1 to 12 map to Calendar's 0 to 11, and both 0 and 1 land on January; a day of 0
        // becomes 1. For example, month 3 and day 0 with pattern "MM-dd" give "03-01". The time of
        // day keeps the current clock, which most patterns hide.
        fulldate.set(Calendar.MONTH, ((month == 0) ? 0 : month - 1));
        fulldate.set(Calendar.DAY_OF_MONTH, ((day == 0) ? 1 : day));
        return dateFormat.format(fulldate.getTime());
    }

    public static void clearUserData(Context c) {

        // Sign-out cleanup, where the order of steps matters: the facebookid check must run before
        // clearAuthPrefs at the end, because clearAuthPrefs removes that key. The auth prefs are
        // cleared last, after uploads are cancelled and the push unregister task has been started.
        SharedPreferences prefs = c.getSharedPreferences("schooxAuth",
                Context.MODE_PRIVATE);

        // "0" is the default, so the social sign-out runs only when a facebookid other than "0"
        // was stored.
        if (!prefs.getString("facebookid", "0").equals("0"))
            SessionCleaner.logOutFacebook(c);


        c.getSharedPreferences("lostinternetV2", Context.MODE_PRIVATE).edit().clear().apply();
        RecentSearches.clearRecentSearches();

        String root = c.getFilesDir().getAbsolutePath();
        // Only files in the private files directory whose names start with newCourse are removed.
        // listFiles returns null when the directory cannot be listed, and that case skips the
        // loop.
        List<File> files = SchooxUtils.listFiles(root, null);
        if (files != null) {
            for (File f : files)
                if (f.getName().startsWith("newCourse"))
                    f.delete();
        }

        // Removes these two folders, with everything in them, from the app cache directory if they
        // exist.
        deleteCacheDir(c, "picasso-cache");
        deleteCacheDir(c, "LazyList");
        c.getSharedPreferences("event_request", Context.MODE_PRIVATE).edit().clear().apply();

        // Clear all saved uploads
        UploadsDao.deleteAllUploads(c);

        new UploadManager(c).cancelAllUploads();

        // Unregister device from push server
        (new PushRegistrar.UnregisterTask()).execute();

        // Uses the application instance rather than c, so the removal reaches the cached auth
        // prefs whichever context called.
        clearAuthPrefs(Application_Schoox.getInstance());
    }

    public static String formatTimestamp(long time, String format) {
        String finalText;
        // Formats epoch milliseconds in the user's zone from getTimeZone. Month and day names
        // follow the device's default locale, because no locale is passed.
        DateFormat dateFormat = new SimpleDateFormat(format);
        dateFormat.setTimeZone(getTimeZone());
        Calendar fulldate = Calendar.getInstance(getTimeZone());
        fulldate.setTimeInMillis(time);
        finalText = dateFormat.format(fulldate.getTime());
        return finalText;
    }


    public static int getNavBarHeightOffset(Activity activity) {

        // Compares the usable display size with the raw panel size, which is read through
        // getRawWidth and getRawHeight by reflection. Extra raw height gives a positive offset,
        // extra raw width a negative one, and anything else gives 0. For example, a raw height of
        // 1920 against a usable 1794 at equal width returns 126.
        WindowManager windowManager = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        Display display = activity.getWindowManager().getDefaultDisplay();

        int realDisplayHeight = 0;
        int realDisplayWidth = 0;

        // If reflection fails, both raw sizes stay 0. That is below the usable size, so the first
        // check below returns 0.
        try {

            @SuppressWarnings("rawtypes")
            Class displayClass = Display.class;
            Method rawWidthMethod = displayClass.getMethod("getRawWidth");
            Method rawHeightMethod = displayClass.getMethod("getRawHeight");

            realDisplayWidth = ((Integer) rawWidthMethod.invoke(display))
                    .intValue();
            realDisplayHeight = ((Integer) rawHeightMethod.invoke(display))
                    .intValue();

        } catch (IllegalArgumentException e) {
            logError(e);
        } catch (IllegalAccessException e) {
            logError(e);
        } catch (InvocationTargetException e) {
            logError(e);
        } catch (NoSuchMethodException e) {
            logError(e);
        }

        if (realDisplayHeight < displayHeight
                || realDisplayWidth < displayWidth)
            return 0;

        // Equal heights with a wider raw panel mean the bar sits at the side; the difference is
        // negated, so a raw width of 1920 against 1794 gives -126.
        if (realDisplayHeight == displayHeight
                && realDisplayWidth > displayWidth)
            return (realDisplayWidth - displayWidth) * -1;

        if (realDisplayWidth == displayWidth
                && realDisplayHeight > displayHeight)
            return realDisplayHeight - displayHeight;

        return 0;

    }



    public static String getUserAgent() {

        // Builds "Android <release>/<maker> <product> <model>/App Version <v>/Login <method>/Brand
        // <label>" and URL-encodes the whole string, so spaces become "+" and slashes become
        // "%2F". The version stays blank when the package lookup fails.
        String versionName = "";
        Application_Schoox c = Application_Schoox.getInstance();
        try {

            versionName = c.getPackageManager().getPackageInfo(
                    c.getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";

        }

        SharedPreferences settings = c.getSharedPreferences("schooxAuth", 0);

        String loginMethod = "";

        // The login method is requested from ApiClient only while enabled is false; otherwise that
        // part is left empty.
        if (!enabled)
            loginMethod = ApiClient.getLoginMethod();

        String ua = "Android " + android.os.Build.VERSION.RELEASE + "/" + android.os.Build.MANUFACTURER + " "
                + android.os.Build.PRODUCT + " " + android.os.Build.MODEL + "/App Version " + versionName + "/Login " + loginMethod + "/Brand " + getAppLabel(c);

        // If encoding fails, the unencoded string is returned after the error is logged.
        try {
            ua = URLEncoder.encode(ua, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            logError(e);
        }

        return ua;
    }

    public static String ordinalSuffix(int x) {
        // The last digit picks st, nd or rd, except when the last two digits are 11, 12 or 13,
        // which take "th". So 1 gives 1st, 22 gives 22nd and 113 gives 113th. A negative input
        // yields negative remainders, so -1 gives "-1th".
        int j = x % 10;
        int k = x % 100;
        if (j == 1 && k != 11) {
            return x + "st";
        }
        if (j == 2 && k != 12) {
            return x + "nd";
        }
        if (j == 3 && k != 13) {
            return x + "rd";
        }
        return x + "th";
    }

    public static Bundle getFilterBundle() {
        return SchooxUtils.filterBundle;
    }

    /**
     * Get a paste from cipboard text
     *
     * @param context context
     * @param v       paste button
     * @return Text from clipboard
     */
    public static String pasteFromClipboard(Context context, Button v) {
        // The button is enabled only when the clipboard holds a plain-text clip, but the first
        // item's text is read either way. With no clip, or an item that has no text, the read
        // throws; the exception is logged and "" is returned.
        String pasteData = "";
        try {
            ClipboardManager clipboardManager = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);

            if (!clipboardManager.hasPrimaryClip()) {
                v.setEnabled(false);
                /*
                 * Disable Context menu paste
				 */

            } else if (!(clipboardManager.getPrimaryClipDescription()
                    .hasMimeType("text/plain"))) {
                // This disables the paste menu item, since the clipboard
                // does not contain plain text.
                v.setEnabled(false);
            } else {
                // Enable Context menu paste
                v.setEnabled(true);
            }

            ClipData clip = clipboardManager.getPrimaryClip();
            ClipData.Item item = clip.getItemAt(0);

            // Gets the clipboard as text.
            pasteData = item.getText().toString();

        } catch (Exception e) {
            logError(e);
        }

        return pasteData;
    }

    public static Bundle getThemeBundle() {
        return SchooxUtils.themeBundle;
    }

    public static int dpToPx(int dp) {
        // Uses the system display density rather than an app context, and truncates toward zero:
        // 10 dp at density 2.625 gives 26 px.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) (dp * (displayMetrics.density));
        return px;
    }

    public static List<File> listFiles(String dir, final String regex) {
        // The regex must match the whole file name, as String.matches requires, and a null regex
        // accepts every entry. The result is null when dir cannot be listed as a directory.
        File[] files = new File(dir).listFiles(regex != null ? new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                return name.matches(regex);
            }
        } : null);
        // Arrays.asList wraps the array in a fixed-size list, so callers cannot add or remove
        // entries.
        return files != null ? Arrays.asList(files) : null;
    }

    public static JSONArray readJsonResource(Context c, int resId) {
        // Reads the raw resource line by line and joins the lines with no separator, then parses
        // the result as one JSON array. It returns null when reading fails or the text is not a
        // JSON array; the reader is closed in both cases.
        InputStream inputStream = c.getResources().openRawResource(resId);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder result = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
        } catch (Exception e) {
            logError(e);
            return null;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                logError(e);
            }
        }
        JSONArray resource = null;
        try {
            resource = new JSONArray(result.toString());
        } catch (Exception e) {
            logError(e);
        }
        return resource;

    }

    public static Bundle getMenuBundle() {
        return SchooxUtils.menuBundle;
    }

    /**
     * Reads an object of a specified type from a file inside a specified context
     *
     * @param context  context, use your Activity's by default
     * @param fileName name of the file to read
     * @return the object (if exists), null otherwise
     */
    public static Object readObjectFromFile(Context context,
                                            String fileName) {
        // Reads back what writeObjectToFile stored; the caller must cast the result to the type
        // that was written. A missing file, which raises FileNotFoundException, and a class that
        // no longer deserializes are both logged and return null, so null cannot tell "absent"
        // from "unreadable".
        Object fileObject = null;
        FileInputStream fileInStream = null;
        ObjectInputStream objInStream = null;
        try {
            fileInStream = context.openFileInput(fileName);
            objInStream = new ObjectInputStream(fileInStream);

            fileObject = objInStream.readObject();
            objInStream.close();
            fileInStream.close();
        } catch (IOException e) {
            logError(e);
        } catch (ClassNotFoundException e) {
            logError(e);
        } finally {
            try {
                if (fileInStream != null)
                    fileInStream.close();
                if (objInStream != null)
                    objInStream.close();
            } catch (IOException e) {
                logError(e);
            }
        }
        return fileObject;
    }

    public static Bundle getSortBundle() {
        return SchooxUtils.sortBundle;
    }

    public static void clearAuthPrefs(Context c) {
        // Removes the sign-in identity, tokens, unread counters and academy selection. Other keys
        // in the same file stay, among them email, time_zone, role and the log settings. apply
        // writes asynchronously, but the in-memory prefs change at once.
        SharedPreferences.Editor prefsEditor = c.getSharedPreferences("schooxAuth",
                Context.MODE_PRIVATE).edit();
        prefsEditor.remove("userid");
        prefsEditor.remove("name");
        prefsEditor.remove("password");
        prefsEditor.remove("encryptedPassword");
        prefsEditor.remove("facebookid");
        prefsEditor.remove("facebooktoken");
        prefsEditor.remove("hsuserid");
        prefsEditor.remove("accesstoken");
        prefsEditor.remove(LOGIN_WAY);
        prefsEditor.remove("hsaccesstoken");
        prefsEditor.remove("unread_notifications");
        prefsEditor.remove("unread_inbox");
        prefsEditor.remove("newAcademiesJson");
        prefsEditor.remove("hasUnreadNotifications");
        prefsEditor.remove("hasUnreadInbox");
        prefsEditor.remove("hasCommunityAccess");
        prefsEditor.remove("selectedAcademyId");
        prefsEditor.remove("hasNonCorpCreated");
        prefsEditor.remove("acadId");
        prefsEditor.remove("jwttoken");
        prefsEditor.remove("jwtrefresh");
        prefsEditor.apply();
    }

    public static Bundle getUiBundle() {
        return SchooxUtils.uiBundle;
    }

    public static void clearCredentials(Application schoox) {
        // A narrower wipe than clearAuthPrefs: it removes the stored email, password and
        // single-sign-on values. Of the two methods, only this one removes email.
        getAuthPrefs(schoox).edit().remove("email").remove("password").remove("facebooktoken").remove("hs_code").remove("ssotoken").remove("autossotoken").remove("autossoacademyid").apply();
    }

    public static Drawable getDefaultIcon() {
        // Each call builds a new tinted copy, coloured with the academy text colour.
        return tintDrawable(Application_Schoox.getInstance(), DrawableIds.icon_blank_light, getTextColor());
    }

    private static void clearLatestLogCode() {
        // Called by getLatestLogCode when logging is on but the numbered file has disappeared, so
        // the next createLogFile starts again at 1.
        getAuthPrefs(Application_Schoox.getInstance()).edit().remove(LOG_CODE).apply();
    }

    public static Bundle getLessonBundleOrNull() {
        if (lessonBundle == null)
            return null;

        return lessonBundle;
    }

    public static void resetOfflineDialog(Context context) {
        getAuthPrefs(context).edit().putBoolean(SHOW_OFFLINE_DIALOG, false).apply();
    }

    public static int getCourseIconRes(LessonDetails lesson) {
        // The label is lowercased, so it must not be null. Video-hosting labels map to the video
        // icon, "audio" to the audio icon and "slideshare" to the attachment icon. Any other label
        // falls out of the switch to the hidden check below, which picks the attachment or text
        // icon.
        switch (lesson.getLabel().toLowerCase()) {
            case "video":
            case "youtube":
            case "ted":
            case "limelight":
            case "brightcove":
            case "vimeo":
                return DrawableIds.icon_video_light;

            case "audio":
                return DrawableIds.icon_audio_light;

            case "slideshare":
                return DrawableIds.icon_attachment_light;
        }

        if (lesson.isHidden())
            return DrawableIds.icon_attachment_light;
        else
            return DrawableIds.icon_text_resource_light;

    }

    /**
     * Checks a hex color value
     *
     * @param hexColor : given hex color value
     * @return : null for an empty value, the value if it is a #rrggbb color,
     * the fallback color resource's color as #aarrggbb otherwise
     */
    public static String normalizeHexColor(String hexColor) {
        // The pattern accepts only '#' followed by six lowercase hex digits, so "#FFAA00" and
        // "#fa0" both get the fallback. The fallback is Integer.toHexString of the ARGB int, which
        // gives eight digits for an opaque colour, "#ff" followed by six. Null, "", and the text
        // "null" all return null.
        if (nullIfEmpty(hexColor) == null)
            return null;
        if (!Pattern.compile("#([0-9a-f]{6})").matcher(hexColor).matches()) {
            return "#" + Integer.toHexString(ContextCompat.getColor(Application_Schoox.getInstance(), ColorIds.default_color));
        }
        return hexColor;
    }

    public static int getLectureIconRes(CourseElement lecture) {
        // A null category is treated as "" and so reaches the default branch, where isFile chooses
        // between the attachment and text icons.
        String format = "";
        if (lecture.getCategory() != null)
            format = lecture.getCategory().toLowerCase();

        switch (format) {
            case "video":
            case "youtube":
            case "ted":
            case "limelight":
            case "brightcove":
            case "vimeo":
                return DrawableIds.icon_video_light;
            case "slideshare":
                return DrawableIds.icon_attachment_light;
            default:
                if (lecture.isFile())
                    return DrawableIds.icon_attachment_light;
                else
                    return DrawableIds.icon_text_resource_light;

        }
    }

    /**
     * If the string is empty or null we will return null, this is a resource for string handling from server
     *
     * @param key the value to decide on
     * @return null if the key is null, "null" or empty, the key otherwise
     */

    public static String nullIfEmpty(String key) {
        // The comparisons ignore case, so "NULL" and "Null" also give null; whitespace such as " "
        // is returned unchanged.
        if (key == null)
            return null;

        if (key.equalsIgnoreCase("null"))
            return null;

        if (key.equalsIgnoreCase(""))
            return null;

        return key;
    }

    public static String getJwtRefresh(Context context) {
        // Returns "" when no refresh token is stored; clearAuthPrefs removes it on sign-out.
        return getAuthPrefs(context).getString("jwtrefresh", "");
    }

    public static void trackEvent(Application_Schoox c, String category, String action, String label) {
        // Each of the three strings has its spaces replaced with underscores and is then
        // lowercased, so "Course Opened" becomes "course_opened". None of them may be null.
        AnalyticsLogger.logCategoryEvent(category.replaceAll(" ", "_").toLowerCase(),
                action.replaceAll(" ", "_").toLowerCase(), label.replaceAll(" ", "_").toLowerCase());
    }

    public static String getJwtToken(Context context) {
        return getAuthPrefs(context).getString("jwttoken", "");

    }

    public static void setAppBundle(Bundle bundle) {
        appBundle = bundle;
    }

    public static Bundle getCourseBundle() {
        return SchooxUtils.courseBundle;
    }

    public static void setClassBundle(Bundle classBundle) {
        SchooxUtils.classBundle = classBundle;

    }

    public static Bundle getSessionBundle() {
        return SchooxUtils.sessionBundle;
    }

    public static void setExamBundle(Bundle examBundle) {
        SchooxUtils.examBundle = examBundle;

    }

    public static ApiParser getApiHelper(Context context) {
        // Created lazily with the first caller's context and shared after that.
        if (apiHelper == null)
            apiHelper = new ApiParser(context);
        return apiHelper;
    }

    public static void setNavBundle(Bundle navBundle) {
        SchooxUtils.navBundle = navBundle;

    }

    public static int getLatestLogCode() {
        // Returns the stored code only when logging is enabled and log_<code>.txt still exists in
        // Downloads. If logging is on but the file is gone, the stored code is cleared. With
        // logging off it returns -1 and leaves the stored code alone.
        int logcode = getAuthPrefs(Application_Schoox.getInstance()).getInt(LOG_CODE, -1);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsoluteFile() + "/log_" + logcode + ".txt");
        if (getAuthPrefs(Application_Schoox.getInstance()).getBoolean(LOGGING, false)) {
            if (file.exists()) {
                return logcode;
            } else {
                clearLatestLogCode();
            }
        }
        return -1;
    }

    public static void setTint(View v, String cvalue) {
        // Color.parseColor accepts "#rrggbb" or "#aarrggbb" and a few colour names, and throws
        // IllegalArgumentException for anything else. This sets the background tint, while
        // setImageTint below tints the image.
        v.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(cvalue)));
    }

    /**
     * Tints the image of an icon with a colour given as a hex string.
     */
    public static void setImageTint(ImageView v, String cvalue) {
        ImageViewCompat.setImageTintList(v, ColorStateList.valueOf(Color.parseColor(cvalue)));
    }

    public static int getLoginWay(Context c) {
        // Returns 0 until setLoginWay has stored a value; clearAuthPrefs resets it to that
        // default.
        return getAuthPrefs(c).getInt(LOGIN_WAY, 0);

    }

    public static void setCacheBundle(Bundle mBundle) {
        SchooxUtils.cacheBundle = mBundle;

    }

    /**
     * Translate a text for the academy's language, or return the same text if
     * there is not translation available or the language is English
     *
     * @return the text translated, or the original if there is no translation
     * available, the language is English or there was an error
     */
    public static String translate(String text) {
        // Term replacements run first. Then, unless the language code is "en_US", the replaced
        // text is translated. A failed replacement keeps the original text, and a null translation
        // keeps the replaced text. Any other exception is logged, and the text reached so far is
        // returned.
        String extendedText = text;
        String termedText = text;
        try {
            Application_Schoox schoox = Application_Schoox.getInstance();
            try {
                termedText = schoox.applyTermReplacements(extendedText);
            } catch (Exception e) {
                // keep the text without term replacements
            }
            if (!termedText.equals(extendedText))
                extendedText = termedText;
            if (!Application_Schoox.getInstance().getLanguageCode(false)
                    .equals("en_US")) {
                String translation = schoox.translate(extendedText);
                extendedText = translation == null ? extendedText : translation;
            }
        } catch (Exception e) {
            logError(e);
        }
        return extendedText;
    }

    public static void setFilterBundle(Bundle mBundle) {
        SchooxUtils.filterBundle = mBundle;

    }

    private static void setHtmlText(TextView view, String text, boolean linked) {
        // A null view does nothing and null text clears the view. Escaped &lt; and &gt; turn into
        // real brackets so that escaped markup renders as HTML; comments are then removed and \"
        // becomes a plain quote. Text that looks like HTML goes through Html.fromHtml with its
        // ordered lists numbered first, while other text is set plainly with all link types
        // linkified.
        if (view == null)
            return;
        if (text == null) {
            view.setText("");
            return;
        }
        // Html comments are stripped next, only while a "-->" follows a "<!--". This keeps an
        // unclosed "<!--" from looping forever.
        if (text.contains("&lt;"))
            text = text.replaceAll("&lt;", "<");

        if (text.contains("&gt;"))
            text = text.replaceAll("&gt;", ">");

        // Strip html comments
        while (text.contains("<!--") && text.indexOf("-->", text.indexOf("<!--")) >= 0) {
            text = text.substring(0, text.indexOf("<!--")).concat(
                    text.substring(text.indexOf("-->", text.indexOf("<!--")) + 3));
        }
        String formatedText = text.replace("\\\"", "\"");
        // Render as html when the text contains tags or entities
        if ((formatedText.contains("<") && formatedText.contains(">"))
                || (formatedText.contains("&") && formatedText.contains(";"))) {
            HtmlImageGetter imageGetter = new HtmlImageGetter(view,
                    view.getContext());
            // From Android N the mode argument is required; the legacy mode matches the spacing of
            // the older single-argument call used below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                view.setText(Html.fromHtml(convertOrderedList(formatedText), Html.FROM_HTML_MODE_LEGACY, imageGetter,
                        null));
                if (linked)
                    view.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                view.setText(Html.fromHtml(convertOrderedList(formatedText), imageGetter,
                        null));
                if (linked)
                    view.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            view.setText(formatedText);
            Linkify.addLinks(view, Linkify.ALL);
        }

        // Without links, the view drops its click listener and stops taking focus or clicks, so it
        // behaves as static text.
        if (!linked) {
            view.setOnClickListener(null);
            view.setFocusable(false);
            view.setClickable(false);
        }
    }

    public static String getMonthName(int month) {
        // The month is 0-based like Calendar.MONTH, with 0 for January and 11 for December, and
        // names follow the default locale; any other value gives "".
        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] months = symbols.getMonths();
        if (month >= 0 && month <= 11) {
            return months[month];
        } else
            return "";
    }

    public static void setThemeBundle(Bundle mBundle) {
        SchooxUtils.themeBundle = mBundle;

    }

    public static void setHtmlButton(Button button, String text) {
        // Renders the text without clickable links.
        setHtmlText(button, text, false);
    }

    private static File getPicturesFile(Context context) {
        // Builds a new path "<label>_<millis>.jpg" inside a folder named after the app label under
        // the public Pictures folder, creating that folder when needed. The file itself is not
        // created. It returns null when the folder cannot be made; the millisecond stamp keeps
        // successive names apart.
        File f = new File(Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getAppLabel(context));
        if (!f.exists()) {
            if (!f.mkdirs()) {
                Log.e("Oops! Failed create ", getAppLabel(context) + " directory");
                return null;
            }
        }
        return new File(f.getPath() + File.separator + getAppLabel(context) + "_" + System.currentTimeMillis() + ".jpg");
    }


    public static void setMenuBundle(Bundle mBundle) {
        SchooxUtils.menuBundle = mBundle;

    }

    public static void setFormattedText(TextView view, String text) {
        // Renders formatted text without clickable links.
        setHtmlText(view, text, false);
    }

    public static void setHtmlTextLinked(TextView view, String text) {
        // Renders formatted text with clickable links.
        setHtmlText(view, text, true);
    }

    public static Uri getPictureUri(Context context) {
        // Returns a plain file Uri for the path that getPicturesFile builds, so it depends on that
        // folder being available.
        return Uri.fromFile(getPicturesFile(context));
    }

    public static void setSortBundle(Bundle mBundle) {
        SchooxUtils.sortBundle = mBundle;
    }

    public static void setHtmlTextOptional(TextView view, String text, boolean linked) {
        // Lets the caller choose whether links are clickable.
        setHtmlText(view, text, linked);
    }

    public static Bundle getReportBundle() {
        return SchooxUtils.reportBundle;
    }

    public static void setUiBundle(Bundle mBundle) {
        SchooxUtils.uiBundle = mBundle;

    }

    public static void applyStaging(ServerEnvironment environment) {

        // Switches the API, token, web and OpenID addresses for the running process and records
        // the environment's name in the auth prefs. The SCORM addresses are left as they are.
        apiBaseUrl = environment.baseUrl;
        tokenUrl = environment.tokenUrl;
        mobileApiUrl = environment.webUrl;
        openIdUrl = environment.openIdUrl;
        Application_Schoox.getInstance().getSharedPreferences("schooxAuth", Context.MODE_PRIVATE).edit().putString(stagingParams, environment.name()).apply();

    }

    public static Bundle getConfigBundle() {
        return SchooxUtils.configBundle;
    }

    public static void setLessonBundle(Bundle lessonBundle) {
        SchooxUtils.lessonBundle = lessonBundle;
    }

    /**
     * Determine if a TextView is ellipsized (or truncated) or not
     *
     * @param tv textview to check
     * @return true if textview ellipsized, false if not
     */
    public static boolean isEllipsized(TextView tv) {
        // Checks only the last laid-out line, which is where the ellipsis goes with maxLines.
        // Before the first layout getLayout returns null, and the result is false.
        boolean isEllipsized = false;
        Layout layout = tv.getLayout();

        if (layout != null) {
            int lines = tv.getLineCount();

            if (lines > 0) {
                int ellipsisCount = layout.getEllipsisCount(lines - 1);
                isEllipsized = ellipsisCount > 0;
            }
        }

        return isEllipsized;
    }

    public static TimeZone getTimeZone() {
        // An empty value means the device default. Otherwise the stored id goes to
        // TimeZone.getTimeZone, which returns GMT for an id it does not know, so every formatter
        // built on this follows setTimeZone.
        String tz = getAuthPrefs(Application_Schoox.getInstance()).getString("time_zone", "");
        return !"".equalsIgnoreCase(tz) ? TimeZone.getTimeZone(tz) : TimeZone.getDefault();
    }

    public static void setCourseBundle(Bundle cBundle) {
        SchooxUtils.courseBundle = cBundle;

    }

    private static void deleteCacheDir(Context c, String cdirName) {
        // Looks for the folder under the application's cache directory; a missing folder is not an
        // error.
        File cacheDir = new File(c.getApplicationContext().getCacheDir(), cdirName);
        if (cacheDir.exists())
            deleteRecursive(cacheDir);
    }

    public static HashMap<String, String> getAuthHeaders() {

        // Builds a new map on each call, so callers may add headers to it. It holds a Basic
        // authorization value Base64-encoded without line breaks, plus a tenant header. These are
        // separate from the per-user ApiClient.getAuthHeaders that downloadFile uses.
        HashMap<String, String> headers = new HashMap<>();

        String authString = "Basic " + Base64.encodeToString(
                "API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP);

        headers.put("Authorization", authString);
        headers.put("engineTenantName", "default");

        return headers;
    }

    public static void setSessionBundle(Bundle sBundle) {

        // Both branches store the argument, so passing null simply clears the holder.
        if (sBundle == null) {
            SchooxUtils.sessionBundle = null;
        } else
            SchooxUtils.sessionBundle = sBundle;
    }

    public static Drawable tintDrawable(Context context, int icon, int color) {
        // mutate gives this drawable its own state, so tinting it does not recolour other places
        // that load the same resource. wrap lets DrawableCompat apply the tint on every API level.
        final Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, icon)
                .mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    public static int getScreenHeight(Context c) {
        // Returns the height the app can use from Display.getSize, held in the variable named
        // width. It tries once more if the height is 0, and gives 0 if that attempt throws. c must
        // be an Activity because it is cast for getRealMetrics.
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.y;
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        ((Activity) c).getWindowManager().getDefaultDisplay()
                .getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;
        if (width == 0) {
            try {
                WindowManager wm1 = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
                Display display1 = wm1.getDefaultDisplay();
                Point size1 = new Point();
                display1.getSize(size1);
                width = size1.y;
            } catch (Exception e) {
                width = 0;
            }
        }
        return width;
    }

    public static void setLoginWay(Context c, int loginWay) {

        // getLoginWay reads this value back.
        getAuthPrefs(c).edit().putInt(LOGIN_WAY, loginWay).apply();
    }

    public static Drawable tintDrawableList(Context context, int icon, ColorStateList color) {
        // Like tintDrawable, but with a state list, so the colour follows states such as pressed
        // or checked.
        final Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, icon)
                .mutate());
        DrawableCompat.setTintList(drawable, color);
        return drawable;
    }

    public static int getScreenWidth(Context c) {
        // c must be an Activity, because it is cast; the value read through getRealMetrics covers
        // the full display, including system bars.
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        int width = metrics.widthPixels;
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        ((Activity) c).getWindowManager().getDefaultDisplay()
                .getRealMetrics(realDisplayMetrics);
        int realWidth = realDisplayMetrics.widthPixels;
        return realWidth > width ? realWidth : width;
    }

    public static void setOfflineDialogShown(Context context) {
        // Makes shouldShowOfflineDialog return false until resetOfflineDialog is called.
        getAuthPrefs(context).edit().putBoolean(SHOW_OFFLINE_DIALOG, true).apply();
    }

    public static int toEpochSeconds(int year, int month, int day) {
        // The month here is 0-based, following Calendar.MONTH, unlike formatDate. The time of day
        // comes from the current clock in the user's zone. A year of 0 or 1970 instead returns
        // this moment moved back one day.
        Calendar calendar = Calendar.getInstance(getTimeZone());
        if (year == 0 || year == 1970) {
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 1);
            return (int) (calendar.getTimeInMillis() / 1000);
        }
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return (int) (calendar.getTimeInMillis() / 1000);
    }

    public static Drawable getAccentIcon() {
        return tintDrawable(Application_Schoox.getInstance(), DrawableIds.icon_check_green, getSecondaryColor());
    }

    public static void setReportBundle(Bundle mBundle) {
        SchooxUtils.reportBundle = mBundle;

    }

    public static int parseDuration(String duration) {
        // Expects "h:m:s" with three numeric parts: "01:02:03" gives 3 + 2·60 + 1·3600 = 3723
        // seconds. Fewer parts throw ArrayIndexOutOfBoundsException, and non-digits throw
        // NumberFormatException.
        String[] hms = duration.split(":");
        int hours = Integer.parseInt(hms[0]);
        int minutes = Integer.parseInt(hms[1]);
        int seconds = Integer.parseInt(hms[2]);


        return seconds + minutes * 60 + hours * 3600;
    }

    public static Bundle getSettingsBundle() {
        return SchooxUtils.settingsBundle;
    }

    public static void setConfigBundle(Bundle coBundle) {
        SchooxUtils.configBundle = coBundle;

    }

    //LOGGING
    public static boolean createLogFile() {
        // Picks the next number: a latest code of 3 gives 4, and -1, when none is stored or
        // logging is off, gives 1. So starting again after disableLogging reuses log_1.txt.
        int logCode = (getLatestLogCode() > 0) ? getLatestLogCode() + 1 : 1;

        // Logging is switched on before the file is written. appendToLogFile returns early while
        // the file does not exist, so the logDebug lines below reach the file only when an older
        // file of that number is still there.
        enableLogging(logCode);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsoluteFile() + "/log_" + logCode + ".txt");
        // An older file with the same number is deleted so the log starts fresh; the FileWriter
        // below, opened without append, would also truncate it.
        if (file.exists()) {
            logDebug("LOGS: Same log exists - recreating");
            if (file.delete())
                logDebug("LOGS: recreation succeeded");
            else
                logDebug("LOGS: recreation failed");

            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsoluteFile() + "/log_" + logCode + ".txt");//reloading the file
        }

        FileWriter mFileWriter = null;
        try {
            mFileWriter = new FileWriter(file);

            mFileWriter.append("The logs started at ");
            // The header date comes from formatLogDate: the date only, no time, in the device's
            // default locale.
            mFileWriter.append(formatLogDate(new GregorianCalendar().getTimeInMillis() / 1000));
            mFileWriter.append("\n");
            mFileWriter.flush();
            mFileWriter.close();

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            logDebug("LOGS: Couldn't create log file");
            return false;
        } finally {
            if (mFileWriter != null) {
                try {
                    mFileWriter.close();
                } catch (IOException e) {
                    logError(e);
                }
            }
        }
    }

    public static Bundle getProfileBundle() {
        return SchooxUtils.profileBundle;
    }

    @SuppressLint("CommitPrefEdits")
    public static void setTimeZone(String olsonString) {
        // Stores an Olson id such as "Europe/Paris"; getTimeZone reads it, and clearAuthPrefs
        // leaves it in place.
        getAuthPrefs(Application_Schoox.getInstance()).edit().putString("time_zone", olsonString).apply();
    }

    public static SpannableStringBuilder highlightText(String match, String match2, String textToAnalyze) {

        // Bolds only the first occurrence of match, and the 1.0 size span on match2 leaves its
        // size unchanged. Both strings must occur in textToAnalyze; otherwise indexOf gives -1 and
        // setSpan throws. For example, match "Bo" in "Bob" bolds characters 0 to 2.
        SpannableStringBuilder str = new SpannableStringBuilder(textToAnalyze);
        // set the out font as bold
        int iStart = textToAnalyze.indexOf(match);
        int iEnd = iStart + match.length();
        str.setSpan(new StyleSpan(Typeface.BOLD), iStart, iEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // set the in font to normal size
        iStart = textToAnalyze.indexOf(match2);
        iEnd = iStart + match2.length();
        str.setSpan(new RelativeSizeSpan(1.0f), iStart, iEnd, 0);

        return str;

    }

    public static String formatDuration(long duration) {
        // The input is in milliseconds. Each part is padded to two digits, and the hours part is
        // dropped when zero: 65000 gives "01:05" and 3723000 gives "01:02:03". Hours of 100 or
        // more keep all their digits.
        long seconds = duration / 1000;
        int hours = (int) (seconds / 3600);
        long diff = seconds % 3600;
        int minutes = (int) (diff / 60);
        seconds = diff % 60;
        String[] times = new String[]{Integer.toString(hours), Integer.toString(minutes), Long.toString(seconds)};
        // Add zero before a single digit number
        times[0] = (times[0].length() == 1) ? '0' + times[0] : times[0];
        times[1] = (times[1].length() == 1) ? '0' + times[1] : times[1];
        times[2] = (times[2].length() == 1) ? '0' + times[2] : times[2];
        if (times[0].equals("00")) {
            return times[1] + ":" + times[2];
        }
        return times[0] + ":" + times[1] + ":" + times[2];
    }

    public static void setSettingsBundle(Bundle sBundle) {
        SchooxUtils.settingsBundle = sBundle;
    }

    @SuppressWarnings("deprecation")
    public static void clearCookies() {
        android.webkit.CookieManager cookieManager =
                android.webkit.CookieManager.getInstance();
        // Before Lollipop the older calls are used. From Lollipop the removals run asynchronously
        // with callbacks that ignore the result, so cookies may still exist right after this
        // method returns.
        if (getSdkVersion() < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
        } else {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {

                }

            });
            cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {

                @Override
                public void onReceiveValue(Boolean value) {

                }

            });
        }
    }

    public static String formatTime12h(long millis) {
        String finalText;
        // A 12-hour "hh:mm aa" clock, for example "02:05 PM", in the user's zone; the AM/PM marker
        // follows the default locale.
        DateFormat dateFormat = new SimpleDateFormat("hh:mm aa");
        dateFormat.setTimeZone(getTimeZone());
        Calendar fulldate = Calendar.getInstance(getTimeZone());
        fulldate.setTimeInMillis(millis);
        finalText = dateFormat.format(fulldate.getTime());
        return finalText;
    }

    public static void setProfileBundle(Bundle mBundle) {
        SchooxUtils.profileBundle = mBundle;

    }

    private static void deleteRecursive(File fileOrDirectory) {
        // Children are deleted first because File.delete cannot remove a directory that still has
        // entries; individual delete failures are ignored.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        }
        fileOrDirectory.delete();
    }

    public static int getPrimaryColor() {
        // The academy's hex colour is parsed on each call, so a malformed stored value throws
        // IllegalArgumentException; without an academy or a colour, the app's primary colour
        // resource is used.
        if (Application_Schoox.getInstance().getAcademy() != null)
            if (Application_Schoox.getInstance().getAcademy().getPrimaryColorHex() != null)
                return Color.parseColor(Application_Schoox.getInstance().getAcademy()
                        .getPrimaryColorHex());

        return ContextCompat.getColor(Application_Schoox.getInstance(), ColorIds.colorPrimary);
    }

    public static void styleToolbar(Toolbar toolbar) {
        // Does nothing without an academy, so the toolbar keeps its layout colours. Otherwise the
        // background, title and navigation icon take the academy colours.
        if (toolbar == null || Application_Schoox.getInstance() == null || Application_Schoox.getInstance().getAcademy() == null)
            return;

        toolbar.setBackgroundColor(getPrimaryColor());
        toolbar.setTitleTextColor(getTextColor());

        if (toolbar.getNavigationIcon() != null)
            toolbar.getNavigationIcon().setColorFilter(getTextColor(), PorterDuff.Mode.SRC_ATOP);
    }

    public static void downloadFile(Context context, String downloadLink, String fileName, String fileExtension, boolean needsAuth) {
        // Hands the download to the system DownloadManager and returns once it is queued. The
        // request carries the WebView cookies for the link and a WebView user agent, plus the
        // per-user ApiClient headers only when needsAuth is set. The file is saved in the public
        // Downloads folder as fileName.fileExtension, or fileName alone, which is the path
        // openDownloadedFile rebuilds.
        if (downloadLink == null || downloadLink.isEmpty())
            return;

        try {
            Uri uri = Uri.parse(downloadLink);
            uri = uri.buildUpon().build();

            DownloadManager.Request request = new DownloadManager.Request(uri);
            logDebug(uri.toString());
            String cookie = CookieManager.getInstance().getCookie(downloadLink);
            request.addRequestHeader("cookie", cookie);
            request.setVisibleInDownloadsUi(true);
            request.addRequestHeader("User-Agent", new WebView(
                    context).getSettings().getUserAgentString());

            HashMap<String, String> headers = ApiClient.getAuthHeaders(context);

            if (needsAuth)
                for (String header : headers.keySet())
                    request.addRequestHeader(header, headers.get(header));

            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            if (fileExtension != null)
                request.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS, fileName + "." + fileExtension);
            else
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            DownloadManager dm = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            dm.enqueue(request);

        } catch (Exception ex) {
            logError(ex);
        } catch (Error err) {
            logDebug(err.getMessage() + "\n" + err.getLocalizedMessage() + "\n" + err.getCause() + "\n" + err.toString());
        }
    }

    public static int getSecondaryColor() {
        // Works like getPrimaryColor, but falls back to the accent colour resource.
        if (Application_Schoox.getInstance().getAcademy() != null)
            if (Application_Schoox.getInstance().getAcademy().getSecondaryColorHex() != null)
                return Color.parseColor(Application_Schoox.getInstance().getAcademy()
                        .getSecondaryColorHex());

        return ContextCompat.getColor(Application_Schoox.getInstance(), ColorIds.colorAccent);
    }

    public static void setUserBundle(Bundle uBundle) {
        SchooxUtils.userBundle = uBundle;

    }

    public static int dpToPx(Context context, int dp) {
        // Uses the given context's density, which can differ from the system density that
        // dpToPx(int) reads when the app's resources override display metrics.
        return dpToPxForContext(context, dp);
    }

    public static int dpToPxForContext(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = (int) (dp * (displayMetrics.density));
        return px;
    }

    public static int getTextColor() {
        // Works like getPrimaryColor, but falls back to the white colour resource.
        if (Application_Schoox.getInstance().getAcademy() != null)
            if (Application_Schoox.getInstance().getAcademy().getTextColorHex() != null)
                return Color.parseColor(Application_Schoox.getInstance().getAcademy()
                        .getTextColorHex());

        return ContextCompat.getColor(Application_Schoox.getInstance(), ColorIds.white);

    }

    public static boolean shouldShowOfflineDialog(Context context) {
        // Returns true until setOfflineDialogShown stores the flag; a missing flag counts as not
        // shown.
        SharedPreferences preferences = getAuthPrefs(context);
        if (preferences.getBoolean(SHOW_OFFLINE_DIALOG, false)) {
            return false;
        }

        return true;
    }

    /**
     * Format a count in thousands
     *
     * @param number number to format
     * @return String with formated count
     */
    public static String formatCount(double number) {
        // Values above 9999 are scaled by powers of 1000 and given a K, M, B or T suffix.
        if (number > 9999) {
            DecimalFormat fmt = new DecimalFormat("#,###.#");
            // The cast happens before the division. log10(12345) is about 4.09, which truncates to
            // 4, and 4/3 gives magnitude 1. The quotient is then 1000, so 12.345 formats as
            // "12.3K", and 1234567 likewise becomes "1.2M".
            int magnitude = (int) StrictMath.log10(number) / 3;
            double quotient = Math.pow(10.0D, (magnitude * 3));
            String formatted = fmt.format(number / quotient) + " KMBT".charAt(magnitude);
            // The result is capped at about five characters by dropping the decimals. For example,
            // "123.5K" becomes "123K", while "12.3K" is kept.
            if (formatted.length() > 5) {
                formatted = formatted.replaceAll("\\.[0-9]+", "");
            }

            return formatted;
        } else {
            // Values up to 9999 are truncated to an int and printed in full without grouping, so
            // 9999.9 gives "9999".
            return String.format("%d", (int) number);
        }
    }

    public static Drawable getTextIcon() {
        return tintDrawable(Application_Schoox.getInstance(), DrawableIds.icon_check_green, getTextColor());
    }

    public static void showSnackbarRes(Activity activity, int textId) {

        if (activity == null)
            return;

        String text = activity.getResources().getString(textId);

        Style style = new Style.StyleBuilder()
                .setBackgroundColor(0xcc545454)
                .setHeightInPixels(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setTextSize(12).build();

        try {

            View snackbar = activity.findViewById(ViewIds.snackbar_container);

            if (snackbar != null) {
                logDebug("snackbar");
                Snackbar.make(snackbar, text, Snackbar.LENGTH_SHORT).show();
            } else {
                logDebug("crouton");
                ActivityTracker.makeText(activity, text, style).show();
            }
        } catch (Exception ex) {
            logError(ex);
        }
    }


    public static String formatDateRange(long start, long end, boolean withDate, boolean onlyTimeAddition) {
        // start and end are epoch seconds, formatted in the user's zone with US month names.
        // withDate adds the time of day to each date, and onlyTimeAddition shows the end as a time
        // only. With both set, the result reads "MMM d, yyyy hh:mm aa - hh:mm aa".
        DateFormat dayFormat = new SimpleDateFormat("MMM d, yyyy", Locale.US);
        dayFormat.setTimeZone(getTimeZone());

        DateFormat dayAndTimeFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aa", Locale.US);
        dayAndTimeFormat.setTimeZone(getTimeZone());

        DateFormat timeFormat = new SimpleDateFormat("hh:mm aa", Locale.US);
        timeFormat.setTimeZone(getTimeZone());

        java.util.Date fromSeconds = new Date(start * 1000);
        java.util.Date toSeconds = new Date(end * 1000);

        String currentrangeStart = withDate ? dayAndTimeFormat.format(fromSeconds) : dayFormat.format(fromSeconds);
        String currentrangeEnd = onlyTimeAddition ? timeFormat.format(toSeconds)
                : (withDate ? dayAndTimeFormat.format(toSeconds) : dayFormat.format(toSeconds));

        if (onlyTimeAddition)
            return currentrangeStart + " - " + currentrangeEnd;
        else
            return currentrangeStart + " - " + currentrangeEnd;
    }

    public static long getUserId() {
        // The default "0" gives 0 when no user is stored; a stored value that is not numeric
        // throws NumberFormatException.
        return Long.parseLong(getAuthPrefs(Application_Schoox.getInstance()).getString("userid", "0"));
    }

    public static void showSnackbar(Activity activity, String text) {

        if (activity == null)
            return;

        Style style = new Style.StyleBuilder()
                .setBackgroundColor(0xcc545454)
                .setHeightInPixels(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setTextSize(12).build();

        try {

            View snackbar = activity.findViewById(ViewIds.snackbar_container);

            if (snackbar != null) {
                logDebug("snackbar");
                Snackbar.make(snackbar, text, Snackbar.LENGTH_SHORT).show();
            } else {
                logDebug("crouton");
                ActivityTracker.makeText(activity, text, style).show();
            }
        } catch (Exception ex) {
            logError(ex);
        }
    }

    public static Bundle getAppBundle() {
        return appBundle;
    }

    public static String getAppVersion(Context context) {
        // Returns "" when the package lookup fails.
        try {

            return context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            return "";

        }
    }

    /**
     * Shows a snackbar with the correct network error text
     *
     * @param activity the activity to show the snackbar in
     */
    public static void showNetworkError(Activity activity) {
        // The wording depends on connectivity: with no network the message is about the network,
        // otherwise a generic one; both pass through translate.
        if (activity == null)
            return;

        if (!hasNetwork(activity)) {
            showSnackbar(activity, translate("Network error"));
        } else {
            showSnackbar(activity, translate("Something unexpected happened"));
        }
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static Bundle getUserBundle() {
        return SchooxUtils.userBundle;
    }

    public static void openDownloadedFile(Context context, String title, String fileExtension) {

            // Rebuilds the Downloads path that downloadFile wrote, title + "." + extension, and
            // opens it through the app's FileProvider authority, the package name plus
            // ".provider". The MIME type comes from MediaFileUtils. getUriForFile throws
            // IllegalArgumentException when the provider does not cover that folder.
            File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).getPath()
                    + File.separator + title + "."
                    + fileExtension);

            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setDataAndType(uri, MediaFileUtils.getFileMimeType(file));
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // When no installed app can open the file, the ActivityNotFoundException is logged and
        // nothing else happens.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logError(e);
        }

    }

    /**
     * @return the index of the branded build the package name belongs to, -1 if unknown
     */

    public static int getBrandIndex(Context context) {
        // Checks package-name substrings in a fixed order, and the first match wins, so the order
        // matters for a name that contains more than one. Indices 10, 13 and 14 are never
        // returned, and -1 means no match. getBrandName tests the same substrings in the same
        // order.
        if (context.getPackageName().contains("com.schoox"))
            return 0;
        if (context.getPackageName().contains("subway"))
            return 1;
        if (context.getPackageName().contains("brinker"))
            return 2;
        if (context.getPackageName().contains("chilis"))
            return 3;
        if (context.getPackageName().contains("maggianos"))
            return 4;
        if (context.getPackageName().contains("ulti"))
            return 5;
        if (context.getPackageName().contains("pathway"))
            return 6;
        if (context.getPackageName().contains("bni"))
            return 7;
        if (context.getPackageName().contains("buffalo"))
            return 8;
        if (context.getPackageName().contains("fgu"))
            return 9;
        if (context.getPackageName().contains("zaxbys"))
            return 11;
        if (context.getPackageName().contains("belfor"))
            return 12;
        if (context.getPackageName().contains("pvu"))
            return 15;
        if (context.getPackageName().contains("corner"))
            return 16;
        if (context.getPackageName().contains("johnny"))
            return 17;
        if (context.getPackageName().contains("cchub"))
            return 18;
        if (context.getPackageName().contains("dutch"))
            return 19;
        return -1;
    }

    static String getBrandName(Application context) {
        // Returns the label for the first substring matched, in the same order as getBrandIndex;
        // most labels equal the substring, a few are longer forms, and "unknown" means no match.
        if (context.getPackageName().contains("com.schoox"))
            return "schoox";
        if (context.getPackageName().contains("subway"))
            return "subway";
        if (context.getPackageName().contains("brinker"))
            return "brinker";
        if (context.getPackageName().contains("chilis"))
            return "chilis";
        if (context.getPackageName().contains("maggianos"))
            return "maggianos";
        if (context.getPackageName().contains("ulti"))
            return "ultipro";
        if (context.getPackageName().contains("pathway"))
            return "pathway";
        if (context.getPackageName().contains("bni"))
            return "bniuni";
        if (context.getPackageName().contains("buffalo"))
            return "buffalo";
        if (context.getPackageName().contains("fgu"))
            return "fgu";
        if (context.getPackageName().contains("zaxbys"))
            return "zaxbys";
        if (context.getPackageName().contains("belfor"))
            return "belfor";
        if (context.getPackageName().contains("pvu"))
            return "pvu";
        if (context.getPackageName().contains("corner"))
            return "corner";
        if (context.getPackageName().contains("johnny"))
            return "johnny";
        if (context.getPackageName().contains("cchub"))
            return "cchub";
        if (context.getPackageName().contains("dutch"))
            return "dutchbros";
        return "unknown";
    }

    /**
     * @param context the context of the activity we want to check
     * @return true if we have a valid jwt token
     */
    public static boolean hasJwtToken(Context context) {
        // The stored default is "", so a missing token gives false, and a token of three
        // characters or fewer is also treated as missing. Nothing beyond length is checked.
        String token = getJwtToken(context);

        if (token == null || token.length() <= 3)
            return false;

        return true;
    }

    public static void disableLogging() {
        // Clears only the flag and keeps the stored code; while logging is off, getLatestLogCode
        // still returns -1.
        getAuthPrefs(Application_Schoox.getInstance()).edit().putBoolean(LOGGING, false).apply();
    }

    //LOGGING


    public static boolean isDarkColor(int color) {
        // Computes a weighted luma of 0.299 R + 0.587 G + 0.114 B, scales it to 0..1 and inverts
        // it; alpha is ignored. Only colours with luma above about 223 count as light. White gives
        // darkness 0, so false; mid grey 128 gives about 0.5, so true.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) +
                0.114 * Color.blue(color)) / 255;
        if (darkness < 0.125) { // It's a light color
            return false;
        }
        return true;
    }

    private static void enableLogging(int logCode) {
        // The code and the flag go in two separate apply calls. apply updates the in-memory prefs
        // at once, so appendToLogFile sees both values right away.
        getAuthPrefs(Application_Schoox.getInstance()).edit().putInt(LOG_CODE, logCode).apply();
        getAuthPrefs(Application_Schoox.getInstance()).edit().putBoolean(LOGGING, true).apply();
    }

    public static String getAppLabel(Context context) {
        // The manifest label must be a string resource: a literal label leaves labelRes at 0, and
        // getString then throws. Each call also writes the name through logDebug.
        String name = (String) context
                .getString(context.getApplicationInfo().labelRes);
        logDebug("application name:" + name);
        return name;
    }

    public static boolean isOnMobileNetwork(Context context) {
        // True only for a connected mobile network; Wi-Fi and other transports give false.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static String convertOrderedList(String formatedText) {
        // Turns each <ol>...</ol> block into numbered lines joined by <br>. For example,
        // "a<ol><li>x</li><li>y</li></ol>b" becomes "a\n<br>1. x<br><br>2. y<br>b". Text with no
        // complete <ol> pair, or with an <ol> tag that has attributes, is returned as it is.
        int count = 0;
        String finalText = "";
        if (!formatedText.contains("<ol>") || !formatedText.contains("</ol>"))
            return formatedText;

        for (String el : formatedText.split("<ol>")) {
            if (count == 0) {
                finalText = finalText.concat(el);
            } else {

                /**
                 * listContainer[0] contains the text of the list
                 * listContainer[1] contains the rest of the text
                 */
                String[] listContainer = el.split("</ol>", -1);
                // A nested list breaks the split: "<ol><li>a<ol><li>b</li></ol></li></ol>" gives a
                // piece "<li>a" with no "</ol>", so the original text is returned unchanged.
                if (listContainer.length != 2)
                    return formatedText;

                String[] items = listContainer[0].split("<li>");
                String listItems = "";

                int listItemsCount = 0;
                for (String li : items) {
                    // The first piece of each split is the text before the first <li>, so it gets
                    // no number; numbering starts at 1 with the second piece.
                    if (listItemsCount != 0)
                        li = "<br>" + listItemsCount + ". ".concat(li);

                    listItemsCount++;
                    listItems = listItems.concat(li.replace("</li>", "<br>"));
                }

                finalText = finalText.concat("\n").concat(listItems).concat(listContainer[1]);
            }
            count++;
        }
        return finalText;


    }

    public static SharedPreferences getAuthPrefs(Context context) {
        // Caches the auth preferences file from the first caller's context. Within a process,
        // getSharedPreferences returns the same instance for a given name, so clearUserData and
        // getUserAgent, which open the file directly, see the same data.
        if (authPrefs == null)
            authPrefs = context.getSharedPreferences("schooxAuth",
                    Context.MODE_PRIVATE);
        return authPrefs;
    }

    public static boolean hasCamera(Context context) {
        // FEATURE_CAMERA reports a camera facing away from the screen, so a device with only a
        // front camera gives false.
        return context.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    // Extract calendar value
    public static int getCalendarField(int seconds, int calfield) {
        // Fields are read in UTC regardless of getTimeZone, so DAY_OF_MONTH can differ from what
        // formatTimestamp shows for the same moment. Calendar.MONTH is 0-based. Multiplying by the
        // long 1000L avoids int overflow.
        Date date = new Date(seconds * 1000L); // *1000 is to convert seconds to milliseconds
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC")); // use UTC timezone
        c.setTime(date); // assigns calendar to given date
        int value = c.get(calfield); // gets specified value
        return value;
    }

    public static Drawable getWarningIcon() {
        return tintDrawable(Application_Schoox.getInstance(), DrawableIds.icon_warning, getTextColor());
    }

    public static boolean isOnline() {
        // Runs the same check as hasNetwork, but always through the application instance, so no
        // context is needed.
        ConnectivityManager cm =
                (ConnectivityManager) Application_Schoox.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public static String formatLogDate(long seconds) {
        // Takes epoch seconds and returns the date only, in the device's default locale and zone
        // rather than getTimeZone. It also writes the zone offset through logDebug.
        java.util.Date date = new Date();
        date.setTime(seconds * 1000);
        String strDate = DateFormat.getDateInstance().format(date);
        logDebug(String.valueOf(date.getTimezoneOffset()));
        return strDate;
    }

    public static void logError(Exception e) {
        // A null exception is ignored. A null message is logged as "null" through String.valueOf,
        // and the full stack trace goes to the log file with an "ERROR: " prefix.
        if (e == null)
            return;
        Log.e(LOG_TAG, String.valueOf(e.getMessage()), e);
        appendToLogFile("ERROR: " + Log.getStackTraceString(e));
    }

    public static void logDebug(String text) {
        // Two separate switches apply here: loggingOn controls Logcat, while the stored flag
        // inside appendToLogFile controls the file, so either can be on alone.
        if (loggingOn)
            Log.d(LOG_TAG, String.valueOf(text));
        appendToLogFile(text);
    }

    /**
     * Appends a line to the log file that createLogFile started, while logging is enabled.
     */
    private static void appendToLogFile(String text) {
        // Each entry is written as "yyyy-MM-dd HH:mm:ss <text>" in the user's zone, with the file
        // opened in append mode. formatTimestamp and getAuthPrefs never log, so writing an entry
        // cannot call back into this method.
        FileWriter mFileWriter = null;
        try {
            if (Application_Schoox.getInstance() == null)
                return;
            SharedPreferences prefs = getAuthPrefs(Application_Schoox.getInstance());
            int logCode = prefs.getInt(LOG_CODE, -1);
            if (!prefs.getBoolean(LOGGING, false) || logCode <= 0)
                return;
            // only the file createLogFile started is appended to; none is created here
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsoluteFile() + "/log_" + logCode + ".txt");
            if (!file.exists())
                return;
            mFileWriter = new FileWriter(file, true);
            mFileWriter.append(formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
            mFileWriter.append(" ");
            mFileWriter.append(String.valueOf(text));
            mFileWriter.append("\n");
            mFileWriter.flush();
            mFileWriter.close();
        } catch (Exception | Error ignored) {
            // logging must never break the caller
        } finally {
            if (mFileWriter != null) {
                try {
                    mFileWriter.close();
                } catch (IOException ignored) {
                    // logging must never break the caller
                }
            }
        }
    }

    public static void showToast(Activity activity, String text) {
        // A null activity does nothing; the toast is short.
        if (activity == null)
            return;
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The role of the signed-in user in the academy, as stored in the auth prefs ("role"); 0 when
     * none is stored.
     */
    public static int getUserRole(Context context) {
        return getAuthPrefs(context).getInt("role", 0);
    }

    public static boolean isOnWifi(Context context) {
        // True only for a connected Wi-Fi network; mobile and other transports give false.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static Drawable getMenuDrawable() {
        // Builds a new tinted menu icon on each call, coloured with the academy text colour.
        return tintDrawable(Application_Schoox.getInstance(), DrawableIds.icon_menu_light, getTextColor());
    }

    public static Drawable getBackIcon() {
        // Builds a new tinted back icon on each call, coloured with the academy text colour.
        return tintDrawable(Application_Schoox.getInstance(), DrawableIds.icon_back_light, getTextColor());
    }

    public static void setWallPostBundle(Bundle wBundle) {
        SchooxUtils.wallPostBundle = wBundle;
    }

    /**
     * The day of an event with its hours, as in "Mar 3, 2020 10:00 AM - 11:00 AM", in the event's
     * time zone (the user's when none is given). Start and end are epoch seconds.
     */
    public static String formatEventDate(String date, long startTime, long endTime, String timezone) {
        // A null or empty zone falls back to the user's zone, and an unknown id gives GMT. A
        // non-empty date string is used as it is; only the two times come from startTime and
        // endTime, both in epoch seconds.
        TimeZone zone = timezone == null || timezone.isEmpty() ? getTimeZone() : TimeZone.getTimeZone(timezone);
        DateFormat dayFormat = new SimpleDateFormat("MMM d, yyyy", Locale.US);
        dayFormat.setTimeZone(zone);
        DateFormat timeFormat = new SimpleDateFormat("hh:mm aa", Locale.US);
        timeFormat.setTimeZone(zone);
        String day = date == null || date.isEmpty() ? dayFormat.format(new Date(startTime * 1000)) : date;
        return day + " " + timeFormat.format(new Date(startTime * 1000)) + " - "
                + timeFormat.format(new Date(endTime * 1000));
    }
}
