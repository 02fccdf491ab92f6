/*
 * Parses an exam list response object into a counter, a load-more flag and ExamItem entries.
 */
package core.schoox.dashboard.employees.exam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExamListResponse {
	private int counter;
	private boolean loadMore;
	private List<ExamItem> exams;

	/**
	 * Starts with an empty exam list, so a response without an exams key still gives a non-null
	 * list.
	 */
	public ExamListResponse()
	{
		this.exams = new ArrayList<ExamItem>();
	}


	/**
	 * Returns null for null or malformed input. Each key present is copied, and the exams array
	 * goes through ExamItem.parseList, which handles its own parse errors.
	 */
	public static ExamListResponse parse(String json) {
		ExamListResponse examListResponse = new ExamListResponse();
		if (json == null) {
			return null;
		}
		try {
			JSONObject jsonObj = new JSONObject(json);

			if (jsonObj.has("counter")) {
				examListResponse.setCounter(jsonObj.optInt("counter"));
			}
			if (jsonObj.has("loadMore")) {
				examListResponse.setLoadMore(jsonObj.optBoolean("loadMore"));
			}
			if (jsonObj.has("exams")) {
				examListResponse.setExams(ExamItem.parseList(jsonObj.get("exams").toString()));
			}
			return examListResponse;
		} catch (Exception e) {}
		return null;
	}

	public List<ExamItem> getExams() {
		return exams;
	}

	public boolean isLoadMore() {
		return loadMore;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	public void setExams(List<ExamItem> exams) {
		this.exams = exams;
	}

	public void setLoadMore(boolean loadMore) {
		this.loadMore = loadMore;
	}
}
