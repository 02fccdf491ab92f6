/*
 * Shows one curriculum's detail screen: a header with image, title and category, a collapsible
 * details panel, a prerequisites banner and a step list driven by CurriculumGroupAdapter. onCreate
 * reads provisional header values from the arguments, onCreateView binds the views and shows a
 * spinner, and onActivityCreated requires the host activity to implement OnEnrollListener and
 * OnCustomMenuClickListener and installs the list's layout manager. setupCurriculum is then called
 * with the loaded curriculum. It replaces the header values, fills the details, builds the adapter
 * when there are steps, and broadcasts the curriculum's progress. Methods that touch the adapter
 * only work after setupCurriculum has created it.
 */
package core.schoox.curricula;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.course_card.SelectionItem;
import core.schoox.prerequisites.Activity_Prerequisites;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

/**
 * The fragment passes itself to the adapter through thisFragment, so that the adapter can reach it
 * through the load-more and group-expand callbacks.
 */
public class CurriculumDetailFragment extends CategoryFragment implements LoadMoreListView.LoadMoreListener, CurriculumGroupAdapter.GroupExpandListener {

    private OnEnrollListener enrollListener;
    private Button enrollButton;
    private ImageView img;
    private RelativeLayout layEnroll;
    private TextView title;
    private TextView category;
    private RecyclerView ListOfCourses;
    private ProgressBar loadSteps;
    private Button btnNoCourses;
    private RelativeLayout layContent;
    private CurriculumGroupAdapter adapter;
    /**
     * This starts true and is set true again by resetSteps; onLoadMore reads it.
     */
    private boolean resetStepData = true;
    private int curriculumId;
    private String imageUrl;
    private String curriculumTitle;
    private String curriculumCategory;
    private int progress = 0;
    private boolean isCompleted;
    private ImageView statusIcon;
    private FrameLayout tapedContainer;
    private LinearLayoutManager llm;
    /**
     * has_prerequisites comes from the curriculum's lock state, and prerequisitesDone from its own
     * flag; together they decide the banner and the adapter's gating.
     */
    private boolean prerequisitesDone;
    private RelativeLayout layPrerequisites;
    private TextView tvPrerequisitesTitle;
    private TextView tvPrerequisitesSubtitle;
    private ImageView ivPrerequisitesArrow;
    private ImageView ivPrerequisitesImg;
    private boolean has_prerequisites;
    private CurriculumDetailFragment thisFragment;
    private TextView txtDueDate;
    private TextView txtTimeToComplete, txtDetails, txtDescriptionTitle, txtDescription, txtCourses, txtRequired, txtOptional, txtCreatedBy, txtCreator;
    private RelativeLayout layDetails;
    private OnCustomMenuClickListener menuListener;
    private ImageView ivGoMenu;
    private RelativeLayout layDationWithMandatory;
    private RelativeLayout layTTC;
    private RelativeLayout layCourses;
    private RelativeLayout layRequiredCourses;
    private RelativeLayout layOptionalCourses;
    private boolean isMandatory;
    private ImageView ivDueDate, ivArrow;


