/*
 * Binds a list of onboarding profiles to RecyclerView rows through data binding and reports row
 * taps to an optional listener. setItems replaces the list and refreshes every row, and the
 * highlighted flag is applied to each row as it is bound.
 */
package core.schoox.dashboard.onboarding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.binding.OnboardingStatisticsBinding;
import core.schoox.dashboard.onboarding.model.OnboardingProfile;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class OnBoardingAdapter extends RecyclerView.Adapter<OnBoardingAdapter.ProfileViewHolder> {

    private List<OnboardingProfile> items;
    private ProfileClickListener listener;

    /**
     * Null until setHighlighted is called.
     */
    private Boolean highlighted;

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {
        OnboardingProfile profile = items.get(position);

        holder.binding.setStatistics(profile);
        // Every row receives the same flag; it is not taken from the profile.
        holder.binding.setCompleted(highlighted);
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OnboardingStatisticsBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), LayoutIds.onboarding_statistics, parent, false);
        return new ProfileViewHolder(binding);
    }

    public void setListener(ProfileClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<OnboardingProfile> items) {
        this.items = items;
        // All rows are redrawn, since no comparison between the old and new list is made.
        notifyDataSetChanged();
    }

    /**
     * No refresh happens here, so the new flag shows only on rows bound afterwards; the dashboard
     * fragment calls this right before setItems, which triggers that rebind.
     */
    public void setHighlighted(Boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return items != null ? items.size() : 0;
    }

    interface ProfileClickListener {
        void onProfileClick(OnboardingProfile profile);
    }

    class ProfileViewHolder extends RecyclerView.ViewHolder {
        private OnboardingStatisticsBinding binding;

        public ProfileViewHolder(final OnboardingStatisticsBinding binding) {
            super(binding.getRoot());

            // The profile is read from the binding when the tap happens, so a recycled holder
            // reports the profile it currently shows.
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SchooxUtils.logDebug("click listener");
                    if (listener != null) {
                        listener.onProfileClick(binding.getStatistics());
                    }
                }
            });

            this.binding = binding;
        }
    }
}
