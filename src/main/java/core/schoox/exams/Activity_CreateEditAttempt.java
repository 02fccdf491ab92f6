/*
 * Lets a user create a new exam attempt or edit an existing attempt's score, comment and date,
 * then sends the result and closes with RESULT_OK on success. onCreate reads its inputs from the
 * launching intent or from saved state and sets the title by action. It then runs setupDate and
 * setupViews before computing the first percentage. A text watcher on the score input recalculates
 * the percent and the pass/fail label on each change, using ExamSettings for the pass score and
 * its wording. Save picks CreateAttemptTask or EditAttemptPointsTask by action, and a failure or
 * cancellation re-enables the button.
 */
package core.schoox.exams;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import core.schoox.ColorIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.profile.DatePickerFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.DateUtils;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implements DateSetListener so the picker opened from the date view reports back through
 * onDateChosen.
 */
public class Activity_CreateEditAttempt extends SchooxActivity implements DatePickerFragment.DateSetListener {
    private boolean myDashboard;
    private int companyId, examId;
    /**
     * pointsAll, pointsGet and the pass score are numeric strings parsed with Integer.parseInt
     * wherever they are used, so a non-numeric value throws NumberFormatException.
     */
    private String action, dateString, pointsAll, pointsGet, statusValue, statusText, comment;
    private long userId, attemptId;
    private EditText scoreEdit, commentEdit;
    private TextView percentView, dateView, statusTextView;

    private Date date;
    private SimpleDateFormat dateFormat;
    /**
     * score is the value sent on save, percent drives the pass/fail label, and pointsAllValue is
     * the divisor for percent, which stays 0 until the end of onCreate.
     */
    private int percent, score, pointsAllValue;
    private ExamSettings settings;

