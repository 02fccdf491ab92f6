/*
 * Serializable lesson record whose numbers and texts are filled through setters and read back
 * through getters. id and level start at -1, so an object never given them reports -1 instead of
 * 0. The other ints start at 0, the strings at null, and completed at false.
 */
package core.schoox.profile;

import java.io.Serializable;

public class LessonData implements Serializable {
    /**
     * Only id and level start at -1. duration, progress, position, rank, score and count start at
     * 0.
     */
    private int id=-1,duration,level=-1,progress,position,rank,score,count;

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * title, description and url stay null until set.
     */
    private String title,description,url;

    public int getLevel() {
        return level;
    }

    public int getScore() {
        return score;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public int getProgress() {
        return progress;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * imageUrl is stored apart from url, and each has its own setter.
     */
    private String imageUrl;
    public int getDuration() {
        return duration;
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * completed is stored on its own and is not derived from progress.
     */
    private boolean completed;

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
