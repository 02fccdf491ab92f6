/*
 * Shows one home-page polls section: a title, a vertical list of poll rows and an optional
 * show-more button. The section data arrives as a serializable PollsState in the arguments.
 * onCreate reads it back, from the saved bundle when there is one, and onSaveInstanceState writes
 * it again, so it survives recreation. onCreateView inflates the layout and bindViews wires the
 * adapter, spacing and show-more styling. Tapping a row calls back into onPollSelected, which
 * opens the poll screen.
 */
package core.schoox.home_page.polls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.polls.Activity_Poll;
import core.schoox.polls.PollInfo;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

public class PollsFragment extends Fragment implements PollsAdapter.PollClickListener {
    private TextView titleView, moreTitleView;
    private LinearLayoutManager layoutManager;
    private RecyclerView recycler;
    /**
     * Set to this fragment in onCreate and handed to the adapter as its click listener, so
     * bindViews must run after onCreate.
     */
    private PollsFragment host;
    private PollsState state;
    private PollsAdapter adapter;
    /**
     * Set by newInstance; after the fragment is recreated, onCreate takes the hosting fragment.
     */
    private MoreClickListener moreListener;
    private RelativeLayout moreLayout;
    private FrameLayout moreContainer;

    public interface MoreClickListener {
        void onMoreClicked();
    }

    /**
     * Expects state to be restored already. Any exception, such as a missing view id or a null
     * section, is logged. The views after that point stay unbound while the view is still
     * returned.
     */
    private void bindViews(View view) {
        try {
            Context ctx = getContext();
            recycler = (RecyclerView) view.findViewById(ViewIds.pollsList);
            adapter = new PollsAdapter(ctx, this.state.section.getPolls(), host);
            recycler.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            // The gap is 6dp converted to pixels for this context; SpacingDecoration decides where
            // it goes.
            recycler.addItemDecoration(new SpacingDecoration(SchooxUtils.dpToPxForContext(ctx, 6)));
            recycler.setLayoutManager(layoutManager);

            titleView = (TextView) view.findViewById(ViewIds.sectionTitle);
            titleView.setText(state.section.getTitle());
            titleView.setTypeface(SchooxUtils.typeface, Typeface.BOLD);

            moreTitleView = (TextView) view.findViewById(ViewIds.showMoreTitle);
            moreTitleView.setText(state.section.getShowMoreTitle());

            moreContainer = (FrameLayout) view.findViewById(ViewIds.pollsShowMoreLayout);
            moreLayout = (RelativeLayout) view.findViewById(ViewIds.showMoreButton);
            // The button gets a handler and the container shows only when the section has a
            // non-empty show-more url; otherwise the container is GONE.
            if (state.section.isHasMore()) {
                moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Neither newInstance nor a parent fragment may have supplied a listener,
                        // so a tap may do nothing.
                        if (moreListener != null) {
                            moreListener.onMoreClicked();
                        }
                    }
                });
                moreContainer.setVisibility(View.VISIBLE);
            } else {
                moreContainer.setVisibility(View.GONE);
            }

            // Brand index 6 selects the alternate text color and background for the show-more
            // container; any other index uses the default pair.
            if (SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 6) {
                moreTitleView.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.showMoreTextAlternate));
                moreContainer.setBackground(ContextCompat.getDrawable(getActivity(), DrawableIds.showMoreBackgroundAlternate));
            } else {
                moreTitleView.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.showMoreText));
                moreContainer.setBackground(ContextCompat.getDrawable(getActivity(), DrawableIds.showMoreBackground));
            }
        } catch (Exception e) {
            SchooxUtils.logError(e);
        }

    }

    /**
     * state goes into the arguments Bundle so it can be restored after recreation, while listener
     * is set only on this object.
     */
    public static PollsFragment newInstance(PollsFragment.PollsState state, MoreClickListener listener) {
        Bundle args = new Bundle();
        args.putSerializable("state", state);
        PollsFragment fragment = new PollsFragment();
        fragment.setArguments(args);
        fragment.moreListener = listener;
        return fragment;
    }

    private void restoreState(Bundle bundle) {
        state = (PollsFragment.PollsState) bundle.getSerializable("state");
    }

    /**
     * Copies title, id and description from the tapped item into a PollInfo, fills the other
     * PollInfo fields from the item's flags with type 0 and locked false, and starts Activity_Poll
     * with it under "poll" and "isStandalone" set to true.
     */
    @Override
    public void onPollSelected(PollItem item) {
        PollInfo pollInfo = new PollInfo();
        pollInfo.setTitle(item.getTitle());
        pollInfo.setId(item.getPollId());
        pollInfo.setDescription(item.getDescription());
        pollInfo.setType(0);
        pollInfo.setStarted(item.isCompleted());
        pollInfo.setAnonymous(item.isCanViewStats());
        pollInfo.setLocked(false);
        pollInfo.setComplianceVisible(item.isCanTakePoll());


        Intent intent = new Intent(getActivity(), Activity_Poll.class);
        intent.putExtra("poll", pollInfo);
        intent.putExtra("isStandalone", true);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = this;
        // A saved bundle takes priority over the arguments, so a recreated fragment shows the
        // state last written by onSaveInstanceState. Both bundles carry it under "state".
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
        // Only when newInstance supplied no listener does a parent fragment that implements
        // MoreClickListener take its place.
        if (moreListener == null && getParentFragment() instanceof MoreClickListener) moreListener = (MoreClickListener) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.homePollsFragment, null);
        bindViews(view);
        return view;
    }

    /**
     * Adds spacing below each row and double spacing above the first one. If spacing is 12 px, row
     * 0 gets 24 px on top and 12 below, and later rows get only 12 below.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        private SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing * 2;
                outRect.bottom = spacing;
            } else {
                outRect.bottom = spacing;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same "state" key that onCreate reads back.
        outState.putSerializable("state", state);
        super.onSaveInstanceState(outState);
    }

    /**
     * academyId and userId are kept across saves but are not read in this fragment.
     */
    public static class PollsState implements Serializable {
        /**
         * The whole section, with its poll list, is serialized along with the state, so every
         * object it holds must be Serializable.
         */
        final PollsResponse section;
        final long academyId;
        final long userId;

        public PollsState(long academyId, long userId, PollsResponse section) {
            this.academyId = academyId;
            this.userId = userId;
            this.section = section;
        }
    }

}
