package core.schoox.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.R;
import core.schoox.ViewIds;
import core.schoox.prerequisites.PrerequisitesTest;
import core.schoox.utils.StorageUploadTest;

/**
 * My Profile's "View More" of academy members and of friends
 * (ProfileFragment.openMemberList), the search, and the removal of one's own friend, sent when the undo
 * snackbar times out.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberListTest {

    /** The member list that My Profile's View More of its friends or academy members opens. */
    static Activity_MemberList memberList(int viewMore) {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.touch(ProfileTest.myProfile(home, "Lena Learner").getView().findViewById(viewMore));
        return AppDriver.next(Activity_MemberList.class);
    }

    @Test
    public void academyMembersAreListedAndSearched() throws Exception {
        StorageUploadTest.clearSnackbars();
        Activity_MemberList screen = memberList(R.id.academy_members_view_more_button);
        RecyclerView list = screen.findViewById(ViewIds.recycler_view);
        // the members of Lena's academy (data: memberships)
        int members = AppDriver.server().store().where("memberships", m -> m.get("academyId").getAsInt() == 8723).size();
        AppDriver.await(() -> PrerequisitesTest.rowTexts(list).stream().filter(t -> t.contains("@example.com")).count() == members);
        assertTrue(AppDriver.shows(screen, "Academy Members"));
        // a member's photo is a 40 dp square that their picture fills (data: users), not an 8 px dot
        ProfileTest.showsPhoto(AppDriver.row(list, "Marco Manager").findViewById(ViewIds.memberPhoto), AppDriver.server().baseUrl() + "img/user1002.png", 40);

        ((EditText) screen.findViewById(ViewIds.search_input)).setText("marco");
        AppDriver.await(() -> {
            List<String> rows = PrerequisitesTest.rowTexts(list);
            return rows.size() >= 1 && rows.get(0).contains("Marco Manager") && rows.stream().noneMatch(t -> t.contains("Sam Seller"));
        });
    }

    @Test
    public void ownFriendIsRemovedAfterTheUndoTimesOut() throws Exception {
        StorageUploadTest.clearSnackbars();
        Activity_MemberList screen = memberList(R.id.friends_view_more_button);
        RecyclerView list = screen.findViewById(ViewIds.recycler_view);
        AppDriver.await(() -> PrerequisitesTest.rowTexts(list).stream().anyMatch(t -> t.contains("Sam Seller")));
        assertTrue(AppDriver.shows(screen, "Academy Friends"));
        View remove = AppDriver.row(list, "Sam Seller").findViewById(ViewIds.memberRemove);
        assertEquals(View.VISIBLE, remove.getVisibility());
        AppDriver.touch(remove);
        AppDriver.awaitText(screen, "Friend removed!");
        AppDriver.await(() -> AppDriver.server().store().where("friendships", o -> true).isEmpty());
    }

    @Test
    public void friendsStayListedAfterRecreation() {
        Activity_MemberList screen = memberList(R.id.friends_view_more_button);
        AppDriver.await(() -> PrerequisitesTest.rowTexts(screen.findViewById(ViewIds.recycler_view)).stream().anyMatch(t -> t.contains("Sam Seller")));
        android.app.Activity again = AppDriver.turned(screen);
        // still the friends of Lena's academy, not the members of no academy
        AppDriver.await(() -> PrerequisitesTest.rowTexts(again.findViewById(ViewIds.recycler_view)).stream().anyMatch(t -> t.contains("Sam Seller")));
        assertTrue(AppDriver.shows(again, "Academy Friends"));
    }
}
