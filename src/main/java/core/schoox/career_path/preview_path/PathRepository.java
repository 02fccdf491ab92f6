/*
 * Runs the career path network calls off the main thread. Each public method creates a
 * MutableLiveData, starts an AsyncTask that builds a GET url from its ids, and returns the
 * LiveData at once. The task later posts its parsed result into that LiveData. A null value means
 * the request gave no response or the body was not valid JSON, so observers have to treat null as
 * a failure.
 */
package core.schoox.career_path.preview_path;

import android.os.AsyncTask;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PathRepository {

	/**
	 * Posts the parsed CareerPath, or null on failure; callers observe the returned LiveData
	 * instead of waiting for a return value.
	 */
	public static LiveData<CareerPath> fetchCareerPath(long userId, long academyId, long jobId) {
		MutableLiveData<CareerPath> data = new MutableLiveData<>();
		FetchCareerPathTask task = new FetchCareerPathTask(userId, academyId, jobId, data);
		task.execute();
		return data;
	}

	/**
	 * Posts true when the server's "result" field equals "success" ignoring case, false for any
	 * other or missing result, and null when there is no response or the JSON is invalid.
	 */
	public static LiveData<Boolean> unfollowPath(long userId, long academyId, long jobId) {
		MutableLiveData<Boolean> data = new MutableLiveData<>();
		UnfollowPathTask task = new UnfollowPathTask(userId, academyId, jobId, data);
		task.execute();
		return data;
	}

	/**
	 * position is not sent to the server; it is copied into the posted FollowResult.
	 */
	public static LiveData<FollowResult> followPath(long userId, long academyId, long jobId, int position) {
		MutableLiveData<FollowResult> data = new MutableLiveData<>();
		FollowPathTask task = new FollowPathTask(userId, academyId, jobId, position, data);
		task.execute();
		return data;
	}

	/**
	 * The posted Pair couples courseId with its skills, so an observer can match the answer to the
	 * step it was requested for.
	 */
	public static LiveData<Pair<Long, List<PreviewSkill>>> fetchCourseSkills(long userId, long academyId, long jobId, long courseId) {
		MutableLiveData<Pair<Long, List<PreviewSkill>>> data = new MutableLiveData<>();
		FetchCourseSkillsTask task = new FetchCourseSkillsTask(userId, academyId, jobId, courseId, data);
		task.execute();
		return data;
	}

	/**
	 * The base url is fixed per task; the academy, user and job ids are appended as query
	 * parameters in doInBackground.
	 */
	private static class FetchCareerPathTask extends AsyncTask<String, Void, CareerPath> {

		String careerPathUrl = SchooxUtils.mobileApiUrl + "academies/career/actions.php?action=getCareerPath";
		private long userId, academyId, jobId;
		private MutableLiveData<CareerPath> callback;

		FetchCareerPathTask(long userId, long academyId, long jobId, MutableLiveData<CareerPath> callback) {
			this.userId = userId;
			this.academyId = academyId;
			this.callback = callback;
			this.jobId = jobId;
		}

		@Override
		protected CareerPath doInBackground(String... params) {
			Application_Schoox app = Application_Schoox.getInstance();
			String res = ApiClient.INSTANCE.getRequest(app, careerPathUrl + "&acadId=" + academyId + "&userId=" + userId + "&jobId=" + jobId, true);
			// A null body from the client ends the task with null, which is posted as is.
			if(res == null) {
				return null;
			}

			try {
				// Invalid JSON also yields null, the same value as a missing response.
				return CareerPath.fromJson(new JSONObject(res));
			} catch (JSONException e1) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(CareerPath data) {
			// postValue queues delivery on the main thread, so observers fire after this callback
			// returns.
			callback.postValue(data);
		}

	}

	private static class UnfollowPathTask extends AsyncTask<String, Void, Boolean> {

		String unfollowUrl = SchooxUtils.mobileApiUrl + "academies/career/actions.php?action=unfollowPath";
		private long userId, academyId, jobId;
		private MutableLiveData<Boolean> callback;

		UnfollowPathTask(long userId, long academyId, long jobId, MutableLiveData<Boolean> callback) {
			this.userId = userId;
			this.academyId = academyId;
			this.jobId = jobId;
			this.callback = callback;
		}

		@Override
		protected Boolean doInBackground(String... strings) {
			Application_Schoox app = Application_Schoox.getInstance();
			String res = ApiClient.INSTANCE.getRequest(app, unfollowUrl + "&acadId=" + academyId + "&userId=" + userId + "&jobId=" + jobId, true);
			if(res == null)
				return null;
			try {
				JSONObject json = new JSONObject(res);
				// A missing "result" key defaults to the empty string, which does not equal
				// "success", so the task posts false rather than null.
				String result = json.optString("result", "");
				return "success".equalsIgnoreCase(result);
			} catch (JSONException e1) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			callback.postValue(success);
		}

	}

	private static class FetchCourseSkillsTask extends AsyncTask<String, Void, Pair<Long, List<PreviewSkill>>> {

		String skillsUrl = SchooxUtils.mobileApiUrl + "academies/career/actions.php?action=viewCourseSkills";
		private long userId, academyId, jobId, courseId;
		private MutableLiveData<Pair<Long, List<PreviewSkill>>> callback;

		FetchCourseSkillsTask(long userId, long academyId, long jobId, long courseId, MutableLiveData<Pair<Long, List<PreviewSkill>>> callback) {
			this.userId = userId;
			this.academyId = academyId;
			this.jobId = jobId;
			this.courseId = courseId;
			this.callback = callback;
		}

		@Override
		protected Pair<Long, List<PreviewSkill>> doInBackground(String... strings) {
			Application_Schoox app = Application_Schoox.getInstance();
			String res = ApiClient.INSTANCE.getRequest(app, skillsUrl + "&acadId=" + academyId + "&userId=" + userId + "&jobId=" + jobId + "&courseId=" + courseId, true);
			if(res == null)
				return null;

			try {
				List<PreviewSkill> skills = new ArrayList<>();
				JSONObject json = new JSONObject(res);
				// getJSONArray throws when "skills" is missing or not an array, so such a response
				// posts null instead of an empty list.
				JSONArray skillsJSON = json.getJSONArray("skills");
				for(int i=0; i < skillsJSON.length(); i++) {
					JSONObject jsonItem = skillsJSON.optJSONObject(i);
					PreviewSkill skill = PreviewSkill.fromJson(jsonItem);
					skills.add(skill);
				}
				// courseId comes from the task's own field, not from the response.
				return new Pair<Long, List<PreviewSkill>>(courseId, skills);
			} catch (JSONException e1) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Pair<Long, List<PreviewSkill>> data) {
			callback.postValue(data);
		}

	}

	private static class FollowPathTask extends AsyncTask<String, Void, FollowResult> {

		/**
		 * Follow uses a different endpoint from the other three tasks, with follow=true already in
		 * the query, so only userId and jobId are appended.
		 */
		String followUrl = SchooxUtils.mobileApiUrl + "academies/career/path.php?follow=true";
		private long userId, jobId;
		private int position;
		private MutableLiveData<FollowResult> callback;

		// the follow request does not send the academy id
		FollowPathTask(long userId, long academyId, long jobId, int position, MutableLiveData<FollowResult> callback) {
			this.userId = userId;
			this.jobId = jobId;
			this.position = position;
			this.callback = callback;
		}

		@Override
		protected FollowResult doInBackground(String... strings) {
			Application_Schoox app = Application_Schoox.getInstance();
			String res = ApiClient.INSTANCE.getRequest(app, followUrl + "&userId=" + userId + "&jobId=" + jobId, true);
			if(res == null)
				return null;
			try {
				JSONObject json = new JSONObject(res);
				String result = json.optString("result", "");
				// The result always carries the requested position, whatever the server answered;
				// success is true only for a "success" result, ignoring case.
				return new FollowResult("success".equalsIgnoreCase(result), position);
			} catch (JSONException e1) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(FollowResult success) {
			callback.postValue(success);
		}

	}

}
