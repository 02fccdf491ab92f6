/*
 * Wraps a single string set at construction; the no-argument constructor leaves it null.
 */
package core.schoox.job_training_new;

public class TextHolder {
    private String text;
    public TextHolder(String t)
        {
            text = t;
        }

    public TextHolder(){};

    public String getText() {
        return text;
    }
}
