/*
 * Shows an exam attempt's result and submits it to the server. onCreateView ends the attempt and
 * stops the activity timer, computes the score shown as a percentage and in points, and compares
 * it with the passing points. It records pass or fail on the section and shows or hides the score
 * views according to the exam's settings. The submission is then posted only on the first
 * creation, not on recreation. SubmitExamTask posts the JSON, queues it offline if the post
 * returns null, and then always starts ExamProgressSyncTask. haveResult and resultsViewed survive
 * recreation through the saved state bundle.
 */
package core.schoox.exams;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ApiClient;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.InfoDialog;
import core.schoox.utils.OfflineRequestQueue;
import core.schoox.utils.SchooxUtils;

public class ExamResultFragment extends CategoryFragment {
    /**
     * Static, and reassigned on each onCreateView; the click listener and SubmitExamTask read the
     * exam through it.
     */
    private static Activity_ExamView examActivity;
    String submitUrl;
    private Button viewResultsButton;
    private boolean haveResult = false;
    /**
     * Set once results were opened on an exam that allows a single viewing; it keeps the View
     * results button hidden after recreation.
     */
    private boolean resultsViewed = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setRetainInstance(true);
        examActivity = (Activity_ExamView) getActivity();
        // The attempt is finished and the timer stopped before any score is read or submitted.
        examActivity.finishAttempt();

        View rootView = inflater.inflate(LayoutIds.fragment_exam_result, container, false);

        examActivity.timer.stop();

        examActivity.nextButton.setVisibility(View.INVISIBLE);
        ((ImageView) rootView.findViewById(ViewIds.exam_image)).setVisibility(View.INVISIBLE);

        TextView textViewPass = (TextView) rootView.findViewById(ViewIds.passing_score_label);
        textViewPass.setTypeface(SchooxUtils.typeface);
        textViewPass.setText(SchooxUtils.translate("Passing Score:"));

        TextView textYourScore = (TextView) rootView.findViewById(ViewIds.your_score_label);
        textYourScore.setTypeface(SchooxUtils.typeface);
        textYourScore.setText(SchooxUtils.translate("Your Score:"));

        TextView textHeader = (TextView) rootView.findViewById(ViewIds.result_header);
        textHeader.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        textHeader.setText(SchooxUtils.translate("Result"));

        TextView textScore = (TextView) rootView.findViewById(ViewIds.score_value);
        textScore.setTypeface(SchooxUtils.typeface, Typeface.BOLD);

        int totalScore = examActivity.getExam().getSection().getTotalPoints();
        int score = examActivity.getExam().getSection().getScore() + examActivity.getExam().getSection().getExtraPoints();
        {
            // Extra points count towards the displayed score. With score 7 and total 9: 700 / 9 =
            // 77.77, floored to 77, and 77 × 10 × 0.1 formats with "%.0f" as "77%".
            float percentage = (float) Math.floor((float) ((double) score * 100.0f / (double) totalScore));
            Float scoreF = Float.valueOf((float) (percentage * 10f * 0.1));

            // When score is 0 the text is 0%, even if totalScore is also 0 and the division gives
            // NaN.
            textScore.setText(String.format("%.0f", (score == 0) ? 0 : scoreF) + "%");
        }

