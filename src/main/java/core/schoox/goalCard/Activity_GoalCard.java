/*
 * Shows one goal's card. It takes the goal id, view type, title and user name from the launching
 * intent or saved state, passes id and type to GoalCardViewModel, and renders what that view
 * model's LiveData streams emit. onCreate registers every observer before calling setupViews and
 * loadGoal. The goal observer drives the header, photo, options sheet and tab pager. The options
 * either pick and upload a new photo (permission, picker, file load, upload, photo update) or
 * delete the goal after a confirm dialog, and each result is sent to the goal list as a local
 * broadcast carrying goal_id.
 */
package core.schoox.goalCard;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.google.android.material.tabs.TabLayout;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.content_library.ContentElementData;
import core.schoox.goalListing.Goal;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.MediaFileUtils;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;
import core.schoox.utils.UploadManager;

import java.io.File;
import java.io.Serializable;

/**
 * Implements the pager, options sheet, upload and dialog callbacks, so each of those components
 * reports straight back into this activity.
 */
public class Activity_GoalCard extends SchooxActivity implements ViewPager.OnPageChangeListener, GoalOptionsSheet.OptionListener, UploadManager.UploadCallback, AlertDialogFragment.OnDialogListener {
    private GoalCardViewModel viewModel;
    private long goalId;
    /**
     * Passed to the view model in onCreate and again with each delete request.
     */
    private String viewType;
    /**
     * Title and user name come from the launcher so the header shows text before the goal loads,
     * and onSaveInstanceState keeps them across recreation.
     */
    private String goalTitle;
    private String userName;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private RoundedImageView goalPhoto;
    private RelativeLayout headerLayout;
    private TextView titleView;
    private TextView ownerView;
    private ImageView optionsButton;
    private ProgressBar progressBar;

    /**
     * Set in setupViews. It decides which pager index loads tasks or chat, and whether the first
     * task page is requested eagerly.
     */
    private boolean hasTabletLayout;
    /**
     * Created by whichever runs first, setupViewPager (chat off) or bindGoal (chat on), and reused
     * after that.
     */
    private GoalCardPagerAdapter pagerAdapter;
    /**
     * Becomes true once a chat response arrives, so later page selections stop requesting chat
     * again. onCreate resets it to false.
     */
    private boolean photoEdited;
    /**
     * Becomes true once a task page arrives, which stops repeated requests for the first task
     * page.
     */
    private boolean goalUpdated;

