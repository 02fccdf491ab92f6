package core.schoox.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import core.schoox.Academy;
import core.schoox.ViewIds;
import core.schoox.login.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens. It sets up the screen's toolbar (the layout's Toolbar, styled with
 * the academy colours) with its title and back navigation, keeps the AsyncTasks the screen starts
 * and cancels those still running when the screen is destroyed, shows dialog fragments and bottom
 * sheets, and gives the screens the application, the academy and the signed-in user.
 */
public class SchooxActivity extends AppCompatActivity {

    private final List<AsyncTask<?, ?, ?>> tasks = new ArrayList<>();
    private final PopupHelper popupHelper = new PopupHelper();
    private final Session session = new Session();
    private Toolbar screenToolbar;
    private String screenTitle;
    private String screenSubtitle;
    private boolean backNavigation;
    private boolean contentSet;

    // ------------------------------------------------------------------------------------------
    // Application, academy, user

    public Application_Schoox getApp() {
        return (Application_Schoox) getApplication();
    }

    public Application_Schoox getSchooxApplication() {
        return getApp();
    }

    /**
     * The application, as the context the ApiClient requests are made with.
     */
    public Application_Schoox getApiContext() {
        return getApp();
    }

    /**
     * The application, which keeps the current academy and the academies of the user.
     */
    public Application_Schoox getAcademyManager() {
        return getApp();
    }

    public Academy getAcademy() {
        return getApp().getAcademy();
    }

    public Academy getCurrentAcademy() {
        return getAcademy();
    }

    /**
     * The signed-in user, as the login stored it in the auth prefs. (A getUser of its own would
     * clash with the platform's ContextWrapper.getUser.)
     */
    public User getCurrentUser() {
        return session.getUser();
    }

    public Session getSession() {
        return session;
    }

    public Session getUserSession() {
        return session;
    }

    public Session getSettings() {
        return session;
    }

    public Session getSessionSettings() {
        return session;
    }

    public Session getConfig() {
        return session;
    }

    public Session getAppState() {
        return session;
    }

    public PopupHelper getPopupHelper() {
        return popupHelper;
    }

    // ------------------------------------------------------------------------------------------
    // Toolbar

    public void setToolbarTitle(String title) {
        screenTitle = title;
        applyToolbar();
    }

    public void setScreenTitle(String title) {
        setToolbarTitle(title);
    }

    public void setActionBarTitle(String title) {
        setToolbarTitle(title);
    }

    public void setActivityTitle(String title) {
        setToolbarTitle(title);
    }

    public void setToolbarText(String title) {
        setToolbarTitle(title);
    }

    public void setHeaderSubtitle(String subtitle) {
        screenSubtitle = subtitle;
        applyToolbar();
    }

    /**
     * Shows the academy the screen belongs to under the title.
     */
    public void setupAcademy(String academyName) {
        setHeaderSubtitle(academyName);
    }

    /**
     * Sets the layout's toolbar up as the action bar, with the title set so far and a back arrow.
     */
    public void initToolbar() {
        enableBackNavigation();
    }

    public void setupToolbar() {
        initToolbar();
    }

    public void setupToolbar(String title) {
        screenTitle = title;
        initToolbar();
    }

    public void setupActionBar() {
        initToolbar();
    }

    public void setupScreen() {
        initToolbar();
    }

    /**
     * A player opened without a lecture shows the given title on its toolbar.
     */
    public void configureNoLecture(String title) {
        setupToolbar(title);
    }

    public void enableBackNavigation() {
        backNavigation = true;
        applyToolbar();
    }

    public void enableHomeAsUp() {
        enableBackNavigation();
    }

    public void enableHomeButton() {
        enableBackNavigation();
    }

    public void showBackButton() {
        enableBackNavigation();
    }

    public void enableBackButton() {
        enableBackNavigation();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        contentSet = true;
        // a title or back arrow asked for before the layout was set goes onto its toolbar now
        if (screenTitle != null || screenSubtitle != null || backNavigation)
            applyToolbar();
    }

