package core.schoox.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.utils.StorageUploadTest;

/**
 * Part profile, job profile-7: the name, country and bio form (started with the extras the profile's edit
 * buttons give), its countries from get_countries, the rule that a name is needed, and the save.
 */
@RunWith(RobolectricTestRunner.class)
public class EditBasicInfoTest {

    @Test
    public void nameCountryAndBioAreSaved() throws Exception {
        StorageUploadTest.clearSnackbars();
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        home.startActivity(new Intent(home, Activity_EditBasicInfo.class).putExtra("bio", "Sales associate, learning every day.")
                .putExtra("name", "Lena").putExtra("surname", "Learner").putExtra("country_id", 2)
                .putExtra("canEditName", true).putExtra("canEditCountry", true).putExtra("canEditBio", true));
        Activity_EditBasicInfo form = AppDriver.next(Activity_EditBasicInfo.class);
        Spinner countries = form.findViewById(ViewIds.countrySpinner);
        AppDriver.await(() -> countries.getAdapter() != null && countries.getAdapter().getCount() == 4);
        assertEquals(1, countries.getSelectedItemPosition());
        assertTrue(form.findViewById(ViewIds.saveButton).isEnabled());

        ((EditText) form.findViewById(ViewIds.nameInput)).setText(" ");
        form.findViewById(ViewIds.saveButton).performClick();
        AppDriver.awaitText(form, "Please fill in your name");

        ((EditText) form.findViewById(ViewIds.nameInput)).setText("Helena");
        ((EditText) form.findViewById(ViewIds.bioInput)).setText("Store lead in training.");
        countries.setSelection(3);
        form.findViewById(ViewIds.saveButton).performClick();
        AppDriver.await(form::isFinishing);
        JsonObject saved = AppDriver.server().store().find("profileDetails", "userId", "1001");
        assertEquals("Helena", saved.get("name").getAsString());
        assertEquals(4, saved.get("countryId").getAsInt());
        assertEquals("Store lead in training.", saved.get("bio").getAsString());
    }
}
