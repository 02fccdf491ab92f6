/*
 * Shows the events dashboard: an EventsFragment listing always fills the listing container, and a
 * layout that also has a details container becomes a two-pane view. In that view an
 * EventMembersFragment for the chosen event sits beside the list. The activity is the
 * EventSelectListener, so a selection reaching onEventSelected goes through showEventDetails.
 * eventId and eventType are written to the saved-state bundle and read back on recreation. In
 * two-pane mode a restored nonzero eventId reopens its details right after the listing is rebuilt.
 */
package core.schoox.dashboard.employees.event;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.ViewIds;
import core.schoox.LayoutIds;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

public class Activity_EventsDashboard extends SchooxActivity implements EventsFragment.EventSelectListener{
	
	/**
	 * The event whose details are shown; 0 means none, since that is the int default and also what
	 * Bundle.getInt returns for a missing key.
	 */
	private int eventId,eventType;
	
	private FrameLayout listingContainer;
	private FrameLayout detailsContainer;
	/**
	 * True only when the inflated layout has a details container; it is passed into
	 * EventsFragment.newInstance, so it must be set before showEventsListing runs.
	 */
	private boolean twoPane;
	private Application_Schoox app;
	/**
	 * Self reference passed to EventsFragment.newInstance and used as the Context for dpToPx.
	 */
	private Activity_EventsDashboard activity;
	
	private void showEventsListing(){
		FragmentManager fm = getSupportFragmentManager();
		// The listing is replaced on every create, including after a configuration change, so it is
		// not guarded by savedInstanceState.
		EventsFragment eventsFragment = EventsFragment.newInstance("members",app.getCurrentUser().getId(),twoPane, activity);
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(ViewIds.listing_container, eventsFragment,"listing");
		// commitNow runs the transaction at once, so the listing is attached before onCreate goes
		// on to open any saved details.
		ft.commitNow();
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_events_dashboard);
		
		if (savedInstanceState!=null){
			
			eventId = savedInstanceState.getInt("eventId");
			eventType = savedInstanceState.getInt("eventType");
			
		}
		
		
		// Must be set before showEventsListing or showEventDetails, both of which read the current
		// user's id from it.
		app = (Application_Schoox) this.getApplication();
		activity = this;
		
		listingContainer = (FrameLayout)findViewById(ViewIds.listing_container);
		// the details container only exists in the two-pane layout
		if(findViewById(ViewIds.details_container) != null){
			detailsContainer = (FrameLayout)findViewById(ViewIds.details_container);
			twoPane = true;
		}
		
		if (twoPane){
			showEventsListing();
			// A saved id of 0 means nothing was selected; with, say, event 42 open before a
			// rotation, 42 and its type are restored and its details are committed again.
			if (eventId!=0){
				showEventDetails(eventId, eventType);
			}
			
		}else{
			showEventsListing();
		}
	    
		
		setActivityTitle(SchooxUtils.translate("Events Dashboard"));
		
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	
		outState.putInt("eventId", eventId);
		outState.putInt("eventType", eventType);
		
	}
	
	/**
	 * Stores the selection so onSaveInstanceState keeps it, gives both containers weight 0.5 and
	 * width 0 so they split the row evenly, and replaces the details fragment under the tag
	 * "details". detailsContainer is only assigned in the two-pane layout.
	 */
	private void showEventDetails(int eventId, int eventType){
		
		this.eventId = eventId;
		this.eventType = eventType;
		
		// Both containers receive this same instance, so params2 and params3 below are one object
		// carrying one weight and one set of margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT, .5f);
		EventMembersFragment details = EventMembersFragment.newInstance("members",app.getCurrentUser().getId(), eventId,eventType);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		listingContainer.setLayoutParams(params);
		ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams)listingContainer.getLayoutParams();
		// Margins of 10dp on every side, converted to pixels by SchooxUtils.dpToPx.
		params2.setMargins(SchooxUtils.dpToPx(activity, 10), SchooxUtils.dpToPx(activity, 10), SchooxUtils.dpToPx(activity, 10),SchooxUtils.dpToPx(activity, 10) );
		
		detailsContainer.setLayoutParams(params);
		ViewGroup.MarginLayoutParams params3 = (ViewGroup.MarginLayoutParams)detailsContainer.getLayoutParams();
		
		params3.setMargins(SchooxUtils.dpToPx(activity, 10), SchooxUtils.dpToPx(activity, 10), SchooxUtils.dpToPx(activity, 10),SchooxUtils.dpToPx(activity, 10));
		
		listingContainer.setLayoutParams(params2);
		detailsContainer.setLayoutParams(params3);
		
		ft.replace(ViewIds.details_container, details,"details");
		// The details container is made visible before the commit, so the new fragment appears in
		// a shown pane.
		detailsContainer.setVisibility(View.VISIBLE);
		ft.commitNow();
		
		
	}

	@Override
	public void onEventSelected(EventItem event) {
		// Called by EventsFragment with the tapped item; its id and type replace whatever details
		// were shown.
		showEventDetails(event.getId(), event.getType());
	}
	
	
}
