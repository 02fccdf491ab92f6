/*
 * Parses the path section of the reply: one academy rank entry, a list of store rank entries and
 * the jobs shown as the user's paths. Stores and jobs start as empty lists and only grow when
 * their arrays exist. Academy has no default and stays null when the "academy" key is absent.
 */
package core.schoox.careerpath;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CareerPaths implements Serializable {
    private RankItem academy;
    private List<RankItem> stores;
    private List<CareerJob> jobs;

    public CareerPaths() {
        stores = new ArrayList<>();
        jobs = new ArrayList<>();
    }

    public static CareerPaths fromJson(JSONObject json) {
        CareerPaths paths = new CareerPaths();
        JSONObject jObj = json.optJSONObject("academy");
        if (jObj != null)
            paths.academy = RankItem.fromJson(jObj);
        JSONArray jArr = json.optJSONArray("stores");
        if (jArr != null)
            for (int i = 0 ; i < jArr.length() ; i++)
                paths.stores.add(RankItem.fromJson(jArr.optJSONObject(i)));
        jArr = json.optJSONArray("jobs");
        if (jArr != null)
            for (int i = 0 ; i < jArr.length() ; i++)
                paths.jobs.add(CareerJob.fromJson(jArr.optJSONObject(i)));
        return paths;
    }

    public RankItem getAcademy() {
        return academy;
    }

    public List<CareerJob> getJobs() {
        return jobs;
    }

    public List<RankItem> getStores() {
        return stores;
    }
}
