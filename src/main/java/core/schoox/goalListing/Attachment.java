/*
 * Models one attachment parsed from a JSON object by fromJson. Each field is read from a fixed
 * key, with "" or false as the default. The parse never sets selected or index, so callers set
 * them through their setters.
 */
package core.schoox.goalListing;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Attachment implements Serializable {


    private String attachedId;
    private String fileName;
    private String size;

    private String filePath;

    private String original;

    private boolean selected = false;
    private int index;
    private boolean canEdit;

    public Attachment() {
    }

    /**
     * A missing key only gives a default, so a JSON object without any of these keys still yields
     * an instance. Only an exception thrown inside the block stops the parse: it is logged and
     * null is returned, so callers must check for null.
     */
    public static Attachment fromJson(JSONObject jso) {
        Attachment type;
        try {
            type = new Attachment();
            type.setAttachedId(jso.optString("attachedId", ""));
            type.setFilePath(jso.optString("filepath", ""));
            type.setFileName(jso.optString("filename", ""));
            type.setOriginal(jso.optString("original", ""));
            type.setSize(jso.optString("size", ""));
            type.setCanEdit(jso.optBoolean("canEdit", false));
        } catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
        return type;
    }

    public String getAttachedId() {
        return attachedId;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Returns the value stored by setOriginal, which fromJson reads from the "original" key, not
     * the value passed to setFileName from "filename".
     */
    public String getFileName() {
        return original;
    }

    public int getIndex() {
        return index;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setAttachedId(String attachedId) {
        this.attachedId = attachedId;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
