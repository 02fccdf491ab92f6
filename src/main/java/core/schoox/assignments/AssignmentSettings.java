/*
 * Turns a JSON settings payload into a serializable bean of display texts and feature flags for an
 * assignment screen. parse reads the "extraData" object for texts and top-level flags, then its
 * nested "blocks" object for per-feature flags and the names of non-expired future rules. The
 * getters then expose the result. A failure while reading "blocks" keeps whatever was already set
 * and still returns the object, while a failure on the outer JSON or a missing "extraData" makes
 * parse return null.
 */
package core.schoox.assignments;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssignmentSettings implements Serializable{
    /**
     * Filled by parse through optString with "" as the fallback, so a key missing from extraData
     * yields an empty string rather than null.
     */
    private String assignParam,
            individualText,
            advancedText,
            assignedText,
            buttonText,
            academyType,
            assignButton;

    /**
     * Java defaults these to false, and a flag stays false whenever its key or its whole block is
     * absent from the JSON.
     */
    private boolean showAttachment,
            showGroupsAssignment,
            showStudentsFilter,
            dueDateShow,
            messageShow,
            excludeCompleted,
            unassign,
            futureDateActive,
            includePrerequisites,
            highPriority,
            asMessage;

    /**
     * Stays null unless blocks.init holds a "futureRules" array that is read to the end; an empty
     * array, or one whose entries are all expired, gives an empty list instead.
     */
    private ArrayList<String> futureRules;


    /**
     * Returns null (after logging) when the text is not a JSON object or has no "extraData"
     * object, since getJSONObject throws in that case. Otherwise it returns an instance even if
     * block parsing fails part way.
     */
    public static AssignmentSettings parse(String json) {
        try {
            AssignmentSettings assignmentSettings = new AssignmentSettings();
            JSONObject raw = new JSONObject(json);
            JSONObject extra = raw.getJSONObject("extraData");
            assignmentSettings.setAssignedText(extra.optString("assignedText", ""));
            assignmentSettings.setButtonText(extra.optString("buttonText", ""));
            assignmentSettings.setAssignButton(extra.optString("assignButton", ""));
            assignmentSettings.setAssignParam(extra.optString("assignParam", ""));
            assignmentSettings.setAcademyType(extra.optString("academyType", ""));
            assignmentSettings.setShowAttachment(extra.optBoolean("showAttachment", false));
            assignmentSettings.setIndividualText(extra.optString("individualText", ""));
            assignmentSettings.setAdvancedText(extra.optString("advancedText", ""));
            assignmentSettings.setShowGroupsAssignment(extra.optBoolean("showGroupsAssignment", false));
            assignmentSettings.setShowStudentsFilter(extra.optBoolean("showStudentsFilter", false));

            // Any exception in here, such as a missing "blocks" object or a block that is not an
            // object, is logged and swallowed. Flags assigned before the failure keep their
            // values, later ones stay false, and the texts from extraData are kept.
            try {
                JSONObject blocks = extra.getJSONObject("blocks");
                if(blocks.has("dueDate")) {
                    // Most blocks are read from their "show" key; future_date, highPriority and
                    // asMessage read "active" instead.
                    assignmentSettings.setDueDateShow(blocks.getJSONObject("dueDate").optBoolean("show", false));
                }
                if(blocks.has("future_date")) {
                    assignmentSettings.setFutureDateActive(blocks.getJSONObject("future_date").optBoolean("active", false));
                }
                if(blocks.has("message")) {
                    assignmentSettings.setMessageShow(blocks.getJSONObject("message").optBoolean("show", false));
                }
                if(blocks.has("excludeCompleted")) {
                    assignmentSettings.setExcludeCompleted(blocks.getJSONObject("excludeCompleted").optBoolean("show", false));
                }
                // The unassign flag lives inside the dueDate block as its own object, so both
                // levels must exist before it is read.
                if(blocks.has("dueDate") && blocks.getJSONObject("dueDate").has("unassign")) {
                    assignmentSettings.setUnassign(blocks.getJSONObject("dueDate").getJSONObject("unassign").optBoolean("show", false));
                }
                if(blocks.has("includePrerequisites")) {
                    assignmentSettings.setIncludePrerequisites(blocks.getJSONObject("includePrerequisites").optBoolean("show", false));
                }
                if(blocks.has("highPriority")) {
                    assignmentSettings.setHighPriority(blocks.getJSONObject("highPriority").optBoolean("active", false));
                }
                if(blocks.has("asMessage")) {
                    assignmentSettings.setAsMessage(blocks.getJSONObject("asMessage").optBoolean("active", false));
                }
                if(blocks.has("init")) {
                    // optJSONArray gives null when "futureRules" is missing or not an array, which
                    // leaves futureRules null.
                    JSONArray futureRules = blocks.getJSONObject("init").optJSONArray("futureRules");
                    ArrayList<String> rules = new ArrayList<>();
                    if(futureRules != null) {
                        for (int i = 0; i < futureRules.length(); i++) {
                            // getBoolean and getString throw when an entry lacks "expired" or
                            // "name", which jumps to the inner catch before setFutureRules runs.
                            // Example: [{name:"A",expired:false},{name:"B",expired:true}] yields
                            // ["A"].
                            if(!futureRules.getJSONObject(i).getBoolean("expired")) {
                                rules.add(futureRules.getJSONObject(i).getString("name"));
                            }
                        }
                        // Assigned only after the whole array has been read, so a partly read list
                        // is never stored.
                        assignmentSettings.setFutureRules(rules);
                    }
                }

            }catch (Exception e){
                SchooxUtils.logError(e);
            }
            // Reached even when the inner catch fired, so callers get the extraData texts with
            // default flags.
            return assignmentSettings;
        }catch (Exception e) {
            SchooxUtils.logError(e);
            return null;
        }
    }


    public void setFutureDateActive(boolean futureDateActive) {
        this.futureDateActive = futureDateActive;
    }

    public void setFutureRules(ArrayList<String> futureRules) {
        this.futureRules = futureRules;
    }

    public void setHighPriority(boolean highPriority) {
        this.highPriority = highPriority;
    }

    public void setIncludePrerequisites(boolean includePrerequisites) {
        this.includePrerequisites = includePrerequisites;
    }

    public void setIndividualText(String individualText) {
        this.individualText = individualText;
    }

    public void setMessageShow(boolean messageShow) {
        this.messageShow = messageShow;
    }

    public void setShowAttachment(boolean showAttachment) {
        this.showAttachment = showAttachment;
    }

    public void setShowGroupsAssignment(boolean showGroupsAssignment) {
        this.showGroupsAssignment = showGroupsAssignment;
    }

    public void setShowStudentsFilter(boolean showStudentsFilter) {
        this.showStudentsFilter = showStudentsFilter;
    }

    public void setUnassign(boolean unassign) {
        this.unassign = unassign;
    }

    /**
     * Null when parse found no "init" block or no futureRules array, so callers must check before
     * iterating.
     */
    public ArrayList<String> getFutureRules() {
        return futureRules;
    }

    public boolean getAsMessage() {
        return asMessage;
    }

    public boolean getDueDateShow() {
        return dueDateShow;
    }

    public boolean getExcludeCompleted() {
        return excludeCompleted;
    }

    public boolean getFutureDateActive() {
        return futureDateActive;
    }

    public boolean getHighPriority() {
        return highPriority;
    }

    public boolean getIncludePrerequisites() {
        return includePrerequisites;
    }

    public boolean getMessageShow() {
        return messageShow;
    }

    public boolean getShowAttachment() {
        return showAttachment;
    }

    public boolean getShowStudentsFilter() {
        return showStudentsFilter;
    }

    /**
     * Reflects blocks.dueDate.unassign.show, not a top-level block.
     */
    public boolean getUnassign() {
        return unassign;
    }

    public void setAcademyType(String academyType) {
        this.academyType = academyType;
    }

    public void setAdvancedText(String advancedText) {
        this.advancedText = advancedText;
    }

    public void setAsMessage(boolean asMessage) {
        this.asMessage = asMessage;
    }

    public void setAssignButton(String assignButton) {
        this.assignButton = assignButton;
    }

    public void setAssignParam(String assignParam) {
        this.assignParam = assignParam;
    }

    public void setAssignedText(String assignedText) {
        this.assignedText = assignedText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setDueDateShow(boolean dueDateShow) {
        this.dueDateShow = dueDateShow;
    }

    public void setExcludeCompleted(boolean excludeCompleted) {
        this.excludeCompleted = excludeCompleted;
    }
}
