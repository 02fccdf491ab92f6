/*
 * Pairs a ComplianceSummary with its GeneralStats for one delivery to the dashboard fragment; the
 * complete flag decides whether the fragment rebuilds its unit list.
 */
package core.schoox.dashboard.compliance;

import java.io.Serializable;

public class ComplianceResult implements Serializable {
    private ComplianceSummary summary;
    private GeneralStats stats;
    private boolean complete;

    public ComplianceResult(ComplianceSummary summary, GeneralStats stats, boolean complete) {
        this.summary = summary;
        this.stats = stats;
        this.complete = complete;
    }

    public ComplianceSummary getSummary() {
        return summary;
    }

    public GeneralStats getStats() {
        return stats;
    }

    public boolean isComplete() {
        return complete;
    }
}
