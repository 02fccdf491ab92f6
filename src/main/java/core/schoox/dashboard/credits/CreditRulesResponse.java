/*
 * Parses raw response text into one page of credit rules, plus a flag telling whether more pages
 * exist. The rules come from data.rules through CreditRule.fromJsonArray, and the flag comes from
 * data.more.
 */
package core.schoox.dashboard.credits;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class CreditRulesResponse implements Serializable {

    private ArrayList<CreditRule> rules;
    private boolean hasMore;

    public static CreditRulesResponse fromJson(String json) {
        CreditRulesResponse item = new CreditRulesResponse();
        try {
            JSONObject jsonRoot = new JSONObject(json);
            // Without a data key, the result has null rules and hasMore false. If data exists but
            // has no rules array, getJSONArray throws and the whole response becomes null, as it
            // does for text that is not JSON.
            if (jsonRoot.has("data")) {
                item.setHasMore(jsonRoot.getJSONObject("data").optBoolean("more", false));
                item.setRules(CreditRule.fromJsonArray(jsonRoot.getJSONObject("data").getJSONArray("rules")));
            }
            return item;
        }
        catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }

    public ArrayList<CreditRule> getRules() {
        return rules;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setRules(ArrayList<CreditRule> rules) {
        this.rules = rules;
    }
}
