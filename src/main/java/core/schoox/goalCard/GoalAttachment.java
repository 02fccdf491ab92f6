package core.schoox.goalCard;

import java.io.Serializable;

import org.json.JSONObject;

import core.schoox.utils.SchooxUtils;

/**
 * Represents an attachment returned for a goal with its metadata.
 */
public class GoalAttachment implements Serializable {
	/**
	 * Parses an attachment JSON payload.
	 */
	public static GoalAttachment parse(String JSONstring) {
		try {
			GoalAttachment goalAttachment = new GoalAttachment();

			JSONObject json = new JSONObject(JSONstring);
			// Any missing field gets its default instead of failing. Only JSON that cannot be
			// parsed returns null.
			goalAttachment.setSrc(json.optString("src", ""));
			goalAttachment.setSourceId(json.optLong("sourceId", 0l));
			goalAttachment.setFile(json.optString("file", ""));
			goalAttachment.setSource(json.optString("source", ""));
			goalAttachment.setCrop(json.optBoolean("crop", false));

			return goalAttachment;
		} catch (Exception e) {
			SchooxUtils.logError(e);
			return null;
		}
	}
	private String src;
	private long sourceId;

	private String file;

	private String source;

	private boolean crop;

	public String getSrc() {
		return src;
	}

	/**
	 * Sets whether the attachment should be cropped.
	 */
	public void setCrop(boolean crop) {
		this.crop = crop;
	}

	/**
	 * Sets the file value.
	 */
	public void setFile(String file) {
		this.file = file;
	}

	/**
	 * Sets the source value.
	 */
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Sets the source id.
	 */
	public void setSourceId(long sourceId) {
		this.sourceId = sourceId;
	}

	/**
	 * Sets the attachment src.
	 */
	public void setSrc(String src) {
		this.src = src;
	}

    public String getUrl() {
        return getSrc();
    }
}
