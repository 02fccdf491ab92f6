/*
 * Runs a single poll screen. onCreate restores the PollInfo and the standalone and feed flags,
 * then either fetches the questions and shows a start page, or goes straight to the results.
 * Starting swaps the start page for a ViewPager of questions. Each answer reported through
 * onStatsRequested is stored in the poll's answer list and moves the pager on. Submit opens an end
 * overlay; closing the poll posts the answers as JSON through SavePollTask. On success an
 * anonymous poll shows its results, and any other poll broadcasts a home refresh and finishes. The
 * shared poll object is changed both by UI callbacks and by the background tasks.
 */
package core.schoox.polls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.course_card.QuizSummary;
import core.schoox.dashboard.compliance.ComplianceUnit;
import core.schoox.home_page.HomePageFragment;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ApiClient;
import core.schoox.utils.ApiParser;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Poll extends SchooxActivity implements PollDetailFragment.PollFragmentListener, AlertDialogFragment.OnDialogListener {

    private PollInfo poll;
    private ViewPager pager;
    private FrameLayout fragmentContainer;
    private LinearLayout bottomBar;
    private Button submitButton;
    private ApiParser jsonParser;
    /**
     * One endpoint serves both calls: LoadPollTask sends a GET with query parameters, and
     * SavePollTask posts a JSON body.
     */
    private String url = SchooxUtils.mobileApiUrl + "mobile/polls.php";
    private boolean standalone;
    private boolean fromFeeds;
    /**
     * Set by onResultsRefresh. Once it is true, answering a choice question while answers are
     * still incomplete jumps to the first unanswered question instead of the next page.
     */
    private boolean jumpToUnanswered = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_poll);
        jsonParser = new ApiParser(this);
        // Saved state wins over the intent, so a recreated activity keeps the poll with the
        // answers recorded so far. The local variable shadows the field until the next line copies
        // it over.
        final
        PollInfo poll = savedInstanceState == null ?
                (PollInfo) getIntent().getSerializableExtra("poll")
                : (PollInfo) savedInstanceState.getSerializable("poll");
        this.poll = poll;
        standalone = savedInstanceState == null
                ? getIntent().getBooleanExtra("isStandalone", false)
                : savedInstanceState.getBoolean("isStandalone", false);
        fromFeeds = savedInstanceState == null
                ? getIntent().getBooleanExtra("fromFeeds", false)
                : savedInstanceState.getBoolean("fromFeeds", false);

        // A non-zero participant count titles the bar with the translated word plus the count, for
        // example 12 gives "Poll 12". Otherwise the poll's own title is used.
        if (poll.getParticipantCount() != 0)
            setActionBarTitle(SchooxUtils.translate("Poll") + " " + poll.getParticipantCount());
        else
            setActionBarTitle(poll.getTitle());

        pager = (ViewPager) findViewById(ViewIds.poll_pager);
        fragmentContainer = (FrameLayout) findViewById(ViewIds.poll_end_container);
        bottomBar = (LinearLayout) findViewById(ViewIds.poll_bottom_bar);
        submitButton = (Button) findViewById(ViewIds.submit_button);
        submitButton.setTypeface(SchooxUtils.typeface);
        submitButton.setText(SchooxUtils.translate("Submit"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the end overlay and then hides any soft keyboard still open from a text
                // answer on the current page.
                showEndFragment();
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
        });

        // Compliance-visible polls fetch their questions and show the start page. The start page
        // is told to enable its start action once LoadPollTask has stored the questions. Every
        // other poll opens directly on the results fragment.
        if (poll.isComplianceVisible()) {
            loadAnswers();
            showStartFragment();
        } else
            showResultsFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes the submit overlay. With results on screen it refreshes the home
            // page and leaves; anywhere else it asks before leaving. Only Back is consumed; other
            // keys get the default handling.
            if (fragmentContainer.getVisibility() == View.VISIBLE)
                fragmentContainer.setVisibility(View.GONE);
            else if (isResultsShowing()) {
                broadcastRefresh();
                finish();
            } else
                confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button acts like Back, except that it does not check for the overlay first. The
        // method returns false whether or not it handled the item.
        if (item.getItemId() == android.R.id.home)
            if (isResultsShowing()) {
                broadcastRefresh();
                finish();
            } else
                confirmExit();
        return false;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the same three values that onCreate reads back, so answers and flags survive a
        // recreation.
        outState.putSerializable("poll", poll);
        outState.putBoolean("isStandalone", standalone);
        outState.putBoolean("fromFeeds", fromFeeds);
    }

    @Override
    public void onPollClosed() {
        // Builds the payload from the answers recorded at this moment and posts it on a background
        // thread. The result is handled in SavePollTask.onPostExecute.
        new SavePollTask(buildSubmitPayload().toString()).execute(url);
    }

    @Override
    public void onSectionSelected(int sectionNumber) {
        // Pager pages are offset by one from section numbers, so section 0 opens page 1.
        pager.setCurrentItem(sectionNumber + 1);
    }

    @Override
    public void onResultsRefresh() {
        // Returns from the end overlay to the questions. The bottom bar shows only while answers
        // are incomplete, and in that case the pager jumps to the first unanswered question.
        jumpToUnanswered = true;
        fragmentContainer.setVisibility(View.GONE);
        bottomBar.setVisibility(!isReviewMode() ? View.VISIBLE : View.GONE);
        if (isReviewMode())
            pager.setCurrentItem(firstUnansweredIndex());
    }

    @Override
    public void onStatsRequested(int questionId, int answerId, int questionNo,
                                 boolean isCustomAnswer, String text) {
        // Records one answer. The id is the question id, the position is the chosen answer id, and
        // the selected flag marks a free-text answer whose text is carried along.
        final int position = questionNo;
        PollAnswer answered = new PollAnswer();
        answered.setId(questionId);
        answered.setPosition(answerId);
        answered.setSelected(isCustomAnswer);
        answered.setText(text);
        if (poll.getAnswers() == null)
            poll.setAnswers(new PollAnswerList());
        poll.getAnswers().upsertAnswer(answered);
        // Free-text answers never move the pager, which leaves the user on the page while typing.
        // A choice answer on the last page opens the end overlay; anywhere else it moves forward.
        // For example, with 5 questions of which 3 are answered and jumpToUnanswered set,
        // answering page 1 goes to firstUnansweredIndex(); once all are answered it goes to page
        // 2.
        if (!isCustomAnswer) {
            if (poll.getAnswers().getAnswers().size() != poll.getQuestions().size())
                if (position == pager.getAdapter().getCount() - 1)
                    showEndFragment();
                else
                    pager.setCurrentItem(jumpToUnanswered
                            ? firstUnansweredIndex()
                            : position + 1);
            else {
                if (position == pager.getAdapter().getCount() - 1)
                    showEndFragment();
                else
                    pager.setCurrentItem(position + 1);
            }
        }
    }

    private void showEndFragment() {
        // The overlay covers the pager, and the bottom bar is hidden while it shows. The
        // reviewMode argument tells the submit fragment whether answers are still incomplete. The
        // "pollEnd" tag is how SavePollTask finds this fragment later.
        fragmentContainer.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
        PollSubmitFragment endFragment = new PollSubmitFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("reviewMode", isReviewMode());
        endFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(ViewIds.poll_end_container, endFragment, "pollEnd").commit();
    }

    private void showResultsFragment() {
        PollStatsFragment resultsFragment = new PollStatsFragment();
        Bundle bundle = new Bundle();
        // The state carries the session user's id and the poll id, and the remaining constructor
        // arguments are fixed literals. The "pollResults" tag is what isResultsShowing looks up.
        bundle.putSerializable("state", new PollStatsFragment.PollState(
                getSession().getUser().getId(),
                3,
                new ComplianceUnit("0", "select", true),
                poll.getId()));
        resultsFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(ViewIds.poll_container, resultsFragment, "pollResults").commit();
    }

    private void showStartFragment() {
        PollDetailFragment pollDetail = new PollDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", poll.getTitle());
        bundle.putString("description", poll.getDescription());
        // Whether stats can be shown follows the poll's anonymity flag. The "pollStart" tag lets
        // refreshStartFragment find this page once the questions arrive.
        bundle.putBoolean("showStats", poll.isAnonymous());
        pollDetail.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(ViewIds.poll_container, pollDetail, "pollStart").commit();
    }

    @Override
    public void onPollReset() {
        showEndFragment();
    }

    @Override
    public void onViewResultsClicked() {
        showResultsFragment();
    }

    @Override
    public void onStartClicked(PollDetailFragment detail) {
        // The start page is removed and the pager gets its adapter only now, which requires
        // LoadPollTask to have already filled in the questions. An offscreen limit of 3 keeps up
        // to three pages on each side alive, so their input survives swiping.
        getSupportFragmentManager().beginTransaction().remove(detail).commit();
        PollPagerAdapter pagerAdapter = new PollPagerAdapter(getSupportFragmentManager(), poll);
        pager.setAdapter(pagerAdapter);
        pager.setOffscreenPageLimit(3);
    }

    /**
     * Produces {"action":"savePoll","pollId":id,"answers":[...]}. Each entry holds "id" plus
     * either "answeredText" for a free-text answer or "answered" with the chosen position. A
     * JSONException is only logged, and whatever was built up to that point is returned.
     */
    private JSONObject buildSubmitPayload() {
        JSONObject jSubmit = new JSONObject();
        try {
            jSubmit.put("action", "savePoll");
            jSubmit.put("pollId", poll.getId());
            JSONArray jAnswers = new JSONArray();
            for (int i = 0; i < poll.getAnswers().getAnswers().size(); i++) {
                JSONObject jAnswer = new JSONObject();
                jAnswer.put("id", poll.getAnswers().getAnswers().get(i).getId());
                if (poll.getAnswers().getAnswers().get(i).isSelected())
                    jAnswer.put("answeredText", poll.getAnswers().getAnswers().get(i).getText());
                else
                    jAnswer.put("answered", poll.getAnswers().getAnswers().get(i).getPosition());
                jAnswers.put(jAnswer);
            }
            jSubmit.put("answers", jAnswers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSubmit;
    }

    private void confirmExit() {
        // The id "dialog" is the key that onDialogAction matches on.
        AlertDialogFragment dialog = new AlertDialogFragment.Builder()
                .setId("dialog")
                .setMessage(SchooxUtils.translate("Are you sure you want to leave?"))
                .setOkText(SchooxUtils.translate("OK"))
                .setCancelText(SchooxUtils.translate("Cancel"))
                .build();
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onDialogAction(String id, boolean isOk, Serializable serializable) {
        // Only OK on this dialog refreshes the home page and leaves; Cancel keeps the user in the
        // poll.
        if ("dialog".equals(id) && isOk) {
            broadcastRefresh();
            finish();
        }
    }

    private void broadcastRefresh() {
        // Tells the home page, through a local broadcast, to reload its content.
        final Intent intent = new Intent(HomePageFragment.updateHomePageAction);
        intent.putExtra("refresh", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastPollProgress() {
        final Intent intent = new Intent("update-poll");
        // Sends the course card that SavePollTask parsed. It is used only for polls that are
        // neither standalone nor opened from feeds.
        intent.putExtra("pollProgressObject", poll.getCourseCard());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastStandalonePollStatus(QuizSummary status) {
        final Intent intent = new Intent("update-standalone-poll");
        intent.putExtra("pollStatus", status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void refreshStartFragment() {
        // The start page may already be gone, for example after Start was pressed or when results
        // are shown, so a missing fragment is skipped.
        PollDetailFragment start = (PollDetailFragment) getSupportFragmentManager().findFragmentByTag("pollStart");
        if (start != null)
            start.enableStart();
    }

    /**
     * Finds the first question without any answer so it can directly redirect to it after review.
     * @return The index of the first unanswered question
     */
    private int firstUnansweredIndex() {
        // With no answers recorded, the first question is returned.
        if (poll.getAnswers() == null)
            return 0;
        for (int i = 0; i < poll.getQuestions().size(); i++) {
            boolean isAnswered = false;
            for (int j = 0; j < poll.getAnswers().getAnswers().size(); j++) {
                if (poll.getQuestions().get(i).getId() == poll.getAnswers().getAnswers().get(j).getId()) {
                    // A matching answer counts when it is a choice answer, or a text answer with
                    // non-empty text. For example, question ids [7, 8, 9] with answers {7: choice,
                    // 8: text ""} give 1. When every question is answered the result falls back to
                    // 0.
                    if (!poll.getAnswers().getAnswers().get(j).isSelected()
                            || !poll.getAnswers().getAnswers().get(j).getText().isEmpty())
                        isAnswered = true;
                }
            }
            if (!isAnswered)
                return i;
        }
        return 0;
    }

    private void loadAnswers(){
        // Despite the method's name, the GET returns the poll's questions, which LoadPollTask
        // stores on the poll.
        new LoadPollTask().execute(url + "?action=getPoll&pollId=" + poll.getId());
    }

    /**
     * Review mode means the answers are incomplete. That is the case when no answer list exists,
     * when the answer count differs from the question count, or when a free-text answer is empty.
     * For example, 4 questions with 4 answers, one of them text "", is still review mode.
     */
    private boolean isReviewMode() {
        if (poll.getAnswers() == null)
            return true;
        if (poll.getAnswers().getAnswers().size() != poll.getQuestions().size())
            return true;
        for (PollAnswer answer : poll.getAnswers().getAnswers())
            if (answer.isSelected() && answer.getText().equalsIgnoreCase(""))
                return true;
        return false;
    }

    public boolean isResultsShowing() {
        PollStatsFragment results = (PollStatsFragment) getSupportFragmentManager().findFragmentByTag("pollResults");
        // Looks the fragment up by tag, and it also requires it to be visible, so a detached or
        // hidden results fragment counts as not showing.
        return results != null && results.isVisible();
    }

    /**
     * Fetches and parses the questions off the main thread. A parse failure returns null, and
     * onPostExecute turns that into a network error.
     */
    private class LoadPollTask extends AsyncTask<String, Void, ArrayList<PollQuestion>> {

        protected ArrayList<PollQuestion> doInBackground(String... urls) {
            String response = ApiClient.INSTANCE.executeGet(Activity_Poll.this,urls[0], true);
            SchooxUtils.logDebug(response);
            try {
                return jsonParser.parsePollQuestions(new JSONObject(response));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(ArrayList<PollQuestion> answers) {
            if (answers == null) {
                SchooxUtils.showNetworkError(Activity_Poll.this);
            } else {
                // Stores the questions on the shared poll before enabling Start, so onStartClicked
                // always builds the pager from loaded questions.
                poll.setQuestions(answers);
                refreshStartFragment();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Posts the answer payload captured when the task was built. A response containing "Forbidden
     * Access", or any exception while parsing, yields null. While parsing, the task updates the
     * poll's mode and, for course polls, its course card on the background thread.
     */
    private class SavePollTask extends AsyncTask<String, Void, ArrayList<Question>> {

        private String payloadJson;

        SavePollTask(String payloadJson) {
            this.payloadJson = payloadJson;
        }

        protected ArrayList<Question> doInBackground(String... urls) {
            String response = ApiClient.INSTANCE.executePost(Activity_Poll.this, urls[0], 0, null, payloadJson, true);
            SchooxUtils.logDebug(response);
            if (response.contains("Forbidden Access"))
                return null;
            try {
                poll.setMode(jsonParser.parsePollParticipants(response));
                // Standalone polls not opened from feeds broadcast their parsed status and a
                // group-card update. Feed polls send nothing here. Course polls keep the parsed
                // course card for broadcastPollProgress.
                if (standalone || fromFeeds) {
                    if (!fromFeeds) {
                        broadcastStandalonePollStatus(jsonParser.parsePollStatus(response));
                        LocalBroadcastManager.getInstance(Activity_Poll.this).sendBroadcast(new Intent("updateGroupCard"));
                    }
                } else {
                    poll.setCourseCard(jsonParser.parseCourseStatus(response));
                }
                return jsonParser.parsePollResults(response);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(ArrayList<Question> answers) {
            // On failure the submit button is reset so the user can retry from the same overlay.
            if (answers == null) {
                SchooxUtils.showNetworkError(Activity_Poll.this);
                PollSubmitFragment submitFragment = (PollSubmitFragment) getSupportFragmentManager().findFragmentByTag("pollEnd");
                submitFragment.resetSubmitButton();
            }
            else {
                // On success the returned list is used only as a success signal. The overlay and
                // pager are removed, and then the flow either shows results for an anonymous poll
                // or refreshes home and finishes.
                setResult(Activity.RESULT_OK);
                if (!standalone && !fromFeeds)
                    broadcastPollProgress();
                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("pollEnd")).commit();
                fragmentContainer.setVisibility(View.GONE);
                pager.setVisibility(View.GONE);
                if (poll.isAnonymous()) {
                    bottomBar.setVisibility(View.GONE);
                    showResultsFragment();
                }
                else {
                    broadcastRefresh();
                    finish();
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
