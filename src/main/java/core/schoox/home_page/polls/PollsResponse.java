/*
 * Parses the polls section JSON into a serializable object holding the poll list and a show-more
 * link. The "data" array goes through PollItem.listFromJson, and the "showMore" object supplies
 * the title and url. PollsFragment reads these to fill its list and to decide whether to show the
 * button.
 */
package core.schoox.home_page.polls;

import core.schoox.home_page.HomeSection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PollsResponse extends HomeSection implements Serializable {

    private List<PollItem> polls = new ArrayList<>();
    private boolean hasMore;
    private String showMoreUrl;
    private String showMoreTitle;

    /**
     * Returns null for null or non-object text. Without a "data" array the list stays the empty
     * default, so getPolls is not null after a successful parse.
     */
    public static PollsResponse fromJson(String json) {
        if (json == null) {
            return null;
        }

        PollsResponse section = new PollsResponse();
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(json);

            if (jsonObject.optJSONObject("showMore") != null) {
                section.setShowMoreTitle(jsonObject.optJSONObject("showMore").optString("title"));
                section.setShowMoreUrl(jsonObject.optJSONObject("showMore").optString("url"));
            }
            // hasMore comes from the url, not the title. No "showMore" object leaves the url null
            // and hasMore false. A "showMore" with an empty or absent url also gives false, since
            // optString yields "".
            section.setHasMore(section.getShowMoreUrl() != null && !section.getShowMoreUrl().equals(""));

            if (jsonObject.optJSONArray("data") != null) {
                section.setPolls(PollItem.listFromJson(jsonObject.optJSONArray("data").toString()));
            }
        } catch (Exception e) {
            return null;
        }
        return section;
    }

    public List<PollItem> getPolls() {
        return polls;
    }

    public String getShowMoreTitle() {
        return showMoreTitle;
    }

    public String getShowMoreUrl() {
        return showMoreUrl;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setPolls(List<PollItem> polls) {
        this.polls = polls;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setShowMoreTitle(String showMoreTitle) {
        this.showMoreTitle = showMoreTitle;
    }

    public void setShowMoreUrl(String showMoreUrl) {
        this.showMoreUrl = showMoreUrl;
    }
}
