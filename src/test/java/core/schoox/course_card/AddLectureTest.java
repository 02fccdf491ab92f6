package core.schoox.course_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.content_library.dialogFilteringSorting.SortingDialog;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class AddLectureTest {

    /** The picker's rows (its list's adapter without the list's footer). */
    static ListAdapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The first text of each row of the picker's list (its titles). */
    static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows(list).getCount(); i++) {
            View row = rows(list).getView(i, null, list);
            AppDriver.layout(row);
            out.add(AppDriver.texts(row).get(0));
        }
        return out;
    }

    /** The lecture editor of the manager's course with the title, from the card's actions. */
    static Activity_EditLecture editor(String title) {
        CourseCardTest.action(CourseCardTest.card(AppDriver.MANAGER, 3, title), ViewIds.edit_lectures_row);
        return AppDriver.next(Activity_EditLecture.class);
    }

    /** The edit dialog of a lecture open when the phone turns comes back with the lecture's title, and Save closes it. */
    @Test
    public void editLectureDialogTurned() {
        Activity_EditLecture listed = editor("Customer Service 101");
        RecyclerView three = listed.findViewById(ViewIds.recyclerView);
        AppDriver.await(() -> three.getAdapter() != null && three.getAdapter().getItemCount() == 3);
        AppDriver.touch(AppDriver.row(three, "Handling complaints"));
        AppDriver.await(() -> AppDriver.dialog(listed, "Dialog_LectureOptions") != null);
        AppDriver.frames();
        AppDriver.touch(AppDriver.dialog(listed, "Dialog_LectureOptions").getView().findViewById(ViewIds.editRow));
        AppDriver.await(() -> AppDriver.dialog(listed, "new Dialog") != null);
        AppDriver.frames();
        Activity_EditLecture turned = AppDriver.turned(listed);
        AppDriver.await(() -> AppDriver.dialog(turned, "new Dialog") != null && AppDriver.dialog(turned, "new Dialog").getView() != null);
        View edit = AppDriver.dialog(turned, "new Dialog").getView();
        assertEquals("Handling complaints", ((android.widget.TextView) edit.findViewById(ViewIds.titleInput)).getText().toString());
        AppDriver.touch(edit.findViewById(ViewIds.saveButton));
        AppDriver.await(() -> AppDriver.dialog(turned, "new Dialog") == null);
    }

    /**
     * The lecture editor of a course with lectures lists them, without the empty state's
     * button, and a touch on one opens its options; that of a course without lectures shows it, and it opens the library picker; the terms notice's Accept
     * lets the list load (a touch on an item's title opens it), the filter icon's sorting reloads it in the chosen order, and "Add to lectures" puts the
     * picked item in the editor's list; Save makes it a lecture of the course.
     */
    @Test
    public void addLibraryItemsAsLectures() {
        Activity_EditLecture listed = editor("Customer Service 101");
        RecyclerView three = listed.findViewById(ViewIds.recyclerView);
        AppDriver.await(() -> three.getAdapter() != null && three.getAdapter().getItemCount() == 3);
        assertFalse(listed.findViewById(ViewIds.emptyStateButton).isShown());
        // a lecture's row is as wide as the list, and a touch on it opens its options
        View lecture = AppDriver.row(three, "Handling complaints");
        assertEquals(three.getWidth(), lecture.getWidth());
        AppDriver.touch(lecture);
        AppDriver.await(() -> AppDriver.dialog(listed, "Dialog_LectureOptions") != null);
        AppDriver.frames();
        assertTrue(AppDriver.texts(AppDriver.dialog(listed, "Dialog_LectureOptions").getView()).contains("Delete Lecture"));
        // the options' delete and edit icons show their images
        View options = AppDriver.dialog(listed, "Dialog_LectureOptions").getView();
        for (int icon : new int[] {ViewIds.deleteIcon, ViewIds.editIcon}) {
            android.widget.ImageView image = options.findViewById(icon);
            assertTrue(image.getDrawable() != null && image.getWidth() > 0);
        }
        listed.finish();
        Activity_EditLecture editor = editor("Selling Skills 101");
        RecyclerView lectures = editor.findViewById(ViewIds.recyclerView);
        View empty = editor.findViewById(ViewIds.emptyStateButton);
        AppDriver.await(empty::isShown);
        assertEquals("No Lectures added", ((android.widget.TextView) empty).getText().toString());
        AppDriver.touch(empty);
        Activity_AddLecture picker = AppDriver.next(Activity_AddLecture.class);
        // the manager has not accepted the library's terms: the notice asks first
        AppDriver.awaitText(picker, "Please accept the content library terms to view content.");
        AppDriver.touch(picker.findViewById(ViewIds.notice_accept_button));
        Store store = AppDriver.server().store();
        AppDriver.await(() -> store.find("libraryTerms", "academyId", "8723").get("acceptedUsers").toString().contains("1002"));
        ListView list = picker.findViewById(android.R.id.list);
        AppDriver.await(() -> list.isShown() && list.getAdapter() != null && rows(list).getCount() == 9);
        AppDriver.await(() -> list.getChildCount() > 0 && AppDriver.texts(list.getChildAt(0)).contains("Product Catalog 2026"));
        // an item's picture is 64 dp and its type icon 24 dp
        assertEquals(AppDriver.dp(64), list.getChildAt(0).findViewById(ViewIds.ci).getHeight());
        assertEquals(AppDriver.dp(24), list.getChildAt(0).findViewById(ViewIds.aQ).getWidth());
        // a touch on an item's title opens it
        AppDriver.touch(picker.getWindow().getDecorView(), "Product Catalog 2026");
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(core.schoox.players.WebsiteViewLollipop.class.getName(), opened == null ? null : opened.getComponent().getClassName());
        // sort alphabetically; the screen reloads in that order
        AppDriver.touch(picker.findViewById(ViewIds.filter_button));
        AppDriver.frames();
        // a touch on the dimmed screen above the sheet closes it
        android.app.Dialog closed = AppDriver.dialog(picker, "sortingFilteringDialog").getDialog();
        AppDriver.touch(closed.findViewById(ViewIds.overlayFrame));
        AppDriver.await(() -> !closed.isShowing());
        AppDriver.touch(picker.findViewById(ViewIds.filter_button));
        AppDriver.frames();
        SortingDialog sorting = (SortingDialog) AppDriver.dialog(picker, "sortingFilteringDialog");
        RecyclerView fields = sorting.getDialog().findViewById(ViewIds.sortingList);
        assertTrue(AppDriver.texts(AppDriver.rows(fields).get(2)).contains("Alphabetical"));
        // on a plain sheet over the dimmed screen
        core.schoox.dashboard.DashTestSupport.sheetLabel(sorting.getDialog(), "Alphabetical");
        RecyclerView values = sorting.getDialog().findViewById(ViewIds.filteringList);
        assertTrue(AppDriver.rows(values).stream().anyMatch(r -> AppDriver.texts(r).contains("Online Videos")));
        AppDriver.touch(AppDriver.row(fields, "Alphabetical").findViewById(ViewIds.sortAscendingButton));
        AppDriver.touch(sorting.getDialog().findViewById(ViewIds.applyButton));
        AppDriver.await(() -> list.getChildCount() > 0 && AppDriver.texts(list.getChildAt(0)).contains("Company Website"));
        assertTrue(AppDriver.shows(picker, "Alphabetical"));
        assertEquals("Uniform Guidelines", titles(list).get(8));
        // pick "Returns Policy" and add it: the editor lists it
        AppDriver.touch(core.schoox.content_library.LibraryTest.row(list, "Returns Policy").findViewById(ViewIds.Di));
        AppDriver.touch(picker.findViewById(ViewIds.add_button));
        AppDriver.await(() -> picker.isFinishing() && lectures.getAdapter() != null && lectures.getAdapter().getItemCount() == 1);
        assertTrue(AppDriver.texts(AppDriver.rows(lectures).get(0)).contains("Returns Policy"));
        AppDriver.touch(editor.findViewById(ViewIds.save_button));
        AppDriver.await(() -> !store.where("courseSteps", s -> s.get("id").getAsInt() == 810 && s.get("courseId").getAsInt() == 502).isEmpty());
    }
}
