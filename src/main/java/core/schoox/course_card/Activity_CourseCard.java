/*
 * Shows one course's card and launches the screen or player for each of its steps. The card has a
 * header, an enroll, continue or retake footer, and a tabbed pager with steps, details,
 * discussions and supplemental materials. The card is first drawn from a placeholder Course built
 * from the launch extras. That placeholder is replaced by a cached copy read from disk, if one
 * exists, and then by the server copy passed to onAccessChecked; each replacement goes through
 * initialize, which redraws the header for the mode chosen by computeMode and pushes the step list
 * to the pager fragments that have attached. Progress arrives from players, exams, vignettes,
 * polls and offline sync as local broadcasts or LiveData, is merged into the shared step list, and
 * unlocks later steps before the card redraws or asks the server to reload or refresh. For an
 * IP-restricted course, an IP check and then an address check set isLocationRestricted, and while
 * it is set getStepBlockMessage blocks every step.
 */
package core.schoox.course_card;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.material.tabs.TabLayout;

import core.schoox.AcademyRef;
import core.schoox.Certificate;
import core.schoox.ColorIds;
import core.schoox.Course;
import core.schoox.DimenIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.MenuResources;
import core.schoox.ViewIds;
import core.schoox.assignments.Activity_Assignments;
import core.schoox.course_card.certificates.CertificatesDialog;
import core.schoox.course_card.curricula.CurriculaDialog;
import core.schoox.course_card.enrollRequests.Activity_SelectMember;
import core.schoox.course_card.image_viewer.Activity_OfflineImageViewer;
import core.schoox.curricula.Activity_CurriculumCard;
import core.schoox.db.offline.CourseDetails;
import core.schoox.db.offline.OfflineCourse;
import core.schoox.db.offline.OfflineLecture;
import core.schoox.events.Activity_EventBundles;
import core.schoox.events.Activity_EventCard;
import core.schoox.exams.Activity_ExamInfoView2;
import core.schoox.exams.ExamDetails;
import core.schoox.home_page.HomePageFragment;
import core.schoox.job_training_new.Activity_JobTrainingMembers;
import core.schoox.job_training_new.Activity_JobTrainingTasks;
import core.schoox.offline.course_card.Activity_CourseCardDownloads;
import core.schoox.pdfPlayer.Activity_PdfPlayer;
import core.schoox.players.Player;
import core.schoox.players.Player_Audio;
import core.schoox.players.Player_ScormOffline;
import core.schoox.players.WebsiteViewLollipop;
import core.schoox.players.WebsiteViewLollipopPreventFF;
import core.schoox.polls.Activity_Poll;
import core.schoox.polls.PollInfo;
import core.schoox.prerequisites.Activity_Prerequisites;
import core.schoox.supplemental_materials.Activity_Supplemental;
import core.schoox.supplemental_materials.SupplementalMaterial;
import core.schoox.supplemental_materials.SupplementalMaterialsListFragment;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AnalyticsLogger;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ImageLoader;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.ProgressDialogFragment;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.StringUtils;
import core.schoox.vignettes.Activity_Vignette;
import core.schoox.vignettes.VignetteState;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_CourseCard extends SchooxActivity
        implements ViewPager.OnPageChangeListener, CoursePrerequisitesFragment.OnLectureFragmentInteraction, Fragment_CourseDetail.DetailListener, ProgressDialogFragment.ProgressDialogListener,
        AlertDialogFragment.OnDialogListener, CourseActionsSheet.CourseActionListener, NetworkCallback, CurriculaDialog.CurriculaActionListener, CertificatesDialog.CertificatesActionListener, DownloadDocumentLecturesDialog.ActionListener, SupplementalMaterialsListFragment.MaterialActionListener {
    public static final String TAG = Activity_CourseCard.class.getSimpleName();
    /**
     * One fragment tag for every transient progress or alert dialog, so dismissDialog can find and
     * close whichever is showing before another is shown; onDialogAction treats a button on a
     * dialog with this tag as a request to leave the card.
     */
    public static final String DIALOG_TAG = TAG + ".dialog";
    public static final String PREREQUISITE_DIALOG_TAG = TAG + ".prerequisiteDialog";
    public static final String NO_NET_DIALOG_TAG = TAG + ".noNetDialog";
    public static final String OPEN_SCORM_OFFLINE_TAG = TAG + ".openScormOffline";
    private Application_Schoox app;
    private Activity_CourseCard activity;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private int courseId;
    /**
     * Card mode as set by computeMode: 1 enrolled and not completed, 2 not enrolled, 4 enrolled
     * and completed. Until the first course is computed it holds the value from the launch extras
     * or saved state. initBasicInfo, the steps fragment and getStepStatus branch on it.
     */
    private int mode;
    private int initialProgress;
    private String courseTitle;
    private String imageUrl;
    /**
     * Defaults to an empty string from the launch extras. When non-empty it is appended to both
     * course-card requests and forwarded to the assignment screens. In mode 2 it decides whether a
     * priced course can still be enrolled.
     */
    private String couponCode;
    /**
     * Shared state for the whole card: the receivers, observers and step handlers all read and
     * mutate this one object in place. onAccessChecked or a cached copy swaps it, so code should
     * read the field at use time instead of holding an old reference.
     */
    private Course course;
    private FrameLayout continueContainer;
    private ImageView statusIcon;
    private TextView statusLabel;
    private TextView expiredText;
    private RelativeLayout actionLayout;
    private FrameLayout actionContainer;
    private ImageView actionImage;
    private LinearLayout archivedBanner;
    private TextView archivedLabel;
    private FrameLayout footerContainer;
    private Button enrollButton;
    private ProgressBar progressBar;
    private TextView progressText;
    private ImageView timesIcon;
    private TextView timesText;
    private TextView continueText;
    private TextView completedStatusText;
    private AppCompatTextView equivalentsButton;
    private AppCompatTextView curriculumButton;
    private CoursePagerAdapter pagerAdapter;
    /**
     * True when the layout contains the two-pane marker view. Single-pane layouts are locked to
     * portrait, and the pager drops the Details tab because the detail fragment is not paged in
     * that layout.
     */
    private boolean isTwoPane;
    /**
     * Set by initialize once real course data has been pushed. Fragments that attach later only
     * receive data when it is set, and the enroll button refuses to start an enrollment before
     * then.
     */
    private boolean initialized;
    /**
     * Read once in onCreate from the academy's mobile restriction; it hides the offline downloads
     * menu entry.
     */
    private boolean isRestrictedUser;
    private ImageLoader imageLoader;
    private com.google.android.gms.common.api.GoogleApiClient locationClient;
    private Location lastLocation;
    private CoursePrerequisitesFragment lectureFragment;
    private Fragment_CourseDetail detailFragment;
    /**
     * The pending certificate, lecture and material fields hold an item while storage permission
     * is requested. onRequestPermissionsResult with code 1 downloads each non-null one and clears
     * it.
     */
    private Certificate pendingCertificate;
    private LessonDetails pendingLecture;
    private SupplementalMaterial pendingMaterial;
    /**
     * Offline lectures keyed by a long id, replaced wholesale by offlineProgressLiveData. Some
     * callers look up by lecture id and others by getOfflineKey, so the same key scheme must be
     * used when adding a lookup. An entry counts as playable offline only when its download
     * progress is exactly 100.
     */
    private Map<Long, OfflineLecture> offlineProgressMap;
    private CourseViewModel viewModel;
    /**
     * Becomes true after the first server copy arrives in onAccessChecked, so that every later
     * onStart also refreshes the stored offline course from the current in-memory course.
     */
    private boolean hasUpdatedCourse = false;
    /**
     * Registered for two actions in onCreate, the on-the-job training status update and
     * CourseCardRefresher.ACTION. Both only trigger a server refresh of this card.
     */
    private BroadcastReceiver ojtStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Activity_CourseCard.this.refreshCourseCard(Activity_CourseCard.this.courseId);
        }
    };
    /**
     * Applies a vignette result to the matching CourseLessonItem. A failed or passed status also
     * stores the score; any other status becomes "pending". A pass unlocks the next step, and then
     * either the explicit unlock list or the on-the-job training run that follows.
     */
    private BroadcastReceiver vignetteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VignetteState state = (VignetteState) intent.getSerializableExtra("vignetteProgress");
            // Results for another course are ignored, and so is a card whose step list is not
            // loaded yet. The loop does not stop at the first match, so every step with the
            // vignette id is updated.
            if (state != null && Activity_CourseCard.this.course.getParentKey() == state.getCourseId() && Activity_CourseCard.this.course.getEnrollments() != null) {
                Activity_CourseCard.this.course.setCompletedProgress(state.getCompletedProgress());
                for (int i = 0; i < Activity_CourseCard.this.course.getEnrollments().size(); ++i) {
                    if (Activity_CourseCard.this.course.getEnrollments().get(i) instanceof CourseLessonItem && Activity_CourseCard.this.course.getEnrollments().get(i).getId() == state.getVignetteId()) {
                        // Status strings are compared ignoring case, but the step is always given
                        // the lowercase form, so the steps list sees "failed", "passed" or
                        // "pending" whatever the sender used.
                        if (state.getStatus().equalsIgnoreCase("failed")) {
                            ((CourseLessonItem) Activity_CourseCard.this.course.getEnrollments().get(i)).setStatus("failed");
                            ((CourseLessonItem) Activity_CourseCard.this.course.getEnrollments().get(i)).setScore(state.getScore());
                        } else if (state.getStatus().equalsIgnoreCase("passed")) {
                            ((CourseLessonItem) Activity_CourseCard.this.course.getEnrollments().get(i)).setStatus("passed");
                            ((CourseLessonItem) Activity_CourseCard.this.course.getEnrollments().get(i)).setScore(state.getScore());
                            // The last step has no successor to unlock. For any other step, the
                            // immediate next step is unlocked first and its block message cleared
                            // before the other unlock rules are tried.
                            if (i < Activity_CourseCard.this.course.getEnrollments().size() - 1) {
                                Activity_CourseCard.this.course.getEnrollments().get(i + 1).setLocked(false);
                                Activity_CourseCard.this.course.getEnrollments().get(i + 1).setBlockMessage("");
                                List<CodeLabel> labels = state.getUnlockSteps();
                                if (labels != null) {
                                    Activity_CourseCard.this.unlockMatchingSteps(Activity_CourseCard.this.course, labels);
                                } else if (Activity_CourseCard.this.course.getEnrollments().get(i + 1) instanceof CourseOptionsItem) {
                                    // Unlocks every later CourseOptionsItem, not only a contiguous
                                    // run. Example: for steps [vignette, training, lecture,
                                    // training], passing step 0 unlocks steps 1 and 3 and leaves
                                    // the lecture as it was.
                                    for (int j = i + 1; j < Activity_CourseCard.this.course.getEnrollments().size(); ++j) {
                                        if (Activity_CourseCard.this.course.getEnrollments().get(j) instanceof CourseOptionsItem) {
                                            Activity_CourseCard.this.course.getEnrollments().get(j).setLocked(false);
                                            Activity_CourseCard.this.course.getEnrollments().get(j).setBlockMessage("");
                                        }
                                    }
                                }
                            }
                        } else {
                            ((CourseLessonItem) Activity_CourseCard.this.course.getEnrollments().get(i)).setStatus("pending");
                        }

                        // Course totals and the retake flag come from the result object rather
                        // than being recomputed from the steps. The fragment redraw happens inside
                        // the loop, once per matching step.
                        Activity_CourseCard.this.course.setProgress(state.getCourseProgress());
                        Activity_CourseCard.this.course.setReloadFlag(state.isRetake());
                        Activity_CourseCard.this.lectureFragment.refreshAdapter();
                    }
                }

                // The header is redrawn from the updated course even when no step matched. Then a
                // full reload wins over a lighter refresh when the result asks for both.
                Activity_CourseCard.this.initBasicInfo(Activity_CourseCard.this.computeMode());
                if (state.isReloadCourseCard()) {
                    Activity_CourseCard.this.loadCourseCard(Activity_CourseCard.this.courseId);
                } else if (state.isReloadCourseSteps()) {
                    Activity_CourseCard.this.refreshCourseCard(Activity_CourseCard.this.courseId);
                }
            }

        }
    };
    /**
     * The same merge as the vignette receiver, applied to exams through CourseResultItem with
     * "fail" and "pass" statuses. On a pass, the following step is only unlocked through the
     * unlock list or the on-the-job training rule, not on its own.
     */
    private BroadcastReceiver examReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ExamDetails state = (ExamDetails) intent.getSerializableExtra("examProgress");
            if (state != null && Activity_CourseCard.this.course.getParentKey() == state.getCourseId() && Activity_CourseCard.this.course.getEnrollments() != null) {
                Activity_CourseCard.this.course.setCompletedProgress(state.getCompletedProgress());
                for (int i = 0; i < Activity_CourseCard.this.course.getEnrollments().size(); ++i) {
                    if (Activity_CourseCard.this.course.getEnrollments().get(i) instanceof CourseResultItem && Activity_CourseCard.this.course.getEnrollments().get(i).getId() == state.getExamId()) {
                        if (state.getStatus().equalsIgnoreCase("fail")) {
                            ((CourseResultItem) Activity_CourseCard.this.course.getEnrollments().get(i)).setStatus("fail");
                            ((CourseResultItem) Activity_CourseCard.this.course.getEnrollments().get(i)).setScore(state.getScore());
                        } else if (state.getStatus().equalsIgnoreCase("pass")) {
                            ((CourseResultItem) Activity_CourseCard.this.course.getEnrollments().get(i)).setStatus("pass");
                            ((CourseResultItem) Activity_CourseCard.this.course.getEnrollments().get(i)).setScore(state.getScore());
                            // Steps are only unlocked when the exam is not the last step, and the
                            // explicit unlock list takes precedence over the on-the-job training
                            // rule below.
                            if (i < Activity_CourseCard.this.course.getEnrollments().size() - 1) {
                                List<CodeLabel> labels = state.getUnlockedSteps();
                                if (labels != null) {
                                    Activity_CourseCard.this.unlockMatchingSteps(Activity_CourseCard.this.course, labels);
                                } else if (Activity_CourseCard.this.course.getEnrollments().get(i + 1) instanceof CourseOptionsItem) {
                                    for (int j = i + 1; j < Activity_CourseCard.this.course.getEnrollments().size(); ++j) {
                                        if (Activity_CourseCard.this.course.getEnrollments().get(j) instanceof CourseOptionsItem) {
                                            Activity_CourseCard.this.course.getEnrollments().get(j).setLocked(false);
                                            Activity_CourseCard.this.course.getEnrollments().get(j).setBlockMessage("");
                                        }
                                    }
                                }
                            }
                        } else {
                            ((CourseResultItem) Activity_CourseCard.this.course.getEnrollments().get(i)).setStatus("pending");
                        }

                        Activity_CourseCard.this.course.setProgress(state.getCourseProgress());
                        Activity_CourseCard.this.course.setReloadFlag(state.getReloadFlag());
                        Activity_CourseCard.this.lectureFragment.refreshAdapter();
                    }
                }

                Activity_CourseCard.this.initBasicInfo(Activity_CourseCard.this.computeMode());
                if (state.isCourseReloadNeeded()) {
                    Activity_CourseCard.this.loadCourseCard(Activity_CourseCard.this.courseId);
                } else if (state.isRefreshNeeded()) {
                    Activity_CourseCard.this.refreshCourseCard(Activity_CourseCard.this.courseId);
                }

            }
        }
    };
    /**
     * On a whole-course update broadcast, the card restarts itself: a new instance is opened in
     * mode 1 with the current parent key and the progress truncated to an int, and this one
     * finishes.
     */
    private BroadcastReceiver courseUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CourseInfo course = (CourseInfo) intent.getSerializableExtra("course");
            Intent intent1 = new Intent(Activity_CourseCard.this.activity, Activity_CourseCard.class);
            Bundle b = new Bundle();
            b.putInt("mode", 1);
            b.putInt("courseId", Activity_CourseCard.this.course.getParentKey());
            b.putInt("progress", (int) Activity_CourseCard.this.course.getProgressPercent());
            intent1.putExtras(b);
            Activity_CourseCard.this.startActivity(intent1);
            Activity_CourseCard.this.finish();
        }
    };
    /**
     * Refreshes the card for the broadcast course id and re-sends it as "edit-course" with its
     * progress. An id of 0, which is also the value when the extra is missing, is ignored.
     */
    private BroadcastReceiver courseLectureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int id = intent.getIntExtra("courseId", 0);
            int progress = intent.getIntExtra("progress", 0);
            if (id != 0) {
                Activity_CourseCard.this.refreshCourseCard(id);
                Intent intent1 = new Intent("edit-course");
                intent1.putExtra("courseId", id);
                intent1.putExtra("progress", progress);
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(Activity_CourseCard.this.activity).sendBroadcast(intent1);
            }

        }
    };
    private boolean wasRestarted = false;
    /**
     * Merges a poll result into the matching QuizSummary step. Unlike the other receivers, it
     * starts the server reload or refresh before touching local state, and it finishes with a full
     * initialize instead of only redrawing the header.
     */
    private BroadcastReceiver pollReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CourseModule state = (CourseModule) intent.getSerializableExtra("pollProgressObject");
            if (state == null) {
                SchooxUtils.logDebug("progress got null");
            } else {
                if (Activity_CourseCard.this.course.getParentKey() == state.getCourseId()) {
                    // A reload and a refresh are alternatives: when the result asks for both, only
                    // the reload runs.
                    if (state.isCourseReloadNeeded()) {
                        Activity_CourseCard.this.loadCourseCard(Activity_CourseCard.this.courseId);
                    } else if (state.isRefreshNeeded()) {
                        Activity_CourseCard.this.refreshCourseCard(Activity_CourseCard.this.courseId);
                    }

                    Activity_CourseCard.this.course.setCompletedProgress(state.getCompletedProgress());

                    // Without an explicit unlock list, the next step is only unlocked when the
                    // poll is completed. The same on-the-job training run rule as the other
                    // receivers then applies.
                    for (int i = 0; i < Activity_CourseCard.this.course.getEnrollments().size(); ++i) {
                        if (Activity_CourseCard.this.course.getEnrollments().get(i) instanceof QuizSummary && Activity_CourseCard.this.course.getEnrollments().get(i).getId() == state.getPollId()) {
                            Activity_CourseCard.this.course.setProgress(state.getCourseProgress());
                            Activity_CourseCard.this.course.getEnrollments().get(i).setCompleted(state.isCompleted());
                            ((QuizSummary) Activity_CourseCard.this.course.getEnrollments().get(i)).setResults(state.getResults());
                            if (state.getUnlockedSteps() != null) {
                                Activity_CourseCard.this.unlockMatchingSteps(Activity_CourseCard.this.course, state.getUnlockedSteps());
                            } else if (state.isCompleted() && i < Activity_CourseCard.this.course.getEnrollments().size() - 1) {
                                Activity_CourseCard.this.course.getEnrollments().get(i + 1).setLocked(false);
                                Activity_CourseCard.this.course.getEnrollments().get(i + 1).setBlockMessage("");
                                if (Activity_CourseCard.this.course.getEnrollments().get(i + 1) instanceof CourseOptionsItem) {
                                    for (int j = i + 1; j < Activity_CourseCard.this.course.getEnrollments().size(); ++j) {
                                        if (Activity_CourseCard.this.course.getEnrollments().get(j) instanceof CourseOptionsItem) {
                                            Activity_CourseCard.this.course.getEnrollments().get(j).setLocked(false);
                                            Activity_CourseCard.this.course.getEnrollments().get(j).setBlockMessage("");
                                        }
                                    }
                                }
                            }

                            Activity_CourseCard.this.course.setProgress(state.getCourseProgress());
                            Activity_CourseCard.this.course.setReloadFlag(state.getReloadFlag());
                            Activity_CourseCard.this.lectureFragment.refreshAdapter();
                        }
                    }

                    // Runs for every poll result of this course, whether or not a step matched, so
                    // mode and pager are recomputed from the latest course flags.
                    Activity_CourseCard.this.initialize(Activity_CourseCard.this.computeMode());
                }

            }
        }
    };
    /**
     * Merges progress for a lecture into the LessonDetails with the same id, then stops at the
     * first match. A reload flag or a course-reload request triggers a full reload; otherwise a
     * refresh runs if one is needed. This request is sent before the local merge.
     */
    private BroadcastReceiver lectureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SchooxUtils.logDebug("action:" + intent.getAction());
            LectureProgress state = (LectureProgress) intent.getSerializableExtra("progressObject");
            if (state == null) {
                SchooxUtils.logDebug("progress got null");
            } else {
                if (Activity_CourseCard.this.course.getParentKey() == state.getCourseId()) {
                    Activity_CourseCard.this.course.setCompletedProgress(state.getCompletedProgress());
                    if (state.getReloadFlag()) {
                        Activity_CourseCard.this.loadCourseCard(Activity_CourseCard.this.courseId);
                    } else if (state.isCourseReloadNeeded()) {
                        Activity_CourseCard.this.loadCourseCard(Activity_CourseCard.this.courseId);
                    } else if (state.isRefreshNeeded()) {
                        Activity_CourseCard.this.refreshCourseCard(Activity_CourseCard.this.courseId);
                    }

                    for (int i = 0; i < Activity_CourseCard.this.course.getEnrollments().size(); ++i) {
                        if (Activity_CourseCard.this.course.getEnrollments().get(i) instanceof LessonDetails && Activity_CourseCard.this.course.getEnrollments().get(i).getId() == state.getLectureId()) {
                            LessonDetails lesson = (LessonDetails) Activity_CourseCard.this.course.getEnrollments().get(i);
                            int oldProgress = lesson.getProgressValue();
                            // The step-complete analytics event fires only on the crossing to 100.
                            // A lecture that was already at 100, or a repeated broadcast with 100,
                            // logs nothing.
                            if (state.getProgress() == 100.0D && oldProgress < 100) {
                                Bundle b = new Bundle();
                                b.putString("step", lesson.getStartDate());
                                b.putString("asset_name", Activity_CourseCard.this.course.getTitle());
                                b.putLong("asset_id", (long) Activity_CourseCard.this.course.getParentKey());
                                b.putLong("asset_author", Activity_CourseCard.this.course.getInstructorID());
                                AnalyticsLogger.logEvent("course_step_complete", b);
                            }

                            lesson.setPrice(state.getPrice());
                            lesson.setProgressValue((int) state.getProgress());
                            // Completion needs exactly 100.0, but unlocking below needs only more
                            // than 99.5. Example: progress 99.7 stores 99 after the int cast,
                            // leaves the lecture incomplete, and still unlocks the next step.
                            lesson.setCompleted(state.getProgress() == 100.0D);
                            lesson.setVisibleFlag(state.getVisibleFlag());
                            lesson.setLockedFlag(state.getLockedFlag());
                            lesson.setSortOrder(state.getSortOrder());
                            lesson.setScore(state.getScore());
                            lesson.setTotalQuestions(state.getTotalQuestions());
                            lesson.setCategory(state.getCategory());
                            if (state.getUnlockedSteps() != null) {
                                Activity_CourseCard.this.unlockMatchingSteps(Activity_CourseCard.this.course, state.getUnlockedSteps());
                            } else if (i < Activity_CourseCard.this.course.getEnrollments().size() - 1 && state.getProgress() > 99.5D) {
                                Activity_CourseCard.this.course.getEnrollments().get(i + 1).setLocked(false);
                                Activity_CourseCard.this.course.getEnrollments().get(i + 1).setBlockMessage("");
                                if (Activity_CourseCard.this.course.getEnrollments().get(i + 1) instanceof CourseOptionsItem) {
                                    for (int j = i + 1; j < Activity_CourseCard.this.course.getEnrollments().size(); ++j) {
                                        if (Activity_CourseCard.this.course.getEnrollments().get(j) instanceof CourseOptionsItem) {
                                            Activity_CourseCard.this.course.getEnrollments().get(j).setLocked(false);
                                            Activity_CourseCard.this.course.getEnrollments().get(j).setBlockMessage("");
                                        }
                                    }
                                }
                            }

                            Activity_CourseCard.this.course.setProgress(state.getCourseProgress());
                            Activity_CourseCard.this.course.setReloadFlag(state.getReloadFlag());
                            Activity_CourseCard.this.initBasicInfo(Activity_CourseCard.this.computeMode());
                            if (Activity_CourseCard.this.lectureFragment == null) {
                                SchooxUtils.logDebug("lecture fragment is null");
                            }

                            Activity_CourseCard.this.lectureFragment.refreshAdapter();
                            // Only the first lecture with this id is updated, and lectureFragment
                            // is used without a null guard, so a steps fragment must already be
                            // registered when lecture progress arrives.
                            break;
                        }
                    }
                }

            }
        }
    };
    /**
     * Event registration and cancellation both arrive as an event id; 0 is used when the extra is
     * missing. They only flip the registered flag on the matching SelectionItem and push the list
     * again.
     */
    private BroadcastReceiver eventRegisterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Activity_CourseCard.this.updateEventRegistration(intent.getIntExtra("eventId", 0), true);
        }
    };
    private BroadcastReceiver eventCancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Activity_CourseCard.this.updateEventRegistration(intent.getIntExtra("eventId", 0), false);
        }
    };
    /**
     * Retake shows the pressed style at once and posts the retake request through
     * FetchCourseCardTask. onResponseReceived later resets the style and restarts the card.
     */
    private Button.OnClickListener retakeClickListener = new Button.OnClickListener() {
        @Override
        public void onClick(View v) {
            SchooxUtils.trackEvent(Activity_CourseCard.this.app, "course", "retake", "");
            Activity_CourseCard.this.enrollButton.setBackgroundResource(DrawableIds.button_pressed);
            // The course id comes from the parent key and the academy id from the application; the
            // API key parameter is sent as written.
            String url = SchooxUtils.mobileApiUrl + "mobile.php?action=retakeCourse&course_id=" + String.valueOf(Activity_CourseCard.this.course.getParentKey()) + "&key=YOUR_API_KEY&acadId=" + Activity_CourseCard.this.app.getAcademy().getAcademyId();
            Activity_CourseCard.this.registerTask(new FetchCourseCardTask(Activity_CourseCard.this.activity).execute(new String[]{url}));
        }
    };
    private Button.OnClickListener enrollClickListener = new Button.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Guards against enrolling from the placeholder course that onCreate builds from the
            // launch extras, before any real course data has been applied.
            if (!Activity_CourseCard.this.initialized) {
                SchooxUtils.showSnackbar(Activity_CourseCard.this, SchooxUtils.translate("Cannot enroll in this course"));
            } else {
                SchooxUtils.trackEvent(Activity_CourseCard.this.app, "course", "Enroll", Activity_CourseCard.this.app.getAcademy().getAcademyId() > 0 ? "academy" : "non corp");
                Activity_CourseCard.this.registerTask(new EnrollTask(Activity_CourseCard.this.activity, Activity_CourseCard.this.couponCode, Activity_CourseCard.this.course.getPrice(), Activity_CourseCard.this.courseId).execute(new String[]{Activity_CourseCard.this.course.getCoverUrl()}));
            }

        }
    };
    /**
     * Set before an IP lookup starts and cleared only by handleLocationState("allow"). While it is
     * true, getStepBlockMessage returns "Step is not available" for every step, and
     * onAccessChecked does not start a second lookup.
     */
    private boolean isLocationRestricted;

    /**
     * Turns a location-check outcome into UI. Any current DIALOG_TAG dialog is closed first;
     * "enable", "deny" and "services" then show a non-cancelable alert, and "address" shows a
     * cancelable spinner while the address check runs. Dialogs are posted through runOnUiThread
     * because the outcome can arrive from task callbacks. Unknown states change nothing.
     */
    private void handleLocationState(String state) {
        this.dismissDialog();
        switch (state) {
            case "enable":
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        androidx.fragment.app.DialogFragment alert = (new AlertDialogFragment.Builder()).setId(Activity_CourseCard.DIALOG_TAG).setTitle(SchooxUtils.translate("Restricted access")).setMessage(SchooxUtils.translate("Please enable access to location services and try again")).setOkText(SchooxUtils.translate("OK")).build();
                        alert.show(Activity_CourseCard.this.getSupportFragmentManager(), Activity_CourseCard.DIALOG_TAG);
                        alert.setCancelable(false);
                    }
                });
                break;
            case "address":
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        androidx.fragment.app.DialogFragment dialog = (new ProgressDialogFragment.ProgressDialogBuilder()).setId(Activity_CourseCard.DIALOG_TAG).setTitle(SchooxUtils.translate("Searching for location")).setMessage(SchooxUtils.translate("Please wait while we're trying to find your location")).setIndeterminate(true).build();
                        dialog.show(Activity_CourseCard.this.getSupportFragmentManager(), Activity_CourseCard.DIALOG_TAG);
                        dialog.setCancelable(true);
                    }
                });
                break;
            case "deny":
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        androidx.fragment.app.DialogFragment alert = (new AlertDialogFragment.Builder()).setId(Activity_CourseCard.DIALOG_TAG).setTitle(SchooxUtils.translate("Restricted access")).setMessage(SchooxUtils.translate("Due to your current location your academy administrator has restricted access to this course")).setOkText(SchooxUtils.translate("OK")).build();
                        alert.show(Activity_CourseCard.this.getSupportFragmentManager(), Activity_CourseCard.DIALOG_TAG);
                        alert.setCancelable(false);
                    }
                });
                break;
            // The only path that lifts the location block. It shows no dialog, but any open
            // spinner has already been dismissed above.
            case "allow":
                this.isLocationRestricted = false;
                break;
            case "services":
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        androidx.fragment.app.DialogFragment alert = (new AlertDialogFragment.Builder()).setId(Activity_CourseCard.DIALOG_TAG).setTitle(SchooxUtils.translate("Location not available")).setMessage(SchooxUtils.translate("Please enable access to location services and try again")).setOkText(SchooxUtils.translate("OK")).build();
                        alert.show(Activity_CourseCard.this.getSupportFragmentManager(), Activity_CourseCard.DIALOG_TAG);
                        alert.setCancelable(false);
                    }
                });
                break;
            default:
                break;
        }

    }

    /**
     * Recomputes the card mode from the course and stores it in the field as well, so later
     * readers of mode see the same value that is returned. Enrollment is tested first: a course
     * that is completed but not enrolled still gets mode 2.
     */
    private int computeMode() {
        if (this.course.isEnrolled()) {
            if (this.course.isCompleted()) {
                this.mode = 4;
                return 4;
            } else {
                this.mode = 1;
                return 1;
            }
        } else {
            this.mode = 2;
            return 2;
        }
    }

    /**
     * Closes only the dialog tagged DIALOG_TAG. dismissAllowingStateLoss lets this also run from
     * onPause and from network callbacks after the state has been saved.
     */
    private void dismissDialog() {
        androidx.fragment.app.DialogFragment dialog = (androidx.appcompat.app.AppCompatDialogFragment) this.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }

    }

    /**
     * Saves the certificate as a pdf; the file name is the title followed by the certificate's own
     * suffix.
     */
    private void downloadCertificate(Certificate cert) {
        SchooxUtils.downloadFile(this, cert.getFileUrl(), cert.getTitle() + cert.getFileSuffix(), "pdf", true);
    }

    private void downloadLecture(LessonDetails lecture) {
        SchooxUtils.showSnackbar(this, SchooxUtils.translate("Download started..."));
        String extension = "";
        if (!StringUtils.isNullOrEmpty(lecture.getFileName())) {
            // The extension is the text after the last dot. Example: "notes.final.pdf" gives
            // "pdf". A name without a dot, such as "report", gives the whole name; a missing name
            // leaves it empty, and null is passed so the helper picks the type.
            String[] parts = lecture.getFileName().split("\\.");
            extension = parts[parts.length - 1];
        }

        SchooxUtils.downloadFile(this, lecture.getMessage(), lecture.getTitle(), StringUtils.isNullOrEmpty(extension) ? null : extension, true);
    }

    private void downloadSupplemental(SupplementalMaterial supplemental) {
        SchooxUtils.downloadFile(this, supplemental.getDownload(), supplemental.getTitle(), null, true);
    }

    /**
     * Pressed style while an enroll or retake request runs; default once a result arrives.
     */
    private void setEnrollButtonStyle(boolean enrolling) {
        if (enrolling) {
            this.enrollButton.setBackgroundResource(DrawableIds.button_pressed);
        } else {
            this.enrollButton.setBackgroundResource(DrawableIds.button_default);
        }

    }

    /**
     * Full card fetch (get_course_card, version 2). The URL uses the course's parent key; the
     * courseId argument only goes to LoadCourseTask. The false flag marks a full load, unlike the
     * true flag in refreshCourseCard.
     */
    private void loadCourseCard(int courseId) {
        String url = SchooxUtils.mobileApiUrl + "mobile/course_card.php?version=2&action=get_course_card&courseId=" + this.course.getParentKey() + "&acadId=" + Application_Schoox.getInstance().getAcademy().getAcademyId();
        if (!TextUtils.isEmpty(this.couponCode)) {
            url = url + "&couponCode=" + this.couponCode;
        }

        this.registerTask(new LoadCourseTask(courseId, this.activity, false).execute(new String[]{url}));
    }

    /**
     * Any earlier client is disconnected so at most one location connection is active. On connect,
     * the last known location is sent to AddressAccessTask as latitude and longitude strings; a
     * null location means location is off and shows the "enable" alert.
     */
    private void requestLocationCheck() {
        if (this.locationClient != null) {
            this.locationClient.disconnect();
        }
        this.locationClient = (new com.google.android.gms.common.api.GoogleApiClient.Builder(this.activity)).addApi(com.google.android.gms.location.LocationServices.API).addConnectionCallbacks(new com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnectionSuspended(int cause) {
                SchooxUtils.logDebug("connection suspended");
            }

            @Override
            public void onConnected(Bundle connectionHint) {
                SchooxUtils.logDebug("on connected");
                // From API 23, fine location is a runtime permission. If it is granted the fix is
                // read now; if it is denied, request code 3 is used and onRequestPermissionsResult
                // calls this method again after a grant.
                if (SchooxUtils.getSdkVersion() >= 23) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(Activity_CourseCard.this.activity, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                        com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(Application_Schoox.getInstance()).getLastLocation().addOnSuccessListener(Activity_CourseCard.this.activity, new com.google.android.gms.tasks.OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                Activity_CourseCard.this.lastLocation = location;
                                if (location != null) {
                                    Activity_CourseCard.this.registerTask(new AddressAccessTask(Activity_CourseCard.this.activity, Activity_CourseCard.this.course.getParentKey()).execute(new String[]{Double.toString(location.getLatitude()), Double.toString(location.getLongitude())}));
                                } else {
                                    Activity_CourseCard.this.handleLocationState("enable");
                                }

                            }
                        });
                    } else if (androidx.core.content.ContextCompat.checkSelfPermission(Activity_CourseCard.this.activity, "android.permission.ACCESS_FINE_LOCATION") == -1) {
                        PermissionHelper.requestPermission(Activity_CourseCard.this, 3);
                    }
                } else if (SchooxUtils.getSdkVersion() < 23) {
                    // Below API 23 the permission is granted at install time, so the fix is read
                    // directly.
                    com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(Application_Schoox.getInstance()).getLastLocation().addOnSuccessListener(Activity_CourseCard.this.activity, new com.google.android.gms.tasks.OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            Activity_CourseCard.this.lastLocation = location;
                            if (location != null) {
                                Activity_CourseCard.this.registerTask(new AddressAccessTask(Activity_CourseCard.this.activity, Activity_CourseCard.this.course.getParentKey()).execute(new String[]{Double.toString(location.getLatitude()), Double.toString(location.getLongitude())}));
                            } else {
                                Activity_CourseCard.this.handleLocationState("enable");
                            }

                        }
                    });
                }

            }
        }).addOnConnectionFailedListener(new com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult result) {
                SchooxUtils.logDebug("connection failed");
            }
        }).build();
        this.locationClient.connect();
    }

    private void openSupplemental(LessonDetails lecture) {
        Intent intent = new Intent(this, Activity_Supplemental.class);
        intent.putExtra("course_id", this.courseId);
        intent.putExtra("lecture", lecture);
        this.startActivity(intent);
    }

    private void openVignette(CourseLessonItem lesson) {
        Bundle b = new Bundle();
        Intent intent = new Intent(this, Activity_Vignette.class);
        intent.putExtra("state", new Activity_Vignette.VignetteState(this.getAcademy().getAcademyId(), SchooxUtils.getUserId(), lesson));
        intent.putExtras(b);
        this.startActivity(intent);
    }

    /**
     * Plays from the downloaded file when the offline entry, looked up by lecture id, is fully
     * downloaded; in that case the stored offline time is used as the start time. When there is no
     * full download and no network, the no-network dialog is shown and nothing starts. Otherwise
     * the lecture code is the path.
     */
    private void playAudioLecture(LessonDetails lecture) {
        Bundle bundle = new Bundle();
        bundle.putInt("lecture_id", lecture.getId());
        bundle.putInt("lecture_index", lecture.getIndex());
        bundle.putFloat("lecture_time", (float) lecture.getPrice());
        bundle.putString("lecture_url", lecture.getUrl());
        bundle.putString("lecture_title", lecture.getTitle());
        // If offline progress has not been sent yet, the in-memory lecture takes the offline
        // progress first, so the fast-forward rule below sees it.
        OfflineLecture offline = this.offlineProgressMap.get((long) lecture.getId());
        if (offline != null && offline.getDownload() != null && offline.getDownload().getProgress() == 100) {
            bundle.putString("path", offline.getDownload().getFilePath());
            if (offline.getPendingProgress() != null) {
                lecture.setProgressValue(offline.getProgress());
            }

            bundle.putBoolean("isOffline", true);
            bundle.putFloat("lecture_time", (float) offline.getTime());
        } else {
            if (!SchooxUtils.isOnline()) {
                this.showNoNetworkDialog();
                return;
            }

            bundle.putString("path", lecture.getCode());
        }

        bundle.putBoolean("isAudio", true);
        bundle.putInt("courseid", this.course.getParentKey());
        bundle.putBoolean("fast_forward", !this.shouldPreventFastForward(lecture));
        bundle.putLong("userId", SchooxUtils.getUserId());
        bundle.putBoolean("isAudio", false);
        Intent intent = new Intent(this, Player_Audio.class);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    private void openDocumentLecture(LessonDetails lecture) {
        this.openDocument(lecture, "document");
    }

    /**
     * Three outcomes: a fully downloaded offline copy opens in the PDF player; with no network the
     * no-network dialog is shown; otherwise the web viewer opens with the given lecture_type. The
     * offline lookup uses getOfflineKey, not the lecture id.
     */
    private void openDocument(LessonDetails lecture, String type) {
        long offlineKey = lecture.getOfflineKey();
        OfflineLecture offline = this.offlineProgressMap.get(offlineKey);
        if (offline != null && offline.getDownload() != null && offline.getDownload().getProgress() == 100) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("state", new Activity_PdfPlayer.PlayerState(offline, SchooxUtils.getUserId()));
            Intent intent = new Intent(this, Activity_PdfPlayer.class);
            intent.putExtras(bundle);
            this.startActivity(intent);
        } else if (!SchooxUtils.isOnline()) {
            this.showNoNetworkDialog();
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("course_id", this.course.getParentKey());
            bundle.putInt("lecture_id", lecture.getId());
            bundle.putString("lecture_type", type);
            bundle.putString("url", lecture.getUrl());
            bundle.putString("path", lecture.getCode());
            bundle.putString("nolecture", SchooxUtils.translate("Lecture") + " " + lecture.getIndex());
            Intent intent = new Intent(this, WebsiteViewLollipop.class);
            intent.putExtras(bundle);
            this.startActivity(intent);
        }
    }

    /**
     * An active item opens the bundle list for the item id as master_id. Any other item opens the
     * single event card, with its label passed as the event image.
     */
    private void openEvent(SelectionItem item) {
        if (item.isActive()) {
            Bundle bundle = new Bundle();
            bundle.putInt("master_id", item.getId());
            bundle.putString("bundle_title", item.getTitle());
            bundle.putInt("sequencial_index", item.getIndex());
            bundle.putInt("type", item.getLevel());
            Intent intent = new Intent(this, Activity_EventBundles.class);
            intent.putExtras(bundle);
            this.startActivity(intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("event_id", item.getId());
            bundle.putString("event_title", item.getTitle());
            bundle.putInt("sequencial_index", item.getIndex());
            bundle.putInt("type", item.getLevel());
            bundle.putString("event_image", item.getLabel());
            Intent intent = new Intent(this, Activity_EventCard.class);
            intent.putExtras(bundle);
            this.startActivity(intent);
        }

    }

    /**
     * The course id goes as a string and the whole course object is passed along; the screen title
     * is "Exam" followed by the step index.
     */
    private void openExam(CourseResultItem exam) {
        Bundle bundle = new Bundle();
        bundle.putString("courseid", Integer.toString(this.course.getParentKey()));
        bundle.putSerializable("course", this.course);
        bundle.putInt("examid", exam.getId());
        bundle.putString("academy", SchooxUtils.translate("Exam") + " " + exam.getIndex());
        Intent intent = new Intent(this, Activity_ExamInfoView2.class);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    /**
     * Same offline, no-network and online split as openDocument, with the offline image viewer for
     * full downloads and "image" as the web viewer's lecture type.
     */
    private void openImageLecture(LessonDetails lecture) {
        long offlineKey = lecture.getOfflineKey();
        OfflineLecture offline = this.offlineProgressMap.get(offlineKey);
        if (offline != null && offline.getDownload() != null && offline.getDownload().getProgress() == 100) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("state", new Activity_OfflineImageViewer.OfflineViewerState(offline));
            Intent intent = new Intent(this, Activity_OfflineImageViewer.class);
            intent.putExtras(bundle);
            this.startActivity(intent);
        } else if (!SchooxUtils.isOnline()) {
            this.showNoNetworkDialog();
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("course_id", this.course.getParentKey());
            bundle.putInt("lecture_id", lecture.getId());
            bundle.putString("lecture_type", "image");
            bundle.putString("url", lecture.getUrl());
            bundle.putString("path", lecture.getCode());
            bundle.putString("nolecture", SchooxUtils.translate("Lecture") + " " + Integer.toString(lecture.getIndex()));
            Intent intent = new Intent(this, WebsiteViewLollipop.class);
            intent.putExtras(bundle);
            this.startActivity(intent);
        }
    }

    /**
     * A mandatory item opens the trainee task screen for the current member, with name and photo
     * read from the auth preferences. Any other item opens the member list for the training.
     */
    private void openJobTraining(CourseOptionsItem jt) {
        String memberName;
        Bundle b;
        Intent intent;
        if (jt.isMandatory()) {
            memberName = SchooxUtils.getAuthPrefs(this.activity).getString("name", SchooxUtils.translate("Profile"));
            String imageUrl = SchooxUtils.getAuthPrefs(this.activity).getString("imageUrl", "");
            // A stored image URL of zero or one character, or one ending in "/", has no file name,
            // so a default image URL is used. Spaces are then encoded as %20.
            if (imageUrl.length() == 0 || imageUrl.length() == 1 || imageUrl.endsWith("/")) {
                imageUrl = "https://www.learning.example/user/images/no-user-image_small.gif";
            }

            if (imageUrl.contains(" ")) {
                imageUrl = imageUrl.replace(" ", "%20");
            }

            b = new Bundle();
            b.putBoolean("traineeRole", jt.isMandatory());
            b.putInt("jtId", jt.getId());
            b.putString("jtTitle", jt.getTitle());
            b.putString("actionBarTitle", SchooxUtils.translate("On the Job Training") + " " + jt.getIndex());
            b.putBoolean("canSeeEvaluation", jt.canSeeEvaluation());
            b.putLong("courseId", (long) this.courseId);
            b.putLong("memberId", this.app.getMemberId());
            b.putString("memberName", memberName);
            b.putString("memberPhoto", imageUrl);
            intent = new Intent(this, Activity_JobTrainingTasks.class);
            intent.putExtras(b);
            this.startActivity(intent);
        } else {
            b = new Bundle();
            b.putString("actionBarTitle", SchooxUtils.translate("On the Job Training") + " " + jt.getIndex());
            b.putString("jtTitle", jt.getTitle());
            b.putInt("jtId", jt.getId());
            b.putBoolean("canSeeEvaluation", jt.canSeeEvaluation());
            intent = new Intent(this, Activity_JobTrainingMembers.class);
            intent.putExtras(b);
            this.startActivity(intent);
        }

    }

    /**
     * Fast forward allowed uses the regular web viewer; otherwise the viewer that blocks seeking
     * is used, with a progress value taken from the lecture price.
     */
    @Deprecated
    private void openLimelightLecture(LessonDetails lecture) {
        Bundle bundle;
        Intent intent;
        if (!this.shouldPreventFastForward(lecture)) {
            bundle = new Bundle();
            bundle.putInt("course_id", this.course.getParentKey());
            bundle.putInt("lecture_id", lecture.getId());
            bundle.putString("lecture_type", "limelight");
            bundle.putString("url", lecture.getUrl());
            bundle.putString("path", lecture.getCode());
            bundle.putString("nolecture", SchooxUtils.translate("Lecture") + " " + lecture.getIndex());
            intent = new Intent(this, WebsiteViewLollipop.class);
            intent.putExtras(bundle);
            this.startActivity(intent);
        } else {
            bundle = new Bundle();
            bundle.putString("url", lecture.getUrl());
            bundle.putInt("course_id", this.course.getParentKey());
            bundle.putInt("lecture_id", lecture.getId());
            bundle.putString("nolecture", Integer.toString(lecture.getIndex()));
            // The cast binds before the multiplication: a price of 12.9 becomes 12, then 12000.
            bundle.putInt("progress", (int) lecture.getPrice() * 1000);
            bundle.putString("lecture_type", "limelight");
            intent = new Intent(this, WebsiteViewLollipopPreventFF.class);
            intent.putExtras(bundle);
            this.startActivity(intent);
        }
    }

    /**
     * When the member can neither take the poll nor view its stats, a snackbar is shown and
     * nothing opens. Otherwise the step's fields are copied into a PollInfo for the poll screen.
     */
    private void openPoll(QuizSummary poll) {
        if (!poll.isCanTakePoll() && !poll.canViewStats()) {
            SchooxUtils.showSnackbar(this, SchooxUtils.translate("You have already completed this poll"));
        } else {
            PollInfo info = new PollInfo();
            info.setTitle(poll.getTitle());
            info.setId(poll.getId());
            info.setDescription(poll.getDescription());
            info.setSummary(poll.getSummary());
            info.setCompleted(poll.isCompleted());
            info.setCanViewStats(poll.canViewStats());
            info.setOpenEnded(poll.isOpenEnded());
            info.setCanTakePoll(poll.isCanTakePoll());
            info.setIndex(poll.getIndex());
            Intent intent = new Intent(this, Activity_Poll.class);
            intent.putExtra("poll", info);
            this.startActivity(intent);
        }

    }

    /**
     * Offline SCORM needs a fully downloaded package. With progress not yet synced, the user must
     * confirm, and the lecture rides in the dialog data so onDialogAction can open it; without a
     * download or network, a Wi-Fi notice is shown; online, the hosted SCORM engine opens in the
     * web viewer.
     */
    private void openScormLecture(LessonDetails lecture) {
        long offlineKey = lecture.getOfflineKey();
        OfflineLecture offline = this.offlineProgressMap.get(offlineKey);
        if (offline != null && offline.getDownload() != null && offline.getDownload().getProgress() == 100) {
            // progress stored offline but not yet sent to the server
            if (offline.getPendingProgress() != null && offline.getPendingProgress().getSyncState() == 0) {
                this.showDialog((new AlertDialogFragment.Builder()).setId(OPEN_SCORM_OFFLINE_TAG).setMessage(SchooxUtils.translate("There is unsubmitted progress for this lecture. Please connect to the internet to sync results. If you continue, the new progress might won\u2019t be recorded. Continue?")).setOkText(SchooxUtils.translate("OK")).setCancelText(SchooxUtils.translate("Cancel")).setData(lecture).build());
            } else {
                this.openOfflineScorm(lecture);
            }
        } else if (!SchooxUtils.isOnline()) {
            this.showDialog((new AlertDialogFragment.Builder()).setId(NO_NET_DIALOG_TAG).setMessage(SchooxUtils.translate("You need Wi-Fi connection to access your training")).setOkText(SchooxUtils.translate("OK")).build());
        } else {
            String url = lecture.getUrl();
            Bundle bundle = new Bundle();
            bundle.putInt("course_id", this.course.getParentKey());
            bundle.putInt("lecture_id", lecture.getId());
            bundle.putString("lecture_type", "scorm-engine");
            bundle.putString("nolecture", SchooxUtils.translate("Lecture") + " " + Integer.toString(lecture.getIndex()));
            bundle.putString("url", url);
            Intent intent = new Intent(this, WebsiteViewLollipop.class);
            intent.putExtras(bundle);
            this.startActivity(intent);
        }

    }

    /**
     * Only the "scorm" category, in any case, keeps that type; every other category, including the
     * brightcove case, is sent as "brightcove".
     */
    private void openScormWebsite(LessonDetails lecture) {
        String type = lecture.getCategory().equalsIgnoreCase("scorm") ? "scorm" : "brightcove";
        Bundle bundle = new Bundle();
        bundle.putInt("course_id", this.course.getParentKey());
        bundle.putInt("lecture_id", lecture.getId());
        bundle.putString("lecture_type", type);
        // keepTime is joined with "&", so the lecture URL is expected to carry a query string
        // already.
        bundle.putString("url", lecture.getUrl() + "&keepTime=true");
        bundle.putString("path", lecture.getCode());
        bundle.putString("nolecture", SchooxUtils.translate("Lecture") + " " + lecture.getIndex());
        Intent intent = new Intent(this, WebsiteViewLollipop.class);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    /**
     * Same offline or online source choice as playAudioLecture, plus the lecture's subtitle items
     * for the video player.
     */
    private void openVideoLecture(LessonDetails lecture) {
        Bundle bundle = new Bundle();
        bundle.putInt("lecture_id", lecture.getId());
        bundle.putInt("lecture_index", lecture.getIndex());
        bundle.putFloat("lecture_time", (float) lecture.getPrice());
        bundle.putString("lecture_url", lecture.getUrl());
        bundle.putString("lecture_title", lecture.getTitle());
        OfflineLecture offline = this.offlineProgressMap.get((long) lecture.getId());
        if (offline != null && offline.getDownload() != null && offline.getDownload().getProgress() == 100) {
            bundle.putString("path", offline.getDownload().getFilePath());
            if (offline.getPendingProgress() != null) {
                lecture.setProgressValue(offline.getProgress());
            }

            bundle.putBoolean("isOffline", true);
            bundle.putFloat("lecture_time", (float) offline.getTime());
        } else {
            if (!SchooxUtils.isOnline()) {
                this.showNoNetworkDialog();
                return;
            }

            bundle.putString("path", lecture.getCode());
        }

        bundle.putInt("courseid", this.course.getParentKey());
        bundle.putBoolean("fast_forward", !this.shouldPreventFastForward(lecture));
        bundle.putLong("userId", SchooxUtils.getUserId());
        bundle.putBoolean("isAudio", false);
        bundle.putSerializable("subtitles", lecture.getItems());
        Intent intent = new Intent(this, Player.class);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    /**
     * The hosted-viewer openers differ only in their lecture_type; each passes the URL, code and a
     * translated "Lecture N" title.
     */
    private void openVimeoLecture(LessonDetails lecture) {
        Bundle bundle = new Bundle();
        bundle.putInt("course_id", this.course.getParentKey());
        bundle.putInt("lecture_id", lecture.getId());
        bundle.putString("lecture_type", "vimeo");
        bundle.putString("url", lecture.getUrl());
        bundle.putString("path", lecture.getCode());
        bundle.putString("nolecture", SchooxUtils.translate("Lecture") + " " + lecture.getIndex());
        Intent intent = new Intent(this, WebsiteViewLollipop.class);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    private void openWebsiteLecture(LessonDetails lecture) {
        Bundle bundle = new Bundle();
        bundle.putInt("course_id", this.course.getParentKey());
        bundle.putInt("lecture_id", lecture.getId());
        bundle.putString("lecture_type", "website");
        bundle.putString("url", lecture.getUrl());
        bundle.putString("path", lecture.getCode());
        bundle.putString("nolecture", SchooxUtils.translate("Lecture") + " " + lecture.getIndex());
        Intent intent = new Intent(this, WebsiteViewLollipop.class);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    private void openYoutubeLecture(LessonDetails lecture) {
        Bundle bundle = new Bundle();
        bundle.putInt("course_id", this.course.getParentKey());
        bundle.putInt("lecture_id", lecture.getId());
        bundle.putString("lecture_type", "youtube");
        String url = lecture.getUrl();
        SchooxUtils.logDebug("youtube:" + url);
        bundle.putString("url", url);
        bundle.putString("path", lecture.getCode());
        bundle.putString("nolecture", SchooxUtils.translate("Lecture") + " " + lecture.getIndex());
        Intent intent = new Intent(this, WebsiteViewLollipop.class);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    /**
     * Redraws the header and footer from the current course for the given mode. View references
     * are looked up again on each call and each control is reset to a neutral state before the
     * mode branch, so calling this repeatedly does not carry over visibility from an earlier mode.
     * Buttons and the continue footer get fresh listeners each time.
     */
    private void initBasicInfo(int mode) {
        SchooxUtils.logDebug("initialize Basic Info");
        TextView title = (TextView) this.findViewById(ViewIds.course_title);
        title.setTypeface(SchooxUtils.typeface);
        if (this.course.getTitle() != null) {
            title.setText(this.course.getTitle());
        } else {
            title.setText("");
        }

        ImageView imageView = (ImageView) this.findViewById(ViewIds.course_image);
        if (this.course.getImageURL() != null) {
            this.imageLoader.displayImage(this.course.getImageURL(), imageView);
        }

        TextView instructor = (TextView) this.findViewById(ViewIds.course_instructor);
        instructor.setTypeface(SchooxUtils.typeface);
        if (this.course.getInstructorName() != null) {
            instructor.setText(this.course.getInstructorName());
        } else {
            instructor.setText("");
        }

        // Brand indexes 2 and 3 hide the instructor name but keep its space (INVISIBLE).
        if (SchooxUtils.getBrandIndex(this) == 3 || SchooxUtils.getBrandIndex(this) == 2) {
            instructor.setVisibility(View.INVISIBLE);
        }

        this.completedStatusText = (TextView) this.findViewById(ViewIds.completed_status);
        this.expiredText = (TextView) this.findViewById(ViewIds.expired_text);
        this.expiredText.setTypeface(SchooxUtils.typeface);
        this.expiredText.setVisibility(View.INVISIBLE);
        this.expiredText.setText("");
        this.enrollButton = (Button) this.findViewById(ViewIds.enroll_button);
        this.enrollButton.setTypeface(SchooxUtils.typeface);
        this.enrollButton.setText(SchooxUtils.translate("Enroll"));
        this.progressBar = (ProgressBar) this.findViewById(ViewIds.course_progress);
        this.progressBar.setProgress(0);
        this.progressBar.setVisibility(View.INVISIBLE);
        this.actionLayout = (RelativeLayout) this.findViewById(ViewIds.action_layout);
        this.footerContainer = (FrameLayout) this.findViewById(ViewIds.footer_container);
        this.actionLayout.setVisibility(View.GONE);
        this.equivalentsButton = (AppCompatTextView) this.findViewById(ViewIds.equivalents_button);
        this.equivalentsButton.setTypeface(SchooxUtils.typeface);
        this.equivalentsButton.setText(SchooxUtils.translate("Equivalents"));

        androidx.core.graphics.drawable.DrawableCompat.setTint(equivalentsButton.getBackground(), Color.parseColor("#169be7"));

        // Equivalents are hidden for mobile-restricted academies and when the course flag is off.
        // The click opens the prerequisites screen in equivalent mode.
        this.equivalentsButton.setVisibility(!this.getAcademy().isMobileRestricted() && this.course.isEnabledFlagValue() ? View.VISIBLE : View.GONE);
        this.equivalentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Activity_CourseCard.this, Activity_Prerequisites.class);
                Bundle extras = new Bundle();
                extras.putInt("mode", 1);
                extras.putInt("courseId", Activity_CourseCard.this.courseId);
                extras.putInt("academyId", Activity_CourseCard.this.getAcademy().getAcademyId());
                extras.putBoolean("isEquivalent", true);
                extras.putBoolean("isManaged", Activity_CourseCard.this.course.isFavorite());
                i.putExtras(extras);
                Activity_CourseCard.this.startActivity(i);
            }
        });
        this.curriculumButton = (AppCompatTextView) this.findViewById(ViewIds.curriculum_button);
        this.curriculumButton.setTypeface(SchooxUtils.typeface);
        this.curriculumButton.setText(SchooxUtils.translate("Go to Curriculum"));

        // With one linked curriculum the card goes straight there through onCurriculumChosen; with
        // several, CurriculaDialog lets the user choose and calls back the same method.
        this.curriculumButton.setVisibility(!this.getAcademy().isMobileRestricted() && this.course.getLessons().size() > 0 ? View.VISIBLE : View.GONE);
        this.curriculumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Activity_CourseCard.this.course.getLessons().size() > 1) {
                    Activity_CourseCard.this.showDialog(CurriculaDialog.newInstance((ArrayList) Activity_CourseCard.this.course.getLessons()));
                } else {
                    Activity_CourseCard.this.onCurriculumChosen((AcademyRef) Activity_CourseCard.this.course.getLessons().get(0));
                }

            }
        });
        this.progressText = (TextView) this.findViewById(ViewIds.progress_text);
        this.progressText.setTypeface(SchooxUtils.typeface);
        this.progressText.setVisibility(View.INVISIBLE);
        this.timesIcon = (ImageView) this.findViewById(ViewIds.times_icon);
        this.timesIcon.setVisibility(View.INVISIBLE);
        this.timesText = (TextView) this.findViewById(ViewIds.times_text);
        this.timesText.setTypeface(SchooxUtils.typeface);
        this.timesText.setVisibility(View.INVISIBLE);
        this.statusIcon = (ImageView) this.findViewById(ViewIds.status_icon);
        this.statusLabel = (TextView) this.findViewById(ViewIds.status_label);
        this.statusIcon.setVisibility(View.GONE);
        this.statusLabel.setVisibility(View.GONE);
        // lastUpdated is in seconds and is multiplied by 1000 for the formatter; any positive
        // value shows the date icon, sponsored or not. Otherwise a deleted course is labelled
        // "Required". When neither holds, icon and label stay hidden.
        if (this.course.getLastUpdated() > 0L) {
            this.statusLabel.setText(SchooxUtils.formatTimestamp(this.course.getLastUpdated() * 1000L, "MMM d, yyyy"));
            if (this.course.isSponsored()) {
                this.statusIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, DrawableIds.ic_due_sponsored));
            } else {
                this.statusIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, DrawableIds.ic_due));
            }

            this.statusIcon.setVisibility(View.VISIBLE);
            this.statusLabel.setVisibility(View.VISIBLE);
        } else if (this.course.isDeleted()) {
            this.statusLabel.setText(SchooxUtils.translate("Required"));
            this.statusIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, DrawableIds.ic_required));
            this.statusIcon.setVisibility(View.VISIBLE);
            this.statusLabel.setVisibility(View.VISIBLE);
        }

        this.archivedBanner = (LinearLayout) this.findViewById(ViewIds.archived_banner);
        this.archivedLabel = (TextView) this.findViewById(ViewIds.archived_label);
        // Either flag shows the banner in place of the course image; only the quiz flag switches
        // the text to "Retired" and adds the tinted icon. The same two flags hide the action menu,
        // pager tabs and IP check elsewhere.
        this.archivedLabel.setText(SchooxUtils.translate(this.course.hasQuizFlag() ? "Retired" : "Archived"));
        if (this.course.isShowRatingFlag() || this.course.hasQuizFlag()) {
            if (this.course.hasQuizFlag()) {
                Drawable archivedIcon = androidx.core.graphics.drawable.DrawableCompat.wrap(androidx.core.content.ContextCompat.getDrawable(this, DrawableIds.ic_retired).mutate());
                androidx.core.graphics.drawable.DrawableCompat.setTint(archivedIcon, androidx.core.content.ContextCompat.getColor(this, ColorIds.retired_tint));
                this.archivedLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(archivedIcon, null, null, null);
            } else {
                this.archivedLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            }

            this.archivedBanner.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
        } else {
            this.archivedBanner.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }

        // The footer starts hidden and only mode 1 shows it. Its click either shows the
        // prerequisite alert or opens the first open step through getStepBlockMessage, whose block
        // message is discarded here.
        this.continueContainer.setVisibility(View.GONE);
        this.continueContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Activity_CourseCard.this.course.isHiddenFlag() && !Activity_CourseCard.this.course.isDownloadableFlag()) {
                    AlertDialogFragment alert = (new AlertDialogFragment.Builder()).setMessage(SchooxUtils.translate("You must complete all prerequisites in order to have access in this step!")).setOkText(SchooxUtils.translate("OK")).build();
                    Activity_CourseCard.this.showDialog(alert);
                    alert.setCancelable(false);
                } else {
                    // opens the first step that is not completed yet and not blocked
                    for (int i = 0; i < Activity_CourseCard.this.course.getEnrollments().size(); ++i) {
                        StepItem step = (StepItem) Activity_CourseCard.this.course.getEnrollments().get(i);
                        if (!step.isCompleted() && "".equalsIgnoreCase(step.getBlockMessage())) {
                            Activity_CourseCard.this.getStepBlockMessage(step);
                            break;
                        }
                    }

                }
            }
        });
        // The cast binds to the percent before the multiplication: 45.7 percent becomes 45 and
        // then a bar value of 450.
        this.progressBar.setProgress((int) this.course.getProgressPercent() * 10);
        this.progressText.setText(this.course.getNote());
        int times = this.course.getQuestionCount();
        TextView timesView = this.timesText;
        StringBuilder timesBuilder = new StringBuilder();
        // Singular only for exactly one. Example: 1 gives "1 time", 3 gives "3 times", and 0 gives
        // "0 time", but the count is hidden unless it is above 0.
        timesView.setText(timesBuilder.append(times).append(" ").append(SchooxUtils.translate(times > 1 ? "times" : "time")).toString());
        switch (mode) {
            case 1:
                this.progressText.setVisibility(View.VISIBLE);
                this.timesText.setVisibility(times > 0 ? View.VISIBLE : View.INVISIBLE);
                this.timesIcon.setVisibility(times > 0 ? View.VISIBLE : View.INVISIBLE);
                if (this.course.isCompletedAsEquivalent()) {
                    this.progressBar.setVisibility(View.INVISIBLE);
                    this.completedStatusText.setVisibility(View.VISIBLE);
                    this.completedStatusText.setText(SchooxUtils.translate("Completed as Equivalent"));
                } else if (this.course.isCompletedByAdmin()) {
                    this.progressBar.setVisibility(View.INVISIBLE);
                    this.completedStatusText.setVisibility(View.VISIBLE);
                    this.completedStatusText.setText(SchooxUtils.translate("Completed by Admin"));
                } else {
                    this.progressBar.setVisibility(View.VISIBLE);
                    this.completedStatusText.setVisibility(View.INVISIBLE);
                }

                this.actionLayout.setVisibility(View.GONE);
                this.expiredText.setVisibility(View.INVISIBLE);
                this.continueContainer.setVisibility(View.GONE);
                // The footer names the first step that is neither completed nor blocked, counted
                // from 1: index 2 shows "Continue with Step 3". If every step is done or blocked,
                // the footer stays hidden.
                if (!this.course.isContinueHidden()) {
                    for (int i = 0; i < this.course.getEnrollments().size(); i++) {
                        StepItem step = (StepItem) this.course.getEnrollments().get(i);
                        if (!step.isCompleted() && "".equalsIgnoreCase(step.getBlockMessage())) {
                            this.continueText.setText(SchooxUtils.translate("Continue with Step " + (i + 1)));
                            this.continueContainer.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }
                break;
            case 2:
                this.progressBar.setVisibility(View.INVISIBLE);
                this.completedStatusText.setVisibility(View.INVISIBLE);
                this.progressText.setVisibility(View.INVISIBLE);
                this.timesText.setVisibility(View.INVISIBLE);
                this.timesIcon.setVisibility(View.INVISIBLE);
                this.actionLayout.setVisibility(!this.course.isShowRatingFlag() && !this.course.hasQuizFlag() ? View.VISIBLE : View.GONE);
                this.enrollButton.setVisibility(View.VISIBLE);
                this.enrollButton.setBackgroundResource(DrawableIds.button_default);
                this.enrollButton.setTextColor(Color.parseColor("#FFFFFF"));
                // A paid course needs a coupon. Without one the enroll button is removed and "Not
                // Available" is shown; with one it enrolls and shows "Free coupon". A free course
                // always gets the enroll listener.
                if (this.course.getPrice() > 0) {
                    if (this.couponCode.equals("")) {
                        this.enrollButton.setOnClickListener(null);
                        this.enrollButton.setVisibility(View.GONE);
                        this.expiredText.setVisibility(View.VISIBLE);
                        this.expiredText.setText(SchooxUtils.translate("Not Available"));
                    } else {
                        this.enrollButton.setOnClickListener(this.enrollClickListener);
                        this.expiredText.setVisibility(View.VISIBLE);
                        this.expiredText.setText(SchooxUtils.translate("Free coupon"));
                    }
                } else {
                    this.enrollButton.setOnClickListener(this.enrollClickListener);
                    this.enrollButton.setText(SchooxUtils.translate("Enroll"));
                    this.expiredText.setVisibility(View.VISIBLE);
                    this.expiredText.setText(SchooxUtils.translate("Free Course"));
                }

                // A hidden course overrides the price branch: it gets a greyed "Pending Approval"
                // button with no click listener.
                if (this.course.isHidden()) {
                    this.enrollButton.setTextColor(Color.parseColor("#a3acb1"));
                    this.enrollButton.setBackgroundResource(DrawableIds.button_pending);
                    this.enrollButton.setText(SchooxUtils.translate("Pending Approval"));
                    this.enrollButton.setOnClickListener(null);
                }
                break;
            case 4:
                this.progressText.setVisibility(View.VISIBLE);
                this.timesText.setVisibility(times > 0 ? View.VISIBLE : View.INVISIBLE);
                this.timesIcon.setVisibility(times > 0 ? View.VISIBLE : View.INVISIBLE);
                if (this.course.isCompletedAsEquivalent()) {
                    this.progressBar.setVisibility(View.INVISIBLE);
                    this.completedStatusText.setVisibility(View.VISIBLE);
                    this.completedStatusText.setText(SchooxUtils.translate("Completed as Equivalent"));
                } else if (this.course.isCompletedByAdmin()) {
                    this.progressBar.setVisibility(View.INVISIBLE);
                    this.completedStatusText.setVisibility(View.VISIBLE);
                    this.completedStatusText.setText(SchooxUtils.translate("Completed by Admin"));
                } else {
                    this.progressBar.setVisibility(View.VISIBLE);
                    this.completedStatusText.setVisibility(View.INVISIBLE);
                }

                this.actionLayout.setVisibility(!this.course.isShowRatingFlag() && !this.course.hasQuizFlag() ? View.VISIBLE : View.GONE);
                // Mode 4 turns the same button into Retake. Its visibility is not set here, so it
                // keeps whatever it had before.
                this.enrollButton.setText(SchooxUtils.translate("Retake"));
                this.expiredText.setVisibility(View.INVISIBLE);
                this.expiredText.setText("");
                this.enrollButton.setOnClickListener(this.retakeClickListener);
                break;
            default:
                break;
        }

        // prepareSteps runs before the scan below and before the fragments read the step list. The
        // document check uses the same non-empty message test as downloadDocuments.
        boolean canManage = this.course.isLocked() || this.course.isTracked();
        this.course.prepareSteps();
        boolean hasDocuments = false;
        for (StepItem step : this.course.getEnrollments()) {
            if (step instanceof LessonDetails && !StringUtils.isNullOrEmpty(((LessonDetails) step).getMessage())) {
                hasDocuments = true;
                break;
            }
        }

        // the actions menu is shown only when at least one action is available
        if (!canManage && !this.course.canInvite() && !this.course.isExpired() && !this.course.isDraft() && !this.course.isGraded() && !this.course.isVisible()
                && (!this.course.hasQuizValue() || !hasDocuments || !this.course.isEnrolled() && !this.course.isFavorite()) || this.course.isShowRatingFlag() || this.course.hasQuizFlag()) {
            // Since && binds tighter than ||, either archive flag alone hides the menu. Otherwise
            // the menu shows when any manage, invite, expired, draft, graded or visible flag is
            // set, or when the quiz value is set, a document lecture exists, and the member is
            // enrolled or the favorite flag is set.
            this.actionImage.setVisibility(View.GONE);
            this.actionContainer.setVisibility(View.GONE);
        } else {
            this.actionImage.setVisibility(View.VISIBLE);
            this.actionContainer.setVisibility(View.VISIBLE);
        }

        // The footer elevation comes from resources and the button's own elevation is cleared, so
        // the button sits flat on the footer.
        androidx.core.view.ViewCompat.setElevation(this.footerContainer, this.getResources().getDimension(DimenIds.footer_elevation));
        androidx.core.view.ViewCompat.setElevation(this.enrollButton, 0.0F);
    }

    /**
     * The one place that applies a new course everywhere: header first, then the fragments that
     * are already attached. Only then is initialized set, so later attachments also get data, and
     * the pager is told its tab set may have changed.
     */
    private void initialize(int mode) {
        SchooxUtils.logDebug("initialize");
        this.initBasicInfo(mode);
        if (this.lectureFragment != null) {
            CoursePrerequisitesFragment fragment = this.lectureFragment;
            fragment.updateData(this.course.getEnrollments(), this.offlineProgressMap, mode, this.course.isFavorite(), this.courseId, this.course.isHiddenFlag(), this.course.isDownloadableFlag(), this.course.isEnrolled(), this.course.isSequential(), this.course.isCompleted(), this.course.isSelfEnrolled(), this.course.isManagerView(), this.course.getMaterialsNum() > 0, this.course.isShowRatingFlag() || this.course.hasQuizFlag());
        }

        if (this.detailFragment != null) {
            Fragment_CourseDetail detail = this.detailFragment;
            detail.setCourse(this.course);
        }

        this.initialized = true;
        this.resetPager();
    }

    private void initPager() {
        SchooxUtils.logDebug("initialize pager");
        this.viewPager = (ViewPager) this.findViewById(ViewIds.view_pager);
        // Four is the most tabs the pager ever has, so every tab fragment stays alive while
        // switching and keeps its state.
        this.viewPager.setOffscreenPageLimit(4);
        if (this.pagerAdapter == null) {
            this.pagerAdapter = new CoursePagerAdapter(this, this.getSupportFragmentManager(), this.course, this.isTwoPane);
            this.viewPager.setAdapter(this.pagerAdapter);
        } else {
            this.pagerAdapter.setCourse(this.course);
            this.pagerAdapter.notifyDataSetChanged();
        }

        this.tabLayout = (TabLayout) this.findViewById(ViewIds.tab_layout);
        this.tabLayout.setupWithViewPager(this.viewPager);
    }

    /**
     * The lookup uses the lecture id as key; any other step type counts as not downloaded, so
     * offline it is blocked by the network check.
     */
    private boolean isLectureDownloaded(StepItem item) {
        if (item instanceof LessonDetails) {
            LessonDetails lecture = (LessonDetails) item;
            return this.offlineProgressMap.containsKey((long) lecture.getId());
        } else {
            return false;
        }
    }

    private void showDownloads() {
        Intent intent = new Intent(this, Activity_CourseCardDownloads.class);
        intent.putExtra("state", new Activity_CourseCardDownloads.SavedState(this.getAcademy(), this.course, SchooxUtils.getUserId()));
        this.startActivity(intent);
    }

    /**
     * Only reached after openScormLecture found a full download, so the offline entry is present.
     * The folder is the zip name without ".zip" inside the app's private "offline-content"
     * directory: "…/pkg_7.zip" becomes "<offline-content>/pkg_7".
     */
    private void openOfflineScorm(LessonDetails lecture) {
        long offlineKey = lecture.getOfflineKey();
        OfflineLecture offline = this.offlineProgressMap.get(offlineKey);
        Intent intent = new Intent(this, Player_ScormOffline.class);
        Bundle bundle = new Bundle();
        bundle.putLong("courseId", (long) this.course.getParentKey());
        bundle.putLong("lectureId", offline.getLectureId());
        bundle.putString("registrationId", offline.getRegistrationId());
        bundle.putString("nolecture", SchooxUtils.translate("Lecture") + " " + Integer.toString(lecture.getIndex()));
        String folderName = (new File(offline.getDownload().getFilePath())).getName().replace(".zip", "");
        bundle.putString("fileUrl", Application_Schoox.getInstance().getDir("offline-content", 0).getAbsolutePath() + "/" + folderName);
        bundle.putBoolean("openFromDownloads", false);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    /**
     * Lighter server call (refresh_course_card) used after step-level changes; the true flag tells
     * LoadCourseTask it is a refresh.
     */
    private void refreshCourseCard(int courseId) {
        String url = SchooxUtils.mobileApiUrl + "mobile/course_card.php?action=refresh_course_card&courseId=" + this.course.getParentKey() + "&acadId=" + Application_Schoox.getInstance().getAcademy().getAcademyId();
        if (!TextUtils.isEmpty(this.couponCode)) {
            url = url + "&couponCode=" + this.couponCode;
        }

        this.registerTask(new LoadCourseTask(courseId, this.activity, true).execute(new String[]{url}));
    }

    /**
     * Tells the home page to reload its course list; sent on both back and Up so progress changes
     * show there.
     */
    private void sendCourseListRefresh() {
        Intent intent = new Intent(HomePageFragment.updateHomePageAction);
        intent.putExtra("refresh", true);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private boolean checkPlayServices() {
        int resultCode = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        // When Play services is not available but no resolution dialog exists, the check still
        // returns true.
        if (resultCode == ConnectionResult.SUCCESS) {
            SchooxUtils.logDebug("Location UpdatesGoogle Play services is available.");
            return true;
        } else {
            // 9000 is the request code for the Play services resolution dialog; the dialog is
            // wrapped so the FragmentManager owns its showing.
            Dialog error = com.google.android.gms.common.GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, 9000);
            if (error != null) {
                Activity_CourseCard.DialogHolderFragment fragment = new Activity_CourseCard.DialogHolderFragment();
                fragment.setDialog(error);
                fragment.show(this.getSupportFragmentManager(), "Location Updates");
                return false;
            }

            return true;
        }
    }

    /**
     * Same adapter logic as initPager without rebinding the tabs. notifyDataSetChanged recounts
     * tabs and titles; FragmentPagerAdapter keeps fragments it already created for each position.
     */
    private void resetPager() {
        SchooxUtils.logDebug("set new pager");
        if (this.pagerAdapter == null) {
            this.pagerAdapter = new CoursePagerAdapter(this, this.getSupportFragmentManager(), this.course, this.isTwoPane);
            this.viewPager.setAdapter(this.pagerAdapter);
        } else {
            this.pagerAdapter.setCourse(this.course);
            this.pagerAdapter.notifyDataSetChanged();
        }

    }

    /**
     * The favorite flag always allows seeking. Otherwise seeking is blocked only when the course
     * forbids it and the lecture is not at exactly 100; a finished lecture can be scrubbed freely.
     */
    private boolean shouldPreventFastForward(LessonDetails lecture) {
        if (this.course.isFavorite()) {
            return false;
        } else {
            return !this.course.isFastForwardAllowed() && lecture.getProgressValue() != 100;
        }
    }

    /**
     * Shown under NO_NET_DIALOG_TAG, which onDialogAction does not act on, so the card stays open.
     */
    private void showNoNetworkDialog() {
        this.showDialog((new AlertDialogFragment.Builder()).setId(NO_NET_DIALOG_TAG).setMessage(SchooxUtils.translate("Please check your internet connection and try again")).setOkText(SchooxUtils.translate("OK")).build());
    }

    // unlocks the steps whose id and type appear in the given list
    private void unlockMatchingSteps(Course updated, List<CodeLabel> unlockedSteps) {
        // Keys are the id and type joined by "_": code 42 with label "exam" becomes "42_exam",
        // which must match a step's id plus getStepType. Steps not in the list are left as they
        // are.
        List<String> stepIds = new ArrayList<>();
        for (CodeLabel cl : unlockedSteps) {
            stepIds.add(cl.getCode() + "_" + cl.getLabel());
        }

        // When two steps produce the same key, the later one replaces the earlier in the map, so
        // only the later one is unlocked.
        Map<String, StepItem> stepMap = new HashMap<>();

        for (StepItem item : updated.getEnrollments()) {
            stepMap.put(item.getId() + "_" + item.getStepType(), item);
        }

        for (String key : stepMap.keySet()) {
            if (stepIds.contains(key)) {
                stepMap.get(key).setLocked(false);
                stepMap.get(key).setBlockMessage("");
            }
        }
    }

    /**
     * Marks only the first SelectionItem with this id, then pushes the whole list to the steps
     * fragment with the current mode and flags. The fragment must already be registered.
     */
    private void updateEventRegistration(int id, boolean registered) {

        for (StepItem item : this.course.getEnrollments()) {
            if (item instanceof SelectionItem && item.getId() == id) {
                ((SelectionItem) item).setRegistered(registered);
                break;
            }
        }

        this.lectureFragment.updateData(this.course.getEnrollments(), this.offlineProgressMap, this.mode, this.course.isFavorite(), this.courseId, this.course.isHiddenFlag(), this.course.isDownloadableFlag(), this.course.isEnrolled(), this.course.isSequential(), this.course.isCompleted(), this.course.isSelfEnrolled(), this.course.isManagerView(), this.course.getMaterialsNum() > 0, this.course.isShowRatingFlag() || this.course.hasQuizFlag());
    }

    /**
     * Called when the steps fragment attaches. If course data was applied before the fragment
     * existed, it is pushed now; otherwise initialize pushes it later, so either order ends with
     * the fragment filled.
     */
    @Override
    public void registerFragment(CoursePrerequisitesFragment fragment) {
        this.lectureFragment = fragment;
        if (this.initialized) {
            fragment.updateData(this.course.getEnrollments(), this.offlineProgressMap, this.mode, this.course.isFavorite(), this.courseId, this.course.isHiddenFlag(), this.course.isDownloadableFlag(), this.course.isEnrolled(), this.course.isSequential(), this.course.isCompleted(), this.course.isSelfEnrolled(), this.course.isManagerView(), this.course.getMaterialsNum() > 0, this.course.isShowRatingFlag() || this.course.hasQuizFlag());
        }

    }

    /**
     * The course argument is not used; requestDropout works from the card's own course.
     */
    @Override
    public void dropOut(Course course) {
        SchooxUtils.trackEvent(Application_Schoox.getInstance(), "course", "dropout", "");
        this.requestDropout();
    }

    /**
     * OK or cancel on a DIALOG_TAG or prerequisite dialog leaves the card, so a restriction alert
     * cannot be dismissed into a usable card. The offline SCORM prompt opens the lecture only on
     * accept; other tags are ignored.
     */
    @Override
    public void onDialogAction(String tag, boolean accepted, Serializable data) {
        if (!DIALOG_TAG.equals(tag) && !PREREQUISITE_DIALOG_TAG.equals(tag)) {
            if (OPEN_SCORM_OFFLINE_TAG.equals(tag) && accepted) {
                this.openOfflineScorm((LessonDetails) data);
            }
        } else {
            this.onBackPressed();
        }

    }

    /**
     * A missing or unreadable "ip" field leaves an empty string, and the access check still runs
     * with it.
     */
    @Override
    public void onJsonReceived(JSONObject object) {
        String ip = "";

        try {
            ip = object.getString("ip");
        } catch (Exception e) {
        }
        this.registerTask(new IpAccessTask(this.activity, this.course.getParentKey()).execute(new String[]{ip}));
    }

    /**
     * A non-null message clears the status text and shows the message; null changes nothing.
     */
    @Override
    public void onMessageReceived(String message) {
        if (message != null) {
            this.expiredText.setVisibility(View.INVISIBLE);
            this.expiredText.setText("");
            SchooxUtils.showSnackbar(this.activity, message);
        }

    }

    /**
     * The assignment screen handles invite, assign, unassign and announcements; the type and
     * action extras select the flow, and the coupon is forwarded for the first three.
     */
    @Override
    public void inviteToEnroll(Course course) {
        Intent intent = new Intent(this, Activity_Assignments.class);
        Bundle bundle = new Bundle();
        bundle.putLong("courseId", course.getParentKey());
        bundle.putString("coupon", this.couponCode);
        bundle.putString("type", "inviteEnroll");
        bundle.putString("action", "invite");
        bundle.putString("PageParamForDropdown", course.getDropdownPageParam());
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    /**
     * Decides the IP restriction outcome from the JSON message. If IP access is not restricted,
     * access is allowed; if it is and no address check is possible, access is denied; otherwise a
     * spinner is shown and a location check runs if Play services is available. A null or
     * unparseable message, or a missing boolean key, denies.
     */
    @Override
    public void onErrorReceived(String message) {
        if (message != null) {
            try {
                JSONObject response = new JSONObject(message);
                if (!response.getBoolean("RestrictAccessIp")) {
                    this.handleLocationState("allow");
                } else if (!response.getBoolean("CheckForAddress")) {
                    this.handleLocationState("deny");
                } else {
                    this.handleLocationState("address");
                    if (this.checkPlayServices()) {
                        this.requestLocationCheck();
                    } else {
                        this.handleLocationState("deny");
                    }
                }
            } catch (JSONException e) {
                this.handleLocationState("deny");
            }
        } else {
            this.handleLocationState("deny");
        }

    }

    /**
     * Downloads at once with storage permission granted; otherwise the material waits in
     * pendingMaterial for the permission result with code 1.
     */
    @Override
    public void onMaterialAction(SupplementalMaterial material) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            this.downloadSupplemental(material);
        } else {
            this.pendingMaterial = material;
            PermissionHelper.requestPermission(this.activity, 1);
        }

    }

    /**
     * Handles the drop-out response: JSON without an "error" key counts as success. Success logs
     * analytics, broadcasts "dropout-course" and reloads the card. Null, an error key or bad JSON
     * tells the detail fragment the drop-out failed and shows a network error.
     */
    @Override
    public void onStatusReceived(String status) {
        SchooxUtils.logDebug(status);

        try {
            if (status != null) {
                JSONObject response = new JSONObject(status);
                if (!response.has("error")) {
                    Bundle b = new Bundle();
                    b.putString("asset_name", this.course.getTitle());
                    b.putLong("asset_id", (long) this.course.getParentKey());
                    b.putLong("asset_author", this.course.getInstructorID());
                    AnalyticsLogger.logEvent("course_drop_out", b);
                    Intent intent = new Intent("dropout-course");
                    intent.putExtra("courseId", this.course.getParentKey());
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.activity).sendBroadcast(intent);
                    this.loadCourseCard(this.courseId);
                } else {
                    this.detailFragment.onDropoutFailed();
                    SchooxUtils.showNetworkError(this.activity);
                }
            } else {
                this.detailFragment.onDropoutFailed();
                SchooxUtils.showNetworkError(this.activity);
            }
        } catch (JSONException e) {
            SchooxUtils.logError(e);
            SchooxUtils.showNetworkError(this.activity);
            this.detailFragment.onDropoutFailed();
        }

    }

    /**
     * These load callbacks post to the main thread because they may be invoked off it; the
     * finished callback uses detailFragment without a null guard.
     */
    @Override
    public void onLoadStarted() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity_CourseCard.this.setEnrollButtonStyle(true);
            }
        });
    }

    @Override
    public void editCourseInfo(Course course) {
        Intent intent = new Intent(this, Activity_EditCourse.class);
        Bundle bundle = new Bundle();
        bundle.putInt("courseId", course.getParentKey());
        bundle.putBoolean("isCreate", false);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    /**
     * A null lecture is ignored. Without storage permission the lecture is stored and downloaded
     * from onRequestPermissionsResult.
     */
    @Override
    public void onLectureSelected(LessonDetails lecture) {
        if (lecture != null) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                this.downloadLecture(lecture);
            } else {
                this.pendingLecture = lecture;
                PermissionHelper.requestPermission(this, 1);
            }

        }
    }

    @Override
    public void assignCourse(Course course) {
        Intent intent = new Intent(this, Activity_Assignments.class);
        Bundle bundle = new Bundle();
        bundle.putLong("courseId", course.getParentKey());
        bundle.putString("coupon", this.couponCode);
        bundle.putString("type", "course");
        bundle.putString("action", "assing");
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    /**
     * Same attach-order handling as registerFragment, for the details tab.
     */
    @Override
    public void onDetailAttached(Fragment_CourseDetail fragment) {
        this.detailFragment = fragment;
        if (this.initialized) {
            fragment.setCourse(this.course);
        }

    }

    @Override
    public void configureSteps(Course course) {
        Intent intent = new Intent(this, Activity_StepsConfigurator.class);
        Bundle bundle = new Bundle();
        bundle.putInt("courseId", course.getParentKey());
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    @Override
    public void onLoadFinished() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity_CourseCard.this.detailFragment.onAfterDataLoad();
            }
        });
    }

    @Override
    public void viewCertificate(Course course) {
        this.showDialog(CertificatesDialog.newInstance(this.courseId));
    }

    /**
     * Receives the server copy of the course. A non-null course replaces the placeholder, logs
     * view and, at exactly 100 percent, completion analytics, and is applied through initialize.
     * It then saves the offline copy and broadcasts the course to other screens. A null course or
     * any exception during this work only shows a network error.
     */
    @Override
    public void onAccessChecked(Course course, boolean success) {
        try {
            if (course != null) {
                this.course = course;
                Bundle b = new Bundle();
                b.putString("asset_name", this.course.getTitle());
                b.putLong("asset_id", (long) this.course.getParentKey());
                b.putLong("asset_author", this.course.getInstructorID());
                AnalyticsLogger.logEvent("course_view", b);
                if (this.course.getProgressPercent() == 100.0D) {
                    Bundle bundle = new Bundle();
                    bundle.putString("asset_name", this.course.getTitle());
                    bundle.putLong("asset_id", (long) this.course.getParentKey());
                    bundle.putLong("asset_author", this.course.getInstructorID());
                    AnalyticsLogger.logEvent("course_complete", bundle);
                }

                SchooxUtils.logDebug("on post execute");
                this.initialize(this.computeMode());
                // The IP lookup starts at most once while a restriction is active, and never for
                // sponsored courses or those with either archive flag.
                if (!this.isLocationRestricted && this.course.isIpRestricted() && !this.course.isSponsored() && !this.course.isShowRatingFlag() && !this.course.hasQuizFlag()) {
                    this.isLocationRestricted = true;
                    this.registerTask(new IpLookupTask(this.activity).execute(new Void[0]));
                }

                Map<Long, Double> progressMap = new HashMap<>();

                for (StepItem item : this.course.getEnrollments()) {
                    if (OfflineLecture.isSyncable(item)) {
                        progressMap.put((long) item.getId(), (double) ((LessonDetails) item).getProgressValue());
                    }
                }

                viewModel.refreshOfflineCourse(getAcademy(), this.course, Application_Schoox.getInstance().getMemberId());

                // From now on onStart also refreshes the offline copy, since there is a server
                // course to save.
                hasUpdatedCourse = true;
                Intent intent = new Intent("update-course-from-server");
                intent.putExtra("course", this.course);
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).sendBroadcast(intent);
            } else {
                SchooxUtils.showNetworkError(this.activity);
            }
        } catch (Exception e) {
            SchooxUtils.logError(e);
            SchooxUtils.showNetworkError(this.activity);
        }

    }

    /**
     * The certificate is remembered first. When PermissionHelper.requestPermission returns true
     * the download starts here; otherwise onRequestPermissionsResult downloads pendingCertificate.
     */
    @Override
    public void onCertificateChosen(Certificate certificate) {
        this.pendingCertificate = certificate;
        if (PermissionHelper.requestPermission(this, 1)) {
            this.downloadCertificate(certificate);
        }
    }

    /**
     * Enrollment result: "pending", in any case, broadcasts a pending enrollment; any other
     * non-null result logs the enroll event and broadcasts "enroll-course". Both reload the card.
     * Null means the course cannot be enrolled on mobile.
     */
    @Override
    public void onTitleReceived(String result) {
        if ("pending".equalsIgnoreCase(result)) {
            this.setEnrollButtonStyle(false);
            Intent intent = new Intent("enroll-course-pending");
            intent.putExtra("courseId", this.course.getParentKey());
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.activity).sendBroadcast(intent);
            this.loadCourseCard(this.courseId);
        } else if (result != null) {
            Bundle b = new Bundle();
            b.putString("asset_name", this.course.getTitle());
            b.putLong("asset_id", (long) this.course.getParentKey());
            b.putLong("asset_author", this.course.getInstructorID());
            AnalyticsLogger.logEvent("course_enroll", b);
            this.setEnrollButtonStyle(false);
            Intent intent = new Intent("enroll-course");
            intent.putExtra("courseId", this.course.getParentKey());
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.activity).sendBroadcast(intent);
            this.loadCourseCard(this.courseId);
        } else {
            SchooxUtils.showSnackbar(this.activity, SchooxUtils.translate("Cannot enroll this course on mobile devices"));
        }

    }

    /**
     * Replaces any current DIALOG_TAG dialog with a non-cancelable spinner; handleLocationState or
     * onPause closes it.
     */
    @Override
    public void onRefreshRequested() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity_CourseCard.this.dismissDialog();
                androidx.fragment.app.DialogFragment dialog = (new ProgressDialogFragment.ProgressDialogBuilder()).setId(Activity_CourseCard.DIALOG_TAG).setTitle(SchooxUtils.translate("Checking availability")).setMessage(SchooxUtils.translate("Please wait. As an hourly worker we have to check the course availability")).setIndeterminate(true).build();
                dialog.show(Activity_CourseCard.this.getSupportFragmentManager(), Activity_CourseCard.DIALOG_TAG);
                dialog.setCancelable(false);
            }
        });
    }

    @Override
    public void onCurriculumChosen(AcademyRef curriculum) {
        Intent intent = new Intent(this, Activity_CurriculumCard.class);
        intent.putExtra("id", curriculum.getId());
        intent.putExtra("academyId", getAcademy().getAcademyId());
        intent.putExtra("available", true);
        startActivity(intent);
    }

    /**
     * Retake response. The button style is reset for any result, but only JSON with success true
     * continues; null, bad JSON or false leave the card as is.
     */
    @Override
    public void onResponseReceived(String result) {
        this.enrollButton.setBackgroundResource(DrawableIds.button_default);
        if (result != null) {
            try {
                JSONObject response = new JSONObject(result);
                boolean success = response.getBoolean("success");
                if (!success) {
                    return;
                }

                // A zero-progress lecture update with reloadFlag set is sent to every
                // "update-lecture" listener, including this card's lectureReceiver, so the other
                // screens reload their copy of the course.
                try {
                    Intent lectureIntent = new Intent("update-lecture");
                    LectureProgress progress = new LectureProgress();
                    progress.setCourseId(this.course.getParentKey());
                    progress.setLectureId(0);
                    progress.setCourseProgress(0);
                    progress.setProgress(0.0D);
                    progress.setCompletedProgress(0);
                    progress.setReloadFlag(true);
                    progress.setTime("0:00:00");
                    lectureIntent.putExtra("progressObject", progress);
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.activity).sendBroadcast(lectureIntent);
                } catch (Exception e) {
                    SchooxUtils.logError(e);
                }

                // Restarts the card in mode 1 instead of redrawing in place, so the retaken course
                // is loaded from scratch.
                Intent intent = new Intent(this.activity, Activity_CourseCard.class);
                Bundle b = new Bundle();
                b.putInt("mode", 1);
                b.putInt("courseId", this.course.getParentKey());
                b.putInt("progress", (int) this.course.getProgressPercent());
                intent.putExtras(b);
                this.startActivity(intent);
                this.finish();
            } catch (JSONException e) {
                SchooxUtils.logError(e);
            }

        }
    }

    /**
     * The instructor avatar value is the task argument; the task's response arrives through
     * onStatusReceived.
     */
    public void requestDropout() {
        this.registerTask(new DropoutTask(this.activity).execute(new String[]{this.course.getInstructorAvatar()}));
    }

    /**
     * Opens the supplemental screen for the step unless the card is in mode 2 without the favorite
     * flag; the mode is returned either way.
     */
    @Override
    public int getStepStatus(LessonDetails step) {
        if (this.mode != 2 || this.course.isFavorite()) {
            this.openSupplemental(step);
        }

        return this.mode;
    }

    /**
     * Returns a block message for the step, or opens the step and returns "". Checks run in order:
     * location block, offline without a download, the step's own message, then dispatch by step
     * type. Lectures go through the Wi-Fi rule and then a category switch; other step types open
     * their screens; unknown types are blocked.
     */
    @Override
    public String getStepBlockMessage(StepItem step) {
        if (this.isLocationRestricted) {
            return SchooxUtils.translate("Step is not available");
        } else if (!SchooxUtils.hasNetwork(this) && !this.isLectureDownloaded(step)) {
            return SchooxUtils.translate("Please check your internet connection and try again");
        } else if (step.getBlockMessage() != null && !"".equalsIgnoreCase(step.getBlockMessage())) {
            return step.getBlockMessage();
        } else if (step instanceof LessonDetails) {
            LessonDetails lecture = (LessonDetails) step;
            if (!this.course.isMobileDataAllowed() && SchooxUtils.isOnWifi(this) && !this.course.isFavorite()) {
                return SchooxUtils.translate("You need Wi-Fi connection to access your training");
            } else {
                SchooxUtils.logDebug("category:" + lecture.getCategory().toLowerCase());
                // Categories are matched in lowercase. Each branch logs a tracking label; unknown
                // categories open as documents, and only the two unsupported cases return a
                // message instead of opening.
                String category = lecture.getCategory().toLowerCase();
                switch (category) {
                    case "auburn":
                        SchooxUtils.trackEvent(this.app, "course card", "lecture", "3rd party");
                        return SchooxUtils.translate("This lecture is unavailable on mobile devices");
                    case "youtube":
                        SchooxUtils.trackEvent(this.app, "course card", "lecture", "3rd party");
                        this.openYoutubeLecture(lecture);
                        break;
                    case "mit world":
                    case "ted":
                    case "mashable":
                    case "wikipedia":
                        SchooxUtils.trackEvent(this.app, "course card", "lecture", "3rd party");
                        this.openDocumentLecture(lecture);
                        break;
                    case "pdf":
                    case "ppt":
                    case "word":
                    case "excel":
                    case "document":
                    case "slideshare":
                        SchooxUtils.trackEvent(this.app, "course card", "lecture", "document");
                        this.openDocumentLecture(lecture);
                        break;
                    case "audio":
                        SchooxUtils.trackEvent(this.app, "course card", "lecture", "mp3");
                        this.playAudioLecture(lecture);
                        break;
                    case "image":
                        SchooxUtils.trackEvent(this.app, "course card", "lecture", "document");
                        this.openImageLecture(lecture);
                        break;
                    case "scorm":
                        SchooxUtils.trackEvent(this.app, "course card", "lecture", "scorm");
                        // SCORM opens only when the instructor id is neither 12 nor 19 and the
                        // lecture is selected; offline-enabled packages use the offline-aware
                        // path.
                        if (this.course.getInstructorID() != 12L && this.course.getInstructorID() != 19L && lecture.isSelected()) {
                            if (lecture.isOfflineEnabled()) {
                                this.openScormLecture(lecture);
                            } else {
                                this.openScormWebsite(lecture);
                            }
                        } else {
                            return SchooxUtils.translate("This lecture is not supported in mobile devices. Please visit our website");
                        }
                        break;
                    case "video":
                        SchooxUtils.trackEvent(this.app, "course card", "lecture", "mp4");
                        this.openVideoLecture(lecture);
                        break;
                    case "vimeo":
                        SchooxUtils.trackEvent(this.app, "course card", "lecture", "3rd party");
                        MediaTracker.registerCourse(this.course.getParentKey());
                        this.openVimeoLecture(lecture);
                        break;
                    // Brightcove lectures launch the SCORM website viewer.
                    case "brightcove":
                        SchooxUtils.trackEvent(this.app, "course card", "lecture", "3rd party");
                        this.openScormWebsite(lecture);
                        break;
                    case "website":
                        SchooxUtils.trackEvent(this.app, "course card", "lecture", "website");
                        this.openWebsiteLecture(lecture);
                        break;
                    case "brightcove video":
                        SchooxUtils.trackEvent(this.app, "course card", "lecture", "3rd party");
                        this.openVimeoLecture(lecture);
                        break;
                    case "limelight":
                        SchooxUtils.trackEvent(this.app, "course card", "lecture", "3rd party");
                        MediaTracker.registerCourse(this.course.getParentKey());
                        this.openLimelightLecture(lecture);
                        break;
                    default:
                        SchooxUtils.trackEvent(this.app, "course card", "lecture", "3rd party");
                        this.openDocumentLecture(lecture);
                        break;
                }
            }
        } else if (step instanceof CourseLessonItem) {
            this.openVignette((CourseLessonItem) step);
        } else if (step instanceof CourseResultItem) {
            this.openExam((CourseResultItem) step);
        } else if (step instanceof CourseOptionsItem) {
            this.openJobTraining((CourseOptionsItem) step);
        } else if (step instanceof SelectionItem) {
            this.openEvent((SelectionItem) step);
        } else {
            if (!(step instanceof QuizSummary)) {
                return SchooxUtils.translate("Step is not available");
            }

            this.openPoll((QuizSummary) step);
        }

        // Reached only after a step was opened; the start event carries the course's current
        // progress percent.
        Bundle categ = new Bundle();
        categ.putString("asset_name", this.course.getTitle());
        categ.putLong("asset_id", (long) this.course.getParentKey());
        categ.putLong("asset_author", this.course.getInstructorID());
        categ.putDouble("progress", this.course.getProgressPercent());
        AnalyticsLogger.logEvent("course_start", categ);
        return "";
    }

    @Override
    public void onBackPressed() {
        this.sendCourseListRefresh();
        super.onBackPressed();
    }

    /**
     * Order matters here. Launch extras or saved state provide the ids, a placeholder course is
     * drawn, a cached course is applied if present, and receivers and observers are registered.
     * Only then does the server load start, so every result it triggers has somewhere to land.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activity_course_card);
        Application_Schoox app = Application_Schoox.getInstance();
        if (app != null && Application_Schoox.getInstance().getAcademy() != null) {
            this.isRestrictedUser = Application_Schoox.getInstance().getAcademy().isMobileRestricted();
        } else {
            this.isRestrictedUser = false;
        }

        this.offlineProgressMap = new HashMap<>();
        this.viewModel = androidx.lifecycle.ViewModelProviders.of(this).get(CourseViewModel.class);
        this.initialized = false;
        this.app = (Application_Schoox) this.getApplication();
        this.activity = this;
        this.imageLoader = new ImageLoader(this);
        String academyName;
        // A fresh launch reads title, image and progress from the extras; a recreated activity
        // restores only mode, id and coupon.
        if (savedInstanceState == null) {
            this.courseId = this.getIntent().getExtras().getInt("courseId");
            this.mode = this.getIntent().getExtras().getInt("mode");
            this.courseTitle = this.getIntent().getExtras().getString("courseTitle", null);
            this.imageUrl = this.getIntent().getExtras().getString("imageUrl", null);
            this.initialProgress = this.getIntent().getExtras().getInt("progress", 0);
            this.couponCode = this.getIntent().getExtras().getString("coupon", "");
        } else {
            this.mode = savedInstanceState.getInt("mode");
            this.courseId = savedInstanceState.getInt("courseId");
            this.couponCode = savedInstanceState.getString("coupon");
        }

        SchooxUtils.logDebug("mode:" + this.mode);
        this.course = new Course();
        this.course.setCourseId(this.courseId);
        this.course.setImageURL(this.imageUrl);
        this.course.setTitle(this.courseTitle);
        this.course.setProgress(this.initialProgress);
        this.actionImage = (ImageView) this.findViewById(ViewIds.actions_icon);
        this.actionContainer = (FrameLayout) this.findViewById(ViewIds.actions_container);
        this.continueContainer = (FrameLayout) this.findViewById(ViewIds.continue_container);
        this.continueText = (TextView) this.findViewById(ViewIds.continue_text);
        // Two-pane is detected from the inflated layout, and must be known before initPager builds
        // the adapter.
        this.isTwoPane = this.findViewById(ViewIds.two_pane_marker) != null;
        if (!this.isTwoPane) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (this.app.getAcademy() != null && this.app.getAcademy().getName() != null) {
            academyName = this.app.getAcademy().getName();
        } else {
            academyName = "";
        }

        this.setupToolbar(academyName);
        this.initPager();
        this.initBasicInfo(this.mode);

        // A course saved on disk under "newCourse" plus the parent key is shown at once; any read
        // failure is logged and the server load still follows.
        try {
            Course course = (Course) SchooxUtils.readObjectFromFile(this.activity, "newCourse" + this.course.getParentKey());
            if (course != null) {
                this.course = course;
                SchooxUtils.logDebug("cached");
                this.initialize(this.computeMode());
            }
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }

        // All registrations use LocalBroadcastManager, so only this app's broadcasts reach these
        // receivers; onDestroy removes them.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(this.lectureReceiver, new IntentFilter("update-lecture"));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(this.examReceiver, new IntentFilter("update-exam"));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(this.pollReceiver, new IntentFilter("update-poll"));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(this.eventRegisterReceiver, new IntentFilter("event-register"));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(this.eventCancelReceiver, new IntentFilter("event-cancel-registration"));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(this.courseUpdateReceiver, new IntentFilter("update-course"));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(this.courseLectureReceiver, new IntentFilter("update-course-lecture"));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(this.vignetteReceiver, new IntentFilter("vignette-exam"));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(this.ojtStatusReceiver, new IntentFilter("update-ojt-course-status"));
        // Lectures played in a web player report their progress to the server; the card then
        // refreshes the same way.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(this.ojtStatusReceiver, new IntentFilter(CourseCardRefresher.ACTION));
        // The actions sheet gets the current course and mode and calls back through
        // CourseActionListener.
        this.actionContainer.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_CourseCard.this.showDialog(CourseActionsSheet.newInstance(Activity_CourseCard.this.course, Activity_CourseCard.this.mode));
            }
        });
        // Merges offline lecture progress from the view model into the steps, matching a lesson's
        // offline key against the progress lecture id. The same unlock rules as the broadcast
        // receivers apply. Course totals come from the summary; then the card redraws and
        // broadcasts the course. A reload request wins over a refresh.
        this.viewModel.courseDetailsLiveData.observe(this, new androidx.lifecycle.Observer<CourseDetails>() {
            @Override
            public void onChanged(CourseDetails details) {
                if (details == null) {
                    return;
                }
                boolean scormCompleted = false;
                boolean updateCourseProgress = false;
                List<LectureProgress> progressList = details.items;
                if (progressList != null) {
                    for (LectureProgress item : progressList) {
                        int index = 0;
                        // index counts every step, not only lessons, so index + 1 is the next step
                        // in the full list.
                        for (StepItem step : Activity_CourseCard.this.course.getEnrollments()) {
                            if (step instanceof LessonDetails) {
                                LessonDetails lesson = (LessonDetails) step;
                                if (lesson.getOfflineKey() == item.getLectureId()) {
                                    lesson.setPrice(item.getPrice());
                                    lesson.setProgressValue((int) item.getProgress());
                                    lesson.setCompleted(item.getProgress() == 100.0D);
                                    lesson.setVisibleFlag(item.getVisibleFlag());
                                    lesson.setLockedFlag(item.getLockedFlag());
                                    lesson.setSortOrder(item.getSortOrder());
                                    lesson.setScore(item.getScore());
                                    lesson.setTotalQuestions(item.getTotalQuestions());
                                    lesson.setCategory(item.getCategory());
                                    List<CodeLabel> unlockedSteps = item.getUnlockedSteps();
                                    if (unlockedSteps != null) {
                                        Activity_CourseCard.this.unlockMatchingSteps(Activity_CourseCard.this.course, unlockedSteps);
                                    } else if (index < Activity_CourseCard.this.course.getEnrollments().size() - 1 && item.getProgress() > 99.5D) {
                                        Activity_CourseCard.this.course.getEnrollments().get(index + 1).setLocked(false);
                                        Activity_CourseCard.this.course.getEnrollments().get(index + 1).setBlockMessage("");
                                        if (Activity_CourseCard.this.course.getEnrollments().get(index + 1) instanceof CourseOptionsItem) {
                                            for (int j = index + 1; j < Activity_CourseCard.this.course.getEnrollments().size(); ++j) {
                                                if (Activity_CourseCard.this.course.getEnrollments().get(j) instanceof CourseOptionsItem) {
                                                    Activity_CourseCard.this.course.getEnrollments().get(j).setLocked(false);
                                                    Activity_CourseCard.this.course.getEnrollments().get(j).setBlockMessage("");
                                                }
                                            }
                                        }
                                    }

                                    if (item.isRefreshNeeded()) {
                                        scormCompleted = true;
                                    }

                                    if (item.isCourseReloadNeeded()) {
                                        updateCourseProgress = true;
                                    }
                                }
                            }

                            ++index;
                        }
                    }

                    if (details.summary != null) {
                        Activity_CourseCard.this.course.setProgress((int) details.summary.courseProgress);
                        Activity_CourseCard.this.course.setCompletedProgress(details.summary.completedProgress);
                        Activity_CourseCard.this.course.setReloadFlag(details.summary.retake);
                        Activity_CourseCard.this.course.setHasCertifications(details.summary.hasCertifications);
                    }

                    Activity_CourseCard.this.initialize(Activity_CourseCard.this.computeMode());
                    Intent i = new Intent("update-course-from-server");
                    i.putExtra("course", Activity_CourseCard.this.course);
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).sendBroadcast(i);
                }

                // The steps list is redrawn even when no progress items came, since the offline
                // map or flags may have changed.
                if (Activity_CourseCard.this.lectureFragment != null) {
                    Activity_CourseCard.this.lectureFragment.refreshAdapter();
                }
                if (updateCourseProgress) {
                    Activity_CourseCard.this.loadCourseCard(Activity_CourseCard.this.courseId);
                } else if (scormCompleted) {
                    Activity_CourseCard.this.refreshCourseCard(Activity_CourseCard.this.courseId);
                }

            }
        });
        // Every offline course change asks the view model to load the offline course and the
        // course details again.
        this.viewModel.offlineCourseLiveData.observe(this, new androidx.lifecycle.Observer<OfflineCourse>() {
            @Override
            public void onChanged(OfflineCourse offlineCourse) {
                Activity_CourseCard.this.viewModel.loadOfflineCourse(Activity_CourseCard.this.getAcademy(), Activity_CourseCard.this.course, Application_Schoox.getInstance().getMemberId());
                Activity_CourseCard.this.viewModel.loadCourse(Activity_CourseCard.this.courseId);
            }
        });
        // A new offline map replaces the old one and is pushed to the steps fragment. The
        // downloads entry shows only for a non-empty map on an enrolled, downloadable,
        // offline-available, incomplete course and a user without the mobile restriction. When it
        // shows and the device is online, course details are reloaded.
        this.viewModel.offlineProgressLiveData.observe(this, new androidx.lifecycle.Observer<Map<Long, OfflineLecture>>() {
            @Override
            public void onChanged(Map<Long, OfflineLecture> map) {
                Activity_CourseCard.this.offlineProgressMap = map;
                if (Activity_CourseCard.this.lectureFragment != null) {
                    Activity_CourseCard.this.lectureFragment.updateData(Activity_CourseCard.this.course.getEnrollments(), map, Activity_CourseCard.this.mode, Activity_CourseCard.this.course.isFavorite(), Activity_CourseCard.this.courseId, Activity_CourseCard.this.course.isHiddenFlag(), Activity_CourseCard.this.course.isDownloadableFlag(), Activity_CourseCard.this.course.isEnrolled(), Activity_CourseCard.this.course.isSequential(), Activity_CourseCard.this.course.isCompleted(), Activity_CourseCard.this.course.isSelfEnrolled(), Activity_CourseCard.this.course.isManagerView(), Activity_CourseCard.this.course.getMaterialsNum() > 0, Activity_CourseCard.this.course.isShowRatingFlag() || Activity_CourseCard.this.course.hasQuizFlag());
                }

                boolean showMenu = map != null && !map.isEmpty() && Activity_CourseCard.this.course.isEnrolled() && Activity_CourseCard.this.course.isOfflineAvailable() && !Activity_CourseCard.this.isRestrictedUser && Activity_CourseCard.this.course.isDownloadableFlag() && !Activity_CourseCard.this.course.isCompleted();
                // The toolbar menu may not be inflated yet when the first map arrives, hence the
                // null check.
                MenuItem item = ((Toolbar) Activity_CourseCard.this.activity.findViewById(ViewIds.toolbar)).getMenu().findItem(ViewIds.action_downloads);
                if (item != null) {
                    item.setVisible(showMenu);
                }

                if (SchooxUtils.isOnline() && showMenu) {
                    Activity_CourseCard.this.viewModel.loadCourse(Activity_CourseCard.this.courseId);
                }

            }
        });
        // Runs after everything above is registered and any cached copy is drawn; its result
        // arrives in onAccessChecked.
        this.loadCourseCard(this.courseId);
    }

    /**
     * Only inflates the menu and tints the downloads icon; offlineProgressLiveData decides whether
     * that entry is visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(MenuResources.course_card, menu);
        MenuItem downloads = menu.findItem(ViewIds.action_downloads);
        downloads.setIcon(SchooxUtils.tintDrawable(Application_Schoox.getInstance(), DrawableIds.ic_download, SchooxUtils.getTextColor()));
        return true;
    }

    /**
     * One unregisterReceiver call removes every filter of a receiver, so the second registration
     * of ojtStatusReceiver goes too. The location client is disconnected so no callback reaches a
     * destroyed card.
     */
    @Override
    protected void onDestroy() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(this.lectureReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(this.pollReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(this.examReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(this.eventRegisterReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(this.eventCancelReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(this.courseUpdateReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(this.courseLectureReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(this.vignetteReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(this.ojtStatusReceiver);
        if (this.locationClient != null) {
            this.locationClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Up behaves like back: it refreshes the home list and then closes the card.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == ViewIds.action_downloads) {
            this.showDownloads();
            return true;
        } else if (id == android.R.id.home) {
            this.sendCourseListRefresh();
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Progress and restriction dialogs are not kept across pauses; onStart may start a new check.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.dismissDialog();
    }

    /**
     * Code 1 is storage: each pending certificate, lecture and material is downloaded and cleared.
     * Code 3 is fine location: a grant retries the location check, a refusal shows the "enable"
     * alert.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    if (this.pendingCertificate != null) {
                        this.downloadCertificate(this.pendingCertificate);
                        this.pendingCertificate = null;
                    }

                    if (this.pendingLecture != null) {
                        this.downloadLecture(this.pendingLecture);
                        this.pendingLecture = null;
                    }

                    if (this.pendingMaterial != null) {
                        this.downloadSupplemental(this.pendingMaterial);
                        this.pendingMaterial = null;
                    }
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    this.requestLocationCheck();
                } else {
                    this.handleLocationState("enable");
                }
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        this.wasRestarted = true;
    }

    /**
     * Saved keys match those onCreate reads from saved state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("courseId", this.courseId);
        outState.putInt("mode", this.mode);
        outState.putInt("progress", (int) this.course.getProgressPercent());
        outState.putString("coupon", this.couponCode);
    }

    /**
     * Each start re-checks IP restriction when the course needs it, refreshes the offline copy
     * once a server course exists, reloads offline data, and refreshes from the server after a
     * third-party media lecture.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Unlike onAccessChecked, this does not look at isLocationRestricted first, so every start
        // runs a new lookup.
        if (this.course != null && this.course.isIpRestricted() && !this.course.isSponsored() && !this.course.isShowRatingFlag() && !this.course.hasQuizFlag()) {
            this.isLocationRestricted = true;
            this.registerTask(new IpLookupTask(this.activity).execute(new Void[0]));
        }

        if (this.hasUpdatedCourse) {
            this.viewModel.refreshOfflineCourse(this.getAcademy(), this.course, Application_Schoox.getInstance().getMemberId());
        }

        this.viewModel.loadOfflineCourse(this.getAcademy(), this.course, Application_Schoox.getInstance().getMemberId());
        // Back from a third-party media lecture: the server has its progress.
        if (MediaTracker.consumeCourse(this.courseId)) {
            this.refreshCourseCard(this.courseId);
        }
    }

    @Override
    public void editLectures(Course course) {
        Intent intent = new Intent(this, Activity_EditLecture.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCreate", false);
        bundle.putInt("courseId", course.getParentKey());
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    /**
     * Address check result: only an explicit false for "RestrictAccessAddress" allows access;
     * true, a missing key or bad JSON deny.
     */
    @Override
    public void onWarningReceived(String message) {
        SchooxUtils.logDebug(message);

        try {
            JSONObject response = new JSONObject(message);
            if (!response.getBoolean("RestrictAccessAddress")) {
                this.handleLocationState("allow");
            } else {
                this.handleLocationState("deny");
            }
        } catch (JSONException e) {
            this.handleLocationState("deny");
        }

    }

    /**
     * Collects lectures with a non-empty message, the value used as the download source, and
     * offers them in a dialog; selections come back through onLectureSelected.
     */
    @Override
    public void downloadDocuments(Course course) {
        ArrayList<LessonDetails> documentLectures = new ArrayList<>();

        for (StepItem item : course.getEnrollments()) {
            if (item instanceof LessonDetails) {
                LessonDetails lecture = (LessonDetails) item;
                if (!StringUtils.isNullOrEmpty(lecture.getMessage())) {
                    documentLectures.add(lecture);
                }
            }
        }

        this.showDialog(DownloadDocumentLecturesDialog.newInstance(documentLectures));
    }

    @Override
    public void unassignCourse(Course course) {
        Intent intent = new Intent(this, Activity_Assignments.class);
        Bundle bundle = new Bundle();
        bundle.putLong("courseId", course.getParentKey());
        bundle.putString("coupon", this.couponCode);
        bundle.putString("type", "course");
        bundle.putString("action", "unassign");
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    @Override
    public void sendAnnouncements(Course course) {
        Intent intent = new Intent(this, Activity_Assignments.class);
        Bundle bundle = new Bundle();
        bundle.putLong("courseId", course.getParentKey());
        bundle.putString("type", "courseAnnouncement");
        bundle.putString("action", "announcement");
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    @Override
    public void showPendingRequests(Course course) {
        Intent intent = new Intent(this, Activity_SelectMember.class);
        Bundle bundle = new Bundle();
        bundle.putInt("courseId", course.getParentKey());
        bundle.putLong("acadId", this.getAcademy().getAcademyId());
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    /**
     * Pager and course-edit callbacks required by the implemented interfaces; this card does
     * nothing with them.
     */
    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onCourseLoaded(CourseInfo course) {
    }

    @Override
    public void onItemsLoaded(CreateCourseLists apiResponse) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onCourseUpdated(CourseInfo courseInfo) {
    }

    /**
     * Hosts a Play services error Dialog so the FragmentManager shows it. setDialog must be called
     * before show, because onCreateDialog returns whatever is stored.
     */
    public static class DialogHolderFragment extends androidx.fragment.app.DialogFragment {
        private Dialog dialog = null;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return this.dialog;
        }

        public void setDialog(Dialog dialog) {
            this.dialog = dialog;
        }
    }

    /**
     * Builds the tab list from the course flags. Single-pane has Steps, Details, Discussions,
     * Supplemental; two-pane drops Details. getCount, getItem and getPageTitle must agree on which
     * tabs exist at each position.
     */
    private static class CoursePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        CoursePrerequisitesFragment prerequisitesFragment;
        Fragment_CourseDetail detailFragment;
        CourseDiscussionFragment discussionFragment;
        SupplementalMaterialsListFragment materialsFragment;
        private Course course;
        private Context context;
        private boolean isTwoPane;

        CoursePagerAdapter(Context context, androidx.fragment.app.FragmentManager fm, Course course, boolean isTwoPane) {
            super(fm);
            this.course = course;
            this.context = context;
            this.isTwoPane = isTwoPane;
        }

        /**
         * Starts from 3 or 4 and drops Discussions, then Supplemental, when their conditions fail.
         * Example: single pane, enrolled, with discussions and no supplemental items gives 4 − 0 −
         * 1 = 3 tabs.
         */
        @Override
        public int getCount() {
            int items = this.isTwoPane ? 3 : 4;
            if (!this.course.hasDiscussions() || !this.course.isEnrolled() && !this.course.isFavorite()) {
                --items;
            }

            if (this.course.isShowRatingFlag() || this.course.hasQuizFlag() || !this.course.isEnrolled() && !this.course.isFavorite() || this.course.getSupplementalCount() == 0) {
                --items;
            }

            return items;
        }

        /**
         * Steps and details fragments are created once and reused. Discussion and materials
         * fragments are created on each call; FragmentPagerAdapter only calls this for positions
         * it has not created yet.
         */
        @Override
        public Fragment getItem(int position) {
            if (!this.isTwoPane) {
                switch (position) {
                    case 0:
                        if (this.prerequisitesFragment == null) {
                            this.prerequisitesFragment = CoursePrerequisitesFragment.newInstance();
                        }

                        return this.prerequisitesFragment;
                    case 1:
                        if (this.detailFragment == null) {
                            this.detailFragment = Fragment_CourseDetail.newInstance();
                        }

                        return this.detailFragment;
                    // Position 2 shows discussions when available, else materials; when neither
                    // test passes, control falls through to the next case and a materials fragment
                    // is returned.
                    case 2:
                        if (this.course.hasDiscussions() && (this.course.isEnrolled() || this.course.isFavorite())) {
                            this.discussionFragment = CourseDiscussionFragment.newInstance(this.course.getParentKey(), 0, true, this.course.isShowRatingFlag() || this.course.hasQuizFlag(), this.course.getForumId());
                            return this.discussionFragment;
                        } else if (!this.course.isShowRatingFlag() && !this.course.hasQuizFlag() && (this.course.isEnrolled() || this.course.isFavorite()) && this.course.getSupplementalCount() > 0) {
                            this.materialsFragment = SupplementalMaterialsListFragment.newInstance(this.course.getParentKey());
                            return this.materialsFragment;
                        }
                    case 3:
                        this.materialsFragment = SupplementalMaterialsListFragment.newInstance(this.course.getParentKey());
                        return this.materialsFragment;
                }
            } else {
                switch (position) {
                    case 0:
                        if (this.prerequisitesFragment == null) {
                            this.prerequisitesFragment = CoursePrerequisitesFragment.newInstance();
                        }

                        return this.prerequisitesFragment;
                    case 1:
                        if (this.course.hasDiscussions() && (this.course.isEnrolled() || this.course.isFavorite())) {
                            this.discussionFragment = CourseDiscussionFragment.newInstance(this.course.getParentKey(), 0, true, this.course.isShowRatingFlag() || this.course.hasQuizFlag(), this.course.getForumId());
                            return this.discussionFragment;
                        } else if (!this.course.isShowRatingFlag() && !this.course.hasQuizFlag() && (this.course.isEnrolled() || this.course.isFavorite()) && this.course.getSupplementalCount() > 0) {
                            this.materialsFragment = SupplementalMaterialsListFragment.newInstance(this.course.getParentKey());
                            return this.materialsFragment;
                        }
                    case 2:
                        this.materialsFragment = SupplementalMaterialsListFragment.newInstance(this.course.getParentKey());
                        return this.materialsFragment;
                }
            }

            return null;
        }

        /**
         * Titles follow the same position rules as getItem, including the fall-through to
         * "Supplemental"; "" for positions outside the switch.
         */
        @Override
        public String getPageTitle(int position) {
            if (!this.isTwoPane) {
                switch (position) {
                    case 0:
                        return SchooxUtils.translate("Steps");
                    case 1:
                        return SchooxUtils.translate("Details");
                    case 2:
                        if (this.course.hasDiscussions() && (this.course.isEnrolled() || this.course.isFavorite())) {
                            return SchooxUtils.translate("Discussions");
                        } else if (!this.course.isShowRatingFlag() && !this.course.hasQuizFlag() && (this.course.isEnrolled() || this.course.isFavorite()) && this.course.getSupplementalCount() > 0) {
                            return SchooxUtils.translate("Supplemental");
                        }
                    case 3:
                        return SchooxUtils.translate("Supplemental");
                }
            } else {
                switch (position) {
                    case 0:
                        return SchooxUtils.translate("Steps");
                    case 1:
                        if (this.course.hasDiscussions() && (this.course.isEnrolled() || this.course.isFavorite())) {
                            return SchooxUtils.translate("Discussions");
                        } else if (!this.course.isShowRatingFlag() && !this.course.hasQuizFlag() && this.course.isEnrolled() && this.course.getSupplementalCount() > 0) {
                            return SchooxUtils.translate("Supplemental");
                        }
                    case 2:
                        return SchooxUtils.translate("Supplemental");
                }
            }

            return "";
        }

        /**
         * Only swaps the course; the caller must call notifyDataSetChanged so counts and titles
         * are read again.
         */
        protected void setCourse(Course course) {
            this.course = course;
        }
    }
}
