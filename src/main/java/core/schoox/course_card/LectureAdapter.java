/*
 * Shows a course's lectures in a RecyclerView, one row per CourseElement, numbered from 1 by
 * position. Touching a row's drag handle starts a drag through the ItemTouchHelper given to
 * setItemTouchHelper. As StepDragCallback's DragListener, the adapter moves entries in its list
 * while the row is dragged and rebinds all rows when the drag ends. Row clicks report the lecture
 * and its position to a LectureClickListener.
 */
package core.schoox.course_card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.RoundedImageView12;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class LectureAdapter extends RecyclerView.Adapter<LectureAdapter.BaseLectureHolder> implements StepDragCallback.DragListener {

    private Context context;
    private List<CourseElement> lectures;
    private LectureClickListener listener;
    private androidx.recyclerview.widget.ItemTouchHelper itemTouchHelper;

    public LectureAdapter(Context context, List<CourseElement> lectures, LectureClickListener listener) {
        this.context = context;
        // The caller's list is kept as is, so reordering here also changes that list until
        // setLectures replaces it with a copy.
        this.lectures = lectures;
        this.listener = listener;
    }

    /**
     * Returns the live list, which reflects any reordering done by dragging.
     */
    public List<CourseElement> getLectures() {
        return lectures;
    }

    @Override
    public void onBindViewHolder(BaseLectureHolder baseHolder, final int pos) {
        LectureViewHolder holder = (LectureViewHolder) baseHolder;
        holder.position = pos;
        holder.titleText.setTypeface(SchooxUtils.typeface);
        String title = "";
        title += SchooxUtils.translate("Lecture");
        // Numbering follows the current position, not the lecture itself; for example, the row at
        // position 2 reads "Lecture 3", and it changes when rows are moved.
        title += " " + (pos + 1);
        holder.titleText.setText(title);
        holder.typeIcon.setVisibility(View.VISIBLE);
        holder.typeIcon.setImageResource(SchooxUtils.getLectureIconRes(lectures.get(pos)));
        holder.subtitleText.setTypeface(SchooxUtils.typeface);
        holder.subtitleText.setText(lectures.get(pos).getTitle());
        holder.typeText.setTypeface(SchooxUtils.typeface);
        holder.typeText.setText(lectures.get(pos).getType());
        // getType must not be null here. The preview is shown for video and image types, or for
        // any lecture with a thumbnail. INVISIBLE rather than GONE keeps the row's layout the same
        // either way.
        if (lectures.get(pos).getType().equalsIgnoreCase("video") || lectures.get(pos).getType().equalsIgnoreCase("image") || (lectures.get(pos).getThumbnail() != null))
            holder.previewImage.setVisibility(View.VISIBLE);
        else holder.previewImage.setVisibility(View.INVISIBLE);
        if (lectures.get(pos).getCompleted()) {
            holder.statusIcon.setImageResource(DrawableIds.h8);
        } else {
            holder.statusIcon.setImageResource(DrawableIds.j3);
        }
        holder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Starts the drag as soon as a finger goes down on the handle. setItemTouchHelper
                // must have been called before this, or itemTouchHelper is null. Returning false
                // leaves the touch to the view's other handling.
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    itemTouchHelper.startDrag(holder);
                }
                return false;
            }
        });
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position comes from the tag set at the end of binding, so it is the one from
                // the latest bind.
                int clickedPosition = ((LectureViewHolder) view.getTag()).position;
                if (listener != null) {
                    listener.onLectureClick(lectures.get(clickedPosition), clickedPosition);
                }
            }
        });
        holder.rowLayout.setTag(holder);
    }

    @Override
    public BaseLectureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.b9, null, false);
        return new LectureViewHolder(view);
    }

    public void setLectures(List<CourseElement> lectures) {
        // Copies into a new list, so later moves no longer touch the list the caller passed in.
        this.lectures = new ArrayList<>();
        this.lectures.addAll(lectures);
        notifyDataSetChanged();
    }

    public void setItemTouchHelper(androidx.recyclerview.widget.ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    @Override
    public void onDragFinished() {
        // notifyItemMoved during the drag does not rebind rows, so each holder's stored position
        // and "Lecture N" title stay stale until this full rebind.
        notifyDataSetChanged();
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        CourseElement from = lectures.get(fromPosition);
        lectures.remove(fromPosition);
        lectures.add(toPosition, from);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int getItemCount() {
        return lectures.size();
    }

    public interface LectureClickListener {
        void onLectureClick(CourseElement lecture, int position);
    }

    public class BaseLectureHolder extends RecyclerView.ViewHolder {
        public BaseLectureHolder(View itemView) {
            super(itemView);
        }
    }

    class LectureViewHolder extends BaseLectureHolder {
        View itemView;
        ImageView dragHandle, typeIcon, extraIcon, statusIcon;
        RoundedImageView12 previewImage;
        TextView titleText, subtitleText, typeText;
        RelativeLayout rowLayout;
        int position;

        public LectureViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            dragHandle = itemView.findViewById(ViewIds.Bb);
            titleText = itemView.findViewById(ViewIds.Lo);
            typeIcon = itemView.findViewById(ViewIds.L5);
            typeText = itemView.findViewById(ViewIds.Wb);
            subtitleText = itemView.findViewById(ViewIds.el);
            previewImage = itemView.findViewById(ViewIds.Oh);
            extraIcon = itemView.findViewById(ViewIds.Ln);
            statusIcon = itemView.findViewById(ViewIds.lS);
            rowLayout = itemView.findViewById(ViewIds.dw);
        }
    }
}
