package core.schoox.dashboard;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import core.schoox.AppDriver;

/** Helpers of the dashboard parts' tests: finding and tapping the list row that shows a text. */
public final class DashTestSupport {

    private DashTestSupport() {
    }

    /** The row (direct child of a list) that shows the text, searching the whole screen. */
    public static View row(Activity activity, String text) {
        View[] found = new View[1];
        AppDriver.await(() -> {
            found[0] = row(activity.getWindow().getDecorView(), text, true);
            if (found[0] == null) found[0] = row(activity.getWindow().getDecorView(), text, false);
            if (found[0] == null) scrollLists(activity.getWindow().getDecorView());
            return found[0] != null;
        });
        return found[0];
    }

    /** Scrolls every list of the screen a little further, as a finger does, so rows below the fold are laid out. */
    private static void scrollLists(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).scrollBy(0, Math.max(1, view.getHeight() / 2));
        } else if (view instanceof AbsListView) {
            ((AbsListView) view).scrollListBy(Math.max(1, view.getHeight() / 2));
        } else if (view instanceof android.widget.ScrollView) {
            view.scrollBy(0, Math.max(1, view.getHeight() / 2));
        } else if (view instanceof androidx.core.widget.NestedScrollView) {
            view.scrollBy(0, Math.max(1, view.getHeight() / 2));
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) scrollLists(g.getChildAt(i));
        }
    }

    /** How many rows the adapter of the screen's list (by id) holds once it has any. */
    public static int rows(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        AppDriver.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list.getAdapter().getItemCount();
    }

    /** The first list row with a text that is the given one (exact) or holds it. */
    private static View row(View view, String text, boolean exact) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof RecyclerView || view instanceof AbsListView) {
            ViewGroup list = (ViewGroup) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                for (String t : AppDriver.texts(child)) {
                    if (exact ? t.equals(text) : t.contains(text)) return child;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = row(g.getChildAt(i), text, exact);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Taps the list row that shows the text, as a finger does (its own click, or its list's item click). */
    public static void tapRow(Activity activity, String text) {
        View row = row(activity, text);
        if (row.getParent() instanceof AbsListView && !row.hasOnClickListeners()) {
            AbsListView list = (AbsListView) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            View target = clickable(row);
            (target == null ? row : target).performClick();
        }
        AppDriver.settle();
    }

    /** The view itself when it listens to clicks, else its first descendant that does. */
    private static View clickable(View view) {
        if (view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = clickable(g.getChildAt(i));
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Draws the screen into target/dash-shots/NAME.png (for looking at a screen while working on it). */
    public static void shot(Activity activity, String name) {
        try {
            View root = activity.getWindow().getDecorView();
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    android.graphics.Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            java.io.File dir = new java.io.File("target/dash-shots");
            dir.mkdirs();
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir, name + ".png"))) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The reporting home as the administration menu's "Employees Dashboard" row opens it. */
    public static core.schoox.dashboard.employees.general.Activity_GeneralDashboard reportingHome() {
        core.schoox.dashboard.employees.general.Activity_GeneralDashboard dashboard =
                adminRow("Employees Dashboard", core.schoox.dashboard.employees.general.Activity_GeneralDashboard.class);
        AppDriver.awaitText(dashboard, "Last update on");
        return dashboard;
    }

    /** The screen that the manager's drawer > Administration > the row with the label opens, from the program's start. */
    public static <T extends Activity> T adminRow(String label, Class<T> screen) {
        core.schoox.skillsUserPerformance.SkillsTestBase.openAdmin(AppDriver.home(AppDriver.MANAGER), label);
        return AppDriver.next(screen);
    }

    /**
     * Types into a search field whose screen searches only after a pause in typing measured with
     * the wall clock (System.currentTimeMillis) and posted with a delay on the main looper: lets
     * both clocks pass the pause.
     */
    public static void typeAndPause(android.widget.EditText field, String text, long pauseMs) {
        field.setText(text);
        AppDriver.pass(java.time.Duration.ofMillis(pauseMs + 100));
    }

    /** Taps the first row of a list (e.g. the drawer's user header, which expands the profile section). */
    public static void tapFirstRow(RecyclerView list) {
        AppDriver.await(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        View target = clickable(row);
        (target == null ? row : target).performClick();
        AppDriver.settle();
    }

    /** The dialog shown last (a DialogFragment's too). */
    public static android.app.Dialog dialog() {
        android.app.Dialog[] d = new android.app.Dialog[1];
        AppDriver.await(() -> (d[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog()) != null && d[0].isShowing());
        return d[0];
    }

    /** Taps the row of the shown dialog's list that shows the text. */
    public static void tapDialogRow(String text) {
        View[] found = new View[1];
        AppDriver.await(() -> (found[0] = row(dialog().getWindow().getDecorView(), text, false)) != null);
        View target = clickable(found[0]);
        (target == null ? found[0] : target).performClick();
        AppDriver.settle();
    }

    /** Taps the visible text view (or button) of the screen whose text is exactly the given one. */
    public static void tapText(Activity activity, String text) {
        View[] found = new View[1];
        AppDriver.await(() -> (found[0] = withText(activity.getWindow().getDecorView(), text)) != null);
        found[0].performClick();
        AppDriver.settle();
    }

    private static View withText(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = withText(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The title of the stand-in's item of the collection and id (courses, curricula, events, ...: its "title", else its "name"). */
    public static String title(String collection, Object id) {
        com.google.gson.JsonObject o = AppDriver.server().store().get(collection, "id", id);
        return (o.has("title") ? o.get("title") : o.get("name")).getAsString();
    }

    /**
     * The card that the link opened shows the stand-in's item (data "courses" or "curricula") of the id: its
     * title, and its description, which only the stand-in's answer brings (the title may come with the link).
     */
    public static void showsItem(Activity card, String collection, Object id) {
        com.google.gson.JsonObject o = AppDriver.server().store().get(collection, "id", id);
        AppDriver.awaitText(card, o.get("description").getAsString());
        org.junit.Assert.assertTrue(screen(card).toString(), AppDriver.shows(card, o.get("title").getAsString()));
    }

    /** Every text of the screen, for failure messages. */
    public static List<String> screen(Activity activity) {
        return new ArrayList<>(AppDriver.texts(activity.getWindow().getDecorView()));
    }
}
