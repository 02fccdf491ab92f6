/*
 * Holds one dashboard event read from JSON, and turns a whole events payload into a list of them.
 * parseList finds the array at data.events, passes each element's JSON text to parse, and keeps
 * only the items that parse returns non-null. parse copies each key that is present through the
 * setters and reads the timing fields from a nested timeData object. The two title comparators
 * order the results without regard to case.
 */
package core.schoox.dashboard.employees.member.event;

import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventItem {

	private int id;
	private String title;
	private String photo;
	private String url;
	private String connected;
	private String date;
	private String assessment;
	private boolean openAssessment;
	private long startTime;
	private long endTime;
	private boolean sameDate;
	private boolean showHour;
	private String text;

	/**
	 * Case is ignored, so "apple" and "Apple" compare as equal.
	 */
	public static final Comparator<EventItem> ASCENDING_BY_TITLE = new Comparator<EventItem>() {
		public int compare(EventItem e1, EventItem e2) {
			return e1.getTitle().compareToIgnoreCase(e2.getTitle());
		}
	};

	/**
	 * Swapping the operands reverses the ascending order, so "b" sorts before "a".
	 */
	public static final Comparator<EventItem> DESCENDING_BY_TITLE = new Comparator<EventItem>() {
		public int compare(EventItem e1, EventItem e2) {
			return e2.getTitle().compareToIgnoreCase(e1.getTitle());
		}
	};

	/**
	 * Returns null for null input or for any exception thrown while parsing. A key that is absent
	 * leaves its field at the Java default: 0 for the id and times, null for strings, false for
	 * flags.
	 */
	public static EventItem parse(String json) {

		EventItem event = new EventItem();

		if (json == null) {
			return null;
		} else {
			try {
				JSONObject jsonEvent = new JSONObject(json);

				if (jsonEvent.has("id")) {
					event.setId(jsonEvent.optInt("id"));
				}

				if (jsonEvent.has("title") && jsonEvent.optString("title") != null) {
					event.setTitle(jsonEvent.optString("title"));
				}

				if (jsonEvent.has("photo") && jsonEvent.optString("photo") != null) {
					event.setPhoto(jsonEvent.optString("photo"));
				}

				if (jsonEvent.has("url") && jsonEvent.optString("url") != null) {
					event.setUrl(jsonEvent.optString("url"));
				}

				if (jsonEvent.has("connected") && jsonEvent.optString("connected") != null) {
					event.setConnected(jsonEvent.optString("connected"));
				}

				if (jsonEvent.has("date") && jsonEvent.optString("date") != null) {
					event.setDate(jsonEvent.optString("date"));
				}

				// The keys are matched exactly as spelled here, "assesment" and "openAssesment",
				// so changing these strings changes which JSON keys are read.
				if (jsonEvent.has("assesment") && jsonEvent.optString("assesment") != null) {
					event.setAssessment(jsonEvent.optString("assesment"));
				}

				if (jsonEvent.has("openAssesment")) {
					event.setOpenAssessment(jsonEvent.optBoolean("openAssesment"));
				}

				// getJSONObject throws when timeData is not an object, and that throw turns the
				// whole item into null. Inner keys that are absent default to 0 or false.
				if (jsonEvent.has("timeData")) {
					JSONObject jsonTime = jsonEvent.getJSONObject("timeData");
					event.setStartTime(jsonTime.optLong("startTime"));
					event.setEndTime(jsonTime.optLong("endTime"));
					event.setSameDate(jsonTime.optBoolean("sameDate"));
					event.setShowHour(jsonTime.optBoolean("showHour"));

					if (jsonTime.has("text") && jsonTime.optString("text") != null) {
						event.setText(jsonTime.optString("text"));
					}
				}

				return event;

			} catch (Exception e) {
				return null;
			}
		}
	}

	/**
	 * Returns an empty list when data or data.events is absent or not of the expected type. When
	 * the outer text is not valid JSON, the JSONException is logged and an empty list is returned.
	 */
	public static List<EventItem> parseList(String json) {
		List<EventItem> events = new ArrayList<EventItem>();

		try {
			JSONObject jsonObj = new JSONObject(json);
			if (jsonObj.has("data") && jsonObj.optJSONObject("data") != null) {
				JSONObject data = jsonObj.optJSONObject("data");
				JSONArray jsonEvents = data.optJSONArray("events");

				if (jsonEvents != null) {
					for (int i = 0; i < jsonEvents.length(); i++) {
						// Each element is turned back into text and parsed again. Elements that
						// parse rejects are dropped, so the list can be shorter than the array.
						// For example, three elements where the second has a string timeData give
						// two items.
						EventItem event = EventItem.parse(jsonEvents.get(i).toString());
						if (event != null) {
							events.add(event);
						}
					}
				}
			}
			return events;
		} catch (JSONException e) {
			SchooxUtils.logError(e);
			return new ArrayList<EventItem>();
		}
	}

	public String getAssessment() {
		return assessment;
	}

	public long getEndTime() {
		return endTime;
	}

	public String getPhoto() {
		return photo;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getTitle() {
		return title;
	}

	public boolean isSameDate() {
		return sameDate;
	}

	public void setAssessment(String assessment) {
		this.assessment = assessment;
	}

	public void setConnected(String connected) {
		this.connected = connected;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setOpenAssessment(boolean openAssessment) {
		this.openAssessment = openAssessment;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setSameDate(boolean sameDate) {
		this.sameDate = sameDate;
	}

	public void setShowHour(boolean showHour) {
		this.showHour = showHour;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
