package core.schoox.course_card;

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
    }

    /** The course card of the home page's "Cash Handling" quick link (home-21), a course the learner completed. */
    static Activity_CourseCard completedCourseCard() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.await(() -> home.findViewById(20) != null && recycler(home.findViewById(20)) != null
                && recycler(home.findViewById(20)).getChildCount() > 6);
        RecyclerView tiles = recycler(home.findViewById(20));
        View tile = null;
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (AppDriver.texts(tiles.getChildAt(i)).contains("Cash Handling")) tile = tiles.getChildAt(i);
        }
        tile.performClick();
        Activity_CourseCard card = AppDriver.next(Activity_CourseCard.class);
        AppDriver.awaitText(card, "Retake");
        return card;
    }

    /** coursecard-4: Retake on a completed course restarts it in the store and the card shows it in progress. */
    @Test
    public void retakeACompletedCourse() {
        Activity_CourseCard card = completedCourseCard();
        assertTrue(AppDriver.shows(card, "Cash Handling"));
        card.findViewById(ViewIds.enroll_button).performClick();
        Store store = AppDriver.server().store();
        AppDriver.await(() -> !store.where("courseEnrollments", e -> e.get("userId").getAsString().equals("1001")
                && e.get("courseId").getAsInt() == 5003 && !e.get("completed").getAsBoolean()).isEmpty());
    }

    /** coursecard-13: the actions' View Certificate lists the user's certificate of the course from the stand-in. */
    @Test
    public void viewMyCourseCertificate() {
        Activity_CourseCard card = completedCourseCard();
        card.findViewById(ViewIds.actions_container).performClick();
        AppDriver.settle();
        View row = ((androidx.fragment.app.DialogFragment) card.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CourseActionsSheet).findFirst().get()).getView().findViewById(ViewIds.view_certificate_row);
        assertTrue(row.isShown());
        row.performClick();
        AppDriver.settle();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) card.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof core.schoox.course_card.certificates.CertificatesDialog).findFirst().get();
        RecyclerView list = dialog.getDialog().findViewById(ViewIds.certificatesList);
        AppDriver.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        View root = dialog.getDialog().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        assertTrue(AppDriver.texts(root).toString(), AppDriver.texts(root).contains("2026-10-20"));
    }

    /** coursecard-6 to coursecard-10: the Details tab shows the course; a star rates it, the store keeps the rating and the tab counts it. */
    @Test
    public void readDetailsAndRateACourse() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        AppDriver.await(() -> home.findViewById(12) != null && recycler(home.findViewById(12)) != null
                && recycler(home.findViewById(12)).getChildCount() > 0);
        recycler(home.findViewById(12)).getChildAt(0).performClick();
        Activity_CourseCard card = AppDriver.next(Activity_CourseCard.class);
        AppDriver.awaitText(card, "About Safety Basics.");
        View star = card.findViewById(ViewIds.star4);
        AppDriver.await(star::isShown);
        star.performClick();
        sleep(1100);
        Store store = AppDriver.server().store();
        AppDriver.await(() -> !store.where("courseReviews", r -> r.get("userId").getAsString().equals("1001")
                && r.get("courseId").getAsInt() == 5001 && r.get("rating").getAsInt() == 4).isEmpty());
        AppDriver.awaitText(card, "3 Ratings");
        // coursecard-8: Post a review sends the text; the store keeps it with the rating and the tab counts 3 reviews
        card.findViewById(ViewIds.postReviewButton).performClick();
        AppDriver.settle();
        CourseReviewDialog dialog = fragment(card.getSupportFragmentManager(), CourseReviewDialog.class);
        ((android.widget.EditText) dialog.getDialog().findViewById(ViewIds.messageInput)).setText("Helpful");
        dialog.getDialog().findViewById(ViewIds.submitButton).performClick();
        AppDriver.await(() -> !store.where("courseReviews", r -> r.get("userId").getAsString().equals("1001")
                && r.get("courseId").getAsInt() == 5001 && r.has("text") && r.get("text").getAsString().equals("Helpful")).isEmpty());
        AppDriver.awaitText(card, "3 Ratings, 3 Reviews");
        // coursecard-9: my review's delete icon asks first; OK deletes the review's text and keeps the rating
        RecyclerView reviews = card.findViewById(ViewIds.reviewsList);
        AppDriver.await(() -> reviews.getChildCount() == 3);
        View mine = null;
        for (int i = 0; i < reviews.getChildCount(); i++) {
            if (AppDriver.texts(reviews.getChildAt(i)).contains("Helpful")) mine = reviews.getChildAt(i);
        }
        mine.findViewById(core.schoox.R.id.review_edit_button).performClick();
        AppDriver.settle();
        AppDriver.awaitText(card, "The review will be deleted. Continue?");
        core.schoox.utils.AlertDialogFragment confirm = fragment(card.getSupportFragmentManager(), core.schoox.utils.AlertDialogFragment.class);
        ((androidx.appcompat.app.AlertDialog) confirm.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.await(() -> !store.where("courseReviews", r -> r.get("userId").getAsString().equals("1001")
                && r.get("courseId").getAsInt() == 5001 && !r.has("text") && r.get("rating").getAsInt() == 4).isEmpty());
        AppDriver.awaitText(card, "3 Ratings, 2 Reviews");
        // coursecard-10: Reply on another learner's review writes the reply
        AppDriver.await(() -> reviews.getChildCount() == 2);
        View marcos = null;
        for (int i = 0; i < reviews.getChildCount(); i++) {
            if (AppDriver.texts(reviews.getChildAt(i)).contains("Clear and practical, every new hire should take it.")) marcos = reviews.getChildAt(i);
        }
        marcos.findViewById(core.schoox.R.id.reply_button_layout).performClick();
        AppDriver.settle();
        CourseReviewDialog reply = fragment(card.getSupportFragmentManager(), CourseReviewDialog.class);
        ((android.widget.EditText) reply.getDialog().findViewById(ViewIds.messageInput)).setText("Agreed");
        reply.getDialog().findViewById(ViewIds.submitButton).performClick();
        AppDriver.await(() -> store.find("courseReviews", "id", 1).has("reply"));
        assertTrue(store.find("courseReviews", "id", 1).getAsJsonObject("reply").get("text").getAsString().equals("Agreed"));
    }

    /** The rating is saved one second after the last tap: let that second pass as on a phone. */
    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static <T extends androidx.fragment.app.Fragment> T fragment(androidx.fragment.app.FragmentManager fm, Class<T> type) {
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = fragment(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }
}
