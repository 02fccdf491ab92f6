package core.schoox.assignments;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

/**
 * GroupsLoadTask is a background task that loads a paginated list of groups
 * from the server for a specific academy or content.
 * It is used in the group assignment fragment to retrieve data
 * in chunks when the user scrolls through the list.
 */
public class GroupsLoadTask extends ApiClient.RequestTask {

    // Identifier of the academy to fetch groups from
    private long academyId;

    // ID of the content the groups are loaded for
    private long groupId;

    // Pagination offset used to fetch more results
    int offset = 0;

    /**
     * Constructor of the task, receives the offset for pagination,
     * the academy ID, and the content ID.
     */
    public GroupsLoadTask(int offset, long academyId, long groupId, ApiClient.RequestCallback callback) {
        super(callback);
        this.offset = offset;
        this.academyId = academyId;
        this.groupId = groupId;
    }

    /**
     * Performs the network call to the server using ApiClient.
     * Sends a request to retrieve the paginated group list.
     *
     * @param voids No parameters are required for this task
     * @return The raw response or null if the request failed
     */
    @Override
    public String doInBackground(Void... voids) {
        String s = null;
        try {
            // Base API endpoint for panel organize
            String url = SchooxUtils.mobileApiUrl + "/academies/panel/organize/actions.php?";

            // Request parameters
            HashMap<String, String> map = new HashMap<>();
            map.put("action", "getMain");
            map.put("page", "groups");

            // Include academyId and type if provided
            if (academyId != -1) {
                map.put("academyId", String.valueOf(academyId));
                map.put("type", "share");
            }

            // Include content ID if provided
            if (groupId != -1) {
                map.put("id", String.valueOf(groupId));
            }

            // Search and sorting preferences
            map.put("search", "");
            map.put("sorting", "name");
            map.put("sorting_type", "1");

            // Current pagination offset
            map.put("offset", String.valueOf(offset));

            // Perform the request to load data
            s = ApiClient.INSTANCE.postRequest((Application_Schoox.getInstance()), url, 1, map, null, true);

        } catch (NullPointerException e) {
            // A null pointer is logged and the null response is handed to the request callback.
            SchooxUtils.logError(e);
        }
        return s;
    }
}
