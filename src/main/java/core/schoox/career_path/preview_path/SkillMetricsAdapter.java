/*
 * Lists one step's skills in a RecyclerView, one row per skill, showing its name and three
 * percentages: average, from managers and from online training. The step row creates this adapter
 * and hands it the skill list, which the adapter shows in the given order.
 */
package core.schoox.career_path.preview_path;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class SkillMetricsAdapter extends RecyclerView.Adapter<SkillMetricsAdapter.MetricsViewHolder> {

	private List<PreviewSkill> skills = new ArrayList<>();

	@Override
	public void onBindViewHolder(@NonNull MetricsViewHolder holder, int position) {
		holder.bind(skills.get(position));
	}

	@NonNull
	@Override
	public MetricsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.skillMetricsItem, parent, false);
		MetricsViewHolder holder = new MetricsViewHolder(view);
		return holder;
	}

	/**
	 * Keeps the caller's list rather than a copy and redraws every row.
	 */
	public void setSkills(List<PreviewSkill> skills) {
		this.skills = skills;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return skills.size();
	}

	class MetricsViewHolder extends RecyclerView.ViewHolder {

		TextView nameView, averageView, managersView, trainingView;
		PreviewSkill skill;

		MetricsViewHolder(View view) {
			super(view);
			nameView = (TextView) view.findViewById(ViewIds.skillName);
			averageView = (TextView) view.findViewById(ViewIds.averageText);
			managersView = (TextView) view.findViewById(ViewIds.managersText);
			trainingView = (TextView) view.findViewById(ViewIds.trainingText);
		}

		/**
		 * Each score is a decimal string cut to a whole percent, so "72.9" becomes "72%"; the text
		 * "null" in any letter case shows a dash instead.
		 */
		public void bind(PreviewSkill skill) {
			this.skill = skill;
			nameView.setText(skill.getName());
			// missing scores arrive as the text "null"
			if(!"null".equalsIgnoreCase(skill.getAverage()))
				averageView.setText((int)Double.parseDouble(skill.getAverage()) + "%");
			else averageView.setText("-");

			if(!"null".equalsIgnoreCase(skill.getManual()))
				managersView.setText((int)Double.parseDouble(skill.getManual()) + "%");
			else managersView.setText("-");

			if(!"null".equalsIgnoreCase(skill.getAutomated()))
				trainingView.setText((int)Double.parseDouble(skill.getAutomated()) + "%");
			else trainingView.setText("-");
		}

	}

}
