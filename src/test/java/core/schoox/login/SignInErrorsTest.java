/*
 * Robolectric tests that sign in through AppDriver against an in-process server whose store is
 * reset before each sign-in, with accounts whose academy answer asks the user for something before
 * home: accepting terms, confirming the email, picking a language, updating the app, changing the
 * password or filling a registration form. Each test first waits for the screen or tagged dialog
 * that this answer brings up. It then taps through it and checks the next screen, the URL loaded
 * in a WebView, or the records the server store kept. One test instead checks the login screen's
 * forgot-password link.
 */
package core.schoox.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bni.schoox.Activity_BNILogin;
import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.StartShellTest;
import core.schoox.ViewIds;

/** What the academy asks of a user at sign-in (get_academy's error). */
@RunWith(RobolectricTestRunner.class)
public class SignInErrorsTest {

    /**
     * Resetting first keeps records from earlier tests, such as accepted terms or confirmation
     * emails, out of the counts asserted later; the returned screen is the one the login hands off
     * to.
     */
    private static Activity_LoggingIn signIn(String email, String password) throws Exception {
        AppDriver.server().store().reset();
        Activity_BNILogin login = AppDriver.launch();
        AppDriver.typeAndSignIn(login, email, password);
        return AppDriver.next(Activity_LoggingIn.class);
    }

    @Test
    public void termsAreAcceptedOneByOneThenSignInGoesOn() throws Exception {
        Activity_LoggingIn loggingIn = signIn("terms@example.com", "terms1234");
        Activity_AcceptTerms terms = AppDriver.next(Activity_AcceptTerms.class, loggingIn);
        AppDriver.awaitText(terms, "Code of conduct");
        // The counter shows two terms, accepted one per tap of the same button.
        assertTrue(AppDriver.shows(terms, "Accept Term 1/2"));
        AppDriver.touch(terms.findViewById(ViewIds.acceptButton));
        AppDriver.awaitText(terms, "Accept Term 2/2");
        assertTrue(AppDriver.shows(terms, "keep customer data confidential"));
        AppDriver.touch(terms.findViewById(ViewIds.acceptButton));
        // After the last accept the app goes back to the signing-in screen, which asks the academy
        // again.
        Activity_LoggingIn light = AppDriver.next(Activity_LoggingIn.class, terms);
        // The store keeps one acceptedTerms record per accepted term, so two records for user 1011
        // mean both taps reached the server.
        assertEquals(2, AppDriver.server().store().where("acceptedTerms", a -> a.get("userId").getAsString().equals("1011")).size());
        // all accepted: get_academy no longer asks, the app goes on to home
        AppDriver.next(Activity_Home.class, light);
    }

    @Test
    public void userWithoutJobsSignsIn() throws Exception {
        // Resets the store itself instead of calling signIn, because the user record has to be
        // changed between the reset and the launch.
        AppDriver.server().store().reset();
        AppDriver.server().store().find("users", "id", "1003").remove("jobs");
        Activity_BNILogin login = AppDriver.launch();
        AppDriver.typeAndSignIn(login, "sam@example.com", "sam12345");
        // The inner call waits for the signing-in screen, and the outer one waits for home after
        // it.
        AppDriver.next(Activity_Home.class, AppDriver.next(Activity_LoggingIn.class));
    }

    @Test
    public void confirmEmailSendsTheLinkAndGoesOn() throws Exception {
        Activity_LoggingIn loggingIn = signIn("confirm@example.com", "confirm123");
        // The dialog is attached asynchronously, so its tag is polled before any text is read;
        // button1 is the dialog's positive button.
        AppDriver.await(() -> AppDriver.dialog(loggingIn, "confirm_email") != null);
        AppDriver.awaitText(loggingIn, "We'll send you a confirmation link to your email. Continue?");
        DialogFragment dialog = AppDriver.dialog(loggingIn, "confirm_email");
        AppDriver.touch(dialog.getDialog().findViewById(android.R.id.button1));
        // The request goes out after the tap, so the test waits for exactly one stored
        // confirmation before reading its acadId.
        AppDriver.await(() -> AppDriver.server().store().list("confirmationEmails").size() == 1);
        assertEquals("8724", AppDriver.server().store().list("confirmationEmails").get(0).getAsJsonObject().get("acadId").getAsString());
        AppDriver.next(Activity_Home.class, loggingIn);
    }

