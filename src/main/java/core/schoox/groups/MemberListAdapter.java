/*
 * A load-more list adapter that shows Member rows with avatar, name and admin markers, and reports
 * taps to a MemberClickListener. Each holder keeps the Member it was last bound to. The click
 * handler created with the holder reads that field, so a tap reports whichever member the reused
 * row currently shows. The click listener is set through setMemberClickListener, separately from
 * the LoadMoreListener given to the superclass.
 */
package core.schoox.groups;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.LoadMoreAdapter;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

class MemberListAdapter extends LoadMoreAdapter<Member> {

    private Context context;
    private ArrayList<Member> members;

    private MemberClickListener listener;

    public MemberListAdapter(RecyclerView recyclerView, ArrayList<Member> members, LoadMoreListView.LoadMoreListener listener, Context context) {
        super (recyclerView, members, listener);
        this.context=context;
        this.members=members;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        MemberViewHolder holder = (MemberViewHolder)viewHolder;

        // Picasso rejects an empty path, so an empty photo is passed as null, which leaves the
        // placeholder showing.
        Picasso.get()
                .load(TextUtils.isEmpty(members.get(position).getPhoto()) ? null : members.get(position).getPhoto())
                .placeholder(DrawableIds.avatar_placeholder)
                .into(holder.avatar);

        holder.nameText.setText(members.get(position).getName());
        // The admin label and admin icon share one condition, so both show for admins and both are
        // gone for everyone else.
        holder.roleText.setVisibility(members.get(position).isAdmin() ? View.VISIBLE : View.GONE);
        holder.adminBadge.setVisibility(members.get(position).isAdmin() ? View.VISIBLE : View.GONE);

        // Set on every bind so the click handler attached in createItemViewHolder reports this
        // row's member.
        holder.member=members.get(position);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_member, parent, false);
        final MemberViewHolder holder=new MemberViewHolder(view);
        // Attached once per holder rather than on each bind, because the target member is read
        // from the holder at click time.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMemberClick(holder.member);
            }
        });

        return holder;
    }

    /**
     * Appends to the end of the shared list without notifying. The caller must trigger the redraw.
     */
    void appendMembers(ArrayList<Member> newMembers) {
        members.addAll(members.size(), newMembers);
    }

    public void setMemberClickListener(MemberClickListener listener) {
        this.listener=listener;
    }

    public interface MemberClickListener {

        void onMemberClick(Member member);
    }

    private class MemberViewHolder extends RecyclerView.ViewHolder {

        Member member;

        ImageView avatar;
        ImageView adminBadge;
        TextView nameText;
        TextView roleText;

        MemberViewHolder(View view) {
            super(view);
            avatar=(ImageView)view.findViewById(ViewIds.member_avatar);
            adminBadge=(ImageView)view.findViewById(ViewIds.admin_icon);
            nameText=(TextView)view.findViewById(ViewIds.member_name);
            nameText.setTypeface(SchooxUtils.typeface);
            roleText=(TextView)view.findViewById(ViewIds.admin_label);
            roleText.setTypeface(SchooxUtils.typeface);
            // The label text is the same for every row, so it is set once here rather than on each
            // bind.
            roleText.setText(SchooxUtils.translate("Admin"));
        }
    }
}
