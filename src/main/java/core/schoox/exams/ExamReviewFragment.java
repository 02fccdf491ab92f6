/*
 * Shows a choice question as a ListFragment: a header with the question number, the text and
 * optional help and video buttons, followed by the answers through ExamQuestionAdapter. The
 * TrueFalseResponse attempt comes from loadAttempt on a first build or from the saved bundle on a
 * rebuild, and onSaveInstanceState saves it again.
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

import core.schoox.Ids;
import core.schoox.Layouts;
import core.schoox.IntroVideoDialog;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;

public class ExamReviewFragment extends androidx.fragment.app.ListFragment {
    private TrueFalseResponse attempt;
    private Activity_ExamView examActivity;
    private TrueFalseQuestion question;
    ListView listView;

    private View.OnClickListener videoClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            IntroVideoDialog.newInstance((String) v.getTag(), SchooxUtils.translate("video"), true).show(getActivity().getSupportFragmentManager(), String.valueOf(System.currentTimeMillis()));
        }
    };

    /**
     * The help button is shown only when there is a hint, which also becomes the activity's help
     * URL; the video button is shown only when there is a comment, which its tag carries for
     * videoClickListener.
     */
    private View createHeaderView(LayoutInflater layoutInflater) {
        View header = layoutInflater.inflate(Layouts.choice_question_header, null);
        ((TextView) header.findViewById(Ids.question_number)).setText(String.valueOf(this.examActivity.getCurrentIndex() + 1));
        TextView questionText = (TextView) header.findViewById(Ids.question_text);
        questionText.setTypeface(SchooxUtils.typeface);
        SchooxUtils.setFormattedText(questionText, this.question.getText());
        TextView answersLabel = (TextView) header.findViewById(Ids.answers_label);
        answersLabel.setText(SchooxUtils.translate("Answers"));
        answersLabel.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        ImageView helpButton = (ImageView) header.findViewById(Ids.help_button);
        if (this.question.getHint() != null) {
            helpButton.setVisibility(View.VISIBLE);
            this.examActivity.setHelpUrl(this.question.getHint());
            helpButton.setOnClickListener(this.examActivity.helpListener);
        } else {
            helpButton.setVisibility(View.GONE);
        }
        ImageView videoButton = (ImageView) header.findViewById(Ids.video_button);
        if (this.question.getComment() != null) {
            videoButton.setVisibility(View.VISIBLE);
            videoButton.setTag(this.question.getComment());
            videoButton.setOnClickListener(this.videoClickListener);
        } else {
            videoButton.setVisibility(View.GONE);
        }
        return header;
    }

    /**
     * A missing stored response starts an empty attempt with submit visible; otherwise a copy
     * becomes the working attempt, and submit stays visible only for status 3. The button is
     * disabled in both cases.
     */
    private void loadAttempt() {
        this.examActivity = (Activity_ExamView) getActivity();
        this.question = (TrueFalseQuestion) this.examActivity.getExam().getQuestions().get(this.examActivity.getCurrentIndex());
        if (this.question.getResponse() == null) {
            this.examActivity.submitButton.setVisibility(View.VISIBLE);
            this.attempt = new TrueFalseResponse();
            this.examActivity.setAttempt(this.attempt);
        } else {
            this.attempt = ((TrueFalseResponse) this.question.getResponse()).copy();
            if (this.attempt.getStatus() != 3) {
                this.examActivity.submitButton.setVisibility(View.INVISIBLE);
            } else {
                this.examActivity.submitButton.setVisibility(View.VISIBLE);
            }
        }
        this.examActivity.submitButton.setEnabled(false);
    }

    /**
     * Creates and keeps an empty response on first use, so later calls return the same object.
     */
    public TrueFalseResponse getAttempt() {
        if (this.attempt == null) {
            this.attempt = new TrueFalseResponse();
        }
        return this.attempt;
    }

    public Activity_ExamView getExamActivity() {
        return this.examActivity;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        setRetainInstance(true);
        // On a rebuild the attempt comes from the bundle and loadAttempt is skipped, so the submit
        // button keeps its current state.
        if (bundle != null) {
            this.examActivity = (Activity_ExamView) getActivity();
            this.question = (TrueFalseQuestion) this.examActivity.getExam().getQuestions().get(this.examActivity.getCurrentIndex());
            this.attempt = (TrueFalseResponse) bundle.getSerializable("attempt");
        } else {
            loadAttempt();
        }
        View rootView = layoutInflater.inflate(Layouts.choice_question, viewGroup, false);
        this.listView = (ListView) rootView.findViewById(android.R.id.list);
        View header = createHeaderView(layoutInflater);
        this.listView.addHeaderView(header, null, false);
        // Answers are editable while submit is visible or while the exam does not lock answers;
        // the question's skipped flag is also passed to the adapter.
        ExamQuestionAdapter examQuestionAdapter = new ExamQuestionAdapter(this, this.examActivity, this.question.getAnswers(), this.examActivity.isSubmitVisible() || !this.examActivity.getExam().isAnswerLocked(), this.question.getSkipped());
        this.listView.setAdapter(examQuestionAdapter);
        this.listView.setTextFilterEnabled(true);
        // Hides the soft keyboard if another view still holds focus.
        View currentFocus = this.examActivity.getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) Application_Schoox.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        return rootView;
    }

    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putSerializable("attempt", this.attempt);
    }
}
