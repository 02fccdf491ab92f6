/*
 * Binds QuizSummary polls into a load-more RecyclerView list and reports taps back to an
 * OnPollClickListener. The adapter keeps its own reference to the same list it gives the
 * LoadMoreAdapter superclass. Items that the owner appends or replaces in that list appear once
 * the owner calls notify. Each row shows a thumbnail, the title, the question count with a
 * singular or plural label, and a status that depends on whether the poll was attended. A tap
 * finds its poll through the position that was stored in the row's view tag during binding.
 */
package core.schoox.standalone_polls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.course_card.QuizSummary;
import core.schoox.utils.LoadMoreAdapter;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class PollAdapter extends LoadMoreAdapter<QuizSummary> {
    
    /**
     * Receives the poll at the tapped position. It is set once in the constructor and never
     * replaced.
     */
    private OnPollClickListener listener;
    /**
     * This is the same list object passed to super, so bind positions index straight into it.
     */
    private List<QuizSummary> polls;
    private Context context;
    
    public PollAdapter(RecyclerView recyclerView,
                       List<QuizSummary> dataSet,
                       Context context,
                       LoadMoreListView.LoadMoreListener loadMoreListener,
                       OnPollClickListener listener) {
        
        super(recyclerView, dataSet, loadMoreListener);
        this.listener = listener;
        this.context = context;
        this.polls = dataSet;
    }
    
    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int pos) {
        PollViewHolder viewHolder = (PollViewHolder) holder;
        
        // Picasso fits and center-crops the image into the thumbnail. The poll placeholder shows
        // while the image loads and stays if the load fails.
        Picasso.get().load(polls.get(pos).getImage())
                .fit().centerCrop().placeholder(DrawableIds.pollPlaceholder).error(DrawableIds.pollPlaceholder).into(viewHolder.thumbnail);
        // Holders are recycled, so the tag is rewritten on every bind. onClick relies on it being
        // the current position.
        viewHolder.itemView.setTag(pos);
        // Only a count above 1 gets the plural label, so 0 and 1 both read "Question | ". A count
        // of 3 gives "Questions | " next to "3".
        viewHolder.questionsLabel.setText(polls.get(pos).getQuestionCount() > 1
                ? SchooxUtils.translate("Questions") + " | " : SchooxUtils.translate("Question") + " | ");
        viewHolder.title.setText(polls.get(pos).getTitle());
        viewHolder.questionCount.setText(String.valueOf(polls.get(pos).getQuestionCount()));
        // The attended flag picks the status text, its color and the icon below together.
        viewHolder.statusText.setText(polls.get(pos).isAttended() ? SchooxUtils.translate("Completed") : SchooxUtils.translate("Pending"));
        viewHolder.statusText.setTextColor(context.getResources().getColor(polls.get(pos).isAttended() ? ColorIds.completedStatus : ColorIds.pendingStatus));
        // The suffix is added only to attended polls whose stats can be viewed, giving for example
        // "Completed - View Results".
        if (polls.get(pos).isAttended() && polls.get(pos).canViewStats()) {
            viewHolder.statusText.setText(viewHolder.statusText.getText()
                    + " - " + SchooxUtils.translate("View Results"));
        }
        viewHolder.statusIcon.setImageResource(polls.get(pos).isAttended() ? DrawableIds.pollCompleted : DrawableIds.pollPending);
    }
    
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(LayoutIds.pollListItem, parent, false);
        return new PollViewHolder(view);
    }
    
    /**
     * Looks up and styles the row views once per inflated row, then handles clicks on the whole
     * row.
     */
    private class PollViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        
        private TextView title;
        private TextView questionCount;
        private TextView questionsLabel;
        private TextView statusText;
        private ImageView statusIcon;
        private RoundedImageView thumbnail;
        
        PollViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(ViewIds.pollTitle);
            title.setTypeface(SchooxUtils.typeface);
            
            questionCount = (TextView) itemView.findViewById(ViewIds.pollQuestionCount);
            questionCount.setTypeface(SchooxUtils.typeface);
            
            questionsLabel = (TextView) itemView.findViewById(ViewIds.pollQuestionsLabel);
            questionsLabel.setTypeface(SchooxUtils.typeface);
            // This starting label is always overwritten by bindItemViewHolder with the
            // count-dependent text.
            questionsLabel.setText(SchooxUtils.translate("Questions") + " |");
            
            statusText = (TextView) itemView.findViewById(ViewIds.pollStatus);
            statusText.setTypeface(SchooxUtils.typeface);
            
            statusIcon = (ImageView) itemView.findViewById(ViewIds.pollStatusIcon);
            
            thumbnail = (RoundedImageView)itemView.findViewById(ViewIds.pollImage);
            itemView.setOnClickListener(this);
        }
        
        @Override
        public void onClick(View view) {
            // The item position is stored as the view tag while binding
            listener.onPollClick(polls.get((int) view.getTag()));
        }
    }
    
    /**
     * Implemented by the list's owner, which decides what a tap on a poll does.
     */
    interface OnPollClickListener {
        void onPollClick(QuizSummary object);
    }
}
