package core.schoox.goalListing;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import core.schoox.goalCard.Activity_GoalCard;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoalsShotTest extends GoalsTestBase {
    @Test
    public void shots() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        pickDrawerItem(home, 35, "My Goals");
        AppDriver.awaitText(home, "Grow store sales");
        shot(home, "g1-mygoals");
        RecyclerView list = home.findViewById(ViewIds.goals_recycler);
        AppDriver.await(() -> list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Activity_GoalCard card = AppDriver.next(Activity_GoalCard.class);
        AppDriver.awaitText(card, "Sales (USD)");
        System.out.println("TEXTS " + AppDriver.texts(card.getWindow().getDecorView()));
        shot(card, "g6-card");
        ViewPager pager = card.findViewById(ViewIds.goalCardPager);
        pager.setCurrentItem(1);
        AppDriver.settle();
        System.out.println("TEXTS " + AppDriver.texts(card.getWindow().getDecorView()));
        shot(card, "g12-tasks");
        pager.setCurrentItem(2);
        AppDriver.settle();
        System.out.println("TEXTS " + AppDriver.texts(card.getWindow().getDecorView()));
        shot(card, "g16-chat");
    }
}
