package core.schoox.job_training;

import java.io.Serializable;

/**
 * A member's standing in one kind of performance: the rank (the text "-1" when not ranked), the
 * title shown for that rank and the average score (the text "-1" when there is none).
 */
public class ScoreLabel implements Serializable {
	private String rank;
	private String rankTitle;
	private String averageScore;

	public ScoreLabel(String rank, String rankTitle, String averageScore) {
		this.rank = rank;
		this.rankTitle = rankTitle;
		this.averageScore = averageScore;
	}

	public String getRank() {
		return rank;
	}

	public String getRankTitle() {
		return rankTitle;
	}

	public String getAverageScore() {
		return averageScore;
	}
}
