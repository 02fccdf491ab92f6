/*
 * Pages through PollInfo's questions, creating one PollQuestionFragment per question, and hands
 * each fragment the position of the saved answer for that question along with the question count
 * and page index.
 */
package core.schoox.polls;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Pager adapter that creates one question fragment per poll question.
 */
class PollPagerAdapter extends FragmentStatePagerAdapter {

    private PollInfo pollInfo;

    PollPagerAdapter(FragmentManager fm, PollInfo pollInfo) {
        super(fm);
        this.pollInfo = pollInfo;
    }

    @Override
    public int getCount() {
        return pollInfo.getQuestions().size();
    }

    @Override
    public Fragment getItem(int position) {
        int pos = -1;
        // Answers are matched to the question by id; pos stays -1 when the question has no saved
        // answer.
        int index = findAnswerIndex(pollInfo.getQuestions().get(position).getId());
        if(index != -1) {
            pos = pollInfo.getAnswers().getAnswers().get(index).getPosition();
        }

        return PollQuestionFragment.newInstance(pollInfo.getQuestions().get(position), pos,
                pollInfo.getQuestions().size(), position);
    }

    /**
     * Linear scan that returns the first matching index, or -1 when PollInfo has no answer list or
     * when no answer matches.
     */
    private int findAnswerIndex(int questionId) {
        if(pollInfo.getAnswers() == null) {
            return -1;
        }

        for (int i = 0; i < pollInfo.getAnswers().getAnswers().size(); i++) {
            if (pollInfo.getAnswers().getAnswers().get(i).getId() == questionId) {
                return i;
            }
        }
        return -1;
    }
}
