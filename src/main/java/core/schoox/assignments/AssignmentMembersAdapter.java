/*
 * Holds the members and a separate selection list, and renders each member row with name, a
 * placeholder avatar, a status line and a check box, followed by an optional loading footer.
 * Selection is matched by member id, so members reloaded on a later page keep their checks. A
 * member whose isEditable flag is set gets a disabled check box and row and shows its description
 * as the status; the others can be toggled, and each change updates the adapter's list and, when a
 * listener is set, calls the matching callback.
 */
package core.schoox.assignments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingEvaluation;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the members an item can be assigned (or unassigned, shared, announced) to, each with a
 * check box. A member marked editable by the fragment is one the action already applies to
 * (already enrolled, registered, ...): it shows that status and cannot be checked. With the footer on, a last row shows that more members are loading.
 */
public class AssignmentMembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private final MemberSelectionListener listener;
    private final String action;
    private final String type;
    private final List<TrainingEvaluation> members = new ArrayList<>();
    private final List<TrainingEvaluation> selected = new ArrayList<>();
    private boolean hasFooter;

    public interface MemberSelectionListener {
        void onMemberSelected(TrainingEvaluation member);

        void onMemberDeselected(TrainingEvaluation member);
    }

    public AssignmentMembersAdapter(MemberSelectionListener listener, String action, String type) {
        this.listener = listener;
        this.action = action;
        this.type = type;
    }

    /** Shows the members, checking those among the selected ones (matched by id). */
    public void setMembers(List<TrainingEvaluation> members, List<TrainingEvaluation> selectedMembers) {
        // Both lists are copied and a null list leaves that side empty; the whole list is then
        // redrawn.
        this.members.clear();
        if (members != null)
            this.members.addAll(members);
        this.selected.clear();
        if (selectedMembers != null)
            this.selected.addAll(selectedMembers);
        notifyDataSetChanged();
    }

    public boolean getHasFooter() {
        return hasFooter;
    }

    public void setHasFooter(boolean hasFooter) {
        // Returns early when the footer state is unchanged to avoid a full redraw.
        if (this.hasFooter == hasFooter)
            return;
        this.hasFooter = hasFooter;
        notifyDataSetChanged();
    }

    private boolean isSelected(TrainingEvaluation member) {
        for (TrainingEvaluation s : selected) {
            // Id comparison, so a member object from a later load still matches a stored
            // selection.
            if (s.getId() == member.getId())
                return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // E.g. 15 members with the footer give 16 rows, position 15 being the footer.
        return members.size() + (hasFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < members.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOTER)
            return new RecyclerView.ViewHolder(inflater.inflate(LayoutIds.loadingFooter, parent, false)) {
            };
        return new MemberHolder(inflater.inflate(LayoutIds.item_select_member, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows carry no data.
        if (!(holder instanceof MemberHolder))
            return;
        final MemberHolder h = (MemberHolder) holder;
        final TrainingEvaluation member = members.get(position);
        h.nameText.setText(member.getName());
        // No member image is loaded; every row gets the placeholder.
        h.avatar.setImageResource(DrawableIds.avatarPlaceholder);

        // The fragment marks members the action already applies to as editable.
        boolean alreadyApplied = member.isEditable();
        boolean editable = !alreadyApplied;
        // Members that can't be chosen show why (the status label set by the fragment).
        String status = member.getDescription();
        h.statusText.setText(status == null ? "" : status);
        // The status line shows only for a member already covered with a non-empty description,
        // e.g. isEditable true and description "Enrolled" shows it, while isEditable false hides
        // it even when text is set.
        h.statusText.setVisibility(alreadyApplied && status != null && !status.isEmpty() ? View.VISIBLE : View.GONE);

        // The listener is detached before setChecked so rebinding a recycled row doesn't report a
        // change for the previous member.
        h.checkBox.setOnCheckedChangeListener(null);
        h.checkBox.setChecked(isSelected(member));
        // A disabled member keeps its checked state if it was in the selection, but the user can't
        // change it.
        h.checkBox.setEnabled(editable);
        h.itemView.setEnabled(editable);
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enabled check keeps a disabled member from being toggled through the row.
                if (h.checkBox.isEnabled())
                    h.checkBox.toggle();
            }
        });
        // Checking appends the member and calls onMemberSelected; unchecking drops the first entry
        // with the same id and calls onMemberDeselected.
        h.checkBox.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                selected.add(member);
                if (listener != null)
                    listener.onMemberSelected(member);
            } else {
                // Removed by id because the stored object may come from an earlier load; only the
                // first match goes.
                for (int i = 0; i < selected.size(); i++) {
                    if (selected.get(i).getId() == member.getId()) {
                        selected.remove(i);
                        break;
                    }
                }
                if (listener != null)
                    listener.onMemberDeselected(member);
            }
        });
    }

    static class MemberHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        CheckBox checkBox;
        TextView nameText, statusText;

        MemberHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(ViewIds.avatar);
            checkBox = itemView.findViewById(ViewIds.check_box);
            nameText = itemView.findViewById(ViewIds.name);
            statusText = itemView.findViewById(ViewIds.status);
        }
    }
}
