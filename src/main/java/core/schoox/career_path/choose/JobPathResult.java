/*
 * Pairs loaded JobPathDetails with the list position it was requested for; null details signal a
 * failed load or parse.
 */
package core.schoox.career_path.choose;

import java.io.Serializable;

public class JobPathResult implements Serializable {

    private int position;
    private JobPathDetails details;

    public JobPathResult(int position, JobPathDetails details) {
        this.position = position;
        this.details = details;
    }

    public int getPosition() {
        return position;
    }

    public JobPathDetails getDetails() {
        return details;
    }
}
