package core.schoox.vignettes;

import android.app.Application;
import android.os.CountDownTimer;

import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.p;

import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Interact with vignette APIs
 */
public class VignetteViewModel extends AndroidViewModel {

    /**
     * Each request holder drives one repository call chain. The derived LiveData fields follow
     * whichever request was set last.
     */
    private final p<VignetteRequest> courseRequest;
    private final p<VignetteRequest> attemptRequest;
    private final p<VignetteRequest> startRequest;
    private final p<VignetteRequest> sectionRequest;
    private final p<VignetteRequest> restartRequest;
    private LiveData<Section> sectionDetails;
    private LiveData<VignetteData> vignetteDetails;
    private LiveData<VignetteInit> courseDetails;
    private LiveData<Integer> currentSection;
    private LiveData<VignetteReport> storyState;
    private CountDownTimer countDownTimer;

    private p<Boolean> sectionLoaded = new p<>();
    private p<String> sectionText = new p<>();
    private p<String> timerText = new p<>();
    private p<Integer> progressPercent = new p<>();
    private p<String> storyTitle = new p<>();
    private p<String> storyBody = new p<>();
    private p<String> courseTitle = new p<>();
    private p<String> passwordPrompt = new p<>();
    private p<String> errorMessage = new p<>();
    private p<String> goToSectionLabel = new p<>();
    private p<String> previousSectionTitle = new p<>();
    private p<String> nextSectionTitle = new p<>();
    private p<String> vignetteStatus = new p<>();

    public p<Boolean> passwordRequired = new p<>();
    private p<Boolean> resumeVisible = new p<>();
    private p<Boolean> restartVisible = new p<>();
    private p<Boolean> startVisible = new p<>();
    private p<Boolean> retakeVisible = new p<>();
    private p<Boolean> storyVisible = new p<>();
    private p<Boolean> timerVisible = new p<>();
    private p<Boolean> contentVisible = new p<>();
    private p<Boolean> loading = new p<>();
    private p<Boolean> canContinue = new p<>();
    private p<Boolean> errorOccurred = new p<>();
    private p<Boolean> backVisible = new p<>();
    private p<Boolean> timeExpired = new p<>();
    private p<Boolean> hasPreviousSection = new p<>();
    private p<Boolean> hasNextSection = new p<>();
    private p<Boolean> canFinish = new p<>();
    private p<Boolean> nextEnabled = new p<>();
    private p<Boolean> navHidden = new p<>();
    private p<Boolean> showCertificate = new p<>();
    private p<Boolean> lastSection = new p<>();
    private p<Boolean> firstSection = new p<>();

