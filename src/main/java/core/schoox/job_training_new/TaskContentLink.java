/*
 * Pairs a title with a ContentElementData item; it has only a no-argument constructor and plain
 * accessors, with no JSON parsing of its own.
 */
package core.schoox.job_training_new;

import core.schoox.content_library.ContentElementData;

import java.io.Serializable;

public class TaskContentLink implements Serializable {

    private String title;
    private ContentElementData content;

    public TaskContentLink() {
    }

    public String getTitle() {
        return title;
    }

    public ContentElementData getContent() {
        return content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(ContentElementData content) {
        this.content = content;
    }


}
