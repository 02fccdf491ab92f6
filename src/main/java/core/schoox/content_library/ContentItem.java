/*
 * Holds one library item as a Serializable, Cloneable bean: ids, title, description, image, url,
 * permanent link, several boolean flags and its category list. It has only accessors, addCategory
 * and clone.
 */
package core.schoox.content_library;

import java.io.Serializable;
import java.util.ArrayList;

public class ContentItem implements Serializable, Cloneable {
    private int id, academyId;
    private String description, image, title, url, permanentLink;
    private boolean shared, isPublic, downloadable, enabled, hidden;
    private ArrayList<Category> categories;

    /**
     * The category list and description start non-null; title, image, url and permanentLink stay
     * null until set.
     */
    public ContentItem() {
        categories = new ArrayList<>();
        description = "";
    }

    /**
     * Stores the given list reference itself, null included; addCategory then rebuilds a list if
     * it finds null.
     */
    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPermanentLink(String permanentLink) {
        this.permanentLink = permanentLink;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Recreates the list when null so adding works after setCategories(null).
     */
    public void addCategory(Category category) {
        if (categories == null) {
            categories = new ArrayList<>();
        }

        categories.add(category);
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getAcademyId() {
        return academyId;
    }

    public String getUrl() {
        return url;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getPermanentLink() {
        return permanentLink;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public boolean isShared() {
        return shared;
    }

    public void setAcademyId(int academyId) {
        this.academyId = academyId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
