/*
 * Shows one goal's details and lets the user update or verify its progress, all driven by the
 * GoalCardViewModel that the host activity owns. onAttach fetches the shared view model, and
 * onCreateView binds the layout and observes three streams from it: the goal itself,
 * progress-update results and verification results. The progress dialog stores the typed value in
 * metricValue, which the progress observer later displays. showGoalDetails keeps the goal for that
 * observer. selectedFile carries a pending attachment across the permission request so the
 * download can resume. A local broadcast can also change the task count shown at any time.
 */
package core.schoox.goalCard;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.binding.GoalDetailBase;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.goalListing.Attachment;
import core.schoox.goalListing.CourseLink;
import core.schoox.goalListing.Goal;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxUtils;

public class Fragment_About extends CategoryFragment implements GoalOptionsSheet.OptionListener {

    /**
     * Value last saved from the update dialog. The progress observer shows this text, not a server
     * value, as the current value.
     */
    private String metricValue;
    private Handler handler;
    private GoalDetailBase binding;
    private GoalCardViewModel viewModel;
    /**
     * Last non-null goal passed to showGoalDetails. The progress observer writes the new progress
     * back into it.
     */
    private Goal goal;
    private View rootView;
    /**
     * Attachment waiting to be downloaded. It is kept so that onOptionSelected and
     * onRequestPermissionsResult can retry the download after the permission prompt.
     */
    private Attachment selectedFile;

