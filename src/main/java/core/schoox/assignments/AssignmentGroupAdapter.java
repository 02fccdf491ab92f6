/*
 * Keeps a list of groups plus a separate selection list and renders each group row with title,
 * member count and thumbnail, with an optional loading footer after the last group. Selection is
 * matched by group id rather than by object, so groups reloaded from a new page still show
 * checked. Each check-box change edits the adapter's own selection and, when a listener is set,
 * calls it, so the fragment and the adapter keep parallel selection lists; setGroups replaces both
 * lists and redraws everything.
 */
package core.schoox.assignments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.groups.GroupCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the groups an item can be assigned (or shared) to, each with a check box; checking or
 * unchecking a group tells the listener (GroupsAssignFragment reads onGroupSelected as "a selected
 * group was tapped", which takes it out of the selection, and onGroupDeselected as the reverse). With the footer on, a last row shows that more groups are
 * loading. The action and type of the assignment are kept for the rows' wording.
 */
public class AssignmentGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private final GroupSelectionListener listener;
    private final String action;
    private final String type;
    private final List<GroupCard> groups = new ArrayList<>();
    private final List<GroupCard> selected = new ArrayList<>();
    private boolean hasFooter;

    public interface GroupSelectionListener {
        void onGroupSelected(GroupCard group);

        void onGroupDeselected(GroupCard group);
    }

    public AssignmentGroupAdapter(GroupSelectionListener listener, String action, String type) {
        this.listener = listener;
        this.action = action;
        this.type = type;
    }

    /** Shows the groups, checking those among the selected ones (matched by group id). */
    public void setGroups(List<GroupCard> groups, List<GroupCard> selectedGroups) {
        // The given lists are copied, so later changes to the caller's lists don't show until
        // setGroups is called again; a null list leaves that side empty.
        this.groups.clear();
        if (groups != null)
            this.groups.addAll(groups);
        this.selected.clear();
        if (selectedGroups != null)
            this.selected.addAll(selectedGroups);
        notifyDataSetChanged();
    }

    public boolean getHasFooter() {
        return hasFooter;
    }

    public void setHasFooter(boolean hasFooter) {
        // Skips the full redraw when the footer state doesn't change, so repeated calls while
        // paging cost nothing.
        if (this.hasFooter == hasFooter)
            return;
        this.hasFooter = hasFooter;
        notifyDataSetChanged();
    }

    private boolean isSelected(GroupCard group) {
        for (GroupCard s : selected) {
            // Compares by group id, so an equal group from a different page load still counts as
            // selected.
            if (s.getGroupInfo().getId() == group.getGroupInfo().getId())
                return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // With the footer on the count is one past the groups, e.g. 20 groups give 21 rows and
        // position 20 is the footer.
        return groups.size() + (hasFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < groups.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOTER)
            return new RecyclerView.ViewHolder(inflater.inflate(LayoutIds.loadingFooter, parent, false)) {
            };
        return new GroupHolder(inflater.inflate(LayoutIds.item_select_member, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer row has nothing to bind.
        if (!(holder instanceof GroupHolder))
            return;
        final GroupHolder h = (GroupHolder) holder;
        final GroupCard group = groups.get(position);
        h.nameText.setText(group.getGroupInfo().getTitle());
        h.statusText.setText(group.getGroupInfo().getMembersNum() + "");
        String thumb = group.getGroupInfo().getThumb();
        // For a null or empty thumb any pending load into this recycled view is cancelled before
        // the placeholder is set, so an earlier row's image can't arrive late.
        if (thumb != null && !thumb.isEmpty())
            Picasso.get().load(thumb).placeholder(DrawableIds.avatarPlaceholder).into(h.avatar);
        else {
            Picasso.get().cancelRequest(h.avatar);
            h.avatar.setImageResource(DrawableIds.avatarPlaceholder);
        }

        // The old listener is removed first so setting this row's checked state on a recycled
        // holder doesn't fire the previous row's callback.
        h.checkBox.setOnCheckedChangeListener(null);
        h.checkBox.setChecked(isSelected(group));
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row toggles the box, which goes through the check-box
                // listener below.
                h.checkBox.toggle();
            }
        });
        // Checking adds the group and calls onGroupDeselected; unchecking removes the matching
        // entry and calls onGroupSelected, matching the reading the class comment gives for the
        // fragment.
        h.checkBox.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                selected.add(group);
                if (listener != null)
                    listener.onGroupDeselected(group);
            } else {
                // Removes by id and only the first match, since the stored entry may be a
                // different object than this row's group.
                for (int i = 0; i < selected.size(); i++) {
                    if (selected.get(i).getGroupInfo().getId() == group.getGroupInfo().getId()) {
                        selected.remove(i);
                        break;
                    }
                }
                if (listener != null)
                    listener.onGroupSelected(group);
            }
        });
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        CheckBox checkBox;
        TextView nameText, statusText;

        GroupHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(ViewIds.avatar);
            checkBox = itemView.findViewById(ViewIds.check_box);
            nameText = itemView.findViewById(ViewIds.name);
            statusText = itemView.findViewById(ViewIds.status);
        }
    }
}
