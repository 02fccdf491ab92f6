/*
 * Binds period slots to onboarding_item rows. ProfileSectionAdapter uses one per section holder
 * for its horizontal period strip and registers itself as the listener.
 */
package core.schoox.dashboard.onboarding.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.binding.OnboardingItemBinding;
import core.schoox.dashboard.onboarding.model.PeriodSlot;

import java.util.ArrayList;
import java.util.List;

public class ProfileSubItemAdapter  extends RecyclerView.Adapter<ProfileSubItemAdapter.ProfileSubItemViewHolder>{

     /**
      * Uses the skill listener type from ProfileSkillAdapter, so the section adapter can serve
      * both adapters.
      */
     private ProfileSkillAdapter.ProfileSkillListener listener;
    private List<PeriodSlot> items = new ArrayList<>();


    @Override
    public void onBindViewHolder(ProfileSubItemViewHolder holder, int position) {
        PeriodSlot item = items.get(position);
        holder.binding.setItem(item);
    }

    @Override
    public ProfileSubItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OnboardingItemBinding v = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), LayoutIds.onboarding_item, parent, false);
        return new ProfileSubItemViewHolder(v);
    }

    /**
     * The list is kept by reference, then the whole list is refreshed; null shows no rows.
     */
    public void setItems(List<PeriodSlot> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(ProfileSkillAdapter.ProfileSkillListener listener) {
        this.listener = listener;
    }

    class ProfileSubItemViewHolder extends RecyclerView.ViewHolder {


        private OnboardingItemBinding binding;

        ProfileSubItemViewHolder(final OnboardingItemBinding binding) {
            super(binding.getRoot());
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            this.binding = binding;
        }
    }

    @Override
    public int getItemCount() {
        if(items != null){
            return items.size();
        }
        return 0;
    }


}
