/*
 * Shows one employee's performance review as a card: a header with status, role and the release,
 * approve and reject actions, then four horizontally scrolling sections for skills, goals,
 * performance areas and the general comment, each visible one fed by its own ReviewSectionAdapter.
 * The review and profile id arrive through newInstance arguments and are kept in the saved
 * instance state across recreation. Each button starts an asynchronous task built from the
 * review's ids; on success the task's listener calls the host's ReviewRefreshListener, so
 * setListener has to be called before any action can complete.
 */
package core.schoox.dashboard.performance_reviews.reviewCard.ratings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.performance_reviews.reviewCard.PerformanceReview;
import core.schoox.dashboard.performance_reviews.reviewCard.ReviewSection;
import core.schoox.performance.review.tasks.ApproveReviewListener;
import core.schoox.performance.review.tasks.ApproveReviewTask;
import core.schoox.performance.review.tasks.DisapproveReviewListener;
import core.schoox.performance.review.tasks.DisapproveReviewTask;
import core.schoox.performance.review.tasks.ReleaseReviewListener;
import core.schoox.performance.review.tasks.ReleaseReviewTask;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CategoryFragment;

public class ReviewCardFragment extends CategoryFragment {

    /**
     * Implemented by the host so the card can ask for fresh data after a release, approval or
     * rejection succeeds.
     */
    public interface ReviewRefreshListener {
        void refresh();
    }

    /**
     * The review being shown; every view binding and every task reads its ids and flags from here.
     */
    private PerformanceReview employeeReview;
    /**
     * Sent as the second constructor argument of all three review tasks.
     */
    private int userId;
    /**
     * Passed to the tasks and, alongside the review's own profile id, to each section adapter.
     */
    private int reviewProfileId;
    private ReviewRefreshListener reviewListener;

    /**
     * Only success has an effect, a refresh through the host listener, which needs reviewListener
     * to be set; a failed or cancelled release leaves the card as it was.
     */
    private ReleaseReviewListener releaseCallback = new ReleaseReviewListener() {
        @Override
        public void onSuccess(AsyncTask task, Object object) {
            reviewListener.refresh();
        }

        @Override
        public void onFailure(AsyncTask task, Object object) {

        }

        @Override
        public void onCancel(AsyncTask task) {

        }
    };

    /**
     * Same pattern as releaseCallback: a successful approval triggers a refresh and other outcomes
     * are ignored.
     */
    private ApproveReviewListener approveCallback = new ApproveReviewListener() {
        @Override
        public void onSuccess(AsyncTask task, Object object) {
            reviewListener.refresh();
        }

        @Override
        public void onFailure(AsyncTask task, Object object) {

        }

        @Override
        public void onCancel(AsyncTask task) {

        }
    };

    /**
     * Handles the reject button's task the same way, typed as the disapprove listener.
     */
    private DisapproveReviewListener rejectCallback = new DisapproveReviewListener() {
        @Override
        public void onSuccess(AsyncTask task, Object object) {
            reviewListener.refresh();
        }

        @Override
        public void onFailure(AsyncTask task, Object object) {

        }

        @Override
        public void onCancel(AsyncTask task) {

        }
    };

    /**
     * The framework recreates fragments through this no-argument constructor, so state must come
     * from arguments or the saved bundle, not constructor parameters; use newInstance.
     */
    public ReviewCardFragment() {
    }

    public void setListener(ReviewRefreshListener reviewListener) {
        this.reviewListener = reviewListener;
    }

    /**
     * The keys written here, employeeReview and reviewProfileId, are the same ones onCreateView
     * reads and onSaveInstanceState writes, so all three must change together.
     */
    public static ReviewCardFragment newInstance(PerformanceReview employeeReview, int reviewProfileId) {

        Bundle args = new Bundle();
        args.putSerializable("employeeReview", employeeReview);
        args.putInt("reviewProfileId", reviewProfileId);
        ReviewCardFragment fragment = new ReviewCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        // Inflated without a parent, so the root is not attached here; the framework adds the
        // returned view to the container.
        View rootView = inflater.inflate(LayoutIds.u5, null);
        employeeReview = new PerformanceReview();
        // The academy id the review tasks send as acadId is read fresh on every view creation and
        // is never saved in the instance state.
        userId = Application_Schoox.getInstance().getAcademy().getId();

        // A null saved state means first creation, so the values come from newInstance's
        // arguments; after recreation they come from the bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            employeeReview = (PerformanceReview) getArguments().getSerializable("employeeReview");
            reviewProfileId = getArguments().getInt("reviewProfileId");
        } else {
            employeeReview = (PerformanceReview) savedInstanceState.getSerializable("employeeReview");
            reviewProfileId = savedInstanceState.getInt("reviewProfileId");
        }

