/*
 * Value object for one uploaded file, built from a server JSON response. parse takes the first
 * element of the "src" array and copies its file fields, tagging the result with the caller's
 * owner id as sourceId.
 */
package core.schoox.assignments;

import org.json.JSONArray;
import org.json.JSONObject;

public class Attachment {
    private String filename, filepath, original, size, thumb;
    private long sourceId;

    /**
     * Null input or unparsable JSON gives null. A missing "src", a "src" that is not an array, or
     * a first element that is not an object gives an Attachment carrying only sourceId, with every
     * string field null.
     */
    public static Attachment parse(String js, long ownerId) {
        if(js == null){
            return null;
        }
        Attachment attachment = new Attachment();
        attachment.setSourceId(ownerId);
        try {
            JSONObject jsonObject = new JSONObject(js);
            if(!jsonObject.has("src") || jsonObject.optJSONArray("src") == null){
                return attachment;
            }
            JSONArray arr = jsonObject.optJSONArray("src");
            JSONObject entry = arr.optJSONObject(0);
            if(entry == null){
                return attachment;
            }
            // Each field is copied only when its key exists, so absent keys leave the field null
            // rather than "".
            if(entry.has("filepath")){
                attachment.setFilepath(entry.optString("filepath", ""));
            }
            if(entry.has("filename")){
                attachment.setFilename(entry.optString("filename", ""));
            }
            if(entry.has("original")){
                attachment.setOriginal(entry.optString("original", ""));
            }
            if(entry.has("size")){
                attachment.setSize(entry.optString("size", "0"));
            }
            if(entry.has("thumb")){
                attachment.setThumb(entry.optString("thumb", ""));
            }

            return attachment;
        }catch (Exception e){
            return null;
        }

    }

    public long getSourceId() {
        return sourceId;
    }

    public String getFilename() {
        return filename;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getOriginal() {
        return original;
    }

    public String getSize() {
        return size;
    }

    public String getThumb() {
        return thumb;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }
}
