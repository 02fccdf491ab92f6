package bni.schoox;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;

/**
 * The start command (build/run.sh, not a test of the suite): runs the app from its launcher against the
 * server stand-in as a phone would, signs in with -Drun.email / -Drun.password (default: the seeded learner)
 * by typing into the form, follows each screen that the app starts, prints its class and writes its
 * screenshot to target/run/NN-Class.png, ending on the home screen (and its open drawer).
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
                screen = AppDriver.next(Activity.class);
            } catch (AssertionError e) {
                System.out.println("   stays on " + screen.getClass().getSimpleName() + ": " + AppDriver.texts(screen.getWindow().getDecorView()));
                throw e;
            }
        }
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
        root.draw(new Canvas(bitmap));
        return bitmap;
    }
}
