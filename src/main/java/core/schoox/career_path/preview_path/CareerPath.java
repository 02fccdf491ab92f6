/*
 * Builds a career path from a JSON response: an optional "job" object becomes a JobInfo, and each
 * entry of the "steps" array becomes a PreviewPath, kept in array order.
 */
package core.schoox.career_path.preview_path;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CareerPath {
	
	private JobInfo job;
	private List<PreviewPath> steps = new ArrayList<>();
	
	public static CareerPath fromJson(JSONObject json) {
		CareerPath cp = new CareerPath();
		// job stays null when the response has no "job" object.
		JSONObject jobJSON = json.optJSONObject("job");
		if(jobJSON != null)
			cp.job = JobInfo.fromJson(jobJSON);

		// A missing or empty "steps" array leaves the list empty rather than null, so callers can
		// test isEmpty.
		JSONArray steps = json.optJSONArray("steps");
		if(steps != null && steps.length() > 0) {
			for(int i=0; i < steps.length(); i++) {
				PreviewPath path = PreviewPath.fromJson(steps.optJSONObject(i));
				// step numbers start at 1
				path.setStepNumber(i + 1);
				cp.steps.add(path);
			}
		}
		
		return cp;
	}
	
	public JobInfo getJob() {
		return job;
	}
	
	public List<PreviewPath> getSteps() {
		return steps;
	}
	
}