    @Test
    public void chosenLanguageIsSavedThenSignInGoesOn() throws Exception {
        Activity_LoggingIn loggingIn = signIn("language@example.com", "language123");
        Activity_ForceChangeLanguage screen = AppDriver.next(Activity_ForceChangeLanguage.class, loggingIn);
        AppDriver.awaitText(screen, "Please Select Your Primary Language");
        // Save stays disabled until a row is chosen.
        assertFalse("Save waits for a language", screen.findViewById(ViewIds.saveButton).isEnabled());
        RecyclerView list = screen.findViewById(ViewIds.languageList);
        assertTrue(StartShellTest.rowTexts(list).containsAll(java.util.List.of("English", "Español", "Français", "Deutsch")));
        AppDriver.touch(AppDriver.row(list, "Français"));
        AppDriver.touch(screen.findViewById(ViewIds.saveButton));
        AppDriver.next(Activity_LoggingIn.class, screen);
        // The chosen "Français" is stored on the user record as the locale code "fr_FR".
        assertEquals("fr_FR", AppDriver.server().store().find("users", "id", "1012").get("language").getAsString());
    }

    @Test
    public void tooOldAppIsAskedToUpdate() throws Exception {
        Activity_LoggingIn loggingIn = signIn("update@example.com", "update123");
        // No screen change is expected: the update message and the store button appear on the
        // signing-in screen itself.
        AppDriver.awaitText(loggingIn, "Update the app to continue. This version is no longer supported");
        assertTrue(AppDriver.shows(loggingIn, "App Store"));
    }

    @Test
    public void passwordChangeOpensTheStandInsPage() throws Exception {
        Activity_LoggingIn loggingIn = signIn("password@example.com", "password123");
        AppDriver.await(() -> AppDriver.dialog(loggingIn, "change_password") != null);
        AppDriver.awaitText(loggingIn, "Change your password to continue");
        AppDriver.touch(AppDriver.dialog(loggingIn, "change_password").getDialog().findViewById(android.R.id.button1));
        // Lets the fragment transaction run so that the page's dialog is attached before it is
        // looked up.
        AppDriver.settle();
        DialogFragment page = AppDriver.dialog(loggingIn, "TermsDialogFragment");
        WebView web = page.getDialog().findViewById(ViewIds.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // Only the prefix is checked, so any query string after the path is not pinned.
        assertTrue(url, url.startsWith(AppDriver.server().baseUrl() + "login/changepassword.php"));
    }

    /** The password page, still open when the screen is recreated (the phone turns), is closed: the user is signed out. */
    @Test
    public void passwordPageClosedAfterRecreationSignsOut() throws Exception {
        Activity_LoggingIn loggingIn = signIn("password@example.com", "password123");
        AppDriver.await(() -> AppDriver.dialog(loggingIn, "change_password") != null);
        AppDriver.touch(AppDriver.dialog(loggingIn, "change_password").getDialog().findViewById(android.R.id.button1));
        AppDriver.settle();
        // The dialog fragment is restored onto the recreated activity, so it is looked up on the
        // new screen and not on the old one.
        Activity_LoggingIn again = AppDriver.turned(loggingIn);
        AppDriver.await(() -> AppDriver.dialog(again, "TermsDialogFragment") != null);
        AppDriver.touch(AppDriver.dialog(again, "TermsDialogFragment").getDialog().findViewById(ViewIds.closeButton));
        AppDriver.next(Activity_BNILogin.class);
    }

    @Test
    public void registrationFormOpensTheStandInsPage() throws Exception {
        Activity_LoggingIn loggingIn = signIn("register@example.com", "register123");
        AppDriver.await(() -> AppDriver.dialog(loggingIn, "custom_registration") != null);
        AppDriver.awaitText(loggingIn, "Please complete the registration form to continue.");
        AppDriver.touch(AppDriver.dialog(loggingIn, "custom_registration").getDialog().findViewById(android.R.id.button1));
        // This confirm starts a whole activity rather than a dialog.
        Activity_CustomRegistration form = AppDriver.next(Activity_CustomRegistration.class);
        String url = shadowOf((WebView) form.findViewById(ViewIds.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(AppDriver.server().baseUrl() + "academy/registration.php"));
    }

    @Test
    public void forgotPasswordOpensTheRecoveryPageInTheBrowser() {
        // No sign-in happens and the store is not read, so no reset is needed.
        Activity_BNILogin login = AppDriver.launch();
        AppDriver.touch(login.findViewById(bni.schoox.R.id.forgot));
        // Robolectric records the intent the tap started, so the browser is never really opened.
        android.content.Intent browser = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().endsWith("recover.php?acadId=8723"));
    }
}
