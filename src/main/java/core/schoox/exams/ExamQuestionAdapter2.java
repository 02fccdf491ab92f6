/*
 * Lists result questions with their number, text, a right, wrong or unanswered badge, and a
 * feedback link when an answer has feedback. onBindViewHolder reads each question's response
 * status: 1 is right, 2 is wrong, and any other value is unanswered. Tapping a row records its
 * position in selectedPositions, tells the AnswerListener, and redraws every row. The redraw
 * switches a visited row's feedback link from the unread colour to the neutral one.
 */
package core.schoox.exams;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class ExamQuestionAdapter2 extends RecyclerView.Adapter<ExamQuestionAdapter2.QuestionViewHolder> {

    private ArrayList<BaseQuestion> questions;
    private AnswerListener listener;
    /**
     * Positions of tapped rows; a position can be added more than once, and only whether it is
     * present matters.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>();

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the position stored by onBindViewHolder at the row's latest bind, so it
            // follows recycling.
            int position = (Integer)view.getTag();
            selectedPositions.add(position);
            if (listener != null) {
                listener.onAnswerSelected(questions.get(position), position);
            }
            notifyDataSetChanged();
        }
    };

    ExamQuestionAdapter2(ArrayList<BaseQuestion> questions, AnswerListener listener) {
        this.questions = questions;
        this.listener = listener;
    }

    /**
     * True when at least one answer has non-empty feedback; a null or empty answer list gives
     * false.
     */
    private boolean hasFeedback(BaseQuestion question) {
        if (question.getAnswers() != null && !question.getAnswers().isEmpty()) {
            for(ExamItem item: question.getAnswers()) {
                // A null feedback counts as no feedback, the same as an empty one.
                if (item.getFeedback() != null && !"".equalsIgnoreCase(item.getFeedback())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onBindViewHolder(final QuestionViewHolder holder, final int position) {

        SchooxUtils.setHtmlTextOptional(holder.titleText, questions.get(position).getText().trim(), false);
        // a question without a response gets status 3
        int status = questions.get(position).getResponse() == null
                                ? 3
                                : questions.get(position).getResponse().getStatus();
        holder.numberText.setText(Integer.toString(position+1));
        if (status == 1) {
            holder.numberText.setBackgroundResource(DrawableIds.rightNumberBackground);
            holder.numberText.setTextColor(Application_Schoox.getInstance().getResources().getColor(ColorIds.rightNumberText));
            holder.statusIcon.setImageResource(DrawableIds.rightAnswerIcon);
        } else if (status == 2) {
            holder.numberText.setBackgroundResource(DrawableIds.wrongNumberBackground);
            holder.numberText.setTextColor(Application_Schoox.getInstance().getResources().getColor(ColorIds.negative));
            holder.statusIcon.setImageResource(DrawableIds.wrongAnswerIcon);
        } else {
            holder.numberText.setBackgroundResource(DrawableIds.unansweredNumberBackground);
            holder.numberText.setTextColor(Application_Schoox.getInstance().getResources().getColor(ColorIds.neutral));
            holder.statusIcon.setImageResource(DrawableIds.unansweredIcon);
        }
        // The link is hidden for unanswered questions even when feedback exists.
        if (status == 3 || !hasFeedback(questions.get(position))) {
            holder.feedbackText.setVisibility(View.GONE);
        } else {
            holder.feedbackText.setVisibility(View.VISIBLE);
            holder.feedbackText.setText(SchooxUtils.translate("Read your answer's feedback"));
            // A position is in the list once its row has been tapped, which marks its feedback as
            // read.
            if (selectedPositions.indexOf(position) >= 0) {
                holder.feedbackText.setTextColor(Application_Schoox.getInstance().getResources().getColor(ColorIds.neutral));
            } else {
                holder.feedbackText.setTextColor(Application_Schoox.getInstance().getResources().getColor(ColorIds.feedbackUnread));
            }
        }
        holder.container.setTag(position);
        holder.container.setOnClickListener(itemClickListener);
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, so layout parameters declared on the item's root view are not
        // applied.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.examQuestionResultItem, null, false);
        return new QuestionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    public interface AnswerListener{
        void onAnswerSelected(BaseQuestion question, int position);
    }

    public class QuestionViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView numberText;
        TextView titleText;
        TextView feedbackText;
        ImageView statusIcon;
        public QuestionViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout)itemView.findViewById(ViewIds.questionContainer);
            numberText = (TextView)itemView.findViewById(ViewIds.questionNumber);
            titleText = (TextView)itemView.findViewById(ViewIds.questionTitle);
            feedbackText = (TextView)itemView.findViewById(ViewIds.questionFeedback);
            statusIcon = (ImageView)itemView.findViewById(ViewIds.questionStatusIcon);
        }
    }
}
