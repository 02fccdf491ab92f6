/*
 * Holds one lesson step's data as plain fields with getters and setters, on top of the step data
 * that StepItem keeps. Some accessors bridge to StepItem: the lock state comes from progress2, the
 * progress value passes through StepItem's progress, and setVisible writes the selected field. The
 * price is stored raw and formatted only when asked for. The two flag setters at the end write
 * fields that nothing else here reads.
 */
package core.schoox.course_card;

import core.schoox.utils.FormatUtils;

import java.util.ArrayList;

public class LessonDetails extends StepItem {

    private boolean visibleFlag;
    private boolean lockedFlag;
    private long lectureId;
    private long offlineKey;
    private int pageCount;
    private int supplementalCount;
    private boolean downloadable;
    private boolean offlineEnabled;
    private String url;
    private String fileName;
    private int progress2;
    private int sortOrder;
    private int attempts;
    private int lessonCount;
    private int score;
    private int totalQuestions;
    private String subtitle2;
    private String label;
    private String code;
    private String message;
    private String category;
    private double price;
    private boolean visible3;
    private boolean locked3;
    private boolean hidden;
    private boolean finished;
    private boolean selected;
    private boolean enabled2;
    private String iconUrl2;
    private String startDate;
    private String thumbnailUrl;
    private String videoUrl;
    private String statusText;
    private String name;
    private String attachmentUrl;
    private ArrayList<CourseResource> items;
    private float rating;

    /**
     * The lesson's code string, returned unchanged by getCode.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Feeds isLocked below; for example, 100 makes the lesson count as locked, while 99 does not.
     */
    public void setProgress2(int progress2) {
        this.progress2 = progress2;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getMessage() {
        return message;
    }

    public float getRating() {
        return rating;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setEnabled2(boolean enabled2) {
        this.enabled2 = enabled2;
    }

    public int getTotalQuestions() {
        return totalQuestions;
    }

    /**
     * Keeps the given list itself, so changes the caller makes to that list later show up through
     * getItems.
     */
    public void setItems(ArrayList<CourseResource> items) {
        this.items = items;
    }

    public int getScore() {
        return score;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCategory() {
        return category;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getIconUrl2() {
        return iconUrl2;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public int getLessonCount() {
        return lessonCount;
    }

    public String getStatusText() {
        return statusText;
    }

    public int getAttempts() {
        return attempts;
    }

    public String getCode() {
        return code;
    }

    public int getProgress2() {
        return progress2;
    }

    public String getSubtitle2() {
        return subtitle2;
    }

    public void setSubtitle2(String subtitle2) {
        this.subtitle2 = subtitle2;
    }

    /**
     * Formats the stored price on each call, through FormatUtils.formatPrice; the raw value stays
     * available from getPrice.
     */
    public String getFormattedPrice() {
        return FormatUtils.formatPrice(price);
    }

    public ArrayList<CourseResource> getItems() {
        return items;
    }

    public double getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * Reads the field set by setVisible3, not the one that setVisible writes.
     */
    public boolean isVisible() {
        return visible3;
    }

    /**
     * Separate from isLocked: this returns only what setLocked3 stored.
     */
    public boolean isLocked3() {
        return locked3;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Returns the field that setVisible writes.
     */
    public boolean isSelected() {
        return selected;
    }

    public boolean isEnabled2() {
        return enabled2;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    // Counts as locked once progress goes above 99
    @Override
    public boolean isLocked() {
        return progress2 > 99;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setLocked3(boolean locked3) {
        this.locked3 = locked3;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setTotalQuestions(int totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public void setVisible3(boolean visible3) {
        this.visible3 = visible3;
    }

    public void setIconUrl2(String iconUrl2) {
        this.iconUrl2 = iconUrl2;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setLessonCount(int lessonCount) {
        this.lessonCount = lessonCount;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Stores the value in the selected field, so isSelected returns it and isVisible does not.
     */
    @Override
    public void setVisible(boolean visible2) {
        this.selected = visible2;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public long getLectureId() {
        return lectureId;
    }

    public void setLectureId(long lectureId) {
        this.lectureId = lectureId;
    }

    /** The key the lecture's offline copy is stored under. */
    public long getOfflineKey() {
        return offlineKey;
    }

    public void setOfflineKey(long offlineKey) {
        this.offlineKey = offlineKey;
    }

    /** The user's progress in the lecture, in percent. */
    public int getProgressValue() {
        // Backed by StepItem's progress, the same value that setProgressValue writes.
        return getProgress();
    }

    /** Stores the progress, any fractional part dropped. */
    public void setProgressValue(double progressValue) {
        // The cast cuts toward zero; for example, 42.9 is stored as 42.
        setProgress((int) progressValue);
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Number of supplemental resources, set as a plain count.
     */
    public int getSupplementalCount() {
        return supplementalCount;
    }

    public void setSupplementalCount(int supplementalCount) {
        this.supplementalCount = supplementalCount;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public boolean isOfflineEnabled() {
        return offlineEnabled;
    }

    public void setOfflineEnabled(boolean offlineEnabled) {
        this.offlineEnabled = offlineEnabled;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setVisibleFlag(boolean visibleFlag) {
        this.visibleFlag = visibleFlag;
    }

    public void setLockedFlag(boolean lockedFlag) {
        this.lockedFlag = lockedFlag;
    }
}
