/*
 * Shows the true/false question at the host exam activity's current index as two toggle buttons
 * and keeps the activity's attempt and submit button in step with the selection. Each button's tag
 * string, such as "true-checked" or "false-unchecked", records its state, and one shared click
 * listener reads it: selecting a button builds a new TrueFalseResponse holding 0 for the first
 * answer or 1 for the second and passes it to the activity, while tapping the selected button
 * again passes an empty one. The starting selection comes from the question's stored response or,
 * after recreation, from the bundle key "attempt", which onSaveInstanceState writes.
 */
package core.schoox.exams;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import core.schoox.DrawableIds;
import core.schoox.IntroVideoDialog;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.Random;

public class TrueFalseQuestionFragment extends Fragment {

    /**
     * The host, cast from getActivity in both setup paths; any other host type throws
     * ClassCastException.
     */
    private Activity_ExamView activity;
    /**
     * The selection currently shown; it is replaced on every tap and is what gets saved to the
     * bundle.
     */
    private QuestionState response;
    private TrueFalseQuestion question;
    /**
     * Static, so all instances share it; it is set in onCreateView before any size is converted,
     * and dpToPx returns 0 until then.
     */
    private static float screenDensity;

    public int dpToPx(int dp) {
        // Truncates toward zero: 23 dp at density 2.625 gives 60.375, stored as 60 px.
        return (int)(dp * screenDensity);
    }

