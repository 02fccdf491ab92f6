/*
 * Feeds a horizontal list of group cards and, when the section has a show-more link, one extra
 * trailing row. When isHasLink is true, getItemCount and getItemViewType both treat the last
 * position as that row. onCreateViewHolder picks the holder by view type, and onBindViewHolder
 * gives each holder either a group or the section. Clicks go to the GroupListener: a group card
 * reports the GroupSummary stored in its view tag, and the trailing row reports the section.
 */
package core.schoox.home_page.groups;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.BaseViewHolder> {
    private Context context;
    private List<GroupSummary> items;
    private SectionGroups section;
    private GroupListener listener;

    /**
     * Shared by every group card. The tag set in GroupViewHolder.bind tells which group was
     * tapped, and a view without a tag reports nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GroupSummary groupSummary = (GroupSummary) v.getTag();
            if(groupSummary != null)
                listener.onGroupClick(groupSummary);
        }
    };

    public GroupsAdapter(Context context, List<GroupSummary> items, SectionGroups section, GroupListener listener) {
        this.context = context;
        this.items = items;
        this.section = section;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The holder's own listener field is refreshed on every bind. ShowMoreViewHolder's click
        // handler reads that field, not the adapter's.
        holder.listener = listener;
        // With a link, the last position is the show-more row, so with 3 groups positions 0 to 2
        // bind groups and position 3 binds the section.
        if(section.isHasLink() && position == getItemCount() - 1) {
            holder.bind(section);
        } else {
            holder.bind(items.get(position));
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns view type 1 only for the trailing show-more row; any other type
        // gets a group card.
        if(viewType == 1)
            return new ShowMoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.showMoreItem, null));
        else
            return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.groupItem, null));
    }

    @Override
    public int getItemCount() {
        // One slot is added for the show-more row. Because size() is called on items, the list
        // must not be null.
        return items.size() + (section.isHasLink() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if(section.isHasLink() && position == getItemCount() - 1)
            return 1;
        return 0;
    }

    class BaseViewHolder<T> extends RecyclerView.ViewHolder {
        GroupListener listener;
        BaseViewHolder(View view) {
            super(view);
        }

        public void bind(T item) {}
    }

    class GroupViewHolder extends BaseViewHolder<GroupSummary> {
        TextView nameView;
        TextView membersView;
        TextView ownerView;
        ImageView photo;
        ImageView icon;
        public GroupViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(ViewIds.photo);
            nameView = itemView.findViewById(ViewIds.title);
            membersView = itemView.findViewById(ViewIds.members);
            ownerView = itemView.findViewById(ViewIds.owner);
            icon = itemView.findViewById(ViewIds.icon);
        }

        @Override
        public void bind(GroupSummary item) {
            nameView.setText(item.getName());
            nameView.setTypeface(SchooxUtils.typeface);
            Picasso.get().load(item.getPhoto()).fit().centerCrop().into(photo);
            membersView.setTypeface(SchooxUtils.typeface);
            membersView.setText(String.valueOf(item.getMembers()));
            ownerView.setTypeface(SchooxUtils.typeface);
            // A group parsed without "owner" has a null owner here; its owner line is left
            // empty.
            String res = item.getOwner() != null
                    ? SchooxUtils.translate("Owner") + ": " + item.getOwner().getName() : "";
            ownerView.setText(res);
            itemView.setTag(item);
            itemView.setOnClickListener(clickListener);
        }
    }

    class ShowMoreViewHolder extends BaseViewHolder<SectionGroups> {
        TextView titleView;

        ShowMoreViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.title);
        }

        @Override
        public void bind(SectionGroups item) {
            // The handler is replaced on each bind, so a tap always reports the section passed to
            // the latest bind.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onShowMoreClick(item);
                }
            };
            itemView.setOnClickListener(onClickListener);
            titleView.setText(item.getShowMoreTitle());
            titleView.setGravity(Gravity.CENTER);
        }
    }

    /**
     * GroupsFragment implements this interface and passes itself to the adapter as the listener.
     */
    interface GroupListener {
        void onShowMoreClick(SectionGroups section);
        void onGroupClick(GroupSummary group);
    }
}
