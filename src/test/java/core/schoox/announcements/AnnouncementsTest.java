package core.schoox.announcements;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.wall.WallTest;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest {

    static View card(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            if (String.join("|", AppDriver.texts(holder.itemView)).contains(text)) return holder.itemView;
        }
        return null;
    }

    @Test
    public void messages7and8_readsAnnouncementsAndOpensOne() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        WallTest.clickMenu(home, "Announcements");
        Activity_Announcements screen = AppDriver.next(Activity_Announcements.class);
        AppDriver.await(() -> screen.findViewById(ViewIds.announcementsList) != null
                && screen.findViewById(ViewIds.announcementsList).getVisibility() == View.VISIBLE
                && ((RecyclerView) screen.findViewById(ViewIds.announcementsList)).getAdapter().getItemCount() >= 2);
        RecyclerView list = screen.findViewById(ViewIds.announcementsList);
        assertTrue(card(list, "Store meeting on Monday") != null);
        assertTrue(card(list, "A new version of Product Basics is online.") != null);
        assertFalse("not sent to the learner", card(list, "Only for Sam.") != null);
        card(list, "Store meeting on Monday").findViewById(ViewIds.announcementCard).performClick();
        Activity_Announcement one = AppDriver.next(Activity_Announcement.class);
        AppDriver.awaitText(one, "Store meeting on Monday at 9:00. Please be on time.");
        AppDriver.await(() -> {
            RecyclerView files = one.findViewById(ViewIds.attachmentsList);
            return files != null && files.getAdapter() != null && files.getAdapter().getItemCount() == 1;
        });
    }
}
