package bni.schoox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    }
}
