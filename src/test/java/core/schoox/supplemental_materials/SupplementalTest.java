/*
 * Runs the learner's paths to supplemental materials under Robolectric against AppDriver's server.
 * supplementalTab is the shared entry for most tests: it opens the learner's home, waits for the
 * course title in the list inside the view with id 12, opens that course's card, selects its last
 * tab once it reads "Supplemental" and returns the card's SupplementalMaterialsListFragment. row
 * finds a material by its title among a list's rows. Some tests change the server's store, adding
 * or removing materials, before the screen loads them, so the counts they await follow from those
 * changes. The lecture and curriculum paths start instead from CourseLectures.card and
 * CurriculaTest.open.
 */
package core.schoox.supplemental_materials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDownloadManager;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.players.WebsiteViewLollipop;
import core.schoox.utils.Application_Schoox;
import core.schoox.courses.CurriculaTest;
import core.schoox.curricula.Activity_CurriculumCard;
import core.schoox.players.CourseLectures;
import core.schoox.prerequisites.PrerequisitesTest;

/**
 * The course card's Supplemental tab lists the course's materials
 * (course/card getMaterials), narrows them to one lecture through the filter sheet (getMaterialFilters), opens
 * one in the web view and downloads one; the supplemental materials of one lecture, from its icon on
 * the course card, and of a curriculum's course, from its row on the curriculum card (getSupplementalMaterialInfo).
 */
@RunWith(RobolectricTestRunner.class)
public class SupplementalTest {

    /** The card of an in-progress course of the home page, on its Supplemental tab. */
    static SupplementalMaterialsListFragment supplementalTab(String courseTitle) {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        // The wait covers three stages: the view with id 12 exists, it holds a RecyclerView, and
        // that list already shows the course title; touching earlier would find no row.
        AppDriver.await(() -> home.findViewById(12) != null && AppDriver.find(home.findViewById(12), RecyclerView.class) != null
                && AppDriver.texts(home.findViewById(12)).contains(courseTitle));
        AppDriver.touch(AppDriver.row(AppDriver.find(home.findViewById(12), RecyclerView.class), courseTitle));
        Activity_CourseCard card = AppDriver.next(Activity_CourseCard.class);
        TabLayout tabs = card.findViewById(ViewIds.tab_layout);
        // Tabs are added after the card loads and Supplemental is expected last, so the check
        // reads the title of the tab at getTabCount() - 1.
        AppDriver.await(() -> tabs.getTabCount() > 0 && "Supplemental".contentEquals(tabs.getTabAt(tabs.getTabCount() - 1).getText()));
        AppDriver.touch(tabs.getTabAt(tabs.getTabCount() - 1).view);
        // Frames let the tab switch attach its fragment before the search below.
        AppDriver.frames();
        // Returns the first SupplementalMaterialsListFragment among the card's fragments; when
        // there is none the test fails with an AssertionError rather than getting null.
        for (Fragment f : card.getSupportFragmentManager().getFragments()) {
            if (f instanceof SupplementalMaterialsListFragment) return (SupplementalMaterialsListFragment) f;
        }
        throw new AssertionError("no Supplemental tab");
    }

    /**
     * Scans only the rows AppDriver.rows returns and matches any of a row's texts; with no match
     * it returns null, so a caller that uses the result fails with a NullPointerException.
     */
    static View row(RecyclerView list, String title) {
        for (View row : AppDriver.rows(list)) if (AppDriver.texts(row).contains(title)) return row;
        return null;
    }

