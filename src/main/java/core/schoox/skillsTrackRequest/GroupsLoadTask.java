/*
 * Fetches the filter options for one grouping of skill requests from the mobile skill-management
 * endpoint and passes them to a GroupsCallback. The callback hears onLoadStart before the request,
 * then onGroupsLoaded with a flat list, or onCancel if the task is cancelled. The network call
 * runs in doInBackground. Parsing and the callback run in onPostExecute on the UI thread.
 */
package core.schoox.skillsTrackRequest;

import android.os.AsyncTask;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupsLoadTask extends AsyncTask<String, String, String> {

    private GroupsCallback callback;
    private final String action = "get_groups";
    private final String group;
    private final String direction;
    private final long academyId;

    public GroupsLoadTask(GroupsCallback callback, String group, String direction, long academyId) {

        this.callback   = callback;
        this.group      = group;
        this.direction  = direction;
        this.academyId  = academyId;
    }

    @Override
    protected String doInBackground(String... strings) {

        // The query carries the group and direction as given, plus the academy id. The varargs
        // passed to execute are not used.
        String url = SchooxUtils.mobileApiUrl +  "mobile/skillManagement.php?group=" + group + "&direction=" + direction + "&action=" + action + "&acadId=" + academyId;
        return ApiClient.INSTANCE.getRequest(Application_Schoox.getInstance(), url, true);
    }

    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);

        List<GroupOption> items = new ArrayList<>();

        try {
            // A null response is parsed as an empty string, which throws JSONException. The catch
            // then leaves items empty, so the callback still fires, with an empty list.
            JSONObject result_json  = new JSONObject(result == null ? "" : result);

            JSONArray initials      = result_json.optJSONArray("initials");
            JSONArray dates         = result_json.optJSONArray("dates");
            JSONArray units         = result_json.optJSONArray("units");
            JSONArray jobs          = result_json.optJSONArray("jobs");

            // Each array is optional, and a missing one adds nothing. The combined list keeps the
            // order initials, dates, units, jobs. The second GroupOption argument tags the kind
            // (name, date, unit, job) and the third holds the value to filter by.
            if (initials != null) {
                for (int i = 0; i < initials.length(); i++) {
                    items.add(new GroupOption("Name starts with " + initials.optString(i), "name", initials.optString(i)));
                }
            }

            if (dates != null) {
                for (int i = 0; i < dates.length(); i++) {

                    JSONObject json_object = dates.optJSONObject(i);
                    items.add(new GroupOption(json_object.optString("date"), "date", json_object.optString("code")));
                }
            }

            if (units != null) {
                for (int i = 0; i < units.length(); i++) {

                    JSONObject json_object = units.optJSONObject(i);
                    // Unit and job ids are read as ints and turned into strings, so a missing id
                    // becomes "0".
                    items.add(new GroupOption(json_object.optString("name"), "unit", "" + json_object.optInt("id")));
                }
            }

            if (jobs != null) {
                for (int i = 0; i < jobs.length(); i++) {

                    JSONObject json_object = jobs.optJSONObject(i);
                    items.add(new GroupOption(json_object.optString("name"), "job", "" + json_object.optInt("id")));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The group given to the constructor is passed back, so the receiver can tell which
        // grouping the list belongs to.
        callback.onGroupsLoaded(group, items);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        callback.onCancel();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.onLoadStart();
    }
}
