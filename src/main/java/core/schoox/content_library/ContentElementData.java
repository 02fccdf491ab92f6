/*
 * Holds the display fields of one content-library item as a plain mutable bean. It stores text for
 * image URL, title, subtitle, date, language and description, integer ids and counters, a nullable
 * rating and an untyped payload. Each field is set and read through its own accessor, with no
 * validation or derived state, so callers decide what each value means.
 */
package core.schoox.content_library;

public class ContentElementData<T> {
    private String imageUrl, title, subtitle, date, language;
    /**
     * Primitive ints default to 0 until set, so an unset id, type or count reads as 0 rather than
     * as missing.
     */
    private int id,count, type, status, sortOrder, secondaryCount;
    /**
     * Boxed so an item can carry no rating: getRating returns null until setRating is called.
     */
    private Double rating;
    /**
     * Untyped attachment that getPayload returns as-is; callers must cast it back to whatever type
     * they stored.
     */
    private Object payload;
    private String descriptionText;

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }

    public Object getPayload() {
        return payload;
    }

    public int getCount() {
        return count;
    }

    public int getSecondaryCount() {
        return secondaryCount;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDate() {
        return date;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public Double getRating() {
        return rating;
    }
    public int getType() {
        return type;
    }

    public String getLanguage() {
        return language;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    /**
     * The file's extension, such as "png": an upload item keeps it in the description text.
     */
    public String getExtension() {
        // Returns the same field as getDescriptionText, so setDescriptionText also changes the
        // extension and the two can never differ.
        return descriptionText;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSecondaryCount(int secondaryCount) {
        this.secondaryCount = secondaryCount;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(int id) {
        this.id = id;
    }
    public void setStatus(int status) {
        this.status = status;
    }

    public void setRating(Double rating) {
        this.rating = rating;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
