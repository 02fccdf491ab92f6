/*
 * Shows a ShowMoreSection as a header, a vertical list of TrainingItems and a show-more button.
 * The state travels through newInstance arguments, is restored in onCreate, and is saved in
 * onSaveInstanceState; onCreateView then builds every view from it in initViews. Taps on rows come
 * back from TrainingItemsAdapter to onItemClicked, which opens the job-training members listing
 * with the item's id, name and type. The show-more button asks a TabSelectionListener to select
 * tab position 3.
 */
package core.schoox.home_page.training;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.job_training.Activity_JobTrainingDashboardMembersListing;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

public class TrainingFragment
        extends Fragment
        implements TrainingItemsAdapter.ItemClickListener {

    private TrainingItemsAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private TextView headerTitleView;
    private TextView showMoreTitleView;

    private ImageView headerIconView;
    private FrameLayout moreButton;
    /**
     * Not stored in any bundle, so it is null after the fragment is recreated until the click
     * handler looks it up again.
     */
    private TabSelectionListener tabListener;

    private TrainingFragmentState state;

    public
    TrainingFragment() {
    }



    /**
     * Needs state from onCreate. Any exception is logged and stops setup partway, leaving the
     * later views unconfigured.
     */
    private
    void initViews(View view) {
        try {

            Context context = getContext();
            recyclerView = (RecyclerView) view.findViewById(ViewIds.trainingList);
            adapter = new TrainingItemsAdapter(context, state.showMore.getItems(), this);
            recyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            // With 6 dp spacing at a display density of 2, the value is 12 px, so the first row
            // gets 24 px above it and every row gets 12 px below.
            recyclerView.addItemDecoration(new SpacingDecoration(SchooxUtils.dpToPxForContext(context, 6)));
            recyclerView.setLayoutManager(layoutManager);



            headerTitleView = (TextView) view.findViewById(ViewIds.headerTitle);
            // The header text comes from the HomeSection title, and the button text comes from the
            // showMore title.
            headerTitleView.setText(state.showMore.getTitle());
            headerTitleView.setTypeface(SchooxUtils.typeface,Typeface.BOLD);
            headerIconView = (ImageView) view.findViewById(ViewIds.headerIcon);
            headerIconView.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.trainingHeaderIcon));
            showMoreTitleView = (TextView) view.findViewById(ViewIds.showMoreTitle);
            showMoreTitleView.setText(state.showMore.getShowMoreTitle());
            moreButton = (FrameLayout) view.findViewById(ViewIds.showMoreButton);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public
                void onClick(View v) {
                    // The listener is only set by newInstance and is not saved, so after
                    // recreation the hosting fragment or activity is used when it implements it.
                    if (tabListener == null) {
                        if (getParentFragment() instanceof TabSelectionListener) {
                            tabListener = (TabSelectionListener) getParentFragment();
                        } else if (getActivity() instanceof TabSelectionListener) {
                            tabListener = (TabSelectionListener) getActivity();
                        }
                    }
                    if (tabListener != null) {
                        // Position 3 is a fixed tab index passed to the listener.
                        tabListener.onTabSelected(3);
                    }
                }
            });

                // Brand 6 uses its own colours for the show-more button.
                int brandIndex = SchooxUtils.getBrandIndex(Application_Schoox.getInstance());
                if (brandIndex==6) {
                    showMoreTitleView.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.showMoreTextAlt));
                    moreButton.setBackground(ContextCompat.getDrawable(getActivity(), DrawableIds.showMoreBackgroundAlt));
                } else {
                    showMoreTitleView.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.showMoreText));
                    moreButton.setBackground(ContextCompat.getDrawable(getActivity(), DrawableIds.showMoreBackground));

                }



        } catch (Exception e) {
            SchooxUtils.logError(e);
        }

    }

    public static
    TrainingFragment newInstance(TrainingFragmentState state, TabSelectionListener tabListener) {
        Bundle args = new Bundle();
        args.putSerializable("state", state);

        TrainingFragment fragment = new TrainingFragment();
        fragment.setArguments(args);
        // The listener is set directly on the instance rather than in the arguments, because the
        // bundle holds only Serializable state.
        fragment.tabListener = tabListener;
        return fragment;
    }

    private
    void readState(Bundle bundle) {
        state = (TrainingFragmentState) bundle
                .getSerializable("state");
    }

    @Override
    public
    void onItemClicked(TrainingItem item) {
        if (item!=null) {
            Intent intent = new Intent(getActivity(), Activity_JobTrainingDashboardMembersListing.class);
            Bundle bundle = new Bundle();
            // Integer.valueOf expects trainingId to be a decimal string. For example, "42" becomes
            // 42, and TrainingItem supplies "0" when the key is missing. The task count and course
            // id are always sent as 0.
            bundle.putInt("jobTrainingId", Integer.valueOf(item.getTrainingId()));
            bundle.putString("jobTrainingName", item.getName());
            bundle.putInt("jobTrainingTasks", 0);
            bundle.putLong("courseId", 0);
            bundle.putBoolean("openFromHomePage", true);
            bundle.putInt("jtType", item.getJobTrainingType());
            intent.putExtras(bundle);

            getActivity().startActivity(intent);
        }
    }

    @Override
    public
    void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is preferred over the arguments. Both use the "state" key.
        readState(savedInstanceState == null ? getArguments() : savedInstanceState);
    }

    @Nullable
    @Override
    public
    View onCreateView(LayoutInflater inflater,
                      @Nullable
                              ViewGroup container,
                      @Nullable
                              Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentTraining, null);
        initViews(view);
        return view;
    }

    @Override
    public
    void onSaveInstanceState(@NonNull Bundle out) {
        out.putSerializable("state", state);
        super.onSaveInstanceState(out);
    }

    /**
     * Bundle payload for the fragment. Only showMore is read in this fragment, and the ids are
     * carried along unchanged.
     */
    public static
    class TrainingFragmentState
            implements Serializable {
        final long academyId;
        final long userId;
        final ShowMoreSection showMore;

        public
        TrainingFragmentState(long academyId, long userId, ShowMoreSection showMore) {
            this.academyId = academyId;
            this.userId = userId;
            this.showMore = showMore;
        }

    }

    // The first item gets double spacing on top; every item gets spacing below.
    private
    class SpacingDecoration
            extends RecyclerView.ItemDecoration {
        private final int spacing;

        @Override
        public
        void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // getChildAdapterPosition returns -1 for a view without an adapter position, and such
            // a view falls into the else branch with bottom spacing only.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing * 2;
                outRect.bottom = spacing;
            } else {

                outRect.bottom = spacing;
            }


        }

        private
        SpacingDecoration(int spacing) {

            this.spacing = spacing;
        }
    }

    /**
     * Implemented by the parent fragment or activity, or passed to newInstance, to receive the tab
     * index chosen by the show-more button.
     */
    public
    interface TabSelectionListener {


        public void onTabSelected(int position);
    }
}
