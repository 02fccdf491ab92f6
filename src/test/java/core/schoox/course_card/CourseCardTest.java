package core.schoox.course_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.ViewIds;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class CourseCardTest {

    static RecyclerView recycler(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = recycler(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    /** coursecard-3: a suggested course of the home page opens its card; Enroll writes the enrollment and the card reloads. */
    @Test
    public void enrollInASuggestedCourse() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.await(() -> home.findViewById(3) != null && recycler(home.findViewById(3)) != null
                && recycler(home.findViewById(3)).getChildCount() > 0);
        recycler(home.findViewById(3)).getChildAt(0).performClick();
        Activity_CourseCard card = AppDriver.next(Activity_CourseCard.class);
        AppDriver.awaitText(card, "Customer Service 101");
        View enroll = card.findViewById(ViewIds.enroll_button);
        AppDriver.await(() -> enroll.isShown());
        enroll.performClick();
        Store store = AppDriver.server().store();
        AppDriver.await(() -> !store.where("courseEnrollments", e -> e.get("userId").getAsString().equals("1001")
                && e.get("courseId").getAsInt() == 5002).isEmpty());
        AppDriver.settle();
        assertNotNull(store.find("courseEnrollments", "courseId", 5002));
    }
}