    /** The course's materials, narrowed to one lecture, opened and downloaded. */
    @Test
    public void courseCardTabListsNarrowsOpensAndDownloads() {
        SupplementalMaterialsListFragment tab = supplementalTab("Safety Basics");
        RecyclerView list = tab.getView().findViewById(ViewIds.materials_list);
        // The course lists five materials before any filter; the wait also ensures the adapter is
        // filled before rows are read.
        AppDriver.await(() -> list.getAdapter().getItemCount() == 5);
        assertTrue(AppDriver.texts(row(list, "Emergency exits map")).contains("Lecture: Why safety matters"));
        assertTrue(AppDriver.texts(row(list, "Safety handbook")).contains("The store's safety rules in one document"));
        // a material without a file has no download icon
        assertEquals(View.INVISIBLE, row(list, "Incident report form").findViewById(ViewIds.materialAction).getVisibility());

        // the filter bar's sheet lists the lectures; choosing one shows its materials only
        View bar = tab.getView().findViewById(ViewIds.filter_layout);
        assertTrue(AppDriver.texts(bar).contains("Choose Supplemental Material"));
        AppDriver.touch(bar);
        AppDriver.frames();
        // The sheet is a child fragment of the tab, so it is searched in the tab's child fragment
        // manager; if several matched, the last one would be kept.
        CurriculumSheet sheet = null;
        for (Fragment f : tab.getChildFragmentManager().getFragments()) if (f instanceof CurriculumSheet) sheet = (CurriculumSheet) f;
        RecyclerView lectures = sheet.getView().findViewById(ViewIds.curriculumList);
        List<View> options = AppDriver.rows(lectures);
        // The first option's only text is the first lecture's title.
        assertEquals(List.of("Why safety matters"), AppDriver.texts(options.get(0)));
        // A nonzero height shows the second option was laid out, so the touch below lands on a
        // real place on the screen.
        assertTrue(options.get(1).getHeight() > 0);
        // The second lecture is picked by reading its own first text, so the test does not depend
        // on its title.
        AppDriver.touch(AppDriver.row(lectures, AppDriver.texts(options.get(1)).get(0)));
        // After choosing, the list must be visible again and hold a single item, the one material
        // of that lecture.
        AppDriver.await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 1);
        View ladders = AppDriver.row(list, "Using ladders safely");

        // a tap opens the material's page in the web view; its icon downloads its file
        AppDriver.touch(ladders);
        // The web view is started through the application context, so its intent is read from the
        // application's shadow rather than the card's.
        Intent web = Shadows.shadowOf(Application_Schoox.getInstance()).getNextStartedActivity();
        assertEquals(WebsiteViewLollipop.class.getName(), web.getComponent().getClassName());
        // The page address is the server's base URL plus the material's path; the download below
        // uses the same id 6003 with .pdf.
        assertEquals(AppDriver.server().baseUrl() + "materials/6003.html", web.getStringExtra("url"));
        // The storage permission is granted before the icon is touched, so the download runs
        // without a permission request.
        Shadows.shadowOf(Application_Schoox.getInstance()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver.touch(ladders.findViewById(ViewIds.materialAction));
        DownloadManager downloads = (DownloadManager) Application_Schoox.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = Shadows.shadowOf(downloads);
        // The request is queued asynchronously, so the test waits until the shadow download
        // manager holds at least one.
        AppDriver.await(() -> shadow.getRequestCount() > 0);
        int count = shadow.getRequestCount();
        // Tries the request at index count and falls back to count - 1 when that gives null.
        DownloadManager.Request request = shadow.getRequest(count) != null ? shadow.getRequest(count) : shadow.getRequest(count - 1);
        assertEquals(AppDriver.server().baseUrl() + "materials/6003.pdf", Shadows.shadowOf(request).getUri().toString());
    }

