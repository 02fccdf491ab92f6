/*
 * Shows the detail screen of one curriculum: a header with image, progress bar, title and
 * category, a collapsible details section, a prerequisites banner and a list of steps. onCreate
 * reads the header text from the arguments, onCreateView finds the views and leaves only the
 * loading bar showing, and onActivityCreated requires the host to implement
 * OnCustomMenuClickListener, draws the header and sets up the list. The host then calls
 * setCurriculum with loaded data; this needs the views to exist. setCurriculum redraws the header,
 * fills in the details, builds a CurriculumGroupAdapter over the steps and sets the banner, which
 * tells the adapter through setPrerequisitesMet whether steps may be opened. The adapter's
 * constructor call casts the host to CurriculumCourseListener and SchooxActivity, so the host must
 * be both.
 */
package core.schoox.curricula;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.course_card.QuizSummary;
import core.schoox.course_card.SelectionItem;
import core.schoox.Course;
import core.schoox.prerequisites.Activity_Prerequisites;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

/**
 * The adapter calls back into this fragment through the load-more and group-expand interfaces.
 */
public class CurriculumDetailFragment2 extends CategoryFragment implements LoadMoreListView.LoadMoreListener, CurriculumGroupAdapter.GroupExpandListener {

    private final String className = CurriculumDetailFragment2.class.getCanonicalName();
    private TextView titleText;
    private ImageView imageView;
    private ProgressBar imageProgress;
    private TextView categoryText;
    private ProgressBar loadingBar;
    /**
     * Starts true and resetAdapter sets it to true again; nothing in this class sets it to false,
     * so onLoadMore always ends the adapter's loading state once an adapter exists.
     */
    private boolean pendingLoad = true;
    private CurriculumGroupAdapter stepsAdapter;
    private RecyclerView stepsList;
    /**
     * Points at this fragment from onCreateView on, and setCurriculum hands it to the adapter; it
     * is null before the view is created.
     */
    private CurriculumDetailFragment2 fragment;
    private String imageUrl;
    /**
     * A whole-number percentage; the arguments do not carry it, so the first header draw shows an
     * empty bar until setCurriculum supplies the real value.
     */
    private int progress = 0;
    private String title;
    private String category;

    @Override
    public void onGroupOpened(int position) {
        // The offset is in pixels, so the opened group lands 20 px below the top of the list;
        // layoutManager only exists after onActivityCreated.
        layoutManager.scrollToPositionWithOffset(position, 20);
    }

