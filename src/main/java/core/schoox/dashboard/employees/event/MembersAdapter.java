/*
 * Binds a list of Member to RecyclerView rows showing name, attendance status, assessment
 * subtitle, required-steps progress and avatar, with colours marking attendance and completion. A
 * tap on the avatar opens that member's profile through ProfileLauncher, and a tap on the row
 * hands the member to the MemberSelectListener. Both click listeners are single shared instances,
 * and they find the member from the row position stored as the view's tag at bind time.
 */
package core.schoox.dashboard.employees.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.profile.ProfileLauncher;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxUtils;

import java.util.List;

public class MembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

	/**
	 * Receives the member of a tapped row; it may be null, in which case a tap only refreshes the
	 * list.
	 */
	public interface MemberSelectListener{
		void onMemberSelected(Member member);
	}
	
	private List<Member> members;
	private Context context;
	private MemberSelectListener listener;
	private boolean hasFooter;
	
	
	MembersAdapter() {}
	
	public boolean hasFooter(){
		return hasFooter;
		
	}
	
	/**
	 * Must be called before the list is laid out, since getItemCount reads members directly.
	 */
	public void setData(Context context, List<Member> members, MemberSelectListener listener){
		
		this.context = context;
		this.members = members;
		this.listener = listener;
		notifyDataSetChanged();
	}

	public void setHasFooter(boolean hasFooter) {
		this.hasFooter = hasFooter;
	}

	@Override
	public int getItemCount() {
		return members.size();
	}

	@Override
    public int getItemViewType(int position) {
        // When hasFooter is set, the last position counted by getItemCount gets type 1, and
        // onCreateViewHolder inflates the footer layout for it.
        return (hasFooter && position==getItemCount()-1)?1:0;
    }
	
	@Override
	   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		
		if(holder instanceof MemberViewHolder){
			
			
			Member member = members.get(position);
			
			((MemberViewHolder)holder).nameView.setText(member.getFirstName()+" "+member.getLastName());
			
			// Empty or null status clears the previous text of a recycled row.
			if (member.getAttendance()!=null && !member.getAttendance().equals("")){
				((MemberViewHolder)holder).statusView.setText(member.getAttendance());
			}else{
				((MemberViewHolder)holder).statusView.setText("");
			}
			
			
			
			// A null subtitle also clears the recycled row's old text.
			if (member.getAssessment()!=null){
				((MemberViewHolder)holder).subtitleView.setText(member.getAssessment());
			}else{
				((MemberViewHolder)holder).subtitleView.setText("");
			}
			
			
			// Status colour rules: attended shows success; otherwise an attendance of "absent", in
			// any letter case, shows warning; anything else, including null, shows default_text.
			if (member.isAttended()){
				
				((MemberViewHolder)holder).statusView.setTextColor(context.getResources().getColor(ColorIds.success));
			
			}else{
				
				//attending or not attending
				
				if (member.getAttendance()!=null&&member.getAttendance().equalsIgnoreCase("absent")){
					
					((MemberViewHolder)holder).statusView.setTextColor(context.getResources().getColor(ColorIds.warning));
			
					
				}else{
					
					((MemberViewHolder)holder).statusView.setTextColor(context.getResources().getColor(ColorIds.default_text));
			
					
					
						
				}
				
			}
			
			
			((MemberViewHolder)holder).stepsLabel.setText(SchooxUtils.translate("Required Steps")+":");
		
			((MemberViewHolder)holder).stepsView.setText(member.getCompleted()+"/"+member.getFound());
			
			
			// Success only when both counts are positive and equal: 3/3 is success, while 2/3 and
			// 0/0 are both warning.
			if (member.getCompleted()>0 && member.getFound()>0 && member.getFound()==member.getCompleted()){
				
				//completed all required steps 
				
				((MemberViewHolder)holder).stepsView.setTextColor(context.getResources().getColor(ColorIds.success));
				
			}else{
				
				((MemberViewHolder)holder).stepsView.setTextColor(context.getResources().getColor(ColorIds.warning));
				
			}
			
		
			// No placeholder is set, only default_avatar on a load error.
			Picasso.get()
			.load(member.getImageUrl())
			.error(DrawableIds.default_avatar)
			.into(((MemberViewHolder)holder).avatarView);
			
			((MemberViewHolder)holder).avatarView.setTag(position);
			((MemberViewHolder)holder).avatarView.setOnClickListener(profileClickListener);
			
			((MemberViewHolder)holder).itemView.setTag(position);
			((MemberViewHolder)holder).itemView.setOnClickListener(rowClickListener);
			
		}
		
	}
	
	 @Override
	 public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	       
		 View row = LayoutInflater.from(parent.getContext()).inflate(viewType==0?LayoutIds.member_row:LayoutIds.list_footer, parent, false);
	   
	        return viewType==0?new MemberViewHolder(row):new MembersFooterViewHolder(row);
	 }
	
	 
	 
	 public class MembersFooterViewHolder extends RecyclerView.ViewHolder{

	
		public MembersFooterViewHolder(View itemView) {
			super(itemView);
		}
		 
		 
		 
	 }
	 
	 
	 public class MemberViewHolder extends RecyclerView.ViewHolder {

		private RoundedImageView avatarView;
		private TextView nameView;
		private TextView subtitleView;
		private TextView statusView;
		private TextView stepsLabel;
		private TextView stepsView;
		

		
		public MemberViewHolder(View v) {
			super(v);
			
			avatarView = (RoundedImageView)v.findViewById(ViewIds.avatar);
			nameView = (TextView)v.findViewById(ViewIds.name);
			subtitleView = (TextView)v.findViewById(ViewIds.subtitle);
			statusView = (TextView)v.findViewById(ViewIds.status);
			stepsLabel = (TextView)v.findViewById(ViewIds.steps_label);
			stepsView = (TextView)v.findViewById(ViewIds.steps);
			
			
		}
		 
		 
	 }
	 
	 private View.OnClickListener profileClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The tag is the Integer position set in onBindViewHolder, so it indexes the list
				// as it was when the row was last bound.
				Member item = members.get((Integer)(v.getTag()));
				ProfileLauncher.launchProfile(context, item.getUserId());

				
			}
		};
	 
	 private View.OnClickListener rowClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SchooxUtils.logDebug("employee pressed");
				// detached while handling the click so repeated taps are ignored
				v.setOnClickListener(null);
				 
				// A null listener is skipped, but the rows are still rebound.
				if(listener!=null)
					listener.onMemberSelected(members.get((Integer)v.getTag()));

				// Rebinds every row after the listener returns, so any changes it made to the data
				// show up.
				notifyDataSetChanged();
				// Restores the shared listener once handling is done, so the row responds to taps
				// again.
				v.setOnClickListener(rowClickListener);
			}
		};
	
	
}
