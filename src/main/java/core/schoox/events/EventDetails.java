/*
 * Holds what is known about one event, in person or online, as built by
 * EventJsonParser.parseEventDetails. This covers texts, seat and attendee counts, the per-day
 * schedule, calendar entry, user permissions and status, location or online links, action buttons
 * and QR settings. The event type passed to the parser decides the extra fields: coordinates and
 * address for in-person events, start and join addresses for online ones. Fields not filled keep
 * their Java defaults, apart from available, which starts true. Only hasEnded computes anything,
 * and it needs calendar to be set first.
 */
package core.schoox.events;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class EventDetails implements Serializable{

	//Shared Variables amongst in-class and online
	private String image;
	private String title;
	private String description;
	private ArrayList<String> instructorNames;
	/**
	 * attendees, seatsAvailable and pollsNum come from optInt, so a missing key gives 0 rather
	 * than an error.
	 */
	private int attendees;
	private int seatsAvailable;
	private int pollsNum;
	/**
	 * Stored as the raw string from the "timeoffset" key; nothing here parses it.
	 */
	private String timeOffset;
	/**
	 * One entry per JSON day, in JSON order. Only in-person days carry segment sessions.
	 */
	private ArrayList<EventDetails2> days;
	private EventCalendar calendar;
	private boolean showMaps;
	/**
	 * Starts true, and the parser also sets true when "notAvailableYet" is missing. Only an
	 * explicit true there makes the event unavailable.
	 */
	private boolean available = true;
	
	/**
	 * blockReservations is true only when the JSON number is exactly 1; a missing key gives false.
	 */
	private boolean canNotifyUsers, blockReservations;
	private boolean canRegisterUsers;
	private boolean canUnregisterUsers;
	private boolean canInviteUsers;
	private boolean hasEquivalents;

	private String userStatus;
	private boolean previewMode;
	private boolean registrationBased;
	private boolean invitationBased;
	/**
	 * autoApproved, maxed and registered are read only for registration-based events; otherwise
	 * they keep false.
	 */
	private boolean autoApproved;
	private boolean maxed;
	private boolean registered;
	/**
	 * Read as a number, or parsed from the string value when reading it as a number fails.
	 */
	private int eventId;
	private boolean assigned;
	private String iCalUrl;
	private boolean registrationAvailable;
	
	//location event
	private double latitude;
	/**
	 * Filled only for in-person events (type 0). For online events latitude and longitude stay 0.0
	 * and address stays null.
	 */
	private double longitude;
	private String address;
	private String venueTitle;
	
	//online event
	private String joinUrl;
	/**
	 * Both addresses are assigned only for online events (type 1); for in-person events they stay
	 * null.
	 */
	private String startUrl;
	private boolean deleted;
	
	/**
	 * Built by EventButtons.fromJson from the event's "buttons" object.
	 */
	private EventButtons buttons;
	/**
	 * Null unless the event JSON has a "qrCode" key.
	 */
	private EventQrSettings qrCode;
	
	public EventDetails(){
		
	}

	/**
	 * Compares the current time in milliseconds with the calendar end converted from seconds. For
	 * example, an end of 100 becomes 100000 ms, and the method returns true once the clock is past
	 * that. getCalendar() is used unchecked, so a calendar must already be set; the parser sets
	 * one before it returns.
	 */
	public boolean hasEnded() {
		return new GregorianCalendar().getTimeInMillis() > getCalendar().getEnd() * 1000L;
	}
	
	public boolean getCanInviteUsers() {
		return canInviteUsers;
	}

	public boolean getDeleted() {
		return deleted;
	}

    public boolean getHasEquivalents() {
        return hasEquivalents;
    }

    public boolean getRegistrationBased() {
		return registrationBased;
	}

	public boolean getShowMaps() {
		return showMaps;
	}

	public boolean getCanNotifyUsers() {
		return canNotifyUsers;
	}

	public boolean getCanRegisterUsers() {
		return canRegisterUsers;
	}

	public boolean getCanUnregisterUsers() {
		return canUnregisterUsers;
	}

	public String getAddress() {
		return address;
	}

	public int getAttendees() {
		return attendees;
	}

	public EventCalendar getCalendar() {
		return calendar;
	}

	public String getICalUrl() {
		return iCalUrl;
	}

	public String getDescription() {
		return description;
	}

	public int getEventId() {
		return eventId;
	}

	public String getImage() {
		return image;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public ArrayList<String> getInstructorNames() {
		return instructorNames;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public EventButtons getButtons() {
		return buttons;
	}

	public int getPollsNum() {
		return pollsNum;
	}

	public EventQrSettings getQrCode() {
		return qrCode;
	}

	public ArrayList<EventDetails2> getDays() {
		return days;
	}

	public int getSeatsAvailable() {
		return seatsAvailable;
	}

	public String getTimeOffset() {
		return timeOffset;
	}

	public String getTitle() {
		return title;
	}

	public String getVenueTitle() {
		return venueTitle;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAssigned(boolean assigned) {
		this.assigned = assigned;
	}

	public void setAttendees(int attendees) {
		this.attendees = attendees;
	}

	public void setAutoApproved(boolean autoApproved) {
		this.autoApproved = autoApproved;
	}

	public void setBlockReservations(boolean blockReservations) {
		this.blockReservations = blockReservations;
	}

	public void setCalendar(EventCalendar calendar) {
		this.calendar = calendar;
	}

	public void setICalUrl(String iCalUrl) {
		this.iCalUrl = iCalUrl;
	}

	public void setCanInviteUsers(boolean canInviteUsers) {
		this.canInviteUsers = canInviteUsers;
	}

	public void setCanNotifyUsers(boolean canNotifyUsers) {
		this.canNotifyUsers = canNotifyUsers;
	}

	public void setCanRegisterUsers(boolean canRegisterUsers) {
		this.canRegisterUsers = canRegisterUsers;
	}

	public void setCanUnregisterUsers(boolean canUnregisterUsers) {
		this.canUnregisterUsers = canUnregisterUsers;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setHasEquivalents(boolean hasEquivalents) {
		this.hasEquivalents = hasEquivalents;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setInstructorNames(ArrayList<String> instructorNames) {
		this.instructorNames = instructorNames;
	}

	public void setInvitationBased(boolean invitationBased) {
		this.invitationBased = invitationBased;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public void setJoinUrl(String joinUrl) {
		this.joinUrl = joinUrl;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setMaxed(boolean maxed) {
		this.maxed = maxed;
	}

	public void setButtons(EventButtons buttons) {
		this.buttons = buttons;
	}

	public void setPollsNum(int pollsNum) {
		this.pollsNum = pollsNum;
	}

	public void setPreviewMode(boolean previewMode) {
		this.previewMode = previewMode;
	}

	public void setQrCode(EventQrSettings qrCode) {
		this.qrCode = qrCode;
	}

	public void setRegistered(boolean registered) {
		this.registered = registered;
	}

	public void setRegistrationAvailable(boolean registrationAvailable) {
		this.registrationAvailable = registrationAvailable;
	}

	public void setRegistrationBased(boolean registrationBased) {
		this.registrationBased = registrationBased;
	}

	public void setDays(ArrayList<EventDetails2> days) {
		this.days = days;
	}

	public void setSeatsAvailable(int seatsAvailable) {
		this.seatsAvailable = seatsAvailable;
	}

	public void setShowMaps(boolean showMaps) {
		this.showMaps = showMaps;
	}

	public void setStartUrl(String startUrl) {
		this.startUrl = startUrl;
	}

	public void setTimeOffset(String timeOffset) {
		this.timeOffset = timeOffset;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}

	public void setVenueTitle(String venueTitle) {
		this.venueTitle = venueTitle;
	}

	public boolean isRegistered() {
		return registered;
	}

	public boolean isRegistrationAvailable() {
		return registrationAvailable;
	}

	public boolean isAvailable() {
		return available;
	}

	public String getUserStatus() {
		return userStatus;
	}

	/** The address that joins an online event; null when the user can't join now. */
	public String getJoinUrl() {
		return joinUrl;
	}

	/** The address that starts an online event (instructors); null when not shown. */
	public String getStartUrl() {
		return startUrl;
	}
}
