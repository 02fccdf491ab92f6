package core.schoox.job_training_new;

import java.util.ArrayList;

import core.schoox.job_training.TrainingOption;
import core.schoox.utils.ApiParser;
import core.schoox.utils.SchooxUtils;

/**
 * Holds the job options and units parsed from the same response body.
 */
public class TrainingLists {
    private ArrayList<TrainingOption> items = new ArrayList<>();
    private ArrayList<TrainingOption> otherItems = new ArrayList<>();

    /**
     * Both lists come from the same data; if either parse throws, the result is null and nothing
     * partial is returned.
     */
    public static TrainingLists parse(String data) {
        if (data == null) return null;

        TrainingLists result = new TrainingLists();
        try {
            result.setItems(new ApiParser().parseJobOptions(data));
            result.setOtherItems(new ApiParser().parseUnits(data));

        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
        return result;
    }

    public ArrayList<TrainingOption> getItems() {
        return items;
    }

    public ArrayList<TrainingOption> getOtherItems() {
        return otherItems;
    }

    public void setItems(ArrayList<TrainingOption> items) {
        this.items = items;
    }

    public void setOtherItems(ArrayList<TrainingOption> otherItems) {
        this.otherItems = otherItems;
    }
}
