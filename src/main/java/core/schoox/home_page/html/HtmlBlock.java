/*
 * Turns a home-page block's JSON string into a serializable HomeSection that carries raw HTML,
 * which HtmlPageFragment later loads into a WebView. fromJson copies flat identifier and title
 * strings, using an empty string when a key is missing, and takes the HTML from a nested
 * customSettings object. If parsing fails, fromJson returns null rather than a half-filled block.
 */
package core.schoox.home_page.html;

import core.schoox.home_page.HomeSection;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class HtmlBlock
        extends HomeSection
        implements Serializable {
    private String title;
    private String id;
    private String groupId;
    private String blockId;
    private String academyId;

    private String htmlCode;

    /**
     * Returns null for null input and for any parse failure, which is logged. A top-level object
     * without customSettings, such as {"id":"7"}, also yields null, because getJSONObject throws
     * instead of returning a default.
     */
    public static
    HtmlBlock fromJson(String json) {
        if (json==null){
            return null;
        }
        HtmlBlock b = new HtmlBlock();
        try {

            JSONObject jsonObject = new JSONObject(json);
            b.setId(jsonObject.optString("id", ""));
            b.setTitle(jsonObject.optString("title", ""));
            b.setBlockId(jsonObject.optString("blockId", ""));
            b.setAcademyId(jsonObject.optString("academyId", ""));
            b.setGroupId(jsonObject.optString("groupId", ""));
            b.setHtmlCode(jsonObject.getJSONObject("customSettings")
                                    .optString("htmlCode", ""));

        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
        return b;
    }

    /**
     * Overrides the HomeSection setter and stores the value in this class's own title field.
     */
    @Override
    public
    void setTitle(String title) {
                        this.title=title;
    }

    public
    String getHtmlCode() {
        return htmlCode;
    }

    public
    void setAcademyId(String academyId) {
        this.academyId = academyId;
    }

    public
    void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public
    void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public
    void setHtmlCode(String htmlCode) {
        this.htmlCode = htmlCode;
    }

    public
    void setId(String id) {
        this.id = id;
    }
}
