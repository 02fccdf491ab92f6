/*
 * Shows one category of a user's certifications, chosen by an int "type" from 0 to 4 that sets the
 * title, the API action, the parser label and whether the add button appears. Items come from the
 * intent or saved state; when there are none, onCreate fetches the first page. Each onLoadMore
 * then asks CertificationsLoadTask for the next 20 items, starting at the current list size, and
 * the task appends what it gets. Tapping a badge with a URL downloads the file after a
 * storage-permission check, and a receiver registered in onCreate announces finished downloads.
 * Leaving through back or home broadcasts a home-page refresh.
 */
package core.schoox.profile;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.credits.add.Activity_AddExternalCreditsCertificates;
import core.schoox.home_page.HomePageFragment;
import core.schoox.utils.ApiClient;
import core.schoox.utils.ApiParser;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.LoadMoreAdapter;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Certifications extends SchooxActivity implements LoadMoreListView.LoadMoreListener, BadgeListAdapter.BadgeClickListener {

    /**
     * Built in the constructor so it exists before onCreate registers it. It shows its snackbar
     * for any completion broadcast it receives, and VIEW opens the title and file name stored by
     * the latest onBadgeSelected.
     */
    BroadcastReceiver downloadCompleteReceiver;
    RecyclerView recyclerView;
    private long userId;
    private int type;
    private String downloadUrl;
    private String downloadTitle;
    private String downloadFileName;
    private List<ProfileItem> certifications;
    private ApiParser helper;
    /**
     * Becomes true once a page comes back not expanded; from then on onLoadMore only stops the
     * loading indicator instead of requesting more.
     */
    private boolean reloadAfterChange = false;
    private int academyId;
    private BadgeListAdapter adapter;
    private Snackbar snackbar;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Credit request types passed unchanged to the add-certificate form.
     */
    private List<RulesSummary.RequestType> types;
    private boolean canAddCertificates;

    public Activity_Certifications() {
        downloadCompleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                snackbar = Snackbar.make(coordinatorLayout, SchooxUtils.translate("Download finished"), Snackbar.LENGTH_LONG).setAction("VIEW", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SchooxUtils.openDownloadedFile(Activity_Certifications.this, downloadTitle, downloadFileName);
                    }
                });
                snackbar.show();
            }
        };
    }

    /**
     * The flag is set before pausing, so any later onLoadMore takes the finishLoading branch
     * instead of fetching another page.
     */
    private void refreshAdapter() {
        reloadAfterChange = true;
        LoadMoreAdapter adapter = (LoadMoreAdapter) recyclerView.getAdapter();
        adapter.pauseLoadMore();
    }

    /**
     * A type outside 0 to 4, such as the -1 fallback, matches no case and leaves the title as an
     * empty string.
     */
    private void updateTitle() {
        String title = "";
        switch (type) {
            case 0:
                String courseText = SchooxUtils.translate("Course Certifications");
                title = courseText;
                break;
            case 1:
                String curricText = SchooxUtils.translate("Curricula Certifications");
                title = curricText;
                break;
            case 2:
                String eventText = SchooxUtils.translate("Event Certifications");
                title = eventText;
                break;
            case 3: {
                String externalCreditsText = SchooxUtils.translate("External Certifications");
                title = externalCreditsText;
                break;
            }

            case 4: {
                String externalCreditsText = SchooxUtils.translate("External Course Certifications");
                title = externalCreditsText;
                break;
            }
        }

        setScreenTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_certificates);
        if (savedInstanceState == null) {
            // Long.parseLong on the stored "userid" runs even when the extra is present, because
            // Java evaluates the default argument before the call. A non-numeric stored value
            // would throw here.
            userId = getIntent().getLongExtra("userId", Long.parseLong(SchooxUtils.getAuthPrefs(this).getString("userid", "0")));
            // A missing "type" becomes -1, which matches no case in any switch, so the title,
            // action and parser label are all empty.
            type = getIntent().getIntExtra("type", -1);
            certifications = (ArrayList<ProfileItem>) getIntent().getSerializableExtra("certifications");
            types = (ArrayList<RulesSummary.RequestType>) getIntent().getSerializableExtra("types");
            canAddCertificates = getIntent().getBooleanExtra("canAddCertificates", false);

        } else {
            userId = savedInstanceState.getLong("userId", Long.parseLong(SchooxUtils.getAuthPrefs(this).getString("userid", "0")));
            type = savedInstanceState.getInt("type");
            certifications = (ArrayList<ProfileItem>) savedInstanceState.getSerializable("certifications");
            types = (ArrayList<RulesSummary.RequestType>) savedInstanceState.getSerializable("types");
            canAddCertificates = savedInstanceState.getBoolean("canAddCertificates", false);

        }

        // Used both in the request URL and in the add-certificate form.
        academyId = ((Application_Schoox) getApplication()).getAcademy().getId();


        updateTitle();

        helper = new ApiParser(this);
        coordinatorLayout = (CoordinatorLayout) findViewById(ViewIds.coordinator_layout);
        recyclerView = (RecyclerView) findViewById(ViewIds.certifications_list);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The task starts before the adapter exists, but its onPostExecute runs on the main thread
        // after onCreate returns, so adapter is assigned by the time the task uses it. The task
        // appends to this same list object, which the adapter also receives.
        if (certifications.isEmpty()) {
            loadCertifications();
        }
        adapter = new BadgeListAdapter(recyclerView, certifications, this, this, type, this);
        recyclerView.setAdapter(adapter);

        androidx.recyclerview.widget.DividerItemDecoration itemDecoration = new androidx.recyclerview.widget.DividerItemDecoration(this, linearLayoutManager.getOrientation());
        itemDecoration.setDrawable(androidx.core.content.ContextCompat.getDrawable(this, DrawableIds.list_divider));
        recyclerView.addItemDecoration(itemDecoration);

        FloatingActionButton fabAddCredits = (FloatingActionButton) findViewById(ViewIds.add_certificate_fab);
        // Visible for type 3 always and for type 4 only when canAddCertificates is true. For
        // example, type 4 with the flag false makes both parts of the condition true, so the
        // button is GONE.
        fabAddCredits.setVisibility(type != 3 && (type != 4 || !canAddCertificates) ? View.GONE : View.VISIBLE);

        fabAddCredits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_Certifications.this, Activity_AddExternalCreditsCertificates.class);
                Activity_AddExternalCreditsCertificates.AddCreditsFormState addCreditsState = new Activity_AddExternalCreditsCertificates.AddCreditsFormState();
                addCreditsState.setAcademyId(academyId);
                // Uses the signed-in user's id, not the userId field, which may belong to another
                // profile.
                addCreditsState.setEmployeeId(SchooxUtils.getUserId());
                addCreditsState.setCreditTypes(types);
                intent.putExtra("state", addCreditsState);
                startActivityForResult(intent, 666);
            }
        });
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadCompleteReceiver, intentFilter);
    }

    /**
     * The offset is the number of items already held, so each call requests the next page. For
     * example, with 20 items loaded the URL carries offset=20&limit=20.
     */
    private void loadCertifications() {
        String action = "";
        switch (type) {
            case 0:
                action = "get_course_certifications";
                break;
            case 1:
                action = "get_curriculum_certifications";
                break;
            case 2:
                action = "get_event_certifications";
                break;
            case 3:
                action = "get_external_certifications";
                break;
            case 4:
                action = "get_external_course_certifications";
                break;
        }
        String certificatesUrl = SchooxUtils.apiBaseUrl + "/mobile/profile.php?offset=" + certifications.size() + "&limit=20&acadId=" + academyId + "&action=" + action + "&userId=" + userId;
        new CertificationsLoadTask().execute(certificatesUrl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(downloadCompleteReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The refresh is broadcast before finishing so that the home page reloads when shown
            // again; onBackPressed does the same.
            sendRefreshBroadcast();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches the requestPermission call in onBadgeSelected, and the download
        // reuses the URL, title and file name stored there.
        switch (requestCode) {
            case 1: {
                showDownloadStartedSnackbar();
                SchooxUtils.downloadFile(this, downloadUrl, downloadTitle, downloadFileName, true);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("userId", userId);
        outState.putInt("type", type);
        // The casts hold because both lists were read in as ArrayList, which is Serializable.
        outState.putSerializable("certifications", (Serializable) certifications);
        outState.putSerializable("types", (Serializable) types);
        outState.putBoolean("canAddCertificates", canAddCertificates);
    }

    @Override
    public void onLoadMore() {
        // Until a page comes back not expanded, every load-more request fetches the next page.
        if (!reloadAfterChange) {
            loadCertifications();
        } else if (reloadAfterChange) {
            LoadMoreAdapter adapter = (LoadMoreAdapter) recyclerView.getAdapter();
            adapter.finishLoading();
        }
    }

    @Override
    public void onBadgeSelected(String url, String title, String fileName) {
        if (url != null && !url.isEmpty()) {
            downloadUrl = url;
            downloadTitle = title;
            downloadFileName = fileName;

            if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                showDownloadStartedSnackbar();
                SchooxUtils.downloadFile(this, url, title, fileName, true);
            } else {
                // The download continues in onRequestPermissionsResult under request code 1.
                PermissionHelper.requestPermission(this, 1);
            }
        }
    }

    public void showDownloadStartedSnackbar() {
        snackbar = Snackbar.make(coordinatorLayout, SchooxUtils.translate("Download started..."), Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    public void onBackPressed() {
        sendRefreshBroadcast();
        super.onBackPressed();
        finish();
    }

    private void sendRefreshBroadcast() {
        Intent intent = new Intent(HomePageFragment.updateHomePageAction);
        intent.putExtra("refresh", true);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Runs the GET on a worker thread and maps type to the label that parseCertifications expects.
     * It returns null when building or parsing the JSON throws JSONException.
     */
    private class CertificationsLoadTask extends AsyncTask<String, Void, ProfileContainer> {

        @Override
        protected ProfileContainer doInBackground(String... params) {
            String response = ApiClient.INSTANCE.executeGet(Activity_Certifications.this, params[0], true);
            SchooxUtils.logDebug(response);
            try {
                String typeText = "";
                switch (type) {
                    case 0:
                        typeText = "course";
                        break;
                    case 1:
                        typeText = "curriculum";
                        break;
                    case 2:
                        typeText = "event";
                        break;
                    case 3:
                        typeText = "external";
                        break;
                    case 4:
                        typeText = "externalCourse";
                        break;

                }

                // Parsing runs on the worker thread, so only the finished container reaches the
                // main thread.
                return helper.parseCertifications(new JSONObject(response), typeText);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ProfileContainer result) {
            // On null the list is left unchanged, so the next load-more retries the same offset.
            if (result == null) {
                SchooxUtils.showNetworkError(Activity_Certifications.this);
                adapter.finishLoading();
            } else {
                // Appends to the same list the adapter was built with, before finishLoading is
                // called.
                certifications.addAll(result.getItems());
                adapter.finishLoading();
                // A result that is not expanded stops further paging through refreshAdapter.
                if (!result.isExpanded()) {
                    refreshAdapter();
                }
            }
        }
    }

}
