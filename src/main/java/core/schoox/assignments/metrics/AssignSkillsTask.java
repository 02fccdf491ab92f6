/*
 * Posts a skills assignment for academy members as form parameters. The constructor only stores
 * the academy id, skill items and members. onPreExecute turns them into entries of the shared
 * params map, and doInBackground sends that map to the assign action. This relies on onPreExecute
 * running before doInBackground.
 */
package core.schoox.assignments.metrics;

import core.schoox.job_training.TrainingEvaluation;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiClient;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AssignSkillsTask extends ApiClient.RequestTask {

    private HashMap<String, String> params = new HashMap<>();
    private int academyId;
    private ArrayList<MetricsItem> items;
    private ArrayList<TrainingEvaluation> members;

    public AssignSkillsTask(int academyId, ArrayList<MetricsItem> items, ArrayList<TrainingEvaluation> members, ApiClient.RequestCallback callback) {
        super(callback);
        this.academyId = academyId;
        this.items = items;
        this.members = members;
    }

    @Override
    protected String doInBackground(Void... voids) {
        super.doInBackground(voids);
        String url = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?action=postAssign&page=individual";
        return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, params, null, true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        params.put("academyId", String.valueOf(academyId));
        params.put("type", "skills");
        // Items go out as indexed keys. For example, skills with ids 7 and 9 give items[0]=7 and
        // items[1]=9. An empty list sends no item keys at all.
        for (int i = 0; i < items.size(); i++) {
            params.put("items[" + i + "]", String.valueOf(items.get(i).getId()));
        }
        params.put("interval", String.valueOf(1));
        params.put("priority", Boolean.toString(false));
        // Members are indexed the same way, by the id each TrainingEvaluation returns.
        for (int i = 0; i < members.size(); i++) {
            params.put("members[" + i + "]", String.valueOf(members.get(i).getId()));
        }
    }
}
