/*
 * Parses one group's summary from a JSON string, including its nested latest and suggested group
 * lists and its owner, and parses an array of such summaries, keeping only the entries that parse.
 * The nested lists are handed to LatestGroup and SuggestedGroup, and the owner to
 * Contributor.parse. The adapter reads the name, photo, member count and owner, and the fragment
 * reads the id and owner.
 */
package core.schoox.home_page.groups;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import core.schoox.home_page.Contributor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupSummary implements Serializable {
    private int id;
    private String name;
    private String photo;
    private String link;
    private int members;
    private long creation;
    private boolean create;
    /**
     * Both lists start empty, so a summary without "latest" or "suggested" keys still holds
     * non-null lists.
     */
    private List<LatestGroup> latest = new ArrayList<>();
    private List<SuggestedGroup> suggested = new ArrayList<>();
    private Contributor owner;

    public GroupSummary() {
    }

    /**
     * Absent scalar keys read as 0, "" or false. Any exception, including text that is not a JSON
     * object, yields null rather than a partial summary.
     */
    public static GroupSummary fromJson(String jsonStr) {
        if(jsonStr==null) return null;
        GroupSummary item = new GroupSummary();
        try {
            JSONObject jo = new JSONObject(jsonStr);
            item.setId(jo.optInt("id"));
            item.setName(jo.optString("name"));
            item.setPhoto(jo.optString("photo"));
            item.setLink(jo.optString("link"));
            item.setMembers(jo.optInt("members"));
            item.setCreation(jo.optLong("creation"));
            item.setCreate(jo.optBoolean("create"));
            // If "latest" exists but is not an array, optJSONArray gives null and the toString
            // call throws, so the whole summary comes back null. The same holds for "suggested",
            // and for an "owner" that is not an object.
            if (jo.has("latest"))
                item.setLatest(LatestGroup.listFromJson(jo.optJSONArray("latest").toString()));
            if (jo.has("suggested"))
                item.setSuggested(SuggestedGroup.listFromJson(jo.optJSONArray("suggested").toString()));
            if (jo.has("owner"))
                item.setOwner(Contributor.parse(jo.optJSONObject("owner").toString()));
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Text that is not a JSON array gives an empty list. Entries that fail fromJson are dropped
     * and the order is kept: for [{"id":1},"x"] the string "x" is not an object, so the result
     * holds only group 1.
     */
    public static List<GroupSummary> listFromJson(String jsonStr) {
        List<GroupSummary> items = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(jsonStr);
            for (int i = 0; i < arr.length(); i++) {
                GroupSummary item = GroupSummary.fromJson(arr.get(i).toString());
                if(item != null)
                    items.add(item);
            }
        } catch (JSONException e) {
            return new ArrayList<>();
        }
        return items;
    }

    public int getId() {
        return id;
    }

    public int getMembers() {
        return members;
    }

    public String getName() {
        return name;
    }

    public Contributor getOwner() {
        return owner;
    }

    public String getPhoto() {
        return photo;
    }

    public void setCreate(boolean create) {
        this.create = create;
    }

    public void setCreation(long creation) {
        this.creation = creation;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLatest(List<LatestGroup> latest) {
        this.latest = latest;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMembers(int members) {
        this.members = members;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwner(Contributor owner) {
        this.owner = owner;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setSuggested(List<SuggestedGroup> suggested) {
        this.suggested = suggested;
    }
}
