/*
 * Lists groups as single-choice radio rows and reports the chosen one. The selection is kept as
 * the selected S_Group object; every bind turns it back into a position with indexOf, so the
 * checked row follows the object. A tap on a row's radio button or frame reads the row position
 * from the view tag, stores that group, redraws all rows and, if a listener is set, sends an
 * S_Sorting built from the group's id and name.
 */
package core.schoox.dashboard.employees.curricula;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class GroupPickerAdapter extends RecyclerView.Adapter<GroupPickerAdapter.GroupViewHolder>{

    private Context context;
    private List<S_Group> groups;
    private S_Group selectedGroup;
    /**
     * Recomputed from selectedGroup on every bind; -1 means no row is checked.
     */
    private int selectedPosition=-1;
    /**
     * Lets the anonymous click listener reach this adapter.
     */
    private GroupPickerAdapter self;
    private GroupSelectionListener listener;

    public interface GroupSelectionListener {
        void onGroupSelected(S_Sorting selectedS_Sorting);
    }

    public GroupPickerAdapter(Context context, List<S_Group> groups, S_Group selectedGroup, GroupSelectionListener listener){
        this.context = context;

        this.groups = groups;
        this.selectedGroup = selectedGroup;

        this.self = this;

        this.listener = listener;
    }

    /**
     * One listener serves the radio button and the frame of every row, told apart only by the
     * position each view carries in its tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (int) v.getTag();
            selectedPosition = pos;
            notifyDataSetChanged();
            // This is the assignment that moves the check mark, because onBindViewHolder derives
            // selectedPosition from selectedGroup.
            selectedGroup = groups.get(pos);
            self.notifyDataSetChanged();
            if (listener != null) {
                // The group id and name go in with the fixed type "group" and the value 3.
                listener.onGroupSelected(new S_Sorting(groups.get(pos).getId(), "group", 3, groups.get(pos).getName()));
            }
        }
    };

    @Override
    public void onBindViewHolder(GroupPickerAdapter.GroupViewHolder holder, int position) {
        // indexOf compares with equals; a null or absent selectedGroup gives -1, so no radio
        // button is checked.
        this.selectedPosition=groups.indexOf(selectedGroup);

        // Both branches set the state because a recycled holder may still be checked from another
        // row.
        if (position==selectedPosition){
            holder.rb.setChecked(true);
        } else {
            holder.rb.setChecked(false);
        }
        holder.name.setTypeface(SchooxUtils.typeface);
        holder.name.setText(groups.get(position).getName());

        // Tags are reset on every bind since a recycled holder may now show a different position.
        holder.rb.setTag(position);
        holder.rb.setOnClickListener(itemClickListener);

        holder.name.setBackgroundColor(Color.WHITE);

        holder.frame.setOnClickListener(itemClickListener);
        holder.frame.setTag(position);
    }


    @Override
    public GroupPickerAdapter.GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates with the adapter's own context rather than the parent's.
        View vv = LayoutInflater.from(context).inflate(LayoutIds.radioPickerItem, parent, false);
        return new GroupPickerAdapter.GroupViewHolder(vv);

    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {

        View parent;
        RadioButton rb;
        TextView name;
        FrameLayout frame;

        public GroupViewHolder(View itemView) {
            super(itemView);
            parent = itemView;
            rb = parent.findViewById(ViewIds.pickerRadioButton);
            name = parent.findViewById(ViewIds.pickerName);
            frame = parent.findViewById(ViewIds.pickerFrame);
        }
    }
}
