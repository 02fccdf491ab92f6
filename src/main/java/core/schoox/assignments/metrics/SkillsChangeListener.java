/*
 * Callback that receives the whole current selection after each change.
 */
package core.schoox.assignments.metrics;

import java.util.ArrayList;

public interface SkillsChangeListener {
    void onSkillsChanged(ArrayList<MetricsItem> selected);
}
