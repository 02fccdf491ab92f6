/*
 * Shows a list of icon-and-text actions in a bottom sheet and reports the chosen action, together
 * with an optional serializable payload, to a listener. The factory methods put the actions and
 * payload into the fragment arguments; onCreateView reads both back, fills the list adapter and
 * keeps the payload in a field. The listener comes from setListener when one is given. Otherwise
 * onAttach takes the parent fragment or the host activity, and onCreate tries the target fragment
 * only if the listener is still null. A tap on a row calls the listener and closes the sheet.
 */
package core.schoox.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;

public class ActionsBottomSheet extends BottomSheetDialogFragment implements ItemListAdapter.ItemClickListener {

    /**
     * Also the prefix of both argument keys below.
     */
    public static final String TAG = ActionsBottomSheet.class.getSimpleName();

    private static final String ACTIONS_KEY = TAG + ".actions";
    private static final String DATA_KEY = TAG + ".data";

    /**
     * Payload handed back with every selection; it is read from the arguments in onCreateView, so
     * it stays null until the view has been built.
     */
    private Serializable data;

    public interface ActionListener {
        void onActionSelected(String action, Serializable data);
    }

    /**
     * A listener given through setListener lives only in this field, so after the fragment is
     * recreated the lookups in onAttach and onCreate decide it again.
     */
    private ActionListener listener;

    public static ActionsBottomSheet newInstance(ArrayList<IconTextItem> action) {
        return newInstanceWithData(action, null);
    }

    /**
     * The actions list and payload go into the arguments bundle rather than fields, so they
     * survive recreation of the fragment; data may be null, which is what newInstance passes.
     */
    public static ActionsBottomSheet newInstanceWithData(ArrayList<IconTextItem> action, Serializable data) {
        ActionsBottomSheet fragment = new ActionsBottomSheet();
        Bundle args = new Bundle();
        args.putSerializable(ACTIONS_KEY, action);
        args.putSerializable(DATA_KEY, data);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called by the adapter with the chosen item's string; the listener must already be set, and
     * the sheet closes after each selection.
     */
    @Override
    public void onItemClick(String item) {
        // call the listener
        listener.onActionSelected(item, data);
        dismiss();
    }

    public ActionsBottomSheet setListener(ActionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // onAttach runs before onCreate, so a listener set before the sheet is shown takes
        // priority over both lookups.
        if (listener != null)
            // it's set by the caller so we do nothing
            return;

        // first, try to get from the parent fragment
        Fragment targetFragment = this.getParentFragment();
        // A parent fragment that does not implement ActionListener fails here with a
        // ClassCastException naming that parent.
        if (targetFragment != null) {
            try {
                listener = (ActionListener) targetFragment;
            } catch (ClassCastException e) {
                throw new ClassCastException(targetFragment.toString() + " must implement " + ActionListener.class.getCanonicalName());
            }
        } else {
            // if no parent fragment, get from the host activity
            FragmentActivity activity = this.getActivity();
            try {
                // A null activity casts to null without error, which leaves the listener unset for
                // onCreate to resolve.
                listener = (ActionListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement " + ActionListener.class.getCanonicalName());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Because onAttach ran first, this path is reached only when that lookup left the listener
        // null.
        if (listener != null)
            // it's set by the caller so we do nothing
            return;

        // try to get from the target fragment if any
        Fragment targetFragment = this.getTargetFragment();
        try {
            // A null target fragment also casts without error, so the listener can remain null
            // after this step.
            listener = (ActionListener) targetFragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(targetFragment.toString() + " must implement " + ActionListener.class.getCanonicalName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        // Inflated without a parent; the fragment framework attaches the returned view itself.
        View contentView = LayoutInflater.from(context).inflate(LayoutIds.actionsBottomSheet, null);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(ViewIds.actionsRecyclerView);
        ItemListAdapter itemAdapter = new ItemListAdapter(this);
        recyclerView.setAdapter(itemAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        // Unchecked cast: the argument must be the list stored by the factory method.
        List<IconTextItem> actions = (List<IconTextItem>) getArguments().getSerializable(ACTIONS_KEY);
        itemAdapter.setItems(actions);

        data = getArguments().getSerializable(DATA_KEY);

        // Dividers between rows follow the list's vertical orientation and use the list divider
        // drawable tinted with the divider color.
        DividerItemDecoration divider = new DividerItemDecoration(context, manager.getOrientation());
        Drawable dr = ContextCompat.getDrawable(context, DrawableIds.listDivider);
        DrawableCompat.setTint(dr, ContextCompat.getColor(context, ColorIds.dividerTint));
        divider.setDrawable(dr);
        recyclerView.addItemDecoration(divider);
        // Refreshes the list once the items have been set.
        itemAdapter.notifyDataSetChanged();
        return contentView;
    }
}
