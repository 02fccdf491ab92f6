/*
 * Lists skills, each with a title, a percent label and a progress bar, and reports a tapped skill
 * to OnSkillSelectedListener when one is set. ActivityAdapter builds one of these for each
 * career-path row it binds, passing that row's skills and its skill listener.
 */
package core.schoox.dashboard.employees.member;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class SkillAdapter extends RecyclerView.Adapter<SkillAdapter.SkillViewHolder> {

    private List<MemberSectionList.SectionItem> skills;
    private OnSkillSelectedListener listener;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the position set at bind. When the listener is null, taps do nothing.
            int position = (Integer) v.getTag();
            if (listener != null) {
                listener.onSkillSelected(skills.get(position));
            }
        }
    };

    public SkillAdapter(List<MemberSectionList.SectionItem> skills, OnSkillSelectedListener listener) {
        this.skills = skills;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(SkillViewHolder holder, int position) {

        holder.nameText.setText(skills.get(position).getTitle());
        holder.nameText.setTypeface(SchooxUtils.typeface);
        // The same integer feeds both the label and the bar. For example, 65 shows "65%" and sets
        // the bar to 65 against its max.
        String progress = Integer.toString(skills.get(position).getProgress()) + "%";
        holder.percentText.setText(progress);
        holder.percentText.setTypeface(SchooxUtils.typeface);

        holder.progressBar.setProgress(skills.get(position).getProgress());

        // Tag and listener are set on every bind so that recycled rows report their current
        // position.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(itemClickListener);

    }

    @Override
    public SkillViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.skillItem, viewGroup, false);
        return new SkillViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return skills.size();
    }

    /**
     * root is the item view itself, the same view that receives the tag and the click listener at
     * bind.
     */
    class SkillViewHolder extends RecyclerView.ViewHolder {

        View root;
        TextView nameText;
        ProgressBar progressBar;
        TextView percentText;

        public SkillViewHolder(View itemView) {
            super(itemView);

            root = itemView;

            nameText = itemView.findViewById(ViewIds.skillName);
            progressBar = itemView.findViewById(ViewIds.skillProgress);
            percentText = itemView.findViewById(ViewIds.skillPercent);
        }
    }

    public interface OnSkillSelectedListener {
        public void onSkillSelected(MemberSectionList.SectionItem item);
    }

}