        setupViews(rootView);

        return rootView;
    }

    private void setupViews(View rootView) {
        bindSections(rootView);
        bindHeader(rootView);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the argument keys so the else branch in onCreateView can restore them.
        outState.putSerializable("employeeReview", employeeReview);
        outState.putInt("reviewProfileId", reviewProfileId);
    }

    /**
     * Each tap builds and runs a new task with userId, the profile id and the review's review, job
     * and employee ids; the result reaches releaseCallback.
     */
    private void releaseReview() {
        ReleaseReviewTask releaseTask = new ReleaseReviewTask(releaseCallback, userId,
                reviewProfileId, employeeReview.getReviewId(), employeeReview.getEmployeeJobId(),
                employeeReview.getEmployeeId());

        releaseTask.execute();
    }

    /**
     * Same argument order as releaseReview; the result goes to approveCallback.
     */
    private void approveReview() {
        ApproveReviewTask approveTask = new ApproveReviewTask(approveCallback, userId,
                reviewProfileId, employeeReview.getReviewId(), employeeReview.getEmployeeJobId(),
                employeeReview.getEmployeeId());

        approveTask.execute();
    }

    /**
     * Rejection is sent as a DisapproveReviewTask with the same arguments, answering to
     * rejectCallback.
     */
    private void rejectReview() {
        DisapproveReviewTask disapproveTask = new DisapproveReviewTask(rejectCallback, userId,
                reviewProfileId, employeeReview.getReviewId(), employeeReview.getEmployeeJobId(),
                employeeReview.getEmployeeId());

        disapproveTask.execute();
    }

    /**
     * The header texts come straight from the review, with the fixed labels passed through
     * SchooxUtils.translate.
     */
    private void bindHeader(View rootView) {
        ((TextView) rootView.findViewById(ViewIds.nR)).setText(employeeReview.getStatusText());
        ((TextView) rootView.findViewById(ViewIds.IE)).setText(SchooxUtils.translate("Role: "));
        ((TextView) rootView.findViewById(ViewIds.oR)).setText(employeeReview.getStatusRole());

        LinearLayout releaseLayout = rootView.findViewById(ViewIds.f8);
        // Visibility and enabled state come from two separate review flags, so the release row can
        // be shown with a disabled button.
        releaseLayout.setVisibility(
                employeeReview.isReleaseButtonVisible() ? View.VISIBLE : View.GONE);
        Button releaseButton = rootView.findViewById(ViewIds.O4);
        releaseButton.setText(SchooxUtils.translate("Release"));
        releaseButton.setEnabled(employeeReview.isReleaseButtonEnabled());
        // The background follows the enabled flag: DrawableIds.y2 when enabled, DrawableIds.V2
        // when not.
        releaseButton.setBackground(getResources().getDrawable(
                employeeReview.isReleaseButtonEnabled() ? DrawableIds.y2 : DrawableIds.V2));
        // A disabled button delivers no clicks, so this listener fires only if
        // isReleaseButtonEnabled was true at binding time.
        releaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseReview();
            }
        });

        LinearLayout approveRejectLayout = rootView.findViewById(ViewIds.M7);
        // Approve and reject share one row shown or hidden by a single flag; their enabled state
        // is left as the layout defines it.
        approveRejectLayout.setVisibility(
                employeeReview.isApproveRejectVisible() ? View.VISIBLE : View.GONE);
        Button approveButton = rootView.findViewById(ViewIds.F0);
        approveButton.setText(SchooxUtils.translate("Approve"));
        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approveReview();
            }
        });
        Button rejectButton = rootView.findViewById(ViewIds.Tu);
        rejectButton.setText(SchooxUtils.translate("Reject"));
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rejectReview();
            }
        });
    }

    /**
     * Puts the given pixel gap to the right of every item, the last included, and nothing on the
     * other sides.
     */
    private class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        private SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.right = spacing;
        }
    }

    // type: 1 skills, 2 goals, 3 performance areas, 4 general comment
    private void setupSection(Context ctx, LinearLayout noData, RecyclerView recyclerView, int type) {
        // A fresh adapter gets the employee's id, photo, name and job id and the three review ids
        // before any items, whatever the section type.
        ReviewSectionAdapter sectionAdapter = new ReviewSectionAdapter(getActivity());
        sectionAdapter.setEmployeeInfo(employeeReview.getEmployeeId(), employeeReview.getEmployeePhoto(),
                employeeReview.getEmployeeName(), employeeReview.getEmployeeJobId());
        sectionAdapter.setReviewIds(employeeReview.getProfileId(), reviewProfileId,
                employeeReview.getReviewId());

        // For types 1 to 3 a disabled section reveals the view passed as noData and the adapter
        // gets no items; type 4 has no disabled check and always receives the general review's
        // reviewers; any other type gets no items.
        switch (type) {
            case 1:
                ReviewSection skillsAssessment = employeeReview.getSkills();
                if (skillsAssessment.isDisabled()) {
                    noData.setVisibility(View.VISIBLE);
                } else {
                    sectionAdapter.setItems(skillsAssessment.getReviewers());
                }
                break;
            case 2:
                ReviewSection goalsPerformance = employeeReview.getGoals();
                if (goalsPerformance.isDisabled()) {
                    noData.setVisibility(View.VISIBLE);
                } else {
                    sectionAdapter.setItems(goalsPerformance.getReviewers());
                }
                break;
            case 3:
                ReviewSection performanceAreas = employeeReview.getPerformanceAreas();
                if (performanceAreas.isDisabled()) {
                    noData.setVisibility(View.VISIBLE);
                } else {
                    sectionAdapter.setItems(performanceAreas.getReviewers());
                }
                break;
            case 4:
                sectionAdapter.setItems(employeeReview.getGeneralReview().getReviewers());
                break;
        }

        // The adapter, spacing and horizontal layout manager are attached in every case, disabled
        // sections included.
        sectionAdapter.setSectionType(type);
        recyclerView.setAdapter(sectionAdapter);

        // 8 dp is turned into pixels for this context so the gap scales with screen density.
        int horizontalSpacing = SchooxUtils.dpToPxForContext(ctx, 8);
        recyclerView.addItemDecoration(new SpacingItemDecoration(horizontalSpacing));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                false));
    }

    private void bindSections(View rootView) {
        // Without an attached context none of the four sections is bound, though bindHeader still
        // runs afterwards.
        Context ctx = getContext();
        if (ctx != null) {
            LinearLayout skillsNoDataLayout = rootView.findViewById(ViewIds.nz);
            LinearLayout skillsLayout = rootView.findViewById(ViewIds.oz);
            ((TextView) rootView.findViewById(ViewIds.kh)).setText(SchooxUtils.translate("Skills Assessment"));
            RecyclerView recyclerView = rootView.findViewById(ViewIds.Gu);

            // A visible section shows the nz view and hands the oz view to setupSection, which
            // reveals it only when the section is disabled; a hidden section hides nz and attaches
            // no adapter to its list.
            if (employeeReview.isSkillsVisible()) {
                skillsNoDataLayout.setVisibility(View.VISIBLE);
                setupSection(ctx, skillsLayout, recyclerView, 1);
            } else {
                skillsNoDataLayout.setVisibility(View.GONE);
            }

            LinearLayout goalsNoDataLayout = rootView.findViewById(ViewIds.fz);
            LinearLayout goalsLayout = rootView.findViewById(ViewIds.gz);
            ((TextView) rootView.findViewById(ViewIds.dh)).setText(SchooxUtils.translate("Goals Performance"));
            recyclerView = rootView.findViewById(ViewIds.wu);

            // Goals follow the skills pattern, with fz shown and gz passed as the disabled view.
            if (employeeReview.isGoalsVisible()) {
                goalsNoDataLayout.setVisibility(View.VISIBLE);
                setupSection(ctx, goalsLayout, recyclerView, 2);
            } else {
                goalsNoDataLayout.setVisibility(View.GONE);
            }

            LinearLayout AreasNoDataLayout = rootView.findViewById(ViewIds.jz);
            LinearLayout AreasLayout = rootView.findViewById(ViewIds.kz);
            ((TextView) rootView.findViewById(ViewIds.hh)).setText(SchooxUtils.translate("Performance Areas"));
            recyclerView = rootView.findViewById(ViewIds.Bu);

            // Performance areas use jz and kz in the same roles.
            if (employeeReview.isAreasVisible()) {
                AreasNoDataLayout.setVisibility(View.VISIBLE);
                setupSection(ctx, AreasLayout, recyclerView, 3);
            } else {
                AreasNoDataLayout.setVisibility(View.GONE);
            }

            LinearLayout commentNoDataLayout = rootView.findViewById(ViewIds.dz);
            LinearLayout commentLayout = rootView.findViewById(ViewIds.ez);
            ((TextView) rootView.findViewById(ViewIds.ch)).setText(SchooxUtils.translate("General Comment"));
            recyclerView = rootView.findViewById(ViewIds.vu);

            // The general comment shows dz when visible; ez is passed but never revealed, since
            // type 4 skips the disabled check.
            if (employeeReview.isGeneralCommentVisible()) {
                commentNoDataLayout.setVisibility(View.VISIBLE);
                setupSection(ctx, commentLayout, recyclerView, 4);
            } else {
                commentNoDataLayout.setVisibility(View.GONE);
            }
        }
    }
}
