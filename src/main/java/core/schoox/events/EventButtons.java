/*
 * Turns a JSON object into a flat, serializable set of event action flags, join and start
 * addresses, connected course or curriculum ids and drop-down choices, and returns them through
 * plain getters. fromJson is the only builder here. It reads most values from a nested "buttons"
 * object and the text, label and choice list from the object itself, storing each one through its
 * setter.
 */
package core.schoox.events;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventButtons implements Serializable {

	private boolean yes;
	private boolean maybe;
	private boolean no;
	private boolean register;
	private boolean reserveSeat;
	private boolean cancel;
	private boolean dropDown;
	/**
	 * When the JSON has no "dropDownValue" key, this stays null. The other string fields become an
	 * empty string in that case, because plain optString defaults to "".
	 */
	private String dropDownValue;
	private boolean showStartEvent;
	private boolean showJoinEvent;
	private String startEventUrl;
	private String joinEventUrl;
	private String text;
	private String labelText;
	/**
	 * Never null after fromJson: a missing array becomes a zero-length array.
	 */
	private String[] dropDownValues;
	/**
	 * courseId and tpId are 0 when the JSON omits them.
	 */
	private int courseId;
	private boolean connectedCourse;
	private String connectedTitle;
	private boolean connectedCurriculum;
	private int tpId;

	// The flags are read from a nested "buttons" object; text, label and values from the given object
	public static EventButtons fromJson(JSONObject json) {
		// The argument must contain both a "buttons" object and a "label" object. org.json's
		// optJSONObject returns null for an absent key, and both results are used here without a
		// check.
		EventButtons eventButtons = new EventButtons();
		JSONObject buttons = json.optJSONObject("buttons");
		// optBoolean gives false for a missing key or a value it cannot convert, so an absent flag
		// reads as an unset button.
		eventButtons.setYes(buttons.optBoolean("yes"));
		eventButtons.setMaybe(buttons.optBoolean("maybe"));
		eventButtons.setNo(buttons.optBoolean("no"));
		eventButtons.setRegister(buttons.optBoolean("register"));
		eventButtons.setReserveSeat(buttons.optBoolean("reserveSeat"));
		eventButtons.setCancel(buttons.optBoolean("cancel"));
		eventButtons.setDropDown(buttons.optBoolean("dropDown"));
		// The explicit null default keeps "no current choice" distinct from an empty string, which
		// is what the plain optString calls below return for missing URLs and titles.
		eventButtons.setDropDownValue(buttons.optString("dropDownValue", null));
		eventButtons.setShowStartEvent(buttons.optBoolean("showStartEvent"));
		eventButtons.setShowJoinEvent(buttons.optBoolean("showJoinEvent"));
		eventButtons.setStartEventUrl(buttons.optString("startEventUrl"));
		eventButtons.setJoinEventUrl(buttons.optString("joinEventUrl"));
		// The explicit false and 0 defaults match the library's own defaults, so these read the
		// same as the plain calls above.
		eventButtons.setConnectedCourse(buttons.optBoolean("connectedCourse", false));
		eventButtons.setConnectedTitle(buttons.optString("connectedTitle"));
		eventButtons.setConnectedCurriculum(buttons.optBoolean("connectedCurriculum", false));
		eventButtons.setCourseId(buttons.optInt("courseId", 0));
		eventButtons.setTpId(buttons.optInt("tpId", 0));
		eventButtons.setText(json.optString("text"));
		// The label text sits one level deeper: {"label":{"text":"Going?"}} gives "Going?".
		eventButtons.setLabelText(json.optJSONObject("label").optString("text"));
		JSONArray values = json.optJSONArray("dropDownValues");
		// A missing array is replaced by an empty one. The loop then runs zero times and the field
		// gets a zero-length array rather than null.
		if (values == null) {
			values = new JSONArray();
		}
		String[] valueArray = new String[values.length()];
		for (int i = 0; i < values.length(); i++) {
			// optString turns each element into text, so ["A", 2] gives {"A", "2"}.
			valueArray[i] = values.optString(i);
		}
		eventButtons.setDropDownValues(valueArray);
		return eventButtons;
	}

	public void setConnectedCourse(boolean connectedCourse) {
		this.connectedCourse = connectedCourse;
	}

	public void setConnectedCurriculum(boolean connectedCurriculum) {
		this.connectedCurriculum = connectedCurriculum;
	}

	public void setConnectedTitle(String connectedTitle) {
		this.connectedTitle = connectedTitle;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public void setDropDown(boolean dropDown) {
		this.dropDown = dropDown;
	}

	public void setDropDownValue(String dropDownValue) {
		this.dropDownValue = dropDownValue;
	}

	public void setDropDownValues(String[] dropDownValues) {
		this.dropDownValues = dropDownValues;
	}

	public void setJoinEventUrl(String joinEventUrl) {
		this.joinEventUrl = joinEventUrl;
	}

	public void setLabelText(String labelText) {
		this.labelText = labelText;
	}

	public void setMaybe(boolean maybe) {
		this.maybe = maybe;
	}

	public void setNo(boolean no) {
		this.no = no;
	}

	public void setRegister(boolean register) {
		this.register = register;
	}

	public void setReserveSeat(boolean reserveSeat) {
		this.reserveSeat = reserveSeat;
	}

	public void setShowJoinEvent(boolean showJoinEvent) {
		this.showJoinEvent = showJoinEvent;
	}

	public void setShowStartEvent(boolean showStartEvent) {
		this.showStartEvent = showStartEvent;
	}

	public void setStartEventUrl(String startEventUrl) {
		this.startEventUrl = startEventUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTpId(int tpId) {
		this.tpId = tpId;
	}

	public void setYes(boolean yes) {
		this.yes = yes;
	}

	public String getConnectedTitle() {
		return connectedTitle;
	}

	public int getCourseId() {
		return courseId;
	}

	public String getDropDownValue() {
		return dropDownValue;
	}

	public String[] getDropDownValues() {
		return dropDownValues;
	}

	public String getJoinEventUrl() {
		return joinEventUrl;
	}

	public String getLabelText() {
		return labelText;
	}

	public String getStartEventUrl() {
		return startEventUrl;
	}

	public String getText() {
		return text;
	}

	public int getTpId() {
		return tpId;
	}

	public boolean getCancel() {
		return cancel;
	}

	public boolean getMaybe() {
		return maybe;
	}

	public boolean getNo() {
		return no;
	}

	public boolean getRegister() {
		return register;
	}

	public boolean getReserveSeat() {
		return reserveSeat;
	}

	public boolean getShowJoinEvent() {
		return showJoinEvent;
	}

	public boolean getShowStartEvent() {
		return showStartEvent;
	}

	public boolean getYes() {
		return yes;
	}

	public boolean getConnectedCourse() {
		return connectedCourse;
	}

	public boolean getConnectedCurriculum() {
		return connectedCurriculum;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
