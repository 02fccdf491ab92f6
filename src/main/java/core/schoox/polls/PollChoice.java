package core.schoox.polls;

import java.io.Serializable;

/**
 * Holds the model object for a Poll Choice:
 * id, text, subtitle
 */
public class PollChoice implements Serializable {

    private int id;
    private String text;
    private String subtitle;

    public int getId() {
        return id;
    }

    public String getText() { return text; }

    public void setId(int id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
