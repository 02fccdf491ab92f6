/*
 * Renders a course's step list as a ListView-style adapter, choosing a row layout and a view
 * holder from the runtime class of each step item. CourseResultItem and CourseLessonItem share the
 * exam layout, so six item classes map onto five view types. getView inflates a row and stores its
 * holder in the view tag only when no recycled view is passed; it then colours the row background
 * from the step's completion and the adapter's flags, and fills the fields of that row type. The
 * flags and the offline-lecture map are fields that the setters change and that every later
 * getView call reads, so a change shows only on rows bound after it. Taps on a lecture's
 * supplemental area pass that lecture to the LectureClickListener given to the constructor.
 */
package core.schoox.course_card;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.db.offline.OfflineLecture;
import core.schoox.utils.DateUtils;
import core.schoox.utils.RoundedImageView12;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Any exception while building or binding a row is caught and logged inside getView, so a bad item
 * yields a partly bound or null row rather than a crash in the adapter.
 */
class CourseStepAdapter extends ArrayAdapter<StepItem> {

    /**
     * The adapter's own row list; getCount, getItemViewType and getView all read this list, not
     * the one handed to the superclass constructor.
     */
    private ArrayList<StepItem> steps;
    /**
     * Used to inflate row layouts, resolve colours and look up the brand index.
     */
    private Context context;

    // modes 1 and 4 show the learner's status; mode 2 hides the lecture status row
    private int viewMode;
    /**
     * When true, exam and vignette rows start with their status hidden, and rows that would get
     * the active background fall back to the default one unless flagged is also set.
     */
    private boolean compact;
    /**
     * Combined with highlighted in the background rule: gated and not highlighted gives the active
     * background.
     */
    private boolean gated;
    /**
     * Only read together with gated; setting it to true removes the gated reason for the active
     * background.
     */
    private boolean highlighted;
    /**
     * Only matters when compact is true: it keeps the active background that compact would
     * otherwise reset to default.
     */
    private boolean flagged;
    private boolean pinned;
    /**
     * Any true value gives every row the active background, whatever the step's completion.
     */
    private boolean locked;
    /**
     * Read through getEditable in the background rule; true gives every row the active background.
     */
    private boolean editable;
    /**
     * Like locked and editable, true gives every row the active background.
     */
    private boolean readonly;
    /**
     * Offline copies keyed by lecture id; getView calls containsKey on it for every lecture row,
     * so it must not be null when a lecture is bound.
     */
    private Map<Long, OfflineLecture> offlineItems;
    /**
     * Called from clickListener with the lecture stored on a supplemental container's tag.
     */
    private LectureClickListener listener;

    /**
     * Callback the hosting screen implements to react to a tap on a lecture's supplemental
     * materials.
     */
    interface LectureClickListener {
        void onLectureClick(LessonDetails link);
    }

    /**
     * The type argument is stored as viewMode; modes 1 and 4 show learner status on exam,
     * vignette, poll, event and training rows, and mode 2 hides the lecture status container.
     */
    CourseStepAdapter(Context context, List<StepItem> steps, Map<Long, OfflineLecture> offlineItems,
                             int type, boolean compact, boolean gated, boolean highlighted, boolean flagged, boolean pinned,
                             boolean isLocked, boolean isEditable, boolean isReadOnly,
                             LectureClickListener listener) {

        // The overridden getView inflates its own layouts per item class, so the layout id passed
        // here only serves the superclass.
        super(context, LayoutIds.lecture_step_item, steps);

        this.context = context;
        // Copying the caller's list means later adds or removes on that list do not change
        // getCount until setSteps is called.
        this.steps = new ArrayList<>();
        this.steps.addAll(steps);
        this.offlineItems = offlineItems;

        this.viewMode = type;
        this.compact = compact;
        this.gated = gated;
        this.highlighted = highlighted;
        this.flagged = flagged;
        this.pinned = pinned;
        this.locked = isLocked;
        this.editable = isEditable;
        this.readonly = isReadOnly;
        this.listener = listener;
    }

    /**
     * Used inside getView's background rule, so the setter below changes row colours on the next
     * bind.
     */
    public boolean getEditable() {
        return editable;
    }

