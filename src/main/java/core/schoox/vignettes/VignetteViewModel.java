/*
 * Drives the vignette screen. Public methods post a request object into one of five request
 * LiveData, and Transformations.switchMap turns each request into a repository call whose response
 * is mapped into a result LiveData for the UI. While mapping, each handler clears the loading flag
 * and posts many UI flags and texts. It then returns the response data, or null after posting
 * errorOccurred. A single CountDownTimer, started when an attempt's story has a time limit, is
 * shared across handlers and cancelled on server messages, on restart requests and when the
 * ViewModel is cleared. The repository calls run only while the matching result LiveData is
 * observed.
 */
package core.schoox.vignettes;

import android.app.Application;
import android.os.CountDownTimer;

import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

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
     * Posting a VignetteRequest to one of these makes the matching switchMap below call the
     * repository again. switchMap drops the previous call's LiveData, so only the newest request's
     * response reaches the result.
     */
    private final MutableLiveData<VignetteRequest> courseRequest;
    private final MutableLiveData<VignetteRequest> attemptRequest;
    private final MutableLiveData<VignetteRequest> startRequest;
    private final MutableLiveData<VignetteRequest> sectionRequest;
    private final MutableLiveData<VignetteRequest> restartRequest;
    /**
     * Result streams built in the constructor. Each emits null when the response is missing or its
     * status is 0.
     */
    private LiveData<Section> sectionDetails;
    private LiveData<VignetteData> vignetteDetails;
    private LiveData<VignetteInit> courseDetails;
    private LiveData<Integer> currentSection;
    private LiveData<VignetteReport> storyState;
    /**
     * Assigned only when a timed story is shown, and replaced rather than reused, so cancelTimer
     * has to run before a new one starts.
     */
    private CountDownTimer countDownTimer;

    /**
     * UI state read by the view through getters. Fields posted in the constructor start with a
     * value. vignetteStatus, timeExpired, hasPreviousSection, navHidden, showCertificate,
     * lastSection and the two section titles have none until a handler sets them, so their
     * observers receive nothing at first.
     */
    private MutableLiveData<Boolean> sectionLoaded = new MutableLiveData<>();
    private MutableLiveData<String> sectionText = new MutableLiveData<>();
    private MutableLiveData<String> timerText = new MutableLiveData<>();
    private MutableLiveData<Integer> progressPercent = new MutableLiveData<>();
    private MutableLiveData<String> storyTitle = new MutableLiveData<>();
    private MutableLiveData<String> storyBody = new MutableLiveData<>();
    private MutableLiveData<String> courseTitle = new MutableLiveData<>();
    private MutableLiveData<String> passwordPrompt = new MutableLiveData<>();
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();
    private MutableLiveData<String> goToSectionLabel = new MutableLiveData<>();
    private MutableLiveData<String> previousSectionTitle = new MutableLiveData<>();
    private MutableLiveData<String> nextSectionTitle = new MutableLiveData<>();
    private MutableLiveData<String> vignetteStatus = new MutableLiveData<>();

    public MutableLiveData<Boolean> passwordRequired = new MutableLiveData<>();
    private MutableLiveData<Boolean> resumeVisible = new MutableLiveData<>();
    private MutableLiveData<Boolean> restartVisible = new MutableLiveData<>();
    private MutableLiveData<Boolean> startVisible = new MutableLiveData<>();
    private MutableLiveData<Boolean> retakeVisible = new MutableLiveData<>();
    private MutableLiveData<Boolean> storyVisible = new MutableLiveData<>();
    private MutableLiveData<Boolean> timerVisible = new MutableLiveData<>();
    private MutableLiveData<Boolean> contentVisible = new MutableLiveData<>();
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private MutableLiveData<Boolean> canContinue = new MutableLiveData<>();
    private MutableLiveData<Boolean> errorOccurred = new MutableLiveData<>();
    private MutableLiveData<Boolean> backVisible = new MutableLiveData<>();
    private MutableLiveData<Boolean> timeExpired = new MutableLiveData<>();
    private MutableLiveData<Boolean> hasPreviousSection = new MutableLiveData<>();
    private MutableLiveData<Boolean> hasNextSection = new MutableLiveData<>();
    private MutableLiveData<Boolean> canFinish = new MutableLiveData<>();
    private MutableLiveData<Boolean> nextEnabled = new MutableLiveData<>();
    private MutableLiveData<Boolean> navHidden = new MutableLiveData<>();
    private MutableLiveData<Boolean> showCertificate = new MutableLiveData<>();
    private MutableLiveData<Boolean> lastSection = new MutableLiveData<>();
    private MutableLiveData<Boolean> firstSection = new MutableLiveData<>();

    public VignetteViewModel(Application application) {
        super(application);
        // postValue delivers later on the main thread, so these defaults arrive after
        // construction. A setValue made on the main thread before they are dispatched is
        // overwritten by the posted default.
        sectionLoaded.postValue(false);
        sectionText.postValue("");
        timerText.postValue("");
        progressPercent.postValue(0);
        storyTitle.postValue("");
        storyBody.postValue("");
        courseTitle.postValue("");
        passwordPrompt.postValue("");
        passwordRequired.postValue(false);
        resumeVisible.postValue(false);
        restartVisible.postValue(false);
        startVisible.postValue(false);
        retakeVisible.postValue(false);
        storyVisible.postValue(false);
        timerVisible.postValue(false);
        canContinue.postValue(false);
        loading.postValue(false);
        errorOccurred.postValue(false);
        backVisible.postValue(false);
        nextEnabled.postValue(false);
        contentVisible.postValue(false);
        firstSection.postValue(false);
        hasNextSection.postValue(false);
        canFinish.postValue(false);
        // The story button label starts as the translated Go to section. showSectionWithBack
        // switches it to Back to section, and each new story reply resets it.
        goToSectionLabel.postValue(SchooxUtils.translate("Go to section"));
        errorMessage.postValue("");

        courseRequest = new MutableLiveData<>();
        attemptRequest = new MutableLiveData<>();
        startRequest = new MutableLiveData<>();
        sectionRequest = new MutableLiveData<>();
        restartRequest = new MutableLiveData<>();

        // Loads one section of an attempt. A non-zero status counts as success, and the section is
        // then returned and the content shown even when a message was also posted.
        sectionDetails = Transformations.switchMap(courseRequest,
                new Function<VignetteRequest, LiveData<Section>>() {
                    @Override
                    public LiveData<Section> apply(VignetteRequest input) {
                        return Transformations.map(VignetteRepository.fetchSection(input.courseId, input.vignetteId, input.userId, input.attemptId), new Function<ApiResponse<SectionResponse>, Section>() {
                            @Override
                            public Section apply(ApiResponse<SectionResponse> input) {
                                // Each handler clears loading first, so the spinner stops on
                                // success and failure alike.
                                loading.postValue(false);
                                if (input != null && input.getStatus() != 0) {
                                    String errorString = input.getData().getMessage();
                                    // A non-empty message becomes the error text and stops the
                                    // countdown, yet the section is still returned.
                                    if (!StringUtils.isNullOrEmpty(errorString)) {
                                        errorMessage.postValue(errorString);
                                        cancelTimer();
                                    }
                                    contentVisible.postValue(true);
                                    return input.getData().getSection();
                                }
                                // A null response or status 0 ends here: errorOccurred is raised
                                // and observers get null.
                                errorOccurred.postValue(true);
                                return null;
                            }
                        });
                    }
                });

        // Starts, resumes, restarts or retakes an attempt, depending on attemptType, and turns the
        // reply into story, section counter, progress and timer state.
        vignetteDetails = Transformations.switchMap(attemptRequest,
                new Function<VignetteRequest, LiveData<VignetteData>>() {
                    @Override
                    public LiveData<VignetteData> apply(VignetteRequest input) {
                        return Transformations.map(VignetteRepository.sendAttemptAction(input.courseId, input.vignetteId, input.userId, input.attemptType, input.password), new Function<ApiResponse<VignetteData>, VignetteData>() {
                            @Override
                            public VignetteData apply(ApiResponse<VignetteData> input) {
                                loading.postValue(false);
                                if (input != null && input.getStatus() != 0) {
                                    // applyVignetteButtons also posts sectionLoaded. postValue
                                    // keeps only the last value posted before the main thread
                                    // runs, so the true posted further down wins.
                                    applyVignetteButtons(input.getData().getExtra());
                                    Story story = input.getData().getStory();
                                    // A successful attempt reply clears any password prompt raised
                                    // by courseDetails.
                                    passwordRequired.postValue(false);
                                    storyVisible.postValue(true);
                                    storyTitle.postValue(SchooxUtils.translate("Story"));
                                    storyBody.postValue(story.getStory());
                                    goToSectionLabel.postValue(SchooxUtils.translate("Go to section"));
                                    sectionLoaded.postValue(true);
                                    Attempt attempt = input.getData().getAttempt();
                                    // A current value below 1 means no section is open yet, and
                                    // the text lists the total, e.g. Total sections 5. Otherwise
                                    // it reads e.g. Section 2 of 5.
                                    if (attempt.getCurrent() < 1) {
                                        sectionText.postValue(SchooxUtils.translate("Total sections") + " " + story.getSections());
                                    } else {
                                        sectionText.postValue(String.format(SchooxUtils.translate("Section %1$d of %2$d"), attempt.getCurrent(), story.getSections()));
                                    }
                                    // setValue works here because map functions run on the main
                                    // thread. For example, 2 of 5 gives 0.4 × 100 = 40, 1 of 3
                                    // gives 33 after truncation, and 0 of 0 gives NaN, which the
                                    // cast turns into 0.
                                    progressPercent.setValue((int) (((double) attempt.getCurrent() / (double) story.getSections()) * 100.0));
                                    boolean isTimed = story.isTimeLimit();
                                    timerVisible.postValue(isTimed);
                                    if (isTimed) {
                                        // getRemaining is multiplied by 1000 and so taken as
                                        // seconds: 90 runs a 90000 ms timer that ticks every 1000
                                        // ms.
                                        final long time = attempt.getRemaining();
                                        // The old timer is cancelled first. Otherwise it would
                                        // keep posting timerText and could post timeExpired for
                                        // the earlier attempt.
                                        cancelTimer();
                                        countDownTimer = new CountDownTimer(time * 1000, 1000) {
                                            public void onTick(long millisUntilFinished) {
                                                // Each tick shows whole seconds left, with the
                                                // milliseconds truncated.
                                                timerText.postValue(StringUtils.formatDuration(millisUntilFinished / 1000));
                                            }

                                            public void onFinish() {
                                                // timeExpired is only ever posted as true, and only
                                                // here.
                                                timeExpired.postValue(true);
                                            }
                                        }.start();
                                        // Posts the full time at once, so the text is set before
                                        // the first tick arrives a second later.
                                        timerText.postValue(StringUtils.formatDuration(time));
                                    }
                                    return input.getData();
                                }
                                errorOccurred.postValue(true);
                                return null;
                            }
                        });
                    }
                });


        // Initialises an attempt: shows the vignette's assumption as the title, sets the attempt
        // buttons from the dialog, and asks for a password when the dialog says so.
        courseDetails = Transformations.switchMap(startRequest,
                new Function<VignetteRequest, LiveData<VignetteInit>>() {
                    @Override
                    public LiveData<VignetteInit> apply(VignetteRequest input) {
                        return Transformations.map(VignetteRepository.initAttempt(input.courseId, input.vignetteId, input.userId), new Function<ApiResponse<VignetteInit>, VignetteInit>() {
                            @Override
                            public VignetteInit apply(ApiResponse<VignetteInit> input) {
                                loading.postValue(false);
                                if (input != null && input.getStatus() != 0) {
                                    applyVignetteButtons(input.getData().getExtra());
                                    // Hides section content and the story and allows continuing,
                                    // so the user can pick one of the attempt buttons.
                                    contentVisible.postValue(false);
                                    canContinue.postValue(true);
                                    storyVisible.postValue(false);
                                    courseTitle.postValue(input.getData().getVignette().getAssumption());

                                    // A dialog message, when present, is shown as error text and
                                    // stops any running countdown, though the init data is still
                                    // returned.
                                    String dialogMessage = input.getData().getExtra().getMessage();
                                    if (!StringUtils.isNullOrEmpty(dialogMessage)) {
                                        errorMessage.postValue(dialogMessage);
                                        cancelTimer();
                                    }

                                    // In this handler passwordRequired is only raised. The
                                    // vignetteDetails handler lowers it on a successful attempt
                                    // reply.
                                    if (input.getData().getExtra().isProvidePassword()) {
                                        passwordPrompt.postValue(SchooxUtils.translate("Please provide password to start the Vignette"));
                                        passwordRequired.postValue(true);
                                    }
                                    return input.getData();
                                }
                                errorOccurred.postValue(true);
                                return null;
                            }
                        });
                    }
                });

        // Saves the answers and time spent for a section. On success it emits the section number
        // the caller passed, so observers learn which section was saved.
        currentSection = Transformations.switchMap(sectionRequest,
                new Function<VignetteRequest, LiveData<Integer>>() {
                    @Override
                    public LiveData<Integer> apply(VignetteRequest request) {
                        // The outer parameter is named request, so the inner function, whose own
                        // parameter is input, can still read request.currentSection.
                        return Transformations.map(VignetteRepository.saveProgress(request.courseId, request.vignetteId, request.userId, request.attemptId, request.answers, request.timeSpent), new Function<ApiResponse, Integer>() {
                            @Override
                            public Integer apply(ApiResponse input) {
                                loading.postValue(false);
                                if (input != null && input.getStatus() != 0) {
                                    // A server message counts as failure here: it is shown, the
                                    // countdown stops and null is emitted, while errorOccurred
                                    // stays unchanged.
                                    if (!StringUtils.isNullOrEmpty(input.getMessage())) {
                                        errorMessage.postValue(input.getMessage());
                                        cancelTimer();
                                        return null;
                                    }
                                    return request.currentSection;
                                }
                                errorOccurred.postValue(true);
                                return null;
                            }
                        });
                    }
                });

        // Finishes the attempt first, then loads the report
        storyState = Transformations.switchMap(restartRequest, new Function<VignetteRequest, LiveData<VignetteReport>>() {
            @Override
            public LiveData<VignetteReport> apply(VignetteRequest input) {
                // The reply from finishAttempt is not inspected. Each value it emits starts a
                // fetchReport for the same course, user and step, and only that report decides
                // success or failure.
                return Transformations.switchMap(VignetteRepository.finishAttempt(input.courseId, input.userId), new Function<ApiResponse, LiveData<VignetteReport>>() {
                    @Override
                    public LiveData<VignetteReport> apply(ApiResponse in) {
                        return Transformations.map(VignetteRepository.fetchReport(input.courseId, input.userId, input.stepId), new Function<ApiResponse<VignetteReport>, VignetteReport>() {
                            @Override
                            public VignetteReport apply(ApiResponse<VignetteReport> totalInput) {
                                loading.postValue(false);
                                if (totalInput != null && totalInput.getStatus() != 0) {
                                    if (!StringUtils.isNullOrEmpty(totalInput.getMessage())) {
                                        errorMessage.postValue(totalInput.getMessage());
                                        cancelTimer();
                                        return null;
                                    }
                                    // With stats, the neighbouring section titles are posted and
                                    // the certificate follows the pass result. Without stats the
                                    // certificate is shown.
                                    final VignetteReport.ResultSummary summary = totalInput.getData().getStats();
                                    if (summary != null) {
                                        previousSectionTitle.postValue(summary.getPrevious().getTitle());
                                        nextSectionTitle.postValue(summary.getNext().getTitle());
                                        showCertificate.postValue(summary.isPassed());
                                    } else {
                                        showCertificate.postValue(true);
                                    }
                                    vignetteStatus.postValue(totalInput.getData().getSettings().getStatus());
                                    // Navigation is hidden when the report's settings disable it.
                                    navHidden.postValue(!totalInput.getData().getSettings().isNavigationEnabled());

                                    // After finishing, all attempt buttons, the back button and
                                    // the section view are hidden, and next is enabled.
                                    backVisible.postValue(false);
                                    sectionLoaded.postValue(false);

                                    resumeVisible.postValue(false);
                                    restartVisible.postValue(false);
                                    startVisible.postValue(false);
                                    retakeVisible.postValue(false);

                                    lastSection.postValue(false);
                                    nextEnabled.postValue(true);
                                    canContinue.postValue(false);
                                    return totalInput.getData();
                                }
                                errorOccurred.postValue(true);
                                return null;
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Merges bottom then top buttons and sets a flag for each known action code found in either
     * list. Unknown codes are ignored, and repeated codes change nothing. Every flag is posted,
     * false included, so buttons from an earlier dialog are hidden when the new dialog lacks them.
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
        resumeVisible.postValue(isResume);
        restartVisible.postValue(isRestart);
        startVisible.postValue(isStart);
        sectionLoaded.postValue(isRetakeResume);
        retakeVisible.postValue(isRetake);
    }

    /**
     * Does nothing until the first timed story has created a timer.
     */
    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onCleared() {
        // Stops the countdown so it does not keep posting into a ViewModel the UI has left.
        super.onCleared();
        cancelTimer();
    }

    /**
     * The four attempt methods differ only in the action code they send, which uses the same
     * strings that applyVignetteButtons matches.
     */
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
     * Attempt id -1 marks that no attempt exists yet. loading is raised before the request, so the
     * spinner shows until the handler clears it.
     */
    public void requestCourse(long courseId, long vignetteId, long userId, String password) {
        loading.postValue(true);
        startRequest.postValue(new VignetteRequest(courseId, vignetteId, userId, -1, null, password));
    }

    /**
     * answers and timeSpent go to saveProgress unchanged. currentSection is not sent but is echoed
     * back through getCurrentSection on success.
     */
    public void requestSection(long courseId, long vignetteId, long userId, long attemptId, Map<Integer, Integer> answers, long timeSpent, int currentSection) {
        loading.postValue(true);
        sectionRequest.postValue(new VignetteRequest(courseId, vignetteId, userId, attemptId, null, answers, timeSpent, currentSection));
    }

    /**
     * Stops the countdown before finishing the attempt, so time cannot run out during the finish
     * and report requests. stepId is passed on to fetchReport.
     */
    public void requestRestart(long courseId, long vignetteId, long userId, long stepId) {
        if (countDownTimer != null) {
            cancelTimer();
        }
        loading.postValue(true);
        restartRequest.postValue(new VignetteRequest(courseId, vignetteId, userId, stepId));
    }

    public LiveData<String> getCourseTitle() {
        return courseTitle;
    }

    public MutableLiveData<String> getGoToSectionLabel() {
        return goToSectionLabel;
    }

    public MutableLiveData<Boolean> getContentVisible() {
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

    public MutableLiveData<Boolean> getLastSection() {
        return lastSection;
    }

    public MutableLiveData<Boolean> getFirstSection() {
        return firstSection;
    }

    public MutableLiveData<Boolean> getHasNextSection() {
        return hasNextSection;
    }

    public MutableLiveData<Boolean> getCanFinish() {
        return canFinish;
    }

    public LiveData<Boolean> getPasswordRequired() {
        return passwordRequired;
    }
    public MutableLiveData<Boolean> getHasPreviousSection() {
        return hasPreviousSection;
    }

    public LiveData<Boolean> getRestartVisible() {
        return restartVisible;
    }

    public LiveData<Boolean> getResumeVisible() {
        return resumeVisible;
    }

    public MutableLiveData<Boolean> getRetakeVisible() {
        return retakeVisible;
    }

    public LiveData<Boolean> getStartVisible() {
        return startVisible;
    }

    public MutableLiveData<Boolean> getTimerVisible() {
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

    public MutableLiveData<String> getNextSectionTitle() {
        return nextSectionTitle;
    }

    public LiveData<Integer> getProgressPercent() {
        return progressPercent;
    }

    public MutableLiveData<String> getVignetteStatus() {
        return vignetteStatus;
    }

    public MutableLiveData<Boolean> getNextEnabled() {
        return nextEnabled;
    }

    public LiveData<Integer> getCurrentSection() {
        return currentSection;
    }

    public MutableLiveData<Boolean> getNavHidden() {
        return navHidden;
    }

    /**
     * The null attempt type selects the five-argument VignetteRequest constructor. fetchSection
     * receives only the three ids and the attempt id.
     */
    public void requestVignette(long courseId, long vignetteId, long userId, long attemptId) {
        loading.postValue(true);
        courseRequest.postValue(new VignetteRequest(courseId, vignetteId, userId, attemptId, null));
    }

    public LiveData<Section> getSectionDetails() {
        return sectionDetails;
    }

    public LiveData<String> getSectionText() {
        return sectionText;
    }

    public MutableLiveData<Boolean> getBackVisible() {
        return backVisible;
    }

    public LiveData<String> getStoryBody() {
        return storyBody;
    }

    public LiveData<String> getStoryTitle() {
        return storyTitle;
    }

    public MutableLiveData<Boolean> getTimeExpired() {
        return timeExpired;
    }

    public LiveData<Boolean> getSectionLoaded() {
        return sectionLoaded;
    }

    public MutableLiveData<String> getPreviousSectionTitle() {
        return previousSectionTitle;
    }

    /**
     * Shows an earlier section from the story with a back button. attemptCount counts answered
     * questions (answer not -1), and questionCount becomes 1 only when every question is answered.
     * With 3 questions and 2 answered, canFinish depends only on completed. A section without
     * questions counts as fully answered, because 0 equals 0.
     */
    public void showSectionWithBack(Section section, int totalSections, boolean completed) {
        sectionLoaded.postValue(true);
        backVisible.postValue(true);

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

        // Section indexes count from 1 here. For section 3 of 5, next and previous are both
        // available and lastSection is false. For 5 of 5, next is disabled and lastSection is
        // true.
        int currentSection = section.getIndex();

        goToSectionLabel.postValue(SchooxUtils.translate("Back to section"));
        storyVisible.postValue(false);
        sectionText.postValue(SchooxUtils.translate("Section") + " " + currentSection + " of " + totalSections);
        // Because of setValue this method must be called on the main thread. The percentage is
        // worked out the same way as in vignetteDetails.
        progressPercent.setValue((int) (((double) currentSection / (double) totalSections) * 100.0));
        hasNextSection.postValue(currentSection < totalSections);
        nextEnabled.postValue(currentSection < totalSections);
        canFinish.postValue(questionCount != 0 || completed);
        hasPreviousSection.postValue(currentSection > 1);
        lastSection.postValue(currentSection == totalSections);
        firstSection.postValue(questionCount != 0 || completed);
    }

    public MutableLiveData<String> getErrorMessage() {
        return errorMessage;
    }

    /**
     * Shows the story for a section without the back button. Unlike showSectionWithBack, it leaves
     * the navigation flags and the button label unchanged. It also uses setValue, so it must run
     * on the main thread.
     */
    public void showSection(int currentSection, int totalSections) {
        sectionLoaded.postValue(true);
        backVisible.postValue(false);
        storyVisible.postValue(true);
        sectionText.postValue(SchooxUtils.translate("Section") + " " + currentSection + " of " + totalSections);
        progressPercent.setValue((int) (((double) currentSection / (double) totalSections) * 100.0));
    }

    public LiveData<String> getPasswordPrompt() {
        return passwordPrompt;
    }

    /**
     * Shared by the four attempt methods. Any action string is sent as given.
     */
    public void startAttemptWithData(long courseId, long vignetteId, long userId, String attemptType, String password) {
        loading.postValue(true);
        attemptRequest.postValue(new VignetteRequest(courseId, vignetteId, userId, -1L, attemptType, password));
    }

    /**
     * All fields are final except password. The constructors fill unused attemptId, stepId and
     * timeSpent with -1, unused answers and attemptType with null, and currentSection with 0.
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

        /**
         * Used for restart requests, where only the ids and stepId matter.
         */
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

        /**
         * Used by requestVignette. The password stays null.
         */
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

        /**
         * Used by requestSection. The password stays null and stepId is -1.
         */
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
