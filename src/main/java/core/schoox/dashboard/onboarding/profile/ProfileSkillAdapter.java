/*
 * Lists period slots, each with a done flag shown by the row binding. selectSkill marks as done
 * every slot whose own position field equals the index, and clearSelection sets all of them to not
 * done. Both redraw the whole list. A tap changes no flag: it asks the listener to select a slot
 * that is not done, and to reset when the tapped slot is done.
 */
package core.schoox.dashboard.onboarding.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.binding.OnboardingItemBindingBase;
import core.schoox.dashboard.onboarding.model.PeriodSlot;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfileSkillAdapter  extends RecyclerView.Adapter<ProfileSkillAdapter.ProfileSkillViewHolder>{

    private ProfileSkillListener listener;
    private List<PeriodSlot> skills = new ArrayList<>();


    /**
     * Clears every flag, then sends one full refresh.
     */
    public void clearSelection(){

        for(PeriodSlot skill:skills){
            skill.setDone(false);
        }
        notifyDataSetChanged();

    }

    @Override
    public void onBindViewHolder(ProfileSkillViewHolder holder, int position) {
        PeriodSlot item = skills.get(position);
        holder.binding.setOnboardingTask(item);
    }

    @Override
    public ProfileSkillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OnboardingItemBindingBase v = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), LayoutIds.onboarding_skill_item, parent, false);
        return new ProfileSkillViewHolder(v);
    }

    public void setSkills(List<PeriodSlot> skills) {
        this.skills = skills;
        notifyDataSetChanged();
    }

    /**
     * Matches on PeriodSlot.getPosition, not on the list index, and leaves other flags as they
     * are. With slots at positions 0, 1 and 2, selectSkill(1) marks the middle one; an index that
     * matches nothing changes no flag but still refreshes.
     */
    public void selectSkill(int skillIndex){

        for(PeriodSlot skill:skills){
            if(skill.getPosition() == skillIndex){
                skill.setDone(true);
            }
        }
        notifyDataSetChanged();

    }


    public void setListener(ProfileSkillListener listener) {
        this.listener = listener;
    }

    class ProfileSkillViewHolder extends RecyclerView.ViewHolder {


        private OnboardingItemBindingBase binding;

        ProfileSkillViewHolder(final OnboardingItemBindingBase binding) {
            super(binding.getRoot());
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Anything but an exact false counts as done, so that tap resets.
                        if (Boolean.FALSE.equals(binding.getOnboardingTask().isDone())) {
                            listener.onSkillSelected(binding.getOnboardingTask());
                        } else {
                            listener.onSkillReset();
                        }
                        SchooxUtils.logDebug("click listener");
                    }
                }
            });
            this.binding = binding;
        }
    }

    @Override
    public int getItemCount() {
        // A null list from setSkills shows no rows.
        if(skills != null){
            return skills.size();
        }
        return 0;
    }

    public interface ProfileSkillListener {
        void onSkillReset();
        void onSkillSelected(PeriodSlot item);
    }
}
