/*
 * Shows an ordering question as an expandable list, where tapping a child places that choice at
 * the tapped group's position. The attempt is a TrueFalseResponse whose list of selected indices
 * holds, for each position, the chosen answer index, or -1 for an empty slot. It comes from
 * loadAttempt, or from the saved bundle when the view is rebuilt, and is handed to the host
 * Activity_ExamView after every tap. The submit button is disabled when the view is built and
 * enabled once that list is as long as the question's answer list.
 */
package core.schoox.exams;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import core.schoox.Ids;
import core.schoox.Layouts;
import core.schoox.IntroVideoDialog;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;

import java.util.ArrayList;

public class ExamQuestionListFragment extends Fragment {
    /**
     * The working answer; onSaveInstanceState saves it under "attempt" and onCreateView reads it
     * back.
     */
    private TrueFalseResponse attempt;

    private Activity_ExamView examActivity;
    private TrueFalseQuestion question;
    private View.OnClickListener videoClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            IntroVideoDialog.newInstance((String) v.getTag(), SchooxUtils.translate("video"), true).show(getActivity().getSupportFragmentManager(), String.valueOf(System.currentTimeMillis()));
        }
    };

    /**
     * Resolves the activity and the current question. It then either starts an empty attempt with
     * a visible submit button, or uses a copy of the stored response and keeps submit visible only
     * for status 3.
     */
    private void loadAttempt() {
        this.examActivity = (Activity_ExamView) getActivity();
        this.question = (TrueFalseQuestion) this.examActivity.getExam().getQuestions().get(this.examActivity.getCurrentIndex());
        if (this.question.getResponse() == null) {
            this.examActivity.submitButton.setVisibility(View.VISIBLE);
            this.attempt = new TrueFalseResponse();
            this.examActivity.setAttempt(this.attempt);
            return;
        }
        this.attempt = ((TrueFalseResponse) this.question.getResponse()).copy();
        if (this.attempt.getStatus() != 3) {
            this.examActivity.submitButton.setVisibility(View.INVISIBLE);
        } else {
            this.examActivity.submitButton.setVisibility(View.VISIBLE);
        }
        this.examActivity.setAttempt(this.attempt);
    }

    /**
     * Never returns null, but a fresh response returned here is not kept in the field.
     */
    public TrueFalseResponse getAttempt() {
        return this.attempt == null ? new TrueFalseResponse() : this.attempt;
    }

    Activity_ExamView getExamActivity() {
        return this.examActivity;
    }

    /**
     * With a saved bundle, the attempt comes from the bundle and the submit button's visibility is
     * left as it is; otherwise loadAttempt sets both.
     */
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        setRetainInstance(true);
        if (bundle != null) {
            this.examActivity = (Activity_ExamView) getActivity();
            this.question = (TrueFalseQuestion) this.examActivity.getExam().getQuestions().get(this.examActivity.getCurrentIndex());
            this.attempt = (TrueFalseResponse) bundle.getSerializable("attempt");
        } else {
            loadAttempt();
        }
        View rootView = layoutInflater.inflate(Layouts.ordering_question, viewGroup, false);
        ExpandableListView expandableListView = (ExpandableListView) rootView.findViewById(Ids.choices_list);
        View header = layoutInflater.inflate(Layouts.ordering_question_header, null);
        expandableListView.addHeaderView(header, null, false);
        // The adapter receives this fragment together with the answers and the list.
        expandableListView.setAdapter(new ExpandableChoiceAdapter(this.examActivity.getApplicationContext(), this, this.question.getAnswers(), expandableListView));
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
        this.examActivity.submitButton.setEnabled(false);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                // An invisible submit button marks a question that was already answered. Taps are
                // ignored while the exam locks answers; otherwise a tap reopens the question by
                // showing submit.
                if (ExamQuestionListFragment.this.examActivity.submitButton.getVisibility() == View.INVISIBLE) {
                    if (ExamQuestionListFragment.this.examActivity.getExam().isAnswerLocked()) {
                        return false;
                    }
                    ExamQuestionListFragment.this.examActivity.submitButton.setVisibility(View.VISIBLE);
                }
                if (ExamQuestionListFragment.this.attempt == null) {
                    ExamQuestionListFragment.this.attempt = new TrueFalseResponse();
                }
                ExpandableChoiceAdapter.ChildViewHolder choiceHolder = (ExpandableChoiceAdapter.ChildViewHolder) view.getTag();
                ArrayList<Integer> arrayList;
                // A missing list is treated as empty.
                try {
                    arrayList = ExamQuestionListFragment.this.attempt.getSelectedIndices();
                } catch (NullPointerException e) {
                    arrayList = new ArrayList<>();
                }
                int choiceIndex = choiceHolder.optionIndex;
                // A choice already placed elsewhere leaves a -1 at its old position, so later
                // positions keep their indices; e.g. with [3,1,-1], choice 1 becomes [3,-1,-1].
                if (arrayList.contains(Integer.valueOf(choiceIndex))) {
                    int indexOf = arrayList.indexOf(Integer.valueOf(choiceIndex));
                    arrayList.remove(indexOf);
                    if (indexOf == arrayList.size()) {
                        arrayList.add(Integer.valueOf(-1));
                    } else {
                        arrayList.add(indexOf, Integer.valueOf(-1));
                    }
                }
                ExamQuestionListFragment.this.attempt.setSelectedIndices(arrayList);
                // A tap beyond the end of the list pads it with -1 up to the group and appends the
                // choice; e.g. [2,-1] with choice 0 in group 3 gives [2,-1,-1,0].
                if (groupPosition >= arrayList.size()) {
                    for (int size = arrayList.size(); size < groupPosition; size++) {
                        arrayList.add(Integer.valueOf(-1));
                    }
                    arrayList.add(Integer.valueOf(choiceIndex));
                    ExamQuestionListFragment.this.attempt.setSelectedIndices(arrayList);
                } else {
                    // Within the list, the group's entry is removed and insertSelection is called
                    // with the choice and that position.
                    ArrayList<Integer> selectedIndices = ExamQuestionListFragment.this.attempt.getSelectedIndices();
                    selectedIndices.remove(groupPosition);
                    ExamQuestionListFragment.this.attempt.setSelectedIndices(selectedIndices);
                    ExamQuestionListFragment.this.attempt.insertSelection(choiceIndex, groupPosition);
                }
                expandableListView.collapseGroup(groupPosition);
                ExamQuestionListFragment.this.examActivity.setAttempt(ExamQuestionListFragment.this.attempt);
                // The length check counts -1 slots too, so in the padding example four answers
                // enable submit once the list reaches four entries.
                if (!ExamQuestionListFragment.this.examActivity.submitButton.isEnabled() && ExamQuestionListFragment.this.attempt.getSelectedIndices().size() == ExamQuestionListFragment.this.question.getAnswers().size()) {
                    ExamQuestionListFragment.this.examActivity.submitButton.setEnabled(true);
                }
                return false;
            }
        });
        // Hides the soft keyboard if another view still holds focus.
        View currentFocus = this.examActivity.getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) Application_Schoox.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        return rootView;
    }

    /**
     * Saving the attempt lets onCreateView restore the order in progress after the fragment is
     * recreated.
     */
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putSerializable("attempt", this.attempt);
    }
}
