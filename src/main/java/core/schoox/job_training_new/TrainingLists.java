/*
 * Holds the job and unit option lists extracted from one reply body. Each list comes from its own
 * ApiParser call over the same data string. If either call throws, the error is logged and parse
 * returns null; a null body returns null at once. Both lists start empty until set.
 */
package core.schoox.job_training_new;

import java.util.ArrayList;

import core.schoox.job_training.TrainingOption;
import core.schoox.utils.ApiParser;
import core.schoox.utils.SchooxUtils;

public class TrainingLists {
    private ArrayList<TrainingOption> jobs = new ArrayList<>();
    private ArrayList<TrainingOption> units = new ArrayList<>();

    public static TrainingLists parse(String data) {
        if (data == null) return null;

        TrainingLists result = new TrainingLists();
        try {
            result.setJobs(new ApiParser().parseJobOptions(data));
            result.setUnits(new ApiParser().parseUnits(data));

        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
        return result;
    }

    public ArrayList<TrainingOption> getJobs() {
        return jobs;
    }

    public ArrayList<TrainingOption> getUnits() {
        return units;
    }

    public void setJobs(ArrayList<TrainingOption> jobs) {
        this.jobs = jobs;
    }

    public void setUnits(ArrayList<TrainingOption> units) {
        this.units = units;
    }
}
