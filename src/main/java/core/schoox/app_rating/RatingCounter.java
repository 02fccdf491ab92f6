package core.schoox.app_rating;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import core.schoox.utils.Application_Schoox;

/**
 * Counts how often the user reaches the main screens (one counter per key, e.g.
 * "homePageCounter_" + user id) and decides when the app rating dialog is due. The counts live in
 * the "appRating" preferences, so they survive restarts. A shown dialog resets the counts, "not
 * now" postpones the next one and a given answer stops it for good.
 */
public class RatingCounter {

    private static final String PREFS_NAME = "appRating";
    private static final String KEY_RATED = "rated";
    private static final String KEY_POSTPONED_UNTIL = "postponedUntil";
    private static final String KEY_PREFIX = "counter:";
    /** Visits of one screen after which the dialog is offered. */
    private static final int THRESHOLD = 10;
    /** How long "not now" keeps the dialog away. */
    private static final long POSTPONE_MILLIS = 7L * 24 * 60 * 60 * 1000;

    private SharedPreferences getPrefs() {
        return Application_Schoox.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void incrementCounter(String key, int amount) {
        SharedPreferences prefs = getPrefs();
        prefs.edit().putInt(KEY_PREFIX + key, prefs.getInt(KEY_PREFIX + key, 0) + amount).apply();
    }

    public int getCounter(String key) {
        return getPrefs().getInt(KEY_PREFIX + key, 0);
    }

    /**
     * Shows the rating dialog over the activity when a counter has reached the threshold, the
     * user has not answered yet and no postponement is running. The host must implement
     * RatingDialog.OnRatingDialogListener.
     */
    public void maybeShowRatingDialog(FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!isDue()) {
            return;
        }
        if (activity.getSupportFragmentManager().findFragmentByTag(RatingDialog.TAG) != null) {
            return;
        }
        resetCounters();
        RatingDialog.newInstance().show(activity.getSupportFragmentManager(), RatingDialog.TAG);
    }

    boolean isDue() {
        SharedPreferences prefs = getPrefs();
        if (prefs.getBoolean(KEY_RATED, false)) {
            return false;
        }
        if (System.currentTimeMillis() < prefs.getLong(KEY_POSTPONED_UNTIL, 0)) {
            return false;
        }
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(KEY_PREFIX) && prefs.getInt(key, 0) >= THRESHOLD) {
                return true;
            }
        }
        return false;
    }

    /**
     * "Not now": the dialog comes back once the postponement is over and a counter reaches the
     * threshold again.
     */
    public void postponeRating() {
        resetCounters();
        getPrefs().edit().putLong(KEY_POSTPONED_UNTIL, System.currentTimeMillis() + POSTPONE_MILLIS).apply();
    }

    /**
     * The user answered the dialog (rated the app or asked to give feedback): it is not shown
     * again.
     */
    public void setRated() {
        getPrefs().edit().putBoolean(KEY_RATED, true).apply();
    }

    private void resetCounters() {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(KEY_PREFIX)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
