/*
 * Holds one event's calendar entry: its start and end, title, description, timezone, location and
 * link, as filled by EventJsonParser.parseEventDetails.
 */
package core.schoox.events;

import java.io.Serializable;

public class EventCalendar implements Serializable {

	private long start;
	/**
	 * Seconds, not milliseconds. EventDetails.hasEnded multiplies this by 1000 before comparing it
	 * with the clock, and start is read from the same JSON in the same way.
	 */
	private long end;
	private String title;
	private String description;
	private String timezone;
	private String location;
	private String url;

	public String getDescription() {
		return description;
	}

	public long getEnd() {
		return end;
	}

	public long getStart() {
		return start;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
