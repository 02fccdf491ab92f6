/*
 * Binds vignettes to rows showing a name, an image and the users value as a subtitle, plus an
 * optional loading footer in the last slot. A row tap does one of two things, chosen by selectMode
 * in init. It either marks that row as the single selected one and reports the vignette to the
 * listener, or it opens Activity_VignettesDashboardMembersListing for that vignette. Selection
 * lives in a flag on each VignetteMember, so it survives rebinding and is read back when the row
 * background is drawn.
 */
package core.schoox.dashboard.employees.vignette;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;

import java.util.List;

public class MembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<VignetteMember> items;
    private VignetteListFragment.OnVignetteSelectedListener listener;
    private Context context;
    private boolean footerEnabled;
    /**
     * Set once in init; true for in-place selection, false for opening a separate screen.
     */
    private boolean selectMode;

    MembersAdapter(){}

    public boolean isFooterEnabled() {
        return footerEnabled;
    }

    /**
     * Replaces the list, listener and mode and redraws; the list is kept by reference, so
     * selection flags are written into the caller's own objects.
     */
    public void init(Context c, List<VignetteMember> items, VignetteListFragment.OnVignetteSelectedListener listener, boolean selectMode) {
        this.context = c;
        this.items = items;
        this.listener = listener;
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    private void clearSelection() {
        for (VignetteMember item : items) {
            item.setSelected(false);
        }
    }

    private void selectItem(int position) {
        items.get(position).setSelected(true);
    }

    public void setFooterEnabled(boolean footerEnabled) {
        this.footerEnabled = footerEnabled;
    }

    /**
     * Keeps at most one member selected: every flag is cleared, the tapped one is set, and all
     * rows are redrawn so the old highlight disappears.
     */
    public void onItemSelected(final int position) {
        this.clearSelection();
        this.selectItem(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The footer takes up the last list entry rather than being added to this count.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // With 6 items and the footer on, position 5 is the footer (type 1) and positions 0 to 4
        // are vignette rows.
        if (footerEnabled && position == getItemCount() - 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MemberViewHolder) {
            final VignetteMember member = items.get(position);

            ((MemberViewHolder) holder).nameText.setText(member.getName());
            // The placeholder shows while the image loads and also when it fails.
            Picasso.get().load(member.getImage())
                    .placeholder(DrawableIds.vignette_placeholder).error(DrawableIds.vignette_placeholder).into(((MemberViewHolder) holder).avatar);
            ((MemberViewHolder) holder).subtitleText.setText(String.format("%s", member.getUsers()));

            // Both branches set a color, so a recycled row never keeps a stale highlight.
            if(member.isSelected()){
                ((MemberViewHolder) holder).container.setBackgroundColor(ContextCompat.getColor(context, ColorIds.selected_background));
            } else {
                ((MemberViewHolder) holder).container.setBackgroundColor(ContextCompat.getColor(context, ColorIds.default_background));
            }

            ((MemberViewHolder) holder).itemView.setTag(member);
            ((MemberViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In select mode the listener is called without a null check, so init must
                    // have been given one.
                    if(selectMode){
                        onItemSelected(position);
                        listener.onVignetteSelected(member);
                    } else {
                        // The member is read back from the view tag set during this binding; the
                        // extras keys match those the listing activity reads.
                        VignetteMember member = (VignetteMember) v.getTag();
                        Intent i = new Intent(context, Activity_VignettesDashboardMembersListing.class);
                        Bundle b = new Bundle();
                        b.putInt("vignetteId", member.getId());
                        b.putString("vignetteName", member.getName());
                        i.putExtras(b);
                        context.startActivity(i);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;

        // Type 0 inflates a vignette row; any other type inflates the loading footer.
        if (viewType == 0) {
            v = inflater.inflate(LayoutIds.item_vignette, parent, false);
            holder = new MemberViewHolder(v);
        } else {
            v = inflater.inflate(LayoutIds.item_loading_footer, parent, false);
            holder = new FooterViewHolder(v);
        }

        return holder;
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class MemberViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView subtitleText;
        private TextView detailText;
        private ImageView avatar;
        private TextView statusText;
        private LinearLayout row;
        private RelativeLayout container;

        public MemberViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView)itemView.findViewById(ViewIds.name_text);
            subtitleText = (TextView)itemView.findViewById(ViewIds.subtitle_text);
            detailText = (TextView)itemView.findViewById(ViewIds.detail_text);
            avatar = (ImageView)itemView.findViewById(ViewIds.vignette_image);
            statusText = (TextView)itemView.findViewById(ViewIds.count_text);
            detailText = (TextView)itemView.findViewById(ViewIds.detail_text);
            row = (LinearLayout)itemView.findViewById(ViewIds.row_layout);
            container = (RelativeLayout)itemView.findViewById(ViewIds.row_background);
        }
    }
}
