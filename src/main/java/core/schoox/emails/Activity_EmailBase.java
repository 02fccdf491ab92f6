package core.schoox.emails;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import core.schoox.HomeNavigator;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ApiParser;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry screen of a link opened from an e-mail or a notification. It shows a spinner while the
 * subclass loads what the link points to, then the subclass opens its target.
 * <p>
 * The launch is read from the saved state, the link (then "from" is "email") or the intent extras
 * (a notification, or the launch replayed after login with "retry" set). The arguments of the
 * launch are handed to trackLaunch, so that a launch interrupted by a login is replayed once the
 * user has signed in; openTarget drops them again, since the link has then been handled.
 */
public abstract class Activity_EmailBase extends SchooxActivity implements AlertDialogFragment.OnDialogListener {

    private static final String FROM_EMAIL = "email";
    private static final String FROM_NOTIFICATION = "notification";
    private static final String DIALOG_ERROR = "emailError";
    private static final String DIALOG_RETRY = "emailRetry";

    private String from = FROM_NOTIFICATION;
    private boolean retry;
    // Set when an error is shown; such a launch is not kept for replay after login.
    private boolean errorShown;

    /** Stores the launch arguments so they can be replayed after login; null drops them. */
    protected abstract void trackLaunch(Bundle arguments);

    /** Loads what the link points to; calls openTarget when it is there. */
    protected abstract void loadContent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        ProgressBar progressBar = new ProgressBar(this);
        root.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        if (savedInstanceState != null) {
            restoreFromBundle(savedInstanceState);
        } else if (getIntent().getData() != null) {
            restoreFromUri(getIntent().getData());
        } else {
            Bundle extras = getIntent().getExtras();
            restoreFromBundle(extras != null ? extras : new Bundle());
        }

        trackLaunch(errorShown ? null : buildArguments());
        loadContent();
    }

    /**
     * The arguments that rebuild this launch: where it came from and whether it is the replay
     * after login. Subclasses add their own ids.
     */
    protected Bundle buildArguments() {
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        bundle.putBoolean("retry", retry);
        return bundle;
    }

    protected void restoreFromBundle(Bundle bundle) {
        from = bundle.getString("from", FROM_NOTIFICATION);
        retry = bundle.getBoolean("retry", false);
        errorShown = bundle.getBoolean("errorShown", false);
    }

    protected void restoreFromUri(Uri uri) {
        from = FROM_EMAIL;
        retry = false;
    }

    /** The link has been handled: the launch no longer needs to be replayed after login. */
    protected void openTarget() {
        trackLaunch(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("from", from);
        outState.putBoolean("retry", retry);
        outState.putBoolean("errorShown", errorShown);
    }

    /**
     * True when the content may be opened in the current academy: the link names no academy (an
     * id of 0 or less) or the one the user is in. Otherwise the user is told and sent home.
     */
    protected boolean checkAcademy(int academyId) {
        if (academyId <= 0) {
            return true;
        }
        Application_Schoox app = (Application_Schoox) getApplicationContext();
        if (app.getAcademy() == null || app.getAcademy().getId() == academyId) {
            return true;
        }
        showErrorDialog(SchooxUtils.translate("This content belongs to another academy. Switch to that academy to view it."));
        return false;
    }

    protected int getIntParam(Uri uri, String name, int defaultValue) {
        String value = uri.getQueryParameter(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    protected SharedPreferences getAuthPreferences() {
        return SchooxUtils.getAuthPrefs(this);
    }

    protected ApiParser getCourseParser() {
        return ((Application_Schoox) getApplicationContext()).getLocalStore();
    }

    /**
     * True for a refusal as the server answers it: the plain text "error" or a JSON object with
     * an "error" key. A word "error" inside the data, such as in a title, is no refusal.
     */
    protected static boolean isErrorResponse(String response) {
        try {
            return response.trim().equalsIgnoreCase("error") || new JSONObject(response).has("error");
        } catch (JSONException e) {
            return false;
        }
    }

    /** Tells the user why the link cannot be opened; OK leads to the home screen. */
    protected void showErrorDialog(String message) {
        errorShown = true;
        if (isFinishing()) {
            return;
        }
        new AlertDialogFragment.Builder()
                .setId(DIALOG_ERROR)
                .setMessage(message)
                .setOkText(SchooxUtils.translate("OK"))
                .build()
                .show(getSupportFragmentManager(), DIALOG_ERROR);
    }

    /** Offers to load the content again after a failed request; cancelling closes the screen. */
    protected void showRetryDialog() {
        if (isFinishing()) {
            return;
        }
        new AlertDialogFragment.Builder()
                .setId(DIALOG_RETRY)
                .setMessage(SchooxUtils.translate("There is no internet connection. Please try again."))
                .setOkText(SchooxUtils.translate("Retry"))
                .setCancelText(SchooxUtils.translate("Cancel"))
                .build()
                .show(getSupportFragmentManager(), DIALOG_RETRY);
    }

    @Override
    public void onDialogAction(String id, boolean positive, Serializable data) {
        if (DIALOG_RETRY.equals(id)) {
            if (positive) {
                loadContent();
            } else {
                finish();
            }
        } else if (DIALOG_ERROR.equals(id)) {
            trackLaunch(null);
            HomeNavigator.openHome(this);
        }
    }
}
