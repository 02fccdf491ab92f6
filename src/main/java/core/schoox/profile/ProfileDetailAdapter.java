/*
 * Binds RulesSummary.Rule objects into data-binding rows: each holder keeps its generated
 * ProfileItemBinding and sets the rule as the profile variable, and the layout's expressions fill
 * in the views from it.
 */
package core.schoox.profile;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.binding.ProfileItemBinding;

import java.util.ArrayList;
import java.util.List;

public class ProfileDetailAdapter extends RecyclerView.Adapter<ProfileDetailAdapter.DetailViewHolder> {

   private List<RulesSummary.Rule> items;

    /**
     * Starts empty, so getItemCount returns 0 until setItems runs.
     */
    public ProfileDetailAdapter() {
        this.items = new ArrayList<>();
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailViewHolder(ProfileItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(final DetailViewHolder holder, final int position) {
        holder.bind(items.get(position));
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the list reference without notifying the adapter, so the RecyclerView shows the new
     * rows only after the caller calls a notify method.
     */
    public void setItems(List<RulesSummary.Rule> items) {
        this.items = items;
    }

    class DetailViewHolder extends RecyclerView.ViewHolder {

        final ProfileItemBinding binding;
        RulesSummary.Rule item;

        public DetailViewHolder(ProfileItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(RulesSummary.Rule item) {
            this.item = item;
            binding.setProfile(item);
        }

    }
}