    /** The filter sheet open when the phone turns comes back with the lectures, and choosing one still narrows the materials. */
    @Test
    public void filterSheetTurnedStillNarrows() {
        SupplementalMaterialsListFragment tab = supplementalTab("Safety Basics");
        RecyclerView list = tab.getView().findViewById(ViewIds.materials_list);
        AppDriver.await(() -> list.getAdapter().getItemCount() == 5);
        AppDriver.touch(tab.getView().findViewById(ViewIds.filter_layout));
        AppDriver.frames();
        // AppDriver.turned recreates the card; from here the old tab and sheet are no longer used.
        Activity_CourseCard turned = AppDriver.turned((Activity_CourseCard) tab.getActivity());
        // Single-element arrays carry the found fragments out of the lambda, whose captured locals
        // must be effectively final.
        SupplementalMaterialsListFragment[] again = new SupplementalMaterialsListFragment[1];
        CurriculumSheet[] sheet = new CurriculumSheet[1];
        AppDriver.await(() -> {
            for (Fragment f : turned.getSupportFragmentManager().getFragments()) {
                // Only an added tab whose child CurriculumSheet already has a view counts, so the
                // wait ends once the restored sheet is built.
                if (f instanceof SupplementalMaterialsListFragment && f.isAdded()) {
                    for (Fragment c : f.getChildFragmentManager().getFragments()) {
                        if (c instanceof CurriculumSheet && c.getView() != null) {
                            again[0] = (SupplementalMaterialsListFragment) f;
                            sheet[0] = (CurriculumSheet) c;
                        }
                    }
                }
            }
            return sheet[0] != null;
        });
        AppDriver.frames(); // the sheet rises
        RecyclerView lectures = sheet[0].getView().findViewById(ViewIds.curriculumList);
        List<View> options = AppDriver.rows(lectures);
        assertEquals(List.of("Why safety matters"), AppDriver.texts(options.get(0)));
        // The restored sheet's choice must narrow the restored tab's list, read through again[0]
        // rather than the old tab.
        AppDriver.touch(AppDriver.row(lectures, AppDriver.texts(options.get(1)).get(0)));
        RecyclerView narrowed = again[0].getView().findViewById(ViewIds.materials_list);
        AppDriver.await(() -> narrowed.getVisibility() == View.VISIBLE && narrowed.getAdapter().getItemCount() == 1);
        assertTrue(row(narrowed, "Using ladders safely") != null);
    }

