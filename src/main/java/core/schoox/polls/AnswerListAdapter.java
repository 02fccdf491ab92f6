/*
 * Shows a numbered list of one poll's answers. In removable mode each row's remove icon reports
 * the poll id and answer id to the listener. The owner then calls removeAnswer, which deletes the
 * entry from the same list the adapter draws and redraws all rows.
 */
package core.schoox.polls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class AnswerListAdapter extends RecyclerView.Adapter<AnswerListAdapter.AnswerViewHolder> {

    private int pollId;
    private List<Answer> answers;
    private boolean removable;
    private OnAnswerRemoveListener removeListener;

    public interface OnAnswerRemoveListener {
        void onAnswerRemove(int pollId, int answerId);
    }

    /**
     * The list is kept by reference, so removeAnswer edits the caller's list as well.
     */
    AnswerListAdapter(int pollId, List<Answer> answers, boolean removable, OnAnswerRemoveListener parent) {
        this.pollId = pollId;
        this.answers = answers;
        this.removable = removable;
        removeListener = parent;
    }

    @Override
    public void onBindViewHolder(AnswerViewHolder holder, final int position) {
        // Numbers are one-based: position 0 shows "1.".
        String answerNumber = (position + 1) + ".";
        holder.numberView.setText(answerNumber);
        SchooxUtils.setHtmlTextLinked(holder.textView, answers.get(position).getName());
        if (removable) {
            holder.removeButton.setVisibility(View.VISIBLE);
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time. After a removal, notifyDataSetChanged
                    // rebinds every row, so later clicks use updated positions.
                    removeListener.onAnswerRemove(pollId, answers.get(position).getAnswerId());
                }
            });
        } else
            holder.removeButton.setVisibility(View.GONE);
    }

    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.answer_list_item, parent, false);
        return new AnswerViewHolder(view);
    }

    public void removeAnswer(int pollId, int answerId) {
        // A call for a different poll id is ignored.
        if (this.pollId != pollId)
            return;
        for (Answer answer : answers) {
            if (answer.getAnswerId() == answerId) {
                answers.remove(answer);
                notifyDataSetChanged();
                // Stops right after the removal. Continuing a for-each loop over a list it has
                // just modified would throw ConcurrentModificationException.
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return answers.size();
    }

    class AnswerViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        TextView numberView;
        ImageView removeButton;

        public AnswerViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(ViewIds.answer_text);
            numberView = (TextView) itemView.findViewById(ViewIds.answer_number);
            removeButton = (ImageView) itemView.findViewById(ViewIds.remove_answer);
        }
    }
}