    /**
     * This opens the prerequisites screen in mode 2 with the academy id and the curriculum id
     * under "tpId". It is skipped only when the curriculum has prerequisites and all of them are
     * done.
     */
    private View.OnClickListener prerequisitesOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (!has_prerequisites || !prerequisitesDone) {
                Intent intent = new Intent(getActivity(), Activity_Prerequisites.class);
                Bundle bundle = new Bundle();
                bundle.putInt("mode", 2);
                bundle.putInt("academyId", getApplicationSchoox().getAcademy().getId());
                bundle.putInt("tpId", curriculumId);

                intent.putExtras(bundle);
                startActivity(intent);

            }

        }
    };

    /**
     * The adapter must already exist; this is called only right after setupCurriculum creates it.
     */
    private void resetSteps() {
        resetStepData = true;
        adapter.pauseLoadMore();
    }

    /**
     * The application of the hosting activity; the fragment must be attached.
     */
    private Application_Schoox getApplicationSchoox() {
        // requireActivity throws if the fragment is not attached, so this is only valid between
        // attach and detach.
        return (Application_Schoox) requireActivity().getApplication();
    }

    /**
     * This is called once from onActivityCreated with the argument values and again from
     * setupCurriculum with the loaded values. The placeholder covers both the loading and the
     * failure state. The enroll click checks for null because onDetach clears the listener.
     */
    private void setHeader(Activity c) {

        Picasso.get()
                .load(imageUrl)
                .fit()
                .placeholder(DrawableIds.ic_curriculum_placeholder)
                .error(DrawableIds.ic_curriculum_placeholder)
                .into(img);

        title.setText(curriculumTitle);
        category.setText(curriculumCategory);

        enrollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (enrollListener != null) {
                    enrollListener.onEnrollPressed(view);
                }
            }
        });
    }

    /**
     * Fills the details panel from the loaded curriculum. A zero or negative duration makes the
     * duration and its icon INVISIBLE, so the row keeps its space.
     */
    private void setDetails(Curriculum curriculum) {

        txtCreator.setText(SchooxUtils.translate("by") + " " + curriculum.getAuthor());

        if (curriculum.getDurationSeconds() > 0) {
            txtTimeToComplete.setVisibility(View.VISIBLE);
            ivArrow.setVisibility(View.VISIBLE);
            txtTimeToComplete.setText(StringUtils.formatDuration(curriculum.getDurationSeconds()));
        } else {
            txtTimeToComplete.setVisibility(View.INVISIBLE);
            ivArrow.setVisibility(View.INVISIBLE);
        }

        layCourses.setVisibility(curriculum.getCourseCount() == 0 ? View.GONE : View.VISIBLE);
        txtCourses.setText(String.valueOf(curriculum.getCourseCount()));

        // Course type 0 feeds the required row and type 1 feeds the optional row; a count of zero
        // hides its row.
        int required = countCourses(curriculum, 0);
        layRequiredCourses.setVisibility(required == 0 ? View.GONE : View.VISIBLE);
        txtRequired.setText(String.valueOf(required));

        int optional = countCourses(curriculum, 1);
        layOptionalCourses.setVisibility(optional == 0 ? View.GONE : View.VISIBLE);
        txtOptional.setText(String.valueOf(optional));

        // A settings value of 0 is labelled multi-course, and any other value is labelled
        // multi-language.
        txtCreatedBy.setText(SchooxUtils.translate(curriculum.getSettings() == 0 ? "Multi - course" : "Multi - language"));

        SchooxUtils.setHtmlTextLinked(txtDescription, curriculum.getDescription());

        // Both due-date views are hidden first, so they stay hidden when there is neither a due
        // date nor a required flag.
        ivDueDate.setVisibility(View.GONE);
        txtDueDate.setVisibility(View.GONE);

        if (curriculum.getDueDate() > 0) {

            // The due date is in seconds. The cast to long happens before multiplying by 1000,
            // because a value such as 1,700,000,000 times 1000 would overflow an int.
            txtDueDate.setText(SchooxUtils.formatTimestamp((long) curriculum.getDueDate() * 1000, "MMM d, yyyy"));
            ivDueDate.setImageDrawable(curriculum.isOverdue() ? ContextCompat.getDrawable(getContext(), DrawableIds.ic_due_date_overdue)
                    : ContextCompat.getDrawable(getContext(), DrawableIds.ic_due_date));
            ivDueDate.setVisibility(View.VISIBLE);
            txtDueDate.setVisibility(View.VISIBLE);

        } else if (curriculum.isRequired()) {

            txtDueDate.setText(SchooxUtils.translate("Required"));
            ivDueDate.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.ic_required));
            ivDueDate.setVisibility(View.VISIBLE);
            txtDueDate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onCreate expects the bundle to carry "image", "title" and "category" strings.
     */
    public static CurriculumDetailFragment newInstance(Bundle bundle) {

        CurriculumDetailFragment fragment = new CurriculumDetailFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    // Counts the courses of the given kind in the last unfinished step
    private int countCourses(Curriculum curriculum, int courseType) {
        // For example, with steps A (finished), B (unfinished) and C (unfinished), the loop leaves
        // prevStep at C, and only C's courses are counted. Nothing is counted when steps are not
        // available.
        int count = 0;

        if (curriculum.isStepsAvailable()) {
            CurriculumStep prevStep = new CurriculumStep();
            for (CurriculumStep step : curriculum.getSteps()) {
                if (!step.isFinished())
                    prevStep = step;
            }

            for (SelectionItem item : prevStep.getCourses()) {
                if (item.getCount() == courseType)
                    count++;
            }
        }

        return count;
    }

    /**
     * The adapter's prerequisites gate always follows prerequisitesDone here.
     */
    private void updatePrerequisites() {
        tvPrerequisitesTitle.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        tvPrerequisitesSubtitle.setTypeface(SchooxUtils.typeface, Typeface.ITALIC);

        if (prerequisitesDone) {
            // When prerequisites are done the banner is hidden, but the done image, colors and
            // text are still applied to its views.
            layPrerequisites.setVisibility(View.GONE);
            tvPrerequisitesSubtitle.setVisibility(View.GONE);
            layPrerequisites.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.prerequisites_done_background));
            ivPrerequisitesArrow.setVisibility(View.GONE);
            ivPrerequisitesImg.setImageDrawable(ContextCompat.getDrawable(getActivity(), DrawableIds.ic_prerequisites_done));
            ivPrerequisitesImg.setVisibility(View.GONE);
            String doneText = SchooxUtils.translate("All prerequisites are completed!");
            tvPrerequisitesTitle.setText(doneText);
            tvPrerequisitesTitle.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.prerequisites_done_text));
            adapter.setPrerequisitesMet(true);
        } else {
            tvPrerequisitesSubtitle.setVisibility(View.VISIBLE);
            ivPrerequisitesArrow.setVisibility(View.VISIBLE);
            ivPrerequisitesImg.setVisibility(View.VISIBLE);
            ivPrerequisitesImg.setImageDrawable(ContextCompat.getDrawable(getActivity(), DrawableIds.ic_prerequisites_locked));
            layPrerequisites.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.prerequisites_background));
            tvPrerequisitesTitle.setText(SchooxUtils.translate("Prerequisites"));
            tvPrerequisitesTitle.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.prerequisites_text));
            tvPrerequisitesSubtitle.setText(SchooxUtils.translate("Steps will be available after you complete prerequisites"));
            adapter.setPrerequisitesMet(false);
        }
    }

    /**
     * The adapter's enrolled flag is taken from the mandatory flag. Without prerequisites the
     * banner is hidden and the adapter is told they are met, so the steps are not gated.
     */
    private void updateList() {
        adapter.setEnrolled(isMandatory);
        if (has_prerequisites) {
            layPrerequisites.setVisibility(View.VISIBLE);
            updatePrerequisites();
        } else {
            layPrerequisites.setVisibility(View.GONE);
            adapter.setPrerequisitesMet(true);
        }
    }

    /**
     * This must run after onCreateView, because it hides the spinner and writes to the bound
     * views.
     */
    public void setupCurriculum(Curriculum curriculum){

        loadSteps.setVisibility(View.GONE);

        imageUrl = curriculum.getImageUrl();
        curriculumTitle = curriculum.getTitle();
        // The progress is narrowed to int for the field, while the broadcast below sends the
        // curriculum's own value unchanged.
        progress = (int) curriculum.getProgress();
        curriculumId = curriculum.getCurriculumId();

        prerequisitesDone = curriculum.isPrerequisitesDone();
        has_prerequisites = curriculum.isLocked();
        isMandatory = curriculum.isMandatory();

        isCompleted = false;

        // A local broadcast carries the curriculum id and progress to any receiver in the app
        // listening for "updateCurriculaProgress".
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());

        Intent intent = new Intent("updateCurriculaProgress");
        intent.putExtra("curriculumId", curriculum.getCurriculumId());
        intent.putExtra("curriculumProgress", curriculum.getProgress());
        manager.sendBroadcast(intent);

        curriculumCategory = curriculum.getCategoryName();

        setHeader(getActivity());

        setDetails(curriculum);

        // add the actual steps
        if (curriculum.getSteps().isEmpty()) {

            // The adapter is created only in the other branch, so a curriculum with no steps shows
            // only this button, and this call creates no adapter.
            btnNoCourses.setVisibility(View.VISIBLE);

        } else {

            ListOfCourses.setVisibility(View.VISIBLE);

            // The host activity is cast to CurriculumDetailFragment2.CurriculumCourseListener and
            // to SchooxActivity, so it must be both, or a ClassCastException is thrown.
            adapter = new CurriculumGroupAdapter(ListOfCourses, curriculum.getSteps(), curriculum, 1, (Application_Schoox) getActivity().getApplication(), thisFragment, (CurriculumDetailFragment2.CurriculumCourseListener) getActivity(), (SchooxActivity) getActivity(), thisFragment);
            ListOfCourses.setAdapter(adapter);

            // resetSteps and updateList both need the adapter, which is why they come after it is
            // set.
            resetSteps();
            updateList();
        }

        // These are the same flags that make at least one row visible in CurriculumActionsSheet:
        // completed, started or auto-advance.
        boolean visible = curriculum.isCompleted() || curriculum.isStarted() || curriculum.isAutoAdvance();

        statusIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        tapedContainer.setVisibility(visible ? View.VISIBLE : View.GONE);

        tapedContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null)
                    menuListener.onCustomMenuClick();
            }
        });

        // The enroll area stays hidden from onCreateView until data has been loaded here.
        layEnroll.setVisibility(View.VISIBLE);

    }

    /**
     * Ends a load-more request immediately while resetStepData is set; it requires the adapter to
     * exist.
     */
    @Override
    public void onLoadMore() {
        if (resetStepData)
            adapter.finishLoading();
    }

    /**
     * The opened group is scrolled to the top of the list, 20 pixels below the edge.
     */
    @Override
    public void onGroupOpened(int position) {
        llm.scrollToPositionWithOffset(position, 20);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity must implement both interfaces, or attaching fails with a
        // RuntimeException.
        if (getActivity() instanceof OnEnrollListener)
            enrollListener = (OnEnrollListener) getActivity();
        else
            throw new RuntimeException(getActivity().toString()
                    + " must implement OnEnrollListener");

        if (getActivity() instanceof OnCustomMenuClickListener)
            menuListener = (OnCustomMenuClickListener) getActivity();
        else
            throw new RuntimeException(getActivity().toString()
                    + " must implement OnCustomMenuClickListener");

        // This shows the provisional header from the arguments until setupCurriculum supplies the
        // loaded values.
        setHeader(getActivity());

        llm = new LinearLayoutManager(getActivity());
        ListOfCourses.setLayoutManager(llm);

        // Six dp is converted to pixels once; the decoration doubles it above the first item.
        ListOfCourses.addItemDecoration(new SpacingItemDecoration(SchooxUtils.dpToPxForContext(getActivity(), 6)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Arguments are optional; without them the header strings stay null until setupCurriculum
        // runs.
        if (getArguments() != null) {
            imageUrl = getArguments().getString("image");
            curriculumTitle = getArguments().getString("title");
            curriculumCategory = getArguments().getString("category");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View curricula = inflater.inflate(LayoutIds.fragment_curriculum_details, container, false);

        // The reference is kept for the adapter constructor, which receives the fragment as two
        // listener arguments.
        thisFragment = this;
        ListOfCourses = curricula.findViewById(ViewIds.steps_list);
        ListOfCourses.setVisibility(View.GONE);

        loadSteps = curricula.findViewById(ViewIds.steps_progress);
        // The spinner stays visible until setupCurriculum hides it; the list, the empty-state
        // button and the enroll area start hidden.
        loadSteps.setVisibility(View.VISIBLE);

        btnNoCourses = curricula.findViewById(ViewIds.no_courses_button);
        btnNoCourses.setText(SchooxUtils.translate("No courses to show"));
        btnNoCourses.setVisibility(View.GONE);

        enrollButton = curricula.findViewById(ViewIds.enroll_button);
        enrollButton.setText(SchooxUtils.translate("Enroll"));
        enrollButton.setTypeface(SchooxUtils.typeface);

        layEnroll = curricula.findViewById(ViewIds.enroll_layout);
        layEnroll.setVisibility(View.GONE);

        img = curricula.findViewById(ViewIds.curriculum_image);

        title = curricula.findViewById(ViewIds.curriculum_title);

        title.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        category = curricula.findViewById(ViewIds.curriculum_category);
        category.setTypeface(SchooxUtils.typeface, Typeface.BOLD);

        layPrerequisites = curricula.findViewById(ViewIds.prerequisites_layout);
        tvPrerequisitesTitle = curricula.findViewById(ViewIds.prerequisites_title);
        tvPrerequisitesSubtitle = curricula.findViewById(ViewIds.prerequisites_subtitle);
        ivPrerequisitesArrow = curricula.findViewById(ViewIds.prerequisites_arrow);
        ivPrerequisitesImg = curricula.findViewById(ViewIds.prerequisites_image);

        layPrerequisites.setOnClickListener(prerequisitesOnClickListener);

        layContent = curricula.findViewById(ViewIds.content_layout);

        layDetails = curricula.findViewById(ViewIds.details_layout);

        layDationWithMandatory = curricula.findViewById(ViewIds.details_content_layout);

        layCourses = curricula.findViewById(ViewIds.courses_layout);
        layRequiredCourses = curricula.findViewById(ViewIds.required_courses_layout);
        layOptionalCourses = curricula.findViewById(ViewIds.optional_courses_layout);
        layTTC = curricula.findViewById(ViewIds.time_to_complete_layout);

        txtDetails = curricula.findViewById(ViewIds.details_label);
        txtDetails.setTypeface(SchooxUtils.typeface);
        txtDetails.setText(SchooxUtils.translate("Details:"));

        txtCreator = curricula.findViewById(ViewIds.creator_text);
        txtCreator.setTypeface(SchooxUtils.typeface);

        txtCourses = curricula.findViewById(ViewIds.courses_count_text);
        txtCourses.setTypeface(SchooxUtils.typeface);

        txtRequired = curricula.findViewById(ViewIds.required_count_text);
        txtRequired.setTypeface(SchooxUtils.typeface);

        txtOptional = curricula.findViewById(ViewIds.optional_count_text);
        txtOptional.setTypeface(SchooxUtils.typeface);

        txtCreatedBy = curricula.findViewById(ViewIds.curriculum_type_text);
        txtCreatedBy.setTypeface(SchooxUtils.typeface);

        txtDescriptionTitle = curricula.findViewById(ViewIds.description_label);
        txtDescriptionTitle.setTypeface(SchooxUtils.typeface);
        txtDescriptionTitle.setText(SchooxUtils.translate("Description:"));

        txtDescription = curricula.findViewById(ViewIds.description_text);
        txtDescription.setTypeface(SchooxUtils.typeface);

        txtTimeToComplete = curricula.findViewById(ViewIds.time_to_complete_text);
        txtTimeToComplete.setTypeface(SchooxUtils.typeface);

        ivArrow = curricula.findViewById(ViewIds.time_to_complete_icon);

        ivGoMenu = curricula.findViewById(ViewIds.details_arrow);

        layDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggling works only once loading has finished, which the spinner's GONE state
                // shows.
                if (loadSteps.getVisibility() == View.GONE) {

                    // The angles are chosen before the panel is toggled. Expanding rotates the
                    // arrow 0 to 180 degrees and collapsing rotates it 180 to 360, both about its
                    // center, and setFillAfter keeps the final angle.
                    RotateAnimation rotate = new RotateAnimation(layDationWithMandatory.getVisibility() == View.VISIBLE ? 180f : 0f, layDationWithMandatory.getVisibility() == View.VISIBLE ? 360f : 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                    rotate.setDuration(200);
                    rotate.setFillAfter(true);

                    ivGoMenu.startAnimation(rotate);

                    layDationWithMandatory.setVisibility(layDationWithMandatory.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });

        statusIcon = curricula.findViewById(ViewIds.menu_icon);
        tapedContainer = curricula.findViewById(ViewIds.menu_container);
        ivDueDate = curricula.findViewById(ViewIds.due_date_icon);

        txtDueDate = curricula.findViewById(ViewIds.due_date_text);

        return curricula;
    }

    /**
     * Adds vertical gaps between rows. With 6 dp spacing, the first row gets 12 dp above and 6 dp
     * below, and every other row gets 6 dp below only.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;

        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // A view that is no longer bound to the adapter reports -1 here, so it gets the
            // non-first offsets.
            int position = parent.getChildAdapterPosition(view);

            // Add spacing to all items, plus extra at the top for the first item
            if (position == 0) {
                outRect.top = spacing * 2; // Extra spacing for the first item
                outRect.bottom = spacing;
            } else {
                outRect.bottom = spacing;
            }
        }
    }

    /**
     * Both listeners are cleared so that later clicks, which check for null, do not call a
     * detached activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        enrollListener = null;
        menuListener = null;
    }

    /**
     * The host activity implements this; it is called when the menu container next to the status
     * icon is tapped.
     */
    public interface OnCustomMenuClickListener {
        void onCustomMenuClick();
    }

    /**
     * The host activity implements this; it receives the enroll button that was clicked.
     */
    public interface OnEnrollListener {
        void onEnrollPressed(View v);
    }

}
