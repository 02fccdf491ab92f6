/*
 * Drives the manager's path into Administration › Metrics › "Assessments: by Users" under
 * Robolectric, checking the member picker and one member's score screen. openMembers is the shared
 * entry: it opens the manager's home, taps the Administration row through
 * SkillsTestBase.openAdmin, takes the next started Activity_SelectMember and waits until a known
 * member's name shows. The first test then checks the list, its order and the sort dialog. The
 * second opens one member and switches the score source through the filter sheet. Both wait on the
 * screen with AppDriver.await or awaitText rather than assuming a load finishes at once.
 */
package core.schoox.skillsUserPerformance;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.skillsUserPerformance.selectMember.Activity_SelectMember;

/** Administration › Metrics › "Assessments: by Users": the members with their rankings, and one member's scores. */
@RunWith(RobolectricTestRunner.class)
public class UserPerformanceTest extends SkillsTestBase {

    private static Activity_SelectMember openMembers() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        openAdmin(home, "Assessments: by Users");
        Activity_SelectMember picker = AppDriver.next(Activity_SelectMember.class);
        // Waiting for this name means callers start only once the member list has loaded; counting
        // or tapping rows earlier could meet an empty list.
        AppDriver.awaitText(picker, "Lena Learner");
        return picker;
    }

    /**
     * Members with their best rankings and average scores, by name; the sort dialog's descending
     * order (its triangle) reloads them reversed. A member without a job shows the code's "User has no Job".
     */
    @Test
    public void membersAreListedWithTheirRankingsAndTheSortDialogReversesThem() {
        Activity_SelectMember picker = openMembers();
        assertTrue(AppDriver.shows(picker, "Assessments: by Users"));
        assertTrue(AppDriver.shows(picker, "Best Job Ranking:"));
        // The failure message is the list of every text on the screen, so a missing "73%" shows
        // what was there instead.
        assertTrue(AppDriver.texts(picker.getWindow().getDecorView()).toString(), AppDriver.shows(picker, "73%"));
        ListView list = picker.findViewById(ViewIds.list);
        // The ListView makes its child rows only after the data arrives and a layout pass, so the
        // first-row check waits for a child.
        AppDriver.await(() -> list.getChildCount() > 0);
        assertTrue(AppDriver.texts(list.getChildAt(0)).contains("Lena Learner"));
        AppDriver.touch(picker.findViewById(ViewIds.sort_button));
        // Runs pending frames so the sort dialog fragment is added before it is looked up by its
        // tag.
        AppDriver.frames();
        DialogFragment sort = AppDriver.dialog(picker, "SortingDialog");
        RecyclerView fields = sort.getDialog().findViewById(ViewIds.sortingList);
        // Only the first sort field is used; its row holds both the ascending and the descending
        // button.
        View first = AppDriver.shownRows(fields).iterator().next();
        // the order buttons show the sheets' triangles
        assertNotNull(((ImageButton) first.findViewById(ViewIds.ascending_button)).getDrawable());
        assertNotNull(((ImageButton) first.findViewById(ViewIds.descending_button)).getDrawable());
        AppDriver.touch(first.findViewById(ViewIds.descending_button));
        // Descending order reloads the list, so the wait polls the first row's text instead of
        // asserting at once; "Sam Seller" now comes first where "Lena Learner" did before.
        AppDriver.await(() -> list.getChildCount() > 0 && AppDriver.texts(list.getChildAt(0)).contains("Sam Seller"));
        tap(picker, "Nora Newhire");
        Activity_UserPerformance nora = AppDriver.next(Activity_UserPerformance.class);
        AppDriver.awaitText(nora, "User has no Job");
    }

    /** A member's job score and metric scores; the filter shows the managers' scores alone. */
    @Test
    public void aMembersScoresShowByJobAndMetricAndBySource() {
        Activity_SelectMember picker = openMembers();
        tap(picker, "Lena Learner");
        Activity_UserPerformance user = AppDriver.next(Activity_UserPerformance.class);
        AppDriver.awaitText(user, "Sales Associate");
        assertTrue(AppDriver.shows(user, "Job Score") && AppDriver.shows(user, "Metrics Average Score"));
        // These are matched as texts anywhere on the screen, not tied to a row, so any view
        // showing "72" or "80" satisfies them.
        assertTrue(AppDriver.shows(user, "72") && AppDriver.shows(user, "Customer Greeting") && AppDriver.shows(user, "80"));
        AppDriver.touch(user.findViewById(ViewIds.filter_button));
        AppDriver.frames();
        DialogFragment sheet = AppDriver.dialog(user, "ActionsBottomSheet");
        // The sheet's row is found by its label in the actions list and touched at its place on
        // the screen.
        touchRow(sheet.getView().findViewById(ViewIds.actionsRecyclerView), "From Managers");
        // Choosing "From Managers" reloads the scores; waiting for "76" makes sure the filtered
        // figures have arrived before the next checks.
        AppDriver.awaitText(user, "76");
        assertTrue(AppDriver.shows(user, "90") && AppDriver.shows(user, "From Managers"));
    }
}
