/*
 * Builds and drives the settings screen: a RecyclerView of SettingsItem rows whose clicks come
 * back to onItemClick, which dispatches on each item's string id. buildItems reads stored
 * preferences, the app version, the offline content size and the pending request counts to produce
 * a fresh list. Each refresh hands a newly built list to the adapter. Refreshes come from onStart,
 * from the sync listener, from the cleanupDone observer of the offline view model and after the
 * auto logout toggle. The remove offline content row only opens a confirmation dialog; its answer
 * arrives in onDialogAction, which asks the view model to clear the content.
 */
package core.schoox.settings;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import core.schoox.DrawableIds;
import core.schoox.HomeNavigator;
import core.schoox.LayoutIds;
import core.schoox.binding.OnboardingListBinding3;
import core.schoox.change_staging.Activity_ChangeStaging;
import core.schoox.db.offline.OfflineSyncManager;
import core.schoox.players.WebsiteViewLollipop;
import core.schoox.quick_tour.Activity_QuickTour;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.MediaFileUtils;
import core.schoox.utils.OfflineDownloads;
import core.schoox.utils.OfflineRequestQueue;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Activity_NewSettings extends SchooxActivity implements SettingsItem.ItemListener, AlertDialogFragment.OnDialogListener {

    /**
     * Serves both as the dialog's id and as its fragment tag; onDialogAction compares the returned
     * tag with it to decide whether to clear offline content.
     */
    private static final String OFFLINE_DIALOG_TAG = "OFFLINE_DIALOG_TAG";

    private OnboardingListBinding3 binding;
    private SettingsAdapter adapter;
    /**
     * Obtained through ViewModelProviders, so the same instance survives configuration changes;
     * its cleanupDone live data drives a list refresh.
     */
    private OfflineCleanupViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this)
                .get(OfflineCleanupViewModel.class);
        binding = DataBindingUtil.setContentView(this, LayoutIds.activity_new_settings);
        // Needed so live data used in the layout's binding expressions is observed, following this
        // activity's lifecycle.
        binding.setLifecycleOwner(this);
        setToolbarTitle(SchooxUtils.translate("Settings"));
        setupRecycler();
        observeOfflineState();
        // The sync listener rebuilds the list so the pending-request count drops after a sync; it
        // is registered in onCreate and removed in onDestroy.
        OfflineSyncManager.getInstance().addCallback(syncListener);
    }

    /**
     * Runs when an offline sync ends, whether or not it succeeded, and rebuilds the list after 100
     * ms so the pending requests count shows what is left.
     */
    private final OfflineSyncManager.SyncStatusListener syncListener = new OfflineSyncManager.SyncStatusListener() {
        @Override
        public void onSyncFinished(boolean success) {
            refreshListDelayed(100);
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters the listener added in onCreate so the singleton manager stops holding this
        // activity once it is destroyed.
        OfflineSyncManager.getInstance().removeCallback(syncListener);
        super.onDestroy();
    }

    /**
     * Sets up a vertical list with a tinted divider between rows and fills it with a first build
     * of the items.
     */
    private void setupRecycler() {
        adapter = new SettingsAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        binding.list.setLayoutManager(manager);
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = SchooxUtils.tintDrawable(this, DrawableIds.list_divider, Color.parseColor("#cbced0"));
        divider.setDrawable(drawable);
        binding.list.addItemDecoration(divider);
        binding.list.setAdapter(adapter);
        adapter.setItems(buildItems());
    }

    /**
     * Builds the whole row list from current state on every call, so refreshing means calling it
     * again and passing the result to the adapter. Ids are the strings onItemClick switches on;
     * headers carry negative ids and a null listener, so tapping them does nothing.
     */
    private List<SettingsItem> buildItems() {
        List<SettingsItem> items = new ArrayList<>();
        SharedPreferences pref = getSharedPreferences("schooxAuth", MODE_PRIVATE);
        // Brand index 5 swaps the help and terms rows for a single support row and adds a rate us
        // row further down.
        boolean isAlternateBrand = SchooxUtils.getBrandIndex(this) == 5;
        boolean autoLogout = pref.getBoolean("auto_logout", false);
        String appVersion = "";
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // If the package lookup fails, appVersion stays empty and the header shows only the
            // translated word followed by a space.
            appVersion = "" + pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        items.add(new HeaderSetting("-1", SchooxUtils.translate("Version") + " " + appVersion, "", null));
        if (!isAlternateBrand) {
            items.add(new LinkSetting("0", SchooxUtils.translate("Help & Support"), null, this));
            items.add(new LinkSetting("2", SchooxUtils.translate("Terms of Use"), null, this));
        } else {
            items.add(new LinkSetting("10", SchooxUtils.translate("UKG Pro Support"), null, this));
        }
        items.add(new LinkSetting("4", SchooxUtils.translate("Privacy Policy"), null, this));
        items.add(new LinkSetting("3", SchooxUtils.translate("Third-party Licences"), null, this));
        if (isAlternateBrand) {
            items.add(new LinkSetting("11", SchooxUtils.translate("Rate Us"), null, this));
        }
        items.add(new HeaderSetting("-1", SchooxUtils.translate("Session"), "Logout when leave app with back button", null));
        // For brand index 1 the value is read again with a default of true, so while the key has
        // never been written the toggle shows on there but off on other brands; once stored, every
        // brand shows the stored value.
        if (SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 1) {
            autoLogout = pref.getBoolean("auto_logout", true);
        }
        items.add(new BooleanSetting("12", SchooxUtils.translate("Auto Logout"), null, autoLogout, this));
        items.add(new HeaderSetting("-2", SchooxUtils.translate("Offline Settings"), null, null));
        items.add(new StringSetting("8", SchooxUtils.translate("Remove Offline Content"), null, MediaFileUtils.formatFileSize(OfflineDownloads.getOfflineContentSize((Application) getApplicationContext())),
                this));
        // A null url list counts as zero; the shown number adds the queue size to the sync
        // manager's pending count, e.g. 3 queued urls and 2 pending sync items display as 5.
        ArrayList<String> pendingRequests = OfflineRequestQueue.getUrls();
        items.add(new StringSetting("9", SchooxUtils.translate("Sync Unsubmitted Progress"), SchooxUtils.translate("Pending Requests"),
                String.valueOf((pendingRequests != null ? pendingRequests.size() : 0) + OfflineSyncManager.getInstance().getPendingCount()), this));
        return items;
    }

    /**
     * Each cleanupDone change, whatever its value, rebuilds the list after 100 ms so the offline
     * size row shows the new total.
     */
    private void observeOfflineState() {
        viewModel.cleanupDone.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                refreshListDelayed(100);
            }
        });

    }

    /**
     * The Handler binds to the looper of the calling thread and runs the rebuild after the given
     * delay in milliseconds; runOnUiThread then keeps the adapter update on the main thread. Each
     * call posts its own rebuild, so several quick calls rebuild several times.
     */
    private void refreshListDelayed(int delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(buildItems());
                    }
                });
            }
        }, delay);
    }


    @Override
    public void onItemClick(SettingsItem item) {
        switch (item.id) {
            case "0":
                SchooxUtils.trackEvent(Application_Schoox.getInstance(), "app", "ticket send", "");
                // The help branches are tried in order and the first match wins: a specific
                // academy on brand 0, then login way 2 on brand 0, which opens an in-app web view
                // without auth, then brands 1 and 6, and otherwise the default help screen.
                if (Application_Schoox.getInstance().getAcademy().getAcademyId() == 570859353 && SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 0) {
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("https://helpdesk.partner-one.example/hc/en-us/requests/new?ticket_form_id=360000232572"));
                    startActivity(i);
                } else if (SchooxUtils.getLoginWay(Application_Schoox.getInstance()) == 2 && SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 0) {
                    Bundle b = new Bundle();
                    b.putBoolean("wall", true);
                    b.putString("nolecture", SchooxUtils.translate("Help & Support"));
                    b.putString("url", "https://help.partner-two.example/hc/en-us/categories/360000485591-Contact-Us");
                    b.putBoolean("noAuth", true);
                    Intent in = new Intent(this, WebsiteViewLollipop.class);
                    in.putExtras(b);
                    startActivity(in);
                } else if (SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 1) {
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://servicedesk.partner-three.example/"));
                    startActivity(i);
                } else if (SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 6) {
                    Intent in = new Intent(this, Activity_HelpPathway.class);
                    startActivity(in);
                } else {
                    Intent in = new Intent(this, Activity_Help.class);
                    startActivity(in);
                }
                break;
            case "2":
                // Brand 5 gets its own terms page; every other brand opens the default one in an
                // external viewer. The privacy row below uses the same split.
                if (SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 5) {
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://learning.partner-four.example/terms"));
                    startActivity(i);
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.vendor.example/terms"));
                    startActivity(i);
                }
                break;
            case "3":
                Intent intent = new Intent(this, Activity_Terms.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "open");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case "4":
                if (SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 5) {
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://learning.partner-four.example/privacy"));
                    startActivity(i);
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.vendor.example/privacy"));
                    startActivity(i);
                }
                break;
            case "5":
                // Removing HasSeenTour makes the tour count as unseen; brand 0 starts the quick
                // tour directly, brand 1 goes through HomeNavigator, and any other brand only gets
                // the flag cleared.
                SharedPreferences.Editor auth = SchooxUtils.getAuthPrefs(Application_Schoox.getInstance()).edit();
                auth.remove("HasSeenTour");
                auth.apply();
                if (SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 0) {
                    Intent i = new Intent(this, Activity_QuickTour.class);
                    Bundle b = new Bundle();
                    b.putBoolean("fromLogin", false);
                    i.putExtras(b);
                    startActivity(i);
                } else if (SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 1) {
                    Bundle extras = new Bundle();
                    extras.putBoolean("fromLogin", false);
                    HomeNavigator.startProvidedIntent(this, extras);
                }
                break;
            case "7":
                startActivity(new Intent(this, Activity_ChangeLanguage.class));
                break;
            case "8":
                // Nothing is deleted here: only the confirmation dialog is shown, and its OK
                // answer is handled in onDialogAction.
                AlertDialogFragment fragType = new AlertDialogFragment.Builder().setId(OFFLINE_DIALOG_TAG)
                        .setMessage(SchooxUtils.translate("Files will be deleted and won\u2019t be accessible by other users on this device. Continue?"))
                        .setOkText(SchooxUtils.translate("OK"))
                        .setCancelText(SchooxUtils.translate("Cancel")).build();
                fragType.show(getSupportFragmentManager(), OFFLINE_DIALOG_TAG);
                break;
            case "9":
                // Resends queued requests and starts a sync; the row's count is refreshed by
                // syncListener once the sync finishes, not here.
                OfflineRequestQueue.resendPendingRequests();
                OfflineSyncManager.getInstance().sync();
                break;
            case "10":
                startActivity(new Intent(this, Activity_UltiSupport.class));
                break;
            case "11":
                // Opens the store app's page for this package; if no app handles the market
                // scheme, the catch falls back to the store's web page.
                Uri uri = Uri.parse("market://details?id=" + Application_Schoox.getInstance().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store out of the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it in its own task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + Application_Schoox.getInstance().getPackageName())));
                }
                break;
            case "12":
                // Writes the opposite of the state the row was built with, e.g. a row built with
                // checked true stores false, then rebuilds the list so the new row shows the
                // stored value.
                getSharedPreferences("schooxAuth", MODE_PRIVATE).edit()
                        .putBoolean("auto_logout", !((BooleanSetting) item).checked)
                        .apply();
                refreshListDelayed(100);
                break;
            case "15":
                startActivity(new Intent(this, Activity_ChangeStaging.class));
                break;
            case "16":
                // When the permission call returns false the action is not retried on its own, so
                // the user is asked to tap again after granting it.
                if (PermissionHelper.requestPermission(this, 1)) {
                    if (SchooxUtils.createLogFile()) {
                        SchooxUtils.showSnackbar(this, "Log session started");
                    } else {
                        SchooxUtils.showSnackbar(this, "Log session failed");
                    }
                } else {
                    SchooxUtils.showSnackbar(this, "Please press again after you granted the permission");
                }
                break;
            case "17":
                if (PermissionHelper.requestPermission(this, 1)) {
                    startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
                } else {
                    SchooxUtils.showSnackbar(this, "Please press again after you granted the permission");
                }
                break;
            case "18":
                SchooxUtils.disableLogging();
                break;
            case "19":
                // Shows the course id dialog, which can be dismissed with back or by tapping
                // outside it.
                DialogFragment newFragment = CourseIdDialog.newInstance();
                newFragment.setCancelable(true);
                newFragment.show(getSupportFragmentManager(), "course");
                break;
            case "20":
                Intent in = new Intent(this, WebsiteViewLollipop.class);
                Bundle b = new Bundle();
                b.putBoolean("wall", true);
                b.putString("nolecture", SchooxUtils.translate("Test"));
                b.putString("url", SchooxUtils.apiBaseUrl + "/mobile/test.php");
                in.putExtras(b);
                startActivity(in);
        }
    }

    @Override
    public void onDialogAction(String tag, boolean ok, Serializable data) {
        // Cancel answers are ignored and only the offline dialog's tag leads to clearing; the view
        // model's cleanupDone then triggers the list refresh.
        if (!ok) return;
        if (OFFLINE_DIALOG_TAG.equals(tag)) {
            viewModel.clearOfflineContent();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilds the list with no delay each time the screen becomes visible, so values that
        // changed while away, such as the offline size, are current on return.
        refreshListDelayed(0);
    }
}
