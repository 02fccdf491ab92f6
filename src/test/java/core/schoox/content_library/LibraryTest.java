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
        AppDriver.menu(home, 17);
        AppDriver.awaitText(home, "Store Opening Checklist");
        assertTrue(AppDriver.shows(home, "Greeting Customers Video"));
        assertTrue(AppDriver.shows(home, "by Marco Manager"));
        assertTrue(AppDriver.shows(home, "1.2 MB"));
        ListView list = home.findViewById(android.R.id.list);
        // the academy's 9 approved items: not the pending one, not the other academy's
        assertEquals(9, list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount());
        // the star marks an item as favorite (library-6)
        row(list, "Greeting Customers Video").findViewById(ViewIds.starRow).performClick();
        AppDriver.await(() -> element("802").get("favoriteUsers").toString().contains("1001"));
        // the row opens the item in the web view with its URL (library-3)
        row(list, "Store Opening Checklist").findViewById(ViewIds.menuRow).performClick();
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals("core.schoox.players.WebsiteViewLollipop", opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("url").endsWith("/library/view/801"));
        assertTrue(opened.getBooleanExtra("wall", false));
    }

    @Test
    public void startingPageShowsSectionsAndViewAll() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        // an academy with a content home page
        Application_Schoox.getInstance().getAcademy().setHasContentHomePage(true);
        AppDriver.menu(home, 17);
        AppDriver.awaitText(home, "Recently Added");
        assertTrue(AppDriver.shows(home, "Store Opening Checklist"));
        RecyclerView sections = home.findViewById(ViewIds.recycler_view);
        sections.scrollToPosition(1);
        AppDriver.settle();
        assertTrue(AppDriver.shows(home, "My Favorites"));
        sections.scrollToPosition(0);
        AppDriver.settle();
        // the first section has more than its 8 thumbs: its last cell is "View All"
        RecyclerView items = sections.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.recycler_view);
        int last = items.getAdapter().getItemCount() - 1;
        assertEquals(8, last);
        items.scrollToPosition(last);
        AppDriver.settle();
        View viewAll = items.findViewHolderForAdapterPosition(last).itemView;
        assertTrue(AppDriver.texts(viewAll).contains("View All"));
        viewAll.performClick();
        AppDriver.awaitText(home, "Store Opening Checklist");
        ListView list = home.findViewById(android.R.id.list);
        AppDriver.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 9);
    }

    @Test
    public void termsMustBeAcceptedBeforeTheList() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        AppDriver.menu(home, 17);
        AppDriver.awaitText(home, "Please accept the content library terms to view content.");
        home.findViewById(ViewIds.notice_accept_button).performClick();
        AppDriver.awaitText(home, "Store Opening Checklist");
        assertTrue(AppDriver.server().store().find("libraryTerms", "academyId", "8723").get("acceptedUsers").toString().contains("1002"));
        // the row's menu offers the item's history to its editor (library-9)
        ListView list = home.findViewById(android.R.id.list);
        row(list, "Store Opening Checklist").findViewById(ViewIds.targetRow).performClick();
        AppDriver.settle();
        androidx.fragment.app.DialogFragment sheet = AppDriver.dialog(home, "Dialog_ElementOptions");
        org.junit.Assert.assertNotNull(sheet);
        sheet.getDialog().findViewById(ViewIds.history_row).performClick();
        Activity_ElementHistory history = AppDriver.next(Activity_ElementHistory.class);
        assertEquals(801, history.getIntent().getIntExtra("element_id", 0));
        AppDriver.awaitText(history, "Uploaded");
        // and the categories it sits in
        row(list, "Store Opening Checklist").findViewById(ViewIds.targetRow).performClick();
        AppDriver.settle();
        AppDriver.dialog(home, "Dialog_ElementOptions").getDialog().findViewById(ViewIds.category_row).performClick();
        Activity_ElementCategories categories = AppDriver.next(Activity_ElementCategories.class);
        AppDriver.awaitText(categories, "Store Operations / Daily Routines");
        assertTrue(AppDriver.shows(categories, "Products"));
        assertTrue(AppDriver.shows(categories, "This item can be found in the following content categories"));
    }

    @Test
    public void categoryPanelNarrowsTheList() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.menu(home, 17);
        AppDriver.awaitText(home, "Store Opening Checklist");
        home.findViewById(ViewIds.drawerButton).performClick();
        AppDriver.settle();
        RecyclerView categories = home.findViewById(ViewIds.categoryList);
        AppDriver.await(() -> AppDriver.texts(categories).contains("Safety"));
        assertTrue(AppDriver.texts(categories).contains("Store Operations"));
        View safety = null;
        for (int i = 0; i < categories.getChildCount(); i++) {
            if (AppDriver.texts(categories.getChildAt(i)).contains("Safety")) safety = categories.getChildAt(i);
        }
        safety.performClick();
        AppDriver.await(() -> !AppDriver.shows(home, "Store Opening Checklist"));
        AppDriver.awaitText(home, "Safety Data Sheets");
    }

    /** The button of the screen that shows the text. */
    static View button(View root, String text) {
        if (root instanceof android.widget.Button && text.contentEquals(((android.widget.Button) root).getText())) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = button(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void editAnItemTitleAndAnEmptyTitleIsRefused() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        AppDriver.menu(home, 17);
        AppDriver.awaitText(home, "Please accept the content library terms to view content.");
        home.findViewById(ViewIds.notice_accept_button).performClick();
        AppDriver.awaitText(home, "Store Opening Checklist");
        ListView list = home.findViewById(android.R.id.list);
        row(list, "Store Opening Checklist").findViewById(ViewIds.targetRow).performClick();
        AppDriver.settle();
        AppDriver.dialog(home, "Dialog_ElementOptions").getDialog().findViewById(ViewIds.edit_row).performClick();
        Activity_ElementEdit edit = AppDriver.next(Activity_ElementEdit.class);
        assertEquals(801, edit.getIntent().getIntExtra("element_id", 0));
        android.widget.EditText title = edit.findViewById(ViewIds.title_input);
        AppDriver.await(() -> title.getText().toString().equals("Store Opening Checklist"));
        title.setText("");
        core.schoox.utils.ActivityTracker.reset();
        button(edit.getWindow().getDecorView(), "Save").performClick();
        AppDriver.awaitText(edit, "Please enter a title");
        title.setText("Store Opening Checklist 2027");
        button(edit.getWindow().getDecorView(), "Save").performClick();
        AppDriver.await(() -> element("801").get("title").getAsString().equals("Store Opening Checklist 2027"));
    }

    @Test
    public void newFilesHeaderOpensTheFilesInProcess() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        AppDriver.menu(home, 17);
        AppDriver.awaitText(home, "Please accept the content library terms to view content.");
        home.findViewById(ViewIds.notice_accept_button).performClick();
        AppDriver.awaitText(home, "new file(s) are");
        ListView list = home.findViewById(android.R.id.list);
        row(list, "new file(s) are").performClick();
        Activity_FilesInProcess files = AppDriver.next(Activity_FilesInProcess.class);
        assertEquals(0, files.getIntent().getIntExtra("groupId", -1));
        AppDriver.awaitText(files, "There are no files in process");
    }

    @Test
    public void addAWebLinkToTheLibrary() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        AppDriver.menu(home, 17);
        AppDriver.awaitText(home, "Please accept the content library terms to view content.");
        home.findViewById(ViewIds.notice_accept_button).performClick();
        AppDriver.awaitText(home, "Store Opening Checklist");
        home.findViewById(ViewIds.fab_1).performClick();
        AppDriver.settle();
        FetchUrlDialog dialog = null;
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            androidx.fragment.app.Fragment d = f.getChildFragmentManager().findFragmentByTag(FetchUrlDialog.TAG);
            if (d != null) dialog = (FetchUrlDialog) d;
        }
        org.junit.Assert.assertNotNull(dialog);
        View root = dialog.getDialog().getWindow().getDecorView();
        ((android.widget.EditText) root.findViewById(ViewIds.inputText)).setText("https://example.com/guide");
        root.findViewById(ViewIds.fetchButton).performClick();
        Activity_Save save = AppDriver.next(Activity_Save.class);
        android.widget.EditText title = save.findViewById(ViewIds.title_input);
        AppDriver.await(() -> title.getText().toString().equals("example.com"));
        title.setText("Example Guide");
        button(save.getWindow().getDecorView(), "Save").performClick();
        AppDriver.await(() -> save.isFinishing());
        JsonObject added = AppDriver.server().store().find("libraryElements", "title", "Example Guide");
        org.junit.Assert.assertNotNull(added);
        assertEquals("https://example.com/guide", added.get("url").getAsString());
        assertEquals("[\"40\"]", added.get("categories").toString());
    }
}
