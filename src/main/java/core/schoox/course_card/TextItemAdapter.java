/*
 * Lists lessons by title in a RecyclerView and reports a tapped lesson to an ItemClickListener.
 */
package core.schoox.course_card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.R;

import java.util.List;

public class TextItemAdapter extends RecyclerView.Adapter<TextItemAdapter.TextItemViewHolder> {

    /**
     * Starts null, so setItems must be called before the RecyclerView asks for the count, since
     * getItemCount reads its size.
     */
    private List<LessonDetails> items;
    private TextItemAdapter.ItemClickListener listener;

    public TextItemAdapter(TextItemAdapter.ItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(TextItemViewHolder holder, int position) {

        final LessonDetails item = items.get(position);
        holder.titleText.setText(item.getTitle());
        // The click handler keeps the lesson bound here, so a tap reports the lesson the row
        // showed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(item);
            }
        });
    }

    @Override
    public TextItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent's context and the parent, unattached, as RecyclerView adds the
        // view itself.
        return new TextItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.text_item, parent, false));
    }

    /**
     * Only replaces the list; the caller must notify the adapter for the rows to change.
     */
    public void setItems(List<LessonDetails> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    interface ItemClickListener {
        void onItemClick(LessonDetails item);
    }

    public static class TextItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;

        public TextItemViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.text_item_title);
        }
    }
}
