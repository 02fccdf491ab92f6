/*
 * Holds one participant's attempt data parsed from a dashboard response, and can be serialized.
 * parseList walks data.list.data and parses each array element into a participant. Strings whose
 * keys are absent stay null, while the timestamp and status default to 0.
 */
package core.schoox.dashboard.employees.vignette;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VignetteParticipant implements Serializable {
	private String name;
	private String id;
	private String image;
	private String score;
	private String bestAttempt;
	private String attempts;
	private long bestAttemptTimestamp;
	private int status;

	public VignetteParticipant() {

	}

	/**
	 * Exceptions while reading the object are caught here and produce null instead of an entry.
	 */
	private static VignetteParticipant parse(String result) {
		VignetteParticipant course = new VignetteParticipant();
		if (result == null)
			return null;

		try {
			JSONObject jCMD = new JSONObject(result);


			if (jCMD.has("id") && jCMD.optString("id") != null)
				course.setId(jCMD.optString("id"));

			if (jCMD.has("attempts") && jCMD.optString("attempts") != null)
				course.setAttempts(jCMD.optString("attempts"));

			if (jCMD.has("best_attempt") && jCMD.optString("best_attempt") != null)
				course.setBestAttempt(jCMD.optString("best_attempt"));

			// An absent or non-numeric timestamp becomes 0.
			course.setBestAttemptTimestamp(jCMD.optLong("best_attempt_timestamp", 0));

			if (jCMD.has("image") && jCMD.optString("image") != null)
				course.setImage(jCMD.optString("image"));

			if (jCMD.has("name") && jCMD.optString("name") != null)
				course.setName(jCMD.optString("name"));

			if (jCMD.has("score") && jCMD.optString("score") != null)
				course.setScore(jCMD.optString("score"));

			if (jCMD.has("status")) {
				course.setStatus(jCMD.optInt("status"));
			}

			return course;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A JSONException, such as a missing data or list object, is logged and the entries added
	 * before it are returned; a list without a data array gives an empty result.
	 */
	public static List<VignetteParticipant> parseList(String result) {

		List<VignetteParticipant> temp = new ArrayList<>();

		try {
			JSONObject REZ = new JSONObject(result);
			REZ = REZ.getJSONObject("data").getJSONObject("list");
			if (REZ.has("data")) {
				JSONArray array = REZ.getJSONArray("data");

				for (int i = 0, len = array.length(); i < len; i++)
					temp.add(parse(array.getJSONObject(i).toString()));
			}
		} catch (JSONException e) {
			SchooxUtils.logError(e);
		}

		return temp;
	}

	public String getId() {
		return id;
	}

	public String getAttempts() {
		return attempts;
	}

	public long getBestAttemptTimestamp() {
		return bestAttemptTimestamp;
	}

	public String getName() {
		return name;
	}

	public String getBestAttempt() {
		return bestAttempt;
	}

	public String getImage() {
		return image;
	}

	public String getScore() {
		return score;
	}

	public int getStatus() {
		return status;
	}

	public void setAttempts(String attempts) {
		this.attempts = attempts;
	}

	public void setBestAttempt(String bestAttempt) {
		this.bestAttempt = bestAttempt;
	}

	public void setBestAttemptTimestamp(long bestAttemptTimestamp) {
		this.bestAttemptTimestamp = bestAttemptTimestamp;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
