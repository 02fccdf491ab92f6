package core.schoox.polls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.schoox.Activity_Home;
import core.schoox.AppDriver;
import core.schoox.R;

/** The polls list, taking a poll, its results, deleting an open answer. */
@RunWith(RobolectricTestRunner.class)
public class PollsTest {

    /** The visible view that shows the text, or null. */
    static TextView find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView t = find(((ViewGroup) view).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Taps the text as a finger does: the touch reaches whatever takes it there (a row, a button). */
    static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("no \"" + text + "\" in " + AppDriver.texts(root), v);
        AppDriver.touch(v);
    }

    /** The line of texts that the view stands in, as it reads from left to right. */
    static String line(View view) {
        return String.join(" ", AppDriver.texts((View) view.getParent())).replaceAll("\\s+", " ").trim();
    }

    public static void openPolls(Activity_Home home) {
        AppDriver.openDrawer(home);
        core.schoox.StartShellTest.clickRow(menuOf(home.getWindow().getDecorView()), "Polls");
    }

    /** The drawer's list of menu items. */
    static androidx.recyclerview.widget.RecyclerView menuOf(View view) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView
                && ((androidx.recyclerview.widget.RecyclerView) view).getAdapter() instanceof core.schoox.NavigationMenuAdapter) {
            return (androidx.recyclerview.widget.RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView r = menuOf(((ViewGroup) view).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    static JsonObject responseOf(String pollId, String userId) {
        for (JsonElement e : AppDriver.server().store().list("pollResponses")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("pollId").getAsString().equals(pollId) && o.get("userId").getAsString().equals(userId)) return o;
        }
        return null;
    }

    /** The list, a poll answered and submitted, then its results. */
    @Test
    public void takeAPoll() {
        Activity_Home home = AppDriver.home(AppDriver.LEARNER);
        openPolls(home);
        AppDriver.awaitText(home, "Canteen menu survey");
        assertTrue(AppDriver.shows(home, "Training day feedback"));
        assertFalse(AppDriver.shows(home, "Team outing"));
        assertFalse("a curriculum's poll", AppDriver.shows(home, "How was your first month?"));
        // answered already, results hidden: the code's message
        assertTrue(AppDriver.shows(home, "Completed"));
        core.schoox.utils.ActivityTracker.clear();
        tap(home.getWindow().getDecorView(), "Training day feedback");
        AppDriver.awaitText(home, "This poll is not available");

        tap(home.getWindow().getDecorView(), "Canteen menu survey");
        Activity_Poll poll = AppDriver.next(Activity_Poll.class);
        AppDriver.awaitText(poll, "Tell us what you would like to eat.");
        View start = poll.findViewById(R.id.start_button);
        AppDriver.await(start::isEnabled);
        AppDriver.touch(start);
        AppDriver.awaitText(poll, "Which lunch do you prefer?");
        tap(poll.getWindow().getDecorView(), "Pasta");
        AppDriver.awaitText(poll, "Anything else we should cook?");
        EditText answer = null;
        for (View v : poll.getWindow().getDecorView().getTouchables()) {
            if (v.getId() == R.id.answerInput && v.isShown()) answer = (EditText) v;
        }
        assertNotNull(answer);
        answer.setText("Curry on Mondays");
        AppDriver.touch(poll.findViewById(R.id.submit_button));
        AppDriver.touch(poll.findViewById(R.id.submitButton));
        AppDriver.await(() -> responseOf("801", "1001") != null);
        JsonObject saved = responseOf("801", "1001");
        assertEquals(1, saved.getAsJsonArray("answers").get(0).getAsJsonObject().get("answered").getAsInt());
        assertEquals("Curry on Mondays", saved.getAsJsonArray("answers").get(1).getAsJsonObject().get("answeredText").getAsString());
        // results hidden for this poll: the poll closes after saving
        AppDriver.await(poll::isFinishing);
    }

    /** A manager opens the results (an open question's answers, a choice question's chart, the people who answered it and its legend) and deletes a user's open answer. */
    @Test
    public void managerDeletesAnOpenAnswer() {
        Activity_Poll poll = suggestionBoxResults();
        assertTrue(AppDriver.shows(poll, "Total Participants:"));
        // the choice question's chart, with its legend of the choices
        androidx.recyclerview.widget.RecyclerView stats = poll.findViewById(R.id.stats_list);
        View chart = AppDriver.row(stats, "Which change matters most?");
        java.util.List<String> choice = AppDriver.texts(chart);
        assertTrue(choice.toString(), choice.containsAll(java.util.List.of("Which change matters most?", "Opening hours", "Parking")));
        assertTrue("the chart of the answers' counts has a height", chart.findViewById(R.id.barChart).getHeight() > 0);
        // the legend reads each choice beside its colour, 8 dp or more apart from the next choice (they ran together)
        androidx.recyclerview.widget.RecyclerView legend = chart.findViewById(R.id.legendList);
        View opening = legend.getChildAt(0), label = opening.findViewById(R.id.color_label);
        assertTrue(label.getLeft() >= opening.findViewById(R.id.color_view).getRight());
        int end = opening.getLeft() + ((View) label.getParent()).getLeft() + label.getRight();
        assertTrue(legend.getChildAt(1).getLeft() - end >= AppDriver.dp(8));
        // each result reads its place among the questions, then the people who answered it (not the first choice's count)
        assertEquals("2 out of 2 - Participants: 2", line(chart.findViewById(R.id.participantsCount)));
        assertEquals("1 out of 2 - Participants: 2", line(AppDriver.row(stats, "What would you change?").findViewById(R.id.participantsCount)));
        View row = find(poll.getWindow().getDecorView(), "Longer opening hours");
        while (row.findViewById(R.id.remove_answer) == null) row = (View) row.getParent();
        AppDriver.touch(row.findViewById(R.id.remove_answer));
        assertTrue(AppDriver.shows(poll, "This will delete the user’s answer. Continue?"));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        AppDriver.touch(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        AppDriver.await(() -> !responseOf("804", "1003").toString().contains("8401"));
    }

    /** The results screen recreated (as when the phone turns) opens again, without a crash. */
    @Test
    public void resultsScreenRecreated() {
        Activity_Poll poll = suggestionBoxResults();
        android.app.Activity again = AppDriver.turned(poll);
        AppDriver.awaitText(again, "Ideas to make the store better.");
    }

    /** The manager's results of the "Suggestion box" poll, reached from the home page. */
    private static Activity_Poll suggestionBoxResults() {
        Activity_Home home = AppDriver.home(AppDriver.MANAGER);
        openPolls(home);
        AppDriver.awaitText(home, "Suggestion box");
        tap(home.getWindow().getDecorView(), "Suggestion box");
        Activity_Poll poll = AppDriver.next(Activity_Poll.class);
        AppDriver.awaitText(poll, "Ideas to make the store better.");
        AppDriver.touch(poll.findViewById(R.id.view_results_layout));
        AppDriver.awaitText(poll, "Longer opening hours");
        return poll;
    }
}
