/*
 * Lists users with avatars and radio buttons so exactly one can be chosen. The adapter holds the
 * selected user, and each bind checks the radio whose user id matches it. A tap stores the new
 * selection, tells UserSelectListener, then refreshes all rows so the old radio clears.
 */
package core.schoox.goalCard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.goalListing.GoalUser;
import core.schoox.utils.RoundedImageView;

import java.util.ArrayList;

public class UserSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<GoalUser> users = new ArrayList<>();
    /**
     * Must be set before the first bind, since every bind reads its id; matching is by id, not by
     * object identity.
     */
    private GoalUser selectedUser;
    private UserSelectListener listener;

    UserSelectAdapter(UserSelectListener listener) {
        this.listener = listener;
    }

    public void setUsers(ArrayList<GoalUser> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    /**
     * Only stores the user; the caller refreshes if rows are already on screen.
     */
    public void setSelectedUser(GoalUser selectedUser) {
        this.selectedUser = selectedUser;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final GoalUser user = users.get(position);
        Context context = holder.itemView.getContext();
        final UserViewHolder viewHolder = (UserViewHolder) holder;

        // Cancels a pending load for this recycled view so an earlier user's picture cannot arrive
        // on this row.
        Picasso.get().cancelRequest(viewHolder.avatar);

        // a first row with id 0 gets a fixed icon instead of a user picture
        if (position == 0 && user.getId() == 0L) {
            viewHolder.avatar.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.allUsersIcon));
        } else {
            viewHolder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // A null, empty or literal "null" image string all count as having no picture and show
            // the placeholder; download errors fall back to it too.
            if (user.getImage() == null || "".equalsIgnoreCase(user.getImage()) || "null".equalsIgnoreCase(user.getImage())) {
                viewHolder.avatar.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.userAvatarPlaceholder));
            } else {
                Picasso.get().load(user.getImage()).error(DrawableIds.userAvatarPlaceholder).into(viewHolder.avatar);
            }
        }


        viewHolder.nameView.setText(user.getName());

        // Example: with selected id 42, only rows whose user id is 42 are checked; when the id-0
        // row is selected, that first row is checked.
        viewHolder.radioButton.setChecked(user.getId() == selectedUser.getId());

        viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedUser(user);
                if (listener != null) {
                    listener.onUserSelected(user);
                }
                // A full refresh is what clears the previously checked row, which may be a
                // different view from the one tapped.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.userSelectItem, parent, false);
        return new UserViewHolder(v);
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        RadioButton radioButton;
        TextView nameView;
        RoundedImageView avatar;
        RelativeLayout rowLayout;

        public UserViewHolder(View v) {
            super(v);
            radioButton = ((RadioButton) v.findViewById(ViewIds.userRadioButton));
            nameView = ((TextView) v.findViewById(ViewIds.userName));
            avatar = ((RoundedImageView) v.findViewById(ViewIds.userAvatar));
            rowLayout = ((RelativeLayout) v.findViewById(ViewIds.userRow));
        }
    }

    public interface UserSelectListener {
        void onUserSelected(GoalUser user);
    }
}
