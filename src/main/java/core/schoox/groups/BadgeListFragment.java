/*
 * Shows a list of badges, or an empty-state layout when there are none, and passes a tapped badge
 * to the host activity. The host must implement ActionListener, which onAttach checks. The list
 * survives recreation through the saved-state bundle: onCreate restores it, and onCreateView finds
 * the views and calls initList, which applies the list through setBadges. The host can later call
 * setBadges to replace the list, but only once the views exist.
 */
package core.schoox.groups;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.R;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class BadgeListFragment extends Fragment implements GroupItemsAdapter.GroupItemClickListener {

    /**
     * Implemented by the host activity to receive the badge the user tapped.
     */
    public interface ActionListener {
        void onBadgeSelected(Badge badge);
    }

    private ActionListener actionListener;
    private RecyclerView recyclerView;
    private GroupItemsAdapter adapter;
    private LinearLayout emptyLayout;
    private TextView emptyText;

    /**
     * The current list, kept so onSaveInstanceState can save it and initList can reapply it after
     * recreation; may be null.
     */
    private ArrayList<Badge> badges;

    /**
     * Needs the views found in onCreateView; it wires the adapter, layout manager, click listener
     * and divider, then shows whatever badges are held.
     */
    private void initList() {
        FragmentActivity activity = getActivity();

        emptyText.setText(SchooxUtils.translate("No badges to show"));

        adapter = new GroupItemsAdapter();
        recyclerView.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(manager);
        adapter.setItemClickListener(this);

        // Tinted divider between list rows
        DividerItemDecoration decoration = new DividerItemDecoration(activity, manager.getOrientation());
        Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.divider_schoox);
        DrawableCompat.setTint(drawable, ContextCompat.getColor(activity, R.color.divider));
        decoration.setDrawable(drawable);
        recyclerView.addItemDecoration(decoration);

        // The held list may be restored from saved state or still null, in which case the empty
        // layout shows until the host supplies data.
        setBadges(badges);
    }

    public static BadgeListFragment newInstance() {
        return new BadgeListFragment();
    }

    @Override
    public void onGroupClick(Badge badge) {
        actionListener.onBadgeSelected(badge);
    }

    /**
     * Touches emptyLayout, recyclerView and adapter, so it must only run after onCreateView. For a
     * null or empty list the adapter keeps its previous items, just hidden behind the empty
     * layout.
     */
    public void setBadges(ArrayList<Badge> badges) {
        this.badges = badges;
        if (badges == null || badges.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the list's space in the layout, unlike GONE.
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyLayout.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setItems(badges);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement ActionListener fails at attach time with a
        // RuntimeException naming it.
        if (context instanceof ActionListener)
            actionListener = (ActionListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement Fragment_BadgeList.ActionListener");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the list under the same "badges" key that onSaveInstanceState writes; the cast is
        // unchecked.
        if (savedInstanceState != null)
            badges = (ArrayList<Badge>) savedInstanceState.getSerializable("badges");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_grouplist, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_groupList_recyclerView);

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.fragment_groupList_emptyLayout);
        emptyText = (TextView) rootView.findViewById(R.id.fragment_groupList_emptyText);

        initList();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached activity is not held.
        actionListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("badges", badges);
        super.onSaveInstanceState(outState);
    }

}
