/*
 * Shows the wall section of the home page as a horizontal list of post cards that snaps one page
 * at a time, with a title, an icon and an optional "show more" button. A WallState travels in the
 * arguments from newInstance. onCreate restores it from saved state if there is any, or from the
 * arguments, and onSaveInstanceState writes it back. Tapping a post asks WallPostViewModel to load
 * that post. The observer set up in onCreate then opens the single-post screen with the result, or
 * shows a network error when the result is null. "Show more" is passed to an OnShowMoreListener.
 */
package core.schoox.home_page.viewmodel;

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
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.decoration.PageIndicatorDecoration;
import core.schoox.wall.Activity_SingleWallPost;
import core.schoox.wall.WallStream;

import java.io.Serializable;

public class WallFragment extends Fragment implements WallAdapter.OnWallPostClickListener {

    private RecyclerView recyclerView;
    /**
     * Holds this fragment. It is set in onCreateView before initViews passes it to the adapter as
     * the post click target.
     */
    private WallFragment listener;
    private LinearLayoutManager layoutManager;
    private WallState state;
    private ImageView icon;
    private TextView moreTitle;
    private FrameLayout moreButton;
    private OnShowMoreListener showMoreListener;
    private WallAdapter adapter;
    private WallPostViewModel viewModel;
    private TextView title;


    /**
     * The show-more listener is a plain field, not part of the arguments, so it is lost if the
     * system recreates the fragment; the show-more click then uses a host that implements it, if any.
     */
    public static WallFragment newInstance(WallState wallState, OnShowMoreListener onShowMoreListener) {
        Bundle args = new Bundle();
        args.putSerializable("state", wallState);
        WallFragment fragment = new WallFragment();
        fragment.setArguments(args);
        fragment.showMoreListener = onShowMoreListener;
        return fragment;
    }

    private void restoreState(Bundle savedInstanceState) {
        state = (WallState) savedInstanceState.getSerializable("state");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the same view model, and the observer attached below,
        // outlive configuration changes.
        viewModel = ViewModelProviders.of(this).get(WallPostViewModel.class);
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
        // The observer is tied to this fragment's lifecycle. Every non-null WallStream it receives
        // starts Activity_SingleWallPost with the stream as the serializable extra "stream". A
        // null means the load failed.
        viewModel.getResults().observe(this, new Observer<WallStream>() {
            @Override
            public void onChanged(@Nullable WallStream stream) {
                if (stream == null) {
                    SchooxUtils.showNetworkError(getActivity());
                } else {
                    Intent intent = new Intent(getActivity(), Activity_SingleWallPost.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("stream", stream);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.home_section, null);
        listener = this;
        initViews(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("state", state);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWallPostClick(WallPost wallPost) {
        // Sends the post id and the section's stream id as text. The result arrives through the
        // observer registered in onCreate, not as a return value.
        viewModel.load(wallPost.getPostId(), String.valueOf(state.streamId));
    }

    private void initViews(View view) {
        try {
            Context context = getContext();
            recyclerView = (RecyclerView) view.findViewById(ViewIds.section_recycler);

            // The adapter shares the section's own post list.
            adapter = new WallAdapter(context, state.section.getPosts(), listener);
            recyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            // Snapping makes a fling settle with one card lined up, which fits the page indicator
            // added below.
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(recyclerView);
            recyclerView.setLayoutManager(layoutManager);
            // 0 dp converts to 0 px, so this spacing adds no offsets at present.
            recyclerView.addItemDecoration(new SpacingItemDecoration(SchooxUtils.dpToPxForContext(context, 0)));
            recyclerView.addItemDecoration(new PageIndicatorDecoration(getContext()));

            title = (TextView) view.findViewById(ViewIds.section_title);
            title.setText(state.section.getTitle());
            title.setTypeface(SchooxUtils.typeface, Typeface.BOLD);

            icon = (ImageView) view.findViewById(ViewIds.section_icon);
            icon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.wall_icon));

            moreTitle = (TextView) view.findViewById(ViewIds.show_more_title);
            moreTitle.setTypeface(SchooxUtils.typeface);
            moreButton = (FrameLayout) view.findViewById(ViewIds.show_more_container);

            // All three checks must pass: the section JSON carried a non-empty "showMore" URL, an
            // academy is loaded, and that academy has the wall enabled. For example, a "showMore"
            // with url "" hides the button.
            if (state.section.isHasUrl() && Application_Schoox.getInstance().getAcademy() != null && Application_Schoox.getInstance().getAcademy().isWallEnabled()) {
                moreButton.setVisibility(View.VISIBLE);
                moreTitle.setText(state.section.getMoreTitle());

                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is chosen in this order: the one given to newInstance, then
                        // a parent fragment that implements OnShowMoreListener, then the hosting
                        // activity. If none exists, the tap does nothing. The choice is made at
                        // click time, so a host that appears after recreation is still found.
                        OnShowMoreListener l = showMoreListener != null ? showMoreListener
                                : getParentFragment() instanceof OnShowMoreListener ? (OnShowMoreListener) getParentFragment()
                                : getActivity() instanceof OnShowMoreListener ? (OnShowMoreListener) getActivity() : null;
                        if (l != null) {
                            l.onShowMore();
                        }
                    }
                });
            } else {
                // A hidden button gets no click handler.
                moreButton.setVisibility(View.GONE);
            }


            // brand 6 gets its own colours for the "show more" button
            if (SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 6) {
                moreTitle.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.more_text_branded));
                moreButton.setBackground(ContextCompat.getDrawable(getActivity(), DrawableIds.more_button_background_branded));
            } else {
                moreTitle.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.more_text));
                moreButton.setBackground(ContextCompat.getDrawable(getActivity(), DrawableIds.more_button_background));
            }
        } catch (Exception ex) {
            // Logged and not rethrown, so any step after the failing one is skipped.
            SchooxUtils.logError(ex);
        }
    }

    public interface OnShowMoreListener {
        void onShowMore();
    }

    public static class WallState implements Serializable {

        /**
         * Serializable so it can travel in Bundles, which is why WallSection and WallPost are
         * Serializable too. onWallPostClick reads streamId to request posts.
         */
        final long academyId;
        final long streamId;
        final WallSection section;

        public WallState(long academyId, long streamId, WallSection wallSection) {
            this.academyId = academyId;
            this.streamId = streamId;
            this.section = wallSection;
        }
    }

    private class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        private SpacingItemDecoration(final int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(final Rect outRect, final View view,
                                   final RecyclerView parent, final RecyclerView.State state) {
            // For a spacing s, the first card gets s on both sides and each later card gets s on
            // its right only. With s = 8 px, the start edge and every gap between cards are 8 px.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = spacing;
                outRect.right = spacing;
            } else {
                outRect.right = spacing;
            }
        }
    }
}
