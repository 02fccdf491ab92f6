/*
 * Builds the data for the certifications home section from JSON. A "showMore" object turns on the
 * show-more control and supplies its title and url. A "data" array becomes the certification list
 * through Certification.fromJsonList.
 */
package core.schoox.home_page.certifications;

import core.schoox.home_page.HomeSection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CertificationsSection extends HomeSection implements Serializable {

    private List<Certification> certifications = new ArrayList<>();
    private String showMoreTitle;
    private String showMoreUrl;
    private boolean showMore;

    /**
     * Returns null for null input or on any parse error. Missing parts keep their defaults:
     * without "showMore" the flag stays false, and without "data" the list stays the empty list
     * from the field initializer. This method therefore never leaves the list null.
     */
    public static CertificationsSection fromJson(String json) {
        if (json == null)
            return null;

        CertificationsSection section = new CertificationsSection();
        JSONObject o = null;
        try {
            o = new JSONObject(json);
            if (o.optJSONObject("showMore") != null) {
                section.setShowMore(true);
                section.setShowMoreTitle(o.optJSONObject("showMore").optString("title"));
                section.setShowMoreUrl(o.optJSONObject("showMore").optString("url"));
                section.setShowMore(true);
            }
            if (o.optJSONArray("data") != null) {
                // The array is turned back into text because fromJsonList takes a string.
                section.setCertifications(Certification.fromJsonList(o.optJSONArray("data").toString()));
            }

            return section;

        } catch (Exception e) {
            return null;
        }


    }

    public List<Certification> getCertifications() {
        return certifications;
    }

    public String getShowMoreTitle() {
        return showMoreTitle;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void setCertifications(List<Certification> certifications) {
        this.certifications = certifications;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void setShowMoreTitle(String showMoreTitle) {
        this.showMoreTitle = showMoreTitle;
    }

    public void setShowMoreUrl(String showMoreUrl) {
        this.showMoreUrl = showMoreUrl;
    }
}
