/*
 * Reads the unit dropdown and the paging value aboveIdForNextPage from a filter response into a
 * plain holder, keeping or dropping the unit with id "0" by that value.
 */
package core.schoox.leaderboard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaderboardDropdowns {
    public final List<Unit> units;
    public final long aboveIdForNextPage;

    public LeaderboardDropdowns(List<Unit> units, long aboveIdForNextPage) {
        this.units = units;
        this.aboveIdForNextPage = aboveIdForNextPage;
    }

    public static class Unit {
        public final String id;
        public final String name;

        public Unit(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * The dropdowns object must be present; a missing unit array gives an empty list and a missing
     * aboveIdForNextPage reads as 0.
     */
    public static LeaderboardDropdowns fromJson(JSONObject response) {
        JSONObject dropdowns = response.optJSONObject("dropdowns");
        long aboveIdForNextPage = response.optLong("aboveIdForNextPage");

        List<Unit> units = new ArrayList<>();

        JSONArray unitArray = dropdowns.optJSONArray("unit");
        if (unitArray != null) {
            for (int i = 0; i < unitArray.length(); i++) {
                String id = unitArray.optJSONObject(i).optString("id");
                String name = unitArray.optJSONObject(i).optString("name");
                // Unit "0" is kept only when aboveIdForNextPage is positive: with 0 it is skipped,
                // with 12 it is added.
                if (!"0".equals(id) || aboveIdForNextPage > 0) {
                    units.add(new Unit(id, name));
                }
            }
        }

        return new LeaderboardDropdowns(units, aboveIdForNextPage);
    }
}