    /**
     * Arguments are an empty bundle. The goal arrives through the view model, not through fragment
     * arguments.
     */
    public static Fragment_About newInstance() {
        Fragment_About fragment = new Fragment_About();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Scoped to the activity, so this fragment sees the same instance as any other caller that
        // asks that activity for GoalCardViewModel.
        viewModel = ViewModelProviders.of(requireActivity()).get(GoalCardViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, LayoutIds.fragment_goal_about, container, false);
        rootView = binding.getRoot();
        // Registered with the view and unregistered in onDestroyView, so broadcasts only reach the
        // binding while it exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.taskReceiver, new IntentFilter("updateNumberOfTasks"));
        handler = new Handler();
        // Lets layout expressions bound to viewModel react to its LiveData while this fragment is
        // active.
        binding.setLifecycleOwner(this);
        binding.setViewModel(viewModel);

        // Observers use the view's lifecycle, so they stop when the view is destroyed and are
        // added again when it is recreated.
        viewModel.getGoal().observe(getViewLifecycleOwner(), new Observer<Goal>() {
            @Override
            public void onChanged(Goal goal) {
                // Any arriving goal ends the loading state, even a null one. showGoalDetails then
                // hides the content in that case.
                viewModel.getLoading().postValue(false);
                showGoalDetails(goal);
            }
        });

        // A null progress is treated as a failed request and only shows a network error. Either
        // way the update button, disabled on save, is enabled again.
        viewModel.getProgressUpdate().observe(getViewLifecycleOwner(), progress -> {
            viewModel.getLoading().postValue(false);
            binding.updateStatusButton.setEnabled(true);
            if (progress != null) {
                // Keeps the stored goal in step, so a later dialog or redraw starts from the new
                // percentage.
                goal.setProgress(progress.getProgress());
                showProgress(progress.getProgress());
                binding.currentValueLabel.setVisibility(View.VISIBLE);
                binding.currentValueText.setVisibility(View.VISIBLE);
                binding.currentValueText.setText(metricValue);
                // The current-value row is forced visible because it may have been hidden when the
                // goal had no current value.
                showVerificationStatus(progress.isVerified(), progress.isCanVerify());
            } else
                SchooxUtils.showNetworkError(getActivity());
        });

        // Null means the verification request failed. A Boolean is passed with canVerify true, so
        // an unverified result keeps the verify button visible for another try.
        viewModel.getVerificationResult().observe(getViewLifecycleOwner(), verified -> {
            binding.verifyButton.setEnabled(true);
            if (verified != null) {
                showVerificationStatus(verified, true);
            } else {
                SchooxUtils.showNetworkError(getActivity());
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView. Without it the receiver would outlive the
        // binding it writes to.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.taskReceiver);
        super.onDestroyView();
    }

    /**
     * Stores the file, then downloads at once only when the helper returns true for request code
     * 1. Otherwise onRequestPermissionsResult calls this again with the same selectedFile once the
     * grant arrives.
     */
    private void downloadFile(Attachment selectedFile) {
        this.selectedFile = selectedFile;
        if (PermissionHelper.requestPermissionFromFragment(this, 1))
            SchooxUtils.downloadFile(getContext(), selectedFile.getFilePath(), selectedFile.getFileName(), null, true);
    }

    /**
     * Builds a non-cancelable dialog that only Save or Cancel can close. A valid Save sends the
     * value to the view model. The result comes back through the progress observer.
     */
    private void showUpdateStatusDialog(Goal goal) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(LayoutIds.dialog_update_goal_status, null);
        EditText editText = dialogView.findViewById(ViewIds.metric_input);
        TextView saveButton = dialogView.findViewById(ViewIds.save_button);
        TextView cancelButton = dialogView.findViewById(ViewIds.cancel_button);
        TextView titleText = dialogView.findViewById(ViewIds.dialog_title);
        // A missing metric, an empty one or the text "null" all become an empty hint suffix.
        String metric = goal.getMetric() != null && !"".equalsIgnoreCase(goal.getMetric()) && !"null".equalsIgnoreCase(goal.getMetric()) ? goal.getMetric() : "";
        // Percentage goals always show "%" in the hint, whatever metric text they carry.
        metric = !goal.isMetricGoal() ? "%" : metric;
        // Metric goals accept decimals. Percentage goals accept signed whole numbers only.
        editText.setInputType(goal.isMetricGoal() ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editText.setHint("Metric: " + metric);
        titleText.setText(SchooxUtils.translate("Update Goal Status"));
        cancelButton.setText(SchooxUtils.translate("Cancel"));
        saveButton.setText(SchooxUtils.translate("Save"));
        AlertDialog dialog = new AlertDialog.Builder(getContext()).setCancelable(false).setView(dialogView).create();

        dialog.show();
        cancelButton.setOnClickListener(v -> dialog.dismiss());
        saveButton.setOnClickListener(v -> {
            // Empty input is ignored and the dialog stays open.
            if (!editText.getText().toString().isEmpty()) {
                // Disabled until the progress observer re-enables it, so a second update cannot be
                // sent while one is pending.
                binding.updateStatusButton.setEnabled(false);
                String inputMetricValue = editText.getText().toString();
                if (!goal.isMetricGoal()) {
                    // Inputs of two or more characters were already capped and rounded by the
                    // watcher below, so they are used as typed. A single character is rounded
                    // here. For example "4" gives round(0.4)*10 = 0, "5" gives round(0.5)*10 = 10,
                    // and a lone "-" gives 0.
                    if (editText.getText().length() > 1) {
                        metricValue = inputMetricValue;
                    } else {
                        int val = !Character.isDigit(inputMetricValue.charAt(0)) ? 0 : Math.round(Float.valueOf(inputMetricValue) / 10) * 10;
                        metricValue = val <= 0 ? "0" : String.valueOf(val);
                    }
                } else
                    metricValue = inputMetricValue;
                viewModel.updateProgress(metricValue, goal.isMetricGoal());
                dialog.dismiss();
            }
        });

        // For percentage goals, rewrites the text while typing. Changing the text fires this
        // listener again. lastText holds the value just written, so the second call sees equal
        // text and stops the loop.
        editText.addTextChangedListener(new TextWatcher() {
            String lastText = "";

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Percentage goals are capped at 100 and rounded to the nearest ten
                if (!lastText.equalsIgnoreCase(s.toString()) && !goal.isMetricGoal() && s.length() > 0) {
                    // Any three or more characters become "100", for example "250" or "999".
                    if (s.length() >= 3) {
                        lastText = "100";
                        editText.setText(lastText);
                        editText.setSelection(3);
                    } else if (s.length() > 1) {
                        int val = Math.round(Float.valueOf(s.toString()) / 10) * 10;
                        lastText = val <= 0 ? "0" : String.valueOf(val);
                        editText.setText(lastText);
                        editText.setSelection(lastText.length());
                    }
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Updates the task count from a local broadcast. A missing or zero "numberTasks" extra hides
     * the tasks row.
     */
    private BroadcastReceiver taskReceiver = new BroadcastReceiver() {
        @Override
        @SuppressLint("UseCompatLoadingForDrawables")
        public void onReceive(Context context, Intent intent) {
            int numberOfTasks = intent.getIntExtra("numberTasks", 0);
            intent.getLongExtra("goalId", 0L);

            if (numberOfTasks > 0) {
                binding.tasksContainer.setVisibility(View.VISIBLE);
                binding.tasksCount.setText(String.valueOf(numberOfTasks));
            } else
                binding.tasksContainer.setVisibility(View.GONE);
        }
    };

    /**
     * Fills every section from the goal, or makes the content invisible when it is null. The tasks
     * row is configured in both cases. Listeners capture the goal parameter, so clicks read the
     * goal that was current when it was drawn.
     */
    private void showGoalDetails(Goal goal) {
        if (goal != null) {
            this.goal = goal;
            binding.contentContainer.setVisibility(View.VISIBLE);
            // Without materials, the files, links and courses sections and the cascaded button
            // keep their previous state. The action buttons below still get listeners.
            if (goal.getMaterials() != null) {
                if (goal.getMaterials().getCascadedGoals() != null) {
                    // The button shows only for a non-empty list. When the list is null, its
                    // visibility is left as it was.
                    binding.cascadedGoalsButton.setVisibility(!goal.getMaterials().getCascadedGoals().isEmpty() ? View.VISIBLE : View.GONE);
                    binding.cascadedGoalsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), Activity_CascadedGoals.class);
                            Bundle b = new Bundle();
                            b.putString("view_type", viewModel.getViewType());
                            intent.putExtras(b);
                            intent.putExtra("cascaded_goals", goal.getMaterials().getCascadedGoals());
                            startActivity(intent);
                        }
                    });
                }
                // Each of files, links and courses follows the same pattern. A non-empty list
                // shows its first item as a tappable link with "View More". An empty list shows
                // the section only if the user may edit it, with an "Add New" placeholder.
                if (goal.getMaterials().getFiles() != null && !goal.getMaterials().getFiles().isEmpty()) {
                    binding.filesSection.setVisibility(View.VISIBLE);
                    binding.filesActionButton.setText(SchooxUtils.translate("View More"));
                    binding.firstFileText.setText(goal.getMaterials().getFiles().get(0).getFileName());
                    binding.firstFileText.setTextColor(ContextCompat.getColor(getContext(), ColorIds.link_text));
                    binding.firstFileText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), DrawableIds.arrow_end), null);
                    binding.firstFileText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The first file is read again at click time before downloadFile
                            // stores it.
                            if (goal.getMaterials().getFiles().get(0) != null) {
                                selectedFile = goal.getMaterials().getFiles().get(0);
                                downloadFile(selectedFile);
                            }
                        }
                    });
                } else {
                    binding.filesSection.setVisibility(goal.getMaterials().canEditFiles() ? View.VISIBLE : View.GONE);
                    if (goal.getMaterials().canEditFiles()) {
                        binding.filesActionButton.setText(SchooxUtils.translate("Add New"));
                        binding.firstFileText.setTextColor(ContextCompat.getColor(getContext(), ColorIds.empty_text));
                        binding.firstFileText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                        binding.firstFileText.setText(SchooxUtils.translate("No files"));
                    }
                }

                if (goal.getMaterials().getLinks() != null && !goal.getMaterials().getLinks().isEmpty()) {
                    binding.linksSection.setVisibility(View.VISIBLE);
                    binding.linksActionButton.setText(SchooxUtils.translate("View More"));
                    binding.firstLinkText.setText(goal.getMaterials().getLinks().get(0).getUrl());
                    binding.firstLinkText.setTextColor(ContextCompat.getColor(getContext(), ColorIds.link_text));
                    binding.firstLinkText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), DrawableIds.arrow_end), null);
                    binding.firstLinkText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Empty text, the literal "null" or anything URLUtil rejects shows a
                            // snackbar instead of opening a browser.
                            if ("".equalsIgnoreCase(goal.getMaterials().getLinks().get(0).getUrl()) || "null".equalsIgnoreCase(goal.getMaterials().getLinks().get(0).getUrl()) || !URLUtil.isValidUrl((goal.getMaterials().getLinks().get(0).getUrl()))) {
                                SchooxUtils.showSnackbar(getActivity(), SchooxUtils.translate("Not valid URL"));
                            } else {
                                // Starting the view intent can still throw, for example when no
                                // app handles the URI. That case gets the same snackbar and is
                                // logged.
                                try {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse((goal.getMaterials().getLinks().get(0).getUrl())));
                                    startActivity(browserIntent);
                                } catch (Exception e) {
                                    SchooxUtils.showSnackbar(getActivity(), SchooxUtils.translate("Not valid URL"));
                                    SchooxUtils.logError(e);
                                }
                            }
                        }
                    });
                } else {
                    binding.linksSection.setVisibility(goal.getMaterials().canEditLinks() ? View.VISIBLE : View.GONE);
                    if (goal.getMaterials().canEditLinks()) {
                        binding.linksActionButton.setText(SchooxUtils.translate("Add New"));
                        binding.firstLinkText.setTextColor(ContextCompat.getColor(getContext(), ColorIds.empty_text));
                        binding.firstLinkText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                        binding.firstLinkText.setText(SchooxUtils.translate("No links"));
                    }
                }

                if (goal.getMaterials().getCourses() != null && !goal.getMaterials().getCourses().isEmpty()) {
                    binding.coursesSection.setVisibility(View.VISIBLE);
                    binding.coursesActionButton.setText(SchooxUtils.translate("View More"));
                    binding.firstCourseTitle.setText(goal.getMaterials().getCourses().get(0).getTitle());
                    binding.firstCourseTitle.setTextColor(ContextCompat.getColor(getContext(), ColorIds.link_text));
                    binding.firstCourseTitle.setTypeface(Typeface.DEFAULT_BOLD);
                    binding.firstCourseTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), DrawableIds.arrow_end), null);
                    binding.firstCourseRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (goal.getMaterials().getCourses().get(0) != null) {
                                CourseLink courseLink = goal.getMaterials().getCourses().get(0);
                                Intent intent = new Intent(getActivity(), Activity_CourseCard.class);
                                Bundle b = new Bundle();
                                // Course ids arrive as text and must be numeric. Integer.parseInt
                                // throws on anything else.
                                b.putInt("courseId", Integer.parseInt(courseLink.getCourseId()));
                                b.putString("courseTitle", courseLink.getTitle());
                                b.putString("imageUrl", courseLink.getImageUrl());
                                intent.putExtras(b);
                                startActivity(intent);
                            }
                        }
                    });

                    // Only an exactly empty thumbnail URL skips Picasso. Otherwise the placeholder
                    // shows while loading.
                    if (!"".equalsIgnoreCase(goal.getMaterials().getCourses().get(0).getThumbnailUrl()))
                        Picasso.get().load(goal.getMaterials().getCourses().get(0).getThumbnailUrl()).placeholder(DrawableIds.course_placeholder).into(binding.firstCourseImage);
                    else
                        binding.firstCourseImage.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.course_placeholder));
                    binding.firstCourseImage.setVisibility(View.VISIBLE);
                } else {
                    binding.coursesSection.setVisibility(goal.getMaterials().canEditCourses() ? View.VISIBLE : View.GONE);
                    if (goal.getMaterials().canEditCourses()) {
                        binding.coursesActionButton.setText(SchooxUtils.translate("Add New"));
                        binding.firstCourseTitle.setText(SchooxUtils.translate("No courses"));
                        // The "No courses" placeholder gets 16dp padding on every side, since no
                        // image row sits beside it.
                        binding.firstCourseTitle.setPadding(SchooxUtils.dpToPx(16), SchooxUtils.dpToPx(16), SchooxUtils.dpToPx(16), SchooxUtils.dpToPx(16));
                        binding.firstCourseTitle.setTextColor(ContextCompat.getColor(getContext(), ColorIds.empty_text));
                        binding.firstCourseTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                        binding.firstCourseTitle.setTypeface(SchooxUtils.typeface);
                        binding.firstCourseImage.setVisibility(View.GONE);
                    }
                }
            }
            // All three action buttons open the same edit screen. "edit_type" selects the kind.
            // The list travels under an extra named the same as that type, with "can_edit" taken
            // from the matching permission.
            binding.filesActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent editIntent = new Intent(getContext(), Activity_EditGoalMaterials.class);
                    Bundle params = new Bundle();
                    params.putString("edit_type", "edit_files");
                    params.putBoolean("can_edit", goal.getMaterials().canEditFiles());
                    params.putLong("goal_id", goal.getId());
                    editIntent.putExtras(params);
                    editIntent.putExtra("edit_files", goal.getMaterials().getFiles());
                    startActivity(editIntent);
                }
            });

            binding.linksActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent editIntent = new Intent(getContext(), Activity_EditGoalMaterials.class);
                    Bundle params = new Bundle();
                    params.putString("edit_type", "edit_links");
                    params.putBoolean("can_edit", goal.getMaterials().canEditLinks());
                    params.putLong("goal_id", goal.getId());
                    editIntent.putExtras(params);
                    editIntent.putExtra("edit_links", goal.getMaterials().getLinks());
                    startActivity(editIntent);
                }
            });

            binding.coursesActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent editIntent = new Intent(getContext(), Activity_EditGoalMaterials.class);
                    Bundle params = new Bundle();
                    params.putString("edit_type", "edit_courses");
                    params.putBoolean("can_edit", goal.getMaterials().canEditCourses());
                    params.putLong("goal_id", goal.getId());
                    editIntent.putExtras(params);
                    editIntent.putExtra("edit_courses", goal.getMaterials().getCourses());
                    startActivity(editIntent);
                }
            });

            // Only an exactly empty description hides the block. Null still shows it.
            binding.descriptionContainer.setVisibility(!"".equalsIgnoreCase(goal.getDescription()) ? View.VISIBLE : View.GONE);
            binding.descriptionText.setText(goal.getDescription());

            binding.goalTypeText.setVisibility(!"".equalsIgnoreCase(goal.getType()) ? View.VISIBLE : View.GONE);
            binding.goalTypeText.setText(goal.getType());
            // Colour and icon are chosen by case-insensitive type name. Anything other than the
            // two named types gets the default style.
            if (goal.getType().equalsIgnoreCase("Organizational")) {
                binding.goalTypeText.setTextColor(ContextCompat.getColor(getContext(), ColorIds.organizational_goal));
                binding.goalTypeText.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), DrawableIds.ic_organizational_goal), null, null, null);
            } else if (goal.getType().equalsIgnoreCase("Assigned by Supervisor")) {
                binding.goalTypeText.setTextColor(ContextCompat.getColor(getContext(), ColorIds.supervisor_goal));
                binding.goalTypeText.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), DrawableIds.ic_supervisor_goal), null, null, null);
            } else {
                binding.goalTypeText.setTextColor(ContextCompat.getColor(getContext(), ColorIds.default_goal_type));
                binding.goalTypeText.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), DrawableIds.ic_default_goal_type), null, null, null);
            }

            binding.metricGoalIndicator.setVisibility(goal.isMetricGoal() ? View.VISIBLE : View.GONE);

            // The line is blank when both values are "Without Pillar"/"No Area", both are empty,
            // or both are "null", or when either is null. Mixed cases still join. For example
            // "Sales" and "" gives "Sales / ".
            if (goal.getPillar() != null && goal.getArea() != null) {
                if (("Without Pillar".equalsIgnoreCase(goal.getPillar()) && "No Area".equalsIgnoreCase(goal.getArea())) ||
                        "".equalsIgnoreCase(goal.getPillar()) && "".equalsIgnoreCase(goal.getArea()) || ("null".equalsIgnoreCase(goal.getPillar()) && "null".equalsIgnoreCase(goal.getArea())))
                    binding.pillarAreaText.setText("");
                else
                    binding.pillarAreaText.setText(goal.getPillar() + " / " + goal.getArea());
            } else
                binding.pillarAreaText.setText("");

            // Each value row, with its label and text, is hidden when the value is null.
            binding.startValueLabel.setVisibility(goal.getStartValue() != null ? View.VISIBLE : View.GONE);
            binding.startValueText.setVisibility(goal.getStartValue() != null ? View.VISIBLE : View.GONE);
            binding.startValueText.setText(goal.getStartValue());

            binding.currentValueLabel.setVisibility(goal.getCurrentValue() != null ? View.VISIBLE : View.GONE);
            binding.currentValueText.setVisibility(goal.getCurrentValue() != null ? View.VISIBLE : View.GONE);
            binding.currentValueText.setText(goal.getCurrentValue());

            binding.targetValueLabel.setVisibility(goal.getTargetValue() != null ? View.VISIBLE : View.GONE);
            binding.targetValueText.setVisibility(goal.getTargetValue() != null ? View.VISIBLE : View.GONE);
            binding.targetValueText.setText(goal.getTargetValue());

            binding.metricLabel.setVisibility(goal.getMetric() != null ? View.VISIBLE : View.GONE);
            binding.metricText.setVisibility(goal.getMetric() != null ? View.VISIBLE : View.GONE);
            binding.metricText.setText(goal.getMetric());

            showProgress(goal.getProgress());

            // The whole dates section hides only when both dates are null. Otherwise each date row
            // shows or hides on its own.
            if (goal.getStartDate() == null && goal.getDueDate() == null)
                binding.datesSection.setVisibility(View.GONE);
            else {
                binding.datesSection.setVisibility(View.VISIBLE);
                if (goal.getStartDate() != null) {
                    binding.startDateText.setText(goal.getStartDate());
                    binding.startDateLabel.setVisibility(View.VISIBLE);
                    binding.startDateText.setVisibility(View.VISIBLE);
                } else {
                    binding.startDateLabel.setVisibility(View.GONE);
                    binding.startDateText.setVisibility(View.GONE);
                }

                if (goal.getDueDate() != null) {
                    binding.dueDateText.setText(goal.getDueDate());
                    binding.dueDateLabel.setVisibility(View.VISIBLE);
                    binding.dueDateText.setVisibility(View.VISIBLE);
                } else {
                    binding.dueDateLabel.setVisibility(View.GONE);
                    binding.dueDateText.setVisibility(View.GONE);
                }
            }

            binding.updateStatusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showUpdateStatusDialog(goal);
                }
            });

            binding.verifyButton.setText(SchooxUtils.translate("Verify Progress"));
            binding.verifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewModel.verifyProgress(goal.getId());
                    binding.verifyButton.setEnabled(false);
                }
            });

            // The actions area shows when the user can update progress, or can verify a goal not
            // yet verified.
            binding.actionsContainer.setVisibility(goal.canUpdateProgress() || (goal.canVerify() && !goal.isVerified()) ? View.VISIBLE : View.GONE);
            binding.updateStatusButton.setVisibility(goal.canUpdateProgress() ? View.VISIBLE : View.GONE);
            showVerificationStatus(goal.isVerified(), goal.canVerify());
        } else
            binding.contentContainer.setVisibility(View.INVISIBLE);

        // Runs for a null goal too, so the tasks row is hidden rather than left stale.
        binding.tasksLabel.setText(SchooxUtils.translate("Number of Tasks"));
        binding.tasksLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), DrawableIds.ic_tasks), null, null, null);
        if (goal != null && goal.getNumberOfTasks() > 0) {
            binding.tasksContainer.setVisibility(View.VISIBLE);
            binding.tasksCount.setText(String.valueOf(goal.getNumberOfTasks()));
        } else
            binding.tasksContainer.setVisibility(View.GONE);
    }

    /**
     * num is a percentage. The bar value is capped but the label is not, so 150 shows a full bar
     * with "150%".
     */
    private void showProgress(long num) {
        // The progress bar runs from 0 to 1000, ten steps per percent
        long scaled = num * 10;
        if (scaled > 1000)
            scaled = 1000;

        // The colour is picked from the scaled value. For example 33 gives 330, which is low. 34
        // gives 340, medium. 67 gives 670, high. The value 666 itself counts as high.
        Drawable progressDrawable = null;
        if (scaled <= 333)
            progressDrawable = ContextCompat.getDrawable(getActivity(), DrawableIds.progress_low);
        else if (scaled < 666)
            progressDrawable = ContextCompat.getDrawable(getActivity(), DrawableIds.progress_medium);
        else
            progressDrawable = ContextCompat.getDrawable(getActivity(), DrawableIds.progress_high);

        binding.progressBar.setProgressDrawable(progressDrawable);

        binding.progressBar.setProgress((int) scaled);
        binding.progressText.setText(String.valueOf(num) + "%");
    }

    /**
     * The verify button shows only when verifying is allowed and the goal is still unverified. The
     * status text and colour follow isVerified alone.
     */
    private void showVerificationStatus(boolean isVerified, boolean canVerify) {
        binding.verifyButton.setVisibility(canVerify && !isVerified ? View.VISIBLE : View.GONE);
        binding.verificationStatusText.setText(SchooxUtils.translate(isVerified ? "Verified" : "Unverified"));
        binding.verificationStatusText.setTextColor(ContextCompat.getColor(getContext(), isVerified ? ColorIds.verified : ColorIds.unverified));
    }

    /**
     * Only the "download" option, matched without case, is handled. It reuses the attachment
     * stored in selectedFile.
     */
    @Override
    public void onOptionSelected(String option) {
        if (option.equalsIgnoreCase("download"))
            downloadFile(selectedFile);
    }

    /**
     * Retries the download only for request code 1 with its first permission granted. A denial
     * does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            downloadFile(selectedFile);
    }
}