    private void applyToolbar() {
        if (!contentSet)
            return;
        if (screenToolbar == null) {
            View toolbarView = findViewById(ViewIds.toolbar);
            if (!(toolbarView instanceof Toolbar))
                toolbarView = findToolbar(getWindow().getDecorView());
            if (toolbarView instanceof Toolbar) {
                screenToolbar = (Toolbar) toolbarView;
                if (getSupportActionBar() == null)
                    setSupportActionBar(screenToolbar);
            }
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (screenTitle != null)
                actionBar.setTitle(screenTitle);
            if (screenSubtitle != null)
                actionBar.setSubtitle(screenSubtitle.isEmpty() ? null : screenSubtitle);
            if (backNavigation)
                actionBar.setDisplayHomeAsUpEnabled(true);
        } else if (screenToolbar != null) {
            if (screenTitle != null)
                screenToolbar.setTitle(screenTitle);
            if (screenSubtitle != null)
                screenToolbar.setSubtitle(screenSubtitle.isEmpty() ? null : screenSubtitle);
        }
        if (screenTitle != null)
            setTitle(screenTitle);

        if (screenToolbar != null) {
            if (backNavigation && getSupportActionBar() == null)
                screenToolbar.setNavigationOnClickListener(v -> onBackPressed());
            SchooxUtils.styleToolbar(screenToolbar);
        }
    }

    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar)
            return (Toolbar) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar toolbar = findToolbar(group.getChildAt(i));
                if (toolbar != null)
                    return toolbar;
            }
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && backNavigation) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ------------------------------------------------------------------------------------------
    // Tasks

    /**
     * Keeps a started task, so that it is cancelled if it still runs when the screen goes away.
     */
    public void registerTask(AsyncTask<?, ?, ?> task) {
        if (task == null)
            return;
        synchronized (tasks) {
            // finished tasks need no keeping
            for (int i = tasks.size() - 1; i >= 0; i--)
                if (tasks.get(i).getStatus() == AsyncTask.Status.FINISHED)
                    tasks.remove(i);
            tasks.add(task);
        }
    }

    public void addTask(AsyncTask<?, ?, ?> task) {
        registerTask(task);
    }

    public void addAsyncTask(AsyncTask<?, ?, ?> task) {
        registerTask(task);
    }

    @Override
    protected void onDestroy() {
        synchronized (tasks) {
            for (AsyncTask<?, ?, ?> task : tasks)
                if (task.getStatus() != AsyncTask.Status.FINISHED)
                    task.cancel(true);
            tasks.clear();
        }
        super.onDestroy();
    }

    // ------------------------------------------------------------------------------------------
    // Dialogs, sheets, fragments

    public void showDialogFragment(DialogFragment dialog) {
        showDialog(dialog, dialog.getClass().getSimpleName());
    }

    public void showDialog(DialogFragment dialog) {
        showDialogFragment(dialog);
    }

    public void showDialogFragment(DialogFragment dialog, String tag) {
        showDialog(dialog, tag);
    }

    public void showDialog(DialogFragment dialog, String tag) {
        if (dialog == null || isFinishing())
            return;
        FragmentManager fm = getSupportFragmentManager();
        if (fm.isStateSaved())
            return;
        dialog.show(fm, tag);
    }

    public void showAlertDialog(DialogFragment dialog) {
        showDialog(dialog, "SchooxAlertDialogFragment");
    }

    public void showBottomSheet(DialogFragment sheet) {
        showDialogFragment(sheet);
    }

    public void showBottomSheet(DialogFragment sheet, String tag) {
        showDialog(sheet, tag);
    }

    /**
     * Shows a sheet that stands over the screen while its content loads.
     */
    public void showLoading(DialogFragment sheet) {
        showDialogFragment(sheet);
    }

    public void dismissDialog(String tag) {
        dismissDialogByTag(tag);
    }

    public void dismissDialogByTag(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof DialogFragment)
            ((DialogFragment) fragment).dismissAllowingStateLoss();
    }

    /**
     * Puts the fragment into the container, in place of the one there.
     */
    public void showFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Adds the fragment to the container, over what it holds.
     */
    public void addFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment)
                .commitAllowingStateLoss();
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view == null)
            view = getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // ------------------------------------------------------------------------------------------

    /**
     * The session of the signed-in user in the current academy.
     */
    public class Session {

        public Academy getAcademy() {
            return SchooxActivity.this.getAcademy();
        }

        public User getUser() {
            android.content.SharedPreferences prefs = SchooxUtils.getAuthPrefs(getApp());
            User user = new User();
            user.setId(SchooxUtils.getUserId());
            String name = prefs.getString("name", "");
            int space = name.indexOf(' ');
            user.setFirstName(space < 0 ? name : name.substring(0, space));
            user.setLastName(space < 0 ? "" : name.substring(space + 1));
            user.setImageUrl(prefs.getString("imageUrl", ""));
            return user;
        }

        /**
         * The user's JWT, which the API requests are authorized with.
         */
        public String getToken() {
            return SchooxUtils.getJwtToken(getApp());
        }

        /**
         * The default academy has no home page to go back to, so its screens hide the home and
         * back-to-home buttons.
         */
        public boolean isHomeHidden() {
            Academy academy = getAcademy();
            return academy != null && academy.isDefaultAcademy();
        }

        public boolean isHomeButtonHidden() {
            return isHomeHidden();
        }

        public boolean isBackHidden() {
            return isHomeHidden();
        }

        public boolean hidesBackButton() {
            return isHomeHidden();
        }
    }

    /**
     * Dismisses the dialogs and sheets the screen shows, before it moves on to another screen.
     */
    public class PopupHelper {

        public void dismiss() {
            for (Fragment fragment : getSupportFragmentManager().getFragments())
                if (fragment instanceof DialogFragment)
                    ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }
}
