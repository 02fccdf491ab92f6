package core.schoox.content_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;

/** Part library: the content library (library-1, -2, -6, -19). */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /** Picks a drawer item as its row's click does. */
    static void menu(Activity_Home home, int itemId) throws Exception {
        RecyclerView list = home.findViewById(ViewIds.navigationMenuList);
        java.lang.reflect.Field f = core.schoox.NavigationMenuAdapter.class.getDeclaredField("listener");
        f.setAccessible(true);
        Object listener = f.get(list.getAdapter());
        java.lang.reflect.Method m = listener.getClass().getMethod("onItemSelected", int.class, String.class);
        m.setAccessible(true);
        m.invoke(listener, itemId, "");
        AppDriver.settle();
    }

    static JsonObject element(String id) {
        return AppDriver.server().store().find("libraryElements", "id", id);
    }

    /** The row of the list view whose texts contain the title. */
    static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(title)) return list.getChildAt(i);
        }
        throw new AssertionError(title + " not in " + AppDriver.texts(list));
    }

    @Test
    public void contentListsTheAcademysItems() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        menu(home, 17);
        AppDriver.awaitText(home, "Company Website");
        assertTrue(AppDriver.shows(home, "Greeting Customers Video"));
        assertTrue(AppDriver.shows(home, "by Marco Manager"));
        assertTrue(AppDriver.shows(home, "PDF"));
        assertFalse("pending items are not listed", AppDriver.shows(home, "Holiday Promotions Guide"));
        assertFalse("other academy", AppDriver.shows(home, "Second Academy Handbook"));
    }

    @Test
    public void startingPageShowsSectionsAndViewAll() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        // an academy with a content home page
        Application_Schoox.getInstance().getAcademy().setHasContentHomePage(true);
        menu(home, 17);
        AppDriver.awaitText(home, "Recently Added");
        assertTrue(AppDriver.shows(home, "My Favorites"));
        assertTrue(AppDriver.shows(home, "Store Opening Checklist"));
        assertTrue(AppDriver.shows(home, "View All"));
    }

    @Test
    public void termsMustBeAcceptedBeforeTheList() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        menu(home, 17);
        AppDriver.awaitText(home, "Please accept the content library terms to view content.");
        home.findViewById(ViewIds.notice_accept_button).performClick();
        AppDriver.awaitText(home, "Company Website");
        assertTrue(AppDriver.server().store().find("libraryTerms", "academyId", "8723").get("acceptedUsers").toString().contains("1002"));
    }
}
