/*
 * Holds one page of skill requests as returned by the server, with a flag saying whether more
 * pages follow.
 */
package core.schoox.skillsTrackRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestPage implements Serializable {

    public final boolean hasMore;
    public final List<SkillRequest> requests;

    public RequestPage(boolean hasMore, List<SkillRequest> requests) {
        this.hasMore    = hasMore;
        this.requests   = requests;
    }

    /**
     * A missing "requests" array gives an empty list and a missing "hasMore" gives false, so a
     * bare {} yields an empty last page.
     */
    public static RequestPage fromJson(JSONObject obj) {

        JSONArray array = obj.optJSONArray("requests");

        List<SkillRequest> requests = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                requests.add(SkillRequest.fromJson(array.optJSONObject(i)));
            }
        }

        return new RequestPage(obj.optBoolean("hasMore", false), requests);
    }
}
