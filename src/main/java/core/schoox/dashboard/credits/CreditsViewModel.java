package core.schoox.dashboard.credits;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.p;

/**
 * Starts the credits network tasks. Each task posts its raw JSON string, or null, into the
 * matching observable held by this model.
 */
public class CreditsViewModel extends AndroidViewModel {

    private p<String> rulesResult = new p<>();
    private p<String> exportResult = new p<>();
    private p<String> ruleUsersResult = new p<>();

    public CreditsViewModel(@NonNull Application application) {
        super(application);
    }

    public void exportCredits(String type, String aboveUnit, String unit, String job, int cycle) {
        // Each call starts a new task. Tasks already running are not cancelled, so if calls
        // overlap the observer sees whichever response arrives last.
        new CreditsExportTask(exportResult, type, aboveUnit, unit, job, cycle).execute();
    }

    public p<String> getExportResult() {
        return exportResult;
    }

    public void loadRuleUsers(String type, String aboveUnit, String unit, String job, String key, int offset, int cycle, long ruleId, String order) {
        // offset is the paging position. The caller decides it and tracks it.
        new RuleUsersTask(ruleUsersResult, type, aboveUnit, unit, job, key, offset, cycle, ruleId, order).execute();
    }

    public p<String> getRuleUsersResult() {
        return ruleUsersResult;
    }

    public void loadRulesDashboard(String type, String aboveUnit, String unit, String job, String key, int offset, int cycle) {
        // Results go to rulesResult. The caller parses them with CreditRulesResponse.fromJson.
        new RulesDashboardTask(rulesResult, type, aboveUnit, unit, job, key, offset, cycle).execute();
    }

    public p<String> getRulesResult() {
        return rulesResult;
    }
}