        viewResultsButton = (Button) rootView.findViewById(ViewIds.view_results_button);
        viewResultsButton.setTypeface(SchooxUtils.typeface);
        viewResultsButton.setText(SchooxUtils.translate("View results"));
        viewResultsButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // On a view-once exam the first click hides the button and sets resultsViewed, but
                // the results activity still opens for that click.
                if (examActivity.getExam().showResultsOnce()) {
                    resultsViewed = true;
                    viewResultsButton.setVisibility(View.GONE);
                }
                Intent intent = new Intent(getActivity(), Activity_QuestionResults.class);
                Bundle extras = new Bundle();
                extras.putSerializable("exam", examActivity.getExam().getQuestions());
                extras.putString("title", examActivity.academy);
                intent.putExtras(extras);
                getActivity().startActivity(intent);
            }

        });

        TextView textPass = (TextView) rootView.findViewById(ViewIds.passing_score_value);
        textPass.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        textPass.setText(examActivity.getExam().getSection().getPassingPercentage() + "%");

        TextView textPoints = (TextView) rootView.findViewById(ViewIds.your_points);
        textPoints.setTypeface(SchooxUtils.typeface);
        textPoints.setText(String.format(SchooxUtils.translate("(%1$d points)"), score));

        TextView textPointsPass = (TextView) rootView.findViewById(ViewIds.passing_points);
        textPointsPass.setTypeface(SchooxUtils.typeface);
        // Passing points are rounded up: 70% of 9 points is 6.3, so 7 points are needed and shown.
        Double pointsPass = Math.ceil((float) (examActivity.getExam().getSection().getPassingPercentage() / 100.00 * totalScore));
        textPointsPass.setText(String.format(SchooxUtils.translate("(%1$d points)"), pointsPass.intValue()));

        TextView textResult = (TextView) rootView.findViewById(ViewIds.message_text);
        ImageView imageResult = (ImageView) rootView.findViewById(ViewIds.result_image);

        textResult.setTypeface(SchooxUtils.typeface);

        // score already includes extra points, so with 7 needed, 6 plus 1 extra passes.
        if (score >= pointsPass) {
            // pass
            SchooxUtils.setHtmlTextLinked(textResult, examActivity.getExam().getPassMessage());
            imageResult.setImageResource(DrawableIds.exam_passed);
            // The passed flag is set before submitExam runs at the end of onCreateView, and
            // submitExam reads it for the "progress" field.
            examActivity.getExam().getSection().setPassed(true);
            textScore.setTextColor(getResources().getColor(ColorIds.pass_color));
        } else {
            // failed
            SchooxUtils.setHtmlTextLinked(textResult, examActivity.getExam().getFailMessage());
            imageResult.setImageResource(DrawableIds.exam_failed);
            examActivity.getExam().getSection().setPassed(false);
            textScore.setTextColor(getResources().getColor(ColorIds.fail_color));
        }

        // When the score is hidden, the pass or fail message set above is replaced by a thank-you
        // text, and only that message and the View results button can stay visible.
        if (examActivity.getExam().showScore()) {
            textPointsPass.setVisibility(View.VISIBLE);
            textPoints.setVisibility(View.VISIBLE);
            textPass.setVisibility(View.VISIBLE);
            textScore.setVisibility(View.VISIBLE);
            textViewPass.setVisibility(View.VISIBLE);
            textYourScore.setVisibility(View.VISIBLE);
            imageResult.setVisibility(View.VISIBLE);
        } else {
            // Hide results
            textResult.setText(SchooxUtils.translate("Thank you for submitting your exam!"));
            imageResult.setVisibility(View.GONE);
            textPointsPass.setVisibility(View.GONE);
            textPoints.setVisibility(View.GONE);
            textPass.setVisibility(View.GONE);
            textScore.setVisibility(View.GONE);
            textViewPass.setVisibility(View.GONE);
            textYourScore.setVisibility(View.GONE);
        }

        // resultsViewed is restored before the button visibility is decided; otherwise a recreated
        // fragment would show View results again.
        if (savedInstanceState != null && savedInstanceState.getBoolean("resultsViewed")) {
            resultsViewed = true;
        }
        if (examActivity.getExam().canViewResults() && !resultsViewed) {
            viewResultsButton.setVisibility(View.VISIBLE);
        } else {
            viewResultsButton.setVisibility(View.GONE);
        }

        // start submitting exam task
        if (savedInstanceState == null) {
            submitExam();
        } else {
            // On recreation the exam is not submitted a second time; only the flag is restored
            // from the bundle.
            haveResult = savedInstanceState.getBoolean("haveResult");
        }

        return rootView;
    }

    /**
     * Saves both flags so they survive recreation together with the retained instance.
     */
    public void onSaveInstanceState(Bundle instanceState) {
        super.onSaveInstanceState(instanceState);
        instanceState.putBoolean("haveResult", haveResult);
        instanceState.putBoolean("resultsViewed", resultsViewed);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hides the activity's submit button each time the result screen starts.
        examActivity.submitButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the submission JSON and starts SubmitExamTask. It relies on the section's passed flag
     * having been set in onCreateView. It also assumes at least one question, because "max" reads
     * the last question's index.
     */
    protected void submitExam() {
        JSONObject exam = new JSONObject();
        Map<String, String> videoLogData = new HashMap<String, String>();
        try {

            // Only the section score is sent; extra points are not added here.
            exam.put("score", examActivity.getExam().getSection().getScore());
            exam.put("last", examActivity.getExam().getSection().getLast());
            exam.put("max", (examActivity.getExam().getQuestions().get(examActivity.getExam().getQuestions().size() - 1)).getIndex());
            exam.put("progress", (examActivity.getExam().getSection().isPassed() == true) ? "pass" : "fail");

            /*TimeCount*/
            Calendar mcalendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date TimeEnded = new Date();
            // Epoch time minus the local zone offset, formatted in the local zone, gives the UTC
            // wall clock. For example, at 12:00 in a UTC+2 zone the string shows 10:00.
            TimeEnded.setTime(mcalendar.getTimeInMillis()-new GregorianCalendar().getTimeZone().getOffset(new GregorianCalendar().getTimeInMillis()));
            String dateEnd = parser.format(TimeEnded);
            SchooxUtils.logDebug("exam end:" + dateEnd);
            exam.put("date_end", dateEnd);
            // Elapsed time is sent in whole seconds: 95,400 ms becomes 95. With no recorded start,
            // a fixed 10 is sent.
            if (examActivity.attemptStart>0) {
                long attemptEndTime = System.currentTimeMillis();
                examActivity.attemptTime = attemptEndTime - examActivity.attemptStart;
                exam.put("time_spent", examActivity.attemptTime / 1000);
            } else {
                SchooxUtils.logDebug("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!TIME SPENT ERROR!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                exam.put("time_spent", 10);
                videoLogData.put("exam_id", String.valueOf(examActivity.getExam().getExamId()));
            }
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }

        // Set here so SubmitExamTask can use the same URL both for the post and for the offline
        // queue.
        submitUrl = SchooxUtils.mobileApiUrl + "mobile/exams2.php?action=submit_exam&exam_id=" + examActivity.getExam().getExamId();
        SubmitExamTask submitTask = new ExamResultFragment.SubmitExamTask();
        submitTask.execute(exam.toString());
    }

    /**
     * Inner class, so it reads submitUrl, the fragment's context and examActivity when it runs.
     */
    protected class SubmitExamTask extends AsyncTask<String, Void, String> {
        private String submittedJson;

        protected String doInBackground(String... exams) {
            // Kept on the task so onPostExecute can queue exactly the body that was posted.
            submittedJson = exams[0];
            return ApiClient.INSTANCE.executePost(getContext(), submitUrl, 0, null, submittedJson, true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A failed post is queued for later; the offline dialog shows only when the device has
            // no network.
            if (result == null) {
                // The same URL and JSON are stored in the offline queue. The dialog additionally
                // needs no network and shouldShowOfflineDialog to allow it, and then records that
                // it was shown.
                OfflineRequestQueue.saveFailedPost(submitUrl, submittedJson);
                if (!SchooxUtils.hasNetwork(getActivity()) && SchooxUtils.shouldShowOfflineDialog(getActivity())) {
                    new InfoDialog(getActivity()).setContent(0,
                            SchooxUtils.translate("Offline mode"),
                            SchooxUtils.translate("Continue working and we'll sync your progress later")
                    ).show();
                    SchooxUtils.setOfflineDialogShown(getActivity());
                }
            }


            // Runs whether or not the post succeeded, so listeners for the "update-exam" broadcast
            // get the latest server progress.
            ExamProgressSyncTask syncTask = new ExamProgressSyncTask(examActivity.getExam().getCourseId(), examActivity.getExam().getExamId());
            syncTask.execute();

        }
    }
}
