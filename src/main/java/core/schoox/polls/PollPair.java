/*
 * Pairs a poll's dropdown summary with its poll data so both travel as one LiveData value.
 */
package core.schoox.polls;

import java.io.Serializable;

public class PollPair implements Serializable {
	public Poll getPoll() {
		return poll;
	}

	public PollDropdowns getStats() {
		return stats;
	}

	private Poll poll;
	private PollDropdowns stats;

	public PollPair(PollDropdowns stats, Poll poll) {
		this.poll = poll;
		this.stats = stats;
	}
}
