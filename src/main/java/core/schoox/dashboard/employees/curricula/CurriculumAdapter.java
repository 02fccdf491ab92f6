/*
 * Shows a list of curricula in a RecyclerView, with an optional footer row after the last entry.
 * setData must be called before the list is drawn, because getItemCount reads the curriculum list
 * that only setData assigns. Each Curriculum's loaded flag serves as the selection mark:
 * setSelectedPosition clears every flag, sets one and redraws, and onBindViewHolder paints that
 * row's background. A tap on a row either selects it and reports it to the listener (selection
 * mode) or opens the members listing for that curriculum.
 */
package core.schoox.dashboard.employees.curricula;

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
import core.schoox.utils.DateUtils;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class CurriculumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set by setData; used to read the background colours and to start the members listing
     * activity.
     */
    private Context context;

    /**
     * Changing this through setShowFooter does not redraw; updateFooter must follow for the footer
     * row to appear or vanish.
     */
    private boolean showFooter;
    private List<Curriculum> curricula;
    private CurriculaFragment.OnCurriculumSelectedListener listener;
    /**
     * Chooses what a row tap does: select and report to the listener, or open the members listing.
     */
    private boolean selectionMode;

    /**
     * Holds no state until setData is called.
     */
    CurriculumAdapter() {

    }

    /**
     * Resets the loaded flag that onBindViewHolder reads as "selected", so no row stays
     * highlighted.
     */
    private void clearSelection() {
        for(Curriculum c : curricula) {
            c.setLoaded(false);
        }
    }

    /**
     * pos must index a curriculum, not the footer row, or List.get throws.
     */
    private void selectItem(int pos) {
        curricula.get(pos).setLoaded(true);
    }

    public boolean getShowFooter() {
        return showFooter;
    }

    /**
     * Replaces all state at once and redraws every row; the given list is stored itself, so later
     * edits to it show on the next redraw.
     */
    public void setData(Context context, List<Curriculum> curricula, CurriculaFragment.OnCurriculumSelectedListener listener, boolean selectionMode) {
        this.context = context;
        this.curricula = curricula;
        this.listener = listener;
        this.selectionMode = selectionMode;

        notifyDataSetChanged();
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    // Redraws the list so a footer change set by setShowFooter shows
    public void updateFooter() {
        notifyDataSetChanged();
    }

    /**
     * Clearing before marking means only the row at pos is highlighted after the full redraw.
     */
    public void setSelectedPosition(int pos) {
        clearSelection();
        selectItem(pos);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // When shown, the footer adds one row after the last list entry.
        return curricula.size() + (showFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the footer and type 0 a curriculum row; onCreateViewHolder picks the layout by
        // this same value. With 5 items and showFooter set, position 5 is the footer.
        if(showFooter) {
            return position == getItemCount()-1 ? 1 : 0;
        }
        else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_, final int position) {
        // Footer holders are skipped; the footer row holds no curriculum.
        if(holder_ instanceof CurriculumViewHolder) {
            // position is always below curricula.size() here, since only type-0 rows get a
            // CurriculumViewHolder.
            final Curriculum curriculum = curricula.get(position);
            CurriculumViewHolder holder = (CurriculumViewHolder) holder_;

            // Populate the text views with the actual curriculum data
            holder.titleView.setText(curriculum.getName());
            // The default curriculum image shows while the photo loads and stays if loading fails.
            Picasso.get().load(curriculum.getPhoto()).placeholder(DrawableIds.defaultCurriculumImage).error(DrawableIds.defaultCurriculumImage).into(holder.thumbnailView);
            // A zero timestamp means no publishing date, and the whole date row is hidden;
            // otherwise the value is multiplied by 1000, so it is read as seconds and formatted
            // from milliseconds.
            if(curriculum.getPublishingTimestamp() != 0) {
                holder.publishDateLayout.setVisibility(View.VISIBLE);
                holder.publishDateLabel.setText(SchooxUtils.translate("Publishing Date") + ":");
                holder.publishDateText.setText(DateUtils.formatTimestamp(curriculum.getPublishingTimestamp() * 1000, "MMM d, yyyy"));
            }
            else {
                // Needed even when nothing changed, because a recycled holder may still show a
                // date row from an earlier curriculum.
                holder.publishDateLayout.setVisibility(View.GONE);
            }
            
            holder.enrolledLabel.setText(SchooxUtils.translate("Enrolled Users") + ":");
            holder.enrolledCountText.setText(String.format("%s", curriculum.getEnrolled()));
            holder.completionLabel.setText(SchooxUtils.translate("Completion Rate") + ":");
            holder.completionText.setText(curriculum.getCompletionRates() + "%");

            // Both branches set a colour so a recycled holder never keeps the highlight of the row
            // it showed before.
            if(curriculum.isLoaded()) {
                holder.container.setBackgroundColor(ContextCompat.getColor(context, ColorIds.selectedItemBackground));
            }
            else {
                holder.container.setBackgroundColor(ContextCompat.getColor(context, ColorIds.itemBackground));
            }

            // The tag carries the curriculum to the click handler, which reads it back from the
            // view.
            holder.itemView.setTag(curriculum);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Curriculum curriculum = (Curriculum) view.getTag();

                    if(selectionMode) {
                        // position is the one captured when this row was bound; the listener must
                        // be non-null whenever selectionMode is true.
                        setSelectedPosition(position);
                        listener.onCurriculumSelected(curriculum);
                    }
                    else {
                        // Passes the curriculum id and name as extras to the members listing
                        // screen.
                        Intent intent = new Intent(context, Activity_CurriculumDashboardMembersListing.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("curriculumId", curriculum.getId());
                        bundle.putString("curriculumName", curriculum.getName());
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }

                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 0 inflates a curriculum row; any other value inflates the footer layout.
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? LayoutIds.curriculumItem : LayoutIds.listFooter, parent, false);

        if(viewType == 0) {
            return new CurriculumViewHolder(v);
        }
        else {
            // The footer holder needs no fields, since onBindViewHolder binds nothing for it.
            return new PlaceholderViewHolder(v);
        }
    }

    public class CurriculumViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout container;
        private TextView titleView;
        private LinearLayout publishDateLayout;
        private TextView publishDateLabel;
        private TextView publishDateText;
        private ImageView thumbnailView;
        private TextView enrolledCountText, enrolledLabel, completionLabel, completionText;


        public CurriculumViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(ViewIds.curriculumContainer);
            titleView = itemView.findViewById(ViewIds.curriculumTitle);
            thumbnailView = itemView.findViewById(ViewIds.curriculumImage);
            publishDateLayout = itemView.findViewById(ViewIds.publishDateLayout);
            publishDateLabel = itemView.findViewById(ViewIds.publishDateLabel);
            publishDateText = itemView.findViewById(ViewIds.publishDateText);
            enrolledLabel = itemView.findViewById(ViewIds.enrolledLabel);

            enrolledCountText = itemView.findViewById(ViewIds.enrolledCount);
            completionLabel = itemView.findViewById(ViewIds.completionLabel);
            completionText = itemView.findViewById(ViewIds.completionRate);
        }
    }

    public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
