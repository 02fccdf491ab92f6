/*
 * Shows a row of numbered question markers, one for each entry in a status list, each styled by
 * its status code. Taps are reported back as zero-based positions. The host supplies the statuses
 * with setQuestionStatuses and receives taps through QuestionSelectListener. Labels are one-based
 * while positions stay zero-based, so a tap on marker "3" calls onQuestionSelected(2).
 */
package core.schoox.exams;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;

import java.util.ArrayList;

class QuestionNumbersAdapter extends RecyclerView.Adapter<QuestionNumbersAdapter.QuestionNumberViewHolder> {

    /**
     * Holds one integer status per question, indexed by zero-based position. Its size is the item
     * count, so it must be set before the list is drawn.
     */
    private ArrayList<Integer> questionStatuses;
    private final QuestionSelectListener listener;

    QuestionNumbersAdapter(QuestionSelectListener listener) {

        this.listener = listener;
    }

    @Override
    public void onBindViewHolder (QuestionNumberViewHolder holder, final int position) {

        // Markers are numbered from 1, so position 0 shows "1".
        holder.numberText.setText(Integer.toString(position + 1));
        int value = questionStatuses.get(position);

        holder.container.setBackgroundColor(Color.TRANSPARENT);
        // The position is stored as the tag and read back on click, so the listener reports the
        // position this view was last bound to.
        holder.container.setTag(position);
        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                listener.onQuestionSelected(pos);
            }
        });

        // The text's tag is reset to false on every bind and becomes true only for status 0, so a
        // recycled view never keeps a true tag from an earlier status.
        holder.numberText.setTag(false);

        // Text color and background depend on the status of the question
        switch (value) {

            case 0:
                holder.numberText.setTextColor(Color.WHITE);
                holder.numberText.setTag(true);
                holder.numberText.setBackgroundResource(DrawableIds.number_bg_filled);
                break;

            case 1:
                holder.numberText.setTextColor(holder.numberText.getContext().getResources().getColor(ColorIds.highlight));
                holder.numberText.setBackgroundResource(DrawableIds.number_bg_highlight);
                break;

            case 2:
                holder.numberText.setTextColor(holder.numberText.getContext().getResources().getColor(ColorIds.failed));
                holder.numberText.setBackgroundResource(DrawableIds.number_bg_failed);
                break;

            // Statuses 3, 4 and 6 produce the same secondary colour and background.
            case 3:
                holder.numberText.setTextColor(holder.numberText.getContext().getResources().getColor(ColorIds.secondary_text));
                holder.numberText.setBackgroundResource(DrawableIds.number_bg_secondary);
                break;

            case 4:
                holder.numberText.setTextColor(holder.numberText.getContext().getResources().getColor(ColorIds.secondary_text));
                holder.numberText.setBackgroundResource(DrawableIds.number_bg_secondary);
                break;

            case 5:
                holder.numberText.setTextColor(holder.numberText.getContext().getResources().getColor(ColorIds.neutral));
                holder.numberText.setBackgroundResource(DrawableIds.number_bg_neutral);
                break;

            case 6:
                holder.numberText.setTextColor(holder.numberText.getContext().getResources().getColor(ColorIds.secondary_text));
                holder.numberText.setBackgroundResource(DrawableIds.number_bg_secondary);
                break;

            // Any status outside 0 to 6 sets neither text colour nor background, so the view keeps
            // whatever style its previous binding gave it.
            default:
                break;
        }
    }

    @Override
    public QuestionNumberViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_question_number, null);
        return new QuestionNumberViewHolder(itemView);
    }

    /**
     * Stores the caller's list without notifying the adapter. A caller that changes statuses on an
     * attached list must also call one of the adapter's notify methods.
     */
    void setQuestionStatuses(ArrayList<Integer> questionStatuses) {
        this.questionStatuses = questionStatuses;
    }

    @Override
    public int getItemCount() {
        return questionStatuses.size();
    }

    class QuestionNumberViewHolder extends RecyclerView.ViewHolder {

        public TextView numberText;
        public RelativeLayout container;

        public QuestionNumberViewHolder(View itemView) {

            super(itemView);

            numberText = (TextView) itemView.findViewById(ViewIds.number_text);
            container = (RelativeLayout) itemView.findViewById(ViewIds.number_container);
            container.setBackgroundColor(Color.TRANSPARENT);

        }
    }

    interface QuestionSelectListener {

        void onQuestionSelected (int selectedPosition);
    }
}
