package core.schoox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bni.schoox.Activity_BNILogin;
import core.schoox.change_academy.Activity_ChangeAcademy;
import core.schoox.login.Activity_LoggingIn;
import core.schoox.settings.Activity_ChangeLanguage;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import standin.StandIn;

/** The home shell: its navigation drawer, switching academy and signing out. */
@RunWith(RobolectricTestRunner.class)
public class StartShellTest {

    /** The view in the tree that shows exactly this text (a drawer row's button or label). */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A finger's tap on the view (a label, a row's text): it reaches whatever takes the touch there (see AppDriver.touch);
     * what the tap sets sliding (the drawer's close) comes to rest.
     */
    public static void click(View view) {
        AppDriver.touch(view);
        AppDriver.frames();
    }

    /** The row as it stands on the screen, scrolled into the list's sight as a user's swipe would; the row's view or null. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null || !holder.itemView.getGlobalVisibleRect(new android.graphics.Rect())) {
            list.scrollToPosition(position);
            AppDriver.settle();
            // rows bound through data binding show their texts on the next frame
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder == null ? null : holder.itemView;
    }

    /** The texts of every row of the list, scrolling through it. */
    public static List<String> rowTexts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.addAll(AppDriver.texts(row(list, i)));
        return out;
    }

    /** Scrolls to the row that shows the text and taps the text. */
    public static void clickRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View found = withText(row(list, i), text);
            if (found != null) {
                click(found);
                return;
            }
        }
        throw new AssertionError("no row shows \"" + text + "\" in " + rowTexts(list));
    }

    /** Opens the drawer and its profile block (the user's row), as a tap on the row does. */
    public static RecyclerView openProfileBlock(Activity_Home home) {
        AppDriver.openDrawer(home);
        RecyclerView list = home.findViewById(ViewIds.navigationMenuList);
        AppDriver.touch(row(list, 0).findViewById(ViewIds.rowContainer));
        return list;
    }

    @Test
    public void drawerShowsUserAcademyAndSectionsAndOpensThem() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.openDrawer(home);
        RecyclerView list = home.findViewById(ViewIds.navigationMenuList);
        List<String> rows = rowTexts(list);
        for (String s : new String[]{"Lena Learner", "Sales Associate", "Example Academy", "Change", "Home", "Announcements",
                "Training", "Content", "Wall", "Groups", "Polls", "Goals"}) {
            assertTrue(s + " missing from " + rows, rows.contains(s));
        }
        assertFalse("a learner has no administration menu", rows.contains("Administration"));
        // Training opens its block from the academy's flags
        clickRow(list, "Training");
        rows = rowTexts(list);
        for (String s : new String[]{"My Training", "Courses", "Curricula", "Events", "Career Paths"}) {
            assertTrue(s + " missing from " + rows, rows.contains(s));
        }
        // the user's row opens the profile block; a row there starts its screen; the mark beside the name, a shape on a
        // clear ground, turns as the block opens
        String closed = core.schoox.wall.WallTest.outline(row(list, 0).findViewById(ViewIds.name));
        assertTrue(core.schoox.wall.WallTest.apart(row(list, 0).findViewById(ViewIds.name)));
        AppDriver.touch(row(list, 0).findViewById(ViewIds.rowContainer));
        AppDriver.await(() -> core.schoox.wall.WallTest.apart(row(list, 0).findViewById(ViewIds.name))
                && !closed.equals(core.schoox.wall.WallTest.outline(row(list, 0).findViewById(ViewIds.name))));
        rows = rowTexts(list);
        for (String s : new String[]{"My Profile", "My Certificates", "Leaderboard", "Inbox", "Select Language", "My Settings", "Sign out"}) {
            assertTrue(s + " missing from " + rows, rows.contains(s));
        }
        clickRow(list, "Select Language");
        assertNotNull(AppDriver.next(Activity_ChangeLanguage.class));
    }

    @Test
    public void signOutRevokesTheTokensAndBringsBackTheSignInForm() throws Exception {
        // a user of its own: the seeded learner's and manager's sessions stay good for the other tests
        AppDriver.server().store().reset();
        Activity_Home home = AppDriver.signIn("sam@example.com", "sam12345");
        String token = SchooxUtils.getJwtToken(home);
        assertEquals(200, statusWith(token));
        RecyclerView list = openProfileBlock(home);
        clickRow(list, "Sign out");
        Dialog dialog = AppDriver.dialog(home, "logout").getDialog();
        assertTrue(AppDriver.shows(home, "This will log you out of the application"));
        AppDriver.touch(dialog.findViewById(android.R.id.button1));
        Activity_BNILogin login = AppDriver.next(Activity_BNILogin.class);
        assertTrue(login.findViewById(bni.schoox.R.id.email).isShown());
        assertFalse(SchooxUtils.hasJwtToken(login));
        AppDriver.await(() -> statusWith(token) == 401);
    }

    @Test
    public void changeAcademyOpensTheOtherAcademysHome() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.openDrawer(home);
        clickRow(home.findViewById(ViewIds.navigationMenuList), "Change");
        Activity_ChangeAcademy change = AppDriver.next(Activity_ChangeAcademy.class);
        AppDriver.awaitText(change, "Second Academy");
        assertTrue(AppDriver.shows(change, "Example Academy"));
        clickRow(change.findViewById(ViewIds.recyclerView), "Second Academy");
        Activity_LoggingIn loggingIn = AppDriver.next(Activity_LoggingIn.class);
        Activity_Home second = AppDriver.next(Activity_Home.class, loggingIn);
        assertEquals(8724, Application_Schoox.getInstance().getAcademy().getAcademyId());
        AppDriver.openDrawer(second);
        AppDriver.awaitText(second, "Second Academy");
    }

    @Test
    public void administrationMenuShowsTheManagersSectionsAndOpensTheirScreens() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        AppDriver.openDrawer(home);
        clickRow(home.findViewById(ViewIds.navigationMenuList), "Administration");
        AppDriver.settle();
        RecyclerView menu = home.getSupportFragmentManager().findFragmentByTag("academy-manage").getView().findViewById(ViewIds.progressListRecycler);
        AppDriver.await(() -> menu.getAdapter() != null);
        List<String> rows = rowTexts(menu);
        for (String s : new String[]{"Metrics", "Reporting", "Onboarding Dashboard", "Performance Reviews", "Credits", "Pending Requests", "Gamification", "Award Badges"}) {
            assertTrue(s + " missing from " + rows, rows.contains(s));
        }
        // every section starts open; a tap on a section closes it
        clickRow(menu, "Award Badges");
        assertNotNull(AppDriver.next(core.schoox.award_badges.Activity_AwardBadges.class));
    }

    @Test
    public void myTrainingShowsAPagePerFeatureAndTheTitleMenuSwitchesThem() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.openDrawer(home);
        RecyclerView list = home.findViewById(ViewIds.navigationMenuList);
        clickRow(list, "Training");
        clickRow(list, "My Training");
        AppDriver.settle();
        MyLearningPagerFragment training = (MyLearningPagerFragment) home.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
        androidx.viewpager.widget.ViewPager pager = training.getView().findViewById(ViewIds.viewPager);
        // the academy's four my-training features: courses, curricula, events, external courses
        assertEquals(4, pager.getAdapter().getCount());
        AppDriver.awaitText(home, "My Training");
        AppDriver.touch(home.findViewById(ViewIds.myTrainingLayout));
        assertTrue(home.findViewById(ViewIds.myCurriculaOption).isShown());
        assertTrue(AppDriver.shows(home, "My Courses") && AppDriver.shows(home, "My Events"));
        AppDriver.touch(home.findViewById(ViewIds.myCurriculaOption));
        assertEquals("My Curricula", ((TextView) home.findViewById(ViewIds.subtitleText)).getText().toString());
        MyLearningPagerFragment now = (MyLearningPagerFragment) home.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
        androidx.viewpager.widget.ViewPager shown = now.getView().findViewById(ViewIds.viewPager);
        assertTrue(((MyLearningPagerFragment.FeaturePagerAdapter) shown.getAdapter()).getItem(shown.getCurrentItem())
                instanceof core.schoox.courses2.CurriculaFragment);
    }

    /** The status of get_academy at the stand-in with this bearer token. */
    private static int statusWith(String token) {
        return call("GET", "mobile/login.php?action=get_academy", token, null);
    }

    /** A request to the stand-in from outside the app (HTTPS, trusting the stand-in's certificate); its status. */
    private static int call(String method, String path, String token, String json) {
        try {
            KeyStore trust = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(AppDriver.server().trustStore())) {
                trust.load(in, StandIn.PASSWORD.toCharArray());
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection c = (HttpsURLConnection) new URL(SchooxUtils.mobileApiUrl + path).openConnection();
            c.setSSLSocketFactory(ssl.getSocketFactory());
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            int status = c.getResponseCode();
            c.disconnect();
            return status;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Launched five hours after the last sign-in, the app signs in again with the kept token and goes on to home. */
    @Test
    public void launchHoursAfterTheLastSignInSignsInAgainWithTheKeptToken() {
        AppDriver.home(AppDriver.LEARNER);
        SchooxUtils.getAuthPrefs(AppDriver.app()).edit().putString("lastlogin", new java.text.SimpleDateFormat("yyyy-MM-dd kk:mm:ss",
                java.util.Locale.US).format(new java.util.Date(System.currentTimeMillis() - 5 * 3600 * 1000L))).commit();
        AppDriver.launch();
        Activity_LoggingIn loggingIn = AppDriver.next(Activity_LoggingIn.class);
        AppDriver.next(Activity_Home.class, loggingIn);
        assertEquals(8723, Application_Schoox.getInstance().getAcademy().getAcademyId());
    }

    @Test
    public void anExpiredTokenIsRenewedWithTheRefreshTokenAndTheScreenLoads() throws Exception {
        AppDriver.server().store().reset();
        Activity_Home home = AppDriver.signIn("sam@example.com", "sam12345");
        String token = SchooxUtils.getJwtToken(home);
        // the stand-in no longer takes the access token (as once it expires); the refresh token stays good
        assertEquals(200, call("DELETE", "v1/token", null, "{\"token\": \"" + token + "\"}"));
        AppDriver.openDrawer(home);
        AppDriver.touch(home.findViewById(ViewIds.notificationsLayout));
        Activity screen = AppDriver.next(core.schoox.push_notifications.Activity_Notifications.class);
        AppDriver.awaitText(screen, "Lena Learner shared a post with you");
        assertFalse(token.equals(SchooxUtils.getJwtToken(home)));
        assertEquals(200, statusWith(SchooxUtils.getJwtToken(home)));
    }
    /** Ten visits of the home page bring the rating dialog; "No" opens the feedback form, which checks its fields and sends the ticket. */
    @Test
    public void ratingDialogLeadsToTheFeedbackTicket() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        for (int i = 0; i < 10; i++) AppDriver.clickMenu(home, "Home");
        androidx.fragment.app.DialogFragment rating = AppDriver.dialog(home, core.schoox.app_rating.RatingDialog.TAG);
        assertTrue(AppDriver.texts(rating.getView()).contains("Yes"));
        AppDriver.touch(AppDriver.button(rating.getView(), "No"));
        core.schoox.app_rating.Activity_AppRatingFeedback form = AppDriver.next(core.schoox.app_rating.Activity_AppRatingFeedback.class);
        View root = form.getWindow().getDecorView();
        AppDriver.touch(AppDriver.button(root, "Submit"));
        android.widget.EditText comment = AppDriver.find(root, android.widget.EditText.class);
        assertEquals("Please fill in this field", String.valueOf(comment.getError()));
        comment.setText("The offline videos are great");
        AppDriver.touch(AppDriver.button(root, "Submit"));
        AppDriver.await(form::isFinishing);
        JsonObject ticket = AppDriver.server().store().find("helpTickets", "comment", "The offline videos are great");
        assertEquals("feedback", ticket.get("subject").getAsString());
        assertEquals("8723", ticket.get("academyId").getAsString());
    }
}
