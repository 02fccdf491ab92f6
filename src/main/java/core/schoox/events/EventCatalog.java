/*
 * Groups a catalog's settings with its list of events. EventJsonParser.parseEventCatalog fills
 * every field from the catalog JSON, and the getters expose the description, image, course and
 * curriculum links, equivalents flag and event list.
 */
package core.schoox.events;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Event list of a catalog; entries are PollDetails, filled by EventJsonParser.parseEventCatalog.
 */
public class EventCatalog implements Serializable {

	private boolean autoApproved;
	private boolean previewMode;
	private String description;
	private boolean deleted;
	/**
	 * Holds only the entries that parsed fully. An event missing a required key is logged and left
	 * out, so this list can be shorter than the JSON array.
	 */
	private ArrayList<PollDetails> events;
	private boolean isCreator;
	private boolean hasEquivalents;
	private boolean connectedCurriculum;
	/**
	 * tpId and courseId are 0 when the JSON omits them. The parser reads them next to the
	 * connectedCurriculum and connectedCourse flags.
	 */
	private int tpId;
	private boolean connectedCourse;
	private int courseId;
	/**
	 * An empty string, not null, when the JSON has no "image".
	 */
	private String image;

	public int getCourseId() {
		return courseId;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}

	/**
	 * Returns the stored list itself, so changes made by a caller show up in this catalog.
	 */
	public ArrayList<PollDetails> getEvents() {
		return events;
	}

	public int getTpId() {
		return tpId;
	}

	public boolean getConnectedCourse() {
		return connectedCourse;
	}

	public boolean getConnectedCurriculum() {
		return connectedCurriculum;
	}

	public boolean getHasEquivalents() {
		return hasEquivalents;
	}

	public void setAutoApproved(boolean autoApproved) {
		this.autoApproved = autoApproved;
	}

	public void setConnectedCourse(boolean connectedCourse) {
		this.connectedCourse = connectedCourse;
	}

	public void setConnectedCurriculum(boolean connectedCurriculum) {
		this.connectedCurriculum = connectedCurriculum;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public void setIsCreator(boolean isCreator) {
		this.isCreator = isCreator;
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

	public void setImage(String image) {
		this.image = image;
	}

	public void setEvents(ArrayList<PollDetails> events) {
		this.events = events;
	}

	public void setPreviewMode(boolean previewMode) {
		this.previewMode = previewMode;
	}

	public void setTpId(int tpId) {
		this.tpId = tpId;
	}
}
