/*
 * Creates a new task for a goal or edits one passed in, then returns the saved task to the caller.
 * A task in the intent or saved state switches the screen into edit mode, which fills the form,
 * shows the completion date field and the footer, and sets editable. The two date fields share
 * dateFormat. Tapping one opens DatePickerFragment with the current value in seconds and a type
 * code, and onDateChosen routes the pick back by that code. Saving goes through the view model's
 * saveTask, whose result on getSavedTask either finishes with that task or shows a network error.
 */
package core.schoox.goalCard;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import core.schoox.R;
import core.schoox.binding.TaskFormBindingBase;
import core.schoox.profile.DatePickerFragment;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Activity_CreateTask extends SchooxActivity implements DatePickerFragment.DateSetListener {

    private long goalId;

    private GoalCardViewModel goalViewModel;

    private TaskFormBindingBase binding;

    /**
     * True in edit mode; it decides whether the completion date is sent on save and is returned to
     * the caller with the task.
     */
    private boolean editable;

    /**
     * Null means create mode. The new GoalItem set in onCreate is always replaced by the extra or
     * the saved value.
     */
    private GoalItem task;

    private SimpleDateFormat dateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_create_task);
        goalViewModel = ViewModelProviders.of(this).get(GoalCardViewModel.class);

        task = new GoalItem();

        // Fixed US-locale pattern in the app's time zone, used both to show picked dates and to
        // parse them back for the picker.
        dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.US);
        dateFormat.setTimeZone(SchooxUtils.getTimeZone());

        if (savedInstanceState == null) {
            goalId = getIntent().getExtras().getLong("goal_id", 0l);
            task = (GoalItem) getIntent().getExtras().getSerializable("task");
        } else {
            goalId = savedInstanceState.getLong("goal_id", 0l);
            task = (GoalItem) savedInstanceState.getSerializable("task");
        }

        goalViewModel.getSavedTask().observe(this, new Observer<GoalItem>() {
            @Override
            public void onChanged(GoalItem goalItem) {
                // Re-enabled for both outcomes, so a failed save can be retried.
                binding.saveButton.setEnabled(true);
                if (goalItem != null) {
                    returnTask(goalItem);
                } else {
                    SchooxUtils.showNetworkError(Activity_CreateTask.this);
                }
            }
        });

        setupViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("goal_id", goalId);
        outState.putSerializable("task", task);
    }

    private void setupViews() {

        binding.taskNameInput.setHint(SchooxUtils.translate("Write here") + "...");
        binding.completionDateInput.setHint(SchooxUtils.translate("Write here") + "...");
        // Hints show today's date in the same format a picked date will use.
        binding.nameLabel.setHint(SchooxUtils.translate("eg. ") + dateFormat.format(new Date(System.currentTimeMillis())));
        binding.titleText.setHint(SchooxUtils.translate("eg. ") + dateFormat.format(new Date(System.currentTimeMillis())));

        if (task != null) {

            setToolbarTitle(SchooxUtils.translate("Edit Task"));
            // In edit mode saving is allowed at once, because the name is already filled.
            binding.saveButton.setEnabled(true);

            binding.taskNameInput.setText(!StringUtils.isNullOrEmpty(task.getTitle()) ? task.getTitle() : "");
            binding.completionDateInput.setText(!StringUtils.isNullOrEmpty(task.getDescription()) ? task.getDescription() : "");
            binding.nameLabel.setText(!StringUtils.isNullOrEmpty(task.getStartDate()) ? task.getStartDate() : "");
            binding.titleText.setText(!StringUtils.isNullOrEmpty(task.getCompletionDate()) ? task.getCompletionDate() : "");
            binding.footerLayout.setVisibility(View.VISIBLE);
            binding.completionDateLabel.setVisibility(View.VISIBLE);

            editable = true;
        } else {

            binding.saveButton.setEnabled(false);
            setToolbarTitle(SchooxUtils.translate("Create Task"));
            binding.footerLayout.setVisibility(View.GONE);
            binding.completionDateLabel.setVisibility(View.GONE);

            editable = false;
        }

        enableBackNavigation();

        binding.nameLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 1 marks the nameLabel date, so showDate writes the pick back into
                // nameLabel.
                openDatePicker(binding.nameLabel.getText().toString(), 1);
            }
        });

        binding.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 2 marks the titleText date.
                openDatePicker(binding.titleText.getText().toString(), 2);
            }
        });

        binding.imageRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text makes the next picker open with no preset date.
                binding.nameLabel.setText("");
            }
        });

        binding.imageLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.titleText.setText("");
            }
        });

        binding.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.saveButton.setEnabled(false);
                // Arguments in order: goal id, task name, completionDateInput text, nameLabel
                // date, the task id (or "" when there is no task or its id is "" or "null"), and
                // the titleText date only in edit mode, otherwise "".
                goalViewModel.saveTask(goalId, binding.taskNameInput.getText().toString(), binding.completionDateInput.getText().toString(), binding.nameLabel.getText().toString(), task != null && !"".equalsIgnoreCase(task.getId()) && !"null".equalsIgnoreCase(task.getId()) ? task.getId() : "", editable ? binding.titleText.getText().toString() : "");
            }
        });

        binding.taskNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only the name field gates saving; the dates may be left empty.
                if (charSequence.length() > 0) {
                    binding.saveButton.setEnabled(true);
                } else {
                    binding.saveButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void openDatePicker(String date, long type) {

        try {

            // The picker takes the current date in seconds, or -1 when none is set
            DatePickerFragment.newInstanceWithMin(
                    this,
                    TextUtils.isEmpty(date) ? -1 : ((dateFormat.parse(date).getTime() / 1000)),
                    0,
                    type
            ).show(getSupportFragmentManager(), "datePicker");

        } catch (ParseException e) {
            // On a parse failure the error is logged and no picker opens.
            SchooxUtils.logError(e);
        }

    }

    private void returnTask(GoalItem task) {
        Intent intent = new Intent();

        Bundle bundle = new Bundle();

        bundle.putSerializable("editable_task", task);
        // Lets the caller tell an edited task from a newly created one.
        bundle.putBoolean("editable", editable);

        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDateChosen(long date, long type) {

        // The picker reports seconds; multiplying by 1000 gives the milliseconds that dateFormat
        // expects, so 1,000 seconds becomes 1,000,000 ms.
        showDate(date * 1000, type);

    }

    private void showDate(long date, long type) {

        // Type codes match openDatePicker: 1 fills nameLabel and 2 fills titleText; any other code
        // is ignored.
        if (type == 1) {
            binding.nameLabel.setText(dateFormat.format(date));
        } else if (type == 2) {
            binding.titleText.setText(dateFormat.format(date));
        }

    }

}
