/*
 * Shows a list of role summaries, one row per activity, with an optional role line and a points
 * figure. setItems replaces the list and redraws every row. It must run before the list is laid
 * out, because items starts null and getItemCount reads its size. formatPoints styles the points
 * as a full-size primary-coloured number followed by a smaller secondary-coloured unit.
 */
package core.schoox.profile;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.StringUtils;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    private ArrayList<RoleSummary> items;

    /**
     * Builds "rankings points" and leaves the separating space unstyled. For rankings "120" and
     * points "pt" the text is "120 pt": indices 0 to 3 get the primary colour at full size, and 4
     * to 6 get the secondary colour at 0.6 size.
     */
    private Spannable formatPoints(String rankings, String points, Context context) {
        Spannable spannable = new SpannableString(rankings + " " + points);
        int len1 = rankings.length();
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, ColorIds.text_primary)), 0, len1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(1f), 0, len1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int len2 = points.length();
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, ColorIds.text_secondary)), len1 + 1, len1 + 1 + len2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(0.6f), len1 + 1, len1 + 1 + len2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public void onBindViewHolder(final HistoryViewHolder holder, final int position) {
        if (holder instanceof HistoryViewHolder) {
            RoleSummary category = items.get(position);
            Context context = holder.itemView.getContext();

            holder.titleView.setText(category.getActivity());
            // The role line collapses with GONE, not INVISIBLE, so a row without a role takes no
            // space. It is set back to VISIBLE on each bind because rows are recycled.
            if (!StringUtils.isNullOrEmpty(category.getRole())) {
                holder.detailView.setVisibility(View.VISIBLE);
                holder.detailView.setText(category.getRole());
            } else {
                holder.detailView.setVisibility(View.GONE);
            }

            // Hidden points and a credits value of exactly "0" both show a dash instead of "0 pt".
            // getCredits must be non-null at this point.
            if (category.getHidePoints() || category.getCredits().equalsIgnoreCase("0")) {
                holder.pointsView.setText(" - ");
            } else {
                holder.pointsView.setText(formatPoints(category.getCredits(), SchooxUtils.translate("pt"), context));
            }
        }
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_history, parent, false);
        return new HistoryViewHolder(view);
    }

    public void setItems(ArrayList<RoleSummary> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView pointsView;
        private TextView detailView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.history_title);
            pointsView = itemView.findViewById(ViewIds.history_points);
            detailView = itemView.findViewById(ViewIds.history_detail);
        }
    }

}
