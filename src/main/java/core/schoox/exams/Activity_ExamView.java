/*
 * Runs one exam attempt on screen. Each question opens in a fragment chosen by the question's
 * getPoints() value, the learner's answer is scored locally when Submit is pressed, and each
 * answer is posted as JSON in the background, with failed posts queued for later. The current
 * question index lives in the exam's section (getSection().getType()), so it travels with the
 * serialized exam through saved state. The field attempt holds the working response for the open
 * question and is written into the question only on submit. A horizontal strip of question numbers
 * shows the status codes kept in questionStates, an optional countdown calls onTimeUp at zero, and
 * time spent between onStart and onPause is reported to the server.
 */
package core.schoox.exams;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.R;
import core.schoox.course_card.ResolveTask;
import core.schoox.quick_tour.PhotoPageFragment;
import core.schoox.utils.ActivityTracker;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AnalyticsLogger;
import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.InfoDialog;
import core.schoox.utils.OfflineRequestQueue;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialogs raised here are identified by id strings and all come back through onDialogAction, which
 * decides what a positive or negative answer does.
 */
public class Activity_ExamView extends SchooxActivity implements AlertDialogFragment.OnDialogListener  {

    private TextView timeLimitLabel;
    protected Chronometer timer;
    private LinearLayout bottomBar;
    LinearLayout answerContainer;
    ScrollView answerScroll;
    Button nextButton;
    Button prevButton;
    protected Button submitButton;
    private Button skipButton;
    /**
     * Set when the review screen is shown and cleared when a question is opened; it is saved and
     * restored so a recreated activity returns to the review screen.
     */
    private boolean submitted;



    private ExamAttempt exam=null;
    private Activity_ExamView activity;

    protected String academy;


    /**
     * Countdown budget that the chronometer's elapsed time is subtracted from on each tick; after
     * restore it already excludes the time used before saving.
     */
    private long timeRemaining; // in milliseconds
    private TextView timerText;
    private View hiddenFragmentView;
    private RelativeLayout overlayLayout;
    boolean showResults=false;
    /**
     * One status code per question for the number strip: 0 marks the open question, 3 one with no
     * response, 6 a status code of 4 in a non-reviewable exam, and any other value is the
     * response's own status code.
     */
    private ArrayList<Integer> questionStates;
    private RecyclerView questionList;
    private QuestionNumbersAdapter adapter;
    private String mode;
    private String helpUrl;
    /**
     * Highest question index opened so far; when canSkip() is false, selecting a question from the
     * strip beyond this index is restricted.
     */
    private int maxReachedIndex;
    /**
     * Set from outside through setGoBackMode; when true, a submit jumps forward to the next
     * question that still needs an answer instead of simply the next one.
     */
    private boolean goBackMode=false;
    private long createdAt=0;
    /**
     * Reset each time a question opens, so getElapsedTime measures the time on the current visit
     * only.
     */
    private long questionStartTime=0;
    /**
     * View id of the focused gap field of a fill-in question, also used as that gap's index in the
     * selections array; while it is -1 a fill-in submit stops with a message.
     */
    int focusedGapId=-1;
    /**
     * Set in onStart and consumed in onPause, where the difference is sent as time added to the
     * attempt and the field is reset to 0.
     */
    long attemptStart;
    long attemptTime;
    /**
     * Maps a zero-based option index to a letter label: 0 gives "A" and 2 gives "C", 54 gives "CC"
     * because the quotient is 2, and a negative index matches no case and returns an empty string.
     */
    public static String indexToLabel(int index) {
        StringBuilder label = new StringBuilder();
        int base = 26;

        // The letter is repeated once per full round of the alphabet, at least once
        int quotient = index / base;

        // Only the remainder picks the letter, so index 27 (quotient 1, remainder 1) gives "B",
        // the same as index 1.
        int remainder = index % base;
        int repeated = 0;
        do {
            switch (remainder) {
                case 0: label.append("A"); break;
                case 1: label.append("B"); break;
                case 2: label.append("C"); break;
                case 3: label.append("D"); break;
                case 4: label.append("E"); break;
                case 5: label.append("F"); break;
                case 6: label.append("G"); break;
                case 7: label.append("H"); break;
                case 8: label.append("I"); break;
                case 9: label.append("J"); break;
                case 10: label.append("K"); break;
                case 11: label.append("L"); break;
                case 12: label.append("M"); break;
                case 13: label.append("N"); break;
                case 14: label.append("O"); break;
                case 15: label.append("P"); break;
                case 16: label.append("Q"); break;
                case 17: label.append("R"); break;
                case 18: label.append("S"); break;
                case 19: label.append("T"); break;
                case 20: label.append("U"); break;
                case 21: label.append("V"); break;
                case 22: label.append("W"); break;
                case 23: label.append("X"); break;
                case 24: label.append("Y"); break;
                case 25: label.append("Z"); break;
            }
        } while (++repeated < quotient);

        return label.toString();
    }

    // Converts a duration string in hh:mm:ss or mm:ss format to milliseconds
    private long parseDuration(String duration) {
        // For example "1:02:03" splits into three parts and gives 3723 seconds, and "02:30" gives
        // 150 seconds; any other number of parts leaves the total at 0.
        String[] parts = duration.split(":");
        long seconds = 0;
        try {
            if(parts.length==3){
                seconds+=Integer.parseInt(parts[0])*3600;
                seconds+=Integer.parseInt(parts[1])*60;
                seconds+=Integer.parseInt(parts[2]);
            }
            else if (parts.length == 2) { // It's mm:ss format
                seconds += Integer.parseInt(parts[0])*60;
                seconds += Integer.parseInt(parts[1]);
            }

        } catch (NumberFormatException e) {
            // Parts added before the failing one are kept, so "05:xx" still yields 300000 ms.
            SchooxUtils.logError(e);
        }
        return seconds*1000L;
    }



