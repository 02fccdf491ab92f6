/*
 * Opens the learner's My Profile, switches it to edit mode and checks which edit buttons appear.
 * It then fills the basic-info form, first with a blank name that is refused and then with real
 * values, and checks both the stored record and the profile screen. The pick helper is reused by
 * other tests to choose an entry from any Spinner.
 */
package core.schoox.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.R;
import core.schoox.StartShellTest;
import core.schoox.ViewIds;
import core.schoox.utils.StorageUploadTest;

/**
 * My Profile's edit button shows the edit buttons that
 * get_edit_permissions allows; the edit-name button opens the name, country and bio form with the profile's
 * values, its countries from get_countries, the rule that a name is needed, and the save, which the profile shows.
 */
@RunWith(RobolectricTestRunner.class)
public class EditBasicInfoTest {

    /** Touches the spinner, then the entry of the list that it opens over the screen that shows the text. */
    static void pick(Spinner spinner, String entry) {
        // Touching the spinner opens its list in a separate popup window, not inside the
        // activity's own view tree.
        AppDriver.touch(spinner);
        // WindowManagerGlobal knows every root view of the process, which includes the popup's
        // root.
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        View shown = null;
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            // The spinner's own root is skipped because the selected entry may show the same text
            // there. If several other roots match, the last one found wins.
            if (root != spinner.getRootView() && StartShellTest.withText(root, entry) != null) shown = StartShellTest.withText(root, entry);
        }
        if (shown == null) throw new AssertionError("the spinner's list shows no " + entry);
        AppDriver.touch(shown);
        // the list takes the tap once the finger's press has shown, and closes
        View row = shown;
        // The row is copied to an effectively final local so the lambda can use it. The wait ends
        // when the popup has closed and detached the row.
        AppDriver.await(() -> !row.isAttachedToWindow());
    }

    @Test
    public void nameCountryAndBioAreSaved() throws Exception {
        StorageUploadTest.clearSnackbars();
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        View root = ProfileTest.myProfile(home, "Lena Learner").getView();
        // The edit buttons stay hidden until the edit fab is pressed.
        assertEquals(View.GONE, root.findViewById(R.id.edit_name_button).getVisibility());
        AppDriver.touch(root.findViewById(R.id.edit_fab));
        AppDriver.await(() -> root.findViewById(R.id.edit_name_button).getVisibility() == View.VISIBLE);
        for (int button : new int[]{R.id.edit_bio_button, R.id.edit_languages_button, R.id.edit_cover_button, R.id.add_education_button,
                R.id.add_experience_button, R.id.edit_custom_fields_button}) {
            // The resource entry name is the assertion message, so a failure names the button that
            // stayed hidden.
            assertEquals(root.getResources().getResourceEntryName(button), View.VISIBLE, root.findViewById(button).getVisibility());
        }
        AppDriver.touch(root.findViewById(R.id.edit_name_button));
        Activity_EditBasicInfo form = AppDriver.next(Activity_EditBasicInfo.class);
        assertEquals("Lena", ((EditText) form.findViewById(ViewIds.nameInput)).getText().toString());
        Spinner countries = form.findViewById(ViewIds.countrySpinner);
        // Four countries are expected from get_countries. Position 1 is the profile's current
        // country, preselected.
        AppDriver.await(() -> countries.getAdapter() != null && countries.getAdapter().getCount() == 4);
        assertEquals(1, countries.getSelectedItemPosition());
        assertTrue(form.findViewById(ViewIds.saveButton).isEnabled());

        ((EditText) form.findViewById(ViewIds.nameInput)).setText(" ");
        AppDriver.touch(form.findViewById(ViewIds.saveButton));
        AppDriver.awaitText(form, "Please fill in your name");

        ((EditText) form.findViewById(ViewIds.nameInput)).setText("Helena");
        ((EditText) form.findViewById(ViewIds.bioInput)).setText("Store lead in training.");
        pick(countries, "Germany");
        AppDriver.touch(form.findViewById(ViewIds.saveButton));
        AppDriver.await(form::isFinishing);
        JsonObject saved = AppDriver.server().store().find("profileDetails", "userId", "1001");
        assertEquals("Helena", saved.get("name").getAsString());
        // Germany is kept as countryId 4.
        assertEquals(4, saved.get("countryId").getAsInt());
        assertEquals("Store lead in training.", saved.get("bio").getAsString());
        // The profile shows the new first name joined with the unchanged last name, giving "Helena
        // Learner".
        AppDriver.await(() -> AppDriver.texts(root).containsAll(java.util.List.of("Helena Learner", "Germany", "Store lead in training.")));
    }
}
