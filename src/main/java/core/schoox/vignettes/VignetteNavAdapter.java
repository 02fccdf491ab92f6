/*
 * Shows a list of numbered radio rows, one per index from 0 to the question count minus one, with
 * only the current index checked. setData stores the session and question ids, rebuilds the rows
 * and redraws the whole list. A tap on a row reports those ids and the row's index to the select
 * listener.
 */
package core.schoox.vignettes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.binding.RadioItemBinding;

import java.util.ArrayList;
import java.util.List;

public class VignetteNavAdapter extends RecyclerView.Adapter<VignetteNavAdapter.ItemViewHolder> {

    class NavItem {
        final int index;
        final boolean selected;

        NavItem(int index, boolean selected) {
            this.index = index;
            this.selected = selected;
        }
    }

    private List<NavItem> items = new ArrayList<>();
    private int sessionId;
    private int questionId;
    private int questionCount;
    private int currentIndex;
    private OnSelectListener selectListener;

    /**
     * Example: count 3 with selected 1 gives rows 0, 1 and 2, with only row 1 selected; a selected
     * value outside the range checks none.
     */
    private List<NavItem> buildItems(int count, int selected) {
        List<NavItem> items = new ArrayList<>();
        for (int index = 0; index < count; index++) {
            items.add(new NavItem(index, index == selected));
        }
        return items;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
        return new ItemViewHolder(RadioItemBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false));
    }

    public void setData(int sessionId, int questionId, int questionCount, int currentIndex) {
        this.sessionId = sessionId;
        this.questionId = questionId;
        this.questionCount = questionCount;
        this.currentIndex = currentIndex;

        items = buildItems(questionCount, currentIndex);

        // The whole list is rebound, because every row's checked state can change.
        notifyDataSetChanged();
    }

    public void setSelectListener(VignetteNavAdapter.OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        RadioItemBinding binding;
        NavItem item;

        ItemViewHolder(RadioItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // One listener per holder reads item when clicked, so it reports whichever row was
            // bound last; selectListener must be set before the first tap.
            binding.getRoot().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectListener.onSelect(sessionId, questionId, item.index);
                        }
                    }
            );
        }

        void bind(NavItem answerItem) {
            this.item = answerItem;
            // Labels show the zero-based index.
            binding.label.setText(String.valueOf(answerItem.index));
            binding.radioButton.setChecked(answerItem.selected);
        }
    }

    interface OnSelectListener {
        void onSelect(int sessionId, int questionId, int answerId);
    }
}