    private LinearLayoutManager layoutManager;
    private Button retryButton;
    private RelativeLayout prerequisitesBanner;
    private RelativeLayout detailsContainer;
    private RelativeLayout expandableSection;
    private TextView bannerTitle;
    private TextView bannerSubtitle;
    private TextView detailsLabel;
    private TextView authorText;
    private TextView descriptionLabel;
    private TextView descriptionText;
    private RelativeLayout courseCountRow;
    private TextView courseCountText;
    private RelativeLayout stepCountRow;
    private TextView stepCountText;
    private RelativeLayout sessionCountRow;
    private TextView sessionCountText;
    private RelativeLayout extraRow;
    private TextView typeText;
    private ImageView bannerIconLeft;
    private ImageView bannerIconRight;
    private ImageView statusIcon;
    private TextView statusText;
    private ImageView expandArrow;
    private RelativeLayout expandRow;
    private ImageView expandIcon;
    private FrameLayout menuButton;
    private TextView dateText;
    private ImageView dateIcon;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fails fast with a RuntimeException when the host cannot receive menu clicks, rather than
        // failing later when the menu button is tapped.
        if (getActivity() instanceof CurriculumDetailFragment2.OnCustomMenuClickListener) {
            menuClickListener = (CurriculumDetailFragment2.OnCustomMenuClickListener) getActivity();
        } else {
            throw new RuntimeException(getActivity().toString() + " must implement OnCustomMenuClickListener");
        }
        // Draws the header from the argument values so the screen shows a title and image while
        // the full data is still loading.
        bindHeader(getActivity());
        // 6 dp is converted to pixels for the current screen density; the decoration puts twice
        // that above the first item.
        stepsList.addItemDecoration(new CurriculumDetailFragment2.ItemSpacingDecoration(SchooxUtils.dpToPxForContext(getActivity(), 6)));
        // Kept in a field because onGroupOpened scrolls through it.
        layoutManager = new LinearLayoutManager(getActivity());
        stepsList.setLayoutManager(layoutManager);
    }

    private String durationText;
    private CurriculumDetailFragment2.OnCustomMenuClickListener menuClickListener;

    /**
     * Only the loading bar is shown; the header, details and retry button keep whatever state they
     * had.
     */
    public void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        stepsList.setVisibility(View.GONE);
        prerequisitesBanner.setVisibility(View.GONE);
    }

    @Override
    public void onLoadMore() {
        if (pendingLoad) {
            stepsAdapter.finishLoading();
        }
    }

    /**
     * Called just after a new adapter is set, so the adapter starts with load-more paused and the
     * next onLoadMore ends its loading state.
     */
    private void resetAdapter() {
        pendingLoad = true;
        stepsAdapter.pauseLoadMore();
    }

    private void bindHeader(Activity activity) {
        // With a maximum of 1000 and the percentage multiplied by 10, a progress of 37 fills 370
        // of 1000.
        imageProgress.setMax(1000);
        imageProgress.setProgress(progress * 10);
        // When the URL is empty or null the image view keeps what it already shows; fit() sizes
        // the load to the view's measured size, and the placeholder covers both loading and
        // failure.
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.get()
                    .load(imageUrl)
                    .fit()
                    .placeholder(DrawableIds.placeholder_image)
                    .error(DrawableIds.placeholder_image)
                    .into(imageView);
        }
        titleText.setText(title);
        categoryText.setText(category);
    }

    private void bindCurriculumInfo(Curriculum curriculum) {
        int seconds = curriculum.getDurationSeconds();
        statusText.setText(StringUtils.formatDuration(seconds));
        statusText.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.VISIBLE);

        // String concatenation turns a null author into the text "null" after the translated
        // prefix.
        authorText.setText(SchooxUtils.translate("by") + " " + curriculum.getAuthor());

        // The row is hidden for a count of 0, but its text is still set so it is right if the row
        // shows later.
        courseCountRow.setVisibility(curriculum.getCourseCount() == 0 ? View.GONE : View.VISIBLE);
        courseCountText.setText(String.valueOf(curriculum.getCourseCount()));

        // Both counts come from the first unfinished step only, not from the whole curriculum:
        // type 0 fills the step-count row and type 1 the session-count row.
        int stepCount = countCoursesOfType(curriculum, 0);
        stepCountRow.setVisibility(stepCount == 0 ? View.GONE : View.VISIBLE);
        stepCountText.setText(String.valueOf(stepCount));

        int sessionCount = countCoursesOfType(curriculum, 1);
        sessionCountRow.setVisibility(sessionCount == 0 ? View.GONE : View.VISIBLE);
        sessionCountText.setText(String.valueOf(sessionCount));

        // 0 selects the multi-course label and any other settings value the multi-language one.
        typeText.setText(SchooxUtils.translate(
                curriculum.getSettings() == 0 ? "Multi - course" : "Multi - language"
        ));

        // The description is treated as HTML with clickable links rather than plain text.
        SchooxUtils.setHtmlTextLinked(descriptionText, curriculum.getDescription());

        // Date Display
        dateIcon.setVisibility(View.GONE);
        // Both are hidden first so a later bind without a due date and without the required flag
        // does not leave the previous date showing.
        dateText.setVisibility(View.GONE);
        // A due date takes priority over the required flag: a required curriculum with a due date
        // shows the date, with the favourite icon when it is a favourite, and the required label
        // only appears when there is no due date.
        if (curriculum.getDueDate() > 0) {
            // Seconds are cast to long and then turned into milliseconds before formatting, for
            // example 1700000000 becomes 1700000000000.
            dateText.setText(SchooxUtils.formatTimestamp((long) curriculum.getDueDate() * 1000, "MMM d, yyyy"));
            dateIcon.setImageDrawable(
                    ContextCompat.getDrawable(getContext(), curriculum.isFavorite() ? DrawableIds.ic_due_date_favorite : DrawableIds.ic_due_date)
            );
            dateIcon.setVisibility(View.VISIBLE);
            dateText.setVisibility(View.VISIBLE);
        } else if (curriculum.isRequired()) {
            dateText.setText(SchooxUtils.translate("Required"));
            dateIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.ic_required));
            dateIcon.setVisibility(View.VISIBLE);
            dateText.setVisibility(View.VISIBLE);
        }

    }


    /**
     * The bundle supplies the "image", "title", "category" and "time" strings that onCreate reads.
     */
    public static CurriculumDetailFragment2 newInstance(Bundle bundle) {
        CurriculumDetailFragment2 fragment = new CurriculumDetailFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Must run after onCreateView, since it writes straight into the views, and while the fragment
     * is attached, since it uses getActivity for the broadcast and the casts.
     */
    public void setCurriculum(Curriculum curriculum) {
        loadingBar.setVisibility(View.GONE);
        imageUrl = curriculum.getImageUrl();
        title = curriculum.getTitle();
        category = curriculum.getCategoryName();
        // The cast truncates, so a progress of 99.9 is drawn as 99.
        progress = (int) curriculum.getProgress();
        trainingPlanId = curriculum.getCurriculumId();
        prerequisitesMet = curriculum.isLocked();
        hasPrerequisites = curriculum.hasPrerequisites();
        downloadable = curriculum.isDownloadable();
        mandatory = curriculum.isMandatory();
        dataLoaded = true;
        // Sends the curriculum id and its float progress over the app-local broadcast manager, so
        // other screens listening for "updateCurriculaProgress" can update their own progress
        // display.
        LocalBroadcastManager.getInstance(getActivity())
                .sendBroadcast(new Intent("updateCurriculaProgress").putExtra("curriculumId", curriculum.getCurriculumId()).putExtra("curriculumProgress", curriculum.getProgress()));
        bindHeader(getActivity());
        bindCurriculumInfo(curriculum);
        boolean show = false;
        // With no steps only the retry button appears; no adapter is built and the banner is not
        // updated, so stepsAdapter keeps its earlier value, null on the first call.
        if (curriculum.getSteps().isEmpty()) {
            retryButton.setVisibility(View.VISIBLE);
        } else {
            stepsList.setVisibility(View.VISIBLE);
            // The casts throw ClassCastException unless the host activity implements
            // CurriculumCourseListener and is a SchooxActivity.
            stepsAdapter = new CurriculumGroupAdapter(stepsList, curriculum.getSteps(), curriculum, 0,
                    (Application_Schoox) getActivity().getApplication(), fragment, (CurriculumCourseListener) getActivity(), (SchooxActivity) getActivity(), fragment);
            stepsList.setAdapter(stepsAdapter);
            resetAdapter();
            // Has to come after the adapter is created, because both banner paths call
            // stepsAdapter.setPrerequisitesMet.
            updatePrerequisiteVisibility();
        }

        // The menu button and expand icon appear only when the curriculum is completed, started or
        // set to auto-advance; otherwise both are hidden.
        if (curriculum.isCompleted() || curriculum.isStarted() || curriculum.isAutoAdvance()) {
            show = true;
        }
        expandIcon.setVisibility(show ? View.VISIBLE : View.GONE);
        menuButton.setVisibility(show ? View.VISIBLE : View.GONE);
        // A new listener replaces the old one on every call; the null check covers taps after
        // onDetach has cleared the host listener.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuClickListener != null) {
                    menuClickListener.onCustomMenuClick();
                }

            }
        });
    }

    /**
     * Counts the courses of the given type in the first unfinished step. If every step is finished,
     * or the list is empty, it counts an empty new step and returns 0. It also returns 0 when
     * steps are not available.
     */
    private int countCoursesOfType(Curriculum curriculum, int type) {
        int count = 0;
        if (curriculum.isStepsAvailable()) {
            CurriculumStep currentStep = new CurriculumStep();
            // The search stops at the first unfinished step in list order, which is the current
            // step.
            for (CurriculumStep step : curriculum.getSteps()) {
                if (!step.isFinished()) {
                    currentStep = step;
                    break;
                }
            }
            // For example, if the current step's courses have types 0, 1 and 0, asking for type 0
            // returns 2 and asking for type 1 returns 1.
            for (SelectionItem item : currentStep.getCourses()) {
                if (item.getType() == type) count++;
            }
        }
        return count;
    }


    /**
     * Gives every item a bottom gap and gives the first item an extra top gap of twice that size,
     * so with 6 dp the list starts 12 dp down and items are 6 dp apart.
     */
    private class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        private ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // An item being removed can report RecyclerView.NO_POSITION (-1), which falls into the
            // non-first branch and gets only the bottom gap.
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.top = spacing * 2;
                outRect.bottom = spacing;
            } else {
                outRect.bottom = spacing;
            }
        }
    }

    /**
     * The host activity must implement this; setCurriculum casts it when building the adapter.
     */
    public interface CurriculumCourseListener {

        void onCourseCardSelected(QuizSummary card);

        void onSessionSelected(Course session);

        void onSessionAction(Course course);

        void onCourseSelected(SelectionItem item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the header fields stay null, and the text views show empty text when
        // they are drawn.
        if (getArguments() != null) {
            imageUrl = getArguments().getString("image");
            title = getArguments().getString("title");
            category = getArguments().getString("category");
            durationText = getArguments().getString("time");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        fragment = this;
        View view = inflater.inflate(LayoutIds.curriculum_detail_fragment, container, false);
        stepsList = view.findViewById(ViewIds.steps_list);
        // Starting state until setCurriculum runs: the list is hidden, the loading bar is visible
        // and the retry button is hidden.
        stepsList.setVisibility(View.GONE);
        imageProgress = view.findViewById(ViewIds.image_progress);
        loadingBar = view.findViewById(ViewIds.loading_bar);
        loadingBar.setVisibility(View.VISIBLE);
        retryButton = view.findViewById(ViewIds.retry_button);
        retryButton.setVisibility(View.GONE);

        imageView = view.findViewById(ViewIds.curriculum_image);
        titleText = view.findViewById(ViewIds.title_text);
        titleText.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        categoryText = view.findViewById(ViewIds.category_text);
        categoryText.setTypeface(SchooxUtils.typeface, Typeface.BOLD);

        prerequisitesBanner = view.findViewById(ViewIds.prerequisites_banner);
        bannerTitle = view.findViewById(ViewIds.banner_title);
        bannerSubtitle = view.findViewById(ViewIds.banner_subtitle);
        bannerIconLeft = view.findViewById(ViewIds.banner_icon_left);
        bannerIconRight = view.findViewById(ViewIds.banner_icon_right);
        // The field listener is created when the fragment is constructed, so it already exists
        // when the view is built here.
        prerequisitesBanner.setOnClickListener(prerequisitesClickListener);

        detailsContainer = view.findViewById(ViewIds.details_container);
        expandRow = view.findViewById(ViewIds.expand_row);
        expandableSection = view.findViewById(ViewIds.expandable_section);
        courseCountRow = view.findViewById(ViewIds.course_count_row);
        stepCountRow = view.findViewById(ViewIds.step_count_row);
        sessionCountRow = view.findViewById(ViewIds.session_count_row);
        extraRow = view.findViewById(ViewIds.extra_row);
        detailsLabel = view.findViewById(ViewIds.details_label);
        detailsLabel.setText(SchooxUtils.translate("Details:"));

        authorText = view.findViewById(ViewIds.author_text);
        courseCountText = view.findViewById(ViewIds.course_count_text);
        stepCountText = view.findViewById(ViewIds.step_count_text);
        sessionCountText = view.findViewById(ViewIds.session_count_text);
        typeText = view.findViewById(ViewIds.type_text);
        descriptionLabel = view.findViewById(ViewIds.description_label);
        descriptionLabel.setText(SchooxUtils.translate("Description:"));

        descriptionText = view.findViewById(ViewIds.description_text);
        statusIcon = view.findViewById(ViewIds.status_icon);
        statusText = view.findViewById(ViewIds.status_text);
        expandArrow = view.findViewById(ViewIds.expand_arrow);
        expandRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps are ignored while the loading bar is visible, so the details cannot be
                // opened before data has arrived.
                if (loadingBar.getVisibility()==View.GONE) {
                    RotateAnimation rotate;

                        // The direction is read from the section's visibility before it is toggled
                        // below: an open section turns the arrow from 180 to 360 degrees, a closed
                        // one from 0 to 180, about the arrow's centre.
                        rotate = new RotateAnimation(
                                expandableSection.getVisibility() == View.VISIBLE ? 180f : 0f,
                                expandableSection.getVisibility() == View.VISIBLE ? 360f : 180f,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f
                        );

                    rotate.setDuration(200);
                    // Keeps the arrow at its final angle after the 200 ms animation instead of
                    // snapping back.
                    rotate.setFillAfter(true);
                    expandArrow.startAnimation(rotate);
                    expandableSection.setVisibility(expandableSection.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }

            }
        });

        expandIcon = view.findViewById(ViewIds.expand_icon);

        menuButton = view.findViewById(ViewIds.menu_button);

        dateIcon = view.findViewById(ViewIds.date_icon);
        dateText = view.findViewById(ViewIds.date_text);

        return view;
    }

    private boolean mandatory;
    private boolean downloadable;
    /**
     * Holds the curriculum id, which the prerequisites click sends as "tpId".
     */
    private int trainingPlanId;
    private boolean dataLoaded;
    private boolean prerequisitesMet;
    private boolean hasPrerequisites;

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host reference so the menu click handler does nothing once the fragment is
        // detached.
        this.menuClickListener = null;
    }

    public interface OnCustomMenuClickListener {
        void onCustomMenuClick();
    }

    /**
     * Without prerequisites the banner is hidden and the adapter is told prerequisites are met, so
     * steps are not blocked.
     */
    private void updatePrerequisiteVisibility() {
        if (hasPrerequisites) {
            prerequisitesBanner.setVisibility(View.VISIBLE);
            updatePrerequisiteBanner();

        } else {
            prerequisitesBanner.setVisibility(View.GONE);
            stepsAdapter.setPrerequisitesMet(true);
        }
    }

    private void updatePrerequisiteBanner() {
        bannerTitle.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        bannerSubtitle.setTypeface(SchooxUtils.typeface, Typeface.ITALIC);
        // In the met branch the whole banner ends up hidden, even though
        // updatePrerequisiteVisibility has just shown it; the colours, icon and text below are set
        // on the hidden view.
        if (prerequisitesMet) {
            prerequisitesBanner.setVisibility(View.GONE);
            bannerSubtitle.setVisibility(View.GONE);

            prerequisitesBanner.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.prerequisites_done_background));
            bannerIconLeft.setVisibility(View.GONE);
            bannerIconRight.setImageDrawable(ContextCompat.getDrawable(getActivity(), DrawableIds.ic_prerequisites_done));
            bannerIconRight.setVisibility(View.GONE);

            String label = SchooxUtils.translate("All prerequisites are completed!");
            bannerTitle.setText(label);
            bannerTitle.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.prerequisites_done_text));
            // Both branches pass their result to the adapter, which uses it to decide whether
            // steps are available.
            stepsAdapter.setPrerequisitesMet(true);
        } else {
            bannerSubtitle.setVisibility(View.VISIBLE);
            bannerIconLeft.setVisibility(View.VISIBLE);
            bannerIconRight.setVisibility(View.VISIBLE);
            bannerIconRight.setImageDrawable(ContextCompat.getDrawable(getActivity(), DrawableIds.ic_prerequisites_pending));

            prerequisitesBanner.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.prerequisites_pending_background));
            bannerTitle.setText(SchooxUtils.translate("Prerequisites"));
            bannerTitle.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.prerequisites_pending_text));
            bannerSubtitle.setText(SchooxUtils.translate("Steps will be available after you complete prerequisites"));
            stepsAdapter.setPrerequisitesMet(false);
        }
    }

    private View.OnClickListener prerequisitesClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The click is ignored only when prerequisites exist and are met; in every other case
            // it opens the prerequisites screen.
            if (hasPrerequisites && prerequisitesMet) {
                return;
            }
            Intent intent = new Intent(getActivity(), Activity_Prerequisites.class);
            Bundle args = new Bundle();
            args.putInt("mode", 2);
            // The academy id comes from the host activity's session, so this chain needs a session
            // with an academy.
            args.putInt("academyId", getSchooxActivity().getSession().getAcademy().getId());
            args.putInt("tpId", trainingPlanId);
            intent.putExtras(args);
            startActivity(intent);
        }
    };

}
