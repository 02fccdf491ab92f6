/*
 * Binds a list of PollItem objects to RecyclerView rows, one row per item, and forwards row taps
 * to a PollClickListener. onCreateViewHolder inflates the row layout, and the holder looks up its
 * child views once. onBindViewHolder then fills the title, image, status and question count from
 * the item at that position. The list is kept by reference, so changes to it appear only after the
 * owner notifies the adapter.
 */
package core.schoox.home_page.polls;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class PollsAdapter extends RecyclerView.Adapter<PollsAdapter.PollViewHolder> {

    private Context context;
    private List<PollItem> polls;
    private PollClickListener listener;

    /**
     * Package-private, so only types in this package can implement it; PollsFragment does.
     */
    interface PollClickListener {
        void onPollSelected(PollItem item);
    }

    public PollsAdapter(Context context, List<PollItem> items, PollClickListener listener) {
        this.context = context;
        this.polls = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(PollViewHolder holder, int position) {
        // position indexes straight into polls, so it must stay below getItemCount.
        PollItem item = polls.get(position);

        holder.title.setTypeface(SchooxUtils.typeface, Typeface.BOLD);
        holder.title.setText(item.getTitle());
        // The item's "url" field is loaded as the row image. The fallback drawable shows when that
        // load fails.
        Picasso.get().load(item.getUrl()).error(DrawableIds.pollImageFallback).into(holder.image);
        holder.detail.setTypeface(SchooxUtils.typeface);
        holder.detail.setText(item.getDescription());

        // A completed item that allows stats gets "Completed - View Results"; a completed one
        // without stats gets "Completed"; anything else gets "Pending". The text color and icon
        // follow the same branch, and each label carries a trailing space.
        String status = "";
        if (item.isCompleted()) {
            status += SchooxUtils.translate(
                    item.isCanViewStats() ? "Completed - View Results" : "Completed"
            ) + " ";
            holder.status.setTextColor(ContextCompat.getColor(context, ColorIds.completedText));
            holder.statusIcon.setImageResource(DrawableIds.completedIcon);
        } else {
            status += SchooxUtils.translate("Pending") + " ";
            holder.status.setTextColor(ContextCompat.getColor(context, ColorIds.pendingText));
            holder.statusIcon.setImageResource(DrawableIds.pendingIcon);
        }


        holder.status.setText(status);

        // This replaces the description set above, so detail ends up showing the count: 1 gives "1
        // Question | " and 3 gives "3 Questions | ", with the word translated.
        holder.detail.setText(
                item.getNumOfQuestions() + " " + SchooxUtils.translate(item.getNumOfQuestions() == 1 ? "Question" : "Questions") + " | "
        );

        // A new click handler per bind captures this row's item, so a recycled row reports the
        // item it was last bound to. listener is called without a check, so the adapter needs a
        // non-null one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPollSelected(item);
            }
        });
    }

    @Override
    public PollViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching to RecyclerView, while parent still supplies the layout
        // params.
        View inflatedView = LayoutInflater
                .from(context)
                .inflate(LayoutIds.homePollItem, parent, false);

        return new PollViewHolder(inflatedView);
    }

    @Override
    public int getItemCount() {
        return polls.size();
    }

    public class PollViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView detail;
        TextView status;
        ImageView statusIcon;

        public PollViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(ViewIds.pollImage);
            title = itemView.findViewById(ViewIds.pollTitle);
            detail = itemView.findViewById(ViewIds.pollDetail);
            status = itemView.findViewById(ViewIds.pollStatus);
            statusIcon = itemView.findViewById(ViewIds.pollStatusIcon);
        }
    }
}
