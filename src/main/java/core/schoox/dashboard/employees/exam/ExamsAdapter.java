/*
 * Binds ExamItem rows to a RecyclerView and handles taps in one of two ways. In selection mode a
 * tap highlights only that exam, using the item's loaded flag, and passes it to the
 * ExamSelectListener. Otherwise the tap starts Activity_ExamsDashboardMembersListing with the
 * exam's id and name. setData supplies the context, list, listener and mode, and must come before
 * the list is displayed. The loader flag does not add a row: it turns the last list position into
 * a loading row.
 */
package core.schoox.dashboard.employees.exam;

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

public class ExamsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_ITEM = 0;
    private static final int VIEW_LOAD = 1;

    private Context context;
    private List<ExamItem> exams;
    private boolean selectionMode;
    /**
     * When true, the last position uses the loading layout, so the ExamItem there is not bound.
     * For example, with five items, positions 0 to 3 show exams and position 4 shows the loader.
     */
    private boolean loaderVisible;

    //Listener for clicked exams
    private ExamListFragment.ExamSelectListener listener;

    ExamsAdapter() {
        super();
    }

    public void setData(Context context, List<ExamItem> exams, ExamListFragment.ExamSelectListener listener,boolean selectionMode) {
        this.context = context;
        this.exams = exams;
        this.listener = listener;
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    /**
     * This does not notify the adapter, so displayed rows change only after the caller notifies
     * it.
     */
    public void setLoaderVisible(boolean loaderVisible) {
        this.loaderVisible = loaderVisible;
    }

    /**
     * The loaded flag on each item serves as the selection highlight that onBindViewHolder reads.
     */
    private void clearSelection() {
        for (int i = 0; i < exams.size(); i++) {
            exams.get(i).setLoaded(false);
        }
    }

    private void selectExam(int position) {
        exams.get(position).setLoaded(true);
    }

    /**
     * Keeps at most one item highlighted. The full rebind is needed so the previously highlighted
     * row also redraws. A position outside the list throws.
     */
    public void selectOnly(int position) {
        clearSelection();
        selectExam(position);
        notifyDataSetChanged();
    }

    public boolean isLoaderVisible() {
        return loaderVisible;
    }

    @Override
    public int getItemCount() {
        // Reads the list passed to setData, so calling this before setData fails.
        return exams.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This compares against the list size, which includes the entry whose row the loader takes
        // over.
        return (loaderVisible && position == getItemCount() - 1) ? VIEW_LOAD : VIEW_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ExamViewHolder) {
            final ExamItem item = exams.get(position);
            ExamViewHolder holder = (ExamViewHolder) viewHolder;
            holder.titleView.setText(item.getName());

            // The placeholder shows while the photo loads and replaces it if loading fails.
            Picasso.get().load(item.getPhoto()).placeholder(DrawableIds.exam_placeholder).error(DrawableIds.exam_placeholder).into(holder.imageView);


            // The "%s" format just renders each value as text. The success rate gets a literal
            // percent sign appended, so 75 becomes "75%".
            holder.countView.setText(String.format("%s", item.getEnrolled()));
            holder.totalView.setText(String.valueOf(item.getTaken()));
            holder.percentView.setText(String.format("%s%%", item.getSuccessRate()));
            holder.scoreView.setText(String.format("%s", item.getAverageScore()));

            // Both branches set a color, so a recycled view never keeps an earlier row's
            // highlight.
            if (item.isLoaded()) {
                holder.backgroundLayout.setBackgroundColor(ContextCompat.getColor(context, ColorIds.selected_background));
            } else {
                holder.backgroundLayout.setBackgroundColor(ContextCompat.getColor(context, ColorIds.item_background));
            }

            holder.itemView.setTag(item);
            // The click listener captures the position and item from this bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (selectionMode) {
                        selectOnly(position);
                        listener.onExamSelected(item);
                    } else {
                        // This reads the same item back from the tag set above, and its id and
                        // name become the extras the members-listing activity reads.
                        ExamItem item = (ExamItem)view.getTag();
                        Intent activity_exam_dashboard_members_listing = new Intent(context, Activity_ExamsDashboardMembersListing.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("examId", item.getId());
                        bundle.putString("examName", item.getName());
                        activity_exam_dashboard_members_listing.putExtras(bundle);
                        context.startActivity(activity_exam_dashboard_members_listing);
                    }
                }
            });

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // VIEW_LOAD rows inflate the shared loading layout and get a LoadingViewHolder, which
        // binds nothing.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType == VIEW_ITEM ?
                LayoutIds.exam_dashboard_item : LayoutIds.loading_item, parent, false);

        return viewType == VIEW_ITEM ? new ExamViewHolder(itemView) : new LoadingViewHolder(itemView);
    }

    public class ExamViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView countView;
        private TextView totalView;
        private TextView scoreView;
        private TextView percentView;
        private ImageView imageView;
        private RelativeLayout backgroundLayout;
        private LinearLayout rowLayout;

        public ExamViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(ViewIds.name);
            countView = (TextView) itemView.findViewById(ViewIds.enrolled);
            totalView = (TextView) itemView.findViewById(ViewIds.taken);
            percentView = (TextView) itemView.findViewById(ViewIds.percentage);
            imageView = (ImageView) itemView.findViewById(ViewIds.image);
            scoreView = (TextView) itemView.findViewById(ViewIds.score);
            percentView = (TextView) itemView.findViewById(ViewIds.percentage);
            rowLayout = (LinearLayout) itemView.findViewById(ViewIds.row);
            backgroundLayout = (RelativeLayout)
                    itemView.findViewById(ViewIds.background);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