    /**
     * Listens for "reloadGoal". It is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver goalReloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long receivedGoalId = intent.getExtras().getLong("goal_id", 0);
            // Reloads only when the broadcast id differs from this card's id. For card 42, a
            // broadcast for 42 is ignored and one for 7 triggers loadGoal; a missing extra reads
            // as 0.
            if (goalId != receivedGoalId) {
                viewModel.loadGoal();
            }
        }
    };

    private void setupViewPager() {
        viewPager = findViewById(ViewIds.goalCardPager);
        // Keeps up to three pages on each side of the current one alive, so tab fragments are not
        // recreated while swiping between tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(this);

        // An existing adapter is reattached rather than replaced, so a chat tab already enabled by
        // bindGoal is kept.
        if (pagerAdapter == null) {
            pagerAdapter = new GoalCardPagerAdapter(this, getSupportFragmentManager(), hasTabletLayout, false);
            viewPager.setAdapter(pagerAdapter);
        } else {
            viewPager.setAdapter(pagerAdapter);
        }

        tabLayout = findViewById(ViewIds.goalCardTabs);
        // Tab titles come from the adapter, so this must run after setAdapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViews() {
        setToolbarTitle(SchooxUtils.translate("Goal"));

        // only the tablet layout contains this container
        hasTabletLayout = findViewById(ViewIds.tabletContainer) != null;
        headerLayout = findViewById(ViewIds.goalHeader);
        goalPhoto = findViewById(ViewIds.goalPhoto);
        progressBar = findViewById(ViewIds.goalPhotoProgress);

        titleView = findViewById(ViewIds.goalTitle);
        titleView.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        // Shows the launcher's title at once; bindGoal overwrites it with the loaded title.
        titleView.setText(goalTitle);

        ownerView = findViewById(ViewIds.goalOwner);
        ownerView.setTypeface(SchooxUtils.typeface);
        // The "by" line is set only for a non-empty name; otherwise the owner view keeps its
        // layout text until bindGoal fills it.
        if (userName != null && !"".equalsIgnoreCase(userName)) {
            ownerView.setText(SchooxUtils.translate("by") + " " + userName);
        }

        optionsButton = findViewById(ViewIds.goalOptions);

        // On tablets the first task page is requested here; on phones it waits until
        // onPageSelected reaches index 1.
        if (hasTabletLayout && !goalUpdated) {
            viewModel.loadTaskPage(0, null);
        }

        // Runs last because the adapter constructor needs hasTabletLayout, which is set above.
        setupViewPager();
    }

    private void broadcastGoalDeleted() {
        Intent intent = new Intent("updateGoalsListAfterDeleteGoal");
        Bundle bundle = new Bundle();
        bundle.putLong("goal_id", goalId);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // Closes the card after notifying the list, since the goal no longer exists.
        finish();
    }

    /**
     * Lets the goal list swap the image for this goal id without reloading.
     */
    private void broadcastPhotoUpdated(String photoUrl) {
        Intent intent = new Intent("updateGoalsListAfterUpdateImage");
        Bundle bundle = new Bundle();
        bundle.putLong("goal_id", goalId);
        bundle.putString("goalPhoto", photoUrl);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastStatusUpdated(long progressValue) {
        Intent intent = new Intent("updateGoalsListAfterUpdateStatus");
        Bundle bundle = new Bundle();
        bundle.putLong("goal_id", goalId);
        bundle.putLong("progress_value", progressValue);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Null means the load failed: a network error is shown and the header is hidden instead of
     * bound.
     */
    private void bindGoal(Goal goal) {
        if (goal != null) {
            headerLayout.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the button's space in the header when the goal can't be edited.
            optionsButton.setVisibility(goal.canEdit() ? View.VISIBLE : View.INVISIBLE);
            titleView.setText(goal.getTitle());

            if (goal.getOwner() != null && goal.getOwner().getName() != null) {
                ownerView.setText(SchooxUtils.translate("by") + " " + goal.getOwner().getName());
            }

            int placeholder;
            // Picks the placeholder by goal type, ignoring case. Any type other than the two named
            // ones gets the default.
            if (goal.getType().equalsIgnoreCase("Organizational")) {
                placeholder = DrawableIds.goalOrganizationalPlaceholder;
            } else if (goal.getType().equalsIgnoreCase("Assigned by Supervisor")) {
                placeholder = DrawableIds.goalSupervisorPlaceholder;
            } else {
                placeholder = DrawableIds.goalDefaultPlaceholder;
            }

            // An empty URL shows the placeholder directly; otherwise Picasso shows it while the
            // image loads.
            if (!"".equalsIgnoreCase(goal.getImageUrl())) {
                com.squareup.picasso.Picasso.get().load(goal.getImageUrl()).placeholder(placeholder).into(goalPhoto);
            } else {
                goalPhoto.setImageDrawable(ContextCompat.getDrawable(this, placeholder));
            }

            optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new GoalOptionsSheet(Activity_GoalCard.this, false, true, true)
                            .show(getSupportFragmentManager(), "");
                }
            });

            // Creates a chat-enabled adapter if none exists yet, or switches chat on in the
            // existing one. Nothing here switches chat back off.
            if (goal.hasExtraTab()) {
                if (pagerAdapter == null) {
                    pagerAdapter = new GoalCardPagerAdapter(this, getSupportFragmentManager(), hasTabletLayout, true);
                    viewPager.setAdapter(pagerAdapter);
                } else {
                    pagerAdapter.setChatEnabled(true);
                }
            }
        } else {
            SchooxUtils.showNetworkError(this);
            headerLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null Uri reports a network error. Otherwise the file is loaded by FileLoadTask and the
     * result is handled on the main looper.
     */
    private void uploadPickedFile(Uri uri) {
        if (uri != null) {
            new MediaFileUtils.FileLoadTask(this, uri, new MediaFileUtils.OnFileLoadedListener() {
                @Override
                public void onFileLoaded(final File file) {
                    // Posted to the main thread so the toast and the upload start run there,
                    // whatever thread the listener is called on.
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            String fileName = StringUtils.generateFileName(file.getName());
                            // Non-image files are rejected with a toast, and nothing is uploaded.
                            if (!MediaFileUtils.isImageFile(file)) {
                                SchooxUtils.showToast(Activity_GoalCard.this, SchooxUtils.translate("File type not supported"));
                                return;
                            }
                            // This activity is the upload callback, so onProgress, onCompleted and
                            // onCanceled below receive this upload's events.
                            UploadManager.getInstance().uploadFile(file, fileName, 2, false, false, Activity_GoalCard.this);
                        }
                    });
                }
            }).execute();
        } else {
            SchooxUtils.showNetworkError(this);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // tab contents are loaded the first time their page is shown
        if (hasTabletLayout) {
            // On tablets index 1 loads chat. On phones index 1 loads tasks and index 2 loads chat.
            if (position == 1 && !photoEdited) {
                viewModel.loadChat(0, true);
            }
        } else {
            if (position == 1) {
                if (!goalUpdated) {
                    viewModel.loadTaskPage(0, null);
                }
            } else if (position == 2 && !photoEdited) {
                viewModel.loadChat(0, true);
            }
        }
    }

    @Override
    public void onDialogAction(String id, boolean isPositive, Serializable data) {
        // Only a positive answer to the "deleteGoal" dialog deletes. The outcome arrives through
        // the getDeleteResult observer.
        if (id.equalsIgnoreCase("deleteGoal") && isPositive) {
            viewModel.deleteGoal(viewType, goalId);
        }
    }

    @Override
    public void onStateChanged(ContentElementData data, TransferState state) {

    }

    @Override
    public void onCanceled(ContentElementData data) {
        // A cancelled upload only hides the bar; the photo stays unchanged.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCompleted(ContentElementData data) {
        // Sends the uploaded element's title with the goal id. The new photo comes back through
        // the getGoalAttachment observer.
        viewModel.updatePhoto(data.getTitle(), goalId);
    }

    @Override
    public void onProgress(ContentElementData data) {
        // The element's status is used directly as the progress value.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(data.getStatus());
    }

    @Override
    public void onOptionSelected(String optionId) {
        switch (optionId) {
            case "edit_photo":
                // With the permission already granted the picker opens now. Otherwise the request
                // uses code 7, and onRequestPermissionsResult opens the picker.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    MediaFileUtils.pickImage(this);
                } else {
                    PermissionHelper.requestPermission(Activity_GoalCard.this, 7);
                }
                break;
            case "delete_goal":
                // The dialog id "deleteGoal" is what onDialogAction matches before deleting.
                new AlertDialogFragment.Builder()
                        .setId("deleteGoal")
                        .setMessage(SchooxUtils.translate("This cannot be undone. Are you sure?"))
                        .setOkText(SchooxUtils.translate("OK"))
                        .setCancelText(SchooxUtils.translate("Cancel"))
                        .setData(null)
                        .build()
                        .show(getSupportFragmentManager(), "deleteGoal");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 2 is handled; its Uri goes to
        // uploadPickedFile.
        if (resultCode == RESULT_OK && requestCode == 2) {
            uploadPickedFile(data.getData());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityGoalCard);

        // The view model is scoped to this activity, so it survives configuration changes along
        // with its LiveData values.
        viewModel = ViewModelProviders.of(this).get(GoalCardViewModel.class);

        LocalBroadcastManager.getInstance(this).registerReceiver(goalReloadReceiver, new IntentFilter("reloadGoal"));

        // A fresh launch reads intent extras. A recreated activity reads the keys written in
        // onSaveInstanceState. Missing values default to 0 or "".
        if (savedInstanceState == null) {
            goalId = getIntent().getExtras().getLong("goal_id", 0);
            viewType = getIntent().getExtras().getString("view_type", "");
            goalTitle = getIntent().getExtras().getString("goal_title", "");
            userName = getIntent().getExtras().getString("user_name", "");
        } else {
            goalId = savedInstanceState.getLong("goal_id", 0);
            viewType = savedInstanceState.getString("view_type", "");
            goalTitle = savedInstanceState.getString("goal_title", "");
            userName = savedInstanceState.getString("user_name", "");
        }

        // Both flags are cleared on every creation, including recreation.
        photoEdited = false;
        goalUpdated = false;
        // Id and type must be set on the view model before loadGoal or any page load runs.
        viewModel.setViewType(viewType);
        viewModel.setGoalId(goalId);

        viewModel.getGoal().observe(this, new Observer<Goal>() {
            @Override
            public void onChanged(Goal goal) {
                // The loading flag is cleared on every emission, including a failed (null) one.
                viewModel.getLoading().postValue(false);
                bindGoal(goal);
            }
        });
        viewModel.getChatResponse().observe(Activity_GoalCard.this, new Observer<ChatResponse>() {
            @Override
            public void onChanged(ChatResponse response) {
                photoEdited = true;
            }
        });
        viewModel.getTaskPage().observe(this, new Observer<GoalTaskPage>() {
            @Override
            public void onChanged(GoalTaskPage page) {
                goalUpdated = true;
            }
        });
        viewModel.getGoalProgress().observe(this, new Observer<GoalProgress>() {
            @Override
            public void onChanged(GoalProgress status) {
                // Progress is broadcast to the list only when a status arrived.
                viewModel.getLoading().postValue(false);

                if (status != null) {
                    broadcastStatusUpdated(status.getValue());
                }
            }
        });
        viewModel.getGoalAttachment().observe(this, new Observer<GoalAttachment>() {
            @Override
            public void onChanged(GoalAttachment photo) {
                // The bar is hidden on any result. The photo changes only for a URL that is
                // neither empty nor the literal string "null".
                progressBar.setVisibility(View.GONE);

                if (photo != null && !photo.getUrl().equalsIgnoreCase("") && !photo.getUrl().equalsIgnoreCase("null")) {
                    com.squareup.picasso.Picasso.get()
                            .load(photo.getUrl())
                            .into(goalPhoto);

                    broadcastPhotoUpdated(photo.getUrl());
                }
            }
        });
        viewModel.getDeleteResult().observe(this, new Observer<GoalResponse>() {
            @Override
            public void onChanged(GoalResponse response) {
                viewModel.getLoading().postValue(false);
                // Success requires status 1 and a goal id matching this card. Anything else,
                // including null, shows a network error.
                if (response != null && response.getStatus() == 1 && goalId == response.getGoalId()) {
                    broadcastGoalDeleted();
                } else {
                    SchooxUtils.showNetworkError(Activity_GoalCard.this);
                }
            }
        });

        // Views must exist before loadGoal, because the goal observer writes into them through
        // bindGoal.
        setupViews();
        viewModel.loadGoal();
    }

    @Override
    protected void onDestroy() {
        // Unregistered here so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(goalReloadReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, and only request code 7 opens the picker.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 7) {
                MediaFileUtils.pickImage(Activity_GoalCard.this);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys mirror the intent extras that onCreate reads, so both launch paths restore
        // the same fields.
        outState.putLong("goal_id", goalId);
        outState.putString("view_type", viewType);
        outState.putString("goal_title", goalTitle);
        outState.putString("user_name", userName);
    }
}
