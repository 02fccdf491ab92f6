/*
 * Wraps one page of members and its more flag, read from the data.list object of a response. A
 * missing more key leaves hasMore false, and a missing data key keeps the constructor's empty
 * list. A missing data or list object, or any other error, returns null.
 */
package core.schoox.dashboard.employees.vignette;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VignetteMembersPage {
	private boolean hasMore;
	private List<VignetteMember> members;

	public VignetteMembersPage() {
		members = new ArrayList<VignetteMember>();
	}

	public List<VignetteMember> getMembers() {
		return members;
	}

	public boolean hasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void setMembers(List<VignetteMember> members) {
		this.members = members;
	}


	public static VignetteMembersPage parse(String result) {
		VignetteMembersPage page = new VignetteMembersPage();
		if (result == null)
			return null;

		try {
			JSONObject jCMD = new JSONObject(result);

			JSONObject data = jCMD.getJSONObject("data");
			data = data.getJSONObject("list");

			if (data.has("more")) {
				page.setHasMore(data.optBoolean("more"));
			}

			if (data.has("data")) page.setMembers(VignetteMember.parseList(data.get("data").toString()));

			return page;
		} catch (Exception e) {
			return null;
		}
	}
}
