/*
 * Lists skills with one percentage per row. The fragment uses two instances over the same skill
 * list, and showYourScore picks the column: true shows each skill's manual score, false its
 * automated score.
 */
package core.schoox.careerpath;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ViewIds;
import core.schoox.LayoutIds;

import java.util.ArrayList;
import java.util.List;

public class SkillListAdapter extends RecyclerView.Adapter<SkillListAdapter.SkillViewHolder> {

    private List<ActivityLabels> skills = new ArrayList<>();
    private boolean showYourScore;

    @Override
    public SkillListAdapter.SkillViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View contactView = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.careerSkillItem, viewGroup, false);
        return new SkillListAdapter.SkillViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(SkillListAdapter.SkillViewHolder viewHolder, int viewPosition) {
        viewHolder.bind(skills.get(viewPosition));
    }

    @Override
    public int getItemCount() {
        return skills.size();
    }

    public void setSkills(List<ActivityLabels> skills) {
        this.skills = skills;
        notifyDataSetChanged();
    }

    /**
     * Read only inside bind, so it affects rows bound after the call; the fragment sets it before
     * attaching the adapter.
     */
    public void setShowYourScore(boolean showYourScore) {
        this.showYourScore = showYourScore;
    }

    class SkillViewHolder extends RecyclerView.ViewHolder {

        ActivityLabels skill;
        TextView nameText, scoreText;

        SkillViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(ViewIds.skillItemName);
            scoreText = itemView.findViewById(ViewIds.skillItemScore);
        }

        public void bind(ActivityLabels skill) {
            this.skill = skill;
            nameText.setText(skill.getName());
            // Scores arrive as strings: null or the text "null" shows "-", and anything else is
            // parsed as a double and truncated toward zero, so "87.9" shows "87%". Text that is
            // not a number makes parseDouble throw NumberFormatException.
            if (showYourScore)
                scoreText.setText((skill.getManual() == null || "null".equalsIgnoreCase(skill.getManual()) ? "-" : (((int) Double.parseDouble(skill.getManual())) + "%")));
            else
                scoreText.setText((skill.getAutomated() == null || "null".equalsIgnoreCase(skill.getAutomated()) ? "-" : (((int) Double.parseDouble(skill.getAutomated())) + "%")));
        }

    }
}
