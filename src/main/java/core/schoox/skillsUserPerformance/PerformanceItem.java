/*
 * Value object for one skill or job row: id, display name, score (-1 when no value was given),
 * whether it is a job, and the shared rating-type flag.
 */
package core.schoox.skillsUserPerformance;

import java.io.Serializable;
import java.util.Arrays;

public class PerformanceItem implements Serializable {

    public final int id;
    public final String name;
    public final int score;
    public final boolean isJob;
    public final boolean isRatingType;

    public PerformanceItem(int id, String name, int score, boolean isJob, boolean isRatingType) {
        this.id = id;
        this.name = name;
        this.score = score;
        this.isJob = isJob;
        this.isRatingType = isRatingType;
    }

    @Override
    public int hashCode() {
        // Combines all five fields in a fixed order; the int and boolean fields are boxed into the
        // array.
        return Arrays.hashCode(new Object[]{id, name, score, isJob, isRatingType});
    }
}
