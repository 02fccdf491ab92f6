/*
 * Shows the current question with a text field for a written answer. The answer is held in an
 * EssayResponse that is either new or a copy of the question's stored response, and is registered
 * with the activity. Across recreation that response is kept in the saved-state bundle under
 * "attempt". The field stays editable unless activity.isSubmitVisible() is false on a reviewable
 * exam. Each text change drives the submit button and, when the text is non-empty, the response
 * text.
 */
package core.schoox.exams;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import core.schoox.IntroVideoDialog;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

public class ExamCommentFragment extends Fragment {


    private Activity_ExamView activity;
    private TrueFalseQuestion question;
    private EssayResponse attempt;
    /**
     * As in ExamAnswersFragment, the question's comment, stored as the button's tag, goes to the
     * video dialog, with the current time as the fragment tag.
     */
    private View.OnClickListener videoClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            IntroVideoDialog dialog = IntroVideoDialog.newInstance((String) v.getTag(), SchooxUtils.translate("video"), true);
            dialog.show(getActivity().getSupportFragmentManager(), String.valueOf(System.currentTimeMillis()));
        }
    };

    /**
     * Casts the current question to TrueFalseQuestion and its response to EssayResponse, so both
     * must have those types at the current index. With no response, the submit button is shown.
     * With a copied response, the button stays visible only for status 3. In every case the button
     * ends up disabled until the text watcher enables it.
     */
    private void initAttemptState() {
        activity = (Activity_ExamView) getActivity();
        question = (TrueFalseQuestion) activity.getExam().getQuestions().get(activity.getCurrentIndex());

        if (question.getResponse() == null) {
            this.activity.submitButton.setVisibility(View.VISIBLE);
            attempt = new EssayResponse();
            activity.setAttempt(attempt);
        } else {
            // As in ExamAnswersFragment, the copy is passed to activity.setAttempt here.
            attempt = ((EssayResponse) question.getResponse()).copy();
            activity.setAttempt(attempt);
            if (attempt.getStatus() != 3) {
                activity.submitButton.setVisibility(View.INVISIBLE);
            } else
                activity.submitButton.setVisibility(View.VISIBLE);
        }

        activity.submitButton.setEnabled(false);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        super.onCreateView(inflater, container, savedState);
        // Starts true and is cleared only when submit is not visible on a reviewable exam. It
        // decides whether the text field can be edited.
        boolean isReviewable = true;
        setRetainInstance(true);
        // The restore path sets only activity, question and attempt, so the submit button's
        // visibility and enabled state stay as they were.
        if (savedState != null) {
            activity = (Activity_ExamView) getActivity();
            question = (TrueFalseQuestion) activity.getExam().getQuestions().get(activity.getCurrentIndex());
            attempt = (EssayResponse) savedState.getSerializable("attempt");
        } else
            initAttemptState();

        View rootView = inflater.inflate(LayoutIds.examCommentFragment, container, false);
        ImageView view = (ImageView) rootView.findViewById(ViewIds.hintButton);

        // A hint becomes the activity's help URL, and the button uses the activity's shared
        // helpListener.
        if (question.getHint() != null) {
            view.setVisibility(View.VISIBLE);
            activity.setHelpUrl(question.getHint());
            view.setOnClickListener(activity.helpListener);
        } else
            view.setVisibility(View.GONE);

        view = (ImageView) rootView.findViewById(ViewIds.videoButton);
        if (question.getComment() != null) {
            view.setVisibility(View.VISIBLE);
            view.setTag(question.getComment());
            view.setOnClickListener(videoClickListener);
        } else
            view.setVisibility(View.GONE);
        ((TextView) rootView.findViewById(ViewIds.questionNumber)).setText(String.valueOf((1 + activity.getCurrentIndex())));
        // The question number above is the index plus one; the question text uses the app typeface
        // and is set as linked HTML.
        final TextView tQuestion = (TextView) rootView.findViewById(ViewIds.questionText);
        tQuestion.setTypeface(SchooxUtils.typeface);

        SchooxUtils.setHtmlTextLinked(tQuestion, question.getText());

        final TextView ansett = (TextView) rootView.findViewById(ViewIds.answersLabel);
        ansett.setText(SchooxUtils.translate("Answers"));
        ansett.setTypeface(SchooxUtils.typeface, Typeface.BOLD);

        if (!activity.isSubmitVisible() && activity.getExam().isReviewable()) {
            isReviewable = false;
        }

        final EditText et = (EditText) rootView.findViewById(ViewIds.answerInput);
        et.setActivated(isReviewable);
        et.setEnabled(isReviewable);
        // The stored text is filled in before the watcher is attached at the next step, so
        // restoring it neither shows nor enables the submit button.
        if (attempt.getText() != null)
            et.setText(attempt.getText());
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A non-empty field shows and enables submit and copies the text into the attempt.
                // An empty field only hides and disables submit, without writing to the attempt.
                if (s.length() > 0) {
                    activity.submitButton.setVisibility(View.VISIBLE);
                    activity.submitButton.setEnabled(true);
                    attempt.setText(s.toString());
                } else {
                    activity.submitButton.setVisibility(View.INVISIBLE);
                    activity.submitButton.setEnabled(false);
                }
            }
        });

        return rootView;
    }

    /**
     * Saves the working response under the key that onCreateView reads back.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("attempt", attempt);
    }
}
