package bni.schoox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.login.Activity_LoggingIn;
import core.schoox.utils.SchooxUtils;

@RunWith(RobolectricTestRunner.class)
public class Activity_BNILoginTest {

    @Test
    public void launcherShowsSignInForm() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application_BNI);
        Activity_BNILogin activity = Robolectric.buildActivity(Activity_BNILogin.class).setup().get();
        EditText email = activity.findViewById(R.id.email);
        EditText password = activity.findViewById(R.id.password);
        Button login = activity.findViewById(R.id.login);
        assertEquals(View.VISIBLE, email.getVisibility());
        assertEquals(View.VISIBLE, password.getVisibility());
        assertTrue(login.isShown());
        // Log in stays off until an e-mail and a password of six characters are typed
        email.setText("learner@example.com");
        password.setText("12345");
        assertFalse(login.isEnabled());
        password.setText("123456");
        assertTrue(login.isEnabled());
    }

    @Test
    public void signInReachesHomeWithTheUsersName() {
        Activity_Home home = AppDriver.signIn(AppDriver.LEARNER, "learner123");
        assertEquals("Lena Learner", SchooxUtils.getAuthPrefs(home).getString("name", ""));
        AppDriver.openDrawer(home);
        AppDriver.awaitText(home, "Lena Learner");
    }

    @Test
    public void wrongPasswordShowsThePasswordErrorAndStaysOnSignIn() {
        Activity_BNILogin login = AppDriver.launch();
        AppDriver.typeAndSignIn(login, AppDriver.LEARNER, "wrong-password");
        Activity_LoggingIn loggingIn = AppDriver.next(Activity_LoggingIn.class);
        AppDriver.awaitText(loggingIn, loggingIn.getString(R.string.passwordLoginError));
        assertFalse(SchooxUtils.hasJwtToken(loggingIn));
    }
}
