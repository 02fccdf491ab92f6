/*
 * Shows the members of one event full screen, using the eventName, eventId and eventType extras
 * that EventsAdapter puts on its launch intent. The values come from the intent on first create
 * and from the saved bundle afterwards, and onSaveInstanceState writes them back under the same
 * keys. An EventMembersFragment for that event is added under the tag "listing" only if none is
 * attached yet.
 */
package core.schoox.dashboard.employees.event;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

public class Activity_EventsDashboardMembersListing extends SchooxActivity {

	private Application_Schoox app;
	
	private int eventId;
	private int eventType;
	private String eventName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_events_dashboard_members_listing);
		
		app = (Application_Schoox)this.getApplication();
		
		if (savedInstanceState==null){
			
			Bundle bundle = getIntent().getExtras();
			// Without extras the fields keep their defaults: a null title and 0 for id and type.
			if(bundle!=null){
				
				eventName = bundle.getString("eventName");
				eventId = bundle.getInt("eventId");
				eventType = bundle.getInt("eventType");
				
			}
			
		}else{
			
			eventName = savedInstanceState.getString("eventName");
			eventId = savedInstanceState.getInt("eventId");
			eventType = savedInstanceState.getInt("eventType");
		}
		
		setActivityTitle(eventName);
		 
		
		// Built on every create but only added when no "listing" fragment exists; after recreation
		// the restored fragment stays and this instance is dropped.
		EventMembersFragment fragment = EventMembersFragment.newInstance("members", app.getCurrentUser().getId(), eventId,eventType);
		FragmentManager fm = getSupportFragmentManager();

		if (fm.findFragmentByTag("listing") == null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(ViewIds.listing_container, fragment,"listing");
			ft.commitNow();
		}
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Same keys as the intent extras, so both branches of onCreate read identical names.
		outState.putInt("eventId", eventId);
		outState.putString("eventName", eventName);
		outState.putInt("eventType", eventType);
	}
	
	
	
	

}
