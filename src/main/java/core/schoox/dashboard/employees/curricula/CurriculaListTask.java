/*
 * Runs one curricula list request off the main thread and reports the parsed page back through a
 * ListCallback. Request values are captured in the constructor, copied into the form map in
 * onPreExecute on the main thread, and posted in doInBackground. The parsed page and its start
 * offset then reach the listener on the main thread.
 */
package core.schoox.dashboard.employees.curricula;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

public class CurriculaListTask extends AsyncTask<String, String, CurriculaPage> {

    private final ListCallback<CurriculaPage, Object> listener;

    private HashMap<String, String> params = new HashMap<>();
    private int academyId;
    private int membersType;
    private int sortBy;
    private int status;
    /**
     * Offset of the first row requested; passed back to the callback so the caller knows which
     * page arrived.
     */
    private int start;
    private String search;
    private int categoryId;

    public CurriculaListTask(int acadId, int categoryId, int membersType, int sortBy, int status, int start, String search, ListCallback<CurriculaPage, Object> listener) {
        this.listener = listener;
        this.academyId = acadId;
        this.membersType = membersType;
        this.sortBy = sortBy;
        this.status = status;
        this.categoryId = categoryId;
        this.start = start;
        this.search = search;
    }

    @Override
    protected CurriculaPage doInBackground(String... strings) {
        String apiLink = SchooxUtils.mobileApiUrl + "academies/panel/organize/actions.php?action=getCurricula&page=dashboard";
        String result = ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), apiLink, 1, params, null, true);
        return CurriculaPage.parse(result);
    }

    @Override
    protected void onPostExecute(CurriculaPage result) {
        super.onPostExecute(result);
        // An exception thrown by the listener's onSuccess is also reported as an error, so the
        // listener can see both onSuccess and onError for the same task.
        try {
            if (result != null) {
                listener.onSuccess(this, result, start);
            } else {
                listener.onError(this, null);
            }
        } catch (Exception e) {
            listener.onError(this, null);
        }

    }

    @Override
    protected void onCancelled() {
        listener.onCancelled(this);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        params.put("academyId", Integer.toString(academyId));
        params.put("membersType", Integer.toString(membersType));
        params.put("sortBy", Integer.toString(sortBy));
        params.put("status", Integer.toString(status));
        // search is sent as given; the fragment passes it already trimmed.
        params.put("search", search);
        params.put("start", Integer.toString(start));
        params.put("category_id", Integer.toString(categoryId));
    }
}
