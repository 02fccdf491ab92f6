package core.schoox.goalCard;

import java.io.Serializable;

import org.json.JSONObject;

import core.schoox.utils.SchooxUtils;

/**
 * Represents a simple goal operation response (status + id + message).
 */
public class GoalResponse implements Serializable {
	/**
	 * Parses a goal response JSON payload.
	 */
	public static GoalResponse parse(String JSONstring) {
		try {
			GoalResponse goalResponse = new GoalResponse();

			// Throws if "data" is missing or is not an object. The catch then returns null instead
			// of a partial response. Callers must check for null.
			JSONObject json = new JSONObject(JSONstring);
			goalResponse.setStatus(json.optInt("status", 0));
			JSONObject data = json.getJSONObject("data");
			goalResponse.setGoalId(data.optLong("goalId", 0l));
			// The message is read from the top level, not from "data".
			goalResponse.setMessage(json.optString("message", ""));

			return goalResponse;
		} catch (Exception e) {
			SchooxUtils.logError(e);
			return null;
		}
	}
	private int status;
	private long goalId;

	private String message;

	public long getGoalId() {
		return goalId;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Sets the goal id associated with the response.
	 */
	public void setGoalId(long goalId) {
		this.goalId = goalId;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
