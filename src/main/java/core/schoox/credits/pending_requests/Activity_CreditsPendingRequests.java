/*
 * Shows a user's credit rules and pending credit requests in two lists, with two tab buttons that
 * choose which cycle is loaded from the server. All screen data lives in a serializable
 * PendingRequestsState that arrives in the launching intent and is saved across re-creation.
 * PendingRequestsViewModel fetches data for the chosen tab, and the observer copies each response
 * into that state before refreshing both adapters. Deleting a request removes it locally at once
 * and offers an undo, and the server is asked to cancel it only after a delay. Downloads go to the
 * public Downloads folder, and storage permission is requested first when it is missing.
 */
package core.schoox.credits.pending_requests;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.snackbar.Snackbar;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.binding.PendingRequestsBinding;
import core.schoox.credits.add.Activity_AddExternalCreditsCertificates;
import core.schoox.profile.ProfileDetailAdapter;
import core.schoox.profile.RulesSummary;
import core.schoox.utils.DownloadNotifier;
import core.schoox.utils.MediaFileUtils;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.TransferManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Callers must put a PendingRequestsState under the "state" extra, because every method here reads
 * state as non-null.
 */
public class Activity_CreditsPendingRequests extends SchooxActivity {

    /**
     * Holds the screen data that the views show. The adapters keep references to its lists, so
     * removing an item from state.getRequests() changes what requestsAdapter shows once the
     * adapter is notified.
     */
    private PendingRequestsState state ;
    private PendingRequestsViewModel viewModel ;
    private PendingRequestsBinding binding ;
    ProfileDetailAdapter rulesAdapter ;
    PendingRequestsAdapter requestsAdapter ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a fresh start the state comes from the intent. After re-creation it comes from the
        // bundle written in onSaveInstanceState, so the tab, the lists and any pending download
        // key carry over.
        state = (PendingRequestsState) (savedInstanceState==null?getIntent().getSerializableExtra("state"):savedInstanceState.getSerializable("state")) ;
        binding = DataBindingUtil.setContentView(this,LayoutIds.credits_pending_requests) ;
        viewModel = ViewModelProviders.of(this).get(PendingRequestsViewModel.class) ;
        binding.setLifecycleOwner(this);
        binding.setViewModel(viewModel);
        setScreenTitle(SchooxUtils.translate("Credits"));
        setupToolbar() ;
        // The adapters must exist before observeViewModel, because its callbacks call updateRules
        // and updateRequests on them. selectTab then starts the first load for the saved tab.
        setupViews();
        observeViewModel();
        TransitionManager.beginDelayedTransition(binding.requestsList);
        selectTab(state.getTabIndex());
    }

    private void setInactiveTabStyle(Button btn)
    {
        btn.setBackgroundResource(DrawableIds.tab_inactive_background);
        btn.setTextColor(ContextCompat.getColor(this,ColorIds.tab_inactive_text));
    }

    /**
     * Uses the last "/"-separated segment of the key as the file name. For example, the key
     * "a/b/report.pdf" saves as report.pdf in Downloads, and a key with no slash uses the whole
     * key.
     */
    private void downloadFile(String key)
    {
        String[] keyArray = key.split("/");
        String downloadPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), keyArray[keyArray.length - 1]).toString()   ;
        state.setDownloadPath(downloadPath);
        // The target path is recorded in state before the transfer starts, and the user id is
        // passed along with the key.
        TransferManager.getInstance().downloadFromUrl("content.example", key, downloadPath, state.getUserId(), false);
        DownloadNotifier.notifyDownloadStarted(this,key, downloadPath);

    }

    private void setActiveTabStyle(Button btn)
    {
        btn.setBackgroundResource(DrawableIds.tab_active_background);
        btn.setTextColor(ContextCompat.getColor(this,ColorIds.tab_active_text));
    }

    /**
     * Stores the tab, restyles both buttons and reloads the credits, sending the tab index as the
     * cycle parameter.
     */
    private void selectTab(int index)
    {
        state.setTabIndex(index);
        updateTabStyles(index);
        viewModel.loadCredits(state.companyId,state.tabIndex,state.userId) ;
    }

    private void setupViews()
    {
        Context mContext = getBaseContext() ;
        // requestsList shows the rules, and the pending requests go to itemsList further down.
        rulesAdapter = new ProfileDetailAdapter();
        rulesAdapter.setItems(state.getRules());
        binding.requestsList.setAdapter(rulesAdapter);
        LinearLayoutManager llm = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,false);
        binding.requestsList.setLayoutManager(llm);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, llm.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(mContext, DrawableIds.list_divider));
        binding.requestsList.addItemDecoration(dividerItemDecoration);

        requestsAdapter = new PendingRequestsAdapter() ;
        // The adapter calls onDeleteRequest when a row's container is tapped and onDownloadRequest
        // when its emailView is tapped.
        requestsAdapter.setListener(new PendingRequestsAdapter.RequestActionListener() {
            @Override
            public void onDeleteRequest(RulesSummary.PointsEvent request) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_CreditsPendingRequests.this);
                builder.setMessage(SchooxUtils.translate("Are you sure?")).setPositiveButton(SchooxUtils.translate("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is captured before removal so that Undo can put the request
                        // back in the same place. For example, deleting the third of five items
                        // gives index 2, and add(2, request) restores the original order if
                        // nothing else changed the list.
                        int index = state.getRequests().indexOf(request);
                        state.getRequests().remove(request);
                        TransitionManager.beginDelayedTransition(binding.requestsList);
                        updateRequests(state.getRequests());
                        Snackbar.make(findViewById(ViewIds.activityRoot), SchooxUtils.translate("Request deleted"), Snackbar.LENGTH_SHORT).setAction(SchooxUtils.translate("Undo"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                state.getRequests().add(index, request);
                                TransitionManager.beginDelayedTransition(binding.requestsList);
                                updateRequests(state.getRequests());
                            }
                        }).show();
                        // The server request is only sent if the deletion was not undone in the meantime
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs 3000 ms after the user confirms. If Undo put the request
                                // back, indexOf finds it and no cancel is sent. Otherwise the
                                // request id is converted to a Long and passed to the view model.
                                if (state.getRequests().indexOf(request) < 0) {
                                    viewModel.cancelRequest(state.getCompanyId(), state.getUserId(), Long.valueOf(request.getId()));
                                }
                            }
                        }, 3000);

                    }
                }).setNegativeButton(SchooxUtils.translate("Cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
            }

            @Override
            public void onDownloadRequest(RulesSummary.PointsEvent request) {
                // When the storage permission is already granted, the download starts right away
                // and no permission dialog is shown.
                if (ContextCompat.checkSelfPermission(Activity_CreditsPendingRequests.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    downloadFile(request.getKey());
                } else {
                    // The key is kept in state so that onRequestPermissionsResult can start the
                    // download after the system dialog closes, even across re-creation.
                    state.setPendingDownloadUrl(request.getKey());
                    PermissionHelper.requestStoragePermission(Activity_CreditsPendingRequests.this, 1);
                }

            }
        });
        requestsAdapter.setRequests(state.getRequests());
        binding.itemsList.setAdapter(requestsAdapter);
        binding.itemsList.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));

        binding.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
            }
        });

        binding.createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
            }
        });


        // The add button is shown only when the state was built with canAddCertificates set to
        // true.
        binding.addFab.setVisibility(state.getCanAddCertificates()?View.VISIBLE:View.GONE);
        binding.addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The add screen receives the company, the user and the credit types from the last
                // load. Before any load, types is the empty list the state starts with.
                PendingRequestsState me = state ;
                Intent intent = new Intent(Activity_CreditsPendingRequests.this, Activity_AddExternalCreditsCertificates.class);
                Activity_AddExternalCreditsCertificates.AddCreditsFormState addState = new Activity_AddExternalCreditsCertificates.AddCreditsFormState() ;
                addState.setAcademyId(me.getCompanyId());
                addState.setEmployeeId(me.getUserId());
                addState.setCreditTypes(me.getTypes());
                intent.putExtra("state",addState);
                // This request code is checked in onActivityResult, which reloads the current tab
                // when the result is RESULT_OK.
                startActivityForResult(intent,666);
            }
        });

        binding.titleLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(SchooxUtils.tintDrawable(this,DrawableIds.ic_title, Color.parseColor("#6d6d6d")),null,null,null);
        binding.countLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(SchooxUtils.tintDrawable(this,DrawableIds.ic_requests, Color.parseColor("#6d6d6d")),null,null,null);

        // Applies the restored state to the views at once, so saved lists are visible before the
        // reload started by selectTab returns.
        updateTabStyles(state.tabIndex);
        updateRules(state.getRules());
        updateRequests(state.getRequests());
    }

    private void observeViewModel()
    {
        viewModel.getCredits().observe(this, new Observer<PendingRequestsResponse>() {
            @Override
            public void onChanged(PendingRequestsResponse pendingRequestsResponse) {
                // The API yields null for a non-zero status, a missing "data" object or a JSON
                // error. In that case the state keeps its previous lists.
                if (pendingRequestsResponse==null)
                {
                    SchooxUtils.showNetworkError(Activity_CreditsPendingRequests.this);
                    return ;
                }
                // The response lists replace the state's lists by reference, and the adapters are
                // handed the new lists in updateRules and updateRequests.
                state.setRequests(pendingRequestsResponse.getRequests());
                state.setRules(pendingRequestsResponse.getRules());
                state.setTypes(pendingRequestsResponse.getTypes());
                TransitionManager.beginDelayedTransition(binding.requestsList);
                updateRules(state.getRules());
                updateRequests(state.getRequests());
            }
        });

        // Observing keeps cancelResult active, which the view model's switchMap needs before it
        // runs cancel calls.
        viewModel.getCancelResult().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean ok) {
            }
        });

        viewModel.getLoadingState().observe(this, new Observer<Boolean>()
        {

            @Override
            public void onChanged(Boolean loading) {

                // secondFrame is shown only while loading and while countLabel is visible.
                // updateRequests makes countLabel visible only for a non-empty request list, so an
                // empty list keeps the frame hidden during loads.
                binding.secondFrame.setVisibility((loading&&binding.countLabel.getVisibility()==View.VISIBLE)?View.VISIBLE:View.GONE);

            }
        });
    }

    /**
     * Index 0 makes actionButton the active tab, and any other index makes createButton active.
     */
    private void updateTabStyles(int index)
    {
        if (index==0)
        {
            setActiveTabStyle(binding.actionButton);
            setInactiveTabStyle(binding.createButton);
        }else{
            setInactiveTabStyle(binding.actionButton);
            setActiveTabStyle(binding.createButton);
        }
    }

    /**
     * Hides countLabel when the list is empty. The adapter is then given the list and redrawn
     * completely, since its setRequests does not notify by itself.
     */
    private void updateRequests(List<RulesSummary.PointsEvent> requests)
    {
        if (requests.isEmpty())
        {
            binding.countLabel.setVisibility(View.GONE);
        }else{
            binding.countLabel.setVisibility(View.VISIBLE);
        }
        requestsAdapter.setRequests(requests);
        requestsAdapter.notifyDataSetChanged();


    }

    /**
     * emptyLabel depends only on the rules list, not on the requests.
     */
    private void updateRules(List<RulesSummary.Rule> rules)
    {
        rulesAdapter.setItems(rules);
        rulesAdapter.notifyDataSetChanged();
        binding.emptyLabel.setVisibility(rules.isEmpty()?View.VISIBLE:View.GONE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only the add screen started from addFab uses this code. A successful return reloads
            // the tab that is currently selected.
            if (requestCode == 666) {
                TransitionManager.beginDelayedTransition(binding.requestsList);
                selectTab(state.getTabIndex());

            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Opens the file named by the "filePath" extra whenever the new intent carries any extras.
        if (intent.getExtras() != null) {
            MediaFileUtils.openFile(this, intent.getStringExtra("filePath"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // Resumes the download saved by onDownloadRequest only when exactly one result came
            // back and it is a grant. A denial leaves the saved key unused.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                downloadFile(state.getPendingDownloadUrl());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putSerializable("state", state);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * Serializable holder for everything the screen needs. The company, the user and the add flag
     * are fixed at construction, while the tab, the download bookkeeping and the three lists from
     * the last server response can change; the lists start empty.
     */
    public static class PendingRequestsState implements Serializable
    {
        private String pendingDownloadUrl ;
        private String downloadPath ;
        private final boolean canAddCertificates ;
        private final long companyId ;
        private final long userId ;
        private int tabIndex ;

        public List<RulesSummary.RequestType> getTypes() {
            return types;
        }

        private List<RulesSummary.RequestType> types = new ArrayList<>();

        private List<RulesSummary.Rule> rules = new ArrayList<>();
        private List<RulesSummary.PointsEvent> requests = new ArrayList<>();

        public PendingRequestsState(boolean canAddCertificates,long companyId,long userId,int tabIndex) {
            this.canAddCertificates = canAddCertificates;
            this.companyId = companyId ;
            this.userId = userId ;
            this.tabIndex = tabIndex ;
        }

        public long getCompanyId() {
            return companyId;
        }

        public boolean getCanAddCertificates(){
            return canAddCertificates;
        }

        public int getTabIndex() {
            return tabIndex;
        }

        public List<RulesSummary.PointsEvent> getRequests() {
            return requests;
        }

        public List<RulesSummary.Rule> getRules() {
            return rules;
        }

        public String getPendingDownloadUrl() {
            return pendingDownloadUrl;
        }

        public long getUserId() {
            return userId;
        }

        public void setTabIndex(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        public void setDownloadPath(String downloadPath) {
            this.downloadPath = downloadPath;
        }

        public void setRequests(List<RulesSummary.PointsEvent> requests) {
            this.requests = requests;
        }

        public void setRules(List<RulesSummary.Rule> rules) {
            this.rules = rules;
        }

        public void setPendingDownloadUrl(String pendingDownloadUrl) {
            this.pendingDownloadUrl = pendingDownloadUrl;
        }

        public void setTypes(List<RulesSummary.RequestType> types) {
            this.types = types;
        }
    }
}
