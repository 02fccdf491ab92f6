/*
 * Drives screens reached from home, the drawer, My Settings and Administration, and checks both
 * what they show and what they write into the server's store held by AppDriver. Each test builds
 * its own home for a seeded user, or resets the store and signs in as another user when it needs a
 * fresh state, such as a session that will be ended. rowWith, pick and settings are small helpers
 * for finding a row by its text, choosing from a popup list and opening the settings list;
 * myCredits walks from My Profile to the credits screen that the credit tests share. Most results
 * are awaited rather than asserted at once, because saves and reloads go through server calls.
 */
package core.schoox.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.StartShellTest;
import core.schoox.ViewIds;
import core.schoox.groups.Taps;
import core.schoox.login.Activity_LoggingIn;
import core.schoox.settings.my_settings.Activity_MySettings;
import core.schoox.settings.permission_list.Activity_PermissionList;

/** The settings list and its offline rows, the app language, help requests, privacy settings, certificates, credits, badges and the leaderboard, reached from home. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /** The row of the list that shows the text, scrolled into view. */
    private static View rowWith(RecyclerView list, String text) {
        // Walks every adapter position, not only the children already attached, and returns the
        // first row whose views include the text.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = StartShellTest.row(list, i);
            // A null row is skipped, so a position that cannot be brought up does not end the
            // search early.
            if (row != null && StartShellTest.withText(row, text) != null) return row;
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Opens the help form's subject list and touches the subject. */
    private static void subject(Activity_Help help, String subject) {
        // Goes through pick, because the subject list opens in its own popup window over the help
        // screen.
        pick(help.findViewById(ViewIds.subjectSpinner), subject);
    }

    /** Opens the picker's list and touches the item. */
    private static void pick(View picker, String item) {
        AppDriver.touch(picker);
        // Running frames lets the popup window be created and laid out before its root view is
        // looked up.
        AppDriver.frames();
        // WindowManagerGlobal keeps the root of each open window in the order the windows were
        // added, so the last name belongs to the newest window, the popup the touch just opened.
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        View root = windows.getRootView(windows.getViewRootNames()[windows.getViewRootNames().length - 1]);
        // The item is touched inside the popup's root, not the activity's, because the picker's
        // list lives in a separate window.
        AppDriver.touch(root, item);
    }

    @Test
    public void drawerFooterSettingsShowsTheSettingsList() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.openDrawer(home);
        AppDriver.touch(home.findViewById(ViewIds.settingsLayout));
        Activity_NewSettings settings = AppDriver.next(Activity_NewSettings.class);
        // The version line is taken as the sign that the list is built before its rows are read.
        AppDriver.awaitText(settings, "Version 6.0.0");
        List<String> rows = StartShellTest.rowTexts(settings.findViewById(core.schoox.R.id.module_list));
        for (String s : new String[]{"Help & Support", "Terms of Use", "Privacy Policy", "Third-party Licences",
                "Session", "Auto Logout", "Offline Settings", "Remove Offline Content", "Sync Unsubmitted Progress", "Pending Requests"}) {
            assertTrue(s + " missing from " + rows, rows.contains(s));
        }
        // the licences open in the app's own page
        Taps.tapRow(settings.findViewById(core.schoox.R.id.module_list), "Third-party Licences");
        Activity_Terms licences = AppDriver.next(Activity_Terms.class);
        // The WebView shadow records the last URL loaded, here a page bundled in the app's assets.
        assertEquals("file:///android_asset/terms/open.html",
                org.robolectric.Shadows.shadowOf((android.webkit.WebView) licences.findViewById(ViewIds.webView)).getLastLoadedUrl());
    }

    @Test
    public void changeLanguageListsTheLanguagesAndSavesTheChosenOne() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.clickMenu(home, "Select Language");
        Activity_ChangeLanguage screen = AppDriver.next(Activity_ChangeLanguage.class);
        AppDriver.awaitText(screen, "Español");
        assertTrue(AppDriver.shows(screen, "English") && AppDriver.shows(screen, "Deutsch"));
        ListView list = screen.findViewById(ViewIds.languageList);
        // Taps.item selects the Español row of the plain ListView; the choice is sent only when
        // Save is touched.
        Taps.item(list, "Español");
        AppDriver.touch(screen.findViewById(ViewIds.languageSaveButton));
        // Saving a language sends the user back through Activity_LoggingIn, which is awaited
        // before the store is read.
        AppDriver.next(Activity_LoggingIn.class);
        JsonObject user = AppDriver.server().store().find("users", "id", "1001");
        // Español is stored on user 1001's record as the locale code es_ES.
        assertEquals("es_ES", user.get("language").getAsString());
    }

    @Test
    public void helpFromTheDrawerSendsTheTicket() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.openDrawer(home);
        AppDriver.touch(home.findViewById(ViewIds.helpLayout));
        Activity_Help help = AppDriver.next(Activity_Help.class);
        ((EditText) help.findViewById(ViewIds.emailInput)).setText("lena@example.com");
        // The subject is picked from the popup before the message is typed, so that email, subject
        // and message are all filled.
        subject(help, "Problem");
        ((EditText) help.findViewById(ViewIds.messageInput)).setText("The course will not open");
        AppDriver.touch(help.findViewById(ViewIds.submitButton));
        // The submit goes out on a server call, so the store is polled until it holds exactly one
        // ticket.
        AppDriver.await(() -> AppDriver.server().store().list("helpTickets").size() == 1);
        JsonObject ticket = AppDriver.server().store().list("helpTickets").get(0).getAsJsonObject();
        assertEquals("The course will not open", ticket.get("comment").getAsString());
        // The ticket carries the current academy's id, 8723, as a string.
        assertEquals("8723", ticket.get("academyId").getAsString());
        // After the ticket is sent, the help screen closes itself.
        AppDriver.await(help::isFinishing);
    }

    @Test
    public void helpMarksAMissingMessageAndABadEmailAndSendsNothing() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.openDrawer(home);
        AppDriver.touch(home.findViewById(ViewIds.helpLayout));
        Activity_Help help = AppDriver.next(Activity_Help.class);
        // The expected colour is read from the app's resources under fieldError, so the check does
        // not depend on its value.
        int error = help.getResources().getColor(core.schoox.ColorIds.fieldError);
        subject(help, "Problem");
        ((EditText) help.findViewById(ViewIds.emailInput)).setText("lena@");
        // On the first submit the message is empty and the email has no domain, so both fields
        // must show the error colour.
        AppDriver.touch(help.findViewById(ViewIds.submitButton));
        AppDriver.settle();
        assertEquals(error, ((android.widget.TextView) help.findViewById(ViewIds.messageLabel)).getCurrentTextColor());
        assertEquals(error, ((EditText) help.findViewById(ViewIds.emailInput)).getCurrentTextColor());
        ((EditText) help.findViewById(ViewIds.messageInput)).setText("The course will not open");
        // On the second submit the message is filled but the email is still invalid, so nothing
        // may be sent and the screen stays open.
        AppDriver.touch(help.findViewById(ViewIds.submitButton));
        AppDriver.settle();
        // settle lets any request that the submit might have made run before the store is checked
        // for emptiness.
        assertTrue(AppDriver.server().store().list("helpTickets").isEmpty());
        assertFalse(help.isFinishing());
    }

    @Test
    public void mySettingsShowsThePrivacyBlocksAndSavesAChoice() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.clickMenu(home, "My Settings");
        Activity_MySettings settings = AppDriver.next(Activity_MySettings.class);
        RecyclerView list = settings.findViewById(core.schoox.R.id.module_list);
        // The list fills after a server call, so its row count is polled; more than three rows
        // means the blocks have arrived.
        AppDriver.await(() -> list.getAdapter().getItemCount() > 3);
        List<String> rows = StartShellTest.rowTexts(list);
        for (String s : new String[]{"Choose your default Academy", "Profile", "Who can see your profile information", "Contact information",
                "Activity", "Account", "Password recovery questions", "Birthdate", "Hide User's Name in Dashboard Rankings"}) {
            assertTrue(s + " missing from " + rows, rows.contains(s));
        }
        // a row that opens a page ends in a drawn shape on a clear ground, not a square, and a thin line parts it from the next row
        View link = rowWith(list, "Contact information"), icon = link.findViewById(core.schoox.R.id.settingsIconImage);
        // WallTest.drawn and a see-through top-left pixel together show that the icon is a drawn
        // shape on a clear ground, not a filled square.
        assertTrue(core.schoox.wall.WallTest.drawn(icon));
        assertEquals(0, android.graphics.Color.alpha(core.schoox.wall.WallTest.icon(icon).getPixel(0, 0)));
        // The next row is taken by child index, so both rows must be attached; the gap from the
        // link's bottom to its top may be at most 2 dp.
        View next = list.getChildAt(list.indexOfChild(link) + 1);
        assertTrue(next.getTop() - link.getBottom() + " px", next.getTop() - link.getBottom() <= AppDriver.dp(2));
        // the dashboard-rankings switch saves the choice at the stand-in
        View hide = StartShellTest.withText(rowWith(list, "Hide User's Name in Dashboard Rankings"), "Hide User's Name in Dashboard Rankings");
        // The switch is looked up in the label's parent, the part of the row that holds both the
        // label and the switch.
        AppDriver.touch(((View) hide.getParent()).findViewById(core.schoox.R.id.part_settings_switch));
        // find returns null until the first save creates the user's privacy record, so the null
        // check comes before isanonymous is read.
        AppDriver.await(() -> AppDriver.server().store().find("privacyPrefs", "userId", "1001") != null
                && AppDriver.server().store().find("privacyPrefs", "userId", "1001").get("isanonymous").getAsBoolean());
        // a sub-block opens its permission list; a pick is saved at the stand-in
        Taps.tapRow(list, "Contact information");
        Activity_PermissionList permissions = AppDriver.next(Activity_PermissionList.class);
        RecyclerView options = permissions.findViewById(core.schoox.R.id.module_list);
        rows = StartShellTest.rowTexts(options);
        // The permission list shows the field together with its audience choices.
        assertTrue(rows.toString(), rows.contains("Email address") && rows.contains("Everyone") && rows.contains("Only Me"));
        // a choice's row shows its mark, a shape on a clear ground, other than a page's
        View choice = StartShellTest.withText(rowWith(options, "Email address"), "Email address");
        // The choice's mark must stand apart and have an outline that differs from the page icon
        // checked above, so a choice row and a link row look different.
        assertTrue(core.schoox.wall.WallTest.apart(choice) && !core.schoox.wall.WallTest.outline(choice).equals(core.schoox.wall.WallTest.outline(icon)));
        Taps.tapRow(options, "Email address");
        AppDriver.frames(); // the sheet rises
        // The bottom sheet is found on the permission list's fragment manager by its tag,
        // ActionsBottomSheet.
        androidx.fragment.app.DialogFragment sheet = AppDriver.dialog(permissions, "ActionsBottomSheet");
        Taps.tapRow(sheet.getView().findViewById(ViewIds.actionsRecyclerView), "Only Me");
        // prefs is null before any save, and its values object may not yet hold key 201, so both
        // are checked before the value 4 is compared.
        AppDriver.await(() -> {
            JsonObject prefs = AppDriver.server().store().find("privacyPrefs", "userId", "1001");
            return prefs != null && prefs.getAsJsonObject("values").has("201")
                    && prefs.getAsJsonObject("values").get("201").getAsString().equals("4");
        });
    }

    @Test
    public void leaderboardShowsTheUsersStandingFromThePoints() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.clickMenu(home, "Leaderboard");
        core.schoox.leaderboard.Activity_LeaderboardDashboard board = AppDriver.next(core.schoox.leaderboard.Activity_LeaderboardDashboard.class);
        // learners of academy 8723: Marco 1130, Lena 820, nine from 810 to 770, Sam 760 points; Lena leads in Safety (420)
        android.widget.TextView rank = board.findViewById(core.schoox.ViewIds.hg);
        // The standings are computed after the dashboard's data loads, so the rank text is polled
        // until it reads 2.
        AppDriver.await(() -> "2".contentEquals(rank.getText()));
        assertTrue(rank.isShown());
        // 820 is Lena's point total from the seed.
        assertEquals("820", ((android.widget.TextView) board.findViewById(core.schoox.ViewIds.dg)).getText().toString());
        // on the top ten, Lena reads the points to the top (Marco's 1130)
        assertEquals("Points to get to top", ((android.widget.TextView) board.findViewById(core.schoox.ViewIds.cg)).getText().toString());
        // The points to the top are 1130 minus 820, which gives 310.
        assertEquals("310", ((android.widget.TextView) board.findViewById(core.schoox.ViewIds.eg)).getText().toString());
        assertTrue(AppDriver.shows(board, "Safety"));
        // Lena's place in Safety reads 1, since she leads it with 420.
        assertEquals("1", ((android.widget.TextView) board.findViewById(core.schoox.ViewIds.I2)).getText().toString());
        // the unit filter lists the academy's units; a unit opens the ranking of its members (Downtown: Lena, Nora, Priya and Sam, not Marco)
        RecyclerView units = board.findViewById(core.schoox.ViewIds.Db);
        // The unit list gets its adapter only once the units have arrived.
        AppDriver.await(() -> units.getAdapter() != null);
        // The four units must be listed in exactly this order.
        assertEquals(List.of("Downtown Store", "Mall Store", "Harbor Store", "Finance Office"), StartShellTest.rowTexts(units));
        // a thin line parts the units' rows
        View downtown = rowWith(units, "Downtown Store"), mall = rowWith(units, "Mall Store");
        // The gap between rows has the same 2 dp limit as the settings rows.
        assertTrue(mall.getTop() - downtown.getBottom() + " px", mall.getTop() - downtown.getBottom() <= AppDriver.dp(2));
        // a unit's row is a finger's height, its label 16 dp from the screen's edge and centred in the row's height
        android.widget.TextView label = (android.widget.TextView) AppDriver.label(downtown, "Downtown Store");
        int[] at = new int[2], text = new int[2];
        downtown.getLocationOnScreen(at);
        label.getLocationOnScreen(text);
        // left is the screen x of the text past the label's padding; middle is the centre of the
        // first text line measured from the row's top: label top plus its top padding, minus the
        // row top, plus half of the first line's bottom.
        int left = text[0] + label.getTotalPaddingLeft(), middle = text[1] + label.getTotalPaddingTop() - at[1] + label.getLayout().getLineBottom(0) / 2;
        // The row must be at least 48 dp high and the text at least 16 dp from the screen's left,
        // with the line's centre within 2 dp of half the row's height.
        assertTrue(downtown.getHeight() + " px high, text at x " + left + ", middle at " + middle, downtown.getHeight() >= AppDriver.dp(48)
                && left >= AppDriver.dp(16) && Math.abs(middle - downtown.getHeight() / 2) <= AppDriver.dp(2));
        Taps.tapRow(units, "Downtown Store");
        core.schoox.leaderboard.Activity_Leaderboard ranking = AppDriver.next(core.schoox.leaderboard.Activity_Leaderboard.class);
        RecyclerView list = ranking.findViewById(core.schoox.ViewIds.rankingList);
        // The wait covers the four Downtown members and a shown list with height, so rowTexts
        // reads rows that are laid out.
        AppDriver.await(() -> list.getAdapter().getItemCount() == 4 && list.isShown() && list.getHeight() > 0);
        // Each row gives four texts, rank, ordinal suffix, name and points, listed in order.
        assertEquals(List.of("1", "st", "Lena Learner", "820", "2", "nd", "Nora Newhire", "810", "3", "rd", "Priya Patel", "795",
                "4", "th", "Sam Seller", "760"), StartShellTest.rowTexts(list));
        // the kind picker stands beside the header's title, not over it, and picks: Safety ranks Downtown by its points
        android.graphics.Rect title = new android.graphics.Rect(), picker = new android.graphics.Rect();
        ranking.findViewById(ViewIds.headerTitle).getGlobalVisibleRect(title);
        ranking.findViewById(ViewIds.skillSpinner).getGlobalVisibleRect(picker);
        // Rect.intersects is true for any overlap at all, so even a single shared pixel fails the
        // check.
        assertFalse("picker at " + picker + ", title at " + title, android.graphics.Rect.intersects(title, picker));
        pick(ranking.findViewById(ViewIds.skillSpinner), "Safety");
        // Under Safety only two Downtown members rank, Lena with 420 and Sam with 150, and the
        // same list view shows them.
        AppDriver.await(() -> StartShellTest.rowTexts(list).equals(List.of("1", "st", "Lena Learner", "420", "2", "nd", "Sam Seller", "150")));
    }

    @Test
    public void leaderboardShowsThePointsToGetOnItBelowTheTopTen() throws Exception {
        // Sam, 12th, below the top ten, reads the points to the leaderboard: 15 to the 10th (Tara's 775)
        AppDriver.server().store().reset();
        Activity_Home sam = AppDriver.signIn("sam@example.com", "sam12345");
        AppDriver.clickMenu(sam, "Leaderboard");
        core.schoox.leaderboard.Activity_LeaderboardDashboard his = AppDriver.next(core.schoox.leaderboard.Activity_LeaderboardDashboard.class);
        android.widget.TextView twelfth = his.findViewById(core.schoox.ViewIds.hg);
        // Sam's rank is polled until it reads 12.
        AppDriver.await(() -> "12".contentEquals(twelfth.getText()));
        assertEquals("Points to get to the leaderboard", ((android.widget.TextView) his.findViewById(core.schoox.ViewIds.cg)).getText().toString());
        // The points to the leaderboard are 775 minus Sam's 760, which gives 15.
        assertEquals("15", ((android.widget.TextView) his.findViewById(core.schoox.ViewIds.eg)).getText().toString());
        // the toolbar's button, an arrow on a clear ground that a finger can take, goes back home
        View back = his.findViewById(ViewIds.btnBack);
        // WallTest.apart and a height of at least 48 dp check that the button is drawn apart from
        // the toolbar and is large enough to touch.
        assertTrue(core.schoox.wall.WallTest.apart(back) && back.getHeight() >= AppDriver.dp(48));
        AppDriver.touch(back);
        AppDriver.next(Activity_Home.class);
        // Going back opens home and finishes the dashboard.
        assertTrue(his.isFinishing());
    }

    @Test
    public void fullRankingListsTheLearnersByPoints() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.clickMenu(home, "Leaderboard");
        core.schoox.leaderboard.Activity_LeaderboardDashboard board = AppDriver.next(core.schoox.leaderboard.Activity_LeaderboardDashboard.class);
        View top = board.findViewById(core.schoox.ViewIds.jg);
        // The top-ten entry is touched only once it is shown.
        AppDriver.await(top::isShown);
        AppDriver.touch(top);
        core.schoox.leaderboard.Activity_Leaderboard ranking = AppDriver.next(core.schoox.leaderboard.Activity_Leaderboard.class);
        RecyclerView list = ranking.findViewById(core.schoox.ViewIds.rankingList);
        // the top ten: Marco, Lena, then Nora Newhire 810 down to Tara Terms 775 (Lara 770 and Sam 760 below them)
        AppDriver.await(() -> list.getAdapter().getItemCount() == 10 && list.isShown() && list.getHeight() > 0);
        // Ten rows of four texts make 40 strings: indices 0 to 11 are the first three rows and 36
        // to 39 are the tenth.
        List<String> rows = StartShellTest.rowTexts(list);
        assertEquals(java.util.List.of("1", "st", "Marco Manager", "1130", "2", "nd", "Lena Learner", "820", "3", "rd", "Nora Newhire", "810"), rows.subList(0, 12));
        assertEquals(java.util.List.of("10", "th", "Tara Terms", "775"), rows.subList(36, 40));
    }

    @Test
    public void platformTermsAreAcceptedAtSignIn() throws Exception {
        // The reset means the platform user signs in with no stored acceptance of the terms.
        AppDriver.server().store().reset();
        bni.schoox.Activity_BNILogin login = AppDriver.launch();
        AppDriver.typeAndSignIn(login, "platform@example.com", "platform123");
        Activity_LoggingIn loggingIn = AppDriver.next(Activity_LoggingIn.class);
        // next with loggingIn waits for the terms screen launched from that activity.
        Activity_MySchooxTerms terms = AppDriver.next(Activity_MySchooxTerms.class, loggingIn);
        AppDriver.awaitText(terms, "Click here to view Terms of Use");
        android.view.View save = StartShellTest.withText(terms.getWindow().getDecorView(), "Continue");
        // Continue stays disabled until the consent box is checked.
        assertFalse("Continue waits for the accept box", save.isEnabled());
        AppDriver.touch(terms.findViewById(core.schoox.ViewIds.consentCheckBox));
        assertTrue(save.isEnabled());
        AppDriver.touch(save);
        // After Continue the app passes through Activity_LoggingIn again before it reaches home.
        Activity_LoggingIn light = AppDriver.next(Activity_LoggingIn.class, terms);
        // The acceptance is stored against user 1016.
        assertTrue(AppDriver.server().store().find("platformTermsAccepted", "userId", "1016") != null);
        AppDriver.next(Activity_Home.class, light);
    }

    @Test
    public void defaultAcademyIsChosenAndOpensAtSignIn() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.clickMenu(home, "My Settings");
        Activity_MySettings settings = AppDriver.next(Activity_MySettings.class);
        RecyclerView list = settings.findViewById(core.schoox.R.id.module_list);
        AppDriver.await(() -> list.getAdapter().getItemCount() > 3);
        Taps.tapRow(list, "Choose your default Academy");
        Activity_LandingPage landing = AppDriver.next(Activity_LandingPage.class);
        RecyclerView grid = landing.findViewById(ViewIds.landingPageList);
        List<String> cells = StartShellTest.rowTexts(grid);
        assertTrue(cells.toString(), cells.contains("Example Academy") && cells.contains("Second Academy"));
        // The Second Academy cell's landing button sets it as the default and starts sign-in
        // again.
        AppDriver.touch(AppDriver.row(grid, "Second Academy").findViewById(ViewIds.landing_button));
        Activity_LoggingIn loggingIn = AppDriver.next(Activity_LoggingIn.class);
        // The choice is saved as user 1001's landingpage, 8724.
        assertEquals(8724, AppDriver.server().store().find("users", "id", "1001").get("landingpage").getAsInt());
        home = AppDriver.next(Activity_Home.class, loggingIn);
        // After the new sign-in, the app's current academy is 8724.
        assertEquals(8724, core.schoox.utils.Application_Schoox.getInstance().getAcademy().getAcademyId());
        // the grid now marks Second Academy, and Example Academy can be chosen back
        AppDriver.clickMenu(home, "My Settings");
        RecyclerView again = AppDriver.next(Activity_MySettings.class).findViewById(core.schoox.R.id.module_list);
        AppDriver.await(() -> again.getAdapter().getItemCount() > 3);
        Taps.tapRow(again, "Choose your default Academy");
        grid = AppDriver.next(Activity_LandingPage.class).findViewById(ViewIds.landingPageList);
        // Choosing Example Academy sets the default back to 8723, and the app's academy follows
        // it.
        AppDriver.touch(AppDriver.row(grid, "Example Academy").findViewById(ViewIds.landing_button));
        AppDriver.next(Activity_Home.class, AppDriver.next(Activity_LoggingIn.class));
        assertEquals(8723, AppDriver.server().store().find("users", "id", "1001").get("landingpage").getAsInt());
        assertEquals(8723, core.schoox.utils.Application_Schoox.getInstance().getAcademy().getAcademyId());
    }

    @Test
    public void defaultAcademyIsChosenByATapOnItsName() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.clickMenu(home, "My Settings");
        RecyclerView list = AppDriver.next(Activity_MySettings.class).findViewById(core.schoox.R.id.module_list);
        AppDriver.await(() -> list.getAdapter().getItemCount() > 3);
        Taps.tapRow(list, "Choose your default Academy");
        // a tap on the row's name, outside its button
        AppDriver.touch(AppDriver.next(Activity_LandingPage.class).findViewById(ViewIds.landingPageList), "Second Academy");
        AppDriver.next(Activity_Home.class, AppDriver.next(Activity_LoggingIn.class));
        assertEquals(8724, AppDriver.server().store().find("users", "id", "1001").get("landingpage").getAsInt());
    }

    @Test
    public void birthdateIsChangedFromMySettings() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.clickMenu(home, "My Settings");
        Activity_MySettings settings = AppDriver.next(Activity_MySettings.class);
        RecyclerView list = settings.findViewById(core.schoox.R.id.module_list);
        AppDriver.await(() -> list.getAdapter().getItemCount() > 3);
        Taps.tapRow(list, "Birthdate");
        core.schoox.settings.my_settings.Activity_ChangeBirthdate screen = AppDriver.next(core.schoox.settings.my_settings.Activity_ChangeBirthdate.class);
        // The screen first shows the stored birthdate, and touching that text opens the date
        // dialog.
        AppDriver.awaitText(screen, "1990-01-01");
        AppDriver.touch(screen.getWindow().getDecorView(), "1990-01-01");
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from zero, so 4 is May and the screen reads 1991-05-17.
        picker.updateDate(1991, 4, 17);
        Taps.button(picker, android.content.DialogInterface.BUTTON_POSITIVE);
        AppDriver.awaitText(screen, "1991-05-17");
        AppDriver.touch(screen.findViewById(ViewIds.saveButton));
        // After the success message the stored value is compared by day: 674438400 is 1991-05-17
        // at 00:00 UTC (7670 days to 1991-01-01 plus 136 to May 17 makes 7806 days, times 86400),
        // and dividing both values by 86400 ignores the time of day.
        AppDriver.awaitText(screen, "You have successfully changed your Birthdate.");
        // the picker keeps the time of day (DatePickerFragment.toEpochSeconds): the day is 1991-05-17 in UTC
        assertEquals(674438400L / 86400, AppDriver.server().store().find("users", "id", "1001").get("birthdate").getAsLong() / 86400);
    }

    /** The birthdate's picker, turned with the phone while open, puts the date picked into the screen. */
    @Test
    public void aBirthdatePickedAsThePhoneTurns() {
        AppDriver.clickMenu(AppDriver.home(AppDriver.LEARNER), "My Settings");
        RecyclerView list = AppDriver.next(Activity_MySettings.class).findViewById(core.schoox.R.id.module_list);
        AppDriver.await(() -> list.getAdapter().getItemCount() > 3);
        Taps.tapRow(list, "Birthdate");
        core.schoox.settings.my_settings.Activity_ChangeBirthdate screen = AppDriver.next(core.schoox.settings.my_settings.Activity_ChangeBirthdate.class);
        AppDriver.awaitText(screen, "1990-01-01");
        AppDriver.touch(screen.getWindow().getDecorView(), "1990-01-01");
        // settle lets the dialog fragment show before the activity is recreated.
        AppDriver.settle();
        // AppDriver.turned returns the recreated activity, and the old screen reference is not
        // used after this.
        core.schoox.settings.my_settings.Activity_ChangeBirthdate again = AppDriver.turned(screen);
        AppDriver.settle();
        // The picker is taken from the new activity's fragment tagged datePicker, so the date goes
        // through the dialog restored after recreation.
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) AppDriver.dialog(again, "datePicker").getDialog();
        picker.updateDate(1991, 4, 17);
        Taps.button(picker, android.content.DialogInterface.BUTTON_POSITIVE);
        // The picked date must reach the recreated screen, not the destroyed one.
        AppDriver.awaitText(again, "1991-05-17");
    }

    @Test
    public void myCertificatesShowAGroupPerKind() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.clickMenu(home, "My Certificates");
        core.schoox.my_certificates.Activity_MyCertificates screen = AppDriver.next(core.schoox.my_certificates.Activity_MyCertificates.class);
        AppDriver.awaitText(screen, "Store Safety Basics");
        for (String s : new String[]{"Lena Learner", "Course Certifications", "Curricula Certifications", "New Hire Onboarding",
                "Event Certifications", "Fire Drill Workshop", "External Certifications", "First Aid Certification"}) {
            // Each group title and certificate must show, and so must the user's own name.
            assertTrue(s + " missing from " + AppDriver.texts(screen.getWindow().getDecorView()), AppDriver.shows(screen, s));
        }
        // Leading Teams belongs to another user and must not be listed.
        assertFalse("another user's certificate", AppDriver.shows(screen, "Leading Teams"));
        // a thin line parts the course certificates' rows, between their margins
        RecyclerView courses = screen.findViewById(ViewIds.courseList);
        View first = rowWith(courses, "Store Safety Basics"), next = rowWith(courses, "Customer Service 101");
        // The gap is measured between the rows' margin edges, next's top less its top margin minus
        // first's bottom plus its bottom margin, so margins are not counted as the line.
        int line = next.getTop() - ((android.view.ViewGroup.MarginLayoutParams) next.getLayoutParams()).topMargin
                - first.getBottom() - ((android.view.ViewGroup.MarginLayoutParams) first.getLayoutParams()).bottomMargin;
        assertTrue(line + " px", line <= AppDriver.dp(2));
    }

    @Test
    public void managerAnswersAMembersCreditRequest() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        AppDriver.clickMenu(home, "Administration");
        // The Administration menu is a fragment tagged academy-manage inside home, and its list
        // gets an adapter once the menu has loaded.
        RecyclerView menu = home.getSupportFragmentManager().findFragmentByTag("academy-manage").getView().findViewById(ViewIds.progressListRecycler);
        AppDriver.await(() -> menu.getAdapter() != null);
        Taps.tapRow(menu, "Pending Requests");
        core.schoox.credits.admin_user_list_requests.Activity_SelectMember select =
                AppDriver.next(core.schoox.credits.admin_user_list_requests.Activity_SelectMember.class);
        // members with pending requests: Lena (2), Sam (1) and Omar (1)
        AppDriver.awaitText(select, "Lena Learner");
        // The loop climbs from the name's text view, parent by parent, up to the ListView that
        // holds it.
        android.view.ViewParent members = StartShellTest.withText(select.getWindow().getDecorView(), "Lena Learner").getParent();
        while (!(members instanceof android.widget.ListView)) members = members.getParent();
        android.widget.ListAdapter rows = ((android.widget.ListView) members).getAdapter();
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Only UserRequestSummary items are collected, so rows of any other type in the same
            // adapter are skipped.
            if (rows.getItem(i) instanceof core.schoox.credits.admin_user_list_requests.UserRequestSummary) {
                names.add(((core.schoox.credits.admin_user_list_requests.UserRequestSummary) rows.getItem(i)).name);
            }
        }
        // The members must appear in this order.
        assertEquals(java.util.List.of("Lena Learner", "Sam Seller", "Omar Ortiz"), names);
        // the Units tab: Mall Store holds the one member whose membership names it
        List<String> mall = AppDriver.texts(core.schoox.course_card.CourseCardTest.unitMembers(select, core.schoox.credits.admin_user_list_requests.UnitPickerFragment.class,
                "Mall Store", ViewIds.fragment_container, "Omar Ortiz"));
        // Only Omar's membership names Mall Store, so Lena and Sam must not appear among its
        // members.
        assertFalse(mall.toString(), mall.contains("Lena Learner") || mall.contains("Sam Seller"));
        // The Members tab is selected again before Lena's name is touched.
        Taps.tab(select.getWindow().getDecorView(), "Members");
        AppDriver.touch(select.getWindow().getDecorView(), "Lena Learner");
        core.schoox.credits.accept_decline_pending_requests.Activity_AcceptDeclinePendingRequests answer =
                AppDriver.next(core.schoox.credits.accept_decline_pending_requests.Activity_AcceptDeclinePendingRequests.class);
        AppDriver.awaitText(answer, "Forklift Safety Seminar");
        assertTrue(AppDriver.shows(answer, "First Aid Certification") && AppDriver.shows(answer, "Customer Care Workshop"));
        // the row's "Accept / Decline" opens the choice; Accept answers the request at the stand-in
        View row = rowWith(answer.findViewById(core.schoox.ViewIds.requestsItems), "Forklift Safety Seminar");
        // The row's binding is fetched with DataBindingUtil so its action button can be reached
        // directly.
        AppDriver.touch(((core.schoox.binding.PendingRequestItemBinding) androidx.databinding.DataBindingUtil.getBinding(row)).actionButton);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Taps.button(dialog, android.content.DialogInterface.BUTTON_POSITIVE);
        // After the positive button, request 902 is polled until it reads accepted in the store.
        AppDriver.await(() -> AppDriver.server().store().find("creditRequests", "id", 902).get("status").getAsString().equals("accepted"));
        // the screen reloads: the request moves from the pending list to the accepted one
        AppDriver.await(() -> ((RecyclerView) answer.findViewById(core.schoox.ViewIds.requestsItems)).getAdapter().getItemCount() == 1
                && ((RecyclerView) answer.findViewById(core.schoox.ViewIds.requestsList)).getAdapter().getItemCount() == 2);
    }


    @Test
    public void autoLogoutSignsOutOnTwoBackPresses() throws Exception {
        // a user of its own: signing out must not end the seeded users' sessions that other tests share
        AppDriver.server().store().reset();
        Activity_Home home = AppDriver.signIn("sam@example.com", "sam12345");
        AppDriver.openDrawer(home);
        AppDriver.touch(home.findViewById(ViewIds.settingsLayout));
        Activity_NewSettings settings = AppDriver.next(Activity_NewSettings.class);
        AppDriver.awaitText(settings, "Version 6.0.0");
        // Touching the Auto Logout row's switch turns the setting on, stored as auto_logout in the
        // auth preferences.
        AppDriver.touch(AppDriver.row(settings.findViewById(core.schoox.R.id.module_list), "Auto Logout").findViewById(core.schoox.R.id.part_settings_switch));
        AppDriver.settle();
        assertTrue(core.schoox.utils.SchooxUtils.getAuthPrefs(home).getBoolean("auto_logout", false));
        AppDriver.settle();
        AppDriver.frames(); // the drawer, closed as the settings opened, slides shut
        // The first back press only shows the warning; the second one finishes home.
        home.onBackPressed();
        AppDriver.awaitText(home, "Press back button again to log out");
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // hasJwtToken returning false shows that the session's token is gone.
        assertFalse(core.schoox.utils.SchooxUtils.hasJwtToken(home));
    }

    @Test
    public void passwordRecoveryQuestionsAreSavedWithTheCurrentPassword() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.clickMenu(home, "My Settings");
        Activity_MySettings settings = AppDriver.next(Activity_MySettings.class);
        RecyclerView list = settings.findViewById(core.schoox.R.id.module_list);
        AppDriver.await(() -> list.getAdapter().getItemCount() > 3);
        Taps.tapRow(list, "Password recovery questions");
        core.schoox.settings.my_settings.password_recovery_questions.Activity_PasswordRecoveryQuestions screen =
                AppDriver.next(core.schoox.settings.my_settings.password_recovery_questions.Activity_PasswordRecoveryQuestions.class);
        AppDriver.awaitText(screen, "What was the name of your first pet?");
        assertTrue(AppDriver.shows(screen, "In which city were you born?") && AppDriver.shows(screen, "What was your first car?"));
        ((EditText) screen.findViewById(ViewIds.answer1_input)).setText("Rex");
        ((EditText) screen.findViewById(ViewIds.answer2_input)).setText("Athens");
        ((EditText) screen.findViewById(ViewIds.answer3_input)).setText("Fiat");
        // the stand-in checks the current password: a wrong one gets its message
        ((EditText) screen.findViewById(ViewIds.current_password_input)).setText("not-my-password");
        AppDriver.touch(screen.findViewById(ViewIds.save_button));
        // A wrong current password brings up its message, and no answers are stored.
        AppDriver.awaitText(screen, "The password you entered is not correct");
        assertTrue(AppDriver.server().store().list("recoveryAnswers").isEmpty());
        // The error alert is closed with its positive button before the second try.
        Taps.button(AppDriver.dialog(screen, "SchooxAlertDialogFragment").getDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        ((EditText) screen.findViewById(ViewIds.current_password_input)).setText("learner123");
        // With the right password the three answers are saved.
        AppDriver.touch(screen.findViewById(ViewIds.save_button));
        AppDriver.awaitText(screen, "You have successfully saved your password recovery questions");
        JsonObject saved = AppDriver.server().store().find("recoveryAnswers", "userId", "1001");
        // The questions array keeps the order of the fields, so index 1 holds the second answer,
        // Athens.
        assertEquals("Athens", saved.getAsJsonArray("questions").get(1).getAsJsonObject().get("answer").getAsString());
    }

    @Test
    public void awardBadgesListsTheBadgesByKindAndOpensTheAssignment() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        AppDriver.clickMenu(home, "Administration");
        RecyclerView menu = home.getSupportFragmentManager().findFragmentByTag("academy-manage").getView().findViewById(ViewIds.progressListRecycler);
        AppDriver.await(() -> menu.getAdapter() != null);
        Taps.tapRow(menu, "Award Badges");
        core.schoox.award_badges.Activity_AwardBadges screen = AppDriver.next(core.schoox.award_badges.Activity_AwardBadges.class);
        AppDriver.awaitText(screen, "Fast Learner");
        // The default filter does not list the academy's own badges, such as Safety Champion.
        assertFalse(AppDriver.shows(screen, "Safety Champion"));
        // the academy's own badges
        Taps.tapRow(screen.findViewById(ViewIds.badgeFilters), "Academy badges");
        AppDriver.awaitText(screen, "Safety Champion");
        assertTrue(AppDriver.shows(screen, "Customer Hero"));
        // A badge from the other academy must not be listed.
        assertFalse("another academy's badge", AppDriver.shows(screen, "Second Academy Star"));
        Taps.tapRow(screen.findViewById(ViewIds.badgesList), "Customer Hero");
        // The intent is read at once from the application's record of launches, without waiting.
        android.content.Intent assign = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(core.schoox.assignments.Activity_Assignments.class.getName(), assign.getComponent().getClassName());
        // The badge id is passed as a long, 72, and the type as the string badge.
        assertEquals(72L, assign.getLongExtra("badgeId", 0));
        assertEquals("badge", assign.getStringExtra("type"));
    }

    @Test
    public void aCertificateIsDownloadedFromTheStandIn() {
        // Write access to external storage is granted first, so the download can start without a
        // permission prompt.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.clickMenu(home, "My Certificates");
        core.schoox.my_certificates.Activity_MyCertificates screen = AppDriver.next(core.schoox.my_certificates.Activity_MyCertificates.class);
        AppDriver.awaitText(screen, "Store Safety Basics");
        AppDriver.touch(screen.getWindow().getDecorView(), "Store Safety Basics");
        android.app.DownloadManager dm = (android.app.DownloadManager) screen.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        org.robolectric.shadows.ShadowDownloadManager shadow = org.robolectric.Shadows.shadowOf(dm);
        assertEquals(1, shadow.getRequestCount());
        android.app.DownloadManager.Request request = null;
        // The download's id is not read, so ids 0 to 4 are tried and the first request found is
        // kept.
        for (long id = 0; id < 5 && request == null; id++) request = shadow.getRequest(id);
        // The request's URI is the server's base URL followed by the certificate's path.
        assertEquals(AppDriver.server().baseUrl() + "certificates/c1.pdf", org.robolectric.Shadows.shadowOf(request).getUri().toString());
    }

    /** The settings screen from the drawer's footer, once its rows are built. */
    private static Activity_NewSettings settings(Activity_Home home) {
        AppDriver.openDrawer(home);
        AppDriver.touch(home.findViewById(ViewIds.settingsLayout));
        Activity_NewSettings settings = AppDriver.next(Activity_NewSettings.class);
        // The version line is taken as the sign that the settings rows are built.
        AppDriver.awaitText(settings, "Version 6.0.0");
        return settings;
    }

    @Test
    public void removeOfflineContentDeletesTheKeptFilesAfterConfirming() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        // a lecture's file kept for offline use, as the offline downloads register it
        core.schoox.course_card.LessonDetails lecture = new core.schoox.course_card.LessonDetails();
        lecture.setLessonCount(5001);
        lecture.setCode("lecture5001_safety.pdf");
        // fromLecture builds the offline record for the lecture, stamped with the current time,
        // and getLocalPath then gives where its file is expected to be.
        core.schoox.db.offline.OfflineContent content = core.schoox.db.offline.OfflineContent.fromLecture(lecture, System.currentTimeMillis());
        content.setDownloadStatus(100);
        java.io.File file = new java.io.File(content.getLocalPath());
        // 2048 zero bytes make the file 2 KB (2048 / 1024 = 2), the size the row must show.
        java.nio.file.Files.write(file.toPath(), new byte[2048]);
        // The record is written through the offline repository so the settings row counts it.
        new core.schoox.db.offline.OfflineRepository(core.schoox.db.offline.Database_Offline.getInstance(
                core.schoox.utils.Application_Schoox.getInstance()).offlineDao()).updateLessonStatus(content);
        AppDriver.settle();

        Activity_NewSettings settings = settings(home);
        RecyclerView list = settings.findViewById(core.schoox.R.id.module_list);
        assertTrue(AppDriver.texts(rowWith(list, "Remove Offline Content")).contains("2 KB"));
        Taps.tapRow(list, "Remove Offline Content");
        // Tapping the row only opens a confirmation, and nothing is deleted until its positive
        // button is touched.
        AppDriver.awaitText(settings, "Files will be deleted and won\u2019t be accessible by other users on this device. Continue?");
        Taps.button(AppDriver.dialog(settings, "OFFLINE_DIALOG_TAG").getDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        // The wait ends once the file is gone from disk and the row's size reads 0 B.
        AppDriver.await(() -> !file.exists() && AppDriver.texts(rowWith(list, "Remove Offline Content")).contains("0 B"));
    }

    @Test
    public void syncUnsubmittedProgressSendsTheQueuedRequestsAndTheOfflineProgress() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        // a player's progress request that failed, queued for later (ResolveTask), and progress an offline player saved
        core.schoox.utils.OfflineRequestQueue.saveUrl(core.schoox.utils.SchooxUtils.mobileApiUrl
                + "mobile/course_card.php?action=set_lecture_progress&lectureId=4401&courseId=5004&startTime=0&progTime=30.0", false);
        // A second item waits in the offline database: lecture 4403 of course 5004, progress 60 at
        // 30 seconds, for the current member.
        core.schoox.db.offline.LectureSync watched = new core.schoox.db.offline.LectureSync();
        watched.setLectureId(4403);
        watched.setCourseId(5004);
        watched.setUserId(core.schoox.utils.Application_Schoox.getInstance().getMemberId());
        watched.setType("video");
        watched.setProgress(60);
        watched.setCurrentTime(30);
        watched.setAdditionalRealTime(30);
        watched.setAdditionalViewCount(1);
        // saveLecture stores the item so the sync has it to send.
        core.schoox.db.offline.OfflineSyncManager.getInstance().saveLecture(watched);
        AppDriver.settle();

        // the row counts what waits to be sent
        RecyclerView list = settings(home).findViewById(core.schoox.R.id.module_list);
        // Before the sync the row's texts must not include 0, since two items are waiting.
        List<String> before = AppDriver.texts(rowWith(list, "Sync Unsubmitted Progress"));
        assertFalse(before.toString(), before.contains("0"));
        Taps.tapRow(list, "Sync Unsubmitted Progress");
        // The sync must send both: the queued URL makes a record for 4401, and the saved lecture
        // makes one for 4403 with progress 60.
        AppDriver.await(() -> AppDriver.server().store().find("playerLectureProgress", "lectureId", 4401) != null
                && AppDriver.server().store().find("playerLectureProgress", "lectureId", 4403).get("progress").getAsInt() == 60);
        // 4401's seconds come from progTime=30.0 in the queued URL.
        assertEquals(30.0, AppDriver.server().store().find("playerLectureProgress", "lectureId", 4401).get("seconds").getAsDouble(), 0.01);
        assertEquals(30.0, AppDriver.server().store().find("playerLectureProgress", "lectureId", 4403).get("seconds").getAsDouble(), 0.01);
        // the count is rebuilt once the sync has finished
        AppDriver.await(() -> AppDriver.texts(rowWith(list, "Sync Unsubmitted Progress")).contains("0"));
    }

    /** The user's credits screen, opened from the pending-requests row of My Profile, once it has loaded. */
    private static core.schoox.credits.pending_requests.Activity_CreditsPendingRequests myCredits(Activity_Home home) {
        // The search is the same as in ProfileTest's myProfile, but it waits for the
        // pending-requests row to show rather than for the name.
        AppDriver.clickMenu(home, "My Profile");
        core.schoox.profile.ProfileFragment[] profile = new core.schoox.profile.ProfileFragment[1];
        AppDriver.await(() -> {
            for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof core.schoox.profile.ProfileFragment) profile[0] = (core.schoox.profile.ProfileFragment) f;
            }
            return profile[0] != null && profile[0].getView() != null
                    && profile[0].getView().findViewById(core.schoox.R.id.pending_requests_row).isShown();
        });
        AppDriver.touch(profile[0].getView().findViewById(core.schoox.R.id.pending_requests_row));
        core.schoox.credits.pending_requests.Activity_CreditsPendingRequests credits =
                AppDriver.next(core.schoox.credits.pending_requests.Activity_CreditsPendingRequests.class);
        // The credits screen is returned only once its rules list has rows.
        AppDriver.await(() -> ((RecyclerView) credits.findViewById(ViewIds.requestsList)).getAdapter().getItemCount() > 0);
        return credits;
    }

    @Test
    public void myCreditsShowThePendingRequestsAndTheRulesPerPeriod() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        core.schoox.credits.pending_requests.Activity_CreditsPendingRequests credits = myCredits(home);
        RecyclerView requests = credits.findViewById(ViewIds.itemsList);
        // User 1001 has two pending requests.
        AppDriver.await(() -> requests.getAdapter().getItemCount() == 2);
        List<String> rows = StartShellTest.rowTexts(requests);
        for (String s : new String[]{"First Aid Certification", "3 External Course", "Nov 20, 2026", "Forklift Safety Seminar", "2 Seminar", "Download"}) {
            assertTrue(s + " missing from " + rows, rows.contains(s));
        }
        assertFalse("an accepted request is not pending", rows.contains("Customer Care Workshop"));
        // the rules: the credits I earned under each (creditAwards), titled "job (category)" by the rule
        JsonObject award = AppDriver.server().store().find("creditAwards", "userId", "1001");
        JsonObject rule = AppDriver.server().store().find("creditRules", "id", award.get("ruleId").getAsString());
        RecyclerView rules = credits.findViewById(ViewIds.requestsList);
        assertTrue(StartShellTest.rowTexts(rules).toString(), StartShellTest.rowTexts(rules).contains(award.get("credits").getAsString())
                && StartShellTest.rowTexts(rules).contains(rule.getAsJsonObject("job").get("name").getAsString()
                + " (" + rule.getAsJsonObject("category").get("name").getAsString() + ")"));
        // All Time adds the accepted requests' credits
        int accepted = AppDriver.server().store().where("creditRequests", c -> c.get("userId").getAsString().equals("1001")
                && c.get("status").getAsString().equals("accepted")).stream().mapToInt(c -> c.get("points").getAsInt()).sum();
        // accepted is the sum of points over user 1001's accepted requests, so All Time must show
        // the award's credits plus that sum.
        AppDriver.touch(credits.getWindow().getDecorView(), "All Time");
        AppDriver.await(() -> StartShellTest.rowTexts(rules).contains(String.valueOf(award.get("credits").getAsInt() + accepted)));
    }

    @Test
    public void aPendingCreditRequestIsCancelledUnlessUndone() throws Exception {
        core.schoox.utils.StorageUploadTest.clearSnackbars();
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        core.schoox.credits.pending_requests.Activity_CreditsPendingRequests credits = myCredits(home);
        RecyclerView requests = credits.findViewById(ViewIds.itemsList);
        AppDriver.await(() -> requests.getAdapter().getItemCount() == 2);
        // deleted, then undone: the request stays
        Taps.tapRow(requests, "First Aid Certification");
        // Tapping a row asks Are you sure? in an alert, and its positive button deletes the
        // request.
        android.app.AlertDialog sure = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(sure.getWindow().getDecorView()).contains("Are you sure?"));
        Taps.button(sure, android.content.DialogInterface.BUTTON_POSITIVE);
        AppDriver.awaitText(credits, "Request deleted");
        // The row leaves the list at once, before the deletion reaches the store.
        assertEquals(1, requests.getAdapter().getItemCount());
        AppDriver.touch(credits.getWindow().getDecorView(), "Undo");
        // Undo puts the row back right away.
        assertEquals(2, requests.getAdapter().getItemCount());
        // Idling the main looper for four seconds runs past the undo delay, so a cancel still
        // waiting would have reached the store by now; request 901 must still read pending.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        AppDriver.settle();
        assertEquals("pending", AppDriver.server().store().find("creditRequests", "id", 901).get("status").getAsString());
        // deleted and left: after the Undo delay the request is cancelled at the stand-in
        Taps.tapRow(requests, "Forklift Safety Seminar");
        // Taps.confirm accepts the alert, and no Undo follows this time.
        Taps.confirm();
        // The store is polled rather than idled for a fixed time, and afterwards only First Aid
        // Certification is left in the list.
        AppDriver.await(() -> "cancelled".equals(AppDriver.server().store().find("creditRequests", "id", 902).get("status").getAsString()));
        assertEquals(1, requests.getAdapter().getItemCount());
        assertTrue(StartShellTest.rowTexts(requests).contains("First Aid Certification"));
    }

    @Test
    public void aPendingCreditRequestsFileDownloadShowsItStartedAndItsFailure() throws Exception {
        core.schoox.utils.StorageUploadTest.clearSnackbars();
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        core.schoox.credits.pending_requests.Activity_CreditsPendingRequests credits = myCredits(home);
        RecyclerView requests = credits.findViewById(ViewIds.itemsList);
        AppDriver.await(() -> requests.getAdapter().getItemCount() == 2);
        // the row's Download fetches the request's file (key credits/1001/first-aid.pdf) from the storage stand-in
        AppDriver.touch(AppDriver.row(requests, "First Aid Certification"), "Download");
        // The snackbar confirms that the download started, before any result is known.
        AppDriver.awaitText(credits, "Download started...");
        // the stand-in keeps no file under that key: the download fails, and its notification says so
        android.app.NotificationManager notifications = (android.app.NotificationManager) credits.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Titles are read from each posted notification's EXTRA_TITLE extra; String.valueOf turns
        // a missing title into the text null rather than failing.
        AppDriver.await(() -> org.robolectric.Shadows.shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "Download Failed".equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)))));
        // A failed download leaves the credits screen open with its list.
        assertFalse(credits.isFinishing());
        assertTrue(AppDriver.shows(credits, "Forklift Safety Seminar"));
    }

    @Test
    public void aDismissedDownloadStaysDismissedWhenTheFileIsDownloadedAgain() throws Exception {
        core.schoox.utils.StorageUploadTest.clearSnackbars();
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        // A stored file is added under the request's key so the download can complete.
        AppDriver.server().store().add("storageFiles", standin.StandIn.json("bucket", "content.example", "key", "credits/1001/first-aid.pdf",
                "contentType", "application/pdf", "text", "first aid certificate"));
        core.schoox.credits.pending_requests.Activity_CreditsPendingRequests credits = myCredits(home);
        RecyclerView requests = credits.findViewById(ViewIds.itemsList);
        AppDriver.await(() -> requests.getAdapter().getItemCount() == 2);
        android.app.NotificationManager notifications = (android.app.NotificationManager) credits.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // complete counts the notifications titled Download Complete each time it is called.
        java.util.function.Supplier<Long> complete = () -> org.robolectric.Shadows.shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> "Download Complete".equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)))).count();
        AppDriver.touch(AppDriver.row(requests, "First Aid Certification"), "Download");
        AppDriver.await(() -> complete.get() == 1);
        // the user dismisses the notification and downloads the file again: only the new download's notification shows
        notifications.cancelAll();
        AppDriver.touch(AppDriver.row(requests, "First Aid Certification"), "Download");
        // The wait is for the first new completion; settle then lets any repost of the old
        // notification be counted too before the exact check.
        AppDriver.await(() -> complete.get() > 0);
        AppDriver.settle();
        assertEquals(1L, (long) complete.get());
    }

    @Test
    public void anExternalCertificateIsAddedWithItsFileAndListedAsPending() throws Exception {
        core.schoox.utils.StorageUploadTest.clearSnackbars();
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        core.schoox.credits.pending_requests.Activity_CreditsPendingRequests credits = myCredits(home);
        AppDriver.touch(credits.findViewById(ViewIds.addFab));
        core.schoox.credits.add.Activity_AddExternalCreditsCertificates add =
                AppDriver.next(core.schoox.credits.add.Activity_AddExternalCreditsCertificates.class);
        // The intent that opened the form is kept so the form's result can be handed to the
        // credits screen later.
        org.robolectric.shadows.ShadowActivity.IntentForResult opened = org.robolectric.Shadows.shadowOf(credits).getNextStartedActivityForResult();
        // The form's binding is taken from the first child of the content view.
        core.schoox.binding.AddCreditsBinding form = androidx.databinding.DataBindingUtil.getBinding(
                ((android.view.ViewGroup) add.findViewById(android.R.id.content)).getChildAt(0));
        // the type field, blank, shows its hint
        AppDriver.await(() -> "Date earned".equals(String.valueOf(form.dateLabel.getHint())));
        assertEquals("", form.typeLabel.getText().toString());
        assertEquals("Choose Type", String.valueOf(form.typeLabel.getHint()));
        // the form's own checks
        AppDriver.touch(form.saveButton);
        // Saving the empty form shows Please fill in all fields.
        AppDriver.awaitText(add, "Please fill in all fields");
        form.titleInput.setText("CPR Refresher");
        AppDriver.touch(form.typeLabel);
        // The type is picked inside the newest dialog's window.
        AppDriver.touch(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Seminar");
        AppDriver.awaitText(add, "Seminar");
        AppDriver.touch(form.dateLabel);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Month 10 is November, counted from zero, so the label reads 2026-11-30.
        picker.updateDate(2026, 10, 30);
        Taps.button(picker, android.content.DialogInterface.BUTTON_POSITIVE);
        AppDriver.awaitText(add, "2026-11-30");
        // Credits typed as a word fail the number check, and the message names the field.
        form.creditsInput.setText("two");
        AppDriver.touch(form.saveButton);
        AppDriver.awaitText(add, "Number of credits");
        form.creditsInput.setText("2");

        // the certificate's file goes to the storage stand-in and is registered
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Upload starts a file-pick activity for a result, which the test answers with a file it
        // writes to the cache directory.
        AppDriver.touch(form.uploadButton);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = org.robolectric.Shadows.shadowOf(add).getNextStartedActivityForResult();
        java.io.File file = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "cpr.pdf");
        java.nio.file.Files.write(file.toPath(), "%PDF-1.4 CPR refresher".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // The pick's result carries the file's URI and RESULT_OK.
        org.robolectric.Shadows.shadowOf(add).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(file)));
        // The wait ends once a stored file with source customCredit is registered and the form
        // names the file.
        AppDriver.await(() -> !AppDriver.server().store().where("storedFiles", o -> "customCredit".equals(o.get("source").getAsString())).isEmpty()
                && AppDriver.shows(add, "cpr.pdf"));
        // The registered key is kept so the test can check it is saved on the request.
        String key = AppDriver.server().store().where("storedFiles", o -> "customCredit".equals(o.get("source").getAsString())).get(0).get("key").getAsString();

        AppDriver.touch(form.saveButton);
        AppDriver.await(add::isFinishing);
        JsonObject added = AppDriver.server().store().find("creditRequests", "source", "CPR Refresher");
        assertEquals("Seminar", added.get("type").getAsString());
        // The date is stored as Nov 30, 2026, a different format from the form's label.
        assertEquals("Nov 30, 2026", added.get("date").getAsString());
        assertEquals(2, added.get("points").getAsInt());
        assertEquals(key, added.get("key").getAsString());
        assertEquals("pending", added.get("status").getAsString());
        // back on the credits screen, it reloads and lists the new request
        org.robolectric.Shadows.shadowOf(credits).receiveResult(opened.intent, org.robolectric.Shadows.shadowOf(add).getResultCode(),
                org.robolectric.Shadows.shadowOf(add).getResultIntent());
        // The form's result code and data were passed by hand to the credits screen through
        // receiveResult, after which it reloads to three requests.
        RecyclerView requests = credits.findViewById(ViewIds.itemsList);
        AppDriver.await(() -> requests.getAdapter().getItemCount() == 3);
        assertTrue(StartShellTest.rowTexts(requests).contains("CPR Refresher"));
    }

    /** My Settings recreated (as when the phone turns) lists the privacy blocks again. */
    @Test
    public void mySettingsShowsTheBlocksAgainAfterRecreation() {
        AppDriver.clickMenu(AppDriver.home(AppDriver.LEARNER), "My Settings");
        Activity_MySettings first = AppDriver.next(Activity_MySettings.class);
        // The recreated activity must load and list the blocks again.
        Activity_MySettings again = AppDriver.turned(first);
        AppDriver.awaitText(again, "Contact information");
    }
}
