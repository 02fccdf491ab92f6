/*
 * A skill or job entry that adds system and inactive flags to the parent item; hashCode covers all
 * five values and serves as row identity when lists are diffed.
 */
package core.schoox.skillsAndJobsPerformance;

import java.util.Objects;

public class PerformanceItem extends core.schoox.skillsUserPerformance.PerformanceItem {
    public final boolean inactive;
    public final boolean system;

    public PerformanceItem(int id, String name, boolean system, boolean inactive, boolean isJob) {
        super(id, name, -1, isJob, true);
        this.system = system;
        this.inactive = inactive;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, system, inactive, isJob);
    }
}
