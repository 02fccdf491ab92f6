package core.schoox.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.wall.Activity_NewWallPost;

/**
 * A file attached to a new wall post goes to the storage stand-in through the AWS SDK
 * (Cognito credentials, S3 PUT), then its key is registered with the platform (savefiles.php), and
 * the post's attachment shows the file's name.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageUploadTest {

    /**
     * Drops the in-screen messages that earlier tests left showing or queued: the app's ActivityTracker and
     * Material's SnackbarManager are one per process and show one at a time; a test's new application does not
     * reset them.
     */
    public static void clearSnackbars() throws Exception {
        ActivityTracker.reset();
        Class<?> manager = Class.forName("com.google.android.material.snackbar.SnackbarManager");
        java.lang.reflect.Method getInstance = manager.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        Object instance = getInstance.invoke(null);
        for (String name : new String[]{"currentSnackbar", "nextSnackbar"}) {
            java.lang.reflect.Field f = manager.getDeclaredField(name);
            f.setAccessible(true);
            f.set(instance, null);
        }
    }

    /** The bytes of a file that the storage stand-in keeps. */
    static byte[] storedBytes(Object stored) throws Exception {
        java.lang.reflect.Field f = stored.getClass().getDeclaredField("bytes");
        f.setAccessible(true);
        return (byte[]) f.get(stored);
    }

    static View row(androidx.recyclerview.widget.RecyclerView list) {
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = list.getAdapter();
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        return holder.itemView;
    }

    /** From the wall, a new post whose Add Attachments picks a file of the given name and bytes. */
    static Activity_NewWallPost attach(core.schoox.wall.WallFragment wall, String name, byte[] bytes) throws Exception {
        AppDriver.touch(wall.getView().findViewById(ViewIds.addPostButton));
        Activity_NewWallPost post = AppDriver.next(Activity_NewWallPost.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver.touch(post.findViewById(ViewIds.add_attachments_layout));
        ShadowActivity.IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        shadowOf(post).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return post;
    }

    @Test
    public void fileAttachedToNewWallPostIsStoredAndShown() throws Exception {
        core.schoox.wall.WallFragment wall = core.schoox.wall.WallTest.openWall(AppDriver.LEARNER);
        byte[] bytes = "%PDF-1.4 notes of the team".getBytes(StandardCharsets.UTF_8);
        Activity_NewWallPost post = attach(wall, "team notes.pdf", bytes);

        // the SDK's upload reached the storage stand-in, and savefiles.php registered its key
        AppDriver.await(() -> !AppDriver.server().store().where("storedFiles", o -> true).isEmpty());
        JsonObject record = AppDriver.server().store().list("storedFiles").get(0).getAsJsonObject();
        String key = record.get("key").getAsString();
        assertTrue(key, key.matches("android\\d+_teamnotes\\.pdf"));
        assertEquals("wallFiles", record.get("source").getAsString());
        assertEquals("8723", record.get("sourceId").getAsString());
        Object stored = AppDriver.server().store().file("files.uploads.example/" + key);
        assertNotNull("the S3 upload reached the stand-in", stored);
        assertArrayEquals(bytes, storedBytes(stored));
        assertTrue(AppDriver.server().store().where("storageIdentities", o -> true).size() > 0);

        // the attachment row shows the file's name, and Post can be pressed
        // (the row is bound as the list binds it)
        androidx.recyclerview.widget.RecyclerView list = post.findViewById(ViewIds.attachments_list);
        AppDriver.await(() -> list.getAdapter().getItemCount() == 1 && list.getAdapter().getItemViewType(0) >= 0
                && AppDriver.texts(row(list)).contains("team notes.pdf"));
        View postButton = post.findViewById(ViewIds.post_button);
        assertTrue(postButton.isEnabled());

        // posted, it awaits the academy's approval: the wall's pending posts show it with its attachment
        AppDriver.touch(postButton);
        AppDriver.awaitText(post, "Your wall post has been submitted for review");
        AppDriver.touch(AppDriver.dialog(post, "SchooxAlertDialogFragment").getDialog().getWindow().getDecorView(), "OK");
        AppDriver.await(post::isFinishing);
        shadowOf(wall.getActivity()).receiveResult(post.getIntent(), Activity.RESULT_OK, shadowOf(post).getResultIntent());
        core.schoox.wall.WallTest.pending(wall, 1);
        core.schoox.wall.WallTest.row(wall, "team notes.pdf");
    }

    /** An empty file (0 bytes in all) is uploaded, and its attachment row shows its name. */
    @Test
    public void emptyFileAttachedToNewWallPostIsStoredAndShown() throws Exception {
        Activity_NewWallPost post = attach(core.schoox.wall.WallTest.openWall(AppDriver.LEARNER), "blank form.pdf", new byte[0]);

        AppDriver.await(() -> !AppDriver.server().store().where("storedFiles", o -> true).isEmpty());
        String key = AppDriver.server().store().list("storedFiles").get(0).getAsJsonObject().get("key").getAsString();
        assertArrayEquals(new byte[0], storedBytes(AppDriver.server().store().file("files.uploads.example/" + key)));
        androidx.recyclerview.widget.RecyclerView list = post.findViewById(ViewIds.attachments_list);
        AppDriver.await(() -> list.getAdapter().getItemCount() == 1 && list.getAdapter().getItemViewType(0) >= 0
                && AppDriver.texts(row(list)).contains("blank form.pdf"));
    }
}
