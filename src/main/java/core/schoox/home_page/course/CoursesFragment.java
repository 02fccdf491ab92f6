/*
 * Displays the home page courses section as a horizontal list of course cards, with a title, an
 * icon and an optional "show more" button. Its data lives in a serializable CoursesState:
 * newInstance puts it into the arguments, onCreate reads it back from the saved bundle or the
 * arguments, and onSaveInstanceState writes it out again. onCreateView builds the views from that
 * state and passes the fragment itself to CourseAdapter as the click listener, which opens the
 * curriculum card screen for the tapped course. A tap on "show more" is reported to a
 * ContinueListener.
 */
package core.schoox.home_page.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.curricula.Activity_CurriculumCard;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.decoration.PageIndicatorDecoration;

import java.io.Serializable;

public class CoursesFragment extends Fragment implements CourseAdapter.CourseClickListener {

    private RecyclerView recyclerView;

    private CoursesState state;
    private CourseAdapter adapter;
    private LinearLayoutManager layoutManager;

    private ImageView iconView;
    private TextView titleView;
    private CourseAdapter.CourseClickListener clickListener;
    private FrameLayout showMoreContainer;
    private TextView showMoreText;
    private ContinueListener listener;

    /**
     * Builds every view from state, so onCreate must have restored state first. Any exception is
     * logged and the remaining steps are skipped, which can leave part of the section unset.
     */
    private void initViews(View mainView) {

        try {

            Context context = getContext();
            recyclerView = (RecyclerView) mainView.findViewById(ViewIds.coursesList);

            adapter = new CourseAdapter(context, state.section.getCourses(), clickListener);

            recyclerView.setAdapter(adapter);

            layoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.HORIZONTAL, false);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new SpacingDecoration(SchooxUtils.dpToPxForContext(context, 0)));
            recyclerView.addItemDecoration(new PageIndicatorDecoration(getContext()));

            titleView = (TextView) mainView.findViewById(ViewIds.sectionTitle);
            titleView.setText(state.section.getTitle());
            titleView.setTypeface(SchooxUtils.typeface, Typeface.BOLD);

            iconView = (ImageView) mainView.findViewById(ViewIds.sectionIcon);
            iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.coursesSectionIcon));

            showMoreText = (TextView) mainView.findViewById(ViewIds.showMoreText);

            showMoreContainer = (FrameLayout) mainView.findViewById(ViewIds.showMoreContainer);

            showMoreContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listener is set only in newInstance and is not saved with the state, so
                    // after the fragment is recreated by the system the host that implements
                    // ContinueListener is used.
                    ContinueListener target = listener;
                    if (target == null && getParentFragment() instanceof ContinueListener) {
                        target = (ContinueListener) getParentFragment();
                    }
                    if (target != null) {
                        target.onContinue();
                    }
                }
            });

            // Visibility is set in both cases; GONE takes the button out of the layout when the
            // section has no show more link.
            if(state.section.isShowMore()){
                showMoreContainer.setVisibility(View.VISIBLE);
                showMoreText.setText(state.section.getShowMoreTitle());
            } else {
                showMoreContainer.setVisibility(View.GONE);
            }

            int brandId = SchooxUtils.getBrandIndex(Application_Schoox.getInstance());

            // brand 6 gets its own "show more" colors
            if(brandId == 6){
                showMoreText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.showMoreTextAlternate));
                showMoreContainer.setBackground(ContextCompat.getDrawable(getActivity(), DrawableIds.showMoreBackgroundAlternate));
            } else {
                showMoreText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.showMoreText));
                showMoreContainer.setBackground(ContextCompat.getDrawable(getActivity(), DrawableIds.showMoreBackground));
            }


        } catch (Exception e){
            SchooxUtils.logError(e);
        }
    }

    // the first item gets spacing on both sides, the others only on the right
    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        private SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View itemView, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(itemView) == 0)
                outRect.right = outRect.left = spacing;
            else
                outRect.right = spacing;
        }


    }

    /**
     * State goes into the arguments bundle so the system can recreate the fragment with it, while
     * the listener is kept only on this instance.
     */
    public static CoursesFragment newInstance(CoursesState state, ContinueListener listener) {
        Bundle args = new Bundle();
        args.putSerializable("state", state);
        CoursesFragment fragment = new CoursesFragment();
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    /**
     * Expects the bundle to hold a CoursesState under "state"; if it does not, state is null and
     * initViews stops inside its catch.
     */
    private void restoreState(Bundle savedState) {
        state = (CoursesState) savedState.getSerializable("state");
    }

    @Override
    public void onCourseClick(CourseCard course) {
        // Opens the course card screen with the course id, the academy from state and the photo to
        // show; "available" is always sent as true.
        Intent cardIntent = new Intent(getActivity(), Activity_CurriculumCard.class);
        cardIntent.putExtra("id", course.getCourseId());
        cardIntent.putExtra("academyId", state.academyId);
        cardIntent.putExtra("available", true);
        cardIntent.putExtra("image", course.getPhoto());

        startActivity(cardIntent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved bundle takes precedence over the arguments, because it holds the state that
        // onSaveInstanceState wrote when the fragment was last destroyed.
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(LayoutIds.coursesSectionFragment, null);
        // Must be set before initViews, which hands clickListener to the new adapter.
        clickListener = this;
        initViews(mainView);
        return mainView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same "state" key that restoreState reads.
        outState.putSerializable("state", state);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public interface ContinueListener {
        void onContinue();
    }

    /**
     * Serializable so it can travel in the arguments and saved-instance bundles; its fields are
     * final and set only in the constructor.
     */
    public static class CoursesState implements Serializable {

        final long academyId, userId;
        final CourseSection section;

        public CoursesState(long academyId, long userId, CourseSection section) {
            this.academyId = academyId;
            this.userId = userId;
            this.section = section;
        }
    }
}
