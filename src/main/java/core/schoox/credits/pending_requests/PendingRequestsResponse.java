/*
 * Parses the "data" object of the credits reply into three lists: request types, rules and pending
 * requests. Each array is optional, so a missing key leaves its list empty. Elements are converted
 * by the matching RulesSummary fromJson method in array order.
 */
package core.schoox.credits.pending_requests;

import core.schoox.profile.RulesSummary;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PendingRequestsResponse {

    public static PendingRequestsResponse parse(JSONObject json)
    {
        PendingRequestsResponse result = new PendingRequestsResponse() ;
        JSONArray arr = null ;
        // optJSONArray returns null both for a missing key and for a value that is not an array,
        // so either case skips the loop.
        arr = json.optJSONArray("types");
        if (arr!=null)
        {
            for (int i = 0; i <arr.length(); i++) {
                JSONObject typeJson = arr.optJSONObject(i);

                result.getTypes().add(RulesSummary.RequestType.fromJson(typeJson));
            }
        }
        arr = json.optJSONArray("rules");
        if (arr!=null)
        {
            for (int i = 0; i <arr.length(); i++) {
                JSONObject ruleJson = arr.optJSONObject(i);
                result.getRules().add(RulesSummary.Rule.fromJson(ruleJson));

            }
        }

        arr = json.optJSONArray("requests");
        if (arr!=null)
        {
            for (int i = 0; i <arr.length(); i++) {
                JSONObject reqJson = arr.optJSONObject(i);
                result.getRequests().add(RulesSummary.PointsEvent.fromJson(reqJson));
            }
        }
        return result ;
    }

    /**
     * The lists are created empty so that parse can append to them through the getters.
     */
    private List<RulesSummary.RequestType> types = new ArrayList<>();

    public List<RulesSummary.RequestType> getTypes() {
        return types;
    }

    private List<RulesSummary.Rule> rules = new ArrayList<>();
    private List<RulesSummary.PointsEvent> requests = new ArrayList<>();

    public List<RulesSummary.PointsEvent> getRequests() {
        return requests;
    }

    public List<RulesSummary.Rule> getRules() {
        return rules;
    }
}