    public Activity_ExamView(){
        createdAt=System.currentTimeMillis();
    }
    /**
     * Looks at the question's answer items, not at the learner's response; a null item text counts
     * as non-empty because "".equalsIgnoreCase(null) is false.
     */
    private boolean hasAnswer(BaseQuestion q) {
        if(q.getAnswers()==null)
            return false;
        if(q.getAnswers().isEmpty())
            return false;
        for(ExamItem ei:q.getAnswers()){
            if(!"".equalsIgnoreCase(ei.getText()))
                return true;
        }

        return false;
    }
    /**
     * Rebuilds questionStates in place with the same rules onCreate uses; with markActive false no
     * question gets the 0 marker, as on the review screen.
     */
    private void refreshStatuses(boolean markActive){
        questionStates.clear();
        for (int i = 0; i <exam.getQuestions().size() ; i++) {
            // The list was just cleared and gets one entry per pass, so add(i, 0) places the
            // marker at the end, exactly at position i.
            if(markActive&& getCurrentIndex()==i)
                questionStates.add(i,0);
            else if(exam.getQuestions().get(i).getResponse()==null){
                questionStates.add(3);
            }
            else{
                int linkStatusCode=exam.getQuestions().get(i).getResponse().getStatusCode();
                // A status code of 4 in a non-reviewable exam is shown as 6 on the strip.
                if(linkStatusCode==4&&!exam.isReviewable()){
                    questionStates.add(6);
                }
                else{
                    questionStates.add(linkStatusCode);
                }
            }
        }
        // Scrolls the strip to the current question before the adapter redraws the refreshed
        // codes.
        this.questionList.scrollToPosition(getCurrentIndex());

        ((QuestionNumbersAdapter) this.questionList.getAdapter()).notifyDataSetChanged();
    }
    /**
     * Fills answerContainer with one row per relevant answer of the current question, each marked
     * right or wrong; the layout depends on the question's getPoints() value, and a null state
     * leaves the area empty and hidden.
     */
    private void showFeedback(QuestionState state) {
        answerScroll.setVisibility(View.GONE);
        answerContainer.removeAllViews();
        if(state!=null) {
            // The cast of state in each case must match the response class that openQuestion and
            // the submit handler use for that value.
            switch (exam.getQuestions().get(getCurrentIndex()).getPoints()) {

                case 1: {
                    // Only the first selected index is shown, with that option's own correctness
                    // flag.
                    int chosenIndex= ((TrueFalseResponse)state).getSelectedIndices().get(0);
                    ChoiceOption selectedOption = (ChoiceOption) exam.getQuestions().get(getCurrentIndex()).getAnswers().get(chosenIndex);
                    addFeedbackRow(
                            exam.getQuestions().get(getCurrentIndex()).getAnswers().get(chosenIndex).getText(),
                            selectedOption.isCorrect(),
                            "");
                   break;
                }
                case 2: {

                    // Rows follow option order, not selection order, and are prefixed with
                    // indexToLabel; an empty selection adds no rows.
                    TrueFalseResponse multiState= (TrueFalseResponse) state;
                    if(multiState.getSelectedIndices().size()>0){
                        for(int i=0;i<exam.getQuestions().get(getCurrentIndex()).getAnswers().size();i++){
                            if(multiState.getSelectedIndices().contains(i)){
                                ChoiceOption option= (ChoiceOption) exam.getQuestions().get(getCurrentIndex()).getAnswers().get(i);
                                addFeedbackRow(
                                        exam.getQuestions().get(getCurrentIndex()).getAnswers().get(i).getText(),
                                        option.isCorrect(),
                                        indexToLabel(i)+ ". "
                                );
                            }
                        }

                    }
                    break;
                }
                // Selected index 1 uses answer 1 and any other index answer 0, each shown as right
                // or wrong by that answer's correctness flag.
                case 3: {
                    int chosenIndex=((TrueFalseResponse)state).getSelectedIndices().get(0);

                    if(chosenIndex==1){
                        addFeedbackRow(exam.getQuestions().get(getCurrentIndex()).getAnswers().get(1).getText(), ((ChoiceOption) exam.getQuestions().get(getCurrentIndex()).getAnswers().get(1)).isCorrect(), "");
                    }
                    else{
                        addFeedbackRow(exam.getQuestions().get(getCurrentIndex()).getAnswers().get(0).getText(), ((ChoiceOption) exam.getQuestions().get(getCurrentIndex()).getAnswers().get(0)).isCorrect(), "");
                    }
                    break;
                }
                case 4: {
                    MultiSelectResponse seq= (MultiSelectResponse) state;


                    // Each blank i is checked against the accepted values of answer item i; a null
                    // entry counts as an empty answer and rows are numbered from "1. ".
                    for(int i=0;i<seq.getSelections().length;i++){
                        boolean isCorrect=false;
                        String answer=seq.getSelections()[i];
                        if(answer==null)
                            answer="";
                        int fillsCount=((TextListOption)((FillBlankQuestion)exam.getQuestions().get(getCurrentIndex())).getAnswers().get(i)).getValues().size();
                        String[] possibleFills=new String[fillsCount];
                        for(int j=0;j< ((TextListOption) exam.getQuestions().get(getCurrentIndex()).getAnswers().get(i)).getValues().size();j++){
                            possibleFills[j]= (String) ((TextListOption) exam.getQuestions().get(getCurrentIndex()).getAnswers().get(i)).getValues().get(j);
                        }
                        for (int j = 0; j <fillsCount ; j++) {
                            // Comparison trims both sides and ignores case, so " paris " matches
                            // an accepted value "Paris".
                            if(answer.trim().equalsIgnoreCase(possibleFills[j].trim())){
                                isCorrect=true;
                                break;
                            }
                        }

                        addFeedbackRow(
                                exam.getQuestions().get(getCurrentIndex()).getAnswers().get(i).getText(),
                                isCorrect,
                                (i+1)+". "
                        );
                    }
                    break;
                }
                case 5: {
                    TrueFalseResponse sequenceResponse= (TrueFalseResponse) state;

                    if(sequenceResponse.getSelectedIndices().size()>0){
                        for(int i=0;i<sequenceResponse.getSelectedIndices().size();i++){
                            // Position i is right only when the index chosen there equals i; for
                            // example [0, 2, 1] marks A right and B and C wrong.
                            if(sequenceResponse.getSelectedIndices().get(i)==i)
                                addFeedbackRow(
                                        exam.getQuestions().get(getCurrentIndex()).getAnswers().get(i).getText(),
                                        true,
                                        indexToLabel(i)+ ". "
                                );
                            else
                                addFeedbackRow(
                                        exam.getQuestions().get(getCurrentIndex()).getAnswers().get(i).getText(),
                                        false,
                                        indexToLabel(i)+ ". "
                                );
                        }
                    }
                    break;
                }




            }

            // addFeedbackRow skips empty answer texts, so no rows can be added even with a
            // response; in that case the area stays hidden, and in a non-reviewable exam the
            // scroll also stays hidden as set at the top.
            if(answerContainer.getChildAt(0)==null){
                answerContainer.setVisibility(View.GONE);
                answerScroll.setVisibility(View.GONE);
            }
            else if(exam.isReviewable()){
                nextButton.setVisibility(View.VISIBLE);
                answerContainer.setVisibility(View.VISIBLE);
                answerScroll.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.INVISIBLE);
            }
        }

    }
    /**
     * Inflates one feedback row with a check or cross icon and the prefixed answer text rendered
     * as linked HTML; an empty answer text adds nothing.
     */
    private void addFeedbackRow(String answerText,boolean isCorrect,String prefix){
        if(!"".equalsIgnoreCase(answerText)){
            View singleFeedback= LayoutInflater.from(this).inflate(R.layout.single_answer_feedback,null);
            ((ImageView)singleFeedback.findViewById(R.id.icon)).setImageDrawable(ContextCompat.getDrawable(this,isCorrect?R.drawable.ir_check:R.drawable.ir_cross));
            SchooxUtils.setHtmlTextLinked((TextView)singleFeedback.findViewById(R.id.answerText),prefix+answerText);
            answerContainer.addView(singleFeedback);
        }
    }

    /**
     * On the last question this either finishes the attempt and shows the review screen
     * (reviewable exams) or does nothing; the flag is passed on as openQuestion's
     * confirmLeaveUnanswered, so with true a visible, enabled Submit button raises the unanswered
     * dialog first.
     */
    private void goNext(boolean showFeedback){
        if(getCurrentIndex()==exam.getQuestions().size()-1){
            if(exam.isReviewable()){
                finishAttempt();
                showReviewScreen();
            }
            return;
        }
        // Statuses are refreshed before moving so the strip reflects the question being left.
        refreshStatuses(true);

        if(getCurrentIndex()<exam.getQuestions().size()-1){
            openQuestion(false,showFeedback,getCurrentIndex()+1);
        }
    }
    /**
     * Does nothing on the first question; the flag has the same meaning as in goNext.
     */
    private void goPrevious(boolean showFeedback){

        if(getCurrentIndex()==0){
            return;
        }
        refreshStatuses(true);



        openQuestion(false,showFeedback,getCurrentIndex()-1);




    }
    /**
     * Puts a PhotoPageFragment into the help container on top of whatever is there, passing
     * helpUrl as "url" only when setHelpUrl has supplied one.
     */
    public View.OnClickListener helpListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Fragment photoFragment = new PhotoPageFragment();
            Bundle b = new Bundle();
            if(helpUrl!=null){
                b.putString("url", helpUrl);
            }
            photoFragment.setArguments(b);
            @SuppressLint("CommitTransaction") FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragmentContainerHelp, photoFragment);
            transaction.commit();
        }
    };
    /**
     * Switches to the final results: hides every navigation control, shows ExamResultFragment,
     * stops the timer and logs an "exam_completed" analytics event with the exam name and id.
     */
    void showResultsScreen(){
        //exam taken feedback
        Fragment fragment;
        // With this flag set, the submit handler does nothing, back and home leave without a
        // dialog, and onPause stops reporting time.
        showResults=true;
        if(hiddenFragmentView!=null){
            hiddenFragmentView.setVisibility(View.GONE);
        }
        bottomBar.setVisibility(View.GONE);
        prevButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        skipButton.setVisibility(View.GONE);
        timeLimitLabel.setVisibility(View.GONE);
        overlayLayout.setVisibility(View.GONE);
        questionList.setVisibility(View.GONE);

        fragment=new ExamResultFragment();

        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
        submitButton.setVisibility(View.INVISIBLE);
        timerText.setVisibility(View.INVISIBLE);
        // Stopping the chronometer ends the tick callbacks, so onTimeUp is not raised again after
        // results are shown.
        timer.stop();
        GregorianCalendar gregCal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));

        // Stamps the section with the current GMT time, the same way finishAttempt does.
        exam.getSection().setDueDate(gregCal);
        Bundle bundle = new Bundle();
        bundle.putString("asset_name", exam.getExamName());
        bundle.putLong("asset_id", exam.getExamId());
        AnalyticsLogger.logEvent("exam_completed", bundle);

    }
    /**
     * Shows ExamEndFragment after the last question or a skip to the end; refreshStatuses(false)
     * redraws the strip with no question marked as open.
     */
    void showReviewScreen(){
        Fragment fragment;
        skipButton.setVisibility(View.GONE);
        submitted=true;
        refreshStatuses(false);


        fragment=new ExamEndFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();

        submitButton.setVisibility(View.INVISIBLE);
        answerContainer.setVisibility(View.GONE);
        answerScroll.setVisibility(View.GONE);
    }
    /**
     * The current index is stored in the section's type field, so it is saved and restored
     * together with the exam.
     */
    public int getCurrentIndex(){
        return exam.getSection().getType();
    }
    /**
     * Handles the results of the dialogs by id: "finished" comes from onTimeUp,
     * "question_unsubmitted" from openQuestion, "question_unsubmitted_finish" from the skip
     * button, and "SchooxAlertDialogFragment" from back or home.
     */
    @Override
    public void onDialogAction(String id, boolean positive, Serializable extra) {
        if ("finished".equals(id) && positive) {
            showResultsScreen();
        }
        if ("question_unsubmitted".equals(id) && positive) {
            // The confirmation flag is false here so the same dialog is not raised again for the
            // index the learner already accepted.
            openQuestion(false, false, pendingIndex);
        }

        if ("question_unsubmitted".equals(id) && !positive) {
            pendingIndex = -1;
        }
        if ("question_unsubmitted_finish".equals(id) && positive) {
            showReviewScreen();
        }

        if ("SchooxAlertDialogFragment".equals(id) && positive) {
            // Calls the superclass directly because this class's onBackPressed would only show the
            // leave dialog again.
            super.onBackPressed();
        }
    }

    /**
     * Time on the current visit plus the time already stored on the question's response; for
     * example, opened 40 s ago with 20000 ms stored gives 60000 ms.
     */
    public long getElapsedTime(){
        long time=(System.currentTimeMillis()-getQuestionStartTime());
        long difTime=0;
        try {
            // With no response yet the call fails and the stored part stays 0.
            difTime= exam.getQuestions().get(getCurrentIndex()).getResponse().getSpendTime();
        } catch (Exception e) {
            // no need to do anything
        }
        return time+difTime;
    }

    public long getQuestionStartTime(){
        return questionStartTime;
    }
    public ExamAttempt getExam(){
        return exam;
    }
    /**
     * Working response for the open question, replaced through setAttempt and written into the
     * question only when Submit succeeds.
     */
    public QuestionState getAttempt(){
        return attempt;
    }
    /**
     * Returns true for both VISIBLE and GONE; only INVISIBLE counts as hidden.
     */
    public boolean isSubmitVisible(){
        return submitButton.getVisibility()!= View.INVISIBLE;
    }
    /**
     * Raised by the chronometer tick or directly from onCreate when the saved time is negative;
     * the dialog cannot be dismissed and its OK leads through onDialogAction to showResultsScreen.
     */
    protected void onTimeUp() {
        timer.stop();
        DialogFragment dialogFragment = new AlertDialogFragment.Builder()
                .setId("finished")
                .setMessage(SchooxUtils.translate("You reached the exam time limit. You will now see your results"))
                .setOkText(SchooxUtils.translate("OK")).build();

        dialogFragment.show(getSupportFragmentManager().beginTransaction(), "finished");
        // Made non-cancelable so the learner must confirm and move on to the results.
        dialogFragment.setCancelable(false);
    }
    /**
     * Scores the working response for the current question, saves it on the question, sends it,
     * and moves on; the branch is chosen by the question's getPoints() value and each branch can
     * stop early with a message when the answer is incomplete.
     */
    private View.OnClickListener submitListener= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (showResults) {
                return; // Nothing to submit once the results are shown
            }

            if (attempt != null) {
                // Duration is stored in whole seconds: the elapsed milliseconds are divided by
                // 1000.
                attempt.setDuration((int) getElapsedTime() / 1000);
            }

            int currentPoints = exam.getQuestions().get(getCurrentIndex()).getPoints();

            // The score is the chosen answer's points whether it is right or not, and only the
            // status tells them apart; for example, choosing index 1 with a correct answer worth 5
            // gives score 5 and status 1.
            if (currentPoints == 3) {
                if (((TrueFalseResponse) attempt).getSelectedIndices() == null || ((TrueFalseResponse) attempt).getSelectedIndices().size() == 0) {
                    Toast.makeText(activity, SchooxUtils.translate("Answer question to submit"), Toast.LENGTH_LONG).show();
                    return;
                }
                int y = 0;
                try {
                    if (((TrueFalseResponse) attempt).getSelectedIndices().get(0).equals(1)) {
                        if (((ChoiceOption) exam.getQuestions().get(getCurrentIndex()).getAnswers().get(1)).isCorrect()) {
                            // Index 1 picks answer 1 and any other index picks answer 0, matching
                            // the case-3 rows in showFeedback.
                            y += exam.getQuestions().get(getCurrentIndex()).getAnswers().get(1).getPoints();
                            ((TrueFalseResponse) attempt).setStatus(1);
                        } else {
                            y += exam.getQuestions().get(getCurrentIndex()).getAnswers().get(1).getPoints();
                            ((TrueFalseResponse) attempt).setStatus(2);
                        }
                    } else {
                        if (((ChoiceOption) exam.getQuestions().get(getCurrentIndex()).getAnswers().get(0)).isCorrect()) {
                            y += exam.getQuestions().get(getCurrentIndex()).getAnswers().get(0).getPoints();
                            ((TrueFalseResponse) attempt).setStatus(1);
                        } else {
                            y += exam.getQuestions().get(getCurrentIndex()).getAnswers().get(0).getPoints();
                            ((TrueFalseResponse) attempt).setStatus(2);
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    ((TrueFalseResponse) attempt).setStatus(3);
                }
                ((TrueFalseResponse) attempt).setScore(y);
            } else if (exam.getQuestions().get(getCurrentIndex()).getPoints() == 1) {
                // Same scoring as above but using the selected index directly; an index past the
                // answer list is caught and becomes status 3 with score 0.
                if (((TrueFalseResponse) attempt).getSelectedIndices() == null || ((TrueFalseResponse) attempt).getSelectedIndices().size() == 0) {
                    Toast.makeText(activity, SchooxUtils.translate("Answer question to submit"), Toast.LENGTH_LONG).show();
                    return;
                }
                int y = 0;
                try {
                    int selectedIndice = ((TrueFalseResponse) attempt).getSelectedIndices().get(0);
                    if (((ChoiceOption) exam.getQuestions().get(getCurrentIndex()).getAnswers().get(selectedIndice)).isCorrect()) {
                        y += exam.getQuestions().get(getCurrentIndex()).getAnswers().get(selectedIndice).getPoints();
                        ((TrueFalseResponse) attempt).setStatus(1);
                    } else {
                        y += exam.getQuestions().get(getCurrentIndex()).getAnswers().get(selectedIndice).getPoints();
                        ((TrueFalseResponse) attempt).setStatus(2);
                    }
                } catch (IndexOutOfBoundsException e) {
                    ((TrueFalseResponse) attempt).setStatus(3);
                }
                ((TrueFalseResponse) attempt).setScore(y);
            } else if (exam.getQuestions().get(getCurrentIndex()).getPoints() == 2) {
                if (((TrueFalseResponse) attempt).getSelectedIndices() == null || ((TrueFalseResponse) attempt).getSelectedIndices().size() == 0) {
                    Toast.makeText(activity, SchooxUtils.translate("Answer question to submit"), Toast.LENGTH_LONG).show();
                    return;
                }
                int y = 0;
                if (((TrueFalseResponse) attempt).getSelectedIndices().size() > 0) {
                    boolean allCorrect = true;
                    // Every option earns its points when handled rightly, either selected and
                    // correct or left unselected and incorrect; for example, A correct 2 points, B
                    // incorrect 1 point, C correct 2 points with only A selected gives 3 points
                    // and status 2.
                    for (int i = 0; i < exam.getQuestions().get(getCurrentIndex()).getAnswers().size(); i++) {
                        try {
                            if (((TrueFalseResponse) attempt).getSelectedIndices().contains(i)) {
                                ChoiceOption option = (ChoiceOption) exam.getQuestions().get(getCurrentIndex()).getAnswers().get(i);
                                if (!option.isCorrect()) {
                                    allCorrect = false;
                                } else {
                                    y += option.getPoints();
                                }
                            } else {
                                if (!((ChoiceOption) exam.getQuestions().get(getCurrentIndex()).getAnswers().get(i)).isCorrect()) {
                                    y += ((ChoiceOption) exam.getQuestions().get(getCurrentIndex()).getAnswers().get(i)).getPoints();
                                } else {
                                    allCorrect = false;
                                }
                            }
                        } catch (NullPointerException e) {
                            ((TrueFalseResponse) attempt).setStatus(3);
                        }
                    }
                    if (allCorrect) {
                        ((TrueFalseResponse) attempt).setStatus(1);
                    } else {
                        ((TrueFalseResponse) attempt).setStatus(2);
                    }
                    // For a question whose getFlagged() is true scoring is all or nothing:
                    // getDifficulty() when every option is right, otherwise 0, so the example
                    // above would score 0.
                    TrueFalseQuestion tfQuestion = (TrueFalseQuestion) exam.getQuestions().get(getCurrentIndex());
                    if (tfQuestion.getFlagged()) {
                        if (allCorrect) {
                            y = tfQuestion.getDifficulty();
                            ((TrueFalseResponse) attempt).setScore(y);
                        } else {
                            ((TrueFalseResponse) attempt).setScore(0);
                        }
                    } else {
                        ((TrueFalseResponse) attempt).setScore(y);
                    }
                } else {
                    ((TrueFalseResponse) attempt).setStatus(3);
                }
            } else if (exam.getQuestions().get(getCurrentIndex()).getPoints() == 5) {
                // Blocks a partial match (some but not all positions chosen) or any position left
                // at -1; an empty selection passes this check and ends as status 3.
                if (((((TrueFalseResponse) attempt).getSelectedIndices().size() != 0) &&
                        ((((TrueFalseResponse) attempt).getSelectedIndices().size() < exam.getQuestions().get(getCurrentIndex()).getAnswers().size()))) ||
                        (((TrueFalseResponse) attempt).getSelectedIndices().contains(-1))) {
                    Toast.makeText(activity, SchooxUtils.translate("Match all answers with choices to submit"), Toast.LENGTH_LONG).show();
                    return;
                }
                int y = 0;
                if (((TrueFalseResponse) attempt).getSelectedIndices().size() > 0) {
                    boolean allCorrect = true;
                    for (int i = 0; i < ((TrueFalseResponse) attempt).getSelectedIndices().size(); i++) {
                        // A position earns its answer's points when the chosen index equals the
                        // position; [0, 2, 1] with 1 point each gives 1 point and status 2.
                        if (((TrueFalseResponse) attempt).getSelectedIndices().get(i) == i) {
                            y += exam.getQuestions().get(getCurrentIndex()).getAnswers().get(i).getPoints();
                        } else {
                            allCorrect = false;
                        }
                    }
                    // Even when every chosen position matches, fewer chosen positions than answers
                    // still makes the status 2.
                    allCorrect = !(((TrueFalseResponse) attempt).getSelectedIndices().size() < exam.getQuestions().get(getCurrentIndex()).getAnswers().size()) && allCorrect;
                    if (allCorrect) {
                        ((TrueFalseResponse) attempt).setStatus(1);
                    } else {
                        ((TrueFalseResponse) attempt).setStatus(2);
                    }
                    ((TrueFalseResponse) attempt).setScore(y);
                } else {
                    ((TrueFalseResponse) attempt).setStatus(3);
                }
            } else if (exam.getQuestions().get(getCurrentIndex()).getPoints() == 4) {
                // The selections array must be at least as long as the question's blank count
                // before scoring starts.
                if (((((MultiSelectResponse) attempt).getSelections().length < ((FillBlankQuestion) exam.getQuestions().get(getCurrentIndex())).getBlankCount()))) {
                    Toast.makeText(activity, SchooxUtils.translate("Fill all the gaps to continue"), Toast.LENGTH_LONG).show();
                    return;
                }
                if (focusedGapId == -1) {
                    Toast.makeText(activity, SchooxUtils.translate("Fill all the gaps to continue"), Toast.LENGTH_LONG).show();
                    return;
                }
                // The gap's view id doubles as its index in the selections array, so the text
                // currently in the focused field is written into its slot and takes part in
                // scoring.
                EditText editText = (EditText) findViewById(focusedGapId);
                if (((MultiSelectResponse) attempt).getSelections() == null) {
                    String[] userInputs = new String[editText.getId() + 1];
                    ((MultiSelectResponse) attempt).setSelections(userInputs);
                } else if (((MultiSelectResponse) attempt).getSelections().length < editText.getId() + 1) {
                    for (int a = ((MultiSelectResponse) attempt).getSelections().length; a < editText.getId() + 1; a++) {
                        ((MultiSelectResponse) attempt).getSelections()[a] = "";
                    }
                }
                ((MultiSelectResponse) attempt).getSelections()[editText.getId()] = editText.getText().toString().trim();

                int y = 0;
                boolean isEmpty = true;
                boolean allCorrect = true;

                // Each blank earns answer i's points when its trimmed text matches any accepted
                // value ignoring case; any blank without a match makes the status 2.
                for (int i = 0; i < ((MultiSelectResponse) attempt).getSelections().length; i++) {
                    String answer = ((MultiSelectResponse) attempt).getSelections()[i];
                    if (answer == null)
                        answer = "";
                    if (answer.length() > 0)
                        isEmpty = false;

                    int fillsCount = ((TextListOption) ((FillBlankQuestion) exam.getQuestions().get(getCurrentIndex())).getAnswers().get(i)).getValues().size();
                    String[] possibleFills = new String[fillsCount];
                    for (int j = 0; j < ((TextListOption) ((FillBlankQuestion) exam.getQuestions().get(getCurrentIndex())).getAnswers().get(i)).getValues().size(); j++) {
                        possibleFills[j] = (String) ((TextListOption) ((FillBlankQuestion) exam.getQuestions().get(getCurrentIndex())).getAnswers().get(i)).getValues().get(j);
                    }
                    boolean isCorrect = false;
                    for (int j = 0; j < fillsCount; j++) {
                        // For example, accepted values "Paris" and "paris city" with answer "
                        // PARIS " match on the first value.
                        if (answer.trim().equalsIgnoreCase(possibleFills[j].trim())) {
                            isCorrect = true;
                            y += ((FillBlankQuestion) exam.getQuestions().get(getCurrentIndex())).getAnswers().get(i).getPoints();
                            break;
                        }
                    }
                    if (!isCorrect) {
                        allCorrect = false;
                    }
                }
                // Fewer filled selections than answer items also makes the status 2, even when
                // every filled one matches.
                allCorrect = !(((MultiSelectResponse) attempt).getSelections().length < exam.getQuestions().get(getCurrentIndex()).getAnswers().size()) && allCorrect;
                // When every blank is empty the status is 3 and no score is set on the response.
                if (isEmpty) {
                    ((MultiSelectResponse) attempt).setStatus(3);
                } else {
                    if (allCorrect) {
                        ((MultiSelectResponse) attempt).setStatus(1);
                    } else {
                        ((MultiSelectResponse) attempt).setStatus(2);
                    }
                    ((MultiSelectResponse) attempt).setScore(y);
                }
            } else if (exam.getQuestions().get(getCurrentIndex()).getPoints() == 6) {
                // Any non-empty text is accepted and earns the question's full getDifficulty()
                // with status 1.
                if (((EssayResponse) attempt).getText() == null || ((EssayResponse) attempt).getText().length() == 0) {
                    Toast.makeText(activity, SchooxUtils.translate("Answer question to submit"), Toast.LENGTH_LONG).show();
                    return;
                }
                int y = 0;
                try {
                    y += exam.getQuestions().get(getCurrentIndex()).getDifficulty();
                    attempt.setStatus(1);
                } catch (IndexOutOfBoundsException e) {
                    attempt.setStatus(3);
                }
                attempt.setScore(y);
            } else if (exam.getQuestions().get(getCurrentIndex()).getPoints() == 99) {
                if (((TrueFalseResponse) attempt).getSelectedIndices() == null || ((TrueFalseResponse) attempt).getSelectedIndices().size() == 0) {
                    Toast.makeText(activity, SchooxUtils.translate("Answer question to submit"), Toast.LENGTH_LONG).show();
                    return;
                }
                int y = 0;
                try {
                    // Every selection counts as status 1 and scores the chosen option's points;
                    // only an index past the answer list gives status 3.
                    int selectedIndice = (int) ((TrueFalseResponse) attempt).getSelectedIndices().get(0);
                    y += ((ChoiceOption) exam.getQuestions().get(getCurrentIndex()).getAnswers().get(selectedIndice)).getPoints();
                    ((TrueFalseResponse) attempt).setStatus(1);
                } catch (IndexOutOfBoundsException e) {
                    ((TrueFalseResponse) attempt).setStatus(3);
                }
                ((TrueFalseResponse) attempt).setScore(y);
            }

            // In a reviewable exam the mode equals the status; otherwise answered outcomes 1 and 2
            // are both given mode 5, and anything else keeps its status as mode.
            if (exam.isReviewable()) {
                attempt.setMode(attempt.getStatus());
            } else if (attempt.getStatus() == 1 || attempt.getStatus() == 2) {
                attempt.setMode(5);
            } else {
                attempt.setMode(attempt.getStatus());
            }

            // When canSkip() is false, an empty answer is saved as status 2 instead of 3.
            if (!exam.canSkip() && attempt.getStatus() == 3) {
                attempt.setStatus(2);
                attempt.setMode(2);
                if (!exam.isReviewable()) {
                    attempt.setMode(5);
                }
            }

            // Only here does the working response replace the question's stored response, and
            // sendAnswer reads it from the question, so this order is needed.
            exam.getQuestions().get(getCurrentIndex()).setResponse(attempt);
            sendAnswer();
            // A reviewable question with answer items reopens at the same index (-1) in feedback
            // mode instead of moving on.
            if (exam.isReviewable() && hasAnswer(exam.getQuestions().get(getCurrentIndex()))) {
                openQuestion(true, false, -1);
            } else if (getCurrentIndex() == exam.getQuestions().size() - 1) {
                finishAttempt();
                showReviewScreen();
            } else {
                refreshStatuses(true);
                // Looks forward from the current question for one with no response or status 3 or
                // 4; the search does not wrap to earlier questions.
                if (goBackMode) {
                    int targetIndex = -1;
                    for (int k = getCurrentIndex() + 1; k < exam.getQuestions().size(); k++) {
                        if (exam.getQuestions().get(k).getResponse() == null) {
                            targetIndex = k;
                            break;
                        }
                        if (exam.getQuestions().get(k).getResponse().getStatus() == 3 || exam.getQuestions().get(k).getResponse().getStatus() == 4) {
                            targetIndex = k;
                            break;
                        }
                    }
                    // When nothing is left to answer, the totals are computed here: points of
                    // every response that is not status 3 or 4 against the sum of all questions'
                    // getDifficulty().
                    if (targetIndex == -1) {
                        int totalScore = 0;
                        int total = 0;
                        for (int a = 0; a < exam.getQuestions().size(); a++) {
                            if (exam.getQuestions().get(a).getResponse() == null)
                                continue;
                            if (exam.getQuestions().get(a).getResponse().getStatus() == 3 || exam.getQuestions().get(a).getResponse().getStatus() == 4)
                                continue;
                            totalScore += exam.getQuestions().get(a).getResponse().getPoints();
                        }
                        for (BaseQuestion bq : exam.getQuestions()) {
                            total += (bq.getDifficulty());
                        }
                        // The percentage is compared with getDurationMinutes(); for example, 18 of
                        // 20 points gives 90.0, which passes against 80 and fails against 95.
                        boolean passed = ((float) (totalScore * 100.0 / total)) >= ((float) (exam.getDurationMinutes()));

                        ExamAttempt x = exam.getSection();
                        x.setScore(totalScore);
                        x.setTotal(total);
                        x.setAnswered(passed);
                        GregorianCalendar gregCal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                        x.setDueDate(gregCal);
                        // The section records the question id from getIndex() of the current
                        // question.
                        x.setLast(exam.getQuestions().get(getCurrentIndex()).getIndex());
                        exam.setSection(x);
                        showReviewScreen();
                        return;
                    }
                    openQuestion(false, false, targetIndex);
                    return;
                }
                // Moves to the next question without the unanswered dialog, since the current one
                // was just submitted.
                openQuestion(false, false, getCurrentIndex() + 1);
            }
        }
    };

    /**
     * Builds the JSON body for the current question and sends it; the question's response must
     * already be set, because every field below reads it.
     */
    protected void sendAnswer(){

        JSONObject jsonObject=new JSONObject();

        // The question kind from getPoints() is sent under "type" and its getIndex() under "id".
        final BaseQuestion bq=exam.getQuestions().get(getCurrentIndex());
        QuestionState questionState=bq.getResponse();

        try {
            jsonObject.put("id", bq.getIndex());
            jsonObject.put("type", bq.getPoints());
            jsonObject.put("status", bq.getResponse().getStatusCode());
            jsonObject.put("realstatus", bq.getResponse().getStatus());
            jsonObject.put("spendTime", bq.getResponse().getSpendTime());
            jsonObject.put("points", bq.getResponse().getPoints());
        } catch (JSONException e) {
            SchooxUtils.logError(e);
        }
        // The shape of "youranswer" depends on the kind: a single index or "" for 1, 3 and 99, an
        // array of indices for 2 and 5, an array of texts for 4 and the essay text for 6.
        switch (bq.getPoints()){

            case 1:{
                TrueFalseResponse state=(TrueFalseResponse) bq.getResponse();
                try {
                    // Only the first selected index is sent; an empty or null selection sends an
                    // empty string.
                    if(state.getSelectedIndices()!=null&&state.getSelectedIndices().size()>0)
                        jsonObject.put("youranswer",state.getSelectedIndices().get(0));
                    else{
                        jsonObject.put("youranswer","");
                    }
                } catch (JSONException e) {
                    SchooxUtils.logError(e);
                }
                break;
            }
            case 2: {
                TrueFalseResponse multiState= (TrueFalseResponse)bq.getResponse();
                try {
                    JSONArray optionsJson=new JSONArray();
                    // Indices are sent in the order they are stored in the response.
                    for(Integer option:multiState.getSelectedIndices()){
                        optionsJson.put(option.intValue());
                    }
                    jsonObject.put("youranswer",optionsJson);
                } catch (JSONException e) {
                    SchooxUtils.logError(e);
                }
                break;
            }
            case 3:{
                TrueFalseResponse state=(TrueFalseResponse) bq.getResponse();
                try {
                    if(state.getSelectedIndices()!=null&&state.getSelectedIndices().size()>0)
                        jsonObject.put("youranswer",state.getSelectedIndices().get(0));
                    else{
                        jsonObject.put("youranswer","");
                    }
                } catch (JSONException e) {
                    SchooxUtils.logError(e);
                }
                break;
            }
            case 99:{
                TrueFalseResponse state=(TrueFalseResponse) bq.getResponse();
                try {
                    if(state.getSelectedIndices()!=null&&state.getSelectedIndices().size()>0)
                        jsonObject.put("youranswer",state.getSelectedIndices().get(0));
                    else{
                        jsonObject.put("youranswer","");
                    }
                } catch (JSONException e) {
                    SchooxUtils.logError(e);
                }
                break;
            }
            case 4:{
               MultiSelectResponse state=(MultiSelectResponse)bq.getResponse();
                try {
                    // Null entries in the selections array go into the array as JSON nulls.
                    jsonObject.put("youranswer",new JSONArray(Arrays.asList(state.getSelections())));
                } catch (JSONException e) {
                    SchooxUtils.logError(e);
                }
                break;

            }
            case 5:{

                TrueFalseResponse sequenceQuestionResponse=(TrueFalseResponse)bq.getResponse();
                try {
                    JSONArray optionsJson=new JSONArray();
                    for(Integer option:sequenceQuestionResponse.getSelectedIndices()){
                        optionsJson.put(option.intValue());
                    }
                    jsonObject.put("youranswer",optionsJson);
                } catch (JSONException e) {
                    SchooxUtils.logError(e);
                }
                break;
            }
            case 6:{
                EssayResponse essay=(EssayResponse)bq.getResponse();

                try {
                    jsonObject.put("youranswer", essay.getText());
                } catch (JSONException e) {
                    SchooxUtils.logError(e);
                }
                break;
            }
        }
        // The post runs in the background; when it fails it is queued for later.
        new SendAttemptTask().execute(jsonObject.toString());


    }
    /**
     * Writes the index back through the section, the same place getCurrentIndex reads it from.
     */
    public void setCurrentIndex(int currentIndex){

        ExamAttempt x= exam.getSection();
        x.setType(currentIndex);
        exam.setSection(x);
    }

    /**
     * When active, each submit skips to the next question that still needs an answer, and when
     * none is left, it computes the totals and shows the review screen.
     */
    public void setGoBackMode(boolean active){
        this.goBackMode=active;
    }
    public void setHelpUrl(String helpUrl){
        this.helpUrl=helpUrl;
    }
    /**
     * Lets the question fragments replace the working response that Submit will score.
     */
    public void setAttempt(QuestionState attempt){
        this.attempt=attempt;
    }
    /**
     * Shows the remaining time text and makes it visible on every tick.
     */
    protected void showTimerMessage(String message) {
        timerText.setText(message);
        timerText.setVisibility(View.VISIBLE);
    }
    /**
     * Filled by openQuestion from the stored response's copy() or left null when the question has
     * no response.
     */
    private QuestionState attempt=null;

    /**
     * When Submit is still visible and enabled the learner confirms leaving the question
     * unanswered; otherwise the review screen opens directly.
     */
    private View.OnClickListener skipListener= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (submitButton.getVisibility() == View.VISIBLE && submitButton.isEnabled()) {
                new AlertDialogFragment.Builder()
                        .setId("question_unsubmitted_finish")
                        .setMessage(SchooxUtils.translate("You’ll leave this question unanswered. Continue?"))
                        .setOkText(SchooxUtils.translate("OK"))
                        .setCancelText(SchooxUtils.translate("Cancel"))
                        .build()
                        .show(getSupportFragmentManager(), "question_unsubmitted_finish");
            } else {
                showReviewScreen();
            }
        }
    };

    /**
     * Before results are shown, leaving needs confirmation; the OK reaches onDialogAction, which
     * then calls the superclass.
     */
    @Override
    public void onBackPressed() {

        if (!showResults) {
           new AlertDialogFragment.Builder()
                    .setId("SchooxAlertDialogFragment")
                    .setMessage(SchooxUtils.translate( "Attempt will remain unfinished. Leave exam?"))
                    .setOkText(SchooxUtils.translate("OK"))
                    .setCancelText(SchooxUtils.translate("Cancel"))
                    .build()
                    .show(getSupportFragmentManager(), "SchooxAlertDialogFragment");
        } else{
            super.onBackPressed();
        }

    }
    private static final String BUNDLE_KEY_EXAM = "exam";

    /**
     * Restores the exam and flags from saved state when present, builds the controls, sets up the
     * countdown, picks the starting question and then decides between results, review and question
     * screens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry extras with "mode", "exam" and "academy"; saved state then
        // overrides the exam and the other flags.
        mode = getIntent().getExtras().getString("mode");
        exam = (ExamAttempt) getIntent().getExtras().getSerializable(BUNDLE_KEY_EXAM);
        activity = this;
        // The exam from saved state replaces the one from the intent because it holds the answers
        // and current index given so far.
        if (savedInstanceState != null) {
            academy = savedInstanceState.getString("academy");
            exam=(ExamAttempt) savedInstanceState.getSerializable("exam");
            goBackMode=savedInstanceState.getBoolean("gobackmode");
            attempt=(QuestionState) savedInstanceState.getSerializable("attemptNow");
            showResults=savedInstanceState.getBoolean("results");
            submitted=savedInstanceState.getBoolean("submit");
            attemptTime=savedInstanceState.getLong("attemptTime");
            attemptStart=savedInstanceState.getLong("attemptStart");

        } else {
            academy = getIntent().getExtras().getString("academy");
        }


        setContentView(R.layout.activity_exam_view);
        hiddenFragmentView=findViewById(R.id.fragmentClean);
        if(hiddenFragmentView!=null) {
            // The details fragment gets the exam and a "hide" flag and goes only into a layout
            // that has the fragmentClean view.
            Fragment inhiddenFragment = new ExamDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("exam", exam);
            bundle.putBoolean("hide", true);
            inhiddenFragment.setArguments(bundle);
            @SuppressLint("CommitTransaction") FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragmentClean, inhiddenFragment);
            // Committed allowing state loss because this runs during onCreate, possibly after a
            // restore.
            transaction.commitAllowingStateLoss();

        }

        setupAcademy(academy);



        overlayLayout=(RelativeLayout) findViewById(R.id.correctAnswerFeedbackOverlayView);
        answerContainer=(LinearLayout)findViewById(R.id.answerFeedbackLayout);
        answerScroll=(ScrollView)findViewById(R.id.answerFeedbackScroll);
       nextButton=(Button)findViewById(R.id.question_next_button);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setText(SchooxUtils.translate("NEXT"));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goNext(true);
            }
        });
        prevButton=(Button)findViewById(R.id.question_prev_button);
        prevButton.setVisibility(View.VISIBLE);
        prevButton.setText(SchooxUtils.translate("PREV"));
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               goPrevious(true);
            }
        });
        // Next and Prev are offered only when the exam allows skipping; openQuestion applies the
        // same rule again on each question.
        if(exam.canSkip()){
            nextButton.setVisibility(View.VISIBLE);
            prevButton.setVisibility(View.VISIBLE);
        }
        else{
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
        }
        submitButton=(Button)findViewById(R.id.question_submit_button);
        submitButton.setText(SchooxUtils.translate("Submit"));
        submitButton.setOnClickListener(submitListener);
        if(showResults){
            submitButton.setVisibility(View.INVISIBLE);
        }
        skipButton=(Button)findViewById(R.id.skip_question_button);

        skipButton.setText(SchooxUtils.translate("Skip to end"));

        skipButton.setOnClickListener(skipListener);
        bottomBar=(LinearLayout)findViewById(R.id.exam_button_bar);

        timer=(Chronometer)findViewById(R.id.chrono);
        timeLimitLabel=(TextView)findViewById(R.id.textCanti);

        timerText=(TextView)findViewById(R.id.kb_timer);
        boolean startTimer=true;
        // When isRequired() is false a "No time limit" label replaces the countdown; startTimer
        // stays true, so the chronometer still starts, but no tick listener is attached.
        if(!exam.isRequired()){
            ImageView imageView=(ImageView)findViewById(R.id.ic_timer);
            imageView.setVisibility(View.VISIBLE);
            timeLimitLabel.setVisibility(View.VISIBLE);
            timeLimitLabel.setTypeface(SchooxUtils.typeface);
            timeLimitLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
            timeLimitLabel.setText(SchooxUtils.translate("No time limit"));
            timerText.setVisibility(View.INVISIBLE);
        }
        else{

            timeLimitLabel.setVisibility(View.GONE);
            timerText.setVisibility(View.VISIBLE);
            // The saved value already has the elapsed chronometer time subtracted, because the new
            // chronometer counts from about zero again.
            if(savedInstanceState!=null&&savedInstanceState.containsKey("timeRemaining")){
                timeRemaining=savedInstanceState.getLong("timeRemaining");
                // Time already up: the time-up dialog is restored with the activity.
                if(timeRemaining<=0)
                    startTimer=false;
            }
            else if(exam.getSection().getTimeMillis()!=0) {
                // A positive getTimeMillis() is the remaining budget, a negative one means time is
                // already up, and 0 falls back to the getNote() duration.
                if(exam.getSection().getTimeMillis()>0) {
                    timeRemaining = exam.getSection().getTimeMillis();
                }
                else{
                    // The chronometer is not started, and the time-up dialog is shown straight
                    // away.
                    startTimer=false;
                    onTimeUp();
                }
            }
            else {
                // exam.getNote() holds the time limit as a duration string
                timeRemaining = parseDuration(exam.getNote()) - parseDuration(timer.getText().toString());
            }

            // On each tick the remaining time is the budget minus the chronometer text; for
            // example, 600000 ms with "02:30" shown leaves 450000 ms.
            timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    long elapsedMillis = parseDuration(chronometer.getText().toString());
                    long remainingTime = timeRemaining - elapsedMillis;
                    if (remainingTime > 0) {
                        showTimerMessage(SchooxUtils.formatDuration(remainingTime));
                    } else {
                        onTimeUp();
                    }
                }
            });

        }
        // Starting the chronometer also starts the tick callbacks that drive the countdown and
        // onTimeUp.
        if(startTimer)
            timer.start();


        // Leaves the current index on the highest question whose response has status 1 or 2; with
        // no such question the stored index is kept.
        for (int i = 0; i < exam.getQuestions().size(); i++) {
            if (exam.getQuestions().get(i).getResponse() != null &&
                    (exam.getQuestions().get(i).getResponse().getStatus() == 1 ||
                            exam.getQuestions().get(i).getResponse().getStatus() == 2)) {
                setCurrentIndex(i);
            }
        }
        timerText.setTextSize(TypedValue.COMPLEX_UNIT_SP,25);
        timerText.setTextColor(Color.WHITE);
        timerText.setTypeface(SchooxUtils.typeface);
        questionStates = new ArrayList<>();

        // Same status rules as refreshStatuses(true), filled here before the adapter exists.
        for (int i = 0; i < exam.getQuestions().size(); i++) {
            if(getCurrentIndex()==i)
                questionStates.add(0);
            else if (exam.getQuestions().get(i).getResponse() == null) {
                questionStates.add(3);
            } else {
                int linkStatusCode = exam.getQuestions().get(i).getResponse().getStatusCode();
                if (linkStatusCode == 4 && !exam.isReviewable()) {
                    questionStates.add(6);
                } else {
                    questionStates.add(linkStatusCode);
                }
            }
        }

        // A question without a response is treated as status 4. Selections allowed by the rules
        // below open with the unanswered confirmation, while the reviewable path opens without it.
        QuestionNumbersAdapter.QuestionSelectListener qsl=new QuestionNumbersAdapter.QuestionSelectListener() {

            @Override
            public void onQuestionSelected(int index) {
                int questionStatus;
                try{
                    questionStatus=exam.getQuestions().get(index).getResponse().getStatus();
                }
                catch (NullPointerException e){
                    questionStatus=4;
                }
                // When canSkip() is false, an unanswered question past the furthest one reached
                // opens only in a reviewable exam and only if the question before it is answered.
                if(!exam.canSkip()&&(questionStatus==3||questionStatus==4)&&index>maxReachedIndex){
                    if(exam.isReviewable()){//only if reviewable
                        // The earlier question must have answer items and a stored response before
                        // the selected one may open.
                        if(index-1>=0&&hasAnswer(exam.getQuestions().get(index-1))&&exam.getQuestions().get(index-1).getResponse()!=null)
                            openQuestion(false,false,index);
                        else
                            return;
                    }
                    else
                        return;
                }
                else
                    openQuestion(false,true,index);
            }
        };
        // The adapter gets questionStates, which refreshStatuses later clears and refills in place
        // before notifying it.
        adapter=new QuestionNumbersAdapter(qsl);
        adapter.setQuestionStatuses(questionStates);
        questionList = findViewById(R.id.questionList);
        questionList.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        questionList.setLayoutManager(linearLayoutManager);

        // Spacing depends on whether the number is selected: 4 dp sideways and 2 dp vertically for
        // the selected one, 6 dp on every side for the rest.
        questionList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The adapter must tag number_text with a Boolean; a missing tag fails when
                // unboxed here.
                boolean isSelected = (Boolean) view.findViewById(R.id.number_text).getTag();

                if (isSelected) {

                    outRect.right = SchooxUtils.dpToPxForContext(view.getContext(), 4);
                    outRect.left = SchooxUtils.dpToPxForContext(view.getContext(), 4);
                    outRect.bottom = SchooxUtils.dpToPxForContext(view.getContext(), 2);
                    outRect.top = SchooxUtils.dpToPxForContext(view.getContext(), 2);
                } else {

                    outRect.right = SchooxUtils.dpToPxForContext(view.getContext(), 6);
                    outRect.left = SchooxUtils.dpToPxForContext(view.getContext(), 6);
                    outRect.bottom = SchooxUtils.dpToPxForContext(view.getContext(), 6);
                    outRect.top = SchooxUtils.dpToPxForContext(view.getContext(), 6);
                }

            }
        });
        // showReview ends true when every question has a response, showFirst when none does, and
        // lowestUnanswered holds the first question without one.
        boolean showReview=true;
        boolean showFirst=true;
        int lowestUnanswered=-1;
        for (int i = 0; i <exam.getQuestions().size() ; i++) {

            if(exam.getQuestions().get(i).getResponse()!=null){
                showFirst=false;
            }
            else{
                if(lowestUnanswered==-1)
                    lowestUnanswered=i;
                showReview=false;

            }

        }
        // Falls back to index 0 when every question already has a response.
        if(lowestUnanswered==-1)
            lowestUnanswered=0;
        // Order of precedence: results screen, then review screen, then the stored current index
        // when all or none are answered, otherwise the first unanswered question.
        if(showResults){
            showResultsScreen();
        }
        else if(submitted){
            showReviewScreen();
        }
        else if(showReview==true||showFirst==true){
            // Index -1 keeps the current index chosen above, so the learner resumes at the last
            // answered question or at the stored index.
            openQuestion(false,false,-1);
        }
        else{

            setCurrentIndex(lowestUnanswered);
            openQuestion(false,false,lowestUnanswered);
        }
    }
    /**
     * Index waiting for the "question_unsubmitted" dialog; a positive answer opens it and a
     * negative one resets it to -1.
     */
    private int pendingIndex=-1;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the activity tracker whenever this screen is destroyed.
        ActivityTracker.release();
    }
    /**
     * Home behaves like back, except that after results it finishes the activity directly.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
               if (!showResults) {
                    new AlertDialogFragment.Builder()
                            .setId("SchooxAlertDialogFragment")
                            .setMessage(SchooxUtils.translate( "Attempt will remain unfinished. Leave exam?"))
                            .setOkText(SchooxUtils.translate("OK"))
                            .setCancelText(SchooxUtils.translate("Cancel"))
                            .build()
                            .show(getSupportFragmentManager(), "SchooxAlertDialogFragment");
                } else{
                   finish();
                }

                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Reports the time since onStart as seconds added to the attempt, unless results are already
     * shown.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(!showResults){
            // Zeroing attemptStart makes a second pause without an onStart in between send
            // nothing; for example, 95400 ms since onStart sends timeAdded=95 after integer
            // division.
            if(attemptStart>0){
                attemptTime=(System.currentTimeMillis()-attemptStart);
                attemptStart=0;
                // The attempt id comes from the section's getAttempts() value.
                String url = SchooxUtils.mobileApiUrl + "exams/actions/json/actions.php?action=addTime&attempt=" + exam.getSection().getAttempts() + "&timeAdded=" + (attemptTime / 1000);
                ResolveTask rt= new ResolveTask(activity);
                rt.execute(url);
            }
        }


    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("exam", exam);

        savedInstanceState.putBoolean("gobackmode", goBackMode);
        savedInstanceState.putSerializable("attemptNow",attempt);
        savedInstanceState.putBoolean("results",showResults);
        savedInstanceState.putBoolean("submit",submitted);
        savedInstanceState.putString("academy",academy);
        savedInstanceState.putLong("attemptStart",attemptStart);
        savedInstanceState.putLong("attemptTime",attemptTime);
        // Saves the budget minus the chronometer's elapsed time, for example 600000 - 150000 =
        // 450000 ms, which onCreate then uses as the whole budget.
        savedInstanceState.putLong("timeRemaining",timeRemaining-parseDuration(timer.getText().toString()));
    }

    /**
     * Posts one answer payload off the main thread; the URL and payload are kept in fields so
     * onPostExecute can queue them after a failure.
     */
    protected class SendAttemptTask extends AsyncTask<String, Void, String> {

        private String payload;
        private String url;
        private boolean hasRun = false;

        @Override
        protected String doInBackground(String... params) {

            // The exam id goes in the query string and the JSON body is sent as posted data.
            url = SchooxUtils.mobileApiUrl + "mobile/exams2.php?action=send_attempt&exam_id=" + exam.getExamId();
            try {
                payload = params[0];
                return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 0, null, payload, true);
            } catch (Exception e) {
                // Any failure becomes a null result, which onPostExecute treats the same as a null
                // reply.
                return null;
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            // A failed post is queued for later; the offline dialog shows only with no network.
            if (result == null) {
                // The failed post is queued with its exact URL and body so it can be sent again
                // later.
                OfflineRequestQueue.saveFailedPost(url, payload);
                if (!SchooxUtils.hasNetwork(activity) && SchooxUtils.shouldShowOfflineDialog(activity)) {
                    new InfoDialog(activity)
                            .setContent(0, SchooxUtils.translate("Offline mode"), SchooxUtils.translate("Continue working and we'll sync your progress later"))
                            .show();
                    SchooxUtils.setOfflineDialogShown(activity);
                }
            }
        }
    }

    /**
     * Marks the start of a visible period; onPause turns it into time added to the attempt.
     */
    @Override
    protected void onStart() {
        super.onStart();
        this.attemptStart=System.currentTimeMillis();

    }

    /**
     * Runs saveProgress with the current exam each time the screen stops.
     */
    @Override
    protected void onStop() {
        super.onStop();

       saveProgress(exam);
    }

    private void saveProgress(ExamAttempt exam) {
    }

    /**
     * Adds the points of every response except those with status 3 or 4 and compares the
     * percentage with getPassingPercentage(), for example 18 of 20 points is 90.
     */
    protected void finishAttempt(){
        int score=0;
        for (int i = 0; i < exam.getQuestions().size(); i++) {
            if (exam.getQuestions().get(i).getResponse() == null)
                continue;
            if (exam.getQuestions().get(i).getResponse().getStatus() == 3 || exam.getQuestions().get(i).getResponse().getStatus() == 4)
                continue;
            score+=exam.getQuestions().get(i).getResponse().getPoints();

        }
        // A total of 0 divides in floating point: a positive score gives infinity and passes, and
        // a score of 0 gives NaN and fails.
        boolean isPassed=((float) (score * 100.0 / exam.getSection().getTotal())) >= exam.getSection().getPassingPercentage()?true:false;
        ExamAttempt x=exam.getSection();

        x.setScore(score);
        x.setAnswered(isPassed);
        GregorianCalendar gregCal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        x.setDueDate(gregCal);
        // Records getIndex() of the current question as the section's last question.
        x.setLast(exam.getQuestions().get(getCurrentIndex()).getIndex());
        exam.setSection(x);
    }


    /**
     * Opens a question by index, or keeps the current one when index is -1. With
     * confirmLeaveUnanswered and a visible, enabled Submit it first asks for confirmation and
     * stops; with showResults it shows answer feedback for the stored response.
     */
    protected void openQuestion(boolean showResults,boolean confirmLeaveUnanswered,int index){

        if(confirmLeaveUnanswered==true){
            if(submitButton.getVisibility()== View.VISIBLE&&submitButton.isEnabled()){
                // Remembered so a positive answer to the dialog can reopen this index through
                // onDialogAction.
                pendingIndex=index;
                new AlertDialogFragment.Builder()
                        .setId("question_unsubmitted")
                        .setMessage(SchooxUtils.translate("You’ll leave this question unanswered. Continue?"))
                        .setOkText(SchooxUtils.translate("OK"))
                        .setCancelText(SchooxUtils.translate("Cancel"))
                        .build()
                        .show(getSupportFragmentManager(), "question_unsubmitted");

                return;
            }
        }
        pendingIndex=-1;
        // Setting the index before anything else makes every later step work on the target
        // question.
        if(index!=-1)
            setCurrentIndex(index);
        if(exam.canSkip()) {
            nextButton.setVisibility(View.VISIBLE);
            prevButton.setVisibility(View.VISIBLE);
        }
        else{
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
        }
        // The && binds tighter than ||, so canViewResults() alone shows the skip button;
        // showResults here is the parameter, not the field of the same name.
        if(exam.canViewResults()||exam.getCompletedCount()==0&&showResults==false)
            skipButton.setVisibility(View.VISIBLE);
        else
            skipButton.setVisibility(View.GONE);
        // Submit is enabled again for each opened question.
        submitButton.setEnabled(true);
        // Keeps maxReachedIndex at the highest index opened, which the strip's selection rule
        // relies on.
        if(getCurrentIndex()>maxReachedIndex){
            maxReachedIndex=getCurrentIndex();
        }
        // With no questions nothing is shown and the current index is not used.
        if(exam.getQuestions().size()>0){
            submitted=false;
            refreshStatuses(true);
            final BaseQuestion bq=exam.getQuestions().get(getCurrentIndex());

            Fragment newFragment=null;

            // The getPoints() value picks both the fragment and the response class; an unlisted
            // value leaves newFragment null.
            switch (bq.getPoints()){

                case 1:{

                    newFragment=new ExamReviewFragment();
                    try {
                        // A missing stored response raises NullPointerException, caught so the
                        // question opens with no working response.
                        attempt=((TrueFalseResponse) bq.getResponse()).copy();
                    } catch (NullPointerException e) {
                        attempt=null;
                    }
                    break;
                }
                case 2: {

                    newFragment=new ExamAnswersFragment();
                    try {
                        attempt = ((TrueFalseResponse) bq.getResponse()).copy();
                    } catch (NullPointerException e) {
                        attempt=null;
                    }
                    break;
                }
                case 3:{

                    newFragment=new TrueFalseQuestionFragment();
                    try {
                        attempt=((TrueFalseResponse) bq.getResponse()).copy();
                    } catch (NullPointerException e) {
                        attempt=null;
                    }
                    break;
                }
                case 99:{

                    newFragment=new ExamReviewFragment();
                    try {
                        attempt=((TrueFalseResponse) bq.getResponse()).copy();
                    } catch (NullPointerException e) {
                        attempt=null;
                    }
                    break;
                }
                case 4:{

                    newFragment=new ExamQuestionFragment();
                    try {
                        attempt = ((MultiSelectResponse) bq.getResponse()).copy();
                    } catch (NullPointerException e) {
                        attempt=null;
                    }
                    break;
                }
                case 5:{

                    newFragment=new ExamQuestionListFragment();
                    try {
                        attempt=((TrueFalseResponse) bq.getResponse()).copy();
                    } catch (NullPointerException e) {
                        attempt=null;
                    }
                    break;

                }
                case 6:{

                    newFragment = new ExamCommentFragment();
                    try {

                        attempt = ((EssayResponse) bq.getResponse()).copy();
                    } catch (NullPointerException e) {
                        attempt=null;
                    }
                    break;
                }
            }
            // The replace is committed after attempt is set, so the working response is already in
            // place for the new fragment.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, newFragment).commit();

            // Restarts the per-visit clock that getElapsedTime adds to the stored spend time.
            questionStartTime = System.currentTimeMillis();
            // Feedback reads the stored response, not the working copy in attempt.
            if (showResults) {
                showFeedback(exam.getQuestions().get(getCurrentIndex()).getResponse());
            }
            else{
                answerContainer.setVisibility(View.GONE);
                answerScroll.setVisibility(View.GONE);
            }

        }

    }


}
