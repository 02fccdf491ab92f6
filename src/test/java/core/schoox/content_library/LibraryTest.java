/*
 * Drives the content library through Robolectric from a learner's or a manager's home screen, then
 * checks both what the views show and what the in-memory server store recorded. Most tests open
 * the Content menu, accept the library terms where the manager's account is asked for them, and
 * act on list rows, option sheets, dialogs and follow-on screens. Shared helpers carry that path:
 * row scrolls a ListView until a titled row is laid out, option raises an item's bottom sheet and
 * drags it until the wanted row is fully in sight, and titles reads the item titles behind the
 * adapter. ground, outline and sign read colours and pixels to judge contrast and icon shapes.
 * Each touch is followed by frames, settle or an await, so the main looper has run before results
 * are read.
 */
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
import org.robolectric.RuntimeEnvironment;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;

/** The content library (its shared item screen, which loads an item by id, is opened in GlobalSearchTest). */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Looks the item up by id in the store's "libraryElements" collection. Tests call it inside
     * await lambdas, so each poll reads the store afresh, and a deleted item comes back as null,
     * as the delete and reject tests expect.
     */
    static JsonObject element(String id) {
        return AppDriver.server().store().find("libraryElements", "id", id);
    }

    /** The row of the list view whose texts contain the title (scrolled to when it is not on the screen). */
    public static View row(ListView list, String title) {
        // The pass at -1 searches the rows already on the screen before any scrolling. Each later
        // pass selects position p so the list lays that row out. getCount includes header and
        // footer rows, so those positions are visited too.
        for (int p = -1; p < list.getCount(); p++) {
            if (p >= 0) {
                // Selecting only asks for a new layout; idling the main looper makes it happen
                // before the children are read below.
                list.setSelection(p);
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            // getChildAt indexes the rows currently attached to the list, not adapter positions,
            // so only rows on the screen can match. The first row whose texts contain the title
            // wins.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppDriver.texts(list.getChildAt(i)).contains(title)) return list.getChildAt(i);
            }
        }
        // Reached only when no selected position brought the title onto the screen. The message
        // lists the texts of the whole list, to show what was there instead.
        throw new AssertionError(title + " not in " + AppDriver.texts(list));
    }

    @Test
    public void contentListsTheAcademysItems() throws Exception {
        // The learner account reaches the list with no terms notice to accept, unlike the manager
        // account in the tests below.
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.clickMenu(home, "Content");
        AppDriver.awaitText(home, "Store Opening Checklist");
        assertTrue(AppDriver.shows(home, "Greeting Customers Video"));
        assertTrue(AppDriver.shows(home, "by Marco Manager"));
        assertTrue(AppDriver.shows(home, "1.2 MB"));
        // The adapter of a ListView that has headers or footers counts those rows as well, so the
        // assertion below subtracts them before comparing with the number of items.
        ListView list = home.findViewById(android.R.id.list);
        // the academy's 9 approved items: not the pending one, not the other academy's
        assertEquals(9, list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount());
        // the star marks an item as favorite
        AppDriver.touch(row(list, "Greeting Customers Video").findViewById(ViewIds.starRow));
        // The favourite is checked on the server, not on the star: the touch must reach the store,
        // and the poll ends once item 802's favourite users include the learner's id 1001.
        AppDriver.await(() -> element("802").get("favoriteUsers").toString().contains("1001"));
        // the row opens the item in the web view with its URL, by a button whose picture is neither the
        // framework's menu icon nor the row's options button's
        View item = row(list, "Store Opening Checklist"), open = item.findViewById(ViewIds.menuRow);
        // Requires that the open button draws a picture at all before its picture is compared with
        // the two others.
        assertTrue(core.schoox.wall.WallTest.drawn(open));
        // The framework's menu icon is read by casting its drawable to BitmapDrawable, so the
        // comparison is bitmap against bitmap via sameAs.
        assertFalse(core.schoox.wall.WallTest.icon(open).sameAs(((android.graphics.drawable.BitmapDrawable) home.getDrawable(android.R.drawable.ic_menu_more)).getBitmap()));
        assertFalse(core.schoox.wall.WallTest.icon(open).sameAs(core.schoox.wall.WallTest.icon(item.findViewById(ViewIds.targetIcon))));
        AppDriver.touch(open);
        // Pops the intent that the touch started without launching the activity, so the web view
        // is checked by its class name and extras alone.
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals("core.schoox.players.WebsiteViewLollipop", opened.getComponent().getClassName());
        // The URL must end with the view path of item 801, the id of the row that was touched.
        assertTrue(opened.getStringExtra("url").endsWith("/library/view/801"));
        assertTrue(opened.getBooleanExtra("wall", false));
    }

    @Test
    public void startingPageShowsSectionsAndViewAll() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        // an academy with a content home page
        Application_Schoox.getInstance().getAcademy().setHasContentHomePage(true);
        AppDriver.clickMenu(home, "Content");
        AppDriver.awaitText(home, "Recently Added");
        assertTrue(AppDriver.shows(home, "Store Opening Checklist"));
        RecyclerView sections = home.findViewById(ViewIds.recycler_view);
        // The second section's title shows only once the RecyclerView has bound that position, so
        // the list is scrolled to it and laid out.
        sections.scrollToPosition(1);
        AppDriver.settle();
        assertTrue(AppDriver.shows(home, "My Favorites"));
        // Scrolled back because findViewHolderForAdapterPosition returns null for a position that
        // is not bound; the first section's holder is read next.
        sections.scrollToPosition(0);
        AppDriver.settle();
        // the first section has more than its 8 thumbs: its last cell is "View All"
        RecyclerView items = sections.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.recycler_view);
        // newest first: the items of December, then November
        assertTrue(AppDriver.texts(AppDriver.rows(items).get(0)).contains("Safety Data Sheets"));
        assertTrue(AppDriver.texts(AppDriver.rows(items).get(1)).contains("Greeting Customers Video"));
        // With 8 thumbs and the View All cell, the last index is 8, which is nine cells in all.
        int last = items.getAdapter().getItemCount() - 1;
        assertEquals(8, last);
        View viewAll = AppDriver.row(items, "View All");
        assertTrue(AppDriver.texts(viewAll).contains("View All"));
        // View All replaces the starting page with the full list, which must fill with at least
        // the 9 items counted in the first test.
        AppDriver.touch(viewAll);
        AppDriver.awaitText(home, "Store Opening Checklist");
        ListView list = home.findViewById(android.R.id.list);
        AppDriver.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 9);
    }

    @Test
    public void termsMustBeAcceptedBeforeTheList() throws Exception {
        // The manager account is asked to accept the library terms before any item shows.
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        AppDriver.clickMenu(home, "Content");
        AppDriver.awaitText(home, "Please accept the content library terms to view content.");
        AppDriver.touch(home.findViewById(ViewIds.notice_accept_button));
        AppDriver.awaitText(home, "Store Opening Checklist");
        // The acceptance must reach the store: the terms record of academy 8723 lists the
        // manager's id 1002 among its accepted users.
        assertTrue(AppDriver.server().store().find("libraryTerms", "academyId", "8723").get("acceptedUsers").toString().contains("1002"));
        // the row's menu offers the item's history to its editor
        ListView list = home.findViewById(android.R.id.list);
        // option raises the item's sheet and hands back the history row, which the touch opens.
        AppDriver.touch(option(home, "Store Opening Checklist", ViewIds.history_row));
        Activity_ElementHistory history = AppDriver.next(Activity_ElementHistory.class);
        // The default of 0 makes a missing extra fail the check; the extra must carry item 801's
        // id.
        assertEquals(801, history.getIntent().getIntExtra("element_id", 0));
        AppDriver.awaitText(history, "Uploaded");
        // and the categories it sits in
        AppDriver.touch(option(home, "Store Opening Checklist", ViewIds.category_row));
        Activity_ElementCategories categories = AppDriver.next(Activity_ElementCategories.class);
        AppDriver.awaitText(categories, "Store Operations / Daily Routines");
        assertTrue(AppDriver.shows(categories, "Products"));
        assertTrue(AppDriver.shows(categories, "This item can be found in the following content categories"));
    }

    @Test
    public void categoryPanelNarrowsTheList() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.clickMenu(home, "Content");
        AppDriver.awaitText(home, "Store Opening Checklist");
        // the toolbar's home, search and categories buttons each show a picture of their own on the bar, in no
        // button frame (a ripple with no layer to draw at rest), and they are all the buttons that it shows
        View[] bar = {home.findViewById(ViewIds.homeButton), home.findViewById(ViewIds.searchButton), home.findViewById(ViewIds.drawerButton)};
        // The three buttons are checked together before their frames and their count on the bar.
        assertTrue(core.schoox.wall.WallTest.apart(bar));
        // The bar is taken as the home button's parent; its other children are the buttons counted
        // below.
        android.view.ViewGroup buttons = (android.view.ViewGroup) bar[0].getParent();
        int shown = 0;
        // Counts only image buttons that are shown, so hidden ones and views of other kinds on the
        // bar do not count.
        for (int i = 0; i < buttons.getChildCount(); i++) if (buttons.getChildAt(i) instanceof android.widget.ImageButton && buttons.getChildAt(i).isShown()) shown++;
        // Three shown buttons, no more, means the bar shows no image button outside the three.
        assertEquals(bar.length, shown);
        // Each background must be a LayerDrawable, or the cast fails the test; zero layers means
        // nothing is drawn behind the button at rest.
        for (View button : bar) assertEquals(0, ((android.graphics.drawable.LayerDrawable) button.getBackground()).getNumberOfLayers());
        AppDriver.touch(home.findViewById(ViewIds.drawerButton));
        // Lets the drawer's opening run before the category list is looked up.
        AppDriver.frames();
        RecyclerView categories = home.findViewById(ViewIds.categoryList);
        AppDriver.await(() -> AppDriver.texts(categories).contains("Safety"));
        assertTrue(AppDriver.texts(categories).contains("Store Operations"));
        // the panel's finish tick, tinted in the academy's text colour as the toolbar's, shows on its header, and the
        // band's title reads on the academy's colour
        View finish = home.findViewById(ViewIds.finishButton);
        // A contrast ratio of at least 3 against the colour the finish tick stands on; the failure
        // message gives that colour in hex.
        assertTrue(String.format("#%08x", ground(finish)), androidx.core.graphics.ColorUtils.calculateContrast(core.schoox.utils.SchooxUtils.getTextColor(), ground(finish)) >= 3);
        android.widget.TextView band = home.findViewById(ViewIds.blockTitle);
        // Text on the band must reach a contrast of 4.5 with the colour it stands on, a stricter
        // bar than the 3 required of icons.
        assertTrue(String.format("#%08x", ground(band)), androidx.core.graphics.ColorUtils.calculateContrast(band.getCurrentTextColor(), ground(band)) >= 4.5);
        // a category's expander shows on its row, one shape when closed and another when open
        View expander = AppDriver.row(categories, "Store Operations").findViewById(ViewIds.expandIcon);
        // The closed outline is kept as a string so it can be compared once the row has been
        // expanded.
        String closed = outline(expander);
        AppDriver.touch(expander);
        AppDriver.await(() -> AppDriver.texts(categories).contains("Daily Routines"));
        // The row is looked up again after expanding, since the list may rebind it; an equal
        // outline would mean the expander's picture did not change.
        assertFalse(closed.equals(outline(AppDriver.row(categories, "Store Operations").findViewById(ViewIds.expandIcon))));
        // Touching a category row narrows the item list to that category, which the waits below
        // check from both sides.
        AppDriver.touch(AppDriver.row(categories, "Safety"));
        AppDriver.frames();
        // First waits until an item outside the chosen category is gone, then until an item inside
        // it shows.
        AppDriver.await(() -> !AppDriver.shows(home, "Store Opening Checklist"));
        AppDriver.awaitText(home, "Safety Data Sheets");
    }

    /** The category panel's search box: a phrase with a space narrows the panel to the categories that it names. */
    @Test
    public void categoryPanelSearchNarrowsTheCategories() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.clickMenu(home, "Content");
        AppDriver.awaitText(home, "Store Opening Checklist");
        AppDriver.touch(home.findViewById(ViewIds.drawerButton));
        AppDriver.frames();
        RecyclerView categories = home.findViewById(ViewIds.categoryList);
        // Waits for the panel's categories to load before typing, so the narrowing below is not
        // mistaken for a list that never filled.
        AppDriver.await(() -> AppDriver.texts(categories).contains("Safety"));
        android.widget.EditText search = home.findViewById(ViewIds.searchBox);
        assertTrue(search.isShown());
        AppDriver.touch(search);
        // A phrase with a space in it; the panel must drop a category that does not match while
        // keeping the one that does.
        search.setText("Store Op");
        AppDriver.await(() -> !AppDriver.texts(categories).contains("Safety"));
        assertTrue(AppDriver.texts(categories).contains("Store Operations"));
    }

    /** The outline of the picture that an icon draws as its background, once it is seen to be a shape on a clear ground that shows on what it stands on. */
    static String outline(View icon) {
        // The icon's background must be a BitmapDrawable, or the cast fails the test.
        android.graphics.Bitmap picture = ((android.graphics.drawable.BitmapDrawable) icon.getBackground()).getBitmap();
        String outline = core.schoox.wall.WallTest.outline(picture);
        // The outline must hold both '#' and '.' characters; the message shows the whole outline
        // on failure.
        assertTrue(outline, outline.contains("#") && outline.contains("."));
        // Starts at 0, whose alpha is 0, so the first pixel with any alpha replaces it; on ties
        // the earlier pixel is kept.
        int shape = 0; // its most solid pixel
        for (int i = 0; i < outline.length(); i++) {
            // Index i is read row by row: column i % width and row i / width, so with a width of
            // 24, i = 30 is the pixel at column 6 of row 1.
            int pixel = picture.getPixel(i % picture.getWidth(), i / picture.getWidth());
            if (android.graphics.Color.alpha(pixel) > android.graphics.Color.alpha(shape)) shape = pixel;
        }
        // The most solid pixel must reach a contrast of 3 with the colour that the icon's parent
        // stands on.
        assertTrue(String.format("#%08x on #%08x", shape, ground((View) icon.getParent())), androidx.core.graphics.ColorUtils.calculateContrast(shape, ground((View) icon.getParent())) >= 3);
        return outline;
    }

    /** The colour that a view stands on: the first colour, not see-through, of its own or of a view under it. */
    public static int ground(View view) {
        while (!(view.getBackground() instanceof android.graphics.drawable.ColorDrawable && ((android.graphics.drawable.ColorDrawable) view.getBackground()).getAlpha() > 0)) view = (View) view.getParent();
        // The loop above stops at the first view whose background is a ColorDrawable with a
        // nonzero alpha; its colour is returned with its own alpha bits.
        return ((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor();
    }

    /** The button of the screen that shows the text. */
    static View button(View root, String text) {
        // Searches depth first from root; contentEquals compares the text as a CharSequence, so a
        // styled button text still matches.
        if (root instanceof android.widget.Button && text.contentEquals(((android.widget.Button) root).getText())) return root;
        // A group hands back the first match found among its children, in child order; a leaf that
        // is not the button gives null.
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = button(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // null tells the caller that no button below this view shows the text.
        return null;
    }

    @Test
    public void editAnItemTitleAndAnEmptyTitleIsRefused() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        AppDriver.clickMenu(home, "Content");
        AppDriver.awaitText(home, "Please accept the content library terms to view content.");
        AppDriver.touch(home.findViewById(ViewIds.notice_accept_button));
        AppDriver.awaitText(home, "Store Opening Checklist");
        ListView list = home.findViewById(android.R.id.list);
        AppDriver.touch(option(home, "Store Opening Checklist", ViewIds.edit_row));
        // The edit screen must be started for item 801.
        Activity_ElementEdit edit = AppDriver.next(Activity_ElementEdit.class);
        assertEquals(801, edit.getIntent().getIntExtra("element_id", 0));
        android.widget.EditText title = edit.findViewById(ViewIds.title_input);
        // Waits until the form has loaded the item's current title, so the title set later is not
        // overwritten by that load.
        AppDriver.await(() -> title.getText().toString().equals("Store Opening Checklist"));
        // a touch on a language of the language dialog chooses it; Submit shows it on the form
        android.widget.TextView language = edit.findViewById(ViewIds.language_value);
        // Waits until a language is shown, so the dialog opened by the touch has its list.
        AppDriver.await(() -> language.getText().length() > 0);
        AppDriver.touch(language);
        android.app.Dialog languages = core.schoox.dashboard.DashTestSupport.dialog();
        AppDriver.touch(languages.getWindow().getDecorView(), "Spanish");
        AppDriver.touch(languages.findViewById(ViewIds.submitButton));
        // Only Submit carries the chosen language back; the form must then show it.
        AppDriver.await(() -> "Spanish".contentEquals(language.getText()));
        // An emptied title must be refused when Save is touched, with a message and no store
        // change.
        title.setText("");
        core.schoox.utils.ActivityTracker.reset();
        AppDriver.touch(button(edit.getWindow().getDecorView(), "Save"));
        // The refusal shows as a message on the edit screen.
        AppDriver.awaitText(edit, "Please enter a title");
        title.setText("Store Opening Checklist 2027");
        AppDriver.touch(button(edit.getWindow().getDecorView(), "Save"));
        // After a valid title the store's item 801 must carry the new title.
        AppDriver.await(() -> element("801").get("title").getAsString().equals("Store Opening Checklist 2027"));
    }

    /** The categories of an item: once they have loaded, their list shows and the spinner is gone. */
    @Test
    public void itemCategoriesShowWithoutTheSpinner() throws Exception {
        Activity_Home home = managerList();
        AppDriver.touch(option(home, "Store Opening Checklist", ViewIds.category_row));
        Activity_ElementCategories categories = AppDriver.next(Activity_ElementCategories.class);
        AppDriver.awaitText(categories, "Store Operations / Daily Routines");
        // The categories list must be shown and the progress bar hidden once the category path has
        // loaded.
        assertTrue(categories.findViewById(ViewIds.categories_list).isShown());
        assertFalse(categories.findViewById(ViewIds.progress_bar).isShown());
    }

    @Test
    public void newFilesHeaderOpensTheFilesInProcess() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        AppDriver.clickMenu(home, "Content");
        AppDriver.awaitText(home, "Please accept the content library terms to view content.");
        AppDriver.touch(home.findViewById(ViewIds.notice_accept_button));
        // The header's text is matched by a fragment, since the count of new files is part of it.
        AppDriver.awaitText(home, "new file(s) are");
        ListView list = home.findViewById(android.R.id.list);
        AppDriver.touch(row(list, "new file(s) are"));
        Activity_FilesInProcess files = AppDriver.next(Activity_FilesInProcess.class);
        // The default of -1 tells a missing extra apart from the 0 that the header passes.
        assertEquals(0, files.getIntent().getIntExtra("groupId", -1));
        AppDriver.awaitText(files, "There are no files in process");
    }

    @Test
    public void addAWebLinkToTheLibrary() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        AppDriver.clickMenu(home, "Content");
        AppDriver.awaitText(home, "Please accept the content library terms to view content.");
        AppDriver.touch(home.findViewById(ViewIds.notice_accept_button));
        AppDriver.awaitText(home, "Store Opening Checklist");
        // the terms' notice hid the upload button, which shows again on the list opened anew
        AppDriver.clickMenu(home, "Content");
        AppDriver.awaitText(home, "Store Opening Checklist");
        // the add button shows a plus while closed and a cross while open, opened and closed twice
        View add = home.findViewById(ViewIds.fab_main);
        // The first touch opens the button, so the signs alternate from cross; after five touches
        // it is open, which leaves its mini buttons ready for the touch below.
        for (String sign : new String[]{"cross", "plus", "cross", "plus", "cross"}) {
            AppDriver.touch(add);
            AppDriver.await(() -> sign.equals(sign(add)));
        }
        // Lets the opening finish before the first mini button is touched.
        AppDriver.frames();
        AppDriver.touch(home.findViewById(ViewIds.fab_1));
        FetchUrlDialog dialog = null;
        // The URL dialog is hosted by a fragment's child fragment manager, so every top fragment's
        // child manager is searched; the last one found is kept.
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            androidx.fragment.app.Fragment d = f.getChildFragmentManager().findFragmentByTag(FetchUrlDialog.TAG);
            if (d != null) dialog = (FetchUrlDialog) d;
        }
        org.junit.Assert.assertNotNull(dialog);
        View root = dialog.getDialog().getWindow().getDecorView();
        ((android.widget.EditText) root.findViewById(ViewIds.inputText)).setText("https://example.com/guide");
        // Fetching the address opens the save screen, whose title field is filled from the fetched
        // page.
        AppDriver.touch(root.findViewById(ViewIds.fetchButton));
        Activity_Save save = AppDriver.next(Activity_Save.class);
        android.widget.EditText title = save.findViewById(ViewIds.title_input);
        // Waits until the title defaults to the link's host name, before the test overwrites it.
        AppDriver.await(() -> title.getText().toString().equals("example.com"));
        // the chosen thumbnail (the first, then the one touched) stands in a frame of the chosen colour
        RecyclerView thumbs = save.findViewById(ViewIds.recycler_view);
        // chosen tracks the thumbnail expected to be selected; it starts at 0, the first.
        int chosen = 0;
        // -1 checks the first state without a touch; 1 and then 0 move the choice. In the second
        // round chosen becomes 1, so frame 1 must be 0xFF169BE6 and frame 0 transparent.
        for (int touched : new int[]{-1, 1, 0}) {
            if (touched >= 0) AppDriver.touch(thumbs.findViewHolderForAdapterPosition(chosen = touched).itemView);
            for (int i = 0; i < 2; i++) {
                View thumb = thumbs.findViewHolderForAdapterPosition(i).itemView, frame = thumb.findViewById(ViewIds.selectionFrame);
                // Each frame must be larger than its thumbnail on both sides, so it shows around
                // the picture.
                assertTrue(frame.getWidth() > thumb.findViewById(ViewIds.thumbnail).getWidth() && frame.getHeight() > thumb.findViewById(ViewIds.thumbnail).getHeight());
                // Only the chosen thumbnail's frame is opaque 0xFF169BE6; every other frame's
                // colour is 0, fully transparent.
                assertEquals(i == chosen ? 0xFF169BE6 : 0, ((android.graphics.drawable.ColorDrawable) frame.getBackground()).getColor());
            }
        }
        title.setText("Example Guide");
        AppDriver.touch(button(save.getWindow().getDecorView(), "Save"));
        // The save screen finishing shows the save went through; the store is read after it.
        AppDriver.await(() -> save.isFinishing());
        JsonObject added = AppDriver.server().store().find("libraryElements", "title", "Example Guide");
        org.junit.Assert.assertNotNull(added);
        assertEquals("https://example.com/guide", added.get("url").getAsString());
        // A link added from the list is stored with the single category id 40.
        assertEquals("[\"40\"]", added.get("categories").toString());
        // back on the home page, its Latest Content lists the link, with no error
        AppDriver.clickMenu(home, "Home");
        // Polls until a view with id 4 exists and its texts include the new title.
        AppDriver.await(() -> home.findViewById(4) != null && AppDriver.texts(home.findViewById(4)).contains("Example Guide"));
        assertFalse(AppDriver.shows(home, "Something unexpected happened"));
        // the starting page shows it first among the Recently Added
        Application_Schoox.getInstance().getAcademy().setHasContentHomePage(true);
        AppDriver.clickMenu(home, "Content");
        AppDriver.awaitText(home, "Recently Added");
        RecyclerView sections = home.findViewById(ViewIds.recycler_view);
        RecyclerView items = sections.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.recycler_view);
        assertTrue(AppDriver.texts(AppDriver.rows(items).get(0)).contains("Example Guide"));
    }

    /** What the image button shows at its middle: a "plus" (its arms, not the corners between them), a "cross" (the corners, not the arms' ends), else "other", or "nothing" where its tint, in which the picture is drawn, is its colour. */
    public static String sign(View button) {
        // x and y are the picture's centre and q a quarter of its width; with a 48 px icon the arm
        // is read at (24, 12) and the corner at (12, 12).
        android.graphics.Bitmap b = core.schoox.wall.WallTest.icon(button);
        int x = b.getWidth() / 2, y = b.getHeight() / 2, q = b.getWidth() / 4;
        // A pixel counts as drawn when its alpha, the top byte, is above 128.
        boolean middle = b.getPixel(x, y) >>> 24 > 128, arm = b.getPixel(x, y - q) >>> 24 > 128, corner = b.getPixel(x - q, y - q) >>> 24 > 128;
        int[] state = button.getDrawableState();
        // When the picture's tint equals the background's tint for the current state, the sign
        // cannot be seen, so "nothing" is returned before any pixel is judged.
        if (((android.widget.ImageView) button).getImageTintList().getColorForState(state, 0) == button.getBackgroundTintList().getColorForState(state, 0)) return "nothing";
        // A plus fills the centre and the arm above it but leaves the diagonal empty; a cross
        // fills the centre and the diagonal but not the arm.
        return middle && arm && !corner ? "plus" : middle && corner && !arm ? "cross" : "other";
    }

    /** The manager's list of all content, once the library terms are accepted. */
    static Activity_Home managerList() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        AppDriver.clickMenu(home, "Content");
        // The manager account has to accept the library terms before the list shows.
        AppDriver.awaitText(home, "Please accept the content library terms to view content.");
        AppDriver.touch(home.findViewById(ViewIds.notice_accept_button));
        AppDriver.awaitText(home, "Store Opening Checklist");
        return home;
    }

    /** The row of the item's option sheet, once the sheet has risen from a touch on the row's options button, which shows a picture. */
    static View option(Activity_Home home, String title, int rowId) {
        ListView list = home.findViewById(android.R.id.list);
        // The options button of the titled row, found through row so the list is scrolled to it
        // first.
        View options = row(list, title).findViewById(ViewIds.targetIcon);
        AppDriver.touch(options);
        // The options button must draw a picture, checked once the touch has been made.
        assertTrue(core.schoox.wall.WallTest.drawn(options));
        AppDriver.frames();
        // The sheet is found by the fragment tag "Dialog_ElementOptions"; its view is the material
        // bottom sheet inside its dialog.
        org.junit.Assert.assertNotNull(AppDriver.dialog(home, "Dialog_ElementOptions"));
        View sheet = AppDriver.dialog(home, "Dialog_ElementOptions").getDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        View row = sheet.findViewById(rowId);
        android.graphics.Rect seen = new android.graphics.Rect();
        // a row below the screen's edge: the finger drags the sheet up to it
        if (!row.getGlobalVisibleRect(seen) || seen.height() < row.getHeight()) swipeUp(sheet, sheet.getHeight());
        return row;
    }

    /** A finger's drag up over the view, from the middle of what shows of it, by the distance (px); what it moves comes to rest. */
    public static void swipeUp(View view, int distance) {
        // The drag starts at the centre of the part of the view that is on the screen, not the
        // centre of the whole view.
        android.graphics.Rect seen = new android.graphics.Rect();
        view.getGlobalVisibleRect(seen);
        float x = seen.exactCenterX(), y = seen.exactCenterY();
        long down = android.os.SystemClock.uptimeMillis();
        // Twelve events: step 0 is the press, steps 1 to 10 are moves and step 11 is the lift,
        // spaced 16 ms apart in event time.
        for (int step = 0; step <= 11; step++) {
            int action = step == 0 ? android.view.MotionEvent.ACTION_DOWN : step == 11 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            // The finger rises by a tenth of the distance per step and stays at the full distance
            // for the lift; with 800 px, step 3 is 240 px above the start.
            android.view.MotionEvent event = android.view.MotionEvent.obtain(down, down + step * 16L, action, x, y - distance * Math.min(step, 10) / 10f, 0);
            // Dispatched from the root view, so the touch is routed to whatever lies under it, as
            // a real finger would be.
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        // Lets the sheet or list come to rest after the lift, before the caller reads positions.
        AppDriver.frames();
    }

    /** The titles of the items that the list holds. */
    static java.util.List<String> titles(Activity_Home home) {
        ListView list = home.findViewById(android.R.id.list);
        java.util.List<String> out = new java.util.ArrayList<>();
        // A screen with no list gives an empty list of titles.
        android.widget.ListAdapter adapter = list == null ? null : list.getAdapter();
        // Unwrapping the header adapter makes positions count the data items, not the header rows
        // added on the ListView.
        if (adapter instanceof android.widget.HeaderViewListAdapter) adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        // the adapter counts the new-files header among its items
        for (int p = 0; adapter != null && p < adapter.getCount(); p++) {
            // Each item is cast to ContentItem2, so an adapter holding other kinds of items fails
            // the test.
            try {
                out.add(((ContentItem2) adapter.getItem(p)).getTitle());
            } catch (IndexOutOfBoundsException e) {
                // The count can run past the items held by the header it includes; getItem at that
                // surplus position throws, and the titles read so far are returned.
                break;
            }
        }
        return out;
    }

    /** The row's tag chip that shows the text. */
    static com.google.android.material.chip.Chip chip(View row, String text) {
        android.view.ViewGroup chips = row.findViewById(ViewIds.chipGroup);
        for (int i = 0; i < chips.getChildCount(); i++) {
            // Compares each chip's text as a CharSequence; the first chip that shows the text is
            // returned.
            if (text.contentEquals(((android.widget.TextView) chips.getChildAt(i)).getText())) return (com.google.android.material.chip.Chip) chips.getChildAt(i);
        }
        // A missing chip fails with the texts that the chip group does show.
        throw new AssertionError(text + " not in " + AppDriver.texts(chips));
    }

    static java.util.List<String> names(ListView list) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // Each item is turned to its string form, so indexOf can find a category by the name that
        // its toString gives.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(String.valueOf(list.getAdapter().getItem(i)));
        return out;
    }

    @Test
    public void tagChipNarrowsTheList() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.clickMenu(home, "Content");
        AppDriver.await(() -> titles(home).contains("Safety Data Sheets"));
        // the filter icon's sheet closes by a touch on the dimmed screen above it
        AppDriver.touch(home.findViewById(ViewIds.image_filter));
        android.app.Dialog sheet = core.schoox.dashboard.DashTestSupport.dialog();
        AppDriver.touch(sheet.findViewById(ViewIds.outsideArea));
        AppDriver.await(() -> !sheet.isShowing());
        ListView list = home.findViewById(android.R.id.list);
        AppDriver.touch(chip(row(list, "Store Opening Checklist"), "checklist"));
        // Exact equality: the tag narrows the list to the one item carrying it, with nothing else
        // left in it.
        AppDriver.await(() -> titles(home).equals(java.util.Arrays.asList("Store Opening Checklist")));
        // The row is found afresh since the list was rebuilt; the chip must show as checked.
        assertTrue(chip(row(home.findViewById(android.R.id.list), "Store Opening Checklist"), "checklist").isChecked());
    }

    /** The filter icon's sheet holds the type group; "Web links" and Submit list the academy's web links alone. */
    @Test
    public void filterSheetListsTheWebLinksAlone() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.clickMenu(home, "Content");
        AppDriver.await(() -> titles(home).contains("Safety Data Sheets"));
        AppDriver.touch(home.findViewById(ViewIds.image_filter));
        View sheet = core.schoox.dashboard.DashTestSupport.dialog().getWindow().getDecorView();
        View webLinks = core.schoox.StartShellTest.withText(sheet, "Web links");
        // The sheet must offer the "Web links" option of the type group and the sort options
        // beside it.
        org.junit.Assert.assertNotNull("the sheet's type group", webLinks);
        assertTrue("the sheet's sort group", AppDriver.texts(sheet).contains("Title (A-Z)"));
        while (webLinks.getId() != ViewIds.option_row) webLinks = (View) webLinks.getParent();
        // The touch goes to the whole option row, reached by climbing from the text's view to the
        // option_row parent.
        AppDriver.touch(webLinks);
        AppDriver.touch(sheet.findViewById(ViewIds.submitButton));
        // The expected titles come from the store: items of academy 8723 with type 3 in no group
        // that are not pending, kept in store order.
        java.util.List<String> links = new java.util.ArrayList<>();
        for (JsonObject e : AppDriver.server().store().where("libraryElements", e -> "8723".equals(e.get("academyId").getAsString())
                && "3".equals(e.get("typeId").getAsString()) && "0".equals(e.get("groupId").getAsString())
                && !"pending".equals(e.has("status") ? e.get("status").getAsString() : ""))) {
            links.add(e.get("title").getAsString());
        }
        // An empty expected list would let an empty screen pass the equality below.
        assertFalse(links.isEmpty());
        // Equality compares order too, so the filtered list must keep the store's order.
        AppDriver.await(() -> titles(home).equals(links));
    }

    @Test
    public void deleteAnItemOnlyAfterConfirming() throws Exception {
        Activity_Home home = managerList();
        // The delete row is fetched first; its siblings in the sheet are the options checked
        // below.
        View delete = option(home, "Returns Policy", ViewIds.delete_row);
        // each option in sight with a place for a picture shows a drawn one, unlike the picture of the option above it
        android.graphics.Bitmap above = null;
        int pictures = 0;
        for (int i = 0; i < ((android.view.ViewGroup) delete.getParent()).getChildCount(); i++) {
            View row = ((android.view.ViewGroup) delete.getParent()).getChildAt(i), icon = AppDriver.find(row, android.widget.ImageView.class);
            // Rows with no image view, a hidden one or one off the screen are skipped; they are
            // not counted.
            if (icon == null || !icon.isShown() || !icon.getGlobalVisibleRect(new android.graphics.Rect())) continue;
            assertTrue(row.getResources().getResourceEntryName(row.getId()), core.schoox.wall.WallTest.drawn(icon));
            // The first row is compared with null, which sameAs treats as different; each later
            // picture must differ from the one above it.
            assertFalse(core.schoox.wall.WallTest.icon(icon).sameAs(above));
            above = core.schoox.wall.WallTest.icon(icon);
            pictures++;
        }
        // At least 4 option pictures must have been in sight and checked.
        assertTrue(pictures >= 4);
        AppDriver.touch(delete);
        // The confirmation is read as the latest dialog Robolectric has seen, right after the
        // delete touch.
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.shows(home, "Are you sure you want to delete all copies of this item from every category?"));
        // The negative button cancels; item 810 must still be in the store.
        AppDriver.touch(confirm.getButton(android.content.DialogInterface.BUTTON_NEGATIVE));
        org.junit.Assert.assertNotNull(element("810"));
        AppDriver.touch(option(home, "Returns Policy", ViewIds.delete_row));
        // The second confirmation goes through with the positive button, on a new dialog.
        AppDriver.touch(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        AppDriver.await(() -> element("810") == null);
        // The list reports the deletion and no longer lists the item.
        AppDriver.awaitText(home, "1 item(s) deleted");
        assertFalse(titles(home).contains("Returns Policy"));
    }

    @Test
    public void rateAFeaturedItemOnceAStarIsChosen() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.clickMenu(home, "Content");
        AppDriver.awaitText(home, "Greeting Customers Video");
        ListView list = home.findViewById(android.R.id.list);
        // a community academy rates and comments its featured items
        Application_Schoox.getInstance().getAcademy().setCommunity(true);
        ((android.widget.BaseAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        AppDriver.settle();
        assertTrue(AppDriver.texts(row(list, "Greeting Customers Video")).contains("Comment (3)"));
        AppDriver.touch(row(list, "Greeting Customers Video").findViewById(ViewIds.rateButton));
        android.app.Dialog rating = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(rating instanceof RatingDialog);
        // Rating with no star chosen must store nothing for the learner's id 1001, as the next
        // check makes sure.
        AppDriver.touch(rating.findViewById(ViewIds.rateText));
        assertFalse("no star, no rating", element("802").has("ratings") && element("802").getAsJsonObject("ratings").has("1001"));
        AppDriver.touch(rating.findViewById(ViewIds.star4));
        // With four stars chosen, the same touch stores the rating and closes the dialog.
        AppDriver.touch(rating.findViewById(ViewIds.rateText));
        AppDriver.await(() -> !rating.isShowing());
        assertEquals(4, element("802").getAsJsonObject("ratings").get("1001").getAsInt());
        // The row's progress bar must read 80 after the rating.
        assertEquals(80, ((android.widget.ProgressBar) row(list, "Greeting Customers Video").findViewById(ViewIds.progressBar)).getProgress());
    }

    @Test
    public void copyTheLinkAndDownloadAnItem() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.clickMenu(home, "Content");
        AppDriver.awaitText(home, "Store Opening Checklist");
        // The permanent link option copies the link and shows a message.
        AppDriver.touch(option(home, "Store Opening Checklist", ViewIds.permanent_link_row));
        AppDriver.awaitText(home, "Link copied");
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) AppDriver.app().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The clipboard must hold the link path of item 801.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/library/link/801"));
        // The write permission is granted before the download, so the request is made with no
        // permission prompt.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver.touch(option(home, "Store Opening Checklist", ViewIds.download_row));
        android.app.DownloadManager downloads = (android.app.DownloadManager) AppDriver.app().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // Exactly one request must have reached the download manager.
        assertEquals(1, org.robolectric.Shadows.shadowOf(downloads).getRequestCount());
        // the phone's download manager fetches the item's file and keeps it in Downloads: a PDF of the item
        java.io.File file = fetch(downloads);
        assertEquals("Store Opening Checklist.pdf", file.getName());
        // ISO_8859_1 maps every byte to one character, so the PDF's binary bytes read without
        // decoding errors.
        String kept = new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(kept, kept.startsWith("%PDF") && kept.contains("(Store Opening Checklist)"));
        // scrolled to its end, the list's last item stands clear of the add button: its options open, not the add sheet
        ListView list = home.findViewById(android.R.id.list);
        // Up to 20 drags of half the list's height, stopping as soon as the list cannot scroll
        // further down.
        for (int i = 0; i < 20 && list.canScrollVertically(1); i++) swipeUp(list, list.getHeight() / 2);
        assertFalse(list.canScrollVertically(1));
        java.util.List<String> items = titles(home);
        // The last item's options must open as a sheet; the add button must stay closed, as its
        // tag checked next shows.
        assertTrue(option(home, items.get(items.size() - 1), ViewIds.download_row).isShown());
        assertEquals("closed", home.findViewById(ViewIds.fab_main).getTag());
    }

    /** What the phone's download manager does with the app's newest request: fetches its address with its headers and keeps the answer at its destination. */
    public static java.io.File fetch(android.app.DownloadManager downloads) throws Exception {
        org.robolectric.shadows.ShadowDownloadManager shadow = org.robolectric.Shadows.shadowOf(downloads);
        // The request is looked for at the index equal to the count first, and at the one before
        // it when that gives null.
        int count = shadow.getRequestCount();
        org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = org.robolectric.Shadows.shadowOf(
                shadow.getRequest(count) != null ? shadow.getRequest(count) : shadow.getRequest(count - 1));
        // Opens an HTTP connection to the request's URI, doing what the download manager would.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(request.getUri().toString()).openConnection();
        for (android.util.Pair<String, String> header : request.getRequestHeaders()) {
            // Headers with a null value are left out; the others are added as request properties.
            if (header.second != null) c.addRequestProperty(header.first, header.second);
        }
        // The status must be 200 before the body is read; the message names the URI.
        assertEquals(request.getUri() + " answered", 200, c.getResponseCode());
        java.io.File file = new java.io.File(request.getDestination().getPath());
        // The destination's folder may not exist yet, so it is made before the copy.
        file.getParentFile().mkdirs();
        try (java.io.InputStream in = c.getInputStream()) {
            // REPLACE_EXISTING lets a file left at the same path be overwritten rather than fail
            // the copy.
            java.nio.file.Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    @Test
    public void copyAndMoveAnItemToOtherCategories() throws Exception {
        Activity_Home home = managerList();
        AppDriver.touch(option(home, "Store Opening Checklist", ViewIds.copy_row));
        Activity_ElementEditCategories copy = AppDriver.next(Activity_ElementEditCategories.class);
        // Copy with no category chosen is refused with a message, and the screen stays open.
        AppDriver.touch(AppDriver.button(copy.getWindow().getDecorView(), "Copy"));
        AppDriver.awaitText(copy, "Select some category");
        ListView categories = AppDriver.find(copy.getWindow().getDecorView(), ListView.class);
        // The category is found by name among the list's items, and its row is touched by that
        // position.
        AppDriver.touch(core.schoox.players.CourseLectures.row(categories, names(categories).indexOf("Safety")));
        AppDriver.await(() -> categories.isItemChecked(names(categories).indexOf("Safety")));
        AppDriver.touch(AppDriver.button(copy.getWindow().getDecorView(), "Copy"));
        AppDriver.await(copy::isFinishing);
        // The store's category list for item 801 must match exactly, order included.
        assertEquals("[\"41\",\"44\",\"42\"]", element("801").get("categories").toString());
        // in a category, the item moves out of it
        AppDriver.touch(home.findViewById(ViewIds.drawerButton));
        AppDriver.frames();
        RecyclerView panel = home.findViewById(ViewIds.categoryList);
        AppDriver.await(() -> AppDriver.texts(panel).contains("Products"));
        // Opening the Products category leaves the list with that category's two items, as the
        // wait checks.
        AppDriver.touch(AppDriver.row(panel, "Products"));
        AppDriver.frames();
        AppDriver.await(() -> titles(home).size() == 2 && titles(home).contains("Product Catalog 2026"));
        AppDriver.touch(option(home, "Product Catalog 2026", ViewIds.move_row));
        // peek leaves the intent in the queue, unlike getNextStartedActivity, so next can still
        // start the screen; the intent is kept to hand the result back.
        android.content.Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity_ElementEditCategories move = AppDriver.next(Activity_ElementEditCategories.class);
        // The move screen is told which category the item sits in, the one opened in the panel.
        assertEquals(44, started.getIntExtra("original_category_id", 0));
        ListView targets = AppDriver.find(move.getWindow().getDecorView(), ListView.class);
        AppDriver.touch(core.schoox.players.CourseLectures.row(targets, names(targets).indexOf("Safety")));
        AppDriver.await(() -> targets.isItemChecked(names(targets).indexOf("Safety")));
        AppDriver.touch(AppDriver.button(move.getWindow().getDecorView(), "Move"));
        AppDriver.await(move::isFinishing);
        // Moving leaves item 804 in the chosen category alone.
        assertEquals("[\"42\"]", element("804").get("categories").toString());
        // The move screen's result is handed to the home screen by hand, which then drops the
        // moved item from its list.
        org.robolectric.Shadows.shadowOf(home).receiveResult(started, android.app.Activity.RESULT_OK,
                org.robolectric.Shadows.shadowOf(move).getResultIntent());
        AppDriver.await(() -> !titles(home).contains("Product Catalog 2026"));
    }

    @Test
    public void changeTheExpirationDateButNotDeleteFilesWithoutOne() throws Exception {
        Activity_Home home = managerList();
        AppDriver.touch(option(home, "Store Opening Checklist", ViewIds.expiration_row));
        android.content.Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity_EditExpirationDate edit = AppDriver.next(Activity_EditExpirationDate.class);
        android.widget.TextView date = edit.findViewById(ViewIds.expiration_date_input);
        // An item with no expiration date opens with an empty date field.
        assertEquals("", date.getText().toString());
        AppDriver.touch(edit.findViewById(ViewIds.delete_files_checkbox));
        AppDriver.touch(edit.findViewById(ViewIds.save_button));
        // Saving with the delete box ticked but no date is refused with "Insert Date", and the
        // screen stays open.
        assertTrue(AppDriver.shows(edit, "Insert Date"));
        AppDriver.touch(date);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Months are zero-based in DatePickerDialog, so month 5 shows as 06 in the field.
        picker.updateDate(2027, 5, 30);
        AppDriver.touch(picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertEquals("2027-06-30", date.getText().toString());
        AppDriver.touch(edit.findViewById(ViewIds.save_button));
        AppDriver.await(edit::isFinishing);
        assertEquals("2027-06-30", element("801").get("expirationDate").getAsString());
        // The delete choice is stored as the string "true".
        assertEquals("true", element("801").get("deleteExpired").getAsString());
        // The edit screen's result is handed back by hand, as in the move test.
        org.robolectric.Shadows.shadowOf(home).receiveResult(started, android.app.Activity.RESULT_OK,
                org.robolectric.Shadows.shadowOf(edit).getResultIntent());
        AppDriver.settle();
        // opened again, the screen shows the item's date from the stand-in
        AppDriver.clickMenu(home, "Content");
        AppDriver.awaitText(home, "Store Opening Checklist");
        AppDriver.touch(option(home, "Store Opening Checklist", ViewIds.expiration_row));
        Activity_EditExpirationDate again = AppDriver.next(Activity_EditExpirationDate.class);
        assertEquals("2027-06-30", ((android.widget.TextView) again.findViewById(ViewIds.expiration_date_input)).getText().toString());
        assertTrue(((android.widget.CheckBox) again.findViewById(ViewIds.delete_files_checkbox)).isChecked());
    }

    /** The expiration date's picker, turned with the phone while open, puts the date picked into the screen. */
    @Test
    public void anExpirationDatePickedAsThePhoneTurns() throws Exception {
        Activity_Home home = managerList();
        AppDriver.touch(option(home, "Store Opening Checklist", ViewIds.expiration_row));
        Activity_EditExpirationDate edit = AppDriver.next(Activity_EditExpirationDate.class);
        AppDriver.touch(edit.findViewById(ViewIds.expiration_date_input));
        // Lets the picker show before the phone turns.
        AppDriver.settle();
        Activity_EditExpirationDate again = AppDriver.turned(edit);
        AppDriver.settle();
        // The rebuilt screen's picker is found by its fragment tag "datePicker".
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) AppDriver.dialog(again, "datePicker").getDialog();
        picker.updateDate(2027, 5, 30);
        AppDriver.touch(picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        android.widget.TextView date = again.findViewById(ViewIds.expiration_date_input);
        // The date picked on the rebuilt picker must reach the rebuilt screen's field.
        AppDriver.await(() -> "2027-06-30".equals(date.getText().toString()));
    }

    @Test
    public void shareAnItemWithAnAcademyFriend() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.clickMenu(home, "Content");
        AppDriver.awaitText(home, "Store Opening Checklist");
        AppDriver.touch(option(home, "Store Opening Checklist", ViewIds.share_row));
        Activity_Share share = AppDriver.next(Activity_Share.class);
        // The share screen must be started with share type 512.
        assertEquals(512, share.getIntent().getIntExtra("share_type", 0));
        AppDriver.awaitText(share, "Sam Seller");
        assertTrue(AppDriver.shows(share, "Marco Manager"));
        // One of the academy's users is left off the list of people to share with.
        assertFalse(AppDriver.shows(share, "Tara Terms"));
        View send = share.findViewById(ViewIds.sendButton);
        // Send stays off until someone is chosen.
        assertFalse("no one chosen yet", send.isEnabled());
        ListView people = share.findViewById(ViewIds.list);
        // each friend's picture is 40 dp
        assertEquals(AppDriver.dp(40), row(people, "Sam Seller").findViewById(ViewIds.avatar_image).getWidth());
        // A touch on the row chooses that person and turns Send on.
        AppDriver.touch(row(people, "Sam Seller"));
        assertTrue(send.isEnabled());
        AppDriver.touch(send);
        AppDriver.await(share::isFinishing);
        // The share is stored under item 801 with one friend's id and the learner's own id 1001 as
        // the sender.
        JsonObject shared = AppDriver.server().store().find("libraryShares", "elementId", "801");
        assertEquals("[\"1003\"]", shared.get("friends").toString());
        assertEquals("1001", shared.get("userId").getAsString());
    }

    @Test
    public void saveAnOpenedItemInThePersonalLibrary() throws Exception {
        // The learner's home is set up first; the e-mail link is opened on top of it.
        AppDriver.home(AppDriver.LEARNER);
        android.content.Intent link = new android.content.Intent(AppDriver.app(), core.schoox.emails.Activity_EmailSingleContent.class)
                .putExtra("id", 804).putExtra("acadId", 8723L);
        // The e-mail screen is built and started by Robolectric; it goes on to the single item's
        // screen for item 804.
        android.app.Activity email = org.robolectric.Robolectric.buildActivity(core.schoox.emails.Activity_EmailSingleContent.class, link).setup().get();
        Activity_SingleContent single = AppDriver.next(Activity_SingleContent.class, email);
        AppDriver.awaitText(single, "Save in personal library");
        AppDriver.touch(single.findViewById(ViewIds.save_row));
        AppDriver.awaitText(single, "Content has been saved in your Personal Library");
        // The saved record must carry the learner's id and the view path of item 804.
        JsonObject saved = AppDriver.server().store().find("personalLibrary", "title", "Product Catalog 2026");
        assertEquals("1001", saved.get("userId").getAsString());
        assertTrue(saved.get("url").getAsString().endsWith("/library/view/804"));
    }

    @Test
    public void approveOrRejectItemsPendingApproval() throws Exception {
        // The manager's home is set up first; the e-mail link is opened on top of it.
        AppDriver.home(AppDriver.MANAGER);
        // the e-mail's link to the items pending approval
        android.content.Intent link = new android.content.Intent(AppDriver.app(), core.schoox.emails.Activity_EmailSingleContent.class)
                .putExtra("acadId", 8723L).putExtra("category", -6);
        android.app.Activity email = org.robolectric.Robolectric.buildActivity(core.schoox.emails.Activity_EmailSingleContent.class, link).setup().get();
        // This link leads to the home screen's content list, which asks for the terms first.
        Activity_Home home = AppDriver.next(Activity_Home.class, email);
        AppDriver.awaitText(home, "Please accept the content library terms to view content.");
        AppDriver.touch(home.findViewById(ViewIds.notice_accept_button));
        AppDriver.awaitText(home, "Holiday Promotions Guide");
        ListView list = home.findViewById(android.R.id.list);
        // Only the two pending items are listed, in this order.
        assertEquals(java.util.Arrays.asList("Holiday Promotions Guide", "Seasonal Staffing Plan"), titles(home));
        assertTrue(AppDriver.texts(row(list, "Seasonal Staffing Plan")).contains("Reject & Delete"));
        AppDriver.touch(row(list, "Holiday Promotions Guide").findViewById(ViewIds.approveRow));
        // Approving item 806 sets its status in the store.
        AppDriver.await(() -> "approved".equals(element("806").get("status").getAsString()));
        AppDriver.touch(row(list, "Seasonal Staffing Plan").findViewById(ViewIds.rejectRow));
        // Rejecting deletes item 813 from the store, and the list empties.
        AppDriver.await(() -> element("813") == null);
        AppDriver.await(() -> titles(home).isEmpty());
    }

    @Test
    public void groupLibraryListsTheGroupsItems() throws Exception {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.clickMenu(home, "Groups");
        // A one-cell array lets the lambda below keep the list it finds.
        RecyclerView[] groups = new RecyclerView[1];
        // Waits until the groups list exists, has an adapter and holds at least one group.
        AppDriver.await(() -> (groups[0] = home.findViewById(ViewIds.groupsList)) != null && groups[0].getAdapter() != null
                && groups[0].getAdapter().getItemCount() > 0);
        AppDriver.touch(AppDriver.row(groups[0], "Store Leaders"));
        core.schoox.groups.Activity_GroupCard card = AppDriver.next(core.schoox.groups.Activity_GroupCard.class);
        AppDriver.awaitText(card, "Latest Content");
        assertTrue(AppDriver.shows(card, "Group Meeting Notes"));
        // The latest content area opens the group's library for group 301.
        AppDriver.touch(card.findViewById(ViewIds.contentLatestLayout));
        Activity_GroupContent library = AppDriver.next(Activity_GroupContent.class);
        assertEquals(301, library.getIntent().getIntExtra("groupId", 0));
        AppDriver.awaitText(library, "Group Meeting Notes");
        // The group's library lists the group's item but not the academy's library items.
        assertFalse(AppDriver.shows(library, "Store Opening Checklist"));
    }
}
