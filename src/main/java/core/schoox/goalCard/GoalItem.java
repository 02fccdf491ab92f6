package core.schoox.goalCard;

import java.io.Serializable;

import org.json.JSONObject;

import core.schoox.utils.SchooxUtils;

/**
 * Represents a user goal, including title/description/dates and permissions.
 */
public class GoalItem implements Serializable {
	/**
	 * Parses a goal item JSON object.
	 */
	public static GoalItem parse(JSONObject json) {
		// Every field uses an opt method with a default, so a missing key gives "", 0 or false.
		// Nothing here is expected to throw, but any error still returns null.
		try {
			GoalItem goalItem = new GoalItem();

			goalItem.setId(json.optString("id", ""));
			goalItem.setGoalId(json.optLong("goalId", 0l));
			goalItem.setTitle(json.optString("title", ""));
			goalItem.setDescription(json.optString("description", ""));
			goalItem.setDueDate(json.optString("dueDate", ""));
			// An empty value means the goal is pending. GoalCardAdapter also treats the text
			// "null" as pending.
			goalItem.setCompleted(json.optString("completed", ""));
			goalItem.setAcademyId(json.optString("academyId", ""));
			goalItem.setCanEdit(json.optBoolean("canEdit", false));
			goalItem.setCanSignOff(json.optBoolean("canSignOff", false));

			return goalItem;
		} catch (Exception e) {
			SchooxUtils.logError(e);
			return null;
		}
	}
	/**
	 * Completion value of the goal; empty while pending.
	 */
	private String completed;
	private String description;
	private String dueDate;
	private long goalId;

	private String id;
	private String title;

	private String academyId;

	private boolean canEdit;

	private boolean canSignOff;

	/**
	 * Returns the completion value (may be empty when pending).
	 */
	public String getCompleted() {
		return completed;
	}

	/**
	 * Returns the goal description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Returns the goal due date string.
	 */
	public String getDueDate() {
		return dueDate;
	}

	/**
	 * Returns the goal id.
	 */
	public long getGoalId() {
		return goalId;
	}

	/**
	 * Returns the list item id.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Returns the goal title.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Returns whether the current user can edit this goal.
	 */
	public boolean isCanEdit() {
		return canEdit;
	}

	/**
	 * Returns whether the current user can sign off (complete) this goal.
	 */
	public boolean isCanSignOff() {
		return canSignOff;
	}

	/**
	 * Sets the related academy id.
	 */
	public void setAcademyId(String academyId) {
		this.academyId = academyId;
	}

	/**
	 * Sets whether the current user can edit this goal.
	 */
	public void setCanEdit(boolean canEdit) {
		this.canEdit = canEdit;
	}

	/**
	 * Sets whether the current user can sign off this goal.
	 */
	public void setCanSignOff(boolean canSignOff) {
		this.canSignOff = canSignOff;
	}

	/**
	 * Sets the completion value.
	 */
	public void setCompleted(String completed) {
		this.completed = completed;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	/**
	 * Sets the goal id.
	 */
	public void setGoalId(long goalId) {
		this.goalId = goalId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

    /* The task form shows the task's due date as its start date and the completion date. */
    public String getStartDate() {
        return getDueDate();
    }

    public String getCompletionDate() {
        return getCompleted();
    }
}
