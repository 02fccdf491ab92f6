/*
 * Opens the learner's home screen, goes through My Profile to the badges list and checks both
 * badge rows with PrerequisitesTest.rowTexts. It then follows the first badge's earn-credits
 * container to the rules screen and reads that screen's two rule rows. Each step waits on
 * AppDriver until the asynchronously loaded list has its rows, so the assertions run only after
 * the replies are bound.
 */
package core.schoox.profile;

import static org.junit.Assert.assertTrue;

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

/**
 * The learner's game badges (get_badges_games), from My Profile's
 * "view badges" (games=true in an academy of game badges) and, from a badge's "How to earn credits", the game's
 * rules (get_how_to_earn).
 */
@RunWith(RobolectricTestRunner.class)
public class BadgesTest {

    @Test
    public void gameBadgesAndHowToEarnTheirCredits() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.touch(ProfileTest.myProfile(home, "Lena Learner").getView().findViewById(R.id.view_badges_button));
        Activity_SystemBadges badges = AppDriver.next(Activity_SystemBadges.class);
        RecyclerView list = badges.findViewById(ViewIds.recycler_view);
        // The adapter is set only once the reply arrives, hence the null check before counting.
        // Exactly two badges are expected.
        AppDriver.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // rowTexts binds a fresh holder for every position, so both rows are read even if only one
        // is laid out.
        List<String> rows = PrerequisitesTest.rowTexts(list);
        assertTrue(rows.toString(), rows.get(0).contains("Course Champion") && rows.get(0).contains("500"));
        assertTrue(rows.toString(), rows.get(1).contains("Community Star") && rows.get(1).contains("Maximum level reached!"));
        assertTrue(AppDriver.shows(badges, "Game Badges"));

        // The tap goes to the container inside the row, not the row itself, which is what opens
        // the rules screen.
        AppDriver.touch(AppDriver.row(list, "Course Champion").findViewById(ViewIds.how_to_earn_container));
        Activity_HowToEarnCredits rules = AppDriver.next(Activity_HowToEarnCredits.class);
        RecyclerView rulesList = rules.findViewById(ViewIds.rulesList);
        AppDriver.await(() -> rulesList.getAdapter().getItemCount() == 2);
        // the rows are data-bound: they take their texts on the next frame
        AppDriver.await(() -> AppDriver.texts(rulesList).size() >= 4);
        // Reads the holders laid out at positions 0 and 1 rather than freshly bound ones, since
        // only those have taken their texts after the wait above.
        List<String> ruleRows = java.util.Arrays.asList(
                AppDriver.texts(rulesList.findViewHolderForAdapterPosition(0).itemView).toString(),
                AppDriver.texts(rulesList.findViewHolderForAdapterPosition(1).itemView).toString());
        assertTrue(ruleRows.toString(), ruleRows.get(0).contains("Complete a course") && ruleRows.get(0).contains("10"));
        assertTrue(ruleRows.toString(), ruleRows.get(1).contains("Pass an exam with 90%") && ruleRows.get(1).contains("Once a week"));
    }
}
