/*
 * Renders the activity's current question as a list of choices under a header that holds the
 * question number, its text, a hint button and an answers label, and tracks the picked choices in
 * a TrueFalseResponse. That response is either new or a copy of the question's stored one. It is
 * handed to the activity through setAttempt, and across recreation it travels through the
 * saved-state bundle under "attempt". The ChoiceListAdapter is given this fragment. toggleAnswer
 * changes the selected indices and drives the activity's submit button, which onCreateView leaves
 * disabled.
 */
package core.schoox.exams;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import core.schoox.IntroVideoDialog;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

public class ExamAnswersFragment extends androidx.fragment.app.ListFragment {

    ListView listView;
    private Activity_ExamView activity;
    private TrueFalseResponse attempt;
    private TrueFalseQuestion question;
    /**
     * Passes the string stored as the clicked view's tag (the question's comment, set in
     * onCreateView) to the video dialog. The current time serves as the fragment tag, so each show
     * gets its own tag.
     */
    private View.OnClickListener videoClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            IntroVideoDialog introVideoDialog = IntroVideoDialog.newInstance((String) v.getTag(), SchooxUtils.translate("video"), true);
            introVideoDialog.show(getActivity().getSupportFragmentManager(), String.valueOf(System.currentTimeMillis()));
        }
    };

    /**
     * Loads the current question from the activity's exam by the activity's current index and
     * prepares the attempt. With no stored response, a fresh one is made and the submit button is
     * shown. Otherwise a copy of the stored response is used, and the button stays visible only
     * when that copy has status 3.
     */
    private void loadAttemptState() {
        activity = (Activity_ExamView) getActivity();
        // The cast requires the question at the current index to be a TrueFalseQuestion; any other
        // type throws ClassCastException.
        question = (TrueFalseQuestion) activity.getExam().getQuestions().get(activity.getCurrentIndex());
        if (activity.getExam().getQuestions().get(activity.getCurrentIndex()).getResponse() == null) {
            this.activity.submitButton.setVisibility(View.VISIBLE);
            attempt = new TrueFalseResponse();
            activity.setAttempt(attempt);

        } else {
            attempt = ((TrueFalseResponse) question.getResponse()).copy();
            activity.setAttempt(attempt);
            if (attempt.getStatus() != 3) {
                activity.submitButton.setVisibility(View.INVISIBLE);
            } else
                activity.submitButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates an empty response on the first call when none was loaded, so this getter never
     * returns null.
     */
    public TrueFalseResponse getAttempt() {
        if (attempt == null)
            attempt = new TrueFalseResponse();

        return attempt;
    }

    /**
     * Toggles one choice in the attempt's selected indices. When the submit button is hidden, a
     * reviewable exam ignores the tap entirely. A non-reviewable exam instead shows and enables
     * the button and then goes on with the toggle.
     */
    protected void toggleAnswer(View v, int position) {
        if (activity.submitButton.getVisibility() == View.INVISIBLE) {
            if (activity.getExam().isReviewable()) {
                return;
            } else {
                activity.submitButton.setVisibility(View.VISIBLE);
                activity.submitButton.setEnabled(true);
            }
        }

        // The list holds Integer values, so indexOf turns the position into its slot before
        // remove(int) drops it. For example, with [0, 2] selected, tapping 2 gives indexOf 1 and
        // leaves [0]. A position that is not in the list is appended instead.
        if (attempt.getSelectedIndices().contains(position)) {
            if (attempt.getSelectedIndices().contains(position))
                attempt.getSelectedIndices().remove(attempt.getSelectedIndices().indexOf(position));
        } else if (!attempt.getSelectedIndices().contains(position))
            attempt.getSelectedIndices().add(position);

        // Enables submit once at least one choice is selected. Removing the last choice does not
        // disable it again.
        if (!activity.submitButton.isEnabled())
            if (attempt.getSelectedIndices().size() > 0)
                activity.submitButton.setEnabled(true);
    }

    /**
     * Restores the attempt from the bundle when the fragment is recreated, and otherwise loads it
     * from the activity; then it builds the list, fills the header and wires the buttons. The
     * restore path sets only activity, question and attempt, and leaves the activity's attempt and
     * the submit button's visibility as they are. setRetainInstance keeps this fragment instance
     * across configuration changes.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        super.onCreateView(inflater, container, savedState);
        setRetainInstance(true);
        View rootView;
        if (savedState != null) {
            activity = (Activity_ExamView) getActivity();
            question = (TrueFalseQuestion) activity.getExam().getQuestions().get(activity.getCurrentIndex());
            attempt = (TrueFalseResponse) savedState.getSerializable("attempt");
        } else
            loadAttemptState();
        rootView = inflater.inflate(LayoutIds.examAnswersFragment, container, false);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        // Despite the variable's name, this view is added as a list header. Passing false as
        // isSelectable keeps taps on it from acting as a choice. The header shows the question
        // number as the index plus one, so index 0 shows 1.
        View footerView = inflater.inflate(LayoutIds.examQuestionHeader, null);
        listView.addHeaderView(footerView, null, false);
        // The adapter receives this fragment, the activity, the question's answers and its skipped
        // value.
        listView.setAdapter(new ChoiceListAdapter(this, activity, question.getAnswers(), question.getSkipped()));
        listView.setTextFilterEnabled(true);

        ((TextView) footerView.findViewById(ViewIds.questionNumber)).setText(String.valueOf((1 + activity.getCurrentIndex())));

        SchooxUtils.setHtmlTextLinked(((TextView) footerView.findViewById(ViewIds.questionText)), question.getText());

        TextView tQuestion = (TextView) footerView.findViewById(ViewIds.answersLabel);
        tQuestion.setText(SchooxUtils.translate("Answers"));
        tQuestion.setTypeface(SchooxUtils.typeface, Typeface.BOLD);

        ImageView view = (ImageView) footerView.findViewById(ViewIds.hintButton);
        // When a hint exists, it becomes the activity's help URL and the button uses the
        // activity's shared helpListener.
        if (question.getHint() != null) {
            view.setVisibility(View.VISIBLE);
            activity.setHelpUrl(question.getHint());
            view.setOnClickListener(activity.helpListener);
        } else
            view.setVisibility(View.GONE);

        // The video button sits in the root layout, not in the header. The question's comment is
        // stored as its tag for videoClickListener to read.
        view = (ImageView) rootView.findViewById(ViewIds.videoButton);
        if (question.getComment() != null) {
            view.setVisibility(View.VISIBLE);
            view.setTag(question.getComment());
            view.setOnClickListener(videoClickListener);
        } else
            view.setVisibility(View.GONE);

        // Submit starts disabled for every newly created view; toggleAnswer enables it again.
        activity.submitButton.setEnabled(false);
        // Hides the soft keyboard for whatever view currently has focus, if any.
        View v = activity.getCurrentFocus();
        if (v != null) {
            final InputMethodManager imm = (InputMethodManager) Application_Schoox.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        return rootView;
    }

    /**
     * Saves the working attempt under the same key that onCreateView reads it back from.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("attempt", attempt);
    }
}
