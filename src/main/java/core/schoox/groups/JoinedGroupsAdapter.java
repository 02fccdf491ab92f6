/*
 * A load-more list adapter that renders GroupCard entries as group rows and forwards taps to a
 * JoinedGroupClickListener. Each row shows a thumbnail, title, owner, member and discussion
 * counts, and a public or private label. Binding stores the row position in the item view's tag,
 * and the holder's click handler reads that tag to look the group up in the same list. The list
 * and the LoadMoreListener are also handed to LoadMoreAdapter in the constructor.
 */
package core.schoox.groups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.CircleImageView;
import core.schoox.utils.LoadMoreAdapter;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

class JoinedGroupsAdapter extends LoadMoreAdapter<GroupCard> {

    /**
     * Used by binding, clicks and updateGroupPrivacy. setGroups can replace it.
     */
    private List<GroupCard> groups;
    private Context context;
    private JoinedGroupClickListener listener;

    JoinedGroupsAdapter(RecyclerView recyclerView, ArrayList<GroupCard> groups, LoadMoreListView.LoadMoreListener listener, Context context, JoinedGroupClickListener groupClickListener) {
        super (recyclerView, groups, listener);
        this.groups=groups;
        this.context=context;
        this.listener=groupClickListener;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_group, parent, false);
        return new JoinedGroupViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        JoinedGroupViewHolder holder = (JoinedGroupViewHolder) viewHolder;
        // Refreshed on every bind because holders are reused for different positions, and the
        // click handler depends on it.
        holder.itemView.setTag(position);

        // A null or empty thumbnail sets the placeholder directly without going through Picasso.
        // Otherwise the placeholder shows while the image loads.
        if (groups.get(position).getGroupInfo().getThumb() != null && !groups.get(position).getGroupInfo().getThumb().isEmpty()) {
            Picasso.get().load(groups.get(position).getGroupInfo().getThumb()).placeholder(DrawableIds.group_placeholder).into(holder.photo);
        } else {
            holder.photo.setImageResource(DrawableIds.group_placeholder);
        }

        holder.titleText.setText(groups.get(position).getGroupInfo().getTitle());
        // Built as a translated label plus value, for example "Owner: " followed by the owner's
        // full name. getOwner must not return null here.
        holder.ownerText.setText(SchooxUtils.translate("Owner") + ": " + groups.get(position).getGroupInfo().getOwner().getFullName());
        // For example, 12 members and 5 discussions render as "12 Members" and "• 5 Discussions".
        // The bullet separates the two counts when they sit side by side.
        holder.memberCountText.setText(String.valueOf(groups.get(position).getGroupInfo().getMembersNum()) + " " + SchooxUtils.translate("Members"));
        holder.discussionCountText.setText("\u2022 " + String.valueOf(groups.get(position).getGroupInfo().getDiscussionsNum()) + " " + SchooxUtils.translate("Discussions"));

        // Text color, text and background all follow isPublic. Each is set on every bind, so a
        // reused holder never keeps the previous row's look.
        holder.privacyText.setTextColor(context.getResources().getColor((groups.get(position).getGroupInfo().isPublic()) ? ColorIds.public_label : ColorIds.private_label));
        holder.privacyText.setText(SchooxUtils.translate((groups.get(position).getGroupInfo().isPublic()) ? "Public" : "Private"));
        holder.privacyText.setBackgroundResource((groups.get(position).getGroupInfo().isPublic()) ? DrawableIds.public_label_background : DrawableIds.private_label_background);
    }

    void setGroups(ArrayList<GroupCard> groups) {
        this.groups=groups;
        this.notifyDataSetChanged();
    }

    /**
     * Changes only the member count of the first group whose id matches, then stops searching. It
     * redraws the whole list even when no id matched.
     */
    public void updateGroupPrivacy(int groupId, int membersNum){
        for(int i=0;i<groups.size();i++){
            if(groups.get(i).getGroupInfo().getId()==groupId){
                groups.get(i).getGroupInfo().setMembersNum(membersNum);
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    interface JoinedGroupClickListener {
        void onGroupClick(GroupCard group);
    }

    private class JoinedGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleText;
        private TextView ownerText;
        private TextView memberCountText;
        private TextView discussionCountText;
        private TextView privacyText;
        private CircleImageView photo;

        JoinedGroupViewHolder(View v) {
            super(v);
            titleText=(TextView)v.findViewById(ViewIds.group_title);
            titleText.setTypeface(SchooxUtils.typeface);
            ownerText=(TextView)v.findViewById(ViewIds.group_owner);
            ownerText.setTypeface(SchooxUtils.typeface);
            memberCountText=(TextView)v.findViewById(ViewIds.members_count);
            memberCountText.setTypeface(SchooxUtils.typeface);
            discussionCountText=(TextView)v.findViewById(ViewIds.discussions_count);
            discussionCountText.setTypeface(SchooxUtils.typeface);
            privacyText=(TextView)v.findViewById(ViewIds.privacy_label);
            privacyText.setTypeface(SchooxUtils.typeface);
            photo=(CircleImageView)v.findViewById(ViewIds.group_photo);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position comes from the tag set in bindItemViewHolder.
            listener.onGroupClick(groups.get((Integer)v.getTag()));
        }
    }

}
