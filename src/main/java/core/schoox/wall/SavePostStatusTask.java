/*
 * Sends a post-status update for a group wall in the background: the constructor captures the ids
 * and status, and doInBackground builds the form parameters and posts them.
 */
package core.schoox.wall;

import core.schoox.utils.ApiClient;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

import java.util.HashMap;

public class SavePostStatusTask extends ApiClient.RequestTask {
    private long groupAcadId;
    private String status;
    private int streamId;
    private int theId;
    private long userId;

    public SavePostStatusTask(long groupAcadId, String status, int streamId, int theId, long userId, ApiClient.RequestCallback callback) {
        super(callback);
        this.groupAcadId = groupAcadId;
        this.status = status;
        this.streamId = streamId;
        this.theId = theId;
        this.userId = userId;
    }

    @Override
    public String doInBackground(Void... voids) {
        // The base-class background work runs first and its return value is discarded.
        super.doInBackground(voids);
        String url = SchooxUtils.mobileApiUrl + "stream/wall.php?";
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("groupAcadId", String.valueOf(groupAcadId));
        // A null status becomes the literal text "null" through String.valueOf rather than
        // failing.
        parameters.put("status", String.valueOf(status));
        parameters.put("streamId", String.valueOf(streamId));
        parameters.put("theId", String.valueOf(theId));
        // The fixed type value selects the save-post-status action on the shared endpoint, and
        // wall is always "group".
        parameters.put("type", "savePostStatus");
        parameters.put("user", String.valueOf(userId));
        parameters.put("wall", "group");

        // The URL ends in "?" with no query pairs, since every value travels in the parameter map.
        return ApiClient.INSTANCE.postRequest(Application_Schoox.getInstance(), url, 1, parameters, null, true);
    }
}
