/*
 * Shows the end-of-poll screen, with a bounce animation, a message and one main button. The
 * reviewMode argument switches between two variants: "unanswered questions" with a Review button,
 * or "all answered" with a Submit button and a review link. Submit disables the button and calls
 * onPollClosed on the host, and the host can re-enable it later through resetSubmitButton. The
 * review link and the review-mode button both call onResultsRefresh.
 */
package core.schoox.polls;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import core.schoox.AnimationIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

public class PollSubmitFragment extends Fragment {

    private PollDetailFragment.PollFragmentListener listener;
    private boolean reviewMode;
    private Button submitButton;

    /**
     * Re-enables the submit button after a submit click disabled it. It uses the button found in
     * onCreateView, so calling it before the view exists throws a NullPointerException.
     */
    public void resetSubmitButton() {
        submitButton.setBackgroundResource(DrawableIds.submitButtonEnabled);
        submitButton.setEnabled(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PollDetailFragment.PollFragmentListener) {
            listener = (PollDetailFragment.PollFragmentListener)context;
        }
        else if (getParentFragment() instanceof PollDetailFragment.PollFragmentListener) {
            listener = (PollDetailFragment.PollFragmentListener)getParentFragment();
        }
        else {
            throw new RuntimeException(context.toString() + " must implement FragmentPollListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments reviewMode stays false, and the submit variant is shown.
            reviewMode = getArguments().getBoolean("reviewMode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentPollSubmit, null);

        RelativeLayout wrapper = (RelativeLayout) view.findViewById(ViewIds.submitWrapper);
        // Setting a null listener still marks the wrapper clickable, so taps on it are consumed
        // instead of reaching views behind it.
        wrapper.setOnClickListener(null);

        // animation
        LinearLayout successWrapper = (LinearLayout) view.findViewById(ViewIds.successWrapper);
        Animation animBounce = AnimationUtils.loadAnimation(getActivity(), AnimationIds.bounce);
        successWrapper.startAnimation(animBounce);

        // submit title
        TextView submitTitle = (TextView) view.findViewById(ViewIds.submitTitle);
        submitTitle.setText(SchooxUtils.translate("Thank you!"));

        // submit message
        TextView submitMessage = (TextView) view.findViewById(ViewIds.submitMessage);
        submitMessage.setTypeface(SchooxUtils.typeface);
        // Review mode tells the user some questions are unanswered; otherwise the message invites
        // submission.
        submitMessage.setText(SchooxUtils.translate(reviewMode?"You have left unanswered questions. Please revise your answers":"You have answered all questions. Please proceed and submit your answers"));

        // review link
        TextView reviewMessage = (TextView) view.findViewById(ViewIds.reviewAnswersLink);
        reviewMessage.setTypeface(SchooxUtils.typeface);
        reviewMessage.setText(SchooxUtils.translate("Review answers"));
        // The link is hidden in review mode, where the main button already triggers the same
        // refresh.
        reviewMessage.setVisibility(reviewMode?View.GONE:View.VISIBLE);
        reviewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PollDetailFragment.PollFragmentListener parentListener = listener;
                parentListener.onResultsRefresh();
            }
        });

        // button
        submitButton = (Button) view.findViewById(ViewIds.submitButton);
        submitButton.setTypeface(SchooxUtils.typeface);
        submitButton.setText(SchooxUtils.translate(reviewMode?"Review":"Submit"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PollDetailFragment.PollFragmentListener parentListener = listener;
                // Disabling the button before closing the poll blocks repeat submits until
                // resetSubmitButton runs.
                if (!reviewMode) {
                    submitButton.setBackgroundResource(DrawableIds.submitButtonDisabled);
                    submitButton.setEnabled(false);
                    parentListener.onPollClosed();
                }
                else {
                    parentListener.onResultsRefresh();
                }
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference, so a click arriving after detach would find listener null.
        listener = null;
    }
}
