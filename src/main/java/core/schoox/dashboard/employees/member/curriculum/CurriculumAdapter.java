/*
 * Binds a list of member completions to rows that show only each completion's name in the app
 * typeface. The list comes from the constructor and is never replaced, so changes to it appear
 * only after the owner notifies the adapter.
 */
package core.schoox.dashboard.employees.member.curriculum;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.employees.member.MemberCompletion;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class CurriculumAdapter extends RecyclerView.Adapter<CurriculumAdapter.CurriculumViewHolder> {

    private List<MemberCompletion> items;

    public CurriculumAdapter(List<MemberCompletion> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(CurriculumViewHolder holder, int position) {
        // The typeface is applied on every bind because holders are recycled across positions.
        holder.nameText.setText(items.get(position).getName());
        holder.nameText.setTypeface(SchooxUtils.typeface);
    }

    @Override
    public CurriculumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.curriculumNameItem, parent, false);

        return new CurriculumViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the name view once per inflated row so later binds only set text.
     */
    public class CurriculumViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView nameText;

        public CurriculumViewHolder(View v) {
            super(v);
            root = v;
            nameText = (TextView) v.findViewById(ViewIds.itemName);
        }
    }
}
