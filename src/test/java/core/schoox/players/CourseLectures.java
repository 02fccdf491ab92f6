package core.schoox.players;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.course_card.CoursePrerequisitesFragment;

/** The players' opener: a course of the learner ("Leading a Shift") from the home page's courses in progress, and a tap on one of its steps. */
public final class CourseLectures {

    static final String COURSE = "Leading a Shift";

    private CourseLectures() {
    }

    /** The course card as the learner opens it from the home page (block 12, courses in progress). */
    public static Activity_CourseCard card() {
        return card(COURSE);
    }

    /** The card of the learner's course in progress with the title, opened from the home page (block 12). */
    public static Activity_CourseCard card(String title) {
        return card(AppDriver.home(AppDriver.LEARNER), title);
    }

    /** The card of the learner's course in progress with the title, opened from the home screen's block 12. */
    public static Activity_CourseCard card(Activity_Home home, String title) {
        AppDriver.await(() -> recycler(home.findViewById(12)) != null && recycler(home.findViewById(12)).getAdapter() != null
                && recycler(home.findViewById(12)).getAdapter().getItemCount() > 0);
        AppDriver.touch(AppDriver.row(recycler(home.findViewById(12)), title));
        Activity_CourseCard card = AppDriver.next(Activity_CourseCard.class);
        AppDriver.awaitText(card, title);
        AppDriver.settle();
        return card;
    }

    /** Taps the row of the step with the title in the card's Steps list; the card starts its player. */
    public static void tap(Activity_CourseCard card, String title) {
        AppDriver.touch(row(card, title));
    }

    /** The row of the step with the title in the card's Steps list, as it stands on the screen. */
    public static View row(Activity_CourseCard card, String title) {
        ListView steps = fragment(card.getSupportFragmentManager()).getView().findViewById(android.R.id.list);
        return row(steps, position(steps, title));
    }

    /** The list's row at the position, attached and scrolled into the list's sight as a finger's swipe would. */
    public static View row(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null || !row.getGlobalVisibleRect(new android.graphics.Rect())) {
            list.setSelection(position);
            AppDriver.settle();
            row = list.getChildAt(position - list.getFirstVisiblePosition());
        }
        if (row == null) throw new AssertionError("row " + position + " of the list is not laid out");
        return row;
    }

    /** The list's row, attached and scrolled into the list's sight, whose texts hold the text. */
    public static View row(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            View row = row(list, i);
            if (String.join("|", AppDriver.texts(row)).contains(text)) return row;
        }
        throw new AssertionError("no row shows \"" + text + "\" in " + AppDriver.texts(list));
    }

    static int position(ListView steps, String title) {
        AppDriver.await(() -> steps.getAdapter() != null && steps.getAdapter().getCount() > 0);
        for (int i = 0; i < steps.getAdapter().getCount(); i++) {
            if (AppDriver.texts(steps.getAdapter().getView(i, null, steps)).contains(title)) return i;
        }
        throw new AssertionError("no step " + title);
    }

    /** Signs the learner in, opens the course card and taps the step with the title. */
    public static void open(String title) {
        tap(card(), title);
    }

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

    public static CoursePrerequisitesFragment fragment(androidx.fragment.app.FragmentManager fm) {
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            if (f instanceof CoursePrerequisitesFragment) return (CoursePrerequisitesFragment) f;
            CoursePrerequisitesFragment inner = fragment(f.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }
}
