package bni.schoox;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;

/**
 * The start command (build/run.sh, not a test of the suite): runs the app from its launcher against the
 * server stand-in as a phone would, signs in with -Drun.email / -Drun.password (default: the seeded learner)
 * by typing into the form, follows each screen that the app starts, prints its class and writes its
 * screenshot to target/run/NN-Class.png, ending on the home screen (and its open drawer). Where the app
 * answers with a dialog and starts no other screen (a wrong password), it prints the dialog's message and
 * ends on the screen with its dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun {

    private int shot;

    @Test
    public void run() throws IOException {
        String email = System.getProperty("run.email", AppDriver.LEARNER);
        String password = System.getProperty("run.password", "learner123");
        System.out.println("stand-in: " + AppDriver.server().baseUrl());
        Activity screen = AppDriver.launch();
        for (int step = 0; step < 12; step++) {
            show(screen);
            if (screen instanceof Activity_BNILogin) {
                System.out.println("   signs in as " + email);
                AppDriver.typeAndSignIn((Activity_BNILogin) screen, email, password);
            } else if (screen instanceof Activity_Home && !screen.isFinishing()) {
                AppDriver.openDrawer((Activity_Home) screen);
                show(screen);
                return;
            }
            try {
                AppDriver.await(() -> started() || dialog() != null);
                if (!started()) {
                    AppDriver.settle();
                    TextView message = dialog().findViewById(android.R.id.message);
                    System.out.println("   " + screen.getClass().getSimpleName() + " shows a dialog: "
                            + (message != null ? message.getText() : AppDriver.texts(dialog().getWindow().getDecorView())));
                    shot--;
                    show(screen);
                    return;
                }
                screen = AppDriver.next(Activity.class);
            } catch (AssertionError e) {
                System.out.println("   stays on " + screen.getClass().getSimpleName() + ": " + AppDriver.texts(screen.getWindow().getDecorView()));
                throw e;
            }
        }
    }

    private static boolean started() {
        return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /** The dialog that the app shows, or null. */
    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void show(Activity screen) throws IOException {
        String name = screen.getClass().getSimpleName();
        Bitmap early = draw(screen);
        AppDriver.settle();
        Bitmap bitmap = screen.isFinishing() ? early : draw(screen);
        if (bitmap == null) {
            System.out.println(String.format("%02d %s (finished at once, asking for another screen)", ++shot, name));
            return;
        }
        File dir = new File("target/run");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(String.format("%02d %s -> %s", shot, name, file));
    }

    private static Bitmap draw(Activity screen) {
        if (screen.isFinishing()) return null;
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        return bitmap;
    }
}
