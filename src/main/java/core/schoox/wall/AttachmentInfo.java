/*
 * Holds one attachment's name, URL, type, id, thumbnail, file list and checksum as a Serializable
 * bean, so it can be written with Java serialization. Id and checksum have setters only, so
 * nothing in this class reads them back. The file list is stored and returned as the same list
 * object it was given.
 */
package core.schoox.wall;

import java.io.Serializable;
import java.util.ArrayList;

public class AttachmentInfo implements Serializable {
    
    private String name;
    private String url;
    private String type;
    private String id;  
    private String thumbnail;
    private ArrayList<String> files;
    
    private String checksum;
    
    public String getUrl() {
    
        return url;
    }
    public String getType() {
    
        return type;
    }
    public ArrayList<String> getFiles() {
    
        return files;
    }
    public String getThumbnail() {
    
        return thumbnail;
    }
    public String getName() {
    
        return name;
    }
    
    public void setChecksum(String checksum) {
    
        this.checksum = checksum;
    }
    
    public void setUrl(String url) {
    
        this.url = url;
    }
    public void setId(String id) {
    
        this.id = id;
    }
    public void setType(String type) {
    
        this.type = type;
    }
    public void setFiles(ArrayList<String> files) {
    
        this.files = files;
    }
    public void setThumbnail(String thumbnail) {
    
        this.thumbnail = thumbnail;
    }
    public void setName(String name) {
    
        this.name = name;
    }

}
