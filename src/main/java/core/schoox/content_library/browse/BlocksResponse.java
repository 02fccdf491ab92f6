/*
 * Turns the JSON reply of the library's block listing into plain objects: a status, a message and
 * a data part holding the content sections plus an optional access restriction. parse builds the
 * whole tree in one pass and hands each section entry to ContentSection.parse. A data part is
 * always attached, so callers can read getData() without a null check even when the reply lacks
 * "data".
 */
package core.schoox.content_library.browse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlocksResponse {

    private int status;
    private String message;
    private BlocksData data;

    public static BlocksResponse parse(JSONObject json) {
        BlocksResponse blocks = new BlocksResponse();
        // A missing "status" becomes 0, which the view model treats as a failure because it only
        // accepts 200.
        blocks.setStatus(json.optInt("status", 0));
        blocks.setMessage(json.optString("message", "Something unexpected happened"));

        JSONObject jData = json.optJSONObject("data");
        // The empty BlocksData is attached before "data" is read, so a reply without it still
        // yields an empty section list and a null restriction.
        BlocksData data = new BlocksResponse.BlocksData();
        blocks.setData(data);

        if (jData != null) {
            JSONArray jSections = jData.optJSONArray("sections");
            if (jSections != null) {
                for (int i = 0; i < jSections.length(); i++) {
                    // Sections keep the order of the JSON array.
                    data.getSections().add(ContentSection.parse(jSections.optJSONObject(i)));
                }
            }

            // A restriction object exists only when the reply carries a "restrict" object;
            // otherwise getRestriction() stays null, and the view model uses that null to tell an
            // empty library from a restricted one.
            JSONObject jRestriction = jData.optJSONObject("restrict");
            if (jRestriction != null) {
                Restriction restriction = new Restriction();
                restriction.setMessage(jRestriction.optString("message"));
                restriction.setLink(jRestriction.optString("link"));
                // The inner "restrict" flag decides whether the fragment shows the message; an
                // object with this flag false is kept but not shown.
                restriction.setRestricted(jRestriction.optBoolean("restrict"));
                blocks.getData().setRestriction(restriction);
            }
        }

        return blocks;
    }

    public BlocksData getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public void setData(BlocksData data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The section list is created with the object and is returned directly by getSections, so
     * parse fills it in place rather than replacing it.
     */
    public static class BlocksData {
        private List<ContentSection> sections = new ArrayList<>();

        private Restriction restriction;

        public Restriction getRestriction() {
            return restriction;
        }

        public List<ContentSection> getSections() {
            return sections;
        }

        public void setRestriction(Restriction restriction) {
            this.restriction = restriction;
        }
    }

    public static class Restriction {
        private String message;
        private String link;
        private boolean restricted;

        public String getLink() {
            return link;
        }

        public String getMessage() {
            return message;
        }

        public boolean isRestricted() {
            return restricted;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setRestricted(boolean restricted) {
            this.restricted = restricted;
        }
    }
}
