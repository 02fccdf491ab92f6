/*
 * Parses the recipients response into four groups: jobs, units, aboves and individuals. fromJson
 * walks data.recipients and builds each group from its own array with Recipient.fromJson, storing
 * an empty list when the key is absent, so after a successful parse no group is null. Any failure,
 * from a missing data or recipients object to a non-object element, logs the error and returns
 * null for the whole list, discarding groups already built.
 */
package core.schoox.announcements;

import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecipientList {
    /**
     * On an instance not built by fromJson, these lists stay null until their setters are called.
     */
    private ArrayList<Recipient> aboves;
    private ArrayList<Recipient> jobs;
    private ArrayList<Recipient> units;
    private ArrayList<Recipient> individuals;
    /**
     * Example: {"data":{"recipients":{"units":[{"id":7,"name":"A"}]}}} gives one unit with id 7
     * and three empty groups; a response with "jobs":"x" gives null because getJSONArray throws.
     */
    public static RecipientList fromJson(String jsonString) {
        RecipientList recipientList = new RecipientList();
        try {
            JSONObject jsonObject = new JSONObject(jsonString).getJSONObject("data").getJSONObject("recipients");

            ArrayList<Recipient> jobs = new ArrayList<>();
            if (jsonObject.has("jobs")) {
                JSONArray jsonArray = jsonObject.getJSONArray("jobs");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Results are added without a null check, unlike AnnouncementList, which drops
                    // nulls.
                    Recipient recipient = Recipient.fromJson(jsonArray.getJSONObject(i));
                    jobs.add(recipient);
                }
            }
            recipientList.setJobs(jobs);
            ArrayList<Recipient> units = new ArrayList<>();
            if (jsonObject.has("units")) {
                JSONArray jsonArray = jsonObject.getJSONArray("units");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Recipient recipient = Recipient.fromJson(jsonArray.getJSONObject(i));
                    units.add(recipient);
                }
            }
            recipientList.setUnits(units);

            ArrayList<Recipient> aboves = new ArrayList<>();
            if (jsonObject.has("aboves")) {
                JSONArray jsonArray = jsonObject.getJSONArray("aboves");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Recipient recipient = Recipient.fromJson(jsonArray.getJSONObject(i));
                    aboves.add(recipient);
                }
            }
            recipientList.setAboves(aboves);

            ArrayList<Recipient> individuals = new ArrayList<>();
            if (jsonObject.has("individuals")) {
                JSONArray jsonArray = jsonObject.getJSONArray("individuals");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Recipient recipient = Recipient.fromJson(jsonArray.getJSONObject(i));
                    individuals.add(recipient);
                }
            }
            recipientList.setIndividuals(individuals);

        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
        return recipientList;
    }

    public ArrayList<Recipient> getAboves() {
        return aboves;
    }

    public ArrayList<Recipient> getIndividuals() {
        return individuals;
    }

    public ArrayList<Recipient> getJobs() {
        return jobs;
    }

    public ArrayList<Recipient> getUnits() {
        return units;
    }

    public void setAboves(ArrayList<Recipient> aboves) {
        this.aboves = aboves;
    }

    public void setIndividuals(ArrayList<Recipient> individuals) {
        this.individuals = individuals;
    }

    public void setJobs(ArrayList<Recipient> jobs) {
        this.jobs = jobs;
    }

    public void setUnits(ArrayList<Recipient> units) {
        this.units = units;
    }
}
