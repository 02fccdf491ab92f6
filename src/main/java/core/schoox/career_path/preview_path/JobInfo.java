/*
 * Describes one job as parsed from JSON: its id, name, whether it is the user's own job, a url,
 * skill and target numbers, a list of skill labels and a score summary. It is Serializable so it
 * can travel inside the fragment's PreviewArgs bundle.
 */
package core.schoox.career_path.preview_path;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import core.schoox.careerpath.ActivityCounts;
import core.schoox.careerpath.ActivityLabels;

public class JobInfo implements Serializable {
	
	private long id;
	private String name;
	private boolean myJob;
	
	private String url;
	private int yourSkill, target;
	
	private List<ActivityLabels> skills = new ArrayList<>();
	private ActivityCounts scores = new ActivityCounts();
	
	public static JobInfo fromJson(JSONObject json) {
		JobInfo info = new JobInfo();
		// Missing keys fall back to defaults: id 0, empty strings for name and url, false for
		// myJob and 0 for the two numbers.
		info.id = json.optLong("id", 0);
		info.name = json.optString("name");
		info.myJob = json.optBoolean("myJob");
		info.url = json.optString("url");
		info.yourSkill = json.optInt("yourSkill");
		info.target = json.optInt("target");
		
		// A missing "skills" array leaves the list empty rather than null.
		JSONArray skills = json.optJSONArray("skills");
		if(skills != null) {
			for(int i = 0; i < skills.length(); i++) {
				JSONObject jsonItem = skills.optJSONObject(i);
				ActivityLabels skill = ActivityLabels.fromJson(jsonItem);
				info.skills.add(skill);
			}
		}
		
		// When the response has no "scores" object, scores keeps the empty ActivityCounts it was
		// created with.
		JSONObject countsJSON = json.optJSONObject("scores");
		if(countsJSON != null)
			info.scores = ActivityCounts.fromJson(countsJSON);
		
		return info;
	}
	
	public long getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public boolean isMyJob() {
		return myJob;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public void setMyJob(boolean myJob) {
		this.myJob = myJob;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
}
