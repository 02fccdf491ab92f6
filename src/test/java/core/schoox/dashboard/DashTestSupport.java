package core.schoox.dashboard;

import android.app.Activity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import core.schoox.AppDriver;

/** Helpers of the dashboard tests: finding and tapping the list row that shows a text. */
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

    /** Taps the list row that shows the text, as a finger does: a touch on the row's label. */
    public static void tapRow(Activity activity, String text) {
        touchRow(row(activity, text), text);
    }

    /** Touches the row's label; a list view (AbsListView) clicks its item once the pressed state has shown: that time passes. */
    public static void touchRow(View row, String text) {
        AppDriver.touch(label(row, text));
        if (row.getParent() instanceof AbsListView) AppDriver.pass(java.time.Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 50));
    }

    /** The shown text view under the view whose text is the given one, else the first that holds it. */
    public static View label(View view, String text) {
        View exact = AppDriver.label(view, text);
        return exact != null ? exact : holding(view, text);
    }

    private static View holding(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = holding(g.getChildAt(i), text);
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
        core.schoox.Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        AppDriver.clickMenu(home, "Administration");
        RecyclerView[] menu = new RecyclerView[1];
        AppDriver.await(() -> {
            androidx.fragment.app.Fragment f = home.getSupportFragmentManager().findFragmentByTag("academy-manage");
            menu[0] = f == null || f.getView() == null ? null : f.getView().findViewById(core.schoox.ViewIds.progressListRecycler);
            return menu[0] != null && menu[0].getAdapter() != null && menu[0].getAdapter().getItemCount() > 0;
        });
        AppDriver.touch(label(AppDriver.row(menu[0], label), label));
        return AppDriver.next(screen);
    }

    /** Picks the unit on the organization filters screen that the caller's filter button opened, as pick(caller, unitSelector, unit). */
    public static void pickUnit(Activity caller, String unit) {
        pick(caller, core.schoox.ViewIds.unitSelector, unit);
    }

    /**
     * Picks the choice of the selector (unit, job) on the organization filters screen that the caller's filter button
     * opened, as a user does (the selector, the choice's row, Apply), and hands the screen's answer back to the caller as
     * the phone does.
     */
    public static void pick(Activity caller, int selector, String choice) {
        core.schoox.organize_filters.Activity_OrganizeFilters filters = AppDriver.next(core.schoox.organize_filters.Activity_OrganizeFilters.class);
        AppDriver.await(() -> filters.findViewById(selector).isEnabled());
        AppDriver.touch(filters.findViewById(selector));
        Activity choices = AppDriver.next(core.schoox.organize_filters.Activity_OrganizeFiltersDropdown.class);
        tapRow(choices, choice);
        answer(filters, choices);
        AppDriver.await(() -> choice.contentEquals(((android.widget.TextView) filters.findViewById(selector)).getText()));
        AppDriver.touch(filters.findViewById(core.schoox.ViewIds.applyFiltersButton));
        answer(caller, filters);
    }

    /** Hands the answer of the screen that finished to the screen that asked for it, as the phone does. */
    public static void answer(Activity caller, Activity answered) {
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(caller);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, org.robolectric.Shadows.shadowOf(answered).getResultCode(),
                org.robolectric.Shadows.shadowOf(answered).getResultIntent());
        AppDriver.settle();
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

    /** Taps the first row of a list as a finger does. */
    public static void tapFirstRow(RecyclerView list) {
        AppDriver.await(() -> list.getChildCount() > 0);
        AppDriver.touch(list.getChildAt(0));
    }

    /** Adds count copies of the stand-in's record to its collection, with ids after firstId and titles by the format. */
    public static void copies(String collection, Object id, int firstId, int count, String titleFormat) {
        com.google.gson.JsonObject model = AppDriver.server().store().get(collection, "id", id);
        for (int i = 1; i <= count; i++) {
            com.google.gson.JsonObject copy = model.deepCopy();
            copy.addProperty("id", firstId + i);
            copy.addProperty("title", String.format(titleFormat, i));
            AppDriver.server().store().add(collection, copy);
        }
    }

    /** The dialog that the fragment under the tag shows on the screen, once it is showing. */
    public static android.app.Dialog shownDialog(androidx.fragment.app.FragmentActivity activity, String tag) {
        android.app.Dialog[] shown = new android.app.Dialog[1];
        AppDriver.await(() -> AppDriver.dialog(activity, tag) != null
                && (shown[0] = AppDriver.dialog(activity, tag).getDialog()) != null && shown[0].isShowing());
        return shown[0];
    }

    /** The dialog shown last (a DialogFragment's too). */
    public static android.app.Dialog dialog() {
        android.app.Dialog[] d = new android.app.Dialog[1];
        AppDriver.await(() -> (d[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog()) != null && d[0].isShowing());
        return d[0];
    }

    /** Taps the row of the shown dialog's list that shows the text: a touch on its label. */
    public static void tapDialogRow(String text) {
        View[] found = new View[1];
        AppDriver.await(() -> (found[0] = row(dialog().getWindow().getDecorView(), text, false)) != null);
        touchRow(found[0], text);
    }

    /** Taps the shown text view (or button) of the screen whose text is exactly the given one. */
    public static void tapText(Activity activity, String text) {
        View[] found = new View[1];
        AppDriver.await(() -> (found[0] = AppDriver.label(activity.getWindow().getDecorView(), text)) != null);
        AppDriver.touch(found[0]);
    }

    /** Confirms the alert dialog shown last by a touch on its positive button. */
    public static void confirm() {
        AppDriver.settle();
        AppDriver.touch(((androidx.appcompat.app.AlertDialog) dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * The sheet's label that shows the text, once checked to stand on the sheet a user reads it on: a view
     * of the dialog behind it (the sheet) draws an opaque background.
     */
    public static View sheetLabel(android.app.Dialog sheet, String text) {
        View root = sheet.getWindow().getDecorView();
        View label = AppDriver.label(root, text);
        if (label == null) throw new AssertionError("the sheet shows no \"" + text + "\"; it shows " + AppDriver.texts(root));
        for (View v = label; v != root && v != null; v = (View) v.getParent()) {
            if (v.getBackground() instanceof android.graphics.drawable.ColorDrawable
                    && ((android.graphics.drawable.ColorDrawable) v.getBackground()).getAlpha() == 255) return label;
        }
        throw new AssertionError("\"" + text + "\" stands on no sheet: the screen beneath shows through it");
    }

    /** Taps the toolbar's menu item of the id as a finger does: its action button, else its row of the overflow menu. */
    public static void tapMenuItem(Activity activity, int itemId) {
        View item = activity.getWindow().getDecorView().findViewById(itemId);
        if (item != null && item.isShown()) {
            AppDriver.touch(item);
            return;
        }
        androidx.appcompat.widget.ActionMenuView menu = AppDriver.find(activity.getWindow().getDecorView(), androidx.appcompat.widget.ActionMenuView.class);
        AppDriver.touch(menu.getChildAt(menu.getChildCount() - 1));
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        AppDriver.touch(windows.getRootView(names[names.length - 1]), String.valueOf(menu.getMenu().findItem(itemId).getTitle()));
    }

    /** The entries of the file that the phone's download manager keeps of the app's newest download, a zip (an xlsx is one), and their texts. */
    public static java.util.Map<String, String> downloaded(android.content.Context context) throws Exception {
        java.io.File file = core.schoox.content_library.LibraryTest.fetch((android.app.DownloadManager) context.getSystemService(android.content.Context.DOWNLOAD_SERVICE));
        java.util.Map<String, String> entries = new java.util.LinkedHashMap<>();
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(file)) {
            for (java.util.zip.ZipEntry e : java.util.Collections.list(zip.entries())) {
                entries.put(e.getName(), new String(zip.getInputStream(e).readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        return entries;
    }

    /** The texts of the cells of the spreadsheet (xlsx) that the app's newest download keeps: its shared strings. */
    public static String spreadsheet(android.content.Context context) throws Exception {
        return String.valueOf(downloaded(context).get("xl/sharedStrings.xml"));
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