    /**
     * Setters only change fields; rows already on screen keep their look until the list binds them
     * again.
     */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setOfflineItems(Map<Long, OfflineLecture> offlineItems) {
        this.offlineItems = offlineItems;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public void setEditable(boolean isEditable) {
        this.editable = isEditable;
    }

    @Override
    public int getCount() {
        // Counts the adapter's own list, so the copy made in the constructor or the list given to
        // setSteps decides how many rows exist.
        return steps.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (steps.get(position) instanceof LessonDetails) {
            return 0;
        } else if (steps.get(position) instanceof CourseResultItem || steps.get(position) instanceof CourseLessonItem) {
            return 1;
        }  else if (steps.get(position) instanceof CourseOptionsItem) {
            return 2;
        }  else if (steps.get(position) instanceof SelectionItem) {
            return 3;
        } else if (steps.get(position) instanceof QuizSummary) {
            return 4;
        }

        // Reached only for items of none of the checked classes, which then share the lecture
        // recycling pool.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return; five here, for
        // types 0 through 4.
        return 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Stays null if the item matches no branch and no recycled view was given; the catch at
        // the end returns whatever value it holds.
        View rowView = null;
        try {
            final StepItem step = steps.get(position);
            LayoutInflater inflater = LayoutInflater.from(context);

            // Lookups and typefaces are done once per inflated row here, so binding a recycled row
            // later only sets the per-item values.
            if (convertView == null) {
                if (steps.get(position) instanceof LessonDetails) {
                    SchooxUtils.logDebug("new lecture step");
                    // Inflated with no parent; the holder is attached to the row through setTag
                    // below so the bind stage can find it again.
                    rowView = inflater.inflate(LayoutIds.lecture_step_item, null);
                    LectureViewHolder viewHolder = new LectureViewHolder();
                    viewHolder.container = (RelativeLayout) rowView.findViewById(ViewIds.step_container);
                    viewHolder.stepLabel = (TextView) rowView.findViewById(ViewIds.step_label);
                    // Typefaces are set only when the row is created; recycled rows keep them, so
                    // the bind stage does not set them again.
                    viewHolder.stepLabel.setTypeface(SchooxUtils.typeface);
                    viewHolder.typeIcon = (ImageView) rowView.findViewById(ViewIds.type_icon);
                    viewHolder.title = (TextView) rowView.findViewById(ViewIds.step_title);
                    viewHolder.title.setTypeface(SchooxUtils.typeface);
                    viewHolder.progressBar = (ProgressBar) rowView.findViewById(ViewIds.progress_bar);
                    viewHolder.priceText = (TextView) rowView.findViewById(ViewIds.lecture_price);
                    viewHolder.priceText.setTypeface(SchooxUtils.typeface);
                    viewHolder.progressLabel = (TextView) rowView.findViewById(ViewIds.progress_label);
                    viewHolder.progressLabel.setTypeface(SchooxUtils.typeface);
                    viewHolder.offlineLabel = (TextView) rowView.findViewById(ViewIds.offline_label);
                    viewHolder.offlineLabel.setTypeface(SchooxUtils.typeface);
                    viewHolder.statusContainer = (RelativeLayout) rowView.findViewById(ViewIds.status_container);
                    viewHolder.dateText = (TextView) rowView.findViewById(ViewIds.date_label);
                    viewHolder.thumbnail = (RoundedImageView12) rowView.findViewById(ViewIds.thumbnail);

                    viewHolder.supplementalContainer = (RelativeLayout) rowView.findViewById(ViewIds.supplemental_container);
                    viewHolder.supplementalTitle = (TextView) rowView.findViewById(ViewIds.supplemental_title);
                    viewHolder.supplementalTitle.setTypeface(SchooxUtils.typeface);
                    // The supplemental title is the same for every lecture, so it is translated
                    // and set once per inflated row.
                    viewHolder.supplementalTitle.setText(SchooxUtils.translate("Supplemental Materials"));
                    viewHolder.supplementalCount = (TextView) rowView.findViewById(ViewIds.supplemental_count);
                    viewHolder.supplementalCount.setTypeface(SchooxUtils.typeface);
                    viewHolder.scoreContainer = (RelativeLayout) rowView.findViewById(ViewIds.score_container);
                    viewHolder.scoreLabel = (TextView) rowView.findViewById(ViewIds.score_label);
                    viewHolder.scoreText = (TextView) rowView.findViewById(ViewIds.status_text);
                    viewHolder.scoreIcon = (ImageView) rowView.findViewById(ViewIds.status_icon);
                    viewHolder.scormPendingText = (TextView) rowView.findViewById(ViewIds.scorm_pending_text);
                    viewHolder.scormPendingText.setTypeface(SchooxUtils.typeface);
                    viewHolder.scormPendingIcon = (ImageView) rowView.findViewById(ViewIds.scorm_pending_icon);
                    rowView.setTag(viewHolder);
                } else if (steps.get(position) instanceof CourseResultItem) {
                    SchooxUtils.logDebug("new exam step");
                    rowView = inflater.inflate(LayoutIds.exam_step_item, null);
                    ExamViewHolder viewHolder = new ExamViewHolder();
                    viewHolder.container = (RelativeLayout) rowView.findViewById(ViewIds.step_container);
                    viewHolder.stepLabel = (TextView) rowView.findViewById(ViewIds.step_label);
                    viewHolder.stepLabel.setTypeface(SchooxUtils.typeface);
                    viewHolder.statusText = (TextView) rowView.findViewById(ViewIds.status_text);
                    viewHolder.statusText.setTypeface(SchooxUtils.typeface);
                    viewHolder.statusIcon = (ImageView) rowView.findViewById(ViewIds.exam_status_icon);
                    viewHolder.questionCount = (TextView) rowView.findViewById(ViewIds.question_count);
                    viewHolder.questionCount.setTypeface(SchooxUtils.typeface);
                    viewHolder.title = (TextView) rowView.findViewById(ViewIds.step_title);
                    viewHolder.title.setTypeface(SchooxUtils.typeface);
                    viewHolder.questionsLabel = (TextView) rowView.findViewById(ViewIds.questions_label);
                    viewHolder.questionsLabel.setTypeface(SchooxUtils.typeface);
                    viewHolder.thumbnail = (ImageView) rowView.findViewById(ViewIds.thumbnail) ;
                    viewHolder.dateText = (TextView) rowView.findViewById(ViewIds.completion_date);

                    // The bind stage sets these views again from viewMode on every call, so this
                    // initial visibility holds only until the row is first bound; compact affects
                    // only that first state.
                    if (viewMode == 1 || compact) {
                        viewHolder.statusText.setVisibility(View.INVISIBLE);
                        viewHolder.statusIcon.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.statusText.setVisibility(View.VISIBLE);
                        viewHolder.statusIcon.setVisibility(View.VISIBLE);
                    }

                    rowView.setTag(viewHolder);
                } else if (steps.get(position) instanceof CourseOptionsItem) {
                    SchooxUtils.logDebug("new jt step");
                    rowView = inflater.inflate(LayoutIds.training_step_item, null);
                    OnTheJobViewHolder viewHolder = new OnTheJobViewHolder();
                    viewHolder.container = (RelativeLayout) rowView.findViewById(ViewIds.step_container);
                    viewHolder.thumbnail = (ImageView) rowView.findViewById(ViewIds.thumbnail) ;
                    viewHolder.attendanceDate = (TextView) rowView.findViewById(ViewIds.attendance_date);
                    viewHolder.attendanceDate.setTypeface(SchooxUtils.typeface);
                    viewHolder.title = (TextView) rowView.findViewById(ViewIds.item_title);
                    viewHolder.title.setTypeface(SchooxUtils.typeface);
                    viewHolder.stepLabel = (TextView) rowView.findViewById(ViewIds.step_label);
                    viewHolder.stepLabel.setTypeface(SchooxUtils.typeface);
                    viewHolder.attendedLabel = (TextView) rowView.findViewById(ViewIds.attended_label);
                    viewHolder.attendedLabel.setTypeface(SchooxUtils.typeface);
                    viewHolder.attendedIcon = (ImageView) rowView.findViewById(ViewIds.attended_icon);

                    rowView.setTag(viewHolder);
                } else if (steps.get(position) instanceof SelectionItem) {
                    SchooxUtils.logDebug("new event step");
                    rowView = inflater.inflate(LayoutIds.event_step_item, null);
                    EventViewHolder viewHolder = new EventViewHolder();
                    viewHolder.container = (RelativeLayout) rowView.findViewById(ViewIds.step_container);
                    viewHolder.dateText = (TextView) rowView.findViewById(ViewIds.attendance_date);
                    viewHolder.dateText.setTypeface(SchooxUtils.typeface);
                    viewHolder.title = (TextView) rowView.findViewById(ViewIds.item_title);
                    viewHolder.title.setTypeface(SchooxUtils.typeface);
                    viewHolder.stepLabel = (TextView) rowView.findViewById(ViewIds.step_label);
                    viewHolder.stepLabel.setTypeface(SchooxUtils.typeface);
                    viewHolder.thumbnail = (ImageView) rowView.findViewById(ViewIds.thumbnail) ;
                    viewHolder.registrationText = (TextView) rowView.findViewById(ViewIds.status_label);
                    viewHolder.registrationIcon = (ImageView) rowView.findViewById(ViewIds.status_icon);
                    viewHolder.attendedLabel = (TextView) rowView.findViewById(ViewIds.attended_label);
                    viewHolder.attendedLabel.setTypeface(SchooxUtils.typeface);
                    viewHolder.attendedIcon = (ImageView) rowView.findViewById(ViewIds.attended_icon);

                    rowView.setTag(viewHolder);
                } else if (steps.get(position) instanceof QuizSummary) {
                    SchooxUtils.logDebug("new polls steps");
                    rowView = inflater.inflate(LayoutIds.poll_step_item, null);
                    PollViewHolder viewHolder = new PollViewHolder();
                    viewHolder.container = (RelativeLayout) rowView.findViewById(ViewIds.step_container);
                    viewHolder.thumbnail = (ImageView) rowView.findViewById(ViewIds.thumbnail) ;
                    viewHolder.stepLabel = (TextView) rowView.findViewById(ViewIds.step_label);
                    viewHolder.title = (TextView) rowView.findViewById(ViewIds.step_title);
                    viewHolder.questionCount = (TextView) rowView.findViewById(ViewIds.question_count);
                    viewHolder.questionsLabel = (TextView) rowView.findViewById(ViewIds.questions_label);
                    viewHolder.statusText = (TextView) rowView.findViewById(ViewIds.status_label);
                    viewHolder.statusIcon = (ImageView) rowView.findViewById(ViewIds.status_icon);

                    rowView.setTag(viewHolder);
                } else if (steps.get(position) instanceof CourseLessonItem) {
                    SchooxUtils.logDebug("new vignette step");
                    // Vignettes reuse the exam layout and ExamViewHolder, which is why
                    // getItemViewType gives them the same type as exams.
                    rowView = inflater.inflate(LayoutIds.exam_step_item, null);
                    ExamViewHolder viewHolder = new ExamViewHolder();
                    viewHolder.container = (RelativeLayout) rowView.findViewById(ViewIds.step_container);
                    viewHolder.stepLabel = (TextView) rowView.findViewById(ViewIds.step_label);
                    viewHolder.stepLabel.setTypeface(SchooxUtils.typeface);
                    viewHolder.statusText = (TextView) rowView.findViewById(ViewIds.status_text);
                    viewHolder.statusText.setTypeface(SchooxUtils.typeface);
                    viewHolder.statusIcon = (ImageView) rowView.findViewById(ViewIds.exam_status_icon);
                    viewHolder.questionCount = (TextView) rowView.findViewById(ViewIds.question_count);
                    viewHolder.questionCount.setTypeface(SchooxUtils.typeface);
                    viewHolder.title = (TextView) rowView.findViewById(ViewIds.step_title);
                    viewHolder.title.setTypeface(SchooxUtils.typeface);
                    viewHolder.questionsLabel = (TextView) rowView.findViewById(ViewIds.questions_label);
                    viewHolder.questionsLabel.setTypeface(SchooxUtils.typeface);
                    viewHolder.thumbnail = (ImageView) rowView.findViewById(ViewIds.thumbnail) ;
                    viewHolder.dateText = (TextView) rowView.findViewById(ViewIds.completion_date);

                    // Same initial visibility as for exams; the vignette bind stage overrides it
                    // from viewMode.
                    if (viewMode == 1 || compact) {
                        viewHolder.statusText.setVisibility(View.INVISIBLE);
                        viewHolder.statusIcon.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.statusText.setVisibility(View.VISIBLE);
                        viewHolder.statusIcon.setVisibility(View.VISIBLE);
                    }

                    rowView.setTag(viewHolder);
                }
            } else {
                // The recycled row already holds its view holder in the tag from when it was
                // inflated.
                rowView = convertView;
            }

            // Completion is read from the generic StepItem, so the background rule below is the
            // same for every row type.
            boolean completed = step.isCompleted();

            // Active background when the step is completed, or gated and not highlighted, or the
            // adapter is locked, editable or read-only. Example: completed true, compact true,
            // flagged false gives active and then default from the inner check; with flagged true
            // it stays active.
            if (completed || (gated && !highlighted) || locked || getEditable() || readonly) {
                rowView.findViewById(ViewIds.step_container).setBackgroundColor(rowView.getContext().getResources().getColor(core.schoox.ColorIds.step_background_active));
                // The inner check can only turn the active background back to default, never the
                // other way.
                if (compact && !flagged) {
                    rowView.findViewById(ViewIds.step_container).setBackgroundColor(rowView.getContext().getResources().getColor(core.schoox.ColorIds.step_background_default));
                }
            } else {
                rowView.findViewById(ViewIds.step_container).setBackgroundColor(rowView.getContext().getResources().getColor(core.schoox.ColorIds.step_background_default));
            }

            // Lecture rows: title, date, thumbnail, type icon, price, supplemental count, score
            // line and either the offline or the online progress state.
            if (steps.get(position) instanceof LessonDetails) {
                final LessonDetails lecture = (LessonDetails) steps.get(position);

                // A mismatch is only logged; the cast below then throws, the catch logs it, and
                // the row is returned without the lecture's data.
                if (!(rowView.getTag() instanceof LectureViewHolder)) {
                    SchooxUtils.logDebug("wrong pool - lecture!!");
                }
                LectureViewHolder viewHolder = (LectureViewHolder) rowView.getTag();

                // INVISIBLE keeps the status container's space in the layout, so lecture rows stay
                // the same height in mode 2.
                if (viewMode == 2) {
                    viewHolder.statusContainer.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.statusContainer.setVisibility(View.VISIBLE);
                }

                viewHolder.title.setText(lecture.getTitle());
                // Reset on every bind so a recycled row never keeps another lecture's offline
                // label; it is shown again below only when the download is complete.
                viewHolder.offlineLabel.setVisibility(View.GONE);
                viewHolder.typeIcon.setVisibility(View.VISIBLE);
                viewHolder.dateText.setText(lecture.getStartDate());
                // Picasso shows the placeholder while loading and also when the load fails.
                com.squareup.picasso.Picasso.get().load(lecture.getIconUrl2()).fit().centerCrop().placeholder(core.schoox.DrawableIds.lecture_placeholder).error(core.schoox.DrawableIds.lecture_placeholder).into(viewHolder.thumbnail);
                viewHolder.typeIcon.setImageResource(SchooxUtils.getCourseIconRes(lecture));
                // Builds the step label from the translated word and the item's index, for example
                // "Lecture 3" for index 3.
                viewHolder.stepLabel.setText(SchooxUtils.translate("Lecture") + " " + lecture.getIndex());
                viewHolder.priceText.setText(lecture.getFormattedPrice());

                // Supplemental
                viewHolder.supplementalContainer.setVisibility(lecture.getSupplementalCount() > 0 ? View.VISIBLE : View.GONE);
                // The lecture is stored in the container's tag so the shared clickListener can
                // tell which lecture was tapped; with a count of zero the container is GONE, so it
                // takes no taps.
                if (lecture.getSupplementalCount() > 0) {
                    viewHolder.supplementalCount.setText(String.valueOf(lecture.getSupplementalCount()));
                    // clickListener casts this tag back to LessonDetails, so only a lecture may be
                    // stored here.
                    viewHolder.supplementalContainer.setTag(lecture);
                    viewHolder.supplementalContainer.setOnClickListener(clickListener);
                }


                // For brand indexes 2, 3 and 4 the type icon and date are hidden; the type icon is
                // made visible again on each bind above, before this check runs.
                if (SchooxUtils.getBrandIndex(context) == 3 || SchooxUtils.getBrandIndex(context) == 4 || SchooxUtils.getBrandIndex(context) == 2) {
                    viewHolder.typeIcon.setVisibility(View.GONE);
                    viewHolder.dateText.setVisibility(View.GONE);
                }

                // The score container shows only when isVisible is true; inside it, isLocked3
                // false shows the pending state and true shows the graded result.
                if (lecture.isVisible()) {
                    viewHolder.scoreContainer.setVisibility(View.VISIBLE);
                    // Pending uses the same text colour and icon as the pending state of the other
                    // row types.
                    if (!lecture.isLocked3()) {
                        String temp = SchooxUtils.translate("Pending");
                        viewHolder.scoreText.setText(temp);
                        viewHolder.scoreText.setTextColor(Color.rgb(158, 11, 15));
                        viewHolder.scoreIcon.setBackgroundResource(core.schoox.DrawableIds.ic_status_pending);
                    } else {
                        // The text starts as total, score and sort order; for example 80, 8 and 10
                        // give "80% (8/10) - ", and the pass or fail branch then adds its own
                        // string.
                        String temp  = (lecture.getTotalQuestions() + "% (" + lecture.getScore() + "/" + lecture.getSortOrder() + ") - ");

                        // A case-insensitive "pass" category gives the passed colour, the passed
                        // icon and getThumbnailUrl appended; any other category uses getVideoUrl
                        // and the failed style. A null category would throw and be caught.
                        if (lecture.getCategory().equalsIgnoreCase("pass")) {
                            temp += (lecture.getThumbnailUrl() + " ");
                            viewHolder.scoreText.setText(temp);
                            viewHolder.scoreText.setTextColor(Color.rgb(107, 177, 48));
                            viewHolder.scoreIcon.setBackgroundResource(core.schoox.DrawableIds.ic_status_passed);
                        } else {
                            temp += (lecture.getVideoUrl() + " ");
                            viewHolder.scoreText.setText(temp);
                            viewHolder.scoreText.setTextColor(ContextCompat.getColor(context, core.schoox.ColorIds.failed_text));
                            viewHolder.scoreIcon.setBackgroundResource(core.schoox.DrawableIds.ic_status_failed);
                        }
                    }
                } else {
                    viewHolder.scoreContainer.setVisibility(View.GONE);
                }

                // Boxing the id as Long keeps the lookup key the same type as the map's keys.
                Long lid = Long.valueOf(lecture.getLectureId());
                // In the offline branch the SCORM pending views are hidden first and shown again
                // below only for SCORM content that is still pending.
                if (offlineItems.containsKey(lid)) {
                    viewHolder.scormPendingText.setVisibility(View.GONE);
                    viewHolder.scormPendingIcon.setVisibility(View.GONE);
                    OfflineLecture ol = offlineItems.get(lid);
                    // Only a fully downloaded offline copy, with progress equal to 100, shows the
                    // offline label.
                    if (ol.getOfflineInfo() != null && ol.getOfflineInfo().getDownloadProgress() == 100) {
                        viewHolder.offlineLabel.setText(" - " + SchooxUtils.translate("Available Offline"));
                        viewHolder.offlineLabel.setTextColor(Color.rgb(107, 177, 48));
                        viewHolder.offlineLabel.setVisibility(View.VISIBLE);
                    }
                    // A non-null sync record means local progress has not been sent yet, so the
                    // bar is hidden and the label says the sync is pending instead of showing a
                    // value.
                    if (ol.getSyncInfo() != null) {
                        viewHolder.progressLabel.setText(SchooxUtils.translate("Pending progress sync"));
                        viewHolder.progressBar.setVisibility(View.INVISIBLE);
                    } else {
                        // Zero progress reads "No progress "; any other value gets the "Progress:
                        // " prefix followed by the bar.
                        String temp = lecture.getProgress() == 0 ? SchooxUtils.translate("No progress") + " " : SchooxUtils.translate("Progress: ");
                        viewHolder.progressLabel.setText(temp);
                        // The bar receives ten times the lecture progress, so a progress of 45
                        // sets it to 450.
                        viewHolder.progressBar.setProgress(lecture.getProgress() * 10);
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                    }
                    // SCORM content is pending when progress is 0, or below 100 and not finished.
                    // For example, progress 60 and unfinished shows Pending and hides the bar and
                    // label; progress 60 and finished matches neither branch, so the bar and label
                    // keep the visibility they already had.
                    if (ol.getContentType().equalsIgnoreCase("scorm")) {
                        // Progress 0 counts as pending even when isFinished is true.
                        if (lecture.getProgress() == 0 || (lecture.getProgress() < 100 && !lecture.isFinished())) {
                            viewHolder.scormPendingText.setVisibility(View.VISIBLE);
                            viewHolder.scormPendingIcon.setVisibility(View.VISIBLE);
                            viewHolder.scormPendingText.setText(SchooxUtils.translate("Pending"));
                            viewHolder.progressBar.setVisibility(View.INVISIBLE);
                            viewHolder.progressLabel.setVisibility(View.INVISIBLE);
                        } else if (lecture.getProgress() == 100) {
                            viewHolder.progressBar.setVisibility(View.VISIBLE);
                            viewHolder.progressLabel.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Non-SCORM offline lectures never show the pending marker and always show
                        // the progress label.
                        viewHolder.scormPendingText.setVisibility(View.GONE);
                        viewHolder.scormPendingIcon.setVisibility(View.GONE);
                        viewHolder.progressLabel.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Without an offline copy the SCORM test uses the lecture's own label instead
                    // of the offline content type, with the same pending rule; the label must not
                    // be null.
                    if (lecture.getLabel().toLowerCase().equals("scorm") && (lecture.getProgress() == 0 || (lecture.getProgress() < 100 && !lecture.isFinished()))) {
                        viewHolder.scormPendingText.setVisibility(View.VISIBLE);
                        viewHolder.scormPendingIcon.setVisibility(View.VISIBLE);
                        viewHolder.scormPendingText.setText(SchooxUtils.translate("Pending"));
                        viewHolder.progressBar.setVisibility(View.INVISIBLE);
                        viewHolder.progressLabel.setVisibility(View.INVISIBLE);
                    } else {
                        // Hides the pending marker that a recycled SCORM row may still show before
                        // drawing normal progress.
                        viewHolder.scormPendingText.setVisibility(View.GONE);
                        viewHolder.scormPendingIcon.setVisibility(View.GONE);
                        viewHolder.progressLabel.setVisibility(View.VISIBLE);
                        String temp = lecture.getProgress() == 0 ? SchooxUtils.translate("No progress") + " " : SchooxUtils.translate("Progress") + ": ";
                        viewHolder.progressLabel.setText(temp);
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.progressBar.setProgress(lecture.getProgress() * 10);
                    }
                }
            } else if (steps.get(position) instanceof CourseResultItem) {
                // Exam rows: thumbnail, title, label, question count, pass, fail or pending
                // status, and a completion date in modes 1 and 4.
                final CourseResultItem exam = (CourseResultItem) steps.get(position);

                if (!(rowView.getTag() instanceof ExamViewHolder)) {
                    SchooxUtils.logDebug("wrong pool - exam!!");
                }
                // As for lectures, a wrong holder type is only logged before this cast throws and
                // the catch takes over.
                ExamViewHolder viewHolder = (ExamViewHolder) rowView.getTag();
                // A second load into this same thumbnail further down, with the exam icon as
                // placeholder, replaces this request, since Picasso keeps only one request per
                // target view.
                com.squareup.picasso.Picasso.get().load(exam.getTitle2()).fit().centerCrop().placeholder(core.schoox.DrawableIds.exam_placeholder).error(core.schoox.DrawableIds.exam_placeholder).into(viewHolder.thumbnail);
                viewHolder.title.setText(exam.getTitle());
                viewHolder.stepLabel.setText(SchooxUtils.translate("Exam") + " " + exam.getIndex());
                // Mode 1 puts " | " after the word Questions to separate it from the status; other
                // modes end with a space.
                viewHolder.questionsLabel.setText(" " + SchooxUtils.translate("Questions") + (viewMode != 1 ? " " : " | "));
                // The question count shown here comes from getScore.
                viewHolder.questionCount.setText(exam.getScore() + " ");

                String temp = "";
                // Status matching is case-insensitive; "pass" appends getComment, "fail" appends
                // getNote, and any other value shows Pending. A null status would throw and be
                // caught.
                if (exam.getStatus().equalsIgnoreCase("pass")) {
                    temp = exam.getComment() + " ";
                    viewHolder.statusText.setTextColor(Color.rgb(107, 177, 48));
                    viewHolder.statusIcon.setBackgroundResource(core.schoox.DrawableIds.ic_status_passed);
                } else if (exam.getStatus().equalsIgnoreCase("fail")) {
                    temp = exam.getNote() + " ";
                    viewHolder.statusText.setTextColor(ContextCompat.getColor(context, core.schoox.ColorIds.failed_text));
                    viewHolder.statusIcon.setBackgroundResource(core.schoox.DrawableIds.ic_status_failed);
                } else {
                    temp = SchooxUtils.translate("Pending") + " ";
                    viewHolder.statusText.setTextColor(Color.rgb(158, 11, 15));
                    viewHolder.statusIcon.setBackgroundResource(core.schoox.DrawableIds.ic_status_pending);
                }
                // Visibility is set right after this, so the VISIBLE call on the next line only
                // lasts until the mode check below.
                viewHolder.statusText.setText(temp);
                viewHolder.statusText.setVisibility(View.VISIBLE);

                // Only modes 1 and 4 show the exam's status; the other modes hide it and keep its
                // space.
                if (viewMode == 1 || viewMode == 4) {
                    viewHolder.statusText.setVisibility(View.VISIBLE);
                    viewHolder.statusIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.statusText.setVisibility(View.INVISIBLE);
                    viewHolder.statusIcon.setVisibility(View.INVISIBLE);
                }

                // icon of the exam
                com.squareup.picasso.Picasso.get().load(exam.getTitle2()).fit().centerCrop().placeholder(core.schoox.DrawableIds.exam_icon).error(core.schoox.DrawableIds.exam_icon).into(viewHolder.thumbnail);

                // The date needs mode 1 or 4, a pass or fail status, isQualified true and a
                // positive timestamp. The timestamp is in seconds, and multiplying by 1000L does
                // the math in long, so a value such as 3,000,000 becomes 3,000,000,000
                // milliseconds without overflowing int.
                if ((viewMode == 1 || viewMode == 4) && (exam.getStatus().equalsIgnoreCase("pass") || exam.getStatus().equalsIgnoreCase("fail")) && exam.isQualified() && exam.getLastUpdated() > 0) {
                    // The date is formatted as short month, two-digit day and four-digit year,
                    // after the translated word "on".
                    viewHolder.dateText.setText(SchooxUtils.translate("on") + " " +  DateUtils.formatTimestamp(exam.getLastUpdated() * 1000L, "MMM dd, yyyy"));
                    viewHolder.dateText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.dateText.setVisibility(View.INVISIBLE);
                }

            } else if (steps.get(position) instanceof CourseOptionsItem) {
                // On-the-job training rows: title, thumbnail, optional attendance date, label, and
                // an attended mark in modes 1 and 4.
                final CourseOptionsItem jt = (CourseOptionsItem) steps.get(position);

                if (!(rowView.getTag() instanceof OnTheJobViewHolder)) {
                    SchooxUtils.logDebug("wrong pool - JT!!");
                }
                OnTheJobViewHolder viewHolder = (OnTheJobViewHolder) rowView.getTag();

                // The thumbnail URL comes from getTitle3 below, while the visible title comes from
                // getTitle.
                viewHolder.title.setText(jt.getTitle());

                // An empty image address skips the load and shows the placeholder instead.
                if (!TextUtils.isEmpty(jt.getTitle3())) {
                    com.squareup.picasso.Picasso.get().load(jt.getTitle3()).fit().centerCrop().placeholder(core.schoox.DrawableIds.training_placeholder).error(core.schoox.DrawableIds.training_placeholder).into(viewHolder.thumbnail);

                } else {
                    // Cancelling first stops a load started for this view by an earlier item from
                    // finishing later and replacing the placeholder.
                    com.squareup.picasso.Picasso.get().cancelRequest(viewHolder.thumbnail);
                    viewHolder.thumbnail.setImageResource(core.schoox.DrawableIds.training_placeholder);
                }

                // A deadline of 0 or less hides the date and keeps its space.
                if (jt.getDeadline() > 0) {
                    viewHolder.attendanceDate.setVisibility(View.VISIBLE);
                    Calendar calendar = Calendar.getInstance();
                    // The deadline is in seconds; multiplying by 1000L turns it into the
                    // milliseconds Calendar expects, in long arithmetic.
                    calendar.setTimeInMillis(jt.getDeadline() * 1000L);
                    // The date is built by hand as the short month name in the device locale, the
                    // day of month, a comma and the year.
                    String date = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + calendar.get(Calendar.DAY_OF_MONTH);
                    date += ", " + calendar.get(Calendar.YEAR);
                    viewHolder.attendanceDate.setText(SchooxUtils.translate("Date of attendance") + " " + date);
                } else {
                    viewHolder.attendanceDate.setVisibility(View.INVISIBLE);
                }
                viewHolder.stepLabel.setText(SchooxUtils.translate("On the Job Training") + " " + jt.getIndex());

                // The attended mark shows only in modes 1 and 4 and only when the training is
                // attended; it is otherwise INVISIBLE, so rows keep their height.
                if (viewMode == 1 || viewMode == 4) {
                    if (jt.isAttended()) {
                        viewHolder.attendedLabel.setVisibility(View.VISIBLE);
                        viewHolder.attendedIcon.setVisibility(View.VISIBLE);
                        viewHolder.attendedLabel.setTextColor(Color.rgb(107, 177, 48));
                        viewHolder.attendedIcon.setImageResource(core.schoox.DrawableIds.ic_status_passed);
                    } else {
                        viewHolder.attendedLabel.setVisibility(View.INVISIBLE);
                        viewHolder.attendedIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    viewHolder.attendedLabel.setVisibility(View.INVISIBLE);
                    viewHolder.attendedIcon.setVisibility(View.INVISIBLE);
                }

            } else if (steps.get(position) instanceof SelectionItem) {
                // Event rows: title, label, thumbnail, and registration and attendance marks in
                // modes 1 and 4.
                final SelectionItem selection = (SelectionItem) steps.get(position);

                if (!(rowView.getTag() instanceof EventViewHolder)) {
                    SchooxUtils.logDebug("wrong pool - event!!");
                }
                EventViewHolder viewHolder = (EventViewHolder) rowView.getTag();

                // The event date view is hidden on every bind.
                viewHolder.dateText.setVisibility(View.INVISIBLE);
                viewHolder.title.setText(selection.getTitle());
                viewHolder.stepLabel.setText(SchooxUtils.translate("Event") + " " + selection.getIndex());
                // An event with a count of exactly 1 gets the single-event icon; any other count,
                // 0 included, gets the general one.
                int drawableId = selection.getCount() == 1 ? core.schoox.DrawableIds.event_icon_single : core.schoox.DrawableIds.event_icon;
                // An empty label means there is no image to load, so the icon is set directly;
                // otherwise the label is loaded as the image URL with the icon as placeholder and
                // error image.
                if (TextUtils.isEmpty(selection.getLabel())) {
                    viewHolder.thumbnail.setImageResource(drawableId);
                } else {
                    com.squareup.picasso.Picasso.get().load(selection.getLabel()).fit().centerCrop().placeholder(drawableId).error(drawableId).into(viewHolder.thumbnail);
                }
                viewHolder.registrationText.setVisibility(View.VISIBLE);
                viewHolder.registrationIcon.setVisibility(View.VISIBLE);

                // Registration and attendance marks show only in modes 1 and 4; other modes hide
                // all four views.
                if (viewMode == 1 || viewMode == 4) {
                    // isOptional false gives the "Not Registered" text with the pending colour and
                    // icon; true gives "Registered" with the passed style.
                    if (!selection.isOptional()) {
                        viewHolder.registrationText.setTextColor(Color.rgb(158, 11, 15));
                        viewHolder.registrationText.setText(SchooxUtils.translate("Not Registered"));
                        viewHolder.registrationIcon.setImageResource(core.schoox.DrawableIds.ic_status_pending);
                    } else {
                        viewHolder.registrationText.setTextColor(Color.rgb(107, 177, 48));
                        viewHolder.registrationText.setText(SchooxUtils.translate("Registered"));
                        viewHolder.registrationIcon.setImageResource(core.schoox.DrawableIds.ic_status_passed);
                    }
                    // Attendance is shown independently of registration, only when isAttended is
                    // true.
                    if (selection.isAttended()) {
                        viewHolder.attendedLabel.setVisibility(View.VISIBLE);
                        viewHolder.attendedIcon.setVisibility(View.VISIBLE);
                        viewHolder.attendedLabel.setTextColor(Color.rgb(107, 177, 48));
                        viewHolder.attendedIcon.setImageResource(core.schoox.DrawableIds.ic_status_passed);
                    } else {
                        viewHolder.attendedLabel.setVisibility(View.INVISIBLE);
                        viewHolder.attendedIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    viewHolder.registrationText.setVisibility(View.INVISIBLE);
                    viewHolder.registrationIcon.setVisibility(View.INVISIBLE);
                    viewHolder.attendedLabel.setVisibility(View.INVISIBLE);
                    viewHolder.attendedIcon.setVisibility(View.INVISIBLE);
                }

            } else if (steps.get(position) instanceof QuizSummary) {
                // Poll rows: thumbnail, title, label, question count, and a completed or pending
                // status shown in modes 1 and 4.
                final QuizSummary quiz = (QuizSummary) steps.get(position);

                // Unlike the other row types, this cast is not preceded by a logged check of the
                // tag's holder type.
                PollViewHolder viewHolder = (PollViewHolder) rowView.getTag();
                com.squareup.picasso.Picasso.get().load(quiz.getImage()).fit().centerCrop().placeholder(core.schoox.DrawableIds.poll_placeholder).error(core.schoox.DrawableIds.poll_placeholder).into(viewHolder.thumbnail);

                viewHolder.title.setText(quiz.getTitle());
                viewHolder.stepLabel.setText(SchooxUtils.translate("Poll") + " " + quiz.getIndex());
                // Same separator rule as exams: " | " only in mode 1.
                viewHolder.questionsLabel.setText(" " + SchooxUtils.translate("Questions") + (viewMode != 1 ? " " : " | "));
                viewHolder.questionCount.setText(quiz.getQuestionCount() + " ");

                String temp = "";
                // An attended poll reads "Completed - View Results" when canViewStats is true and
                // plain "Completed" otherwise; an unattended one reads Pending.
                if (quiz.isAttended()) {
                    temp = "" + (quiz.canViewStats() ? (SchooxUtils.translate("Completed - View Results") + " ") : (SchooxUtils.translate("Completed") + " "));
                    viewHolder.statusText.setTextColor(Color.rgb(107, 177, 48));
                    viewHolder.statusIcon.setImageResource(core.schoox.DrawableIds.ic_status_passed);
                } else {
                    temp = SchooxUtils.translate("Pending") + " ";
                    viewHolder.statusText.setTextColor(Color.rgb(158, 11, 15));
                    viewHolder.statusIcon.setImageResource(core.schoox.DrawableIds.ic_status_pending);
                }
                // Modes 1 and 4 show the question count and status; other modes hide all four
                // views and keep their space.
                if (viewMode == 1 || viewMode == 4) {
                    viewHolder.questionsLabel.setVisibility(View.VISIBLE);
                    viewHolder.questionCount.setVisibility(View.VISIBLE);
                    viewHolder.statusText.setVisibility(View.VISIBLE);
                    viewHolder.statusIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.questionsLabel.setVisibility(View.INVISIBLE);
                    viewHolder.questionCount.setVisibility(View.INVISIBLE);
                    viewHolder.statusText.setVisibility(View.INVISIBLE);
                    viewHolder.statusIcon.setVisibility(View.INVISIBLE);
                }

                // The text is set after the visibility change; it is filled even when hidden, so
                // it is ready if the mode changes.
                viewHolder.statusText.setText(temp);

            } else if (steps.get(position) instanceof CourseLessonItem) {
                // Vignette rows use the exam holder but show the vignette type in place of a
                // question count, and date the best attempt.
                final CourseLessonItem vignette = (CourseLessonItem) steps.get(position);

                if (!(rowView.getTag() instanceof ExamViewHolder)) {
                    SchooxUtils.logDebug("wrong pool - vignette!!");
                }
                ExamViewHolder viewHolder = (ExamViewHolder) rowView.getTag();
                // As with exams, the later load with the vignette icon as placeholder replaces
                // this request for the same thumbnail.
                com.squareup.picasso.Picasso.get().load(vignette.getImage()).fit().centerCrop().placeholder(core.schoox.DrawableIds.exam_placeholder).error(core.schoox.DrawableIds.exam_placeholder).into(viewHolder.thumbnail);
                viewHolder.title.setText(vignette.getTitle());
                viewHolder.stepLabel.setText(SchooxUtils.translate("Vignette") + " " + vignette.getIndex());
                // "practice" is matched exactly and case-sensitively, and any other type, null
                // included, reads "Final Exam"; the " | " separator needs mode 1 and isSeeScore.
                viewHolder.questionsLabel.setText(" " + SchooxUtils.translate("practice".equals(vignette.getVignetteType()) ? "Practice" : "Final Exam") + (viewMode == 1 && vignette.isSeeScore() ? " | " : " "));
                // Cleared on every bind so a recycled exam row's count does not remain on a
                // vignette row.
                viewHolder.questionCount.setText("");

                String temp = "";
                // Case-insensitive "passed" and "pending" get their own styles; every other value
                // shows Failed, and a null value would throw and be caught.
                if (vignette.getProgress2().equalsIgnoreCase("passed")) {
                    temp = SchooxUtils.translate("Passed") + " ";
                    viewHolder.statusText.setTextColor(Color.rgb(107, 177, 48));
                    viewHolder.statusIcon.setBackgroundResource(core.schoox.DrawableIds.ic_status_passed);
                } else if (vignette.getProgress2().equalsIgnoreCase("pending")) {
                    temp = SchooxUtils.translate("Pending") + " ";
                    viewHolder.statusText.setTextColor(Color.rgb(158, 11, 15));
                    viewHolder.statusIcon.setBackgroundResource(core.schoox.DrawableIds.ic_status_pending);
                } else {
                    temp = SchooxUtils.translate("Failed") + " ";
                    viewHolder.statusText.setTextColor(ContextCompat.getColor(context, core.schoox.ColorIds.failed_text));
                    viewHolder.statusIcon.setBackgroundResource(core.schoox.DrawableIds.ic_status_failed);
                }
                // As for exams, the mode check below decides the final visibility of the status
                // text and icon.
                viewHolder.statusText.setText(temp);
                viewHolder.statusText.setVisibility(View.VISIBLE);

                // Only modes 1 and 4 show the vignette's status.
                if (viewMode == 1 || viewMode == 4) {
                    viewHolder.statusText.setVisibility(View.VISIBLE);
                    viewHolder.statusIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.statusText.setVisibility(View.INVISIBLE);
                    viewHolder.statusIcon.setVisibility(View.INVISIBLE);
                }

                // This load replaces the earlier one into the same view, so the vignette icon is
                // the placeholder and error image that actually shows.
                com.squareup.picasso.Picasso.get().load(vignette.getImage()).fit().centerCrop().placeholder(core.schoox.DrawableIds.vignette_icon).error(core.schoox.DrawableIds.vignette_icon).into(viewHolder.thumbnail);

                // The date shows for mode 1 or 4, a passed or failed result, isSeeScore true and a
                // positive best-attempt timestamp in seconds; a pending vignette never shows a
                // date.
                if ((viewMode == 1 || viewMode == 4) && (vignette.getProgress2().equalsIgnoreCase("passed") || vignette.getProgress2().equalsIgnoreCase("failed")) && vignette.isSeeScore() && vignette.getBestAttemptDate() > 0) {
                    viewHolder.dateText.setText(SchooxUtils.translate("on") + " " +  DateUtils.formatTimestamp(vignette.getBestAttemptDate() * 1000L, "MMM dd, yyyy"));
                    viewHolder.dateText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.dateText.setVisibility(View.INVISIBLE);
                }

            }
            // Returned from inside the try for the normal path; the return after the catch covers
            // failures.
            return rowView;

        } catch (Exception e) {
            // The error is only logged, and the row built so far is returned as it stands.
            SchooxUtils.logError(e);
        }

        return rowView;
    }

    /**
     * Caches the poll row's views; statusText here points to the status_label id, unlike the exam
     * holder, whose statusText uses status_text.
     */
    private static class PollViewHolder {
        protected RelativeLayout container;

        public ImageView thumbnail;
        private TextView stepLabel;
        public TextView title;
        private TextView questionCount;
        private TextView questionsLabel;
        public TextView statusText;
        private ImageView statusIcon;
    }

    /**
     * Caches the event row's views; dateText holds the attendance_date view, which event binds
     * always hide.
     */
    private static class EventViewHolder {
        protected RelativeLayout container;

        protected TextView dateText;
        private TextView title;
        private TextView stepLabel;
        protected ImageView thumbnail;
        public TextView registrationText;
        private ImageView registrationIcon;
        public TextView attendedLabel;
        private ImageView attendedIcon;
    }

    /**
     * Caches the on-the-job training row's views, with the title taken from the item_title id.
     */
    private static class OnTheJobViewHolder {
        protected RelativeLayout container;

        protected TextView title;
        protected TextView attendanceDate;
        public TextView attendedLabel;
        private TextView stepLabel;
        private ImageView attendedIcon;
        private ImageView thumbnail;
    }

    /**
     * Shared by exam and vignette rows, which both inflate the exam layout.
     */
    private static class ExamViewHolder {
        protected RelativeLayout container;

        protected TextView title;
        private TextView statusText;
        private TextView questionCount;
        private TextView questionsLabel;
        private ImageView statusIcon;
        private TextView stepLabel;
        public ImageView thumbnail;
        public TextView dateText;
    }

    /**
     * Caches a lecture row's views; scoreText and scoreIcon point to the status_text and
     * status_icon ids inside the score container.
     */
    private static class LectureViewHolder {
        protected RelativeLayout container;
        private RelativeLayout statusContainer;

        private TextView stepLabel;
        protected TextView priceText;
        private TextView dateText;
        private TextView scormPendingText;
        protected TextView offlineLabel;
        private ImageView typeIcon;
        private RoundedImageView12 thumbnail;
        protected TextView title;
        protected ProgressBar progressBar;
        private TextView progressLabel;
        private ImageView scormPendingIcon;

        private RelativeLayout supplementalContainer;
        private RelativeLayout scoreContainer;
        private ImageView scoreIcon;
        private TextView scoreLabel;
        private TextView supplementalTitle;
        private TextView supplementalCount;
        private TextView scoreText;
    }

    /**
     * Stores the value only; getView does not read pinned.
     */
    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * Takes effect on the next bind through the background rule.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Changes which status views the next bind shows; statuses already drawn stay until their rows
     * are bound again.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * Read by the background rule together with highlighted on the next bind.
     */
    public void setGated(boolean gated) {
        this.gated = gated;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes to that list show up in
     * getCount and getView.
     */
    public void setSteps(ArrayList<StepItem> steps) {
        this.steps = steps;
    }

    /**
     * One listener is shared by all supplemental containers; it finds the lecture through the
     * tapped view's tag rather than a position.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is set only on lecture rows that have supplemental items, so the cast always
            // finds a LessonDetails there.
            LessonDetails lecture = (LessonDetails) view.getTag();
            listener.onLectureClick(lecture);
        }
    };

}
