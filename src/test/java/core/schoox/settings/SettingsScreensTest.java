package core.schoox.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import java.util.List;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.StartShellTest;
import core.schoox.ViewIds;
import core.schoox.login.Activity_LoggingIn;
import core.schoox.settings.my_settings.Activity_MySettings;
import core.schoox.settings.permission_list.Activity_PermissionList;

/** Part "settings": the settings list, the app language and help requests, reached from home's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Test
    public void drawerFooterSettingsShowsTheSettingsList() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.openDrawer(home);
        home.findViewById(ViewIds.settingsLayout).performClick();
        Activity_NewSettings settings = AppDriver.next(Activity_NewSettings.class);
        AppDriver.awaitText(settings, "Version 6.0.0");
        List<String> rows = StartShellTest.rowTexts(settings.findViewById(core.schoox.R.id.module_list));
        for (String s : new String[]{"Help & Support", "Terms of Use", "Privacy Policy", "Third-party Licences",
                "Session", "Auto Logout", "Offline Settings", "Remove Offline Content", "Sync Unsubmitted Progress", "Pending Requests"}) {
            assertTrue(s + " missing from " + rows, rows.contains(s));
        }
    }

    @Test
    public void changeLanguageListsTheLanguagesAndSavesTheChosenOne() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        StartShellTest.clickRow(StartShellTest.openProfileBlock(home), "Select Language");
        Activity_ChangeLanguage screen = AppDriver.next(Activity_ChangeLanguage.class);
        AppDriver.awaitText(screen, "Español");
        assertTrue(AppDriver.shows(screen, "English") && AppDriver.shows(screen, "Deutsch"));
        ListView list = screen.findViewById(ViewIds.languageList);
        list.performItemClick(list.getChildAt(1), 1, 1);
        screen.findViewById(ViewIds.languageSaveButton).performClick();
        AppDriver.next(Activity_LoggingIn.class);
        JsonObject user = AppDriver.server().store().find("users", "id", "1001");
        assertEquals("es_ES", user.get("language").getAsString());
    }

    @Test
    public void helpFromTheDrawerSendsTheTicket() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.openDrawer(home);
        home.findViewById(ViewIds.helpLayout).performClick();
        Activity_Help help = AppDriver.next(Activity_Help.class);
        ((EditText) help.findViewById(ViewIds.emailInput)).setText("lena@example.com");
        ((Spinner) help.findViewById(ViewIds.subjectSpinner)).setSelection(1);
        ((EditText) help.findViewById(ViewIds.messageInput)).setText("The course will not open");
        help.findViewById(ViewIds.submitButton).performClick();
        AppDriver.await(() -> AppDriver.server().store().list("helpTickets").size() == 1);
        JsonObject ticket = AppDriver.server().store().list("helpTickets").get(0).getAsJsonObject();
        assertEquals("The course will not open", ticket.get("comment").getAsString());
        assertEquals("8723", ticket.get("academyId").getAsString());
        AppDriver.await(help::isFinishing);
    }

    @Test
    public void mySettingsShowsThePrivacyBlocksAndSavesAChoice() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        StartShellTest.clickRow(StartShellTest.openProfileBlock(home), "My Settings");
        Activity_MySettings settings = AppDriver.next(Activity_MySettings.class);
        RecyclerView list = settings.findViewById(core.schoox.R.id.module_list);
        AppDriver.await(() -> list.getAdapter().getItemCount() > 3);
        List<String> rows = StartShellTest.rowTexts(list);
        for (String s : new String[]{"Choose your default Academy", "Profile", "Who can see your profile information", "Contact information",
                "Activity", "Account", "Password recovery questions", "Birthdate", "Hide User's Name in Dashboard Rankings"}) {
            assertTrue(s + " missing from " + rows, rows.contains(s));
        }
        // a sub-block opens its permission list; a pick is saved at the stand-in
        StartShellTest.clickRow(list, "Contact information");
        Activity_PermissionList permissions = AppDriver.next(Activity_PermissionList.class);
        RecyclerView options = permissions.findViewById(core.schoox.R.id.module_list);
        rows = StartShellTest.rowTexts(options);
        assertTrue(rows.toString(), rows.contains("Email address") && rows.contains("Everyone") && rows.contains("Only Me"));
        permissions.onActionSelected("4", "201");
        AppDriver.await(() -> {
            JsonObject prefs = AppDriver.server().store().find("privacyPrefs", "userId", "1001");
            return prefs != null && prefs.getAsJsonObject("values").has("201")
                    && prefs.getAsJsonObject("values").get("201").getAsString().equals("4");
        });
    }
}
