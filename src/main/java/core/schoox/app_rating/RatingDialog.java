/*
 * Shows the rating question and routes its three answers: the first and third buttons store an
 * answer in the app's rating counter and report false or true to the host, and the second
 * postpones the prompt. The host activity receives these calls only when it implements
 * OnRatingDialogListener; it is picked up in onAttach and dropped in onDetach, so a click after
 * detaching reaches only the counter.
 */
package core.schoox.app_rating;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import core.schoox.binding.DialogButtonsBinding;
import core.schoox.utils.Application_Schoox;

/**
 * Asks whether the user enjoys the app. "Yes" and "No" answer the question (the host then opens
 * the store or the feedback form), "Later" postpones it. The host activity is the listener.
 */
public class RatingDialog extends DialogFragment {

    /**
     * RatingCounter looks for a fragment with this tag before showing the dialog, so a second copy
     * is not stacked over one already showing.
     */
    public static final String TAG = "appRatingDialog";

    public interface OnRatingDialogListener {
        void onRatingSelected(boolean userRatedApp);

        void onNotNowClicked();
    }

    private OnRatingDialogListener listener;

    public static RatingDialog newInstance() {
        return new RatingDialog();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that doesn't implement the interface leaves listener null; the buttons then
        // update the counter on their own.
        if (context instanceof OnRatingDialogListener) {
            listener = (OnRatingDialogListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        DialogButtonsBinding binding = androidx.databinding.DataBindingUtil.inflate(inflater, core.schoox.R.layout.dialog_app_rating, container, false);
        // The form's submit button belongs to the feedback step, which has its own screen.
        binding.fourthButton.setVisibility(View.GONE);
        binding.firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(false);
            }
        });
        binding.thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true);
            }
        });
        binding.secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the postponement is stored here directly, so "Later" still
                // delays the next prompt when no host handles it.
                if (listener != null) {
                    listener.onNotNowClicked();
                } else {
                    Application_Schoox.getInstance().getAppRating().postponeRating();
                }
                dismiss();
            }
        });
        return binding.getRoot();
    }

    private void answer(boolean userRatedApp) {
        // The answer is stored before the host is told, so the dialog is not offered again even
        // when no listener is attached.
        Application_Schoox.getInstance().getAppRating().setRated();
        if (listener != null) {
            listener.onRatingSelected(userRatedApp);
        }
        dismiss();
    }
}
