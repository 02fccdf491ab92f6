/*
 * Holds one vignette entry parsed from a JSON object, plus a parser for a top-level JSON array of
 * them. A field is set only when its key is present, so missing keys leave strings null and the id
 * 0. Every parsed entry starts unselected.
 */
package core.schoox.dashboard.employees.vignette;

import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VignetteMember {
	private String name;
	private String image;
	private String courseName;
	private String users;
	private boolean selected;
	private int id;

	public VignetteMember() {

	}

	/**
	 * Any error while reading the object makes the result null, and the list parser skips null
	 * results.
	 */
	private static VignetteMember parse(String result) {
		VignetteMember course = new VignetteMember();
		if (result == null)
			return null;

		try {
			JSONObject jCMD = new JSONObject(result);
			if (jCMD.has("id"))
				course.setId(jCMD.optInt("id"));
			if (jCMD.has("name") && jCMD.optString("name") != null)
				course.setName(jCMD.optString("name"));

			if (jCMD.has("image") && jCMD.optString("image") != null)
				course.setImage(jCMD.optString("image"));

			if (jCMD.has("course_name") && jCMD.optString("course_name") != null)
				course.setCourseName(jCMD.optString("course_name"));

			if (jCMD.has("users") && jCMD.optString("users") != null)
				course.setUsers(jCMD.optString("users"));

			course.setSelected(false);

			return course;
		} catch (Exception e) {
			return null;
		}
	}

	public static List<VignetteMember> parseList(String result) {

		List<VignetteMember> temp = new ArrayList<VignetteMember>();
		try {
			VignetteMember parsed = null;

			// If the result cannot be read as a JSON array, the error is logged and an empty list
			// is returned; elements that fail to parse are skipped one at a time.
			JSONArray array = new JSONArray(result);

			for (int i = 0; i < array.length(); i++) {
				if ((parsed = parse(array.get(i).toString())) != null) temp.add(parsed);
			}
		} catch (JSONException e) {
			SchooxUtils.logError(e);
			temp = new ArrayList<>();
		}

		return temp;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public String getUsers() {
		return users;
	}

	public int getId() {
		return id;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setUsers(String users) {
		this.users = users;
	}

	public void setId(int id) {
		this.id = id;
	}
}
