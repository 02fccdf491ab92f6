/*
 * Exercises a group card's admin actions as the manager account and checks each result both on
 * screen and in the server's store through store().find. openCard goes from the groups list into
 * Activity_GroupCard; membersTab switches to the Members tab and polls for its list; memberOptions
 * finds the options sheet under the members fragment. Image picks are answered by returning a file
 * written into the app's cache by file() to the pending get-content request. Several tests also
 * measure layout: touch target heights, insets from the screen's edge, label gaps and toolbar text
 * contrast.
 */
package core.schoox.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import core.schoox.AppDriver;
import core.schoox.R;
import core.schoox.ViewIds;
import standin.Store;

/** What a group's admins do from its card: images, members, invitations and badges. */
@RunWith(RobolectricTestRunner.class)
public class GroupAdminTest {

    static Activity_GroupCard openCard(String email, String title) {
        GroupsFragment groups = GroupsTest.openGroups(AppDriver.home(email));
        Taps.tapRow(groups.getView().findViewById(ViewIds.groupsList), title);
        Activity_GroupCard card = AppDriver.next(Activity_GroupCard.class);
        // Returns only after the pager has an adapter, so tab lookups that follow find their
        // pages.
        AppDriver.await(() -> ((androidx.viewpager.widget.ViewPager) card.findViewById(ViewIds.groupPager)).getAdapter() != null);
        return card;
    }

    static RecyclerView membersTab(Activity_GroupCard card) {
        Taps.tab(card.getWindow().getDecorView(), "Members");
        // A one-element array lets the polling lambda store the list it finds.
        RecyclerView[] list = new RecyclerView[1];
        AppDriver.await(() -> {
            for (Fragment f : card.getSupportFragmentManager().getFragments()) {
                // The fragments are scanned again on each poll, since the members fragment may
                // attach or inflate its view later.
                if (f instanceof GroupMembersFragment && f.getView() != null) list[0] = f.getView().findViewById(R.id.fragment_groupList_recyclerView);
            }
            // Polling ends only when the list holds at least two rows.
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() >= 2;
        });
        return list[0];
    }

