/*
 * Holds one page of job training items and whether more exist. parse reads the more flag from the
 * JSON's data object and hands the whole string to JobTrainingItem.fromJsonList for the items. Any
 * failure is logged and yields null, which MemberJobTrainingFragment.onPageLoaded treats as a
 * network error.
 */
package core.schoox.dashboard.employees.member.job_training;

import core.schoox.utils.SchooxUtils;

import java.util.List;

import org.json.JSONObject;

public class JobTrainingPage {
    private List<JobTrainingItem> items;
    private boolean more;

    public List<JobTrainingItem> getItems() {
        return items;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public void setItems(List<JobTrainingItem> items) {
        this.items = items;
    }



    public static JobTrainingPage parse(String json) {
        JobTrainingPage page = new JobTrainingPage();
        try {
            JSONObject root = new JSONObject(json);

            JSONObject data = root.getJSONObject("data");

            page.setItems(JobTrainingItem.fromJsonList(json));
            page.setMore(data.getBoolean("more"));
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }

        return page;
    }
}
