/*
 * Shows members as checkbox rows in a ListView. A row's checked state comes from matching its id
 * against the selectedMembers list. The adapter never edits that list itself: a tap goes to the
 * SelectionListener, then the adapter redraws. Two flags decide how registered members
 * (isEvaluated) appear. In read-only mode they lose the checkbox and show "Registered". Otherwise
 * they stay selectable only when allowRegisteredSelect is set, and without it they show "Already
 * Registered" and the extra view.
 */
package core.schoox.events.selectMember;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingEvaluation;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class SelectMemberAdapter extends ArrayAdapter<TrainingEvaluation> {
    MemberViewHolder currentHolder;
    LayoutInflater inflater;
    private ArrayList<TrainingEvaluation> members;
    private ArrayList<TrainingEvaluation> selectedMembers;
    private SelectionListener selectionListener;
    private boolean allowRegisteredSelect;
    private boolean registeredReadOnly;
    /**
     * Rows of already registered members (isEvaluated) ignore taps when registeredReadOnly is set
     * or allowRegisteredSelect is not.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View row) {

            // The row's tag holds the holder that getView filled, including the row's position.
            int position = ((MemberViewHolder) row.getTag()).position;
            TrainingEvaluation member = members.get(position);
            if ((registeredReadOnly || !allowRegisteredSelect) && member.isEvaluated())
                return;
            SchooxUtils.logDebug("employee pressed");
            // The row's listener is taken off while the callback and redraw run, then set back.
            row.setOnClickListener(null);
            if (selectionListener != null) {
                SchooxUtils.logDebug("position" + position);


                // A checked row is toggled off, an unchecked one on
                if (((MemberViewHolder) row.getTag()).checkBox.isChecked()) {
                    selectionListener.onMemberDeselected(member);
                } else
                    selectionListener.onMemberSelected(member);
            }

            // Redraws so every checkbox reflects the selection the listener has just changed.
            notifyDataSetChanged();
            row.setOnClickListener(rowClickListener);


        }
    };

    public SelectMemberAdapter(Context context, ArrayList<TrainingEvaluation> members, ArrayList<TrainingEvaluation> selectedMembers, SelectionListener selectionListener, boolean allowRegisteredSelect, boolean registeredReadOnly) {
        super(context, 0, members);
        this.members = members;
        this.selectedMembers = selectedMembers;
        this.selectionListener = selectionListener;
        this.allowRegisteredSelect = allowRegisteredSelect;
        this.registeredReadOnly = registeredReadOnly;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Linear scan by id over the selection, run for every bound row. A member counts as selected
     * when any entry has the same id.
     */
    private boolean isSelected(long id) {
        for (TrainingEvaluation member : selectedMembers) {
            if (member.getId() == id)
                return true;
        }
        return false;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        Context context = getContext();


        MemberViewHolder holder;
        // Child views are looked up once per inflated row and kept in its tag for reuse.
        if (row == null) {
            row = inflater.inflate(LayoutIds.item_select_member, null);
            holder = new MemberViewHolder();
            holder.rowView = row;
            holder.nameView = (TextView) row.findViewById(ViewIds.name);
            holder.statusView = (TextView) row.findViewById(ViewIds.status);

            holder.nameView.setTypeface(SchooxUtils.typeface);
            holder.checkBox = (CheckBox) row.findViewById(ViewIds.check_box);
            holder.avatarView = (ImageView) row.findViewById(ViewIds.avatar);
            holder.extraView = row.findViewById(ViewIds.extra_view);
            row.setTag(holder);


        }

        TrainingEvaluation item = members.get(position);

        currentHolder = (MemberViewHolder) row.getTag();

        // Example: with registeredReadOnly false, allowRegisteredSelect false and a registered
        // member, the last branch runs, so there is no checkbox and the row shows "Already
        // Registered" with the extra view.
        if (registeredReadOnly) {
            currentHolder.checkBox.setVisibility(item.isEvaluated() ? View.GONE : View.VISIBLE);
            currentHolder.extraView.setVisibility(View.GONE);
            currentHolder.statusView.setVisibility(item.isEvaluated() ? View.VISIBLE : View.GONE);
            currentHolder.statusView.setText(SchooxUtils.translate("Registered"));
        } else if (allowRegisteredSelect || !item.isEvaluated()) {
            currentHolder.checkBox.setVisibility(View.VISIBLE);
            currentHolder.statusView.setVisibility(View.INVISIBLE);
            currentHolder.extraView.setVisibility(View.GONE);
            if (isSelected(item.getId()))
                currentHolder.checkBox.setChecked(true);
            else
                currentHolder.checkBox.setChecked(false);
        } else {

            currentHolder.checkBox.setVisibility(View.GONE);
            currentHolder.statusView.setVisibility(View.VISIBLE);
            currentHolder.extraView.setVisibility(View.VISIBLE);
            currentHolder.statusView.setText(SchooxUtils.translate("Already Registered"));

        }


        currentHolder.position = position;
        currentHolder.nameView.setText(item.getName());
        // The placeholder is set first. With an empty or null getComment() URL, any pending load
        // on this recycled view is cancelled so an image meant for an earlier row does not land
        // here.
        currentHolder.avatarView.setImageResource(DrawableIds.avatar_placeholder);
        if (item.getComment() == null || item.getComment().isEmpty()) {
            Picasso.get().cancelRequest(currentHolder.avatarView);
        } else {
            Picasso.get().load(item.getComment()).into(currentHolder.avatarView);
        }


        // Runs in every branch, including rows whose checkbox is hidden.
        currentHolder.checkBox.setChecked(isSelected(item.getId()));

        currentHolder.rowView.setOnClickListener(rowClickListener);


        row.setTag(currentHolder);
        return row;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public class MemberViewHolder {
        View rowView;
        TextView nameView;
        TextView statusView;
        ImageView avatarView;
        CheckBox checkBox;
        View extraView;
        int position;

    }


    /**
     * Implementations are expected to add the member to, or remove it from, the selection that the
     * adapter reads.
     */
    public interface SelectionListener {
        void onMemberSelected(TrainingEvaluation employee);

        void onMemberDeselected(TrainingEvaluation employee);
    }
}
