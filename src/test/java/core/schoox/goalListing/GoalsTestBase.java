package core.schoox.goalListing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;

/** Ways through the app shared by the goals tests: the drawer's rows and a screenshot for checking by eye. */
public abstract class GoalsTestBase {

    /** Touches the drawer's row of the Goals section that shows the label, opening the section first. */
    public static void pickDrawerItem(Activity_Home home, String label) {
        AppDriver.clickMenu(home, "Goals");
        AppDriver.clickMenu(home, label);
    }

    /** Touches the drawer's row that shows the label (the menu item's id is not needed: SelfAssessmentTest's way in). */
    public static void pickDrawerItem(Activity_Home home, int itemId, String label) {
        AppDriver.clickMenu(home, label);
    }

    /** The first visible text view that shows exactly this text, or null. */
    public static View find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Taps the row at the position of a recycler view, as a finger would. */
    public static void tapRow(androidx.recyclerview.widget.RecyclerView list, int position) {
        AppDriver.touch(row(list, position));
    }

    /** Waits until the list holds at least n rows. */
    public static void awaitRows(androidx.recyclerview.widget.RecyclerView list, int n) {
        AppDriver.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= n);
    }

    /** The row view at the position, as it stands on the screen, scrolled into the list's sight (waiting until it is laid out). */
    public static View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        awaitRows(list, position + 1);
        androidx.recyclerview.widget.RecyclerView.ViewHolder shown = list.findViewHolderForAdapterPosition(position);
        if (shown == null || !shown.itemView.getGlobalVisibleRect(new android.graphics.Rect())) list.scrollToPosition(position);
        AppDriver.await(() -> list.findViewHolderForAdapterPosition(position) != null && !list.isLayoutRequested());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** How many percent of the bar are drawn filled: the level of its progress layer where that is a clip, which draws as far as its level;
     * any other picture ignores the level and fills the bar. */
    public static int filled(View bar) {
        android.graphics.drawable.Drawable d = ((android.widget.ProgressBar) bar).getProgressDrawable();
        if (d instanceof android.graphics.drawable.LayerDrawable) d = ((android.graphics.drawable.LayerDrawable) d).findDrawableByLayerId(android.R.id.progress);
        return d instanceof android.graphics.drawable.ClipDrawable ? Math.round(d.getLevel() / 100f) : 100;
    }

    /** The filled percent of each row's progress bar in the list, from its first row. */
    public static List<Integer> bars(androidx.recyclerview.widget.RecyclerView list) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(filled(row(list, i).findViewById(core.schoox.ViewIds.goalProgressBar)));
        return out;
    }

    /** Hands the finished screen's result back to the screen that started it for a result, as the phone does. */
    public static void returnResult(Activity caller, Activity finished) {
        org.robolectric.shadows.ShadowActivity from = org.robolectric.Shadows.shadowOf(finished);
        org.robolectric.shadows.ShadowActivity to = org.robolectric.Shadows.shadowOf(caller);
        android.content.Intent started = to.peekNextStartedActivityForResult() != null
                ? to.peekNextStartedActivityForResult().intent : finished.getIntent();
        to.receiveResult(started, from.getResultCode(), from.getResultIntent());
        AppDriver.settle();
    }

    /** Opens the home screen's "My Goals" and then the card of the goal with this title. */
    public static core.schoox.goalCard.Activity_GoalCard openMyGoal(Activity_Home home, String title) {
        pickDrawerItem(home, "My Goals");
        androidx.recyclerview.widget.RecyclerView list = home.findViewById(core.schoox.ViewIds.goals_recycler);
        awaitRows(list, 1);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (AppDriver.texts(row(list, i)).contains(title)) {
                tapRow(list, i);
                core.schoox.goalCard.Activity_GoalCard card = AppDriver.next(core.schoox.goalCard.Activity_GoalCard.class);
                AppDriver.awaitText(card, title);
                return card;
            }
        }
        throw new AssertionError("no goal " + title);
    }

    /** Writes the screen to target/shots/name.png (only under GraphicsMode NATIVE does it show anything). */
    public static void shot(Activity a, String name) {
        try {
            View root = a.getWindow().getDecorView();
            Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            new File("target/shots").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/shots/" + name + ".png")) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
