/*
 * Shows an exam's settings, the learner's best and last attempt, and the start, retake, resume or
 * restart buttons, then starts an attempt on the server. onCreateView restores the exam and the
 * instructions-only flag. populateDetails fills every view, picks the mode and wires the
 * listeners, and it runs again after each dropdown choice. A button press disables that button and
 * runs StartExamTask, whose reply reaches onExamStartResponse; that either opens Activity_ExamView
 * and finishes the host activity, or shows an error and re-enables the button. Tapping the best
 * attempt loads past answers through ExamAttemptLoader into resultsCallback, which opens
 * Activity_QuestionResults.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.ActionsBottomSheet;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AnalyticsLogger;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.IconTextItem;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamDetailsFragment extends CategoryFragment implements ExamStartCallback, ActionsBottomSheet.ActionListener {

    private View rootView;
    private ExamAttempt exam;
    /**
     * Action sent with the start request ("start", "retake", "resume" or "restart"), set by
     * populateDetails from the exam's state; it stays unchanged when no button is offered.
     */
    private String mode;
    private Button startButton;
    private Button resumeButton;
    /**
     * Assigned only when the exam's isPassed() is true, so it stays null otherwise and the click
     * listener then sends a null password.
     */
    private EditText passwordInput;
    private TextView dropdownText;
    private RelativeLayout passwordContainer;
    private RelativeLayout dropdownContainer;
    /**
     * Value of the chosen dropdown answer, sent with the start request; it is a field, so a choice
     * made in the bottom sheet survives the populateDetails redraw that follows it.
     */
    private String selectedOptionValue;
    private String selectedOptionLabel;
    /**
     * When true, only the description and instructions are shown; read under the key "hide" from
     * saved state or arguments and saved back in onSaveInstanceState.
     */
    boolean hideInstructions = false;

    /**
     * Writes a translated Yes in the positive colour or No in the negative colour; populateDetails
     * reads this text back for the retake row before appending the count.
     */
    private void setYesNoText(TextView textView, boolean value) {
        if (value) {
            textView.setTextColor(getResources().getColor(ColorIds.positive));
            textView.setText(SchooxUtils.translate("Yes"));
        } else {
            textView.setTextColor(getResources().getColor(ColorIds.negative));
            textView.setText(SchooxUtils.translate("No"));
        }
    }

    /**
     * Sets every question's response to null; onExamStartResponse calls it for a non-resume start
     * after the new questions are loaded, so earlier answers are not carried into the attempt.
     */
    private void clearAnswers() {
        ArrayList<BaseQuestion> questions = exam.getQuestions();
        for(BaseQuestion question: questions) {
            question.setResponse(null);
        }
    }

    /**
     * Shared by both buttons and told apart by the tag populateDetails sets: "resume" for the
     * resume button, "start" for the other. The pressed button stays disabled until
     * onExamStartResponse re-enables it, which blocks a second request while one is running.
     */
    private View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean isResume = view.getTag().equals("resume");
            setStartButtonsEnabled(false, isResume);
            // Only a new start, not a resume, is reported to analytics.
            if (!isResume) {
                SchooxUtils.trackEvent(Application_Schoox.getInstance(), "course card", "exam", "start");
                Bundle bundle = new Bundle();
                bundle.putString("asset_name", exam.getExamName());
                bundle.putLong("asset_id", exam.getExamId());
                AnalyticsLogger.logEvent("exam_enrolled", bundle);
            }
            // passwordInput exists only when the password row was set up, so other exams send null
            // here.
            String password = (passwordInput == null || passwordInput.getText() == null)
                    ? null
                    : passwordInput.getText().toString();
            // isPassed() is passed as the flag that makes the task send the password, the same
            // condition that shows the password row.
            new StartExamTask(exam.getExamId(), mode, ExamDetailsFragment.this, isResume, exam.isPassed(), password, selectedOptionValue).execute();
        }
    };

    /**
     * Changes only the button that was pressed, so onExamStartResponse must get back the same
     * isResume value the click used.
     */
    private void setStartButtonsEnabled(boolean enabled, boolean isResume) {
        if (isResume) {
            resumeButton.setEnabled(enabled);
            resumeButton.setClickable(enabled);
        } else {
            startButton.setEnabled(enabled);
            startButton.setClickable(enabled);
        }
    }
    /**
     * Runs only from the best-attempt row, whose listener is set only when the current section
     * exists and has attempts above zero; the reply goes to resultsCallback.
     */
    private void loadResults() {
        new ExamAttemptLoader(resultsCallback,
                exam.getExamId(),
                Application_Schoox.getInstance().getMemberId(),
                exam.getCurrentSection().getAttempts()).execute();
    }

    /**
     * Uses passwordContainer and dropdownContainer, which populateDetails assigns, so it must run
     * after populateDetails.
     */
    private void showInstructionsOnly() {
        rootView.findViewById(ViewIds.examInfoContainer).setVisibility(View.GONE);
        TextView textView = (TextView) rootView.findViewById(ViewIds.examDescription);
        SchooxUtils.setHtmlTextLinked(textView, exam.getDescription());
        ((TextView)rootView.findViewById(ViewIds.instructionsTitle)).setText(SchooxUtils.translate("Instructions"));
        SchooxUtils.setHtmlTextLinked((TextView)rootView.findViewById(ViewIds.instructionsText), exam.getInstructions());
        passwordContainer.setVisibility(View.GONE);
        dropdownContainer.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the whole screen from exam and the selected dropdown option and may run many times;
     * each run recomputes mode and rewires the click listeners.
     */
    private void populateDetails() {
        // Any stored file for this exam in the app's files directory is deleted each time the
        // details are drawn.
        File examFile = new File(getActivity().getFilesDir(), "exam" + exam.getExamId() + ".dat");
        if (examFile.exists()) examFile.delete();
        ((TextView) rootView.findViewById(ViewIds.timeLimitLabel)).setText(SchooxUtils.translate("Time Limit") + ": ");
        TextView timeLimitText = (TextView) rootView.findViewById(ViewIds.timeLimitValue);
        timeLimitText.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        setYesNoText(timeLimitText, exam.isRequired());

        ((TextView) rootView.findViewById(ViewIds.skipQuestionsLabel)).setText(SchooxUtils.translate("Skip Questions") + ": ");
        TextView skipQuestionsText = (TextView) rootView.findViewById(ViewIds.skipQuestionsValue);
        skipQuestionsText.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        setYesNoText(skipQuestionsText, exam.canSkip());

        ((TextView) rootView.findViewById(ViewIds.realTimeScoreLabel)).setText(SchooxUtils.translate("Real Time Score") + ": ");
        TextView realTimeScoreText = (TextView) rootView.findViewById(ViewIds.realTimeScoreValue);
        realTimeScoreText.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        setYesNoText(realTimeScoreText, exam.isReviewable());

        ((TextView) rootView.findViewById(ViewIds.retakeExamLabel)).setText(SchooxUtils.translate("Retake Exam") + ": ");
        TextView retakeExamText = (TextView) rootView.findViewById(ViewIds.retakeExamValue);
        retakeExamText.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        setYesNoText(retakeExamText, exam.isRetakeAllowed());
        String text = retakeExamText.getText().toString();
        // The count is appended only when getRetakeLimit() is positive, e.g. 2 and 3 give "Yes
        // (2/3)".
        if (exam.getRetakeLimit() > 0) {
            text = text + " (" + exam.getAttemptsUsed() + "/" + exam.getRetakeLimit() + ")";
            retakeExamText.setText(text);
        } else {
            retakeExamText.setText(text);
        }

        ((TextView) rootView.findViewById(ViewIds.waitingTimeLabel)).setText(SchooxUtils.translate("Waiting Time") + ": ");
        TextView waitingTimeText = (TextView) rootView.findViewById(ViewIds.waitingTimeValue);
        waitingTimeText.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        // Waiting Time reads Yes when getWaitSeconds() is above zero.
        setYesNoText(waitingTimeText, exam.getWaitSeconds() > 0);

        ((TextView) rootView.findViewById(ViewIds.finalScoreLabel)).setText(SchooxUtils.translate("Final Score") + ": ");
        TextView finalScoreText = (TextView) rootView.findViewById(ViewIds.finalScoreValue);
        finalScoreText.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        setYesNoText(finalScoreText, exam.isLocked());

        dropdownContainer = rootView.findViewById(ViewIds.dropdownContainer);
        dropdownText = (TextView) rootView.findViewById(ViewIds.dropdownText);
        passwordContainer = rootView.findViewById(ViewIds.passwordContainer);
        // The password row is shown only when isPassed() is true; StartExamTask uses the same
        // value to decide whether to send the password.
        if (exam.isPassed()) {
            passwordContainer.setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(ViewIds.passwordPrompt))
                    .setText(SchooxUtils.translate("Please provide password to start the Exam"));
            passwordInput = (EditText) rootView.findViewById(ViewIds.passwordInput);
            passwordInput.setHint(SchooxUtils.translate("Password"));
        } else {
            passwordContainer.setVisibility(View.GONE);
        }

        TextView headerText = (TextView) rootView.findViewById(ViewIds.examDescription);
        headerText.setTypeface(SchooxUtils.typeface);
        SchooxUtils.setHtmlTextLinked(headerText, exam.getDescription());
        TextView instructionsHeading = (TextView) rootView.findViewById(ViewIds.instructionsTitle);
        instructionsHeading.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        instructionsHeading.setText(SchooxUtils.translate("Instructions"));
        SchooxUtils.setHtmlTextLinked((TextView)rootView.findViewById(ViewIds.instructionsText), exam.getInstructions());
        TextView attemptsCaption = (TextView) rootView.findViewById(ViewIds.attemptsLabel);
        attemptsCaption.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        // Caption and value both come from getMaxScore(): 1 gives the singular caption, 0 shows
        // "No previous", and any other number is shown as is.
        if (exam.getMaxScore() == 1) {
            attemptsCaption.setText(String.format("%s", SchooxUtils.translate("Attempt")));
        } else {
            attemptsCaption.setText(String.format("%s", SchooxUtils.translate("Attempts")));
        }
        TextView attemptsText = (TextView) rootView.findViewById(ViewIds.attemptsValue);
        attemptsText.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        if (exam.getMaxScore() == 0) {
            attemptsText.setText(SchooxUtils.translate("No previous"));
        } else {
            attemptsText.setText(Integer.toString(exam.getMaxScore()));
        }
        ((TextView)rootView.findViewById(ViewIds.bestAttemptTitle)).setText(SchooxUtils.translate("Best Attempt"));
        TextView highScoreCountText = (TextView) rootView.findViewById(ViewIds.bestAttemptScore);
        TextView highScoreText = (TextView) rootView.findViewById(ViewIds.bestAttemptScoreLabel);
        TextView answerText = (TextView) rootView.findViewById(ViewIds.bestAttemptResult);
        ImageView answerIcon = (ImageView) rootView.findViewById(ViewIds.bestAttemptIcon);
        TextView lastAttemptTag = (TextView) rootView.findViewById(ViewIds.lastAttemptLabel);
        lastAttemptTag.setText(String.format("%s:", SchooxUtils.translate("Last Attempt")));
        TextView lastAttemptText = (TextView) rootView.findViewById(ViewIds.lastAttemptValue);
        lastAttemptText.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        // The last-attempt row reads getSection(), while the best-attempt block reads
        // getCurrentSection(); this row is hidden for a missing section, a missing note or a
        // "pending" note.
        if (exam.getSection() == null || exam.getSection().getNote() == null || exam.getSection().getNote().equalsIgnoreCase("pending")) {
            lastAttemptTag.setVisibility(View.GONE);
            lastAttemptText.setVisibility(View.GONE);
        } else {
            lastAttemptTag.setVisibility(View.VISIBLE);
            lastAttemptText.setText(SchooxUtils.formatLogDate(exam.getSection().getAttemptCount()));
        }
        LinearLayout layout = (LinearLayout) rootView.findViewById(ViewIds.bestAttemptContainer);
        View sectionTwo = rootView.findViewById(ViewIds.bestAttemptSection);
        // The best attempt is hidden when there is no section, no note, or the note is "pending".
        if (exam.getCurrentSection() != null && exam.getCurrentSection().getNote() != null && !exam.getCurrentSection().getNote().equalsIgnoreCase("pending")) {
            sectionTwo.setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);
            highScoreText.setText(SchooxUtils.translate("High Score: "));
            highScoreCountText.setText(exam.getCurrentSection().getScore() + "/" + exam.getCurrentSection().getTotal());
            // The percentage is score/total times 100, floored. For example, score 7 and total 8
            // give 700/800 = 0.875, then 87.5, then "87% - ". The arithmetic is in double, so a
            // total of 0 does not throw.
            String itemv = (int)(Math.floor(Double.valueOf(exam.getCurrentSection().getScore() * 100.0 / (exam.getCurrentSection().getTotal() * 100.0)) * 100.0)) + "% - ";
            // Only a note of "pass", in any case, gets the positive colour and pass icon; every
            // other note is drawn as a fail.
            if (exam.getCurrentSection().getNote().equalsIgnoreCase("pass")) {
                itemv += exam.getCurrentSection().getAnswerText();
                answerText.setTextColor(getResources().getColor(ColorIds.positive));
                answerIcon.setImageResource(DrawableIds.passIcon);
            } else {
                itemv += exam.getCurrentSection().getAnswerText();
                answerText.setTextColor(getResources().getColor(ColorIds.negative));
                answerIcon.setImageResource(DrawableIds.failIcon);
            }
            answerText.setText(itemv);
            answerText.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
            // With no attempts, the row gets no click listener and the details indicator is
            // hidden, so loadResults cannot run without attempts.
            if (exam.getCurrentSection().getAttempts() > 0) {
                rootView.findViewById(ViewIds.bestAttemptDetailsIndicator).setVisibility(View.VISIBLE);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadResults();
                    }
                });
            } else {
                rootView.findViewById(ViewIds.bestAttemptDetailsIndicator).setVisibility(View.GONE);
                layout.setOnClickListener(null);
            }
        } else {
            sectionTwo.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
        }
        // Runs after the block above, so an unlocked exam hides the best attempt even when its
        // note would show it.
        if (!exam.isLocked()) {
            rootView.findViewById(ViewIds.bestAttemptSection).setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
        }
        TextView messageText = (TextView) rootView.findViewById(ViewIds.messageText);
        messageText.setTypeface(SchooxUtils.typeface);
        messageText.setVisibility(View.GONE);
        startButton = (Button) rootView.findViewById(ViewIds.startButton);
        resumeButton = (Button) rootView.findViewById(ViewIds.resumeButton);
        // Mode follows the first match: canStart, then isAllowEdits, then isPublished. For a
        // published exam, the resume button is always shown, and canRestart adds the start button
        // labelled Restart with mode "restart"; the resume button still sends "resume" because
        // StartExamTask swaps the action when isResume is true.
        if (exam.canStart()) {
            resumeButton.setVisibility(View.GONE);
            startButton.setText(SchooxUtils.translate("Start"));
            startButton.setVisibility(View.VISIBLE);
            mode = "start";
        } else if (exam.isAllowEdits()) {
            resumeButton.setVisibility(View.GONE);
            startButton.setText(SchooxUtils.translate("Retake"));
            startButton.setVisibility(View.VISIBLE);
            mode = "retake";
        } else if (exam.isPublished()) {
            resumeButton.setVisibility(View.VISIBLE);
            resumeButton.setText(SchooxUtils.translate("Resume"));
            startButton.setVisibility(View.GONE);
            mode = "resume";
            if (exam.canRestart()) {
                startButton.setText(SchooxUtils.translate("Restart"));
                startButton.setVisibility(View.VISIBLE);
                mode = "restart";
            }
        } else {
            // With no button offered, the message text explains why, and mode keeps its previous
            // value.
            startButton.setVisibility(View.GONE);
            resumeButton.setVisibility(View.GONE);
            passwordContainer.setVisibility(View.GONE);
            int remaining = exam.getWaitSeconds();
            // With zero wait seconds, the message is the attempt-limit text.
            if (remaining == 0) {
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(SchooxUtils.translate("Max attempts reached"));
            } else {
                // The wait ends getWaitSeconds() after the section's due date, and the clone keeps
                // add() from changing the section's own calendar. If that moment has already
                // passed, no wait message is set here.
                GregorianCalendar calendarStandard = (GregorianCalendar) exam.getSection().getDueDate().clone();
                calendarStandard.add(Calendar.SECOND, remaining);
                GregorianCalendar now = (GregorianCalendar) Calendar.getInstance();
                if (calendarStandard.after(now)) {
                    // The whole seconds left are split into days, hours, minutes and seconds; for
                    // example, 90061 gives 1 day with 3661 left, then 1 hour with 61 left, then 1
                    // minute and 1 second.
                    int sec = (int) ((calendarStandard.getTimeInMillis() - now.getTimeInMillis()) / 1000);
                    int days = sec / 86400;
                    sec = sec % 86400;
                    SchooxUtils.logDebug("after days:" + sec);
                    int hours = sec / 3600;
                    sec = sec % 3600;
                    SchooxUtils.logDebug("after hours:" + sec);
                    int minutes = sec / 60;
                    sec = sec % 60;
                    SchooxUtils.logDebug("after minutes:" + sec);
                    int seconds = sec;

                    String text1 = "";
                    // Zero parts are left out, so 3661 seconds gives "1 hours & 1 minutes & 1
                    // seconds".
                    text1 += (days > 0) ? (String.valueOf(days)) + " days & " : "";
                    text1 += (hours > 0) ? (String.valueOf(hours)) + " hours & " : "";
                    text1 += (minutes > 0) ? (String.valueOf(minutes)) + " minutes & " : "";
                    text1 += (seconds > 0) ? (String.valueOf(seconds)) + " seconds" : "";
                    messageText.setVisibility(View.VISIBLE);
                    messageText.setText(SchooxUtils.translate("Should wait to retake:") + " " + text1);
                }
            }
            // Checked last, so when getMaxScore() equals getRetakeLimit() this text replaces any
            // wait message.
            if (exam.getMaxScore() == exam.getRetakeLimit()) {
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(SchooxUtils.translate("Max attempts reached"));
            }
        }
        // Tags and the listener are set on every run, hidden buttons included, because the shared
        // click listener tells the buttons apart by their tags.
        startButton.setTag("start");
        startButton.setOnClickListener(startClickListener);
        resumeButton.setTag("resume");
        resumeButton.setOnClickListener(startClickListener);

        // A non-null answer list turns on the dropdown row and makes both buttons depend on a
        // chosen value.
        if (exam.getAnswers() != null) {
            dropdownContainer.setVisibility(View.VISIBLE);
            // A dropdown title of one character or less falls back to the generic prompt.
            if (exam.getDropdownTitle() != null && exam.getDropdownTitle().length() > 1) {
                dropdownText.setText(exam.getDropdownTitle());
            } else {
                dropdownText.setText(SchooxUtils.translate("Select an option"));
            }
            // Each answer's key becomes the label and its value the returned value; the choice
            // comes back through onActionSelected, as this fragment implements the sheet's
            // ActionListener.
            dropdownContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<IconTextItem> options = new ArrayList<>();
                    ArrayList<ExamAnswer> answers2 = exam.getAnswers();
                    for (ExamAnswer answer : answers2) {
                        options.add(new IconTextItem(answer.getKey(), answer.getValue()));
                    }
                    ActionsBottomSheet.newInstance(options).show(getChildFragmentManager(), "dropdown");
                }
            });
            ArrayList<ExamAnswer> answers = exam.getAnswers();
            // An answer already marked selected fixes the choice: its key and value are taken and
            // the dropdown stops responding to taps; if several are marked, the last one wins.
            for (ExamAnswer answer : answers) {
                if (answer.isSelected()) {
                    selectedOptionLabel = answer.getKey();
                    selectedOptionValue = answer.getValue();
                    dropdownContainer.setOnClickListener(null);
                }
            }
            if (selectedOptionLabel != null && !selectedOptionLabel.isEmpty())
                dropdownText.setText(SchooxUtils.translate("Selected: ") + selectedOptionLabel);
            // Without a chosen value both buttons are disabled, so an exam with a dropdown cannot
            // start until an option is picked.
            if (selectedOptionValue != null && !selectedOptionValue.isEmpty()) {
                startButton.setEnabled(true);
                resumeButton.setEnabled(true);
                startButton.setActivated(true);
                resumeButton.setActivated(true);
            } else {
                startButton.setEnabled(false);
                resumeButton.setEnabled(false);
                startButton.setActivated(false);
                resumeButton.setActivated(false);
            }
        } else {
            dropdownContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the attempt reply. A "message" key shows the details-unavailable dialog; otherwise
     * the questions are parsed and opened in Activity_QuestionResults, with byAdmin defaulting to
     * false. Parse errors are only logged, and failure or cancellation leaves the screen as it is.
     */
    private TaskObserver resultsCallback = new TaskObserver<String, Object>() {
        @Override
        public void onTaskSucceeded(AsyncTask asyncTask, String response) {
            try {
                JSONObject obj = new JSONObject(response);
                if (obj.has("message")) {
                    showDetailsUnavailable();
                } else {
                    JSONArray questionsJson = obj.getJSONArray("questions");
                    ArrayList<BaseQuestion> questions = ExamParser.parseQuestions(questionsJson);
                    boolean byAdmin = obj.optBoolean("byAdmin", false);
                    Intent intent = new Intent(getActivity(), Activity_QuestionResults.class);
                    Bundle args = new Bundle();
                    args.putSerializable("exam", questions);
                    args.putString("title", SchooxUtils.translate("Results"));
                    args.putBoolean("byAdmin", byAdmin);
                    intent.putExtras(args);
                    startActivity(intent);
                }
            } catch (JSONException e) {
                SchooxUtils.logError(e);
            }
        }

        @Override
        public void onTaskFailed(AsyncTask asyncTask, Object o) {}

        @Override
        public void onTaskCancelled(AsyncTask asyncTask) {}
    };

    private void showDetailsUnavailable() {
        AlertDialogFragment failedDialog = new AlertDialogFragment.Builder()
                .setId("SchooxAlertDialogFragment")
                .setMessage(SchooxUtils.translate("Details are not available"))
                .setOkText(SchooxUtils.translate("OK")).build();
        failedDialog.show(getActivity().getSupportFragmentManager(), "SchooxAlertDialogFragment");
    }

    @Override
    public void onExamStartResponse(String response, boolean resume){

        // A null response, which StartExamTask returns when its request throws, shows the network
        // error.
        if (response != null) {
            try {
                JSONObject obj = new JSONObject(response);
                // Any error text containing "password", in any case, is taken as a wrong password:
                // a dialog is shown and the field is cleared for another try.
                if (obj.has("error") && obj.optString("error").toLowerCase().contains("password")) {
                    AlertDialogFragment wrongPinDialog = new AlertDialogFragment.Builder()
                            .setId("wrong_password")
                            .setMessage(SchooxUtils.translate("Access Denied! Wrong Pin"))
                            .setOkText("OK").build();
                    wrongPinDialog.setCancelable(true);
                    ((SchooxActivity)getActivity()).showAlertDialog(wrongPinDialog);
                    passwordInput.setText("");
                } else {//OK, no password error
                    // optInt gives 0 when attempt_id is missing, so a reply without an attempt or
                    // with no questions shows the unavailable snackbar; a missing questions array
                    // throws and ends in the catch instead.
                    int attemptsMemid = obj.optInt("attempt_id");
                    // skip_to_end is stored on the exam even when the attempt is then refused.
                    exam.setSubmitted(obj.optBoolean("skip_to_end"));
                    if (attemptsMemid > 0 && obj.getJSONArray("questions").length() > 0) {
                        // A new ExamAttempt replaces the section, so earlier attempt fields are
                        // dropped; full_score and pass_percentage are read with getInt, and a
                        // missing one ends in the catch with the network error.
                        exam.setSection(new ExamAttempt());
                        exam.getSection().setTotal(obj.getInt("full_score"));
                        Calendar c = GregorianCalendar.getInstance();
                        // date_start arrives in seconds and is scaled to milliseconds, e.g. 60
                        // becomes 60000.
                        c.setTimeInMillis(obj.optLong("date_start") * 1000);
                        exam.getSection().setStartedAt((GregorianCalendar) c);
                        JSONArray questionsJson = obj.getJSONArray("questions");
                        exam.setQuestions(ExamParser.parseQuestions(questionsJson));
                        exam.getSection().setTimeMillis(obj.optLong("remainingMillis"));
                        // Must follow setQuestions so that only the newly parsed questions lose
                        // their responses; a resume keeps them.
                        if (!resume) {
                            clearAnswers();
                        }
                        exam.getSection().setAttempts(attemptsMemid);
                        exam.getSection().setPassingPercentage(obj.getInt("pass_percentage"));
                        exam.getSection().setStatus(obj.optInt("previousScore", 0));
                        exam.getSection().setMaxScore(obj.optInt("previousQuestionsNum", 0));
                        Intent intent = new Intent(getActivity(), Activity_ExamView.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle args = new Bundle();
                        args.putSerializable("exam", exam);
                        // The academy name is copied from the host activity's action bar title,
                        // which needs an AppCompatActivity with an action bar and a title.
                        args.putString("academy", ((AppCompatActivity)getActivity()).getSupportActionBar().getTitle().toString());
                        args.putString("mode", mode);
                        intent.putExtras(args);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        SchooxUtils.showSnackbar(getActivity(), SchooxUtils.translate("Exam is unavailable. Please try again later"));
                    }
                }
            } catch (JSONException e) {
                SchooxUtils.logError(e);
                SchooxUtils.showNetworkError(getActivity());
            }
        } else {
            SchooxUtils.showNetworkError(getActivity());
        }
        // Runs on every path, so the pressed button is usable again after a wrong password, a
        // refused attempt or a network error.
        setStartButtonsEnabled(true, resume);
    }

    @Override
    public void onActionSelected(String value, Serializable obj) {
        ArrayList<ExamAnswer> answers = exam.getAnswers();
        for (ExamAnswer answer : answers) {
            if (answer.getValue().equalsIgnoreCase(value)) {
                selectedOptionLabel = answer.getKey();
                selectedOptionValue = value;
            }
        }
        populateDetails();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragmentExamDetails, container, false);

        // The hide flag comes from saved state after recreation, otherwise from the arguments; a
        // failure reading the arguments is logged and the flag stays false.
        if (savedInstanceState != null) {
            hideInstructions = savedInstanceState.getBoolean("hide");
        } else {
            try {
                hideInstructions = getArguments().getBoolean("hide");
            } catch(Exception e) {
                SchooxUtils.logError(e);
            }
        }
        exam = (ExamAttempt) getArguments().getSerializable("exam");

        // A saved copy replaces the exam from the arguments, so changes made on this screen, such
        // as a stored attempt, survive recreation.
        if (savedInstanceState != null) {
            exam = (ExamAttempt) savedInstanceState.getSerializable("exam");
        }
        populateDetails();
        // Runs after populateDetails because it hides containers that populateDetails looks up.
        if (hideInstructions) {
            showInstructionsOnly();
        }

        SchooxUtils.resetOfflineDialog(getActivity());
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the exam and the hide flag are saved; after recreation the dropdown choice comes
        // back only from answers marked selected.
        outState.putSerializable("exam", exam);
        outState.putBoolean("hide", hideInstructions);
    }
}
