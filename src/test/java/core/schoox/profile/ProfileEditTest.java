/*
 * Shares editMode, which opens the learner's My Profile and turns on edit mode. Each test then
 * opens one editor from a button on it: the languages list with its picker, the custom fields
 * form, or the photo picker and crop. Results between screens are handed over by hand with
 * Robolectric's receiveResult. Each test checks the in-memory server's stored record, and two of
 * them also check what the profile then shows.
 */
package core.schoox.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.R;
import core.schoox.ViewIds;
import core.schoox.prerequisites.PrerequisitesTest;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StorageUploadTest;

/**
 * In My Profile's edit mode, the languages (a language
 * added from get_languages, save_languages; the last one cannot be deleted), the custom fields
 * (save_custom_fields) and the photo (picked, cropped, uploaded to storage and saved by saveimages.php).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    /** My Profile of the learner in edit mode. */
    static View editMode(Activity_Home home) {
        View root = ProfileTest.myProfile(home, "Lena Learner").getView();
        AppDriver.touch(root.findViewById(R.id.edit_fab));
        // Waiting on the languages button shows the edit buttons are laid out before a caller
        // touches one.
        AppDriver.await(() -> root.findViewById(R.id.edit_languages_button).getVisibility() == View.VISIBLE);
        return root;
    }

    /** The list's row at the position, as it stands on the screen (see AppDriver.shownRows). */
    static View rowAt(RecyclerView list, int at) {
        java.util.Iterator<View> rows = AppDriver.shownRows(list).iterator();
        for (int i = 0; i < at; i++) rows.next();
        // Rows are counted in screen order. An `at` not below the number of shown rows ends in
        // NoSuchElementException.
        return rows.next();
    }

    @Test
    public void languageIsAddedAndTheLastCannotBeDeleted() throws Exception {
        StorageUploadTest.clearSnackbars();
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        View root = editMode(home);
        AppDriver.touch(root.findViewById(R.id.edit_languages_button));
        Activity_EditLanguages edit = AppDriver.next(Activity_EditLanguages.class);
        RecyclerView list = edit.findViewById(ViewIds.languagesList);
        List<View> rows = AppDriver.rows(list);
        assertTrue(AppDriver.texts(rows.get(0)).toString().contains("English"));
        // The learner's English is preset at level position 4 in its spinner.
        assertEquals(4, ((Spinner) rows.get(0).findViewById(ViewIds.language_level_spinner)).getSelectedItemPosition());

        AppDriver.touch(edit.findViewById(ViewIds.addButton));
        Activity_AllLanguages picker = AppDriver.next(Activity_AllLanguages.class);
        RecyclerView options = picker.findViewById(ViewIds.recycler_view);
        List<String> shown = PrerequisitesTest.rowTexts(options);
        // Square brackets are stripped from each row's text before the picker's three options are
        // compared.
        assertEquals(List.of("Greek", "German", "French"), shown.stream().map(t -> t.replaceAll("[\\[\\]]", "")).toList());
        AppDriver.touch(AppDriver.row(options, "German").findViewById(ViewIds.select_icon));
        // Going back ends the picker with its result intent.
        picker.onBackPressed();
        // The result is passed to the editor by hand, because Robolectric does not deliver it
        // between the two activities.
        shadowOf(edit).receiveResult(new Intent(edit, Activity_AllLanguages.class), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Three rows: the learner's two languages plus German.
        assertEquals(3, list.getAdapter().getItemCount());

        // English, then Spanish (the list is sorted by name after a removal), then the last language, which stays
        AppDriver.touch(rowAt(list, 0).findViewById(ViewIds.language_remove_button));
        // After English goes, German and Spanish are left and sorted by name, so Spanish is at
        // index 1. After it goes, only German is left at index 0.
        AppDriver.touch(rowAt(list, 1).findViewById(ViewIds.language_remove_button));
        AppDriver.touch(rowAt(list, 0).findViewById(ViewIds.language_remove_button));
        // Removing the one remaining language is refused with this message.
        AppDriver.awaitText(edit, "You can't delete your primary language");
        assertEquals(1, list.getAdapter().getItemCount());

        AppDriver.touch(edit.findViewById(ViewIds.saveButton));
        AppDriver.await(edit::isFinishing);
        List<JsonObject> kept = AppDriver.server().store().where("profileLanguages", o -> o.get("userId").getAsString().equals("1001"));
        assertEquals(1, kept.size());
        // Only German remains, stored by its code "DE".
        assertEquals("DE", kept.get(0).get("code").getAsString());
        // The profile lists the language by that code.
        AppDriver.await(() -> AppDriver.texts(root).contains("DE"));
    }

    @Test
    public void customFieldIsChanged() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        View root = editMode(home);
        AppDriver.touch(root.findViewById(R.id.edit_custom_fields_button));
        Activity_EditCustomFields edit = AppDriver.next(Activity_EditCustomFields.class);
        RecyclerView list = edit.findViewById(ViewIds.fieldsList);
        // the size's spinner takes the third option
        assertTrue(AppDriver.texts(rowAt(list, 0)).contains("E-1001"));
        EditBasicInfoTest.pick(rowAt(list, 1).findViewById(ViewIds.field_dropdown_spinner), "L");
        AppDriver.touch(edit.findViewById(ViewIds.saveButton));
        AppDriver.await(edit::isFinishing);
        // The chosen option is stored on the custom field record with id 502.
        assertEquals("L", AppDriver.server().store().find("profileCustomFields", "id", 502).get("value").getAsString());
        // The profile's custom fields list shows the new value in its second row.
        AppDriver.await(() -> ProfileTest.rows(root, R.id.custom_fields_list).get(1).contains("L"));
    }

    @Test
    public void photoIsUploadedAndShown() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        View root = editMode(home);
        // The storage permission is granted before the cover button is touched.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver.touch(root.findViewById(R.id.edit_cover_button));
        // The picker is started for a result by the home activity that hosts the profile.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        // A real 4×4 PNG is written so the chosen file can be read as an image.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Returning the picked file starts a crop request. Its action is checked on the next line.
        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The same file is handed back as the cropped image.
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        // The upload has finished once the saved image URL in the auth preferences ends with the
        // file's name.
        AppDriver.await(() -> SchooxUtils.getAuthPrefs(home).getString("imageUrl", "").endsWith("me.png"));
        // The stored file is tied to the learner, with sourceId 1001 and type "9".
        JsonObject saved = AppDriver.server().store().find("storedFiles", "source", "user");
        assertEquals("1001", saved.get("sourceId").getAsString());
        assertEquals("9", saved.get("type").getAsString());
    }
}
