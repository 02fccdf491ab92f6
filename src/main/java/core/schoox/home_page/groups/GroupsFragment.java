/*
 * Shows one home-page groups section as a titled, horizontally scrolling list. Its GroupsState
 * holds acadId, userId and the section. The state arrives in the arguments from newInstance and is
 * written back under the same "state" key on save, so onCreate can restore it from either bundle.
 * The fragment acts as the adapter's listener: tapping a group opens the group card screen, and
 * tapping the show-more row reports to a ResultListener.
 */
package core.schoox.home_page.groups;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.groups.Activity_GroupCard;
import core.schoox.groups.GroupCard;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

public class GroupsFragment extends Fragment implements GroupsAdapter.GroupListener {
    private GroupsState state;
    private GroupsAdapter adapter;
    private LinearLayoutManager layoutManager;

    private RecyclerView recyclerView;
    private TextView titleView;
    private ImageView iconView;

    private ResultListener resultListener;
    private GroupsFragment listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved bundle is used instead of the arguments; both hold the
        // GroupsState under "state".
        readState((savedInstanceState == null ? getArguments() : savedInstanceState));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.groupsSection, null);
        // Set before initViews so the adapter receives a non-null listener.
        listener = this;

        initViews(rootView);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("state", state);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initViews(View view) {
        // Any failure, such as a missing state or view, is logged and leaves the rest of the setup
        // undone.
        try {
            Context context = getContext();
            recyclerView = view.findViewById(ViewIds.groupsList);
            adapter = new GroupsAdapter(context, state.section.getItems(), state.section, listener);
            recyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
            // Each card gets a right offset of 6 dp, converted to pixels for this context.
            recyclerView.addItemDecoration(new SpacingDecoration(SchooxUtils.dpToPxForContext(context, 6)));
            recyclerView.setLayoutManager(layoutManager);

            titleView = view.findViewById(ViewIds.sectionTitle);
            titleView.setText(state.section.getTitle());
            titleView.setTypeface(SchooxUtils.typeface, Typeface.BOLD);

            iconView = view.findViewById(ViewIds.sectionIcon);
            iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.groupsIcon));
        } catch(Exception e) {
            SchooxUtils.logError(e);
        }
    }

    public static GroupsFragment newInstance(GroupsState state, ResultListener resultListener) {
        Bundle args = new Bundle();
        args.putSerializable("state", state);
        GroupsFragment fragment = new GroupsFragment();
        fragment.setArguments(args);
        // The listener is kept only on this instance and is not put in the bundle, so a fragment
        // the system recreates starts with it null.
        fragment.resultListener = resultListener;
        return fragment;
    }

    private void readState(Bundle args) {
        state = (GroupsState) args.getSerializable("state");
    }

    @Override
    public void onShowMoreClick(SectionGroups section) {
        // Without a listener, the parent fragment is tried first and then the activity. If neither
        // implements ResultListener, the tap is ignored. A listener found here is kept for later
        // taps.
        if (resultListener == null) {
            if (getParentFragment() instanceof ResultListener) {
                resultListener = (ResultListener) getParentFragment();
            } else if (getActivity() instanceof ResultListener) {
                resultListener = (ResultListener) getActivity();
            } else {
                return;
            }
        }
        // Passes true only when the section's type is 32, and false otherwise.
        resultListener.onResult(section.getType() == 32 ? true : false);
    }

    @Override
    public void onGroupClick(GroupSummary group) {
        Intent i = new Intent(getActivity(), Activity_GroupCard.class);
        // The owner's name is passed on with the id; a group parsed without "owner" passes "".
        i.putExtra("group", new GroupCard(group.getId(), group.getOwner() != null ? group.getOwner().getName() : ""));
        // The acadId from the state goes along as an extra for the group card screen.
        i.putExtra("acadId", state.acadId);
        startActivity(i);
    }

    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;
        private SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Only the right edge is padded, which spaces the horizontal cards apart; the other
            // offsets stay zero.
            outRect.right = spacing;
        }
    }

    public interface ResultListener {
        void onResult(boolean moreInfo);
    }

    /**
     * This state is serialized into the fragment's bundles, so the section and everything it holds
     * must be Serializable as well.
     */
    public static class GroupsState implements Serializable {
        final int acadId;
        final long userId;
        final SectionGroups section;

        public GroupsState(int acadId, long userId, SectionGroups section) {
            this.acadId = acadId;
            this.userId = userId;
            this.section = section;
        }
    }
}
