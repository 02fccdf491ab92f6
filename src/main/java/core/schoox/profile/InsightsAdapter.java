/*
 * Binds ScoreGroup entries as insight cards, picking the title and subtitle by the group's name:
 * learningFocus, courseStructure, socialGraph or profileGraph. The first three show the first
 * entry's label and its score with two decimals, and show the detail text. profileGraph shows the
 * first entry's count as a whole number and hides the detail text. A card with no data shows the
 * empty overlay and loses its click handler; otherwise a tap passes the group name to the
 * TopicListener. The divider is hidden under the last card.
 */
package core.schoox.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.List;
import java.util.Locale;

public class InsightsAdapter extends RecyclerView.Adapter<InsightsAdapter.InsightsViewHolder> {
    private List<ScoreGroup> items;
    private Context context;
    private TopicListener listener;

    InsightsAdapter(List<ScoreGroup> items, Context context, TopicListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public InsightsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.insightItem, parent, false);
        return new InsightsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull InsightsViewHolder holder, int position) {
        // The click handler is set before the branches below so that empty cases can clear it.
        // Setting it on every bind restores it on a recycled holder whose handler had been
        // removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the group name at the position this holder was bound to.
                listener.onTopicClick(items.get(position).getName());
            }
        });
        // The overlay is hidden by default and shown again only in the empty branches, so a
        // recycled card does not keep an earlier empty state.
        holder.emptyLayout.setVisibility(View.GONE);
        holder.emptyText.setText(SchooxUtils.translate("No data available yet"));
        // The three score-based groups share one pattern. Only the title and subtitle differ
        // between them.
        if (items.get(position).getName().equals("learningFocus")) {
            holder.titleText.setText(SchooxUtils.translate("Learning Focus"));
            holder.subtitleText.setText(SchooxUtils.translate("Highest Rate"));
            holder.detailText.setVisibility(View.VISIBLE);
            // Only the first entry is shown, taken here as the top one.
            if (items.get(position).getEntries().size() > 0) {
                // A label that is the literal text "null" is shown as an empty value.
                if (items.get(position).getEntries().get(0).getLabel().equals("null")) {
                    holder.valueText.setText("");
                } else {
                    holder.valueText.setText(items.get(position).getEntries().get(0).getLabel());
                }
                // The score is shown with two decimals in the device locale. For example, 12.3456
                // becomes "12.35", or "12,35" where a comma is the decimal separator.
                holder.scoreText.setText(String.format(Locale.getDefault(), "%.2f", items.get(position).getEntries().get(0).getScore()));
            } else {
                // With no entries, the card cannot be tapped, shows the overlay, and displays a
                // score of "0.00%".
                holder.itemView.setOnClickListener(null);
                holder.emptyLayout.setVisibility(View.VISIBLE);
                holder.valueText.setText("");
                holder.scoreText.setText("0.00%");
            }
        } else if (items.get(position).getName().equals("courseStructure")) {
            holder.titleText.setText(SchooxUtils.translate("Course Subjects and Structure"));
            holder.subtitleText.setText(SchooxUtils.translate("Courses"));
            holder.detailText.setVisibility(View.VISIBLE);
            if (items.get(position).getEntries().size() > 0) {
                if (items.get(position).getEntries().get(0).getLabel().equals("null")) {
                    holder.valueText.setText("");
                } else {
                    holder.valueText.setText(items.get(position).getEntries().get(0).getLabel());
                }
                holder.scoreText.setText(String.format(Locale.getDefault(), "%.2f", items.get(position).getEntries().get(0).getScore()));
            } else {
                holder.itemView.setOnClickListener(null);
                holder.emptyLayout.setVisibility(View.VISIBLE);
                holder.valueText.setText("");
                holder.scoreText.setText("0.00%");
            }
        }else if (items.get(position).getName().equals("socialGraph")) {
            holder.titleText.setText(SchooxUtils.translate("Social Graph"));
            holder.subtitleText.setText(SchooxUtils.translate("Friends"));
            holder.detailText.setVisibility(View.VISIBLE);
            if (items.get(position).getEntries().size() > 0) {
                if (items.get(position).getEntries().get(0).getLabel().equals("null")) {
                    holder.valueText.setText("");
                } else {
                    holder.valueText.setText(items.get(position).getEntries().get(0).getLabel());
                }
                holder.scoreText.setText(String.format(Locale.getDefault(), "%.2f", items.get(position).getEntries().get(0).getScore()));
            } else {
                holder.itemView.setOnClickListener(null);
                holder.emptyLayout.setVisibility(View.VISIBLE);
                holder.valueText.setText("");
                holder.scoreText.setText("0.00%");
            }
        }else if (items.get(position).getName().equals("profileGraph")) {
            holder.titleText.setText(SchooxUtils.translate("Profile Graph"));
            holder.subtitleText.setText(SchooxUtils.translate("Points"));
            // The detail text is hidden only here. The other branches set it visible again because
            // holders are recycled.
            holder.detailText.setVisibility(View.GONE);
            // Uses the first entry's count rather than its score, or 0 when there are no entries.
            int score = items.get(position).getEntries().size() > 0 ? items.get(position).getEntries().get(0).getCount() : 0;
            // The size check comes first so that get(0) is never called on an empty list.
            if (items.get(position).getEntries().size() == 0 || items.get(position).getEntries().get(0).getLabel().equals("null")) {
                holder.valueText.setText("");
            } else {
                holder.valueText.setText(items.get(position).getEntries().get(0).getLabel());
            }
            holder.scoreText.setText(String.valueOf(score));
            // The empty state depends on the count. An entry whose count is 0 is treated the same
            // as no entries at all.
            if (score == 0){
                holder.itemView.setOnClickListener(null);
                holder.emptyLayout.setVisibility(View.VISIBLE);
            }
        }
        // With 4 items, only position 3 hides its divider.
        holder.divider.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Typefaces are applied once when the holder is created, not on each bind.
     */
    class InsightsViewHolder extends RecyclerView.ViewHolder {
        TextView titleText, scoreText, valueText, subtitleText, detailText, emptyText;
        View divider;
        FrameLayout emptyLayout;

        public InsightsViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(ViewIds.insightTitle);
            titleText.setTypeface(SchooxUtils.typeface);
            valueText = itemView.findViewById(ViewIds.insightValue);
            valueText.setTypeface(SchooxUtils.typeface);
            scoreText = itemView.findViewById(ViewIds.insightScore);
            scoreText.setTypeface(SchooxUtils.typeface);
            subtitleText = itemView.findViewById(ViewIds.insightSubtitle);
            divider = itemView.findViewById(ViewIds.insightDivider);
            detailText = itemView.findViewById(ViewIds.insightDetail);
            detailText.setTypeface(SchooxUtils.typeface);
            emptyLayout = itemView.findViewById(ViewIds.insightEmptyLayout);
            emptyText = itemView.findViewById(ViewIds.insightEmptyText);
        }
    }

    /**
     * Receives the ScoreGroup name of a tapped card that has data.
     */
    interface TopicListener {
        void onTopicClick(String name);
    }
}
