/*
 * Answer item carrying a title, a description and optional image and video URLs. Both URLs start
 * null until set, so an item may carry either, both or neither; the accessors store and return
 * values without checks.
 */
package core.schoox.exams;

public class MediaOption extends ExamItem {
    private String title;
    private String description;
    private String imageUrl = null;
    private String videoUrl = null;

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }



}
