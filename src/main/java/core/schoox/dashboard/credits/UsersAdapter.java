/*
 * Lists users with their credit standing in a RecyclerView, page by page, with a loading row at
 * the end while more pages exist. setUsers swaps in the list and refreshes. The item count and
 * view type add the footer when hasMore is set. onBindViewHolder fills each user row with the
 * photo, first and last name, period, credits, completion and cycle.
 */
package core.schoox.dashboard.credits;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.CircleImageView;
import core.schoox.utils.StringUtils;

import java.util.ArrayList;

public class UsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean hasMore;
    private ArrayList<CreditUser> users = new ArrayList<>();

    public boolean isHasMore() {
        return hasMore;
    }

    public void setUsers(ArrayList<CreditUser> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    /**
     * Does not notify the RecyclerView, so set it before setUsers for the footer change to show
     * with that refresh.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public int getItemCount() {
        // Example: 10 users with hasMore give 11 rows, with the footer at position 10 as type 1.
        return users.size() + (hasMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasMore && position == getItemCount() - 1)
            return 1;
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserViewHolder) {
            // Picasso shows the default user photo while the image loads and also when the load
            // fails.
            CreditUser item = users.get(position);
            UserViewHolder vh = (UserViewHolder) holder;
            // photo
            Picasso.get()
                    .load(item.getPhoto())
                    .placeholder(DrawableIds.defaultUserPhoto)
                    .error(DrawableIds.defaultUserPhoto)
                    .into(vh.photo);
            // name
            vh.name.setText(item.getFirstName() + " " + item.getLastName());
            // period
            vh.period.setText(item.getPeriodName());
            // credits
            vh.credits.setText(item.getCredits());
            // completion
            vh.completion.setText(item.getCompletion());
            // cycle
            if (StringUtils.isNullOrEmpty(item.getPeriodCycle()) || "false".equalsIgnoreCase(item.getPeriodCycle())) {
                // The cycle is hidden when it is empty or is the text false in any letter case,
                // and shown otherwise. Both branches set visibility because a recycled row keeps
                // the state of the user it last showed.
                vh.cycle.setVisibility(View.GONE);
            }
            else {
                vh.cycle.setVisibility(View.VISIBLE);
                vh.cycle.setText(item.getPeriodCycle());
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 inflates a user row and type 1 inflates the shared loading layout.
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? LayoutIds.creditUserItem : LayoutIds.loadingItem, null);
        return viewType == 0 ? new UserViewHolder(v) : new LoadingViewHolder(v);
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView photo;
        private TextView name, period, credits, completion, cycle;

        public UserViewHolder(@NonNull View v) {
            super(v);
            photo = v.findViewById(ViewIds.userPhoto);
            name = v.findViewById(ViewIds.userName);
            period = v.findViewById(ViewIds.periodName);
            credits = v.findViewById(ViewIds.credits);
            completion = v.findViewById(ViewIds.completion);
            cycle = v.findViewById(ViewIds.periodCycle);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(@NonNull View v) {
            super(v);
        }
    }
}