    /**
     * Gives most UI state a starting value so observers have something to show before any
     * response. timeExpired, lastSection, showCertificate and the section titles start with no
     * value.
     */
    public VignetteViewModel(Application application) {
        super(application);
        sectionLoaded.l(false);
        sectionText.l("");
        timerText.l("");
        progressPercent.l(0);
        storyTitle.l("");
        storyBody.l("");
        courseTitle.l("");
        passwordPrompt.l("");
        passwordRequired.l(false);
        resumeVisible.l(false);
        restartVisible.l(false);
        startVisible.l(false);
        retakeVisible.l(false);
        storyVisible.l(false);
        timerVisible.l(false);
        canContinue.l(false);
        loading.l(false);
        errorOccurred.l(false);
        backVisible.l(false);
        nextEnabled.l(false);
        contentVisible.l(false);
        firstSection.l(false);
        hasNextSection.l(false);
        canFinish.l(false);
        goToSectionLabel.l(SchooxUtils.translate("Go to section"));
        errorMessage.l("");

        courseRequest = new p<>();
        attemptRequest = new p<>();
        startRequest = new p<>();
        sectionRequest = new p<>();
        restartRequest = new p<>();

        // Loads the section for an existing attempt. A non-zero status returns the section even
        // when a message is also shown. A null response or status 0 sets errorOccurred and yields
        // null.
        sectionDetails = Transformations.b(courseRequest,
                new Function<VignetteRequest, LiveData<Section>>() {
                    @Override
                    public LiveData<Section> apply(VignetteRequest input) {
                        return Transformations.a(VignetteRepository.fetchSection(input.courseId, input.vignetteId, input.userId, input.attemptId), new Function<ApiResponse<SectionResponse>, Section>() {
                            @Override
                            public Section apply(ApiResponse<SectionResponse> input) {
                                loading.l(false);
                                if (input != null && input.getStatus() != 0) {
                                    String errorString = input.getData().getMessage();
                                    if (!StringUtils.isNullOrEmpty(errorString)) {
                                        errorMessage.l(errorString);
                                        // A server message stops the countdown so the timer cannot
                                        // run out behind the message.
                                        cancelTimer();
                                    }
                                    contentVisible.l(true);
                                    return input.getData().getSection();
                                }
                                errorOccurred.l(true);
                                return null;
                            }
                        });
                    }
                });

        // Starts, resumes, restarts or retakes an attempt according to attemptType, then fills the
        // story, section header, progress and timer.
        vignetteDetails = Transformations.b(attemptRequest,
                new Function<VignetteRequest, LiveData<VignetteData>>() {
                    @Override
                    public LiveData<VignetteData> apply(VignetteRequest input) {
                        return Transformations.a(VignetteRepository.sendAttemptAction(input.courseId, input.vignetteId, input.userId, input.attemptType, input.password), new Function<ApiResponse<VignetteData>, VignetteData>() {
                            @Override
                            public VignetteData apply(ApiResponse<VignetteData> input) {
                                loading.l(false);
                                if (input != null && input.getStatus() != 0) {
                                    // The buttons are applied first, so the sectionLoaded value
                                    // set later in this block replaces the one the buttons
                                    // produced.
                                    applyVignetteButtons(input.getData().getExtra());
                                    Story story = input.getData().getStory();
                                    passwordRequired.l(false);
                                    storyVisible.l(true);
                                    storyTitle.l(SchooxUtils.translate("Story"));
                                    storyBody.l(story.getStory());
                                    goToSectionLabel.l(SchooxUtils.translate("Go to section"));
                                    sectionLoaded.l(true);
                                    Attempt attempt = input.getData().getAttempt();
                                    // A current section below 1 means no section has been reached
                                    // yet, so only the total count is shown.
                                    if (attempt.getCurrent() < 1) {
                                        sectionText.l(SchooxUtils.translate("Total sections") + " " + story.getSections());
                                    } else {
                                        sectionText.l(String.format(SchooxUtils.translate("Section %1$d of %1$d"), attempt.getCurrent(), story.getSections()));
                                    }
                                    // Progress is current over total, as a percent, truncated.
                                    // Section 2 of 3 gives 66.
                                    progressPercent.n((int) (((double) attempt.getCurrent() / (double) story.getSections()) * 100.0));
                                    boolean isTimed = story.isTimeLimit();
                                    timerVisible.l(isTimed);
                                    if (isTimed) {
                                        // The remaining time is in seconds and the timer ticks
                                        // once a second. 90 remaining gives a 90000 ms countdown.
                                        final long time = attempt.getRemaining();
                                        countDownTimer = new CountDownTimer(time * 1000, 1000) {
                                            public void onTick(long millisUntilFinished) {
                                                timerText.l(StringUtils.formatDuration(millisUntilFinished / 1000));
                                            }

                                            public void onFinish() {
                                                timeExpired.l(true);
                                            }
                                        }.start();
                                        // Shows the full remaining time at once instead of the
                                        // empty starting text.
                                        timerText.l(StringUtils.formatDuration(time));
                                    }
                                    return input.getData();
                                }
                                errorOccurred.l(true);
                                return null;
                            }
                        });
                    }
                });


        // Initialises an attempt. It hides the content, uses the vignette assumption as the title,
        // and shows the start, resume, restart or retake controls offered by the dialog buttons.
        courseDetails = Transformations.b(startRequest,
                new Function<VignetteRequest, LiveData<VignetteInit>>() {
                    @Override
                    public LiveData<VignetteInit> apply(VignetteRequest input) {
                        return Transformations.a(VignetteRepository.initAttempt(input.courseId, input.vignetteId, input.userId), new Function<ApiResponse<VignetteInit>, VignetteInit>() {
                            @Override
                            public VignetteInit apply(ApiResponse<VignetteInit> input) {
                                loading.l(false);
                                if (input != null && input.getStatus() != 0) {
                                    applyVignetteButtons(input.getData().getExtra());
                                    contentVisible.l(false);
                                    canContinue.l(true);
                                    storyVisible.l(false);
                                    courseTitle.l(input.getData().getVignette().getAssumption());

                                    String dialogMessage = input.getData().getExtra().getMessage();
                                    if (!StringUtils.isNullOrEmpty(dialogMessage)) {
                                        errorMessage.l(dialogMessage);
                                        cancelTimer();
                                    }

                                    // passwordRequired is only ever set true here. A successful
                                    // attempt action sets it back to false.
                                    if (input.getData().getExtra().isProvidePassword()) {
                                        passwordPrompt.l(SchooxUtils.translate("Please provide password to start the Vignette"));
                                        passwordRequired.l(true);
                                    }
                                    return input.getData();
                                }
                                errorOccurred.l(true);
                                return null;
                            }
                        });
                    }
                });

        // Saves answers and time spent. The requested section index is emitted only when the save
        // succeeds with no message. A message stops the timer and emits null.
        currentSection = Transformations.b(sectionRequest,
                new Function<VignetteRequest, LiveData<Integer>>() {
                    @Override
                    public LiveData<Integer> apply(VignetteRequest request) {
                        return Transformations.a(VignetteRepository.saveProgress(request.courseId, request.vignetteId, request.userId, request.attemptId, request.answers, request.timeSpent), new Function<ApiResponse, Integer>() {
                            @Override
                            public Integer apply(ApiResponse input) {
                                loading.l(false);
                                if (input != null && input.getStatus() != 0) {
                                    if (!StringUtils.isNullOrEmpty(input.getMessage())) {
                                        errorMessage.l(input.getMessage());
                                        cancelTimer();
                                        return null;
                                    }
                                    return request.currentSection;
                                }
                                errorOccurred.l(true);
                                return null;
                            }
                        });
                    }
                });

        // Finishes the attempt first, then loads the report
        storyState = Transformations.b(restartRequest, new Function<VignetteRequest, LiveData<VignetteReport>>() {
            @Override
            public LiveData<VignetteReport> apply(VignetteRequest input) {
                // The report is fetched once finishAttempt emits, whatever that response holds.
                // Only the report response's status is checked.
                return Transformations.b(VignetteRepository.finishAttempt(input.courseId, input.userId), new Function<ApiResponse, LiveData<VignetteReport>>() {
                    @Override
                    public LiveData<VignetteReport> apply(ApiResponse in) {
                        return Transformations.a(VignetteRepository.fetchReport(input.courseId, input.userId, input.stepId), new Function<ApiResponse<VignetteReport>, VignetteReport>() {
                            @Override
                            public VignetteReport apply(ApiResponse<VignetteReport> totalInput) {
                                loading.l(false);
                                if (totalInput != null && totalInput.getStatus() != 0) {
                                    if (!StringUtils.isNullOrEmpty(totalInput.getMessage())) {
                                        errorMessage.l(totalInput.getMessage());
                                        cancelTimer();
                                        return null;
                                    }
                                    // With no summary the certificate is shown. With a summary it
                                    // is shown only when passed.
                                    final VignetteReport.ResultSummary summary = totalInput.getData().getStats();
                                    if (summary != null) {
                                        previousSectionTitle.l(summary.getPrevious().getTitle());
                                        nextSectionTitle.l(summary.getNext().getTitle());
                                        showCertificate.l(summary.isPassed());
                                    } else {
                                        showCertificate.l(true);
                                    }
                                    vignetteStatus.l(totalInput.getData().getSettings().getStatus());
                                    navHidden.l(!totalInput.getData().getSettings().isNavigationEnabled());

                                    // After the report, all attempt controls are hidden and the
                                    // section view is reset.
                                    backVisible.l(false);
                                    sectionLoaded.l(false);

                                    resumeVisible.l(false);
                                    restartVisible.l(false);
                                    startVisible.l(false);
                                    retakeVisible.l(false);

                                    lastSection.l(false);
                                    nextEnabled.l(true);
                                    canContinue.l(false);
                                    return totalInput.getData();
                                }
                                errorOccurred.l(true);
                                return null;
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Gathers the actions of the bottom and top buttons. All flags are rewritten on every call, so
     * an action that is absent hides its control.
     */
    private void applyVignetteButtons(VignetteDialog dialog) {
        boolean isResume = false;
        boolean isRestart = false;
        boolean isStart = false;
        boolean isRetakeResume = false;
        boolean isRetake = false;
        List<VignetteDialog.VignetteButton> buttons = new ArrayList<>();
        buttons.addAll(dialog.getBottomButtons());
        buttons.addAll(dialog.getTopButtons());
        for (VignetteDialog.VignetteButton button : buttons) {
            if ("attempt_restart".equals(button.getAction())) {
                isRestart = true;
            } else if ("attempt_start".equals(button.getAction())) {
                isStart = true;
            } else if ("attempt_resume".equals(button.getAction())) {
                isResume = true;
            } else if ("attempt_resume".equals(button.getAction())) {
                isRetakeResume = true;
            } else if ("attempt_retake".equals(button.getAction())) {
                isRetake = true;
            }
        }
        resumeVisible.l(isResume);
        restartVisible.l(isRestart);
        startVisible.l(isStart);
        sectionLoaded.l(isRetakeResume);
        retakeVisible.l(isRetake);
    }

    /**
     * Does nothing when no timer has been created yet.
     */
    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void restartAttempt(long courseId, long vignetteId, long userId, String password) {
        startAttemptWithData(courseId, vignetteId, userId, "attempt_restart", password);
    }

    public void resumeAttempt(long courseId, long vignetteId, long userId, String password) {
        startAttemptWithData(courseId, vignetteId, userId, "attempt_resume", password);
    }

    public void retakeAttempt(long courseId, long vignetteId, long userId, String password) {
        startAttemptWithData(courseId, vignetteId, userId, "attempt_retake", password);
    }

    public void startAttempt(long courseId, long vignetteId, long userId, String password) {
        startAttemptWithData(courseId, vignetteId, userId, "attempt_start", password);
    }

    /**
     * -1 marks that no attempt exists yet. initAttempt is called with only the course, vignette
     * and user ids.
     */
    public void requestCourse(long courseId, long vignetteId, long userId, String password) {
        loading.l(true);
        startRequest.l(new VignetteRequest(courseId, vignetteId, userId, -1, null, password));
    }

    /**
     * answers maps an integer key to an integer value. currentSection is sent back through
     * getCurrentSection() only when the save succeeds.
     */
    public void requestSection(long courseId, long vignetteId, long userId, long attemptId, Map<Integer, Integer> answers, long timeSpent, int currentSection) {
        loading.l(true);
        sectionRequest.l(new VignetteRequest(courseId, vignetteId, userId, attemptId, null, answers, timeSpent, currentSection));
    }

    /**
     * Stops the timer before finishing the attempt so it cannot expire while the report loads.
     */
    public void requestRestart(long courseId, long vignetteId, long userId, long stepId) {
        if (countDownTimer != null) {
            cancelTimer();
        }
        loading.l(true);
        restartRequest.l(new VignetteRequest(courseId, vignetteId, userId, stepId));
    }

    public LiveData<String> getCourseTitle() {
        return courseTitle;
    }

    public p<String> getGoToSectionLabel() {
        return goToSectionLabel;
    }

    public p<Boolean> getContentVisible() {
        return contentVisible;
    }

    public LiveData<String> getTimerText() {
        return timerText;
    }

    public LiveData<Boolean> getErrorOccurred() {
        return errorOccurred;
    }

    public LiveData<VignetteReport> getStoryState() {
        return storyState;
    }

    public LiveData<Boolean> getStoryVisible() {
        return storyVisible;
    }

    public p<Boolean> getLastSection() {
        return lastSection;
    }

    public p<Boolean> getFirstSection() {
        return firstSection;
    }

    public p<Boolean> getHasNextSection() {
        return hasNextSection;
    }

    public p<Boolean> getCanFinish() {
        return canFinish;
    }

    public LiveData<Boolean> getPasswordRequired() {
        return passwordRequired;
    }
    public p<Boolean> getHasPreviousSection() {
        return hasPreviousSection;
    }

    public LiveData<Boolean> getRestartVisible() {
        return restartVisible;
    }

    public LiveData<Boolean> getResumeVisible() {
        return resumeVisible;
    }

    public p<Boolean> getRetakeVisible() {
        return retakeVisible;
    }

    public LiveData<Boolean> getStartVisible() {
        return startVisible;
    }

    public p<Boolean> getTimerVisible() {
        return timerVisible;
    }

    public LiveData<Boolean> isLoading() {
        return loading;
    }

    public LiveData<Boolean> getCanContinue() {
        return canContinue;
    }

    public LiveData<VignetteData> getVignetteDetails() {
        return vignetteDetails;
    }

    public LiveData<VignetteInit> getCourseDetails() {
        return courseDetails;
    }

    public p<String> getNextSectionTitle() {
        return nextSectionTitle;
    }

    public LiveData<Integer> getProgressPercent() {
        return progressPercent;
    }

    public p<String> getVignetteStatus() {
        return vignetteStatus;
    }

    public p<Boolean> getNextEnabled() {
        return nextEnabled;
    }

    public LiveData<Integer> getCurrentSection() {
        return currentSection;
    }

    public p<Boolean> getNavHidden() {
        return navHidden;
    }

    public void requestVignette(long courseId, long vignetteId, long userId, long attemptId) {
        loading.l(true);
        courseRequest.l(new VignetteRequest(courseId, vignetteId, userId, attemptId, null));
    }

    public LiveData<Section> getSectionDetails() {
        return sectionDetails;
    }

    public LiveData<String> getSectionText() {
        return sectionText;
    }

    public p<Boolean> getBackVisible() {
        return backVisible;
    }

    public LiveData<String> getStoryBody() {
        return storyBody;
    }

    public LiveData<String> getStoryTitle() {
        return storyTitle;
    }

    public p<Boolean> getTimeExpired() {
        return timeExpired;
    }

    public LiveData<Boolean> getSectionLoaded() {
        return sectionLoaded;
    }

    public p<String> getPreviousSectionTitle() {
        return previousSectionTitle;
    }

    /**
     * Shows a section already visited, with a back control. The section counts as complete when
     * every question's answer is not -1. Answers 2, -1 and 0 give attemptCount 2 of 3, so it is
     * not complete. An empty question list counts as complete.
     */
    public void showSectionWithBack(Section section, int totalSections, boolean completed) {
        sectionLoaded.l(true);
        backVisible.l(true);

        int questionCount = 0;
        int attemptCount = 0;
        for (Section.Question question : section.getQuestions()) {
            if (question.getAnswer() != -1) {
                attemptCount++;
            }
        }

        if (section.getQuestions().size() == attemptCount) {
            questionCount++;
        }

        int currentSection = section.getIndex();

        goToSectionLabel.l(SchooxUtils.translate("Back to section"));
        storyVisible.l(false);
        // For section 2 of 5: progress 40, next and previous available, not the last section.
        sectionText.l(SchooxUtils.translate("Section") + " " + currentSection + " of " + totalSections);
        progressPercent.n((int) (((double) currentSection / (double) totalSections) * 100.0));
        hasNextSection.l(currentSection < totalSections);
        // canFinish and firstSection both follow "section complete or whole attempt completed".
        canFinish.l(questionCount != 0 || completed);
        hasPreviousSection.l(currentSection > 1);
        lastSection.l(currentSection == totalSections);
        firstSection.l(questionCount != 0 || completed);
    }

    public p<String> getErrorMessage() {
        return errorMessage;
    }

    /**
     * Shows the story view with a section header. The navigation flags are left unchanged.
     */
    public void showSection(int currentSection, int totalSections) {
        sectionLoaded.l(true);
        backVisible.l(false);
        storyVisible.l(true);
        sectionText.l(SchooxUtils.translate("Section") + " " + currentSection + " of " + totalSections);
        progressPercent.n((int) (((double) currentSection / (double) totalSections) * 100.0));
    }

    public LiveData<String> getPasswordPrompt() {
        return passwordPrompt;
    }

    /**
     * The attempt id is always -1 here. attemptType is the action string matching one of the
     * dialog buttons.
     */
    public void startAttemptWithData(long courseId, long vignetteId, long userId, String attemptType, String password) {
        loading.l(true);
        attemptRequest.l(new VignetteRequest(courseId, vignetteId, userId, -1L, attemptType, password));
    }

    /**
     * Arguments for one repository call. Fields a constructor does not take are set to -1, null or
     * 0. password is set only by the six-argument constructor.
     */
    class VignetteRequest {
        final long courseId;
        final long vignetteId;
        final long userId;
        final long attemptId;
        final String attemptType;
        String password;
        final Map<Integer, Integer> answers;
        final long timeSpent;
        final long stepId;
        final int currentSection;

        VignetteRequest(long courseId, long vignetteId, long userId, long stepId) {
            this.courseId = courseId;
            this.vignetteId = vignetteId;
            this.userId = userId;
            this.stepId = stepId;
            this.attemptType = null;
            this.answers = null;
            this.timeSpent = -1L;
            this.attemptId = -1L;
            this.currentSection = 0;
        }

        VignetteRequest(long courseId, long vignetteId, long userId, long attemptId, String attemptType) {
            this.courseId = courseId;
            this.vignetteId = vignetteId;
            this.userId = userId;
            this.attemptId = attemptId;
            this.attemptType = attemptType;
            this.answers = null;
            this.timeSpent = -1L;
            this.stepId = -1L;
            this.currentSection = 0;
        }

        VignetteRequest(long courseId, long vignetteId, long userId, long attemptId, String attemptType, String password) {
            this.courseId = courseId;
            this.vignetteId = vignetteId;
            this.userId = userId;
            this.attemptId = attemptId;
            this.attemptType = attemptType;
            this.password = password;
            this.answers = null;
            this.timeSpent = -1L;
            this.stepId = -1L;
            this.currentSection = 0;
        }

        VignetteRequest(long courseId, long vignetteId, long userId, long attemptId, String attemptType, Map<Integer, Integer> answers, long timeSpent, int currentSection) {
            this.courseId = courseId;
            this.vignetteId = vignetteId;
            this.userId = userId;
            this.attemptId = attemptId;
            this.attemptType = attemptType;
            this.answers = answers;
            this.timeSpent = timeSpent;
            this.stepId = -1L;
            this.currentSection = currentSection;
        }
    }
}