    private void setupViews() {
        ((TextView)findViewById(ViewIds.scoreLabel)).setText(SchooxUtils.translate("Score"));

        // Seeds score from the received points, so saving without touching the input sends that
        // value.
        score = Integer.parseInt(pointsGet);
        percentView = (TextView) findViewById(ViewIds.percentText);
        percentView.setText(pointsGet+"%");

        statusTextView = (TextView) findViewById(ViewIds.attemptStatus);

        scoreEdit = (EditText)findViewById(ViewIds.scoreInput);
        scoreEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field counts as a score of 0, so clearing the input gives 0% rather
                // than a parse error.
                String scoreText = "0";
                if(!editable.toString().isEmpty()) {
                    scoreText = editable.toString();
                }
                score = Integer.parseInt(scoreText);

                // Scores above the maximum are rejected by clearing the field. The clear fires
                // this watcher again with empty text, so with pointsAll "10", typing "12" ends
                // with score 0 and 0%.
                if(score > Integer.parseInt(pointsAll)) {
                    scoreEdit.setText("");
                } else {
                    updatePercent(Integer.parseInt(scoreText));
                    // Percent is compared with the integer pass score. For example, 7 of 9 points
                    // gives 77, which passes with a pass score of 70 and fails with 80.
                    if(percent >= Integer.parseInt(settings.getPassScore())) {
                        statusTextView.setText(settings.getPassedWording());
                        statusTextView.setTextColor(getResources().getColor(ColorIds.passed));
                    } else {
                        statusTextView.setText(settings.getFailedWording());
                        statusTextView.setTextColor(getResources().getColor(ColorIds.failed));
                    }
                }
            }
        });
        // Setting the text fires afterTextChanged while pointsAllValue is still 0, so
        // updatePercent changes nothing. The status the watcher sets is then replaced by the
        // received status just below.
        scoreEdit.setText(pointsGet);

        ((TextView)findViewById(ViewIds.pointsAllText)).setText("/"+pointsAll+" "+ SchooxUtils.translate("points"));
        ((TextView)findViewById(ViewIds.passScoreText)).setText("("+SchooxUtils.translate("Pass Score")+": "+settings.getPassScore()+"%)");
        statusTextView.setText(statusText);
        // Status "1" is shown in the passed color; any other value uses the failed color.
        statusTextView.setTextColor(getResources().getColor(statusValue.equalsIgnoreCase("1") ? ColorIds.passed : ColorIds.failed));

        ((TextView)findViewById(ViewIds.messageLabel)).setText(SchooxUtils.translate("Message"));
        ((TextView)findViewById(ViewIds.optionalLabel)).setText("("+SchooxUtils.translate("Optional")+")");
        commentEdit = (EditText)findViewById(ViewIds.commentInput);

        commentEdit.setHint(SchooxUtils.translate("Write here..."));
        // A null comment leaves the field empty so only the hint shows.
        if(comment != null) {
            commentEdit.setText(comment);
        }

        Button saveButton = (Button)findViewById(ViewIds.saveButton);
        saveButton.setText(SchooxUtils.translate("Save"));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled before saving so repeated taps cannot start more than one task; it is
                // re-enabled when the save fails or is cancelled so the user can try again.
                saveButton.setEnabled(false);
                save(action);
            }
        });
    }

    /**
     * Used for the create task. Success returns RESULT_OK so the caller can reload its list;
     * failure shows a toast, and cancellation only re-enables Save.
     */
    private TaskResultHandler createCallback = new TaskResultHandler() {
        @Override
        public void onTaskSucceeded(AsyncTask task, Object content) {
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onTaskFailed(AsyncTask task, Object errorType) {
            onSaveNotCompleted(true);
        }

        @Override
        public void onTaskCancelled(AsyncTask task) {
            onSaveNotCompleted(false);
        }
    };

    /**
     * Re-enables the Save button that was disabled on tap. Only a failure adds a toast; a
     * cancellation is silent.
     */
    private void onSaveNotCompleted(boolean failed) {
        findViewById(ViewIds.saveButton).setEnabled(true);
        if (failed) {
            Toast.makeText(this, SchooxUtils.translate("Something went wrong"), Toast.LENGTH_SHORT).show();
        }
    }

    private TaskCallback editCallback = new TaskCallback() {
        @Override
        public void onTaskSucceeded(AsyncTask task, Object content) {
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onTaskFailed(AsyncTask task, Object errorType) {
            onSaveNotCompleted(true);
        }

        @Override
        public void onTaskCancelled(AsyncTask task) {
            onSaveNotCompleted(false);
        }
    };

    /**
     * The comment is sent as null when empty. Any action other than "create" or "edit" starts no
     * task, and the Save button stays disabled.
     */
    private void save(String action) {
        switch (action) {
            case "create":
                // Sends the current score and dateString, not the values received at launch.
                new CreateAttemptTask(createCallback, companyId, examId, SchooxUtils.nullIfEmpty(commentEdit.getText().toString()), myDashboard, score,
                        userId, dateString).execute();
                break;
            case "edit":
                new EditAttemptPointsTask(editCallback, companyId, attemptId, SchooxUtils.nullIfEmpty(commentEdit.getText().toString()), examId,
                        myDashboard, score, userId, dateString).execute();
                break;
        }
    }

    /**
     * Integer division truncates the percentage, e.g. 2 of 3 points gives 200/3 = 66. A zero
     * maximum skips the update, leaving percent and its view unchanged.
     */
    private void updatePercent(int value) {
        if(pointsAllValue != 0) {
            percent = (value*100)/pointsAllValue;
            percentView.setText(percent+"%");
        }
    }

    private void setupDate() {
        // date holds the time the screen was set up and is passed to the picker each time it
        // opens.
        date = Calendar.getInstance().getTime();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Without a received or restored date, the attempt defaults to today. It is formatted as
        // yyyy-MM-dd with the US locale so the digits do not depend on the device language.
        if (dateString == null) {
            dateString = dateFormat.format(date);
        }
        ((TextView) findViewById(ViewIds.dateLabel)).setText(SchooxUtils.translate("Date"));
        dateView = (TextView)findViewById(ViewIds.dateText);
        dateView.setText(dateString);
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateUtils.showDatePickerFixed(dateString, -1L, date.getTime(), Activity_CreateEditAttempt.this, getSupportFragmentManager());
            }
        });
    }

    @Override
    public void onDateChosen(long miliseconds, long id) {
        // The picked value is multiplied by 1000 before formatting. dateString is then read back
        // from the view, so the value sent on save matches what is displayed.
        dateView.setText(DateUtils.formatTimestamp(miliseconds*1000, "yyyy-MM-dd"));
        dateString = dateView.getText().toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityCreateEditAttempt);
        // companyId always comes from the signed-in user, not from the intent, so it is not kept
        // in saved state.
        companyId = Application_Schoox.getInstance().getCurrentUser().getAcademyId();

        // A fresh launch reads intent extras, and a recreated activity reads the same keys from
        // the bundle written in onSaveInstanceState. myDashboard defaults to true when the extra
        // is absent.
        if (savedInstanceState == null) {
            action = getIntent().getStringExtra("action");
            myDashboard = getIntent().getBooleanExtra("myDashboard", true);
            examId = getIntent().getIntExtra("examId", 0);
            userId = getIntent().getLongExtra("userId", 0);
            attemptId= getIntent().getLongExtra("attemptId", 0);
            dateString = getIntent().getStringExtra("date");
            pointsGet = getIntent().getStringExtra("pointsGet");
            pointsAll = getIntent().getStringExtra("pointsAll");
            statusValue = getIntent().getStringExtra("statusValue");
            statusText = getIntent().getStringExtra("statusText");
            comment = getIntent().getStringExtra("comment");
            settings = (ExamSettings)getIntent().getSerializableExtra("settings");
        } else {
            action = savedInstanceState.getString("action");
            myDashboard = savedInstanceState.getBoolean("myDashboard");
            examId = savedInstanceState.getInt("examId");
            userId = savedInstanceState.getLong("userId");
            attemptId = savedInstanceState.getLong("attemptId");
            dateString = savedInstanceState.getString("date");
            pointsGet = savedInstanceState.getString("pointsGet");
            pointsAll = savedInstanceState.getString("pointsAll");
            statusValue = savedInstanceState.getString("statusValue");
            statusText = savedInstanceState.getString("statusText");
            comment = savedInstanceState.getString("comment");
            settings = (ExamSettings)savedInstanceState.getSerializable("settings");
        }

        // Any action other than "create", including "edit", gets the edit title.
        if (action.equalsIgnoreCase("create")) {
            setToolbarTitle(SchooxUtils.translate("Create Attempt"));

        } else {
            setToolbarTitle(SchooxUtils.translate("Edit Attempt"));
        }

        setupDate();
        setupViews();

        // pointsAllValue is set only here, after setupViews, so this call is the first that
        // computes the real percentage of the received points.
        int iPointsGet = Integer.parseInt(pointsGet);
        pointsAllValue = Integer.parseInt(pointsAll);
        updatePercent(iPointsGet);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("action", action);
        outState.putLong("attemptId", attemptId);
        outState.putInt("examId", examId);
        outState.putBoolean("myDashboard", myDashboard);
        outState.putLong("userId", userId);
        outState.putString("date", dateString);
        outState.putString("statusValue", statusValue);
        outState.putString("statusText", statusText);
        outState.putString("pointsGet", pointsGet);
        outState.putString("pointsAll", pointsAll);
        outState.putString("comment", comment);
        outState.putSerializable("settings", settings);
    }
}
