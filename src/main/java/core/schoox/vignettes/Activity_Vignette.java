/*
 * Runs a vignette session screen: it restores a serializable VignetteState, binds the layout to a
 * VignetteViewModel, and turns button clicks into view-model requests. The answers come back
 * through LiveData observers. Those observers write the state's current question, section count,
 * section cache and pin flag, and the buttons and the answer adapter read the same fields to build
 * the next request. Paging runs on a numeric code stream: 1 and 2 step forward and back by loading
 * a question, 3 and 5 open dialogs that close the screen when confirmed, and 4 submits. The state
 * object is written back into the saved-instance bundle so it survives recreation.
 */
package core.schoox.vignettes;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.core.view.ViewCompat;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.binding.VignetteFormBinding;
import core.schoox.course_card.CourseLessonItem;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Activity_Vignette extends SchooxActivity implements AlertDialogFragment.OnDialogListener {

    /**
     * Kept across recreation by Java serialization, so every field type, including
     * CourseLessonItem and Section, must be Serializable for the state to be written into a bundle
     * or intent.
     */
    public static class VignetteState implements Serializable {
        final long vignetteId;
        final long sessionId;
        final CourseLessonItem courseRef;
        /**
         * Holds the sections already fetched, keyed by their index; fetching the same index again
         * replaces the entry.
         */
        final Map<Integer, Section> questionsByIndex;
        /**
         * One-based once details arrive, because the vignette observer raises anything below 1 to
         * 1.
         */
        int currentQuestion = 0;
        /**
         * Number of story sections, passed to the view model as the upper bound whenever a section
         * is shown.
         */
        int lastQuestion;
        boolean pinRequired;
        long timeLimit;
        /**
         * Set to the current clock when vignette details arrive; saveProgress measures elapsed
         * time against it.
         */
        long endTime;

        public VignetteState(long vignetteId, long sessionId, CourseLessonItem courseRef) {
            this.vignetteId = vignetteId;
            this.sessionId = sessionId;
            this.courseRef = courseRef;
            this.questionsByIndex = new LinkedHashMap<>();
        }
    }

    private VignetteFormBinding binding;
    private VignetteViewModel viewModel;
    private VignetteState state;
    private EditText answerInput;
    private VignetteAdapter navAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh launch reads the state from the intent extra "state", and a recreation reads the
        // copy that onSaveInstanceState wrote under the same key. In both cases state must be
        // non-null, because the toolbar title dereferences it.
        state = (VignetteState) (savedInstanceState == null ?
                getIntent().getSerializableExtra("state") :
                savedInstanceState.getSerializable("state"));

        binding = DataBindingUtil.setContentView(this, LayoutIds.vignette_form);
        viewModel = ViewModelProviders.of(this).get(VignetteViewModel.class);

        binding.setLifecycleOwner(this);
        binding.setVignette(viewModel);

        answerInput = findViewById(ViewIds.answerInput);

        setToolbarTitle(SchooxUtils.translate("Vignette") + " " + state.courseRef.getTitle());
        setupTextSize();
        // setupButtons creates navAdapter, which the section observer registered next calls into.
        setupButtons();
        observeViewModel();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onRestoreInstanceState, so any text the answer field restored is sent as the
        // pin with the course request.
        viewModel.requestCourse(state.vignetteId, state.sessionId, state.courseRef.getId(), answerInput.getText().toString());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state", state);
    }

    private void observeViewModel() {
        viewModel.getVignetteDetails().observe(this, new Observer<VignetteData>() {
            @Override
            public void onChanged(VignetteData data) {
                // A null value is treated as a rejected pin.
                if (data == null) {
                    showWrongPinDialog();
                    return;
                }
                state.currentQuestion = data.getAttempt().getCurrent();
                // Example: an attempt whose current value is 0 starts at question 1.
                if (state.currentQuestion < 1) {
                    state.currentQuestion = 1;
                }
                state.timeLimit = data.getAttempt().getId();
                state.lastQuestion = data.getStory().getSections();
                state.endTime = System.currentTimeMillis();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The 100 ms delay gives layout a pass before statusText.getBottom() is
                        // read, so the scroll targets the text's laid-out position.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                binding.scrollView.smoothScrollTo(0, binding.statusText.getBottom());
                            }
                        }, 100);
                    }
                });
            }
        });

        viewModel.getCourseDetails().observe(this, new Observer<VignetteInit>() {
            @Override
            public void onChanged(VignetteInit data) {
                if (data == null) {
                    return;
                }
                // The pin flag comes from the skip-sections setting; the answer listener later
                // uses it to let every section count as finishable.
                state.pinRequired = data.getVignette().getSettings().isSkipSections();
            }
        });

        viewModel.getErrorOccurred().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean occurred) {
                if (occurred != null && !occurred) {
                }
            }
        });

        viewModel.getSectionDetails().observe(this, new Observer<Section>() {
            @Override
            public void onChanged(Section data) {
                if (data == null) {
                    return;
                }

                // The fetched section's own index replaces currentQuestion, so the displayed
                // section decides the position even after a local step.
                state.currentQuestion = data.getIndex();
                state.questionsByIndex.put(state.currentQuestion, data);
                navAdapter.setSection(data);
                viewModel.showSectionWithBack(data, state.lastQuestion, state.pinRequired);
            }
        });

        viewModel.getCurrentSection().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer data) {
                if (data == null) {
                    return;
                }

                // Codes: 1 next, 2 back, 3 leave, 4 submit, 5 time up; any other value is ignored.
                // Example: on question 3, code 2 sets 2 and loads it; on question 1, code 2
                // re-shows section 1 from the cache without a fetch.
                switch (data) {
                    case 1:
                        state.currentQuestion = state.currentQuestion + 1;
                        loadQuestion(state.currentQuestion);
                        break;
                    case 2:
                        if (state.currentQuestion == 1) {
                            goToQuestion(state.currentQuestion);
                        } else {
                            state.currentQuestion = state.currentQuestion - 1;
                            loadQuestion(state.currentQuestion);
                        }
                        break;
                    case 3:
                        showLeaveDialog();
                        break;
                    case 4:
                        submitExam();
                        break;
                    case 5:
                        showTimeUpDialog();
                        break;
                }
            }
        });

        viewModel.getStoryState().observe(this, new Observer<VignetteReport>() {
            @Override
            public void onChanged(VignetteReport data) {
                if (data == null) {
                    return;
                }

                // Without stats, a star icon is shown with the same colour used for a pass.
                if (data.getStats() != null) {
                    final boolean finished = data.getStats().isPassed();
                    binding.statusIcon.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(Activity_Vignette.this, finished ? DrawableIds.rounded_icon_success_primary : DrawableIds.rounded_icon_wrong_primary));
                    binding.hintText.setTextColor(Color.parseColor(finished ? "#6bb130" : "#9e0b0f"));
                } else {
                    binding.statusIcon.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(Activity_Vignette.this, DrawableIds.ic_reward_comment_star_line_graphics));
                    binding.hintText.setTextColor(Color.parseColor("#6bb130"));
                }

                // Progress is broadcast locally under the action "vignette-exam" for any receiver
                // of that action; nothing is sent when it is null.
                if (data.getUpdateVignette() != null) {
                    Intent intent = new Intent("vignette-exam");
                    intent.putExtra("vignetteProgress", data.getUpdateVignette());
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).sendBroadcast(intent);
                }
            }
        });

        viewModel.getTimeExpired().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean data) {
                // Any non-null value, true or false, saves the current section with action 5.
                if (data == null) {
                    return;
                }

                saveProgress(state.currentQuestion, state.questionsByIndex.get(state.currentQuestion), 5);
            }
        });
    }

    /**
     * Sends the current section's answers, keyed by question id, together with an action code. A
     * section missing from the cache sends an empty map.
     */
    private void saveProgress(int section, Section data, int action) {
        Map<Integer, Integer> answers = new LinkedHashMap<>();
        if (data != null) {
            for (Section.Question question : data.getQuestions()) {
                answers.put(question.getId(), question.getAnswer());
            }
        }

        // Gives whole seconds between endTime and now. Java division truncates toward zero, so a
        // difference of 2,500 ms gives 2 and -2,500 gives -2.
        long timeSpent = (state.endTime - System.currentTimeMillis()) / 1000;
        viewModel.requestSection(state.vignetteId, state.sessionId, state.courseRef.getId(), section, answers, timeSpent, action);
    }

    private void showLeaveDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
        builder.setId("dialogLeave").setMessage(SchooxUtils.translate("Are you sure?")).setOkText(SchooxUtils.translate("Yes")).setCancelText(SchooxUtils.translate("No")).build().show(getSupportFragmentManager(), "dialogLeave");
    }

    private void showTimeUpDialog() {
        androidx.fragment.app.DialogFragment dialog = new AlertDialogFragment.Builder().setId("dialogTimeFinished").setMessage(SchooxUtils.translate("Your time is finished")).setOkText(SchooxUtils.translate("OK")).build();
        dialog.show(getSupportFragmentManager(), "dialogTimeFinished");
        // The dialog can't be cancelled, so it closes only through OK, which onDialogAction turns
        // into finish().
        dialog.setCancelable(false);
    }

    private void showWrongPinDialog() {
        androidx.fragment.app.DialogFragment dialog = new AlertDialogFragment.Builder().setId("dialogWrongPassword").setMessage(SchooxUtils.translate("Access Denied! Wrong Pin")).setOkText("OK").build();
        dialog.show(getSupportFragmentManager(), "dialogWrongPassword");
        dialog.setCancelable(true);
        // Clears the pin field so the next try starts empty.
        answerInput.setText("");
    }

    private void submitExam() {
        // timeLimit holds the attempt id that the vignette observer copied in.
        viewModel.requestRestart(state.vignetteId, state.sessionId, state.courseRef.getId(), state.timeLimit);
    }

    private void loadQuestion(int question) {
        viewModel.requestVignette(state.vignetteId, state.sessionId, state.courseRef.getId(), question);
    }

    private void goToQuestion(int question) {
        // Shows a cached section without a fetch; the bound here is how many sections are cached,
        // not the story's section count.
        viewModel.showSection(question, state.questionsByIndex.size());
    }

    private void setupTextSize() {
        ViewCompat.setElevation(binding.emptyLayout, 20);
    }

    private void setupButtons() {

        // The four attempt buttons share one rule. When the password flag is false, an empty pin
        // is sent. When it is true, a non-empty entry is sent and an empty one shows the wrong-pin
        // dialog with no request. The flag is unboxed, so getPasswordRequired must hold a value
        // before any click.
        binding.shareButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!(viewModel.getPasswordRequired().getValue() && answerInput.getText().toString() != null)) {
                            viewModel.startAttempt(state.vignetteId, state.sessionId, state.courseRef.getId(), "");
                        } else if (!StringUtils.isNullOrEmpty(answerInput.getText().toString())) {
                            viewModel.startAttempt(state.vignetteId, state.sessionId, state.courseRef.getId(), answerInput.getText().toString());
                        } else {
                            showWrongPinDialog();
                        }
                    }
                }
        );

        binding.nextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!(viewModel.getPasswordRequired().getValue() && answerInput.getText().toString() != null)) {
                            viewModel.restartAttempt(state.vignetteId, state.sessionId, state.courseRef.getId(), "");
                        } else if (!StringUtils.isNullOrEmpty(answerInput.getText().toString())) {
                            viewModel.restartAttempt(state.vignetteId, state.sessionId, state.courseRef.getId(), answerInput.getText().toString());
                        } else {
                            showWrongPinDialog();
                        }
                    }
                }
        );

        binding.deleteButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!(viewModel.getPasswordRequired().getValue() && answerInput.getText().toString() != null)) {
                            viewModel.resumeAttempt(state.vignetteId, state.sessionId, state.courseRef.getId(), "");
                        } else if (!StringUtils.isNullOrEmpty(answerInput.getText().toString())) {
                            viewModel.resumeAttempt(state.vignetteId, state.sessionId, state.courseRef.getId(), answerInput.getText().toString());
                        } else {
                            showWrongPinDialog();
                        }
                    }
                }
        );

        binding.editButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!(viewModel.getPasswordRequired().getValue() && answerInput.getText().toString() != null)) {
                            viewModel.retakeAttempt(state.vignetteId, state.sessionId, state.courseRef.getId(), "");
                        } else if (!StringUtils.isNullOrEmpty(answerInput.getText().toString())) {
                            viewModel.retakeAttempt(state.vignetteId, state.sessionId, state.courseRef.getId(), answerInput.getText().toString());
                        } else {
                            showWrongPinDialog();
                        }
                    }
                }
        );

        Button retryButton = binding.retryButton;
        // The retry button is wired only when the binding has one for the current layout.
        if (retryButton != null) {
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewModel.showSection(state.currentQuestion, state.lastQuestion);
                }
            });
        }

        // Reloads the current question through the view model instead of using the cache.
        binding.backButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadQuestion(state.currentQuestion);
                    }
                }
        );

        binding.backButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadQuestion(state.currentQuestion);
                    }
                }
        );

        // The cancel, content, error and submit views save progress with action codes 3, 1, 2 and
        // 4, the same numbers the current-section observer switches on.
        binding.cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveProgress(state.currentQuestion, state.questionsByIndex.get(state.currentQuestion), 3);
                    }
                }
        );

        binding.contentFrame.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveProgress(state.currentQuestion, state.questionsByIndex.get(state.currentQuestion), 1);
                    }
                }
        );

        binding.errorFrame.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveProgress(state.currentQuestion, state.questionsByIndex.get(state.currentQuestion), 2);
                    }
                }
        );

        binding.submitButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveProgress(state.currentQuestion, state.questionsByIndex.get(state.currentQuestion), 4);
                    }
                }
        );

        navAdapter = new VignetteAdapter();
        navAdapter.setListener(
                new VignetteAdapter.AnswerChangeListener() {
                    @Override
                    public void onAnswerChanged(int section, int questionId, int answer) {
                        // The section must already be cached by the section observer, or data is
                        // null here.
                        Section data = state.questionsByIndex.get(section);
                        List<Section.Question> items = data.getQuestions();

                        // Counts the changed question plus every other one whose answer is not -1.
                        // Example: three questions with answers -1, 2, -1, with the first set to
                        // 1, give 2 of 3, so the section is not finished.
                        int answered = 0;
                        for (Section.Question question : items) {
                            if (question.getId() == questionId) {
                                question.setAnswer(answer);
                            } else if (question.getAnswer() == -1) {
                                continue;
                            }
                            answered++;
                        }

                        navAdapter.setSection(data);

                        // Only when every question has an answer, or a pin is required, do these
                        // flags enable finishing and the next section.
                        boolean finishedSections = items.size() == answered;
                        // postValue hands the update to the main thread, so observers see it on a
                        // later loop pass rather than at once.
                        viewModel.getCanFinish().postValue(state.pinRequired || finishedSections);
                        viewModel.getFirstSection().postValue(state.pinRequired || finishedSections);
                    }
                }
        );
        binding.itemsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        binding.itemsList.setAdapter(navAdapter);
    }

    @Override
    public void onDialogAction(String id, boolean isPositive, Serializable result) {
        // Only a positive answer to the leave or time-up dialog closes the screen; other ids and
        // negative answers are ignored.
        if (isPositive) {
            switch (id) {
                case "dialogLeave":
                case "dialogTimeFinished":
                    finish();
                    break;
            }
        }
    }
}
