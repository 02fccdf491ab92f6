/*
 * Top-level result of the career-paths request: every job from the "allJobs" array, and the path
 * section under "paths" with its own job list and ranks. The constructor sets both to empty
 * containers, so a reply missing either key still gives empty, non-null values.
 */
package core.schoox.careerpath;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CareerPathData implements Serializable {

    private List<CareerJob> jobs;
    private CareerPaths paths;

    public CareerPathData() {
        jobs = new ArrayList<>();
        paths = new CareerPaths();
    }

    public static CareerPathData fromJson(JSONObject json) {
        CareerPathData data = new CareerPathData();
        JSONArray jArr = json.optJSONArray("allJobs");
        if (jArr != null)
            for (int i = 0 ; i < jArr.length() ; i++)
                data.jobs.add(CareerJob.fromJson(jArr.optJSONObject(i)));
        JSONObject jObj = json.optJSONObject("paths");
        if (jObj != null)
            data.paths = CareerPaths.fromJson(jObj);
        return data;
    }

    public List<CareerJob> getJobs() {
        return jobs;
    }

    public CareerPaths getPaths() {
        return paths;
    }
}
