/*
 * Holds three LiveData channels for the credits dashboard: rule pages, the users of one rule, and
 * export replies. Each load or export method starts a new task bound to its channel, and the
 * matching getter exposes that channel for observing. The values are raw response text or null,
 * not parsed objects.
 */
package core.schoox.dashboard.credits;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class CreditsViewModel extends AndroidViewModel {

    private MutableLiveData<String> rulesResult = new MutableLiveData<>();
    private MutableLiveData<String> exportResult = new MutableLiveData<>();
    private MutableLiveData<String> ruleUsersResult = new MutableLiveData<>();

    public CreditsViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Each call starts a separate task with no link to earlier ones, so overlapping calls all post
     * into the same channel.
     */
    public void exportCredits(String type, String aboveUnit, String unit, String job, int cycle) {
        new CreditsExportTask(exportResult, type, aboveUnit, unit, job, cycle).execute();
    }

    public MutableLiveData<String> getExportResult() {
        return exportResult;
    }

    public void loadRuleUsers(String type, String aboveUnit, String unit, String job, String key, int offset, int cycle, long ruleId, String order) {
        new RuleUsersTask(ruleUsersResult, type, aboveUnit, unit, job, key, offset, cycle, ruleId, order).execute();
    }

    public MutableLiveData<String> getRuleUsersResult() {
        return ruleUsersResult;
    }

    public void loadRulesDashboard(String type, String aboveUnit, String unit, String job, String key, int offset, int cycle) {
        new RulesDashboardTask(rulesResult, type, aboveUnit, unit, job, key, offset, cycle).execute();
    }

    public MutableLiveData<String> getRulesResult() {
        return rulesResult;
    }
}
