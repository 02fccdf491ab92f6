/*
 * Shows pages of credit rules in a RecyclerView and appends a loading row while more pages exist.
 * setRules swaps in the list and refreshes, and getItemCount and getItemViewType add the footer
 * when hasMore is set. onCreateViewHolder inflates either the row or the footer layout by view
 * type. onBindViewHolder fills the rule rows and routes taps to the listener.
 */
package core.schoox.dashboard.credits;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.StringUtils;

import java.util.ArrayList;

public class RulesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnRuleClickListener listener;
    private boolean hasMore;
    /**
     * Starts empty so counting works before the first setRules call. setRules keeps the caller's
     * list itself rather than a copy, so the caller's later changes show after the next refresh.
     */
    private ArrayList<CreditRule> rules = new ArrayList<>();

    public interface OnRuleClickListener {
        void onRuleClick(CreditRule rule);
    }

    public RulesAdapter(OnRuleClickListener listener) {
        this.listener = listener;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setRules(ArrayList<CreditRule> rules) {
        this.rules = rules;
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the list, so call it before setRules for the footer change to appear with
     * that refresh.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public int getItemCount() {
        // Example: 5 rules with hasMore gives 6 rows, with positions 0 to 4 for rules and position
        // 5 for the footer.
        return rules.size() + (hasMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasMore && position == getItemCount() - 1)
            return 1;
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer holders need no binding, so only rule rows are filled.
        if (holder instanceof RuleViewHolder) {
            CreditRule item = rules.get(position);
            RuleViewHolder vh = (RuleViewHolder) holder;
            // title
            vh.title.setText(item.getJobName() + " (" + item.getCategoryName() + ")");
            // period
            vh.periodName.setText(item.getPeriodName());
            // credits
            vh.credits.setText(item.getCredits());
            // completion
            vh.completion.setText(item.getCompletion());
            // above
            vh.aboveName.setText(item.getAboveName());
            // period cycle
            vh.periodCycle.setText(StringUtils.isNullOrEmpty(item.getPeriodCycle()) ? "" : item.getPeriodCycle());
            // rule
            vh.itemView.setTag(item);
            // The listener reads the rule from the tag at tap time, so a recycled row reports the
            // rule it was last bound to.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRuleClick((CreditRule) v.getTag());
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 is a rule row and type 1 is the loading footer, matching getItemViewType.
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? LayoutIds.creditRuleItem : LayoutIds.loadingItem, null);
        return viewType == 0 ? new RuleViewHolder(v) : new FooterViewHolder(v);
    }

    public class RuleViewHolder extends RecyclerView.ViewHolder {

        private TextView title, periodName, credits, completion, aboveName, periodCycle;

        public RuleViewHolder(@NonNull View v) {
            super(v);
            title = v.findViewById(ViewIds.ruleTitle);
            periodName = v.findViewById(ViewIds.periodName);
            credits = v.findViewById(ViewIds.credits);
            completion = v.findViewById(ViewIds.completion);
            aboveName = v.findViewById(ViewIds.aboveName);
            periodCycle = v.findViewById(ViewIds.periodCycle);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(@NonNull View v) {
            super(v);

        }
    }
}
