/*
 * Holds the saved answers that PollInfo carries; PollPagerAdapter looks answers up in it by
 * question id.
 */
package core.schoox.polls;

import java.io.Serializable;
import java.util.ArrayList;

public class PollAnswerList implements Serializable {

    private ArrayList<PollAnswer> answers;

    /**
     * Creates the list on first use, removes the first entry with the same id, then appends, so a
     * replaced answer moves to the end: [a1, a2] plus a new a1 gives [a2, a1].
     */
    void upsertAnswer(PollAnswer answer) {
        if(answers == null) {
            this.setAnswers(new ArrayList<PollAnswer>());
        }

        for(int i=0; i<answers.size(); i++) {
            if(answers.get(i).getId() == answer.getId()) {
                this.answers.remove(i);
                break;
            }
        }

        answers.add(answer);
    }

    public ArrayList<PollAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<PollAnswer> answers) {
        this.answers = answers;
    }
}
