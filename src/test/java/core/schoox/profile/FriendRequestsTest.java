package core.schoox.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.prerequisites.PrerequisitesTest;
import core.schoox.utils.StorageUploadTest;

/**
 * The drawer's Friend Requests lists the requests sent to the learner
 * (get_friend_requests); accepting one answers acceptFriendship and the row goes; answering a request that is
 * no longer pending shows the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestsTest {

    @Test
    public void requestsAreListedAndAccepted() throws Exception {
        StorageUploadTest.clearSnackbars();
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.clickMenu(home, "Friend Requests");
        Activity_FriendRequests screen = AppDriver.next(Activity_FriendRequests.class);
        RecyclerView list = screen.findViewById(ViewIds.recycler_view);
        AppDriver.await(() -> list.getAdapter().getItemCount() == 2);
        List<String> rows = PrerequisitesTest.rowTexts(list);
        assertTrue(rows.toString(), rows.get(0).contains("Marco Manager") && rows.get(0).contains("Let's connect for the safety course"));
        assertTrue(rows.toString(), rows.get(1).contains("Cora Confirm") && rows.get(1).contains("confirm@example.com"));

        // Accept on Marco's row
        AppDriver.touch(AppDriver.row(list, "Marco Manager").findViewById(ViewIds.accept_button));
        AppDriver.awaitText(screen, "Friend request accepted");
        assertEquals(1, list.getAdapter().getItemCount());
        JsonObject request = AppDriver.server().store().find("friendRequests", "fromUserId", "1002");
        assertEquals("accepted", request.get("status").getAsString());
        assertTrue(AppDriver.server().store().where("friendships", o -> o.get("friendId").getAsString().equals("1002")).size() == 1);

        // Cora's request was withdrawn meanwhile: declining it shows the server's message
        AppDriver.server().store().find("friendRequests", "fromUserId", "1010").addProperty("status", "withdrawn");
        AppDriver.touch(AppDriver.row(list, "Cora Confirm").findViewById(ViewIds.decline_button));
        AppDriver.awaitText(screen, "This friend request is no longer pending");
    }
}
