package core.schoox;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import core.schoox.utils.SchooxActivity;

/**
 * Opens the menu of a screen from its toolbar's menu button.
 */
public final class MenuHelper {

    private MenuHelper() {
    }

    /**
     * Opens the screen's side menu: the drawer at the start side, the app's menu that the toolbar's
     * navigation button opens, or else the one at the end side. A screen without a drawer opens
     * its options menu.
     */
    public static void open(SchooxActivity activity) {
        if (activity == null || activity.isFinishing())
            return;
        DrawerLayout drawerLayout = findDrawer(activity.getWindow().getDecorView());
        if (drawerLayout != null) {
            try {
                drawerLayout.openDrawer(Gravity.START);
                return;
            } catch (IllegalArgumentException noStartDrawer) {
                try {
                    drawerLayout.openDrawer(Gravity.END);
                    return;
                } catch (IllegalArgumentException noEndDrawer) {
                    // no side menu; the options menu opens below
                }
            }
        }
        activity.openOptionsMenu();
    }

    private static DrawerLayout findDrawer(View view) {
        if (view instanceof DrawerLayout)
            return (DrawerLayout) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DrawerLayout drawer = findDrawer(group.getChildAt(i));
                if (drawer != null)
                    return drawer;
            }
        }
        return null;
    }
}
