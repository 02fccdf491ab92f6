/*
 * Binds a list of UserSummary rows, each showing a Picasso-loaded avatar and a name, and reports
 * taps to an ItemClickListener. The allowMessage flag given at construction is passed unchanged
 * with every tap.
 */
package core.schoox.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.RoundedImageView;

import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder>{

	public class UserViewHolder extends RecyclerView.ViewHolder{
		private RoundedImageView image;
		private TextView name;
		UserViewHolder(View itemView){
			super(itemView);
			image = (RoundedImageView) itemView.findViewById(ViewIds.user_image);
			name = (TextView) itemView.findViewById(ViewIds.user_name);
		}
	}
	interface ItemClickListener{

		/**
		 * allowMessage is always the flag the adapter was built with.
		 */
		void onItemClick(UserSummary user, boolean allowMessage);
	}

	private ItemClickListener listener;
	private List<UserSummary> users;
	private boolean allowAction;

	/**
	 * The list is stored, not copied, so changes to it appear after a notify call.
	 */
	UserListAdapter(ItemClickListener listener, List<UserSummary> users, boolean allowMessage){
		this.listener = listener;
		this.users = users;
		this.allowAction = allowMessage;
	}

	@Override
	public void onBindViewHolder(UserViewHolder holder, int position){
		final UserSummary user = users.get(position);
		// The placeholder is shown while the image loads.
		Picasso.get().load(user.getImage()).placeholder(DrawableIds.user_placeholder).into(holder.image);
		holder.name.setText(user.getName());
		// A new listener on each bind captures that row's user, so a recycled view reports the
		// user it currently shows.
		holder.itemView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				listener.onItemClick(user, allowAction);
			}

		});
	}

	@Override
	public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
		View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_user, parent, false);
		return new UserViewHolder(v);
	}

	@Override
	public int getItemCount(){
		return users.size();
	}

}
