package core.schoox.groups;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.AppDriver;

/** A finger's taps that AppDriver.touch makes on what the screens show: a list's row, a tab, a toolbar's item, a dialog's button. */
public final class Taps {

    private Taps() {
    }

    /** Touches the row of the list that shows the text, at its label (the row's middle when no label is exactly the text). */
    public static void tapRow(RecyclerView list, String text) {
        View row = AppDriver.row(list, text);
        View label = AppDriver.label(row, text);
        AppDriver.touch(label != null ? label : row);
    }

    /** The row of the list view, attached and scrolled into the list's sight, that shows the text. */
    public static View listRow(ListView list, String text) {
        for (int at = 0; at < list.getAdapter().getCount(); at++) {
            if (at < list.getFirstVisiblePosition() || at > list.getLastVisiblePosition()) {
                list.setSelection(at);
                AppDriver.settle();
            }
            View row = list.getChildAt(at - list.getFirstVisiblePosition());
            if (row != null && String.join("|", AppDriver.texts(row)).contains(text)) return row;
        }
        throw new AssertionError("no row shows \"" + text + "\"");
    }

    /** Touches the row of the list view that shows the text; a list view clicks its row once the row's press has shown. */
    public static void item(ListView list, String text) {
        View row = listRow(list, text);
        View label = AppDriver.label(row, text);
        AppDriver.touch(label != null ? label : row);
        AppDriver.pass(java.time.Duration.ofMillis(android.view.ViewConfiguration.getPressedStateDuration()));
    }

    /** Touches the tab that shows the title and lets the pager slide to its page. */
    public static void tab(View root, String title) {
        AppDriver.touch(AppDriver.find(root, com.google.android.material.tabs.TabLayout.class), title);
        AppDriver.frames();
    }

    /** Touches the item of the screen's toolbar that has the title, through its overflow menu when it is not on the bar. */
    public static void toolbar(Activity screen, String title) {
        View root = screen.getWindow().getDecorView();
        androidx.appcompat.widget.ActionMenuView bar = AppDriver.find(root, androidx.appcompat.widget.ActionMenuView.class);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View item = bar.getChildAt(i);
            if (item instanceof androidx.appcompat.view.menu.ActionMenuItemView
                    && title.contentEquals(((androidx.appcompat.view.menu.ActionMenuItemView) item).getItemData().getTitle())) {
                AppDriver.touch(item);
                return;
            }
        }
        View more = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (!(bar.getChildAt(i) instanceof androidx.appcompat.view.menu.ActionMenuItemView)) more = bar.getChildAt(i);
        }
        if (more == null) throw new AssertionError("the toolbar shows no " + title);
        AppDriver.touch(more);
        AppDriver.frames();
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View found = AppDriver.label(windows.getRootView(name), title);
            if (found != null && found.getRootView() != root) {
                AppDriver.touch(found);
                return;
            }
        }
        throw new AssertionError("the toolbar's menu shows no " + title);
    }

    /** Touches the dialog's button (DialogInterface.BUTTON_POSITIVE, ...). */
    public static void button(Dialog dialog, int which) {
        AppDriver.touch(dialog instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which));
    }

    /** Touches the positive button of the dialog shown last. */
    public static void confirm() {
        button(org.robolectric.shadows.ShadowDialog.getLatestDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
    }
}
