/*
 * Holds one exam's summary figures parsed from JSON. parseList walks a JSON array, hands each
 * element's text to parseExam, and keeps only the elements that parse. parseExam copies the
 * top-level fields and the counts nested under general. A field whose key is absent keeps its
 * default.
 */
package core.schoox.dashboard.employees.exam;

import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamItem {
	private int id;
	private String name;
	private String photo;
	private String courseTitle;
	private boolean isPrivate;
	private int enrolled;
	private int taken;
	private int successRate;
	private int averageScore;
	private String key;
	private String action;
	private String lastUpdate;
	private boolean loaded;

	/**
	 * Returns null for null input or when any JSON step throws, such as on malformed text or a
	 * general value that is not an object; parseList then drops that element.
	 */
	private static ExamItem parseExam(String json) {
		ExamItem exam = new ExamItem();
		if (json == null) {
			return null;
		}
		try {
			JSONObject jsonObj = new JSONObject(json);

			// Each field is set only when its key exists, so an absent key leaves 0, false or
			// null.
			if (jsonObj.has("id")) {
				exam.setId(jsonObj.optInt("id"));
			}
			if (jsonObj.has("name") && jsonObj.optString("name") != null) {
				exam.setName(jsonObj.optString("name"));
			}
			if (jsonObj.has("photo") && jsonObj.optString("photo") != null) {
				exam.setPhoto(jsonObj.optString("photo"));
			}
			if (jsonObj.has("course_title") && jsonObj.optString("course_title") != null) {
				exam.setCourseTitle(jsonObj.optString("course_title"));
			}
			if (jsonObj.has("private")) {
				exam.setPrivate(jsonObj.optBoolean("private"));
			}
			if (jsonObj.has("general")) {
				// general is parsed again from its text form, so its values are read from a
				// separate JSONObject.
				JSONObject generalObj = new JSONObject(jsonObj.get("general").toString());
				if (generalObj.has("enrolled")) {
					exam.setEnrolled(generalObj.optInt("enrolled"));
				}
				if (generalObj.has("taken")) {
					exam.setTaken(generalObj.optInt("taken"));
				}
				// The JSON key is success_rates, plural, while the field is successRate.
				if (generalObj.has("success_rates")) {
					exam.setSuccessRate(generalObj.optInt("success_rates"));
				}
				if (generalObj.has("average_score")) {
					exam.setAverageScore(generalObj.optInt("average_score"));
				}
				// A value that reads as the text null is skipped, so the field stays null instead
				// of holding that word.
				if (generalObj.has("key") && generalObj.optString("key") != null && !generalObj.optString("key").equals("null")) {
					exam.setKey(generalObj.optString("key"));
				}
				if (generalObj.has("action") && generalObj.optString("action") != null && !generalObj.optString("action").equals("null")) {
					exam.setAction(generalObj.optString("action"));
				}
				if (generalObj.has("lastUpdate") && generalObj.optString("lastUpdate") != null && !generalObj.optString("lastUpdate").equals("null")) {
					exam.setLastUpdate(generalObj.optString("lastUpdate"));
				}
			}
			// Every parsed item starts with loaded set to false.
			exam.setLoaded(false);
			return exam;
		} catch (Exception e) {}
		return null;
	}

	/**
	 * Malformed array text is logged and yields an empty list. An element that fails on its own is
	 * left out, so the result can be shorter than the array.
	 */
	public static List<ExamItem> parseList(String jsonData) {
		List<ExamItem> examList = new ArrayList<ExamItem>();
		try {
			JSONArray jsonArr = new JSONArray(jsonData);
			for (int i = 0; i < jsonArr.length(); i++) {
				ExamItem exam = parseExam(jsonArr.get(i).toString());
				if (exam != null) {
					examList.add(exam);
				}
			}
			return examList;
		} catch (JSONException e) {
			SchooxUtils.logError(e);
			return new ArrayList<ExamItem>();
		}
	}

	public int getAverageScore() {
		return averageScore;
	}

	public int getEnrolled() {
		return enrolled;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhoto() {
		return photo;
	}

	public int getSuccessRate() {
		return successRate;
	}

	public int getTaken() {
		return taken;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setAverageScore(int averageScore) {
		this.averageScore = averageScore;
	}

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}

	public void setEnrolled(int enrolled) {
		this.enrolled = enrolled;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public void setSuccessRate(int successRate) {
		this.successRate = successRate;
	}

	public void setTaken(int taken) {
		this.taken = taken;
	}
}