    static MemberOptionsDialog memberOptions(Activity_GroupCard card) {
        // Frames are run so the sheet is showing before the lookup.
        AppDriver.frames(); // the sheet rises
        for (Fragment f : card.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof GroupMembersFragment)) continue;
            // The sheet lives in the members fragment's child manager under its tag and is
            // returned only once its view exists.
            Fragment d = f.getChildFragmentManager().findFragmentByTag(MemberOptionsDialog.TAG);
            if (d != null && d.getView() != null) return (MemberOptionsDialog) d;
        }
        throw new AssertionError("no member options");
    }

    static Store store() {
        return AppDriver.server().store();
    }

    static File file(String name, String text) throws Exception {
        File file = new File(AppDriver.app().getCacheDir(), name);
        // Writes the text as UTF-8 into the cache directory under the name; the picked "images"
        // therefore hold only that short text.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void adminRemovesTheCoverAndUploadsALogo() throws Exception {
        Activity_GroupCard card = openCard(AppDriver.MANAGER, "Store Leaders");
        GroupsTest.option(card, "Edit Cover");
        View delete = AppDriver.dialog(card, ImageOptionsDialog.TAG).getView().findViewById(ViewIds.delete_photo_button);
        assertEquals(View.VISIBLE, delete.getVisibility());
        AppDriver.touch(delete);
        // The delete has finished once group 301's cover is an empty string in the store.
        AppDriver.await(() -> store().find("groups", "id", 301).get("cover").getAsString().isEmpty());
        // Settling first lets the card take up the change before the options sheet is reopened.
        AppDriver.settle();
        GroupsTest.option(card, "Edit Cover");
        assertEquals("no cover, nothing to delete", View.GONE,
                AppDriver.dialog(card, ImageOptionsDialog.TAG).getView().findViewById(ViewIds.delete_photo_button).getVisibility());
        // The sheet is closed so the next option opens a fresh one.
        AppDriver.dialog(card, ImageOptionsDialog.TAG).getDialog().onBackPressed(); // the back key closes the sheet

        GroupsTest.option(card, "Edit Logo");
        AppDriver.touch(AppDriver.dialog(card, ImageOptionsDialog.TAG).getView().findViewById(ViewIds.choose_photo_button));
        // The choose button must have started a get-content request, which is answered with a file
        // URI.
        ShadowActivity.IntentForResult pick = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(card).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("shelf.png", "png"))));
        // The upload counts as done once the stored image name no longer ends with the old file's
        // name.
        AppDriver.await(() -> !store().find("groups", "id", 301).get("image").getAsString().endsWith("group301.png"));
    }

    @Test
    public void adminMakesAMemberAdminThenRemovesThem() {
        Activity_GroupCard card = openCard(AppDriver.MANAGER, "Store Leaders");
        RecyclerView list = membersTab(card);
        Taps.tapRow(list, "Marco Manager");
        MemberOptionsDialog own = memberOptions(card);
        // On the viewer's own row the remove option is hidden.
        assertEquals("one may not remove oneself", View.GONE, own.getView().findViewById(R.id.dialog_memberOptions_remove).getVisibility());
        own.getDialog().onBackPressed(); // the back key closes the sheet

        Taps.tapRow(list, "Lena Learner");
        AppDriver.touch(memberOptions(card).getView().findViewById(R.id.dialog_memberOptions_admin_add));
        // The admins array is matched as text, polling until the id appears.
        AppDriver.await(() -> store().find("groups", "id", 301).getAsJsonArray("admins").toString().contains("1001"));
        // The row's admin label must become visible after the change.
        AppDriver.await(() -> GroupsTest.row(list, "Lena Learner").findViewById(ViewIds.admin_label).getVisibility() == View.VISIBLE);

        Taps.tapRow(list, "Lena Learner");
        View options = memberOptions(card).getView();
        // A member who is already admin no longer gets the add-admin option.
        assertEquals(View.GONE, options.findViewById(R.id.dialog_memberOptions_admin_add).getVisibility());
        // each option shown is a row a finger can take, its text off the screen's edge
        android.view.ViewGroup rows = (android.view.ViewGroup) options.findViewById(R.id.dialog_memberOptions_remove).getParent();
        // The remove option's parent holds all the options; rows not shown are skipped, the others
        // need 48 dp of height and text starting at least 16 dp in, measured as screen x plus
        // total left padding, for example x 0 with 16 dp padding passes.
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView row = (android.widget.TextView) rows.getChildAt(i);
            int[] at = new int[2];
            row.getLocationOnScreen(at);
            assertTrue(row.getText() + ": " + row.getHeight() + " px high, its text at x " + (at[0] + row.getTotalPaddingLeft()),
                    !row.isShown() || row.getHeight() >= AppDriver.dp(48) && at[0] + row.getTotalPaddingLeft() >= AppDriver.dp(16));
        }
        AppDriver.touch(options.findViewById(R.id.dialog_memberOptions_remove));
        AppDriver.await(() -> !store().find("groups", "id", 301).getAsJsonArray("members").toString().contains("1001"));
        // The row must also leave the list on screen, not only the store's members array.
        AppDriver.await(() -> !GroupsTest.texts(AppDriver.rows(list)).contains("Lena Learner"));
    }

    @Test
    public void adminInvitesAnEmployee() {
        Activity_GroupCard card = openCard(AppDriver.MANAGER, "Store Leaders");
        membersTab(card);
        // the toolbar's Options and Invite read on its bar, at a contrast of at least 4.5
        int bar = ((android.graphics.drawable.ColorDrawable) card.findViewById(ViewIds.toolbar).getBackground()).getColor();
        for (String title : new String[]{"Options", "Invite"}) {
            AppDriver.await(() -> core.schoox.wall.WallTest.clickable(card.getWindow().getDecorView(), title) != null);
            int text = ((TextView) core.schoox.wall.WallTest.clickable(card.getWindow().getDecorView(), title)).getCurrentTextColor();
            // The contrast ratio runs from 1 to 21 (black on white is 21); 4.5 is the floor.
            assertTrue(title + String.format(" #%08x on #%08x", text, bar), androidx.core.graphics.ColorUtils.calculateContrast(text, bar) >= 4.5);
        }
        Taps.toolbar(card, "Invite");
        Activity_Invite invite = AppDriver.next(Activity_Invite.class);
        ListView people = invite.findViewById(ViewIds.list);
        AppDriver.await(() -> people.getAdapter() != null && people.getAdapter().getCount() >= 3);
        View send = invite.findViewById(ViewIds.send_button);
        // Send stays disabled until at least one person is picked.
        assertFalse("nothing picked, nothing to send", send.isEnabled());
        assertTrue(AppDriver.texts(Taps.listRow(people, "Lena Learner")).contains("Already Member"));
        Taps.item(people, "Sam Seller");
        // Picking one person sets the counter to "1" and enables send.
        assertEquals("1", ((TextView) invite.findViewById(ViewIds.selected_count)).getText().toString());
        assertTrue(send.isEnabled());
        AppDriver.touch(send);
        // String.valueOf turns a missing field into "null", so polling goes on until the invited
        // field holds the id.
        AppDriver.await(() -> String.valueOf(store().find("groups", "id", 301).get("invited")).contains("1003"));
        AppDriver.await(invite::isFinishing);
    }

    @Test
    public void adminInvitesWithAMessage() {
        Activity_GroupCard card = openCard(AppDriver.MANAGER, "Store Leaders");
        membersTab(card);
        Taps.toolbar(card, "Invite");
        Activity_Invite invite = AppDriver.next(Activity_Invite.class);
        ListView people = invite.findViewById(ViewIds.list);
        AppDriver.await(() -> people.getAdapter() != null && people.getAdapter().getCount() >= 3);
        // The message is set through its own dialog before anyone is picked.
        AppDriver.touch(invite.findViewById(ViewIds.message_button));
        android.app.Dialog message = AppDriver.dialog(invite, core.schoox.content_library.AddMessageDialog.TAG).getDialog();
        ((EditText) message.findViewById(ViewIds.inputText)).setText("Welcome");
        AppDriver.touch(message.findViewById(ViewIds.okButton));
        Taps.item(people, "Sam Seller");
        AppDriver.touch(invite.findViewById(ViewIds.send_button));
        AppDriver.await(invite::isFinishing);
        // The quotes are stripped because the stored value's JSON text form carries them.
        assertEquals("the message goes out with the invitation", "Welcome", String.valueOf(store().find("groups", "id", 301).get("inviteMessage")).replace("\"", ""));
    }

    @Test
    public void adminAwardsABadgeAndRevokesOne() {
        Activity_GroupCard card = openCard(AppDriver.MANAGER, "Store Leaders");
        RecyclerView list = membersTab(card);
        Taps.tapRow(list, "Lena Learner");
        AppDriver.touch(memberOptions(card).getView().findViewById(R.id.dialog_memberOptions_badge));
        Activity_GroupBadges badges = AppDriver.next(Activity_GroupBadges.class);
        RecyclerView badgeList = badges.findViewById(R.id.fragment_groupList_recyclerView);
        // The member's badge screen lists two badges.
        AppDriver.await(() -> badgeList.getAdapter().getItemCount() == 2);
        assertTrue(GroupsTest.texts(AppDriver.rows(badgeList)).contains("Best sales of the month."));
        Taps.tapRow(badgeList, "Top Seller");
        Activity_AwardBadge award = AppDriver.next(Activity_AwardBadge.class);
        AppDriver.awaitText(award, "Award a Badge");
        assertTrue(AppDriver.texts(award.findViewById(ViewIds.awardBadgeContent)).contains("Top Seller"));
        AppDriver.touch(award.findViewById(ViewIds.awardBadgeButton));
        AppDriver.await(() -> store().find("badgeAwards", "badgeId", "401") != null);
        // The award row for badge 401 must record the member's id as text.
        assertEquals("1001", store().find("badgeAwards", "badgeId", "401").get("userId").getAsString());
        AppDriver.await(award::isFinishing);

        // view mode, as a profile's badge row starts it
        Intent intent = new Intent(AppDriver.app(), Activity_AwardBadge.class)
                .putExtra("badgeId", 402).putExtra("userId", 1001L).putExtra("awardRevokeBadgeMode", false);
        // buildActivity with setup takes the screen to resumed directly, with awardRevokeBadgeMode
        // false as the view mode.
        Activity_AwardBadge view = org.robolectric.Robolectric.buildActivity(Activity_AwardBadge.class, intent).setup().get();
        AppDriver.awaitText(view, "Always there for the team.");
        assertTrue(AppDriver.shows(view, "Marco Manager"));
        AppDriver.touch(view.findViewById(ViewIds.revokeBadgeButton));
        // Revoking removes badge 402's award row from the store.
        AppDriver.await(() -> store().find("badgeAwards", "badgeId", "402") == null);
    }

    @Test
    public void adminEditsAndDeletesTheGroupsBadges() throws Exception {
        Activity_GroupCard card = openCard(AppDriver.MANAGER, "Store Leaders");
        GroupsTest.option(card, "Edit Badges");
        Activity_GroupBadges badges = AppDriver.next(Activity_GroupBadges.class);
        RecyclerView list = badges.findViewById(R.id.fragment_groupList_recyclerView);
        // Editing from the card lists three badges, one more than the award screen showed.
        AppDriver.await(() -> list.getAdapter().getItemCount() == 3);
        Taps.tapRow(list, "Window Artist");
        Activity_EditGroupBadge edit = AppDriver.next(Activity_EditGroupBadge.class);
        EditText title = edit.findViewById(ViewIds.badgeTitleInput);
        assertEquals("Window Artist", title.getText().toString());
        // each label directly above its field, 16 dp or more from the screen's edge
        int[][] fields = {{ViewIds.badgeTitleLabel, ViewIds.badgeTitleInput}, {ViewIds.badgeDescriptionLabel, ViewIds.badgeDescriptionInput},
                {ViewIds.badgeImageLabel, ViewIds.badgeImagePicker}, {ViewIds.badgeMaxSizeLabel, ViewIds.uploadImageLabel}};
        int[] at = new int[2], below = new int[2];
        for (int[] pair : fields) {
            TextView label = edit.findViewById(pair[0]);
            label.getLocationOnScreen(at);
            edit.findViewById(pair[1]).getLocationOnScreen(below);
            // The gap is the field's top minus the label's bottom: a label at y 100 and 40 px high
            // over a field at y 148 leaves 8 px, which must lie between 0 and 8 dp.
            int gap = below[1] - at[1] - label.getHeight();
            assertTrue(label.getText() + " at x " + at[0] + ", " + gap + " px above its field", at[0] >= AppDriver.dp(16) && gap >= 0 && gap <= AppDriver.dp(8));
        }
        // the picker: a preview of a fixed size above the upload button, a target a finger can take
        View preview = edit.findViewById(ViewIds.badgeImagePreview), upload = edit.findViewById(ViewIds.uploadImageLabel);
        preview.getLocationOnScreen(at);
        upload.getLocationOnScreen(below);
        // The preview must be at least 64 dp square and end at or above the upload button's top,
        // which must be at least 48 dp high.
        assertTrue("preview " + preview.getWidth() + "x" + preview.getHeight() + " px at y " + at[1] + ", the " + upload.getHeight() + " px high button at y " + below[1],
                preview.getWidth() >= AppDriver.dp(64) && preview.getHeight() >= AppDriver.dp(64) && at[1] + preview.getHeight() <= below[1] && upload.getHeight() >= AppDriver.dp(48));

        title.setText("");
        // Saving with an empty title must turn the title label the error color.
        AppDriver.touch(edit.findViewById(ViewIds.saveBadgeButton));
        int red = androidx.core.content.res.ResourcesCompat.getColor(edit.getResources(), core.schoox.ColorIds.errorText, edit.getTheme());
        assertEquals("a title is needed", red, ((TextView) edit.findViewById(ViewIds.badgeTitleLabel)).getCurrentTextColor());

        AppDriver.touch(edit.findViewById(ViewIds.uploadImageLabel));
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // A file named tool.exe must be refused with the "not supported" text.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("tool.exe", "MZ"))));
        AppDriver.awaitText(edit, "File type not supported");
        AppDriver.touch(edit.findViewById(ViewIds.uploadImageLabel));
        pick = shadowOf(edit).getNextStartedActivityForResult();
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("window.png", "png"))));
        // The PNG counts as uploaded once a stored file with source "badges" exists.
        AppDriver.await(() -> store().find("storedFiles", "source", "badges") != null);

        title.setText("Window Champion");
        // Settling before the save lets the new title be taken up.
        AppDriver.settle();
        AppDriver.touch(edit.findViewById(ViewIds.saveBadgeButton));
        AppDriver.await(edit::isFinishing);
        JsonObject saved = store().find("groupBadges", "id", 403);
        assertEquals("Window Champion", saved.get("title").getAsString());
        // The saved badge's image must end with the uploaded file's key.
        assertTrue(saved.get("image").getAsString(), saved.get("image").getAsString().endsWith(store().find("storedFiles", "source", "badges").get("key").getAsString()));
        // The edit screen's result is handed to the badges screen by hand, which then shows the
        // new title.
        shadowOf(badges).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        AppDriver.await(() -> GroupsTest.texts(AppDriver.rows(list)).contains("Window Champion"));

        Taps.tapRow(list, "Helping Hand");
        Activity_EditGroupBadge other = AppDriver.next(Activity_EditGroupBadge.class);
        // Delete asks for confirmation before anything is removed.
        Taps.toolbar(other, "Delete");
        AppDriver.awaitText(other, "Are you sure you want to delete badge?");
        core.schoox.utils.AlertDialogFragment confirm = (core.schoox.utils.AlertDialogFragment) AppDriver.dialog(other, "SchooxAlertDialogFragment");
        Taps.button(confirm.getDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        // Confirming removes badge 402 from the store.
        AppDriver.await(() -> store().find("groupBadges", "id", 402) == null);
        // The other badge must remain in the store.
        assertNotEquals(null, store().find("groupBadges", "id", 401));
    }
}
