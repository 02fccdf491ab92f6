/*
 * Lets the user pick three password recovery questions from a server-provided pool, answer them
 * and save them along with their current password. onCreate starts LoadRecoveryQuestionsTask; its
 * callback fills the option list and one RecoveryAnswer per preselected question, then builds the
 * views. Tapping a question row remembers which text view to change and opens an
 * ActionsBottomSheet of all options; onActionSelected writes the chosen title into that view and
 * the chosen id into the matching answer. Answer fields update answerItems as the user types, and
 * Save sends those items with the password through SavePasswordRecoveryTask.
 */
package core.schoox.settings.my_settings.password_recovery_questions;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.StyleIds;
import core.schoox.ViewIds;
import core.schoox.utils.ActionsBottomSheet;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.IconTextItem;
import core.schoox.utils.SchooxActivity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_PasswordRecoveryQuestions extends SchooxActivity implements ActionsBottomSheet.ActionListener {
    private EditText currentPasswordField;
    private ImageView togglePasswordButton;
    private TextView selectedQuestionView;
    /**
     * Academy and member ids read in onCreate; both are sent to the server as strings.
     */
    private int acadId;
    private long userId;
    /**
     * Tracks whether the password is shown as plain text; it starts masked.
     */
    private boolean passwordVisible = false;

    /**
     * questionViews, answerItems and the three layout rows share indexes 0 to 2, so position i in
     * each list belongs to question i.
     */
    private final ArrayList<TextView> questionViews = new ArrayList<>();
    private final ArrayList<RecoveryAnswer> answerItems = new ArrayList<>();
    /**
     * Bottom-sheet entries built from the pool: the title is the question text and the subtitle
     * its id as a string, which onActionSelected matches and parses back.
     */
    private final ArrayList<IconTextItem> questionOptions = new ArrayList<>();
    private ArrayList<RecoveryQuestion> questionChoices = new ArrayList<>();
    private ArrayList<RecoveryQuestion> selectedQuestions = new ArrayList<>();

    /**
     * Reads the password at the moment Save is tapped and passes the live answerItems list, whose
     * entries hold the latest typed answers and chosen question ids.
     */
    private void saveRecoveryQuestions() {
        new SavePasswordRecoveryTask(saveCallback, String.valueOf(acadId), String.valueOf(userId), currentPasswordField.getText().toString(), answerItems).execute();
    }

    /**
     * Finds the pool question whose id equals the selected question at this index and shows its
     * title; if none matches, the view keeps its current text.
     */
    private void bindQuestionText(int index, TextView target) {
        for (RecoveryQuestion question : questionChoices) {
            if (selectedQuestions.get(index).getId() == question.getId()) {
                target.setText(question.getTitle());
                break;
            }
        }
    }

    private final SaveRecoveryCallback<String, Object> saveCallback = new SaveRecoveryCallback<String, Object>() {
        @Override
        public void onError(AsyncTask task, Object error) {
            SchooxUtils.showNetworkError(Activity_PasswordRecoveryQuestions.this);
        }

        // Shows a dialog only when the reply has both "status" and "message"; other JSON is
        // ignored without any message, and unparsable text is only logged.
        @Override
        public void onSuccess(AsyncTask task, String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("status") && jsonObject.has("message")) {
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    showResultDialog(status, message);
                }
            } catch (JSONException e) {
                SchooxUtils.logError(e);
            }
        }

        @Override
        public void onCancelled(AsyncTask task) {
        }
    };

    /**
     * Status 0 shows the translated success text; any other status shows the server's message
     * unchanged, so status 2 with "Wrong password" displays "Wrong password".
     */
    private void showResultDialog(int status, String message) {
        AlertDialogFragment dialog = new AlertDialogFragment.Builder().setTheme(StyleIds.alert_dialog_theme).setMessage(status == 0 ?
                SchooxUtils.translate("You have successfully saved your password recovery questions") : message)
                .setOkText(SchooxUtils.translate("OK"))
                .build();
        dialog.show(getSupportFragmentManager(), "SchooxAlertDialogFragment");
    }

    private void loadRecoveryQuestions() {
        new LoadRecoveryQuestionsTask(loadCallback, String.valueOf(acadId), String.valueOf(userId)).execute();
    }

    private final LoadRecoveryCallback<PasswordRecoveryQuestions, Object> loadCallback = new LoadRecoveryCallback<PasswordRecoveryQuestions, Object>() {

        @Override
        public void onSuccess(AsyncTask task, PasswordRecoveryQuestions data) {
            findViewById(ViewIds.loading_view).setVisibility(View.GONE);
            findViewById(ViewIds.content_view).setVisibility(View.VISIBLE);
            questionChoices = data.getPool();
            for (RecoveryQuestion question : questionChoices) {
                questionOptions.add(new IconTextItem(question.getTitle(), String.valueOf(question.getId())));
            }
            selectedQuestions = data.getSelected();
            for (RecoveryQuestion question : selectedQuestions) {
                // Each answer starts with its preselected question id and an empty answer, so
                // saving untouched fields sends empty answers.
                RecoveryAnswer answerItem = new RecoveryAnswer();
                answerItem.setQuestionId(question.getId());
                answerItem.setAnswer("");
                answerItems.add(answerItem);
            }
            setupViews();
        }

        @Override
        public void onError(AsyncTask task, Object error) {
            SchooxUtils.showNetworkError(Activity_PasswordRecoveryQuestions.this);
        }

        @Override
        public void onCancelled(AsyncTask task) {
        }
    };

    /**
     * Wires the fixed three-row layout; it reads selectedQuestions and answerItems at indexes 0, 1
     * and 2, so the loaded data needs at least three selected questions or get() throws
     * IndexOutOfBoundsException.
     */
    private void setupViews() {
        ((TextView) findViewById(ViewIds.description_text)).setText(SchooxUtils.translate("Choose three password recovery questions that only you can answer."));
        ((TextView) findViewById(ViewIds.current_password_label)).setText(SchooxUtils.translate("Your current password:"));
        currentPasswordField = (EditText) findViewById(ViewIds.current_password_input);
        currentPasswordField.setHint(SchooxUtils.translate("To confirm it's you"));
        togglePasswordButton = (ImageView) findViewById(ViewIds.password_toggle);
        togglePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int oldCursorPosition = currentPasswordField.getSelectionStart();
                // When the password is visible, setting PasswordTransformationMethod masks it
                // again, and null removes masking to show plain text; the icon flips the same way
                // before the flag is toggled.
                currentPasswordField.setTransformationMethod(passwordVisible ? new PasswordTransformationMethod() : null);
                togglePasswordButton.setImageDrawable(ContextCompat.getDrawable(Activity_PasswordRecoveryQuestions.this, passwordVisible ? DrawableIds.ic_password_hidden : DrawableIds.ic_password_shown));
                passwordVisible = !passwordVisible;
                // Changing the transformation method resets the selection, so the cursor position
                // saved above is put back.
                currentPasswordField.setSelection(oldCursorPosition);
            }
        });
        ((TextView) findViewById(ViewIds.question1_label)).setText(SchooxUtils.translate("Question 1:"));
        LinearLayout questionLayout0 = findViewById(ViewIds.question1_layout);
        // Index 0 tags this row for questionClickListener, which also passes it to the bottom
        // sheet as the tapped row.
        questionLayout0.setTag(Integer.valueOf(0));
        questionLayout0.setOnClickListener(questionClickListener);
        TextView questionView0 = (TextView) findViewById(ViewIds.question1_text);
        questionView0.setTag(Integer.valueOf(0));
        questionViews.add(questionView0);
        EditText answerInput0 = (EditText) findViewById(ViewIds.answer1_input);
        answerInput0.setHint(SchooxUtils.translate("Answer"));
        answerInput0.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit overwrites answer 0, so answerItems holds the field's current text.
                answerItems.get(0).setAnswer(s.toString());
            }
        });
        ((TextView) findViewById(ViewIds.question2_label)).setText(SchooxUtils.translate("Question 2:"));
        LinearLayout questionLayout1 = findViewById(ViewIds.question2_layout);
        questionLayout1.setTag(Integer.valueOf(1));
        questionLayout1.setOnClickListener(questionClickListener);
        TextView questionView1 = (TextView) findViewById(ViewIds.question2_text);
        questionView1.setTag(Integer.valueOf(1));
        questionViews.add(questionView1);
        EditText answerInput1 = (EditText) findViewById(ViewIds.answer2_input);
        answerInput1.setHint(SchooxUtils.translate("Answer"));
        answerInput1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                answerItems.get(1).setAnswer(s.toString());
            }
        });
        ((TextView) findViewById(ViewIds.question3_label)).setText(SchooxUtils.translate("Question 3:"));
        LinearLayout questionLayout2 = findViewById(ViewIds.question3_layout);
        questionLayout2.setTag(Integer.valueOf(2));
        questionLayout2.setOnClickListener(questionClickListener);
        TextView questionView2 = (TextView) findViewById(ViewIds.question3_text);
        questionView2.setTag(Integer.valueOf(2));
        questionViews.add(questionView2);
        EditText answerInput2 = (EditText) findViewById(ViewIds.answer3_input);
        answerInput2.setHint(SchooxUtils.translate("Answer"));
        answerInput2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                answerItems.get(2).setAnswer(s.toString());
            }
        });
        // Fills each row with the title of its preselected question from the pool.
        for (int a = 0; a < questionViews.size(); a++) {
            bindQuestionText(a, questionViews.get(a));
        }

        Button saveButton = (Button) findViewById(ViewIds.save_button);
        saveButton.setText(SchooxUtils.translate("Save"));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRecoveryQuestions();
            }
        });
    }


    private final View.OnClickListener questionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // the clicked row and its question text share the same index tag
            for (TextView questionView : questionViews) {
                // == compares the Integer objects themselves, which matches here because
                // Integer.valueOf returns one cached instance for small values such as 0, 1 and 2.
                if (questionView.getTag() == v.getTag()) {
                    selectedQuestionView = questionView;
                }
            }

            // Opens the sheet with every pool option and the tapped row's index.
            showDialogFragment(ActionsBottomSheet.newInstanceWithData(questionOptions, (int) v.getTag()).setListener(Activity_PasswordRecoveryQuestions.this), "passwordRecoveryQuestions");

            

        }
    };

    @Override
    public void onActionSelected(String action, Serializable serializable) {
        // Matches the chosen action against each option's id string, shows that title in the view
        // saved by the last row tap and stores the parsed id in answerItems at the index carried
        // by serializable; action "17" sets that answer's question id to 17.
        for (IconTextItem questionOption : questionOptions) {
            if (questionOption.subtitle.equalsIgnoreCase(action)) {
                selectedQuestionView.setText(questionOption.title);
                answerItems.get((int) serializable).setQuestionId(Integer.parseInt(action));
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_password_recovery_questions);
        setScreenTitle(SchooxUtils.translate("My Account"));
        // Both ids must be set before loadRecoveryQuestions, which reads them when building the
        // task.
        acadId = Application_Schoox.getInstance().getAcademy().getId();
        userId = Application_Schoox.getInstance().getMemberId();
        loadRecoveryQuestions();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
