/*
 * Builds the screen shown after the last exam question inside Activity_ExamView, hiding the
 * activity's previous and next buttons and reading the exam through the host activity. When
 * questions were skipped it shows a styled sentence with a go back link; the link moves the
 * activity to the first question with no response or with status 3 or 4, shows the activity's
 * submit button and reopens a question. The fragment's own submit button logs an analytics event
 * and asks the activity for the results screen. onStart hides the activity's submit button again
 * each time the fragment starts.
 */
package core.schoox.exams;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.Serializable;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AnalyticsLogger;
import core.schoox.utils.SchooxUtils;

public class ExamEndFragment extends Fragment implements AlertDialogFragment.OnDialogListener {
    ImageView endImage;
    /**
     * Set in onCreateView by casting getActivity(), so this fragment works only when hosted by
     * Activity_ExamView; the click listeners read the exam through it.
     */
    Activity_ExamView examActivity;
    Typeface typeface;
    private View rootView;

    @Override
    public void onDialogAction(String tag, boolean action, Serializable data) {
        if ("SchooxAlertDialogFragment".equals(tag) && !action) {

        }
    }

    /**
     * Looks the view up in rootView, so it is valid only after onCreateView has inflated the
     * layout. It applies the shared typeface, 16sp and black; callers change size or colour
     * afterwards, as the skipped count does with 21sp and red.
     */
    public TextView findStyledTextView(int id) {
        TextView tv = (TextView) rootView.findViewById(id);
        tv.setTypeface(typeface);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(Color.BLACK);
        return tv;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setRetainInstance(true);
        examActivity = (Activity_ExamView) getActivity();

        rootView = inflater.inflate(LayoutIds.fragment_exam_end, container, false);

        endImage = (ImageView) rootView.findViewById(ViewIds.end_image);

        // A failed image load can raise an Error such as OutOfMemoryError, which the Exception
        // clause would not catch. Either way it is logged and the rest of the screen is still
        // built.
        try {
            endImage.setImageResource(DrawableIds.exam_end);
        } catch (Error o) {
            SchooxUtils.logDebug(o.toString());
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }

        endImage.setVisibility(View.INVISIBLE);

        // The end screen comes after the last question, so stepping forward or back through the
        // activity buttons is disabled here.
        examActivity.nextButton.setVisibility(View.INVISIBLE);
        examActivity.prevButton.setVisibility(View.INVISIBLE);

        TextView textMessage = (TextView) rootView.findViewById(ViewIds.message_text);
        textMessage.setTypeface(typeface);
        textMessage.setText(SchooxUtils.translate("You have reached the end of the exam."));

        LinearLayout skippedlayout = (LinearLayout) rootView.findViewById(ViewIds.skipped_layout);

        // With no skipped questions the block is INVISIBLE rather than GONE, so it still keeps its
        // place in the layout.
        if (examActivity.getExam().getSkippedCount() == 0) {
            skippedlayout.setVisibility(View.INVISIBLE);
        } else {
            skippedlayout.setVisibility(View.VISIBLE);

            findStyledTextView(ViewIds.skipped_label).setText(SchooxUtils.translate("You have skipped"));

            TextView textViewSkipped = findStyledTextView(ViewIds.skipped_count);
            textViewSkipped.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
            textViewSkipped.setTextColor(Color.rgb(220, 41, 41));
            textViewSkipped.setText(String.valueOf(examActivity.getExam().getSkippedCount()));

            findStyledTextView(ViewIds.questions_label).setText(SchooxUtils.translate("question(s)!"));
            findStyledTextView(ViewIds.you_can_label).setText(SchooxUtils.translate("You can "));

            TextView clickHere = findStyledTextView(ViewIds.go_back_link);
            clickHere.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);

            clickHere.setTextColor(getResources().getColor(ColorIds.link_color));
            clickHere.setText(SchooxUtils.translate(" go back "));
            clickHere.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Go-back mode is set before the current index changes and openQuestion runs.
                    examActivity.setGoBackMode(true);
                    // jump to the first question without an answer or with status 3 or 4
                    for (int i = 0; i < examActivity.getExam().getQuestions().size(); i++)
                        if (examActivity.getExam().getQuestions().get(i).getResponse() == null || examActivity.getExam().getQuestions().get(i).getResponse().getStatus() == 3 || examActivity.getExam().getQuestions().get(i).getResponse().getStatus() == 4) {
                            // break keeps the first match: with null responses at indexes 2 and 5
                            // the index becomes 2. If no question matches, the current index is
                            // left as it was.
                            examActivity.setCurrentIndex(i);
                            break;
                        }
                    // Makes the activity's submit button visible so the exam can be submitted from
                    // the question view; onStart hides it again when this screen starts.
                    examActivity.submitButton.setVisibility(View.VISIBLE);
                    examActivity.openQuestion(false, false, -1);
                }
            });

            findStyledTextView(ViewIds.now_and_label).setText(SchooxUtils.translate("now and "));
            findStyledTextView(ViewIds.give_answers_label).setText(SchooxUtils.translate("give your answer(s)"));
        }

        Button submitButton = (Button) rootView.findViewById(ViewIds.submit_exam_button);
        submitButton.setText(SchooxUtils.translate("Submit Exam"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsLogger.logCategoryEvent("course card", "exam", "complete");
                examActivity.showResultsScreen();

            }
        });

        // The submit button is removed only when both hold: for example, 2 skipped questions and
        // canSubmitWithSkipped() false hide it, so the only way forward is the go back link. With
        // 0 skipped it always shows.
        if (examActivity.getExam().getSkippedCount() != 0 && !examActivity.getExam().canSubmitWithSkipped()) {
            submitButton.setVisibility(View.GONE);
        } else {
            submitButton.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start of this fragment, so a submit button left visible by the go back
        // path is hidden whenever the end screen is shown again.
        examActivity.submitButton.setVisibility(View.INVISIBLE);
    }

}
