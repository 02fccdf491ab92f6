/*
 * Holds the outcome of a follow request: whether the server reported success, plus the list
 * position that was passed in with the request.
 */
package core.schoox.career_path.preview_path;

import java.io.Serializable;

public class FollowResult implements Serializable {

	private boolean success;
	private int position;

	public FollowResult(boolean success, int position) {
		this.success = success;
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public boolean isSuccess() {
		return success;
	}
}
