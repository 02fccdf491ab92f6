/*
 * Parses one exam participant from a JSON object string into an Employee subclass that adds
 * per-exam attempt, timing, points and status fields, and parses a response's "members" array into
 * a list of such objects. fromJsonList hands each array element back to fromJson as a string, so
 * both paths share one set of key rules. Absent keys leave the field at its default, except the
 * two attempt timestamps, which are always written and fall back to 0. Any exception while reading
 * an item turns that item into null rather than a partial object.
 */
package core.schoox.dashboard.employees.exam;

import core.schoox.dashboard.employees.Employee;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamMember extends Employee implements Serializable {

	private int attempts;
	private String noAttemptsStatus;
	private String lastAttempt;
	/**
	 * Set even when the key is missing, in which case it is 0, so 0 means no timestamp was sent.
	 */
	private long lastAttemptTimestamp;
	private String realLastAttempt;
	private long realLastAttemptTimestamp;
	private String totalExamHours;
	private String pointsGet;
	private String pointsAll;
	private String status;
	private int score;
	private String statusText;



	/**
	 * Returns null both for a null input and for any failure while parsing, so callers must check
	 * the result; the object created first is discarded in those cases.
	 */
	public static ExamMember fromJson(String item) {
		ExamMember lp = new ExamMember();
		try {
			if (item == null)
				return null;
			JSONObject mJsonObject = new JSONObject(item);
			if (mJsonObject.has("id") && mJsonObject.optString("id") != null)
				lp.setId(mJsonObject.optLong("id"));
			if (mJsonObject.has("hsuserid"))
				lp.setHsUserId(mJsonObject.optString("hsuserid"));
			// Each id is appended to the list returned by getHsUserIds, so that getter must return
			// a non-null mutable list; a non-array value or a non-integer element throws and makes
			// the whole member null.
			if (mJsonObject.has("hsuserids")) {
				JSONArray hs = mJsonObject.getJSONArray("hsuserids");
				for (int i=0;i<hs.length();i++) {
					lp.getHsUserIds().add(hs.getInt(i));
				}
			}
			if (mJsonObject.has("profile_url"))
				lp.setProfileUrl(mJsonObject.optString("profile_url"));
			if (mJsonObject.has("photo"))
				lp.setPhoto(mJsonObject.optString("photo"));
			if (mJsonObject.has("me"))
				lp.setMe(mJsonObject.optBoolean("me"));
			if (mJsonObject.has("superadmin"))
				lp.setSuperAdmin(mJsonObject.optBoolean("superadmin"));
			if (mJsonObject.has("name"))
				lp.setName(mJsonObject.optString("name"));
			if (mJsonObject.has("surname"))
				lp.setSurname(mJsonObject.optString("surname"));
			// The middle name is appended to whatever name was set just above, so this check must
			// stay after the name key; a JSON null arrives from optString as the text "null",
			// which is skipped. For example name "Anna" and middlename "M" give "Anna M".
			if (mJsonObject.has("middlename") && mJsonObject.optString("middlename") != null && !mJsonObject.optString("middlename").equals("null"))
				lp.setName(lp.getName() + " " + mJsonObject.optString("middlename"));
			if (mJsonObject.has("username"))
				lp.setUsername(mJsonObject.optString("username"));
			if (mJsonObject.has("email"))
				lp.setEmail(mJsonObject.optString("email"));
			if (mJsonObject.has("role"))
				lp.setRole(mJsonObject.optString("role"));
			// The nested settings object carries the role flags, each set only when its key is
			// present.
			if (mJsonObject.has("settings")) {
				JSONObject sett = mJsonObject.optJSONObject("settings");
				if (sett.has("admin"))
					lp.setAdmin(sett.optBoolean("admin"));
				if (sett.has("training_manager"))
					lp.setTrainingManager(sett.optBoolean("training_manager"));
				if (sett.has("content_manager"))
					lp.setContentManager(sett.optBoolean("content_manager"));
				if (sett.has("professional_instructor"))
					lp.setProfessionalInstructor(sett.optBoolean("professional_instructor"));
				if (sett.has("hourly_worker"))
					lp.setHourlyWorker(sett.optBoolean("hourly_worker"));
			}
			if (mJsonObject.has("total_hours")) {
				// Unlike the other totals, the hours text is passed through SchooxUtils.splitField
				// with argument 0 before it is stored.
				lp.setTotalHours(SchooxUtils.splitField(mJsonObject.optString("total_hours"), 0));
			}
			if (mJsonObject.has("total_courses"))
				lp.setTotalCourses(mJsonObject.optString("total_courses"));
			if (mJsonObject.has("total_exams"))
				lp.setTotalExams(mJsonObject.optString("total_exams"));
			if (mJsonObject.has("completion_rate"))
				lp.setCompletionRate(mJsonObject.optInt("completion_rate"));
			if (mJsonObject.has("total_completions"))
				lp.setTotalCompletions(mJsonObject.optString("total_completions"));
			if (mJsonObject.has("attempts"))
				lp.setAttempts(mJsonObject.optInt("attempts"));
			if (mJsonObject.has("noAttemptsStatus"))
				lp.setNoAttemptsStatus(mJsonObject.optString("noAttemptsStatus"));
			if (mJsonObject.has("lastAttempt"))
				lp.setLastAttempt(mJsonObject.optString("lastAttempt"));
			// Written without a has check: optLong yields 0 when the key is missing or not
			// numeric.
			lp.setLastAttemptTimestamp(mJsonObject.optLong("lastAttemptTimestamp"));
			if (mJsonObject.has("realLastAttempt"))
				lp.setRealLastAttempt(mJsonObject.optString("realLastAttempt"));
			lp.setRealLastAttemptTimestamp(mJsonObject.optLong("realLastAttemptTimestamp", 0L));
			if (mJsonObject.has("points_get"))
				lp.setPointsGet(mJsonObject.optString("points_get"));
			if (mJsonObject.has("points_all"))
				lp.setPointsAll(mJsonObject.optString("points_all"));
			if (mJsonObject.has("status"))
				lp.setStatus(mJsonObject.optString("status"));
			if (mJsonObject.has("statusText"))
				lp.setStatusText(mJsonObject.optString("statusText"));
			if (mJsonObject.has("score"))
				lp.setScore(mJsonObject.optInt("score"));
			if (mJsonObject.has("total_exam_hours"))
				lp.setTotalExamHours(mJsonObject.optString("total_exam_hours"));

		} catch (Exception e) {
			// Any exception, including a malformed string, drops the partly filled object.
			return null;
		}
		return lp;
	}

	/**
	 * Returns an empty list when the response has no "members" key or is not valid JSON, logging
	 * the parse error; elements read before an error are kept. An element that fromJson cannot
	 * read is still added as null, so the list may hold null entries.
	 */
	public static List<ExamMember> fromJsonList(String json) {
		List<ExamMember> users = new ArrayList<ExamMember>();
		JSONArray mJsonArray;
		try {
			if (new JSONObject(json).has("members")) {
				mJsonArray = new JSONObject(json).getJSONArray("members");
				int size = mJsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject jitem = mJsonArray.getJSONObject(i);
					ExamMember lp = fromJson(jitem.toString());
					users.add(lp);
				}
			}
		} catch (JSONException e) {
			SchooxUtils.logError(e);
		}
		return users;
	}


	public int getAttempts() {
		return attempts;
	}

	public String getNoAttemptsStatus() {
		return noAttemptsStatus;
	}

	public long getLastAttemptTimestamp() {
		return lastAttemptTimestamp;
	}

	public String getTotalExamHours() {
		return totalExamHours;
	}

	public long getRealLastAttemptTimestamp() {
		return realLastAttemptTimestamp;
	}

	public String getPointsAll() {
		return pointsAll;
	}

	public String getPointsGet() {
		return pointsGet;
	}

	public int getScore() {
		return score;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	public void setNoAttemptsStatus(String noAttemptsStatus) {
		this.noAttemptsStatus = noAttemptsStatus;
	}

	public void setLastAttempt(String lastAttempt) {
		this.lastAttempt = lastAttempt;
	}

	public void setLastAttemptTimestamp(long lastAttemptTimestamp) {
		this.lastAttemptTimestamp = lastAttemptTimestamp;
	}

	public void setTotalExamHours(String totalExamHours) {
		this.totalExamHours = totalExamHours;
	}

	public void setRealLastAttempt(String realLastAttempt) {
		this.realLastAttempt = realLastAttempt;
	}

	public void setRealLastAttemptTimestamp(long realLastAttemptTimestamp) {
		this.realLastAttemptTimestamp = realLastAttemptTimestamp;
	}

	public void setPointsAll(String pointsAll) {
		this.pointsAll = pointsAll;
	}

	public void setPointsGet(String pointsGet) {
		this.pointsGet = pointsGet;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}
}
