/*
 * Binds a horizontal strip of ActivityRowState cells for one parent activity. Every cell tap
 * reports the parent activity rather than the tapped cell, so the listener only learns which group
 * was touched.
 */
package core.schoox.dashboard.onboarding.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.binding.OnboardingStatBinding;
import core.schoox.dashboard.onboarding.model.ActivityRowState;
import core.schoox.dashboard.onboarding.model.OnboardingActivity;

import java.util.ArrayList;
import java.util.List;

public class ProfileItemAdapter  extends RecyclerView.Adapter<ProfileItemAdapter.ProfileItemViewHolder>{

    private ProfileItemListener listener;
    private List<ActivityRowState> items = new ArrayList<>();
    /**
     * The group this strip belongs to; set by ProfileGroupAdapter and passed on every click.
     */
    private OnboardingActivity parentItem;

    @Override
    public void onBindViewHolder(ProfileItemViewHolder holder, int position) {
        ActivityRowState item = items.get(position);
        holder.binding.setViewModel(item);
    }

    @Override
    public ProfileItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OnboardingStatBinding v = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), LayoutIds.onboarding_stat, parent, false);
        return new ProfileItemViewHolder(v);
    }

    public void setParentItem(OnboardingActivity parentItem) {
        this.parentItem = parentItem;
    }

    public void setListener(ProfileItemListener listener) {
        this.listener = listener;
    }

    /**
     * No refresh is sent here, so a strip already on screen keeps its old rows until the adapter
     * is notified; ProfileGroupAdapter sets the items on a newly created adapter.
     */
    public void setItems(List<ActivityRowState> items) {
        this.items = items;
    }

    class ProfileItemViewHolder extends RecyclerView.ViewHolder {


        private OnboardingStatBinding binding;

        ProfileItemViewHolder(final OnboardingStatBinding binding) {
            super(binding.getRoot());
            // listener and parentItem are read when the click happens, so setters called after the
            // holder exists still take effect.
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClicked(parentItem);
                    }
                }
            });
            this.binding = binding;
        }
    }

    @Override
    public int getItemCount() {
        // A null list from setItems counts as empty.
        if(items != null){
            return items.size();
        }
        return 0;
    }

    public interface ProfileItemListener {
        void onItemClicked(OnboardingActivity item);
    }
}
