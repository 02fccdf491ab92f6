/*
 * Shows one inbox section of the home page as a horizontal list of message cards, with a title, an
 * icon and an optional "show more" button. An InboxState holding the academy, the user and the
 * parsed section arrives as a serializable argument through newInstance. onCreate restores that
 * state from saved state if there is any, and from the arguments otherwise, and
 * onSaveInstanceState writes it back. onCreateView then builds the list and buttons from the
 * state. Tapping a message opens its thread through onMessageClick, and "show more" opens the full
 * inbox for the academy.
 */
package core.schoox.home_page.inbox;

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
import core.schoox.inbox.Activity_Inbox;
import core.schoox.inbox.Activity_SingleThread;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.decoration.PageIndicatorDecoration;

import java.io.Serializable;

public class InboxFragment extends Fragment implements InboxAdapter.OnMessageClickListener {

    private RecyclerView recyclerView;
    /**
     * Holds this fragment itself. It is set in onCreateView before initViews hands it to the
     * adapter as the message click target.
     */
    private InboxFragment listener;
    private LinearLayoutManager layoutManager;
    private InboxState state;
    private ImageView icon;
    private TextView moreTitle;
    private FrameLayout inboxContainer;
    private InboxAdapter adapter;
    private TextView title;

    public static InboxFragment newInstance(InboxState inboxState) {
        Bundle args = new Bundle();
        // The state is stored under the same "state" key that restoreState and onSaveInstanceState
        // use, so it survives the system recreating the fragment.
        args.putSerializable("state", inboxState);
        InboxFragment fragment = new InboxFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the saved bundle is preferred, because it holds the state as it was
        // last saved. Both bundles keep the state under "state".
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.home_section, null);
        // This must come before initViews, or the adapter would be built with a null listener.
        listener = this;
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // Any exception while wiring the views is logged and not rethrown. Every step after the
        // one that failed is then skipped, leaving the section partly set up.
        try {
            Context context = getContext();
            recyclerView = (RecyclerView) view.findViewById(ViewIds.section_recycler);

            // The adapter shares the section's own message list.
            adapter = new InboxAdapter(context, state.section.getMessages(), listener);
            recyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            // A spacing of 0 dp converts to 0 px, so the decoration currently adds no offsets.
            recyclerView.addItemDecoration(new SpacingItemDecoration(SchooxUtils.dpToPxForContext(context, 0)));
            recyclerView.addItemDecoration(new PageIndicatorDecoration(getContext()));

            title = (TextView) view.findViewById(ViewIds.section_title);
            title.setText(state.section.getTitle());
            title.setTypeface(SchooxUtils.typeface, Typeface.BOLD);

            icon = (ImageView) view.findViewById(ViewIds.section_icon);
            moreTitle = (TextView) view.findViewById(ViewIds.show_more_title);

            inboxContainer = (FrameLayout) view.findViewById(ViewIds.show_more_container);
            // The handler is attached even when the button ends up hidden. Only a visible button
            // can be tapped.
            inboxContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), Activity_Inbox.class);
                    intent.putExtra("academyId", state.academyId);
                    startActivity(intent);
                }
            });

            // hasMore is true only when the section JSON had a "showMore" object. With it, the
            // button shows that object's title; without it, the button takes no space.
            if (state.section.isHasMore()) {
                inboxContainer.setVisibility(View.VISIBLE);
                moreTitle.setText(state.section.getMoreTitle());
            } else {
                inboxContainer.setVisibility(View.GONE);
            }


            // brand 6 gets its own colours for the "show more" button
            if (SchooxUtils.getBrandIndex(Application_Schoox.getInstance()) == 6) {
                moreTitle.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.more_text_branded));
                inboxContainer.setBackground(ContextCompat.getDrawable(getActivity(), DrawableIds.more_button_background_branded));
            } else {
                moreTitle.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.more_text));
                inboxContainer.setBackground(ContextCompat.getDrawable(getActivity(), DrawableIds.more_button_background));
            }

            // This runs last, so an exception in any earlier step leaves the icon unset.
            icon.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.inbox_icon));
        } catch (Exception ex) {
            SchooxUtils.logError(ex);
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        // The bundle must hold an InboxState under "state". Anything else fails the cast.
        state = (InboxState) savedInstanceState.getSerializable("state");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The state is saved under the key that restoreState reads, ahead of the superclass's own
        // saving.
        outState.putSerializable("state", state);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onMessageClick(Message2 message) {
        // The thread screen receives the message id, the sender as its title, the subject, and
        // read set to false for every message opened from here.
        Intent intent = new Intent(getActivity(), Activity_SingleThread.class);
        Bundle b = new Bundle();
        b.putInt("message", message.getId());
        b.putString("title", message.getSender());
        b.putBoolean("read", false);
        b.putString("subject", message.getSubject());
        intent.putExtras(b);
        getActivity().startActivity(intent);
    }

    /**
     * Must be Serializable to travel in Bundles, which is why InboxSection and Message2 are
     * Serializable too. The fields are final, so a fragment's state never changes after it is
     * created.
     */
    public static class InboxState implements Serializable {

        final long academyId;
        final long userId;
        final InboxSection section;

        public InboxState(long academyId, long userId, InboxSection inboxSection) {
            this.academyId = academyId;
            this.userId = userId;
            this.section = inboxSection;
        }
    }

    private class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        private SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // For a spacing s, the first card gets s on both sides and every later card gets s on
            // its right only. With s = 8 px, that gives an 8 px start edge and 8 px between
            // neighbouring cards, with no gap doubled.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = spacing;
                outRect.right = spacing;
            } else {
                outRect.right = spacing;
            }
        }
    }
}
