/*
 * Builds event model objects from JSON. parseEventCatalog turns a catalog document into an
 * EventCatalog of PollDetails entries. parseEventDetails turns one event document into an
 * EventDetails with its days, sessions, calendar, buttons and QR settings. Required keys are read
 * with get calls that throw, optional ones with opt calls that fall back to defaults, and failures
 * are logged through SchooxUtils.logError, leading to a null result. Some nested parts have their
 * own try blocks, so a bad entry is logged and skipped instead of failing the whole result.
 */
package core.schoox.events;

import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventJsonParser {
	
	/**
	 * A missing required catalog key or "events" array ends in the outer catch, which logs the
	 * error and returns null, so callers must check for null.
	 */
	public static EventCatalog parseEventCatalog(String json, int prevmode){
		try {
			
			EventCatalog iloCat = new EventCatalog();
			
			JSONObject sobj = new JSONObject(json);

			iloCat.setAutoApproved(sobj.getBoolean("autoApproved"));
			iloCat.setDeleted(sobj.getBoolean("deleted"));
			iloCat.setIsCreator(sobj.getBoolean("isCreator"));
			iloCat.setPreviewMode(sobj.getBoolean("previewMode"));
			iloCat.setDescription(sobj.getString("description"));
			iloCat.setHasEquivalents(sobj.optBoolean("hasEquivalents", false));
			iloCat.setImage(sobj.optString("image", ""));
			iloCat.setConnectedCurriculum(sobj.optBoolean("connectedCurriculum", false));
			iloCat.setTpId(sobj.optInt("tpId", 0));
			iloCat.setConnectedCourse(sobj.optBoolean("connectedCourse", false));
			iloCat.setCourseId(sobj.optInt("courseId", 0));
			
			ArrayList<PollDetails> polls  = new ArrayList<PollDetails>();
			

			JSONArray jarrscorms = null;
			
			jarrscorms = sobj.getJSONArray("events");
			
			// Each entry has its own try. A JSONException in one entry is logged, that entry is
			// dropped, and the loop continues with the next.
			for (int i = 0; i < jarrscorms.length(); i++){
				
				PollDetails item = new PollDetails();
				
				try {
				
					JSONObject scormobj = jarrscorms.getJSONObject(i);
					item.setId(scormobj.getInt("id"));
					item.setTitle(scormobj.getString("title"));
					
					item.setFrom(scormobj.getString("from"));
					item.setTo(scormobj.getString("to"));
					item.setLocation(scormobj.getString("location"));
					item.setRegistered(scormobj.getBoolean("isRegistered"));
					item.setRejected(scormobj.getBoolean("isRejected"));
					item.setReserved(scormobj.getBoolean("hasReserved"));
					item.setMaxed(scormobj.getBoolean("isMaxed"));
					item.setAvailable(scormobj.getBoolean("isAvailable"));
					// availableNow is the inverse of notAvailableYet: false there means available
					// now.
					item.setAvailableNow(!scormobj.getBoolean("notAvailableYet"));
					
					// Every item carries the caller's prevmode, not a value from the JSON.
					item.setPreviewMode(prevmode);
					// Seats are the positive "seatsNr" value, otherwise -1. For example, 25 gives
					// 25, while 0, a negative number, a non-number or a missing key all give -1.
					if(scormobj.has("seatsNr") && scormobj.optInt("seatsNr",-1)>0){
						item.setSeats(scormobj.optInt("seatsNr"));
					}else{
						item.setSeats(-1);
					}
					
					polls.add(item);		
				} catch (JSONException e) {
					SchooxUtils.logError(e);
				}
			}
			

			iloCat.setEvents(polls);
			return iloCat;
			
		} catch (Exception e) {
			SchooxUtils.logError(e);
		}
		
		return null;
		
	}
	
	
	/**
	 * Returns null when a JSONException occurs, such as a missing "event", "title", "description",
	 * "timeoffset", "registration_based", "days" or "calendar". Only JSONException is caught here,
	 * so other exceptions reach the caller.
	 */
	public static EventDetails parseEventDetails(String json, int type){
		//type : 0:in person, 1:online
		
		try {
			EventDetails iloCat = new EventDetails();
			
			JSONObject sobj = new JSONObject(json);
			JSONObject specs = sobj.getJSONObject("event");
			try {
				// If the id cannot be read as a number, the fallback parses its string value. A
				// value that is not a whole number then throws NumberFormatException, which this
				// method does not catch.
				iloCat.setEventId(specs.getInt("id"));
			} catch (Exception e) {
				iloCat.setEventId(Integer.parseInt(specs.getString("id")));
			}
			iloCat.setImage(specs.optString("image", ""));
			iloCat.setTitle(specs.getString("title"));
			iloCat.setDescription(specs.getString("description"));
			
			//Instructors
			ArrayList<String> insNames = new ArrayList<>();
			try {
				// Expects an array of objects, each with a "name". On any failure the error is
				// logged and the whole value is read as one plain string, which is added to the
				// list; names added before the failure stay at the front. If the value is not a
				// string either, the resulting JSONException ends the parse with null.
				JSONArray jarr = specs.getJSONArray("instructors");
				for(int i=0; i<jarr.length(); i++){
					insNames.add(jarr.getJSONObject(i).getString("name"));
				}
				iloCat.setInstructorNames(insNames);
			} catch (Exception e) {
				SchooxUtils.logError(e);
				insNames.add(specs.getString("instructors"));
				iloCat.setInstructorNames(insNames);
			}
			
			
			
			
			iloCat.setAttendees(specs.optInt("attendees"));
			iloCat.setSeatsAvailable(specs.optInt("seatsAvailable"));
			iloCat.setPollsNum(specs.optInt("pollsNum"));
			iloCat.setTimeOffset(specs.getString("timeoffset"));
			
			if(type == 0){
				// In-person events require a "coordinates" object with both numbers and an
				// "address"; without them the parse returns null.
				iloCat.setLatitude(specs.getJSONObject("coordinates").getDouble("latitude"));
				iloCat.setLongitude(specs.getJSONObject("coordinates").getDouble("longitude"));
				iloCat.setAddress(specs.getString("address"));
			}
			
			iloCat.setICalUrl(specs.optString("iCalUrl"));
			
			iloCat.setCanNotifyUsers(specs.optBoolean("canNotifyUsers", false));
			iloCat.setCanRegisterUsers(specs.optBoolean("canRegisterUsers", false));
			iloCat.setCanUnregisterUsers(specs.optBoolean("canUnregisterUsers", false));
			iloCat.setCanInviteUsers(specs.optBoolean("canInviteUsers", false));
			
			iloCat.setShowMaps(specs.optBoolean("showMaps", false));
			iloCat.setVenueTitle(specs.optString("venueTitle", ""));
			
			iloCat.setHasEquivalents(specs.optBoolean("hasEquivalents", false));
			// These integer flags are true only for exactly 1, so 0 or 2 both give false. The get
			// calls make both keys required.
			iloCat.setRegistrationBased(specs.getInt("registration_based") == 1 ? true : false);
			iloCat.setInvitationBased(specs.getInt("invitation_based") == 1 ? true : false);
			iloCat.setAssigned(specs.getBoolean("assigned"));
			iloCat.setBlockReservations(specs.optInt("blockReservations", 0) == 1 ? true : false);

			
			// For registration-based events, auto_approved and maxed are required. A missing or
			// non-numeric registered falls back to false.
			if(iloCat.getRegistrationBased()){
				iloCat.setAutoApproved(specs.getInt("auto_approved") == 1 ? true : false);			
				iloCat.setMaxed(specs.getInt("maxed") == 1 ? true : false);
				try {
					iloCat.setRegistered(specs.getInt("registered") == 1 ? true : false);
				} catch (JSONException e) {
					iloCat.setRegistered(false);
				}
			}
			
			iloCat.setDeleted(specs.optInt("deleted", 0) == 1 ? true : false);

			try {
				// An absent or non-boolean notAvailableYet counts as available.
				iloCat.setAvailable(!specs.getBoolean("notAvailableYet"));
			} catch (Exception e) {
				iloCat.setAvailable(true);
			}
			iloCat.setPreviewMode(specs.getBoolean("previewMode"));
			iloCat.setUserStatus(specs.getString("userStatus"));
			iloCat.setRegistrationAvailable(specs.optBoolean("registrationAvailable"));
			
			if (type == 1) {
				// Each address is stored only when its show flag is true; otherwise it is null.
				// showStart and showJoin are required, and an address key is required only when
				// its flag is true.
				iloCat.setStartUrl(specs.getBoolean("showStart") ? specs.getString("startUrl") : null);
				iloCat.setJoinUrl(specs.getBoolean("showJoin") ? specs.getString("joinUrl") : null);
			}
			
			ArrayList<EventDetails2> list = new ArrayList<>();
			JSONArray jarrdays = specs.getJSONArray("days");
			
			for(int i=0; i<jarrdays.length(); i++){
				EventDetails2 item = new EventDetails2();
				JSONObject dayobj = jarrdays.getJSONObject(i);
				item.setDate(dayobj.getString("date"));
				item.setFrom(dayobj.getString("from"));
				
				item.setTo(dayobj.getString("to"));
				item.setTopic(dayobj.optString("topic", ""));
				
				
				// An online day with no topic gets a numbered label: the third day (i = 2) becomes
				// the translated "Session" followed by " 3". In-person days keep "".
				if(item.getTopic().equals("") && type == 1){
					item.setTopic(SchooxUtils.translate("Session") + " " + (i+1));
				}
				
				// Timestamps are in seconds, as the comparisons with currentTimeMillis()/1000
				// below show. Reading them as double and casting drops any fraction, so 150.9
				// becomes 150.
				item.setStartTime((long) dayobj.getDouble("from_timestamp"));
				item.setEndTime((long) dayobj.getDouble("to_timestamp"));
				
				// If any of the three flags is missing or non-numeric, all three are recomputed
				// from the timestamps, overwriting values already read. With start 100 and end
				// 200, a current time of 150 gives in progress and 200 gives completed, since the
				// end is exclusive.
				try {
					item.setUpcoming(dayobj.getInt("upcoming") == 1 ? true : false);
					item.setInProgress(dayobj.getInt("in_progress") == 1 ? true : false);
					item.setCompleted(dayobj.getInt("completed") == 1 ? true : false);
				} catch (JSONException e) {
					//status flags missing: derive them from the timestamps
					if(System.currentTimeMillis()/1000 < item.getStartTime()){
						item.setUpcoming(true);
						item.setInProgress(false);
						item.setCompleted(false);
					}else if(System.currentTimeMillis()/1000 < item.getEndTime()){
						item.setUpcoming(false);
						item.setInProgress(true);
						item.setCompleted(false);
					}else{
						item.setUpcoming(false);
						item.setInProgress(false);
						item.setCompleted(true);
					}
				}
				
				
				if(type == 0){
					// Only in-person days get sessions. A JSONException in the segments, from a
					// missing array or a bad segment, is logged and stops the loop; segments
					// parsed before it are kept. The day still gets the list, which may be empty.
					ArrayList<EventSession> lst = new ArrayList<EventSession>();
					try {
						JSONArray jarrsegs = dayobj.getJSONArray("segments");

						for(int k=0; k<jarrsegs.length(); k++){
							
							EventSession seg = new EventSession();
							JSONObject segobj = jarrsegs.getJSONObject(k);
							seg.setTitle(segobj.getString("title"));
							seg.setFrom(segobj.getString("from"));
							
							seg.setTo(segobj.getString("to"));
							seg.setStartTime((long) segobj.getDouble("from_timestamp"));
							seg.setEndTime((long) segobj.getDouble("to_timestamp"));
							
							// The same status fallback as for days: any missing flag makes all
							// three come from the segment's own timestamps.
							try {
								seg.setUpcoming(segobj.getInt("upcoming") == 1 ? true : false);
								seg.setInProgress(segobj.getInt("in_progress") == 1 ? true : false);
								seg.setCompleted(segobj.getInt("completed") == 1 ? true : false);
							} catch (JSONException e) {
								//status flags missing: derive them from the timestamps
								if(System.currentTimeMillis()/1000 < seg.getStartTime()){
									seg.setUpcoming(true);
									seg.setInProgress(false);
									seg.setCompleted(false);
								}else if(System.currentTimeMillis()/1000 < seg.getEndTime()){
									seg.setUpcoming(false);
									seg.setInProgress(true);
									seg.setCompleted(false);
								}else{
									seg.setUpcoming(false);
									seg.setInProgress(false);
									seg.setCompleted(true);
								}
							}
							
							
							lst.add(seg);
						}
					} catch (JSONException e) {
						SchooxUtils.logError(e);
					}
					item.setSessions(lst);
				}
				
				
				
				list.add(item);
			}
			
			iloCat.setDays(list);
			
			EventCalendar ecal = new EventCalendar();
			// The "calendar" object is required, with start, end, title, description, timezone and
			// url; location is read only for in-person events.
			JSONObject calobj = specs.getJSONObject("calendar");
			ecal.setStart((long) calobj.getDouble("start"));
			ecal.setEnd((long) calobj.getDouble("end"));
			ecal.setTitle(calobj.getString("title"));
			ecal.setDescription(calobj.getString("description"));
			ecal.setTimezone(calobj.getString("timezone"));
			if(type==0)
				ecal.setLocation(calobj.getString("location"));
			ecal.setUrl(calobj.getString("url"));
			
			iloCat.setCalendar(ecal);
			
			// The event's "buttons" object is passed in, and EventButtons.fromJson reads the flags
			// from a "buttons" object nested inside it, plus "text" and "label" beside that.
			iloCat.setButtons(EventButtons.fromJson(specs.optJSONObject("buttons")));
			// qrCode stays null when the key is absent.
			if(specs.has("qrCode")){
				iloCat.setQrCode(EventQrSettings.fromJson(specs.optJSONObject("qrCode")));
			}
			
			
			return iloCat;
			
		} catch (JSONException e) {
			SchooxUtils.logError(e);
		}
		
		return null;
		
	}


}
