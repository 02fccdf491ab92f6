/*
 * Shows a vertical list of onboarding activities. Each row binds one activity plus a horizontal
 * strip of its blocks through a fresh ProfileItemAdapter. A tap on the row or on any block cell
 * leads to the same decision: an activity whose selected flag is exactly false goes to onItemOpen,
 * anything else, including null, goes to onItemClose. The adapter registers itself as the block
 * listener, so block taps arrive in onItemClicked carrying the parent activity.
 */
package core.schoox.dashboard.onboarding.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.binding.OnboardingItemListBinding;
import core.schoox.dashboard.onboarding.model.OnboardingActivity;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class ProfileGroupAdapter extends RecyclerView.Adapter<ProfileGroupAdapter.ProfileGroupBaseHolder> implements ProfileItemAdapter.ProfileItemListener{

    /**
     * May be null; taps are then ignored.
     */
    private ProfileGroupListener listener;
    private List<OnboardingActivity> items;



    @Override
    public void onBindViewHolder(ProfileGroupBaseHolder holder, int position) {
        OnboardingActivity item = items.get(position);
        // The cast holds because onCreateViewHolder only creates ProfileGroupViewHolder.
        ProfileGroupViewHolder groupViewHolder = (ProfileGroupViewHolder) holder;
        groupViewHolder.binding.setItem(item);
        groupViewHolder.bindSubItems(this);
    }

    @Override
    public ProfileGroupBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OnboardingItemListBinding v = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), LayoutIds.onboarding_item_list, parent, false);
        return new ProfileGroupViewHolder(v,parent.getContext());
    }

    /**
     * The list is kept by reference and the whole list is redrawn; null shows no rows.
     */
    public void setItems(List<OnboardingActivity> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(ProfileGroupListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClicked(OnboardingActivity parentItem) {
        if(listener != null) {
            // Boolean.FALSE.equals treats a null selected flag as selected, so such an item closes
            // instead of opening.
            if (Boolean.FALSE.equals(parentItem.getSelected())) {
                listener.onItemOpen(parentItem);
            } else {
                listener.onItemClose();
            }
        }
    }


    class ProfileGroupViewHolder extends ProfileGroupBaseHolder<OnboardingActivity> {

        private OnboardingItemListBinding binding;
        private LinearLayoutManager layoutManager;
        private RecyclerView innerRecycler;
        Context context;
        public ProfileGroupViewHolder(final OnboardingItemListBinding binding, Context context) {
            super(binding.getRoot());
            this.innerRecycler = binding.itemList;
            this.binding = binding;
            this.context = context;

            // The item is read from the binding at click time, so a recycled holder reports the
            // activity it shows now.
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        SchooxUtils.logDebug("click listener");
                        if (listener != null && (binding.getItem().getType()!=3 || binding.getItem().getType()!=6 || binding.getItem().getType()!=7)) {
                            if (Boolean.FALSE.equals(binding.getItem().getSelected())) {
                                listener.onItemOpen(binding.getItem());
                            } else {
                                listener.onItemClose();
                            }
                        }

                }
            });
        }

        /**
         * Runs on every bind and builds a new block adapter each time, so no block state carries
         * over when a holder is recycled. The items are handed over before the listener and parent
         * item, which are only read on click.
         */
        public void bindSubItems(ProfileGroupAdapter pga) {

            ProfileItemAdapter profileSubItemAdapter = new ProfileItemAdapter();
            innerRecycler.setAdapter(profileSubItemAdapter);
            profileSubItemAdapter.setItems(this.binding.getItem().getBlocks());
            profileSubItemAdapter.setListener(pga);
            profileSubItemAdapter.setParentItem(this.binding.getItem());

            // A new horizontal layout manager is also set on each bind.
            layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
            innerRecycler.setLayoutManager(layoutManager);


        }
    }

    @Override
    public int getItemCount() {
        if(items != null){
            return items.size();
        }
        return 0;
    }

    class ProfileGroupBaseHolder<T> extends RecyclerView.ViewHolder {

        ProfileGroupBaseHolder(View itemView) {
            super(itemView);
        }

    }

    public interface ProfileGroupListener {
        void onItemOpen(OnboardingActivity parentItem);
        void onItemClose();
    }
}
