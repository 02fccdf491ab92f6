/*
 * Shows a group from a GroupCard that was passed in or restored, then reloads it and rebuilds the
 * pager, the join button and the options menu from each loaded card's info and permissions. Menu
 * choices arrive in onActionSelected as numeric codes. They open other screens, a delete
 * confirmation, a membership task or the image options dialog. Image choices go through the camera
 * or a content picker and end in SaveImageTask. Task results come back through the listener
 * methods at the end, which reload the card, broadcast the change locally or close the screen.
 */
package core.schoox.groups;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.MediaFileUtils;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The group screen: loads the group's card and shows it in two pages (overview and members), with
 * the join button for non-members and, from the menu, the group actions the user's permissions
 * allow (edit, logo, cover, badges, delete, leave, pending requests).
 */
public class Activity_GroupCard extends SchooxActivity implements GroupFetchListener, GroupActionCallback,
        GroupActionsDialog.ActionSelectedListener, ImageOptionsDialog.OptionSelectedListener, GroupOverviewFragment.HostCallbacks {

    /**
     * Request codes told apart in onActivityResult.
     */
    private static final int PICK_IMAGE = 1, TAKE_PHOTO = 2;
    private static final int MENU_OPTIONS = 1;

    /**
     * The passed or restored card is used until the first load. It is replaced by each card
     * onGroupUpdated receives, and it is saved with the instance state.
     */
    private GroupCard group;
    private int groupId;
    private int academyId;
    /** The image the image options apply to: 1 the logo, 2 the cover. */
    private int imageTarget;

    private ProgressBar progressBar;
    private ViewPager pager;
    private TabLayout tabs;
    private Button joinButton;

    /**
     * Other screens can ask this one to reload by sending "refreshGroupCard" or "updateGroupCard"
     * through the local broadcast manager.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadCard();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the intent, so after recreation the last loaded card
        // and the chosen imageTarget come back. On a fresh start the extras must carry a "group"
        // with group info, because its id is read straight away. imageTarget is then usually
        // absent and reads 0.
        Bundle source = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        group = (GroupCard) source.getSerializable("group");
        academyId = source.getInt("acadId");
        groupId = group.getGroupInfo().getId();
        imageTarget = source.getInt("imageTarget");

        setContentView(LayoutIds.activity_group_card);
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        pager = (ViewPager) findViewById(ViewIds.groupPager);
        tabs = (TabLayout) findViewById(ViewIds.groupTabs);
        // This links the tabs to the pager. Their pages and titles only appear once onGroupUpdated
        // sets an adapter.
        tabs.setupWithViewPager(pager);
        joinButton = (Button) findViewById(ViewIds.joinButton);
        joinButton.setTypeface(SchooxUtils.typeface);
        // The button stays hidden until a loaded card decides which membership action applies.
        joinButton.setVisibility(View.GONE);
        setToolbarTitle(group.getGroupInfo().getTitle() != null ? group.getGroupInfo().getTitle() : SchooxUtils.translate("Group"));

        IntentFilter filter = new IntentFilter("refreshGroupCard");
        filter.addAction("updateGroupCard");
        // The receiver registered here is unregistered in onDestroy. The two calls must stay
        // paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, filter);

        loadCard();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("group", group);
        outState.putInt("acadId", academyId);
        outState.putInt("imageTarget", imageTarget);
    }

    private void loadCard() {
        // The progress bar stays visible until onGroupUpdated hides it.
        progressBar.setVisibility(View.VISIBLE);
        new GroupCardTask(this, this, groupId).execute();
    }

    @Override
    public void onGroupUpdated(GroupCard card) {
        progressBar.setVisibility(View.GONE);
        group = card;
        GroupInfo info = card.getGroupInfo();
        GroupPermissions permissions = card.getPermissions();
        setToolbarTitle(info.getTitle());
        // A new adapter on every load rebuilds both pages from the latest card. Null permissions
        // count as not allowed to post on the wall.
        pager.setAdapter(new GroupPagerAdapter(this, getSupportFragmentManager(), card, info.isAdmin(), info.isMember(),
                permissions != null && permissions.canPostWall(), info.isPublic(), academyId));

        // Non-members join a public group, or ask to join (and may take the request back).
        final int action;
        // Integer.MIN_VALUE means no button. The other values are the action codes passed to
        // GroupActionTask: -1 cancels a request, 1 joins and 0 asks to join. Membership is checked
        // first and a pending request before public status, so a pending user sees "Cancel
        // Request" even for a public group. Example: a non-member with no request in a public
        // group gets 1 and "Join Group".
        if (info.isMember()) {
            action = Integer.MIN_VALUE;
        } else if (info.isHasRequestedJoin()) {
            action = -1;
            joinButton.setText(SchooxUtils.translate("Cancel Request"));
        } else if (info.isPublic()) {
            action = 1;
            joinButton.setText(SchooxUtils.translate("Join Group"));
        } else if (info.isCanRequestJoin()) {
            action = 0;
            joinButton.setText(SchooxUtils.translate("Request to Join"));
        } else {
            action = Integer.MIN_VALUE;
        }
        joinButton.setVisibility(action == Integer.MIN_VALUE ? View.GONE : View.VISIBLE);
        // The listener is replaced on each load, so a click always sends the action of the latest
        // card. Disabling the button until onGroupDetails blocks a second request while one is
        // running.
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinButton.setEnabled(false);
                new GroupActionTask(Activity_GroupCard.this, Activity_GroupCard.this, action, groupId).execute();
            }
        });
        // This makes onCreateOptionsMenu run again with the new card's permissions.
        invalidateOptionsMenu();
    }

    @Override
    public void onGroupDetails(boolean success, int joinedState, GroupInfo groupData) {
        // The button is enabled again whatever the outcome. Only a success tells other screens the
        // new group info and reloads this card.
        joinButton.setEnabled(true);
        if (success) {
            Intent intent = new Intent("updateGroup");
            intent.putExtra("groupData", groupData);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            loadCard();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        GroupPermissions p = group != null ? group.getPermissions() : null;
        // The menu is offered only when the actions sheet would show at least one row.
        if (p != null && (p.hasEditGroup() || p.hasEditCover() || p.hasEditImage() || p.hasEditBadges()
                || p.hasDelete() || p.hasLeave() || p.hasPendingRequests())) {
            // The check above guarantees the permissions are non-null whenever this item exists,
            // which onOptionsItemSelected relies on.
            menu.add(Menu.NONE, MENU_OPTIONS, Menu.NONE, SchooxUtils.translate("Options"))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_OPTIONS) {
            GroupActionsDialog.newInstance(group.getPermissions()).show(getSupportFragmentManager(), "groupActions");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActionSelected(int action) {
        // The cases run as follows: 0 edits, 1 and 2 work on the logo and the cover, 3 opens
        // badges, 4 deletes after confirmation, 5 runs DeleteMemberTask and 6 opens pending
        // requests. Any other code does nothing.
        switch (action) {
            case 0: {
                Intent intent = new Intent(this, Activity_EditGroup.class);
                intent.putExtra("isCreate", false);
                intent.putExtra("groupId", groupId);
                startActivity(intent);
                break;
            }
            case 1:
            case 2: {
                // The target is stored before the dialog opens and is kept in the saved state.
                // Because of that, the later option, the camera or picker result and the upload
                // still know which image to change after the screen is recreated.
                imageTarget = action;
                String current = action == 1 ? group.getGroupInfo().getThumb() : group.getGroupInfo().getCoverImage();
                // The dialog is told whether the chosen image is set. A null or empty thumb or
                // cover gives false.
                ImageOptionsDialog.newInstance(current != null && !current.isEmpty())
                        .show(getSupportFragmentManager(), ImageOptionsDialog.TAG);
                break;
            }
            case 3: {
                Intent intent = new Intent(this, Activity_GroupBadges.class);
                // This is cast to long because Activity_GroupBadges reads "academyId" with
                // getLong. An int extra would read there as 0.
                intent.putExtra("academyId", (long) academyId);
                intent.putExtra("groupId", groupId);
                startActivity(intent);
                break;
            }
            case 4:
                new AlertDialog.Builder(this)
                        .setMessage(SchooxUtils.translate("This action cannot be undone. Continue?"))
                        .setPositiveButton(SchooxUtils.translate("OK"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only OK starts the deletion. Cancel just dismisses the dialog.
                                new DeleteGroupTask(Activity_GroupCard.this, Activity_GroupCard.this, groupId).execute();
                            }
                        })
                        .setNegativeButton(SchooxUtils.translate("Cancel"), null)
                        .show();
                break;
            case 5:
                new DeleteMemberTask(this, groupId, this).execute();
                break;
            case 6: {
                Intent intent = new Intent(this, Activity_PendingRequests.class);
                intent.putExtra("groupId", groupId);
                startActivity(intent);
                break;
            }
        }
    }

    /** The image options: 0 take a photo, 1 choose one, 2 remove the current one. */
    @Override
    public void onOptionSelected(int optionId) {
        if (optionId == 0) {
            // Without EXTRA_OUTPUT the camera app returns a small Bitmap in the "data" extra,
            // which is what onActivityResult reads.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
        } else if (optionId == 1) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE);
        } else if (optionId == 2) {
            // The flag is true for the cover (target 2) and false for the logo.
            new GroupImageRemover(this, groupId, imageTarget == 2).execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or photo, or one that returns no data, changes nothing.
        if (resultCode != RESULT_OK || data == null)
            return;
        if (requestCode == PICK_IMAGE && data.getData() != null) {
            new MediaFileUtils.FileLoadTask(this, data.getData(), new MediaFileUtils.OnFileLoadedListener() {
                @Override
                public void onFileLoaded(final File file) {
                    // uploadImage touches the progress bar, so it is posted to the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadImage(file);
                        }
                    });
                }
            }).execute();
        } else if (requestCode == TAKE_PHOTO && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            try {
                // A timestamped name in the cache directory gives each photo its own file. The
                // image is written as JPEG at quality 90.
                File file = new File(getCacheDir(), "group_photo_" + System.currentTimeMillis() + ".jpg");
                FileOutputStream out = new FileOutputStream(file);
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                // The stream is closed before the upload so the whole image is on disk when it is
                // read.
                out.close();
                uploadImage(file);
            } catch (Exception e) {
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(this);
            }
        }
    }

    private void uploadImage(File file) {
        // A file that failed to load ends as a network error, and nothing is uploaded.
        if (file == null) {
            SchooxUtils.showNetworkError(this);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // The logo is sent as an image, the cover in the file mode with the cover's bounds.
        new SaveImageTask(this, groupId, file.getAbsolutePath(), imageTarget == 1).execute();
    }

    /** A deleted group: the lists are told and the screen closes. */
    @Override
    public void onCountResult(boolean success, int count) {
        // A failed deletion leaves the screen open and unchanged.
        if (success) {
            Intent intent = new Intent("deleteGroup");
            intent.putExtra("groupId", groupId);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            finish();
        }
    }

    /** An image upload failed, with the server's message when it gave one. */
    @Override
    public void onInviteResult(boolean success, String message) {
        // The success flag is not read. Any message is shown, and the generic network error is
        // shown only when the message is null or empty.
        progressBar.setVisibility(View.GONE);
        if (message != null && !message.isEmpty())
            SchooxUtils.showSnackbar(this, message);
        else
            SchooxUtils.showNetworkError(this);
    }

    /** An image was uploaded. */
    @Override
    public void onMessageResult(boolean success, String message) {
        // The card is reloaded so the new image shows.
        loadCard();
    }

    /** The logo or the cover was removed. */
    @Override
    public void onDeleteResult(boolean success) {
        // The card is reloaded so the removed image disappears.
        loadCard();
    }

    /** The user left the group. */
    @Override
    public void onGroupDataLoaded(boolean success, GroupInfo groupData, boolean hasAccess) {
        // A failure does nothing. On success the lists are told which group was left, and the
        // screen closes when hasAccess is false; otherwise it reloads.
        if (!success)
            return;
        Intent intent = new Intent("leftGroup");
        intent.putExtra("groupId", groupId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        if (!hasAccess)
            finish();
        else
            loadCard();
    }
}
