/*
 * Binds a list of EventItem to RecyclerView rows, with an optional footer row after the last
 * event. setData supplies the context, the list, the listener and the selection mode, and must be
 * called before the list is laid out, because events is unset until then. Tapping a row in
 * selection mode marks it as the single selected item and reports it to the listener. Otherwise
 * the tap opens Activity_EventsDashboardMembersListing for that event. View type 0 is an event row
 * and 1 is the footer.
 */
package core.schoox.dashboard.employees.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


	/**
	 * Held by reference; selectSingle writes selection flags straight into these items.
	 */
	private List<EventItem> events;
	private Context context;
	private EventsFragment.EventSelectListener listener;
	/**
	 * Chooses what a row tap does: select in place and notify the listener, or start the members
	 * activity.
	 */
	private boolean selectionMode;
	/**
	 * setHasFooter does not notify the adapter, so a changed value shows only once the list is
	 * next refreshed.
	 */
	private boolean hasFooter;
	
	
	EventsAdapter() {}
	
	public boolean hasFooter(){
		return hasFooter;
		
	}
	
	/**
	 * Replaces every binding input at once and rebinds all rows through notifyDataSetChanged.
	 */
	public void setData(Context context, List<EventItem> events, EventsFragment.EventSelectListener listener, boolean selectionMode){
		
		this.context = context;
		this.events = events;
		this.listener = listener;
		this.selectionMode = selectionMode;
		notifyDataSetChanged();
	}

	public void setHasFooter(boolean hasFooter) {
		this.hasFooter = hasFooter;
	}
	
	
	/**
	 * Clearing every flag before setting one leaves at most one item selected; position must index
	 * into events, not the footer.
	 */
	public void selectSingle(int position){
        
        deselectAllItems();
        
        selectItem(position);
        
        notifyDataSetChanged();
        
    }
	
	private void selectItem(int position){
    	
    	events.get(position).setSelected(true);
    	
        
    }
 
    private void deselectAllItems(){
    	for(EventItem object: events){
    		object.setSelected(false);
    	}
    	
    	
    }

	@Override
	public int getItemCount() {
		// Five events with a footer give 6 items: positions 0 to 4 are events and 5 is the footer.
		return events.size() + (hasFooter ? 1 : 0);
	}

	@Override
    public int getItemViewType(int position) {
        // The footer is one row after the last entry of events.
        return (hasFooter && position==getItemCount()-1)?1:0;
    }

	@Override
	   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		
		if(holder instanceof EventViewHolder){
			// The bind-time position, captured as a final for the click listener below.
			final int p = position;
			
			EventItem item = events.get(position);
				
			((EventViewHolder) holder).titleView.setText(item.getTitle());
			((EventViewHolder) holder).multipleOfferLabel.setText(item.getTitle());
			// Type 1 events use their own drawable as placeholder and on load error; every other
			// type uses the default event image.
			Picasso.get().load(item.getPhoto())
			.placeholder(item.getType()==1?DrawableIds.event_image_type_one:DrawableIds.event_image_default)
			.error(item.getType()==1?DrawableIds.event_image_type_one:DrawableIds.event_image_default)
			.into(((EventViewHolder) holder).imageView);
			((EventViewHolder)holder).countView.setText(String.format("%s", item.getAttendees()));
			((EventViewHolder)holder).percentView.setText(String.format("%s%%", item.getAttendance()));
			String dateString = "";
			SimpleDateFormat dateFormat ;
			Date date;
			// The same pattern parses and re-formats the bundle dates, with Locale.US keeping
			// English month abbreviations whatever the device locale.
			dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.US);
			if(item.isBundle()){
				String startStr = "", endStr="";
				try {
					 // On a ParseException the strings already produced stay and the rest remain
					 // empty, so a bad end date gives "start-" and two bad dates give "-".
					 date = (dateFormat.parse(item.getBundleStart()));
					startStr = dateFormat.format(date);
					date = (dateFormat.parse(item.getBundleEnd()));
					endStr = dateFormat.format(date);
					
				} catch (ParseException e) {
					SchooxUtils.logError(e);
				}
				
				dateString =startStr+"-"+endStr;
				((EventViewHolder)holder).dateRangeView.setText(dateString);
			}else{
				// Single events build their text from date, start and end time and extra text via
				// SchooxUtils.formatEventDate.
				dateString = SchooxUtils.formatEventDate(item.getDate(), item.getStartTime(),item.getEndTime(), item.getText());
			}

			((EventViewHolder)holder).dateRangeView.setText(dateString);
			// The offer count arrives as a string; a null or non-positive count shows 0 and hides
			// the label with INVISIBLE, so it still keeps its space in the row.
			if(item.getSlavesNr()!=null && Integer.parseInt(item.getSlavesNr())>0){
				((EventViewHolder)holder).offerLayout.setVisibility(View.VISIBLE);
				((EventViewHolder) holder).multipleOfferLabel.setVisibility(View.VISIBLE);
				((EventViewHolder)holder).offerCountView.setText(String.format("%s",item.getSlavesNr()));
				((EventViewHolder) holder).multipleOfferLabel.setText(SchooxUtils.translate("Multiple Offer Event"));
			}else{
				((EventViewHolder) holder).multipleOfferLabel.setVisibility(View.INVISIBLE);
				((EventViewHolder)holder).offerCountView.setText(String.format("%s", 0));
			}
			
			// The status strip's colour reflects the active flag: status_active or
			// status_inactive.
			if (item.isActive()){
				((EventViewHolder)holder).statusLayout.setBackgroundColor(ContextCompat.getColor(context, ColorIds.status_active));
			}else{
				((EventViewHolder)holder).statusLayout.setBackgroundColor(ContextCompat.getColor(context, ColorIds.status_inactive));
			}
			
			
			((EventViewHolder) holder).itemView.setTag(item);
			((EventViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (selectionMode){
						
						selectSingle(p);
						// The view's tag is the item set during bind, so the listener gets this
						// row's event.
						listener.onEventSelected(((EventItem)(v.getTag())));
						
					}else{
						
					
					// The extras keys match what Activity_EventsDashboardMembersListing reads in
					// onCreate.
					EventItem src = (EventItem)v.getTag();
					Intent intent = new Intent(context, Activity_EventsDashboardMembersListing.class);
					Bundle b = new Bundle();
					b.putInt("eventId", src.getId());
					b.putString("eventName", src.getTitle());
					b.putInt("eventType", src.getType());
					
					
					intent.putExtras(b);
					
					context.startActivity(intent);
				}
				}
				});
			
			
		}
		
	}
	
	 @Override
	 public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	       
		 // viewType comes from getItemViewType: 0 inflates event_row and anything else inflates
		 // list_footer.
		 View row = LayoutInflater.from(parent.getContext()).inflate(viewType==0?LayoutIds.event_row:LayoutIds.list_footer, parent, false);
	   
	        // onBindViewHolder binds only EventViewHolder, so footer rows stay as inflated.
	        return viewType==0?new EventViewHolder(row):new EventFooterViewHolder(row);
	 }
	
	 public class EventFooterViewHolder extends RecyclerView.ViewHolder{

		public EventFooterViewHolder(View itemView) {
			super(itemView);
		}
		 
		 
		 
	 }
	
	 /**
	  * Looks up each child view once when a row is created, so onBindViewHolder can reuse them on
	  * every rebind.
	  */
	 public class EventViewHolder extends RecyclerView.ViewHolder{


		private TextView titleView;
		private TextView multipleOfferLabel;
		private TextView dateRangeView;
		private TextView countView;
		private TextView percentView;
		private ImageView imageView;
		private TextView offerCountView;
		private LinearLayout statusLayout;
		private LinearLayout offerLayout;
		private LinearLayout rowLayout;
		
		public EventViewHolder(View v) {
			super(v);
			
			titleView = (TextView)v.findViewById(ViewIds.name);
			multipleOfferLabel = (TextView)v.findViewById(ViewIds.multiple_offer_label);
			dateRangeView = (TextView)v.findViewById(ViewIds.date_range);
			countView = (TextView)v.findViewById(ViewIds.count);
			percentView = (TextView)v.findViewById(ViewIds.percent);
			imageView =  (ImageView)v.findViewById(ViewIds.image);
			offerCountView = (TextView)v.findViewById(ViewIds.offer_count);
			percentView = (TextView)v.findViewById(ViewIds.percent);
			rowLayout = (LinearLayout)v.findViewById(ViewIds.row_layout);
			offerLayout = (LinearLayout)v.findViewById(ViewIds.offer_layout);
			statusLayout = (LinearLayout)v.findViewById(ViewIds.status_layout);
			
		}
		 
		 
	 }



}
