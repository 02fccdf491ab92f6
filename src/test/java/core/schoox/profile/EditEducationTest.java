package core.schoox.profile;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.utils.StorageUploadTest;

/**
 * Part profile, job profile-9: adding an education entry (the profile's add button in edit mode gives the
 * list, type 24, a new entry and add=true); a missing school shows the code's message; save_education keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class EditEducationTest {

    @Test
    public void educationEntryIsAdded() throws Exception {
        StorageUploadTest.clearSnackbars();
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        home.startActivity(new Intent(home, Activity_EditEducationExperience.class).putExtra("list", new ArrayList<LessonData>())
                .putExtra("type", 24).putExtra("object", new LessonData()).putExtra("add", true));
        Activity_EditEducationExperience form = AppDriver.next(Activity_EditEducationExperience.class);
        AppDriver.awaitText(form, "Save");

        form.findViewById(ViewIds.saveButton).performClick();
        AppDriver.awaitText(form, "Please fill in the title");

        ((EditText) form.findViewById(ViewIds.titleInput)).setText("Community College of Example");
        ((EditText) form.findViewById(ViewIds.subtitleInput)).setText("Retail Management");
        ((EditText) form.findViewById(ViewIds.descriptionInput)).setText("Evening classes");
        form.findViewById(ViewIds.saveButton).performClick();
        AppDriver.await(form::isFinishing);
        List<JsonObject> kept = AppDriver.server().store().where("profileEducation", o -> o.get("userId").getAsString().equals("1001"));
        assertEquals(1, kept.size());
        assertEquals("Community College of Example", kept.get(0).get("school").getAsString());
        assertEquals("Retail Management", kept.get(0).get("degree").getAsString());
    }
}
