/*
 * Shows a single-choice list of poll options as radio rows. The chosen option is tracked by id in
 * selectedId. A tap on a row or on its radio button reads the position stored in the view's tag,
 * records that option's id, rebinds all rows so only that one is checked, and reports the id to
 * the listener.
 */
package core.schoox.polls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.List;

class OptionListAdapter extends  RecyclerView.Adapter<OptionListAdapter.OptionViewHolder> {

    private List<PollChoice> options;

    private OnOptionSelectedListener selectionListener;
    private int selectedId;
    /**
     * One listener serves every row and radio button. It finds the option through the position tag
     * set in onBindViewHolder.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedId = options.get((int)v.getTag()).getId();
            notifyDataSetChanged();
            // Choice selections are always reported with empty text and isDirectText false.
            selectionListener.onOptionSelected(options.get((int)v.getTag()).getId(), "", false);
        }
    };

    OptionListAdapter(List<PollChoice> options, OnOptionSelectedListener parent, int selectedId) {
        this.options = options;
        selectionListener = parent;
        // An id that matches no option leaves every radio unchecked.
        this.selectedId = selectedId;
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, final int position) {
        // Both views get the tag because both use the shared click listener.
        holder.itemView.setTag(position);
        holder.radioButton.setTag(position);
        holder.labelView.setText(options.get(position).getText());
        // Checked state is recomputed on every bind from selectedId, so recycled rows do not keep
        // an old check.
        holder.radioButton.setChecked(options.get(position).getId() == selectedId);
        holder.itemView.setOnClickListener(clickListener);
        holder.radioButton.setOnClickListener(clickListener);
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.poll_option_item, parent, false);
        return new OptionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    interface OnOptionSelectedListener {
        /**
         * isDirectText tells the listener whether optionText holds a typed answer rather than a
         * choice.
         */
        void onOptionSelected(int optionId, String optionText, boolean isDirectText);
    }

    class OptionViewHolder extends RecyclerView.ViewHolder {
        TextView labelView;
        RadioButton radioButton;

        OptionViewHolder(View itemView) {
            super(itemView);
            radioButton = (RadioButton) itemView.findViewById(ViewIds.option_radio);
            labelView = (TextView) itemView.findViewById(ViewIds.option_text);
            labelView.setTypeface(SchooxUtils.typeface);
        }
    }
}