    private void loadAttemptState() {
        // Used on first creation only; the question at the current index must be a
        // TrueFalseQuestion or the cast throws.
        activity = (Activity_ExamView) getActivity();
        question = (TrueFalseQuestion) activity.getExam().getQuestions().get(activity.getCurrentIndex());
        BaseQuestion q = activity.getExam().getQuestions().get(activity.getCurrentIndex());
        QuestionState attempt = q.getResponse();
        // No stored response yet: an empty one is registered with the activity and submit is
        // shown, though onCreateView disables it until a choice is made.
        if (attempt == null) {
            activity.submitButton.setVisibility(View.VISIBLE);
            TrueFalseResponse trueFalseResponse = new TrueFalseResponse();
            response = trueFalseResponse;
            activity.setAttempt(trueFalseResponse);
        } else {
            // Works on a copy with its own index list, so the question's stored response is not
            // shared with this screen. Status 3 shows submit; every other status hides it, which
            // lets taps below reveal it only for unlocked exams.
            response = ((TrueFalseResponse) question.getResponse()).copy();
            int status = response.getStatus();
            if (status ==3) {
                activity.submitButton.setVisibility(View.VISIBLE);
            }
            else {
                activity.submitButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    private View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The comment's URL, put into the tag at setup, is what the dialog plays; the current
            // time gives each dialog a distinct fragment tag.
            String videoUrl = (String) view.getTag();
            String title = SchooxUtils.translate("video");
            IntroVideoDialog.newInstance(videoUrl, title, true).show(getActivity().getSupportFragmentManager(), String.valueOf(System.currentTimeMillis()));
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Keeps this instance, with its fields, across activity recreation.
        setRetainInstance(true);
        if (savedInstanceState != null) {
            activity = (Activity_ExamView) getActivity();
            question = (TrueFalseQuestion) activity.getExam().getQuestions().get(activity.getCurrentIndex());
            // The restore path reads the selection from the bundle instead of the question and
            // leaves submit visibility as it was; the value may be null if none was saved.
            response = (QuestionState) savedInstanceState.getSerializable("attempt");
        }
        else {
            loadAttemptState();
        }

        screenDensity = getResources().getDisplayMetrics().density;

        View view = inflater.inflate(LayoutIds.true_false_question, container, false);

        ImageView hint = (ImageView) view.findViewById(ViewIds.hint_button);
        // The hint is handed to the activity as its help URL and the activity's own listener
        // handles the tap; with no hint the icon takes no space.
        if(question.getHint() != null) {
            hint.setVisibility(View.VISIBLE);
            activity.setHelpUrl(question.getHint());
            hint.setOnClickListener(activity.helpListener);
        } else {
            hint.setVisibility(View.GONE);
        }

        ImageView comment = (ImageView) view.findViewById(ViewIds.comment_button);
        if(question.getComment() != null) {
            comment.setVisibility(View.VISIBLE);
            comment.setTag(question.getComment());
            comment.setOnClickListener(videoClickListener);
        } else {
            comment.setVisibility(View.GONE);
        }

        TextView qnumber = (TextView) view.findViewById(ViewIds.question_number);
        int qindex = activity.getCurrentIndex();
        // Indices are zero-based, so the question at index 2 is labelled 3.
        ++qindex;
        qnumber.setText(String.valueOf(qindex));

        TextView qtext = (TextView) view.findViewById(ViewIds.question_text);
        qtext.setTypeface(SchooxUtils.typeface);
        SchooxUtils.setHtmlTextLinked(qtext, question.getText());

        TextView answers = (TextView) view.findViewById(ViewIds.answers_label);
        answers.setText(SchooxUtils.translate("Answers"));
        answers.setTypeface(SchooxUtils.typeface, Typeface.BOLD);

        Button btnTrue = (Button) view.findViewById(ViewIds.true_button);
        btnTrue.setTypeface(SchooxUtils.typeface);
        // These tags are the only selection state the click listener reads; they are set again
        // below together with the unchecked look.
        btnTrue.setTag("true-unchecked");
        btnTrue.setText(SchooxUtils.translate("True"));

        Button btnFalse = (Button) view.findViewById(ViewIds.false_button);
        btnFalse.setTypeface(SchooxUtils.typeface);
        btnFalse.setTag("false-unchecked");
        btnFalse.setText(SchooxUtils.translate("False"));

        // The answers list must hold at least two ChoiceOption items: item 0 labels the true
        // button and matches selection index 0, item 1 the false button and index 1.
        String strTrue = ((ChoiceOption)question.getAnswers().get(0)).getText();
        String strFalse = ((ChoiceOption)question.getAnswers().get(1)).getText();
        SchooxUtils.setHtmlButton(btnTrue, strTrue);
        SchooxUtils.setHtmlButton(btnFalse, strFalse);

        final Drawable drawable_yes = getActivity().getResources().getDrawable(DrawableIds.checkbox_checked);
        // setCompoundDrawables draws with the bounds as set, so both icons need a 23 dp square
        // first; the same two drawables are shared by both buttons.
        drawable_yes.setBounds(0, 0,  dpToPx(23), dpToPx(23));

        final Drawable drawable_no = getActivity().getResources().getDrawable(DrawableIds.checkbox_unchecked);
        drawable_no.setBounds(0, 0,  dpToPx(23), dpToPx(23));

        btnTrue.setCompoundDrawables(drawable_no, null, null, null);
        int layoutId = DrawableIds.answer_background;
        btnTrue.setBackgroundResource(layoutId);
        btnTrue.setTag("true-unchecked");

        btnFalse.setCompoundDrawables(drawable_no, null, null, null);
        btnFalse.setBackgroundResource(layoutId);
        btnFalse.setTag("false-unchecked");

        int axis = LinearLayout.HORIZONTAL;
        LinearLayout linearButtons = (LinearLayout) view.findViewById(ViewIds.answers_layout);
        // On phones, an answer text longer than 8 characters stacks the buttons; e.g. "Correct"
        // (7) and "Incorrect" (9) switch to vertical. Tablets keep the layout's orientation.
        if (!SchooxUtils.isTablet(getActivity())) {
            if (strTrue.length() > 8 || strFalse.length() > 8) {
                axis = LinearLayout.VERTICAL;
                linearButtons.setOrientation(axis);
            }
        }

        // Submit stays disabled until a selection is made. Restoring a selection re-enables
        // it through performClick.
        activity.submitButton.setEnabled(false);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit is hidden only for a stored response whose status is not 3; then a locked
                // exam ignores the tap entirely, while an unlocked one shows submit and goes on.
                if (activity.submitButton.getVisibility() == View.INVISIBLE) {
                    if(activity.getExam().isLocked())
                        return;
                    activity.submitButton.setVisibility(View.VISIBLE);
                }
                Button clickedButton = (Button) view;

                // "unchecked" contains "checked", so the unchecked test must come first; swapping
                // the two branches would treat every tap as a deselect.
                if (((String)clickedButton.getTag()).contains("true")) {
                    if (((String)clickedButton.getTag()).contains("unchecked")) {
                        // Selecting true: a fresh response holding [0] becomes the activity's
                        // attempt and enables submit, and the false button is reset so at most one
                        // stays selected.
                        ArrayList<Integer> selectionArray = new ArrayList<Integer>();
                        selectionArray.add(0);
                        TrueFalseResponse a = new TrueFalseResponse();
                        a.setSelectedIndices(selectionArray);
                        activity.setAttempt(a);
                        response = a;
                        activity.submitButton.setEnabled(true);
                        clickedButton.setCompoundDrawables(drawable_yes, null, null, null);
                        clickedButton.setBackgroundResource(DrawableIds.answer_background_selected);
                        clickedButton.setTag("true-checked");

                        btnFalse.setCompoundDrawables(drawable_no, null, null, null);
                        btnFalse.setBackgroundResource(DrawableIds.answer_background);
                        btnFalse.setTag("false-unchecked");
                    }
                    else if (((String)clickedButton.getTag()).contains("checked")) {
                        // Tapping the selected button clears the choice with an empty response and
                        // disables submit again.
                        ArrayList<Integer> selectionArray = new ArrayList<Integer>();
                        TrueFalseResponse a = new TrueFalseResponse();
                        a.setSelectedIndices(selectionArray);
                        activity.setAttempt(a);
                        response = a;

                        activity.submitButton.setEnabled(false);
                        clickedButton.setCompoundDrawables(drawable_no, null, null, null);
                        clickedButton.setBackgroundResource(DrawableIds.answer_background);
                        clickedButton.setTag("true-unchecked");
                    }
                }
                else {
                    if (((String)clickedButton.getTag()).contains("unchecked")) {
                        ArrayList<Integer> selectionArray = new ArrayList<Integer>();
                        // Same as the true branch, with index 1 for the second answer.
                        selectionArray.add(1);
                        TrueFalseResponse a = new TrueFalseResponse();
                        a.setSelectedIndices(selectionArray);
                        activity.setAttempt(a);
                        response = a;
                        activity.submitButton.setEnabled(true);
                        clickedButton.setCompoundDrawables(drawable_yes, null, null, null);
                        clickedButton.setBackgroundResource(DrawableIds.answer_background_selected);
                        clickedButton.setTag("false-checked");

                        btnTrue.setCompoundDrawables(drawable_no, null, null, null);
                        btnTrue.setBackgroundResource(DrawableIds.answer_background);
                        btnTrue.setTag("true-unchecked");
                    }
                    else if (((String)clickedButton.getTag()).contains("checked")) {
                        ArrayList<Integer> selectionArray = new ArrayList<Integer>();
                        TrueFalseResponse a = new TrueFalseResponse();
                        a.setSelectedIndices(selectionArray);
                        activity.setAttempt(a);
                        response = a;
                        activity.submitButton.setEnabled(false);
                        clickedButton.setCompoundDrawables(drawable_no, null, null, null);
                        clickedButton.setBackgroundResource(DrawableIds.answer_background);
                        clickedButton.setTag("false-unchecked");
                    }

                }

            }
        };

        btnTrue.setOnClickListener(listener);
        btnFalse.setOnClickListener(listener);

        // Restores the saved selection. Each index first goes through performClick, which
        // registers the attempt and enables submit, and then the visuals are set again. Submit
        // visibility is kept as it was.
        if (response != null) {
            if (((TrueFalseResponse) response).getSelectedIndices().size() > 0) {
                int n = ((TrueFalseResponse) response).getSelectedIndices().get(0);
                int submitVisibility = activity.submitButton.getVisibility();
                // If the exam is locked and submit hidden, performClick returns early without
                // registering anything, so the explicit visuals below are what still show the
                // saved choice.
                if (n == 0) {
                    btnTrue.performClick();
                    btnTrue.setCompoundDrawables(drawable_yes, null, null, null);
                    btnTrue.setBackgroundResource(DrawableIds.answer_background_selected);
                    btnTrue.setTag("true-checked");

                    btnFalse.setCompoundDrawables(drawable_no, null, null, null);
                    btnFalse.setBackgroundResource(layoutId);
                    btnFalse.setTag("false-unchecked");
                }
                else if (n == 1) {
                    btnFalse.performClick();
                    btnFalse.setCompoundDrawables(drawable_yes, null, null, null);
                    btnFalse.setBackgroundResource(DrawableIds.answer_background_selected);
                    btnFalse.setTag("false-checked");

                    btnTrue.setCompoundDrawables(drawable_no, null, null, null);
                    btnTrue.setBackgroundResource(layoutId);
                    btnTrue.setTag("true-unchecked");
                }
                activity.submitButton.setVisibility(submitVisibility);
            }
        }

        // Skipped questions get a random button order each time the view is built; the seed is the
        // current nanosecond time.
        boolean isSkippedQ = question.getSkipped();
        if(isSkippedQ){
            Random r = new Random(System.nanoTime());
            int choice = r.nextInt(2);
            // Removes everything in the answers layout and re-adds the two buttons; choice 1 keeps
            // true first, choice 0 puts false first.
            linearButtons.removeAllViews();
            Button first = btnTrue;
            Button second = btnFalse;
            if(choice == 1){
                linearButtons.addView(first);
                linearButtons.addView(second);
            } else {
                linearButtons.addView(second);
                linearButtons.addView(first);
            }
        }

        // Hides any soft keyboard still open for the focused view when this question appears.
        View v = activity.getCurrentFocus();
        if(v != null) {
            InputMethodManager imm = (InputMethodManager)Application_Schoox.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key the restore path in onCreateView reads; a null response is stored
        // as null.
        outState.putSerializable("attempt", response);
    }

}
