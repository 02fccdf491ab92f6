/*
 * Holds one section of certificates parsed from JSON, plus the server's paging flag that the
 * screen uses to show or hide View More. parse copies each certificate object into a ProfileItem.
 * The JSON fields go into generically named item fields that the screen reads back: the url in
 * status, the name in label and the extension in type. It also picks an extra link field according
 * to the section type.
 */
package core.schoox.my_certificates;

import core.schoox.profile.ProfileItem;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CertificationGroup implements Serializable {
    private boolean paging;
    private boolean showType;
    /**
     * Starts empty, so a section without a certifications array gives an empty list, which the
     * screen shows as its no-certificates message.
     */
    private List<ProfileItem> certifications = new ArrayList<>();

    /**
     * Parses json into proper data structures
     *
     * @param type 1 : course certs | 2 : curricula certs | 3 : event certs | 4 : external certs  | 5 : external course certs
     */
    public static CertificationGroup parse(JSONObject json, int type) {
        CertificationGroup group = new CertificationGroup();
        group.setPaging(json.optBoolean("paging", false));
        group.setShowType(json.optBoolean("showType", false));

        JSONArray certifications = json.optJSONArray("certifications");
        if (certifications != null) {
            for (int i = 0; i < certifications.length(); i++) {
                ProfileItem item = new ProfileItem();
                // Missing keys default to empty strings, and expired defaults to false.
                item.setType(certifications.optJSONObject(i).optString("extension", ""));
                item.setNote(certifications.optJSONObject(i).optString("credits", ""));
                item.setKey(certifications.optJSONObject(i).optString("type", ""));
                item.setLabel(certifications.optJSONObject(i).optString("name", ""));
                item.setDetail(certifications.optJSONObject(i).optString("completed", ""));
                item.setStatus(certifications.optJSONObject(i).optString("url", ""));
                item.setTitle(certifications.optJSONObject(i).optString("by", ""));
                item.setPreferred(certifications.optJSONObject(i).optBoolean("expired", false));
                // The remark takes a link that depends on the section: courseUrl for types 1 and
                // 5, tpUrl for 2 and eventUrl for 3. Type 4 gets no remark; instead its download
                // url is made absolute.
                if (type == 1 || type == 5)                               // courses and external courses
                    item.setRemark(certifications.optJSONObject(i).optString("courseUrl", ""));
                else if (type == 2)                                // curricula
                    item.setRemark(certifications.optJSONObject(i).optString("tpUrl", ""));
                else if (type == 3)                                // events
                    item.setRemark(certifications.optJSONObject(i).optString("eventUrl", ""));
                else if (type == 4) {                              // externals
                    // set absolute path for external certs if relative
                    String url = item.getStatus();
                    // Example: "files/c.pdf" becomes mobileApiUrl followed by "files/c.pdf". A url
                    // starting with "http" is left as is, and so is an empty one, so empty still
                    // means nothing to download.
                    if (!url.startsWith("http") && !url.equalsIgnoreCase("")) {
                        item.setStatus(SchooxUtils.mobileApiUrl + url);
                    }
                }
                item.setValue(certifications.optJSONObject(i).optString("image", ""));

                group.getCertifications().add(item);
            }
        }

        return group;
    }

    public List<ProfileItem> getCertifications() {
        return certifications;
    }
    public boolean isPaging() {
        return paging;
    }

    public void setPaging(boolean paging) {
        this.paging = paging;
    }

    public void setShowType(boolean showType) {
        this.showType = showType;
    }
}
