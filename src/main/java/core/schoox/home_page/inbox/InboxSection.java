/*
 * Turns the JSON of an inbox section into a list of messages plus an optional "show more" title
 * and URL. It returns null for null input, and null if parsing throws.
 */
package core.schoox.home_page.inbox;

import core.schoox.home_page.HomeSection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InboxSection extends HomeSection implements Serializable {

    /**
     * Starts as an empty list, so a section without "data" has no messages rather than a null
     * list.
     */
    private List<Message2> messages = new ArrayList<>();
    private String moreTitle;
    private boolean hasMore;
    private String moreUrl;

    public static InboxSection fromJson(String json) {
        if (json == null) {
            return null;
        }

        InboxSection section = new InboxSection();

        try {
            JSONObject object = new JSONObject(json);
            // The presence of the object alone sets hasMore. A "showMore" with no title still
            // shows the button, because optString gives "" for a missing key.
            if (object.optJSONObject("showMore") != null) {
                section.setHasMore(true);
                section.setMoreTitle(object.optJSONObject("showMore").optString("title"));
                section.setMoreUrl(object.optJSONObject("showMore").optString("url"));
            }

            if (object.optJSONArray("data") != null) {
                // The array is turned back into text and parsed again by Message2.fromJsonList,
                // which drops elements it cannot read.
                section.setMessages(Message2.fromJsonList(object.optJSONArray("data").toString()));
            }

            return section;
        } catch (Exception e) {
            // On any failure no partial section is returned. Callers get null instead.
            return null;
        }
    }

    public List<Message2> getMessages() {
        return messages;
    }

    public String getMoreTitle() {
        return moreTitle;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setMessages(List<Message2> messages) {
        this.messages = messages;
    }

    public void setMoreTitle(String moreTitle) {
        this.moreTitle = moreTitle;
    }

    public void setMoreUrl(String moreUrl) {
        this.moreUrl = moreUrl;
    }
}