    /** Scrolling to the end of a lecture's materials appends the next page to those shown. */
    @Test
    public void scrollingAppendsTheNextPage() {
        SupplementalMaterialsListFragment tab = supplementalTab("Safety Basics");
        RecyclerView list = tab.getView().findViewById(ViewIds.materials_list);
        AppDriver.await(() -> list.getAdapter().getItemCount() == 5);
        // Adds nine copies of material 6001, ids 6101 to 6109 titled "Extra sheet 1" to "Extra
        // sheet 9"; the deep copy keeps every other field of 6001.
        for (int i = 1; i <= 9; i++) {
            com.google.gson.JsonObject m = AppDriver.server().store().find("supplementalMaterials", "id", 6001).deepCopy();
            m.addProperty("id", 6100 + i);
            m.addProperty("title", "Extra sheet " + i);
            AppDriver.server().store().add("supplementalMaterials", m);
        }
        AppDriver.touch(tab.getView().findViewById(ViewIds.filter_layout));
        AppDriver.frames();
        for (Fragment f : tab.getChildFragmentManager().getFragments())
            if (f instanceof CurriculumSheet) AppDriver.touch(AppDriver.row(f.getView().findViewById(ViewIds.curriculumList), "Why safety matters"));
        // The first page shows at least ten items once the lecture is chosen.
        AppDriver.await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() >= 10);
        // Scrolling to position 9 reaches the end of the shown items, which loads the next page;
        // the count then settles at 11.
        list.scrollToPosition(9);
        AppDriver.await(() -> list.getAdapter().getItemCount() == 11);
    }

    /** A course whose materials the server does not list shows the code's empty message. */
    @Test
    public void courseWithoutMaterialsShowsTheEmptyMessage() {
        // The server lists no materials for this course.
        View tab = supplementalTab("Leading a Shift").getView();
        AppDriver.await(() -> tab.findViewById(ViewIds.empty_layout).getVisibility() == View.VISIBLE);
        assertTrue(AppDriver.texts(tab).contains("No Supplemental Materials to show"));
        // With nothing to narrow, the filter bar is GONE, not merely hidden.
        assertEquals(View.GONE, tab.findViewById(ViewIds.filter_layout).getVisibility());
    }

    /** A lecture whose materials were all taken away since its card loaded shows an empty list, not an endless spinner. */
    @Test
    public void lectureWithNoMaterialsLeftStopsTheSpinner() {
        Activity_CourseCard card = CourseLectures.card("Safety Basics");
        // The icon is taken before the store changes, so it comes from the card as first loaded.
        View icon = CourseLectures.row(card, "Why safety matters").findViewById(ViewIds.supplemental_container);
        // Removes from the server's store every material whose lectureId is 90011, after the card
        // has loaded.
        AppDriver.server().store().remove("supplementalMaterials", "lectureId", 90011);
        AppDriver.touch(icon);
        Activity_Supplemental screen = AppDriver.next(Activity_Supplemental.class);
        RecyclerView list = screen.findViewById(ViewIds.materials_recycler);
        // Waiting only for an adapter, then finding zero items and a GONE progress bar, shows the
        // empty answer ended the load.
        AppDriver.await(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(ViewIds.progress_bar).getVisibility());
    }

    /**
     * A lecture's materials, from the icon that counts them on its row of the card's Steps tab; a curriculum
     * course's, from the "Supplemental Material" of its row on the curriculum card.
     */
    @Test
    public void lectureAndCurriculumMaterialsAreListed() throws Exception {
        Activity_CourseCard card = CourseLectures.card("Safety Basics");
        View icon = CourseLectures.row(card, "Why safety matters").findViewById(ViewIds.supplemental_container);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The icon's count text is "2", matching the two rows the lecture's screen lists below.
        assertTrue(AppDriver.texts(icon).contains("2"));
        AppDriver.touch(icon);
        Activity_Supplemental screen = AppDriver.next(Activity_Supplemental.class);
        RecyclerView list = screen.findViewById(ViewIds.materials_recycler);
        // The wait needs both rows before their texts are read in order.
        AppDriver.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        List<String> rows = PrerequisitesTest.rowTexts(list);
        assertTrue(rows.toString(), rows.get(0).contains("Emergency exits map"));
        assertTrue(rows.toString(), rows.get(1).contains("Fire drill checklist"));
        // The ladders material, the other lecture's only item, must not appear for this lecture.
        assertTrue(rows.toString(), rows.stream().noneMatch(t -> t.contains("ladders")));
        AppDriver.awaitText(screen, "Lecture 1");
        assertTrue(AppDriver.shows(screen, "Why safety matters"));

        Activity_CurriculumCard tp = CurriculaTest.open(AppDriver.LEARNER, "New Hire Onboarding");
        AppDriver.awaitText(tp, "Store Basics");
        // Expanding the group header reveals its courses, so the course row is waited for before
        // it is used.
        CurriculaTest.clickIn(tp.getWindow().getDecorView(), "Store Basics", ViewIds.group_header);
        AppDriver.awaitText(tp, "First Aid at Work");
        View firstAid = CurriculaTest.in(tp.getWindow().getDecorView(), "First Aid at Work", ViewIds.item_container);
        // The row's material count text reads "1".
        assertEquals("its materials", "1", ((android.widget.TextView) firstAid.findViewById(ViewIds.material_text)).getText().toString());
        CurriculaTest.clickIn(tp.getWindow().getDecorView(), "Supplemental Material", ViewIds.material_layout);
        Activity_Supplemental curriculum = AppDriver.next(Activity_Supplemental.class);
        RecyclerView cList = curriculum.findViewById(ViewIds.materials_recycler);
        AppDriver.await(() -> cList.getAdapter() != null && cList.getAdapter().getItemCount() >= 1);
        List<String> cRows = PrerequisitesTest.rowTexts(cList);
        // Exactly one row names "Bandaging basics", so the material is not listed twice.
        assertEquals(cRows.toString(), 1, cRows.stream().filter(t -> t.contains("Bandaging basics")).count());
        AppDriver.awaitText(curriculum, "First Aid at Work");
    }
}
