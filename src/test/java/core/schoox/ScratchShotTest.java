package core.schoox;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScratchShotTest {

    static void shot(Activity a, String name) throws Exception {
        AppDriver.settle();
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/shots").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/shots/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void learner() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        StartShellTest.clickRow(StartShellTest.openProfileBlock(home), "My Settings");
        Activity ms = AppDriver.next(Activity.class);
        RecyclerView list = ms.findViewById(core.schoox.R.id.module_list);
        AppDriver.await(() -> list.getAdapter().getItemCount() > 3);
        StartShellTest.rowTexts(list);
        StartShellTest.row(list, 0);
        shot(ms, "f-mysettings");
        AppDriver.openDrawer(home);
        StartShellTest.clickRow(home.findViewById(ViewIds.navigationMenuList), "Leaderboard");
        Activity lb = AppDriver.next(Activity.class);
        android.widget.TextView rank = lb.findViewById(ViewIds.hg);
        AppDriver.await(() -> "2".contentEquals(rank.getText()));
        shot(lb, "j-leaderboard");
    }

    @Test
    public void manager() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        AppDriver.openDrawer(home);
        StartShellTest.clickRow(home.findViewById(ViewIds.navigationMenuList), "Administration");
        RecyclerView menu = home.getSupportFragmentManager().findFragmentByTag("academy-manage").getView().findViewById(ViewIds.progressListRecycler);
        AppDriver.await(() -> menu.getAdapter() != null);
        StartShellTest.clickRow(menu, "Pending Requests");
        Activity select = AppDriver.next(Activity.class);
        AppDriver.awaitText(select, "Lena Learner");
        shot(select, "k-selectmember");
        StartShellTest.click(StartShellTest.withText(select.getWindow().getDecorView(), "Lena Learner"));
        Activity answer = AppDriver.next(Activity.class);
        AppDriver.awaitText(answer, "Forklift Safety Seminar");
        shot(answer, "l-acceptdecline");
    }
}
