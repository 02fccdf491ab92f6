/*
 * A Serializable bean of profile entry strings plus a preferred flag, read and written only
 * through its accessors.
 */
package core.schoox.profile;

import java.io.Serializable;

public class ProfileItem implements Serializable {

    private String key;
    private String label;
    private String value;
    private String type;
    private String status;
    private String title;
    private String detail;
    private String note;
    private String remark;
    /**
     * Defaults to false until setPreferred is called.
     */
    private boolean preferred;

    /**
     * Collapses each run of whitespace, including tabs and line breaks, into one space, so 'A \n\t
     * B' becomes 'A B'. Leading and trailing runs become a single space instead of being trimmed.
     * title must be set first, since the call is made on it directly.
     */
    public String getCleanTitle() {
        return title.replaceAll("\\s+", " ");
    }

    public String getDetail() {
        return detail;
    }

    public String getNote() {
        return note;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return key;
    }

    public String getStatus() {
        return status;
    }

    public boolean isPreferred() {
        return preferred;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPreferred(boolean preferred) {
        this.preferred = preferred;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
