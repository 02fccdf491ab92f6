/*
 * Parses onboarding activities from a JSON array and gives each one a row of slot blocks covering
 * its from and to range. listFromJson parses every element with the same position, which is stored
 * as each activity's index. assignBlocks then decides once for the whole list whether every index
 * shifts by one, and builds each row through buildBlocks with a level from progressLevel. Types 3,
 * 6 and 7 take a single slot, and type 4 gets a name built from its skill count.
 */
package core.schoox.dashboard.onboarding.model;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnboardingActivity implements Serializable {

    private String activityId;
    private int index;
    private int type;
    private int from;
    private int to;
    private String name;
    private String message;
    private int sender;
    private CompletionStats2 status;
    private String dataId;
    private Boolean selected;
    private List<ActivityRowState> blocks = new ArrayList<>();


    // 2 = fully completed, 1 = has delayed items, 0 = otherwise
    private static int progressLevel(CompletionStats2 status) {
        if (status == null) return 0;

        // Completion is checked first, so a value of exactly 100 gives 2 even when delayed is
        // above 0.
        if (status.getCompleted() == 100) {
            return 2;
        }

        if (status.getDelayed() > 0){
            return 1;
        }

        return 0;
    }


    /**
     * The shift applies to every item, not only the item that triggered it, and the stored index
     * then serves as the row length. Example: index 5 in a list with a qualifying item becomes 6,
     * so buildBlocks makes 6 blocks. The list is changed in place and returned.
     */
    private static List<OnboardingActivity> assignBlocks(List<OnboardingActivity> list) {
        boolean skip = needsExtraSlot(list);

        for (OnboardingActivity item : list) {
            int idx = item.getIndex();

            if (skip) {
                idx++;
            }

            // The index must be stored before buildBlocks reads it back through getIndex.
            item.setIndex(idx);
            item.setBlocks(
                buildBlocks(
                    item.getFrom(),
                    item.getTo(),
                    item.getType(),
                    item.getIndex(),
                    progressLevel(item.getStatus())
                )
            );
        }

        return list;
    }


    // True when an activity of type 3, 6 or 7 starts and ends on the last slot
    private static boolean needsExtraSlot(List<OnboardingActivity> list) {
        for (OnboardingActivity item : list) {
            int type = item.getType();
            if (type != 3 && type != 6 && type != 7) continue;
            // Items from one listFromJson call share the same index, so this compares that shared
            // position with each item's range; pos 4 with a type 6 item running from 4 to 4
            // returns true.
            if (item.getIndex() == item.getFrom()
                && item.getIndex() == item.getTo()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Builds max blocks, where block i covers i to i+1. Blocks from from to to-1 get true as the
     * fifth argument, only the first of them gets true as the fourth, and all other blocks get
     * false for both. Example: from 1, to 3, max 4 gives block 0 off, block 1 with both flags set,
     * block 2 with only the fifth flag set, and block 3 off.
     */
    private static List<ActivityRowState> buildBlocks(int from, int to, int type, int max, int level) {
        try {
            List<ActivityRowState> blocks = new ArrayList<>();

            boolean active = true;

            for (int i = 0; i < max; i ++) {
                if (i < from) {
                    blocks.add(new ActivityRowState(i, i + 1, level, false, false, type));
                } else if (i < to) {
                    blocks.add(new ActivityRowState(i, i + 1, level, active, true, type));
                    active = false;
                } else {
                    blocks.add(new ActivityRowState(i, i + 1, level, false, false, type));
                }
            }

            // Types 3, 6 and 7 occupy a single slot at their start position
            if (type == 3 || type == 6 || type == 7) {
                // from must lie in 0..max-1 here; otherwise remove throws, and the catch makes the
                // method return null. The replacement block starts and ends at from + 1.
                blocks.remove(from);
                blocks.add(from, new ActivityRowState(from + 1, from + 1, level, true, true, type));
            }

            // Only the first block is selected and only the last is expanded; with no blocks,
            // nothing is marked.
            for (int i = 0; i < blocks.size(); i++) {
                if (i == 0) {
                    blocks.get(i).setSelected(true);
                } else {
                    blocks.get(i).setSelected(false);
                }

                if (i == blocks.size() - 1) {
                    blocks.get(i).setExpanded(true);
                } else {
                    blocks.get(i).setExpanded(false);
                }
            }

            return blocks;
        }
        catch (Exception e) {
            // A null result goes straight into setBlocks, so getBlocks can return null.
            SchooxUtils.logError(e);
            return null;
        }
    }


    public static OnboardingActivity fromJson(String json, int pos) {

        if (json == null) return null;

        OnboardingActivity item = new OnboardingActivity();

        try {
            JSONObject jsonObject = new JSONObject(json);

            // The top-level "id" becomes the activity id, while data.id is kept separately as
            // dataId.
            item.setId(jsonObject.optString("id"));

            item.setFrom(jsonObject.optInt("from"));
            item.setTo(jsonObject.optInt("to"));
            item.setType(jsonObject.optInt("type"));

            if (jsonObject.has("data")) {
                JSONObject data = jsonObject.optJSONObject("data");

                item.setDataId(data.optString("id"));
                // Name and message default to "" here but stay null when "data" is absent.
                item.setName(data.optString("name", ""));
                item.setMessage(data.optString("message", ""));
                item.setSender(data.optInt("sender"));

                // For type 4 the name becomes the skill count plus a translated label: 3 gives "3
                // " plus translate("Metrics"), while 0 or 1 use the singular. getJSONArray throws
                // when skills is missing, and the catch then drops the whole activity.
                if (jsonObject.optInt("type") == 4) {
                    JSONArray skills = data.getJSONArray("skills");
                    if (skills.length() > 1) {
                        item.setName(skills.length() + " " + SchooxUtils.translate("Metrics"));
                    } else {
                        item.setName(skills.length() + " " + SchooxUtils.translate("Metric"));
                    }
                }
            }

            // Without a status object, a default CompletionStats2 is stored, so progressLevel
            // never receives null for a parsed activity.
            if (jsonObject.has("status")) {
                JSONObject status = jsonObject.optJSONObject("status");
                item.setStatus(CompletionStats2.fromJson(status.toString()));
            } else {
                item.setStatus(new CompletionStats2());
            }

            item.setIndex(pos);
            item.setSelected(false);

            return item;

        } catch (Exception ignored) {
            return null;
        }
    }


    /**
     * Every element gets pos as its index. When the input is not an array, the method returns an
     * empty list without calling assignBlocks.
     */
    public static List<OnboardingActivity> listFromJson(String json, int pos) {

        List<OnboardingActivity> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                OnboardingActivity item = fromJson(jsonArray.get(i).toString(), pos);
                if (item != null) {
                    list.add(item);
                }
            }

        } catch (JSONException ignored) {
            return new ArrayList<>();
        }

        return assignBlocks(list);
    }


    public void setMessage(String message) { this.message = message; }

    public void setSelected(Boolean selected) { this.selected = selected; }

    public void setSender(int sender) { this.sender = sender; }

    public void setStatus(CompletionStats2 status) { this.status = status; }

    public void setBlocks(List<ActivityRowState> blocks) { this.blocks = blocks; }

    public void setTo(int to) { this.to = to; }

    public void setType(int type) { this.type = type; }

    public String getName() { return name; }

    public int getIndex() { return index; }

    public int getFrom() { return from; }

    public String getId() { return activityId; }

    public String getMessage() { return message; }

    public Boolean getSelected() { return selected; }

    public CompletionStats2 getStatus() { return status; }

    public List<ActivityRowState> getBlocks() { return blocks; }

    public int getTo() { return to; }

    public int getType() { return type; }

    public void setDataId(String dataId) { this.dataId = dataId; }

    public void setName(String name) { this.name = name; }

    public void setIndex(int index) { this.index = index; }

    public void setFrom(int from) { this.from = from; }

    public void setId(String id) { this.activityId = id; }
}
