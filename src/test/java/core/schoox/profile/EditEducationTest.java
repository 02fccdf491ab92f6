/*
 * Puts My Profile in edit mode and opens the education form from its add button. The test first
 * saves the empty form to get the missing-title message, then fills the three inputs and saves. It
 * checks the learner's stored education records and the profile's education list.
 */
package core.schoox.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.R;
import core.schoox.ViewIds;
import core.schoox.utils.StorageUploadTest;

/**
 * Adding an education entry from My Profile's add button in edit mode; a missing
 * school shows the code's message; save_education keeps it with the others, and the profile lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class EditEducationTest {

    @Test
    public void educationEntryIsAdded() throws Exception {
        StorageUploadTest.clearSnackbars();
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        View root = ProfileTest.myProfile(home, "Lena Learner").getView();
        AppDriver.touch(root.findViewById(R.id.edit_fab));
        AppDriver.await(() -> root.findViewById(R.id.add_education_button).getVisibility() == View.VISIBLE);
        AppDriver.touch(root.findViewById(R.id.add_education_button));
        Activity_EditEducationExperience form = AppDriver.next(Activity_EditEducationExperience.class);
        AppDriver.awaitText(form, "Save");

        // Saving with the title input empty shows the message and keeps the form open.
        AppDriver.touch(form.findViewById(ViewIds.saveButton));
        AppDriver.awaitText(form, "Please fill in the title");

        ((EditText) form.findViewById(ViewIds.titleInput)).setText("Community College of Example");
        ((EditText) form.findViewById(ViewIds.subtitleInput)).setText("Retail Management");
        ((EditText) form.findViewById(ViewIds.descriptionInput)).setText("Evening classes");
        AppDriver.touch(form.findViewById(ViewIds.saveButton));
        AppDriver.await(form::isFinishing);
        // User 1001 is the learner whose profile is edited.
        List<JsonObject> kept = AppDriver.server().store().where("profileEducation", o -> o.get("userId").getAsString().equals("1001"));
        // Three records means the learner's two existing entries plus the new one.
        assertEquals(3, kept.size());
        // The new entry is appended last, at index 2. The title input is stored as "school" and
        // the subtitle input as "degree".
        assertEquals("Community College of Example", kept.get(2).get("school").getAsString());
        assertEquals("Retail Management", kept.get(2).get("degree").getAsString());
        // ProfileTest.rows reads the profile's education list, where the new entry is also third.
        assertTrue(ProfileTest.rows(root, R.id.education_list).get(2).contains("Community College of Example"));
    }
}
