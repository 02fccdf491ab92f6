/*
 * Shows a dialog with one text box for posting a course review, replying to a review, or editing a
 * reply, chosen by the action string "post_review", "reply" or "edit_reply". newInstance puts the
 * action, the starting message and the review id in the arguments. onCreateDialog reads them back,
 * or reads the saved state after recreation, then binds the views and sets the titles and the
 * submit handler. Submit passes the text to the ActionListener found in onAttach: onReviewPosted
 * for a review, or onReplyUpdated with the review id for both reply actions.
 */
package core.schoox.course_card;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import core.schoox.IdsGroupV;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

public class CourseReviewDialog extends AppCompatDialogFragment {
    public static final String TAG = CourseReviewDialog.class.getSimpleName();

    private TextView      titleView;
    private EditText      messageInput;
    private Button        submitButton;
    private LinearLayout  closeLayout;
    private TextView      cancelView;

    /**
     * Set in onCreateDialog and saved in onSaveInstanceState. message is the starting text and is
     * not updated as the user types.
     */
    private String action;
    private long   reviewId;
    private String message;

    private ActionListener listener;

    public static CourseReviewDialog newInstance(String action, String message, long reviewId) {
        Bundle params = new Bundle();
        CourseReviewDialog dialog = new CourseReviewDialog();

        params.putString("action", action);
        params.putString("message", message);
        params.putLong  ("reviewId", reviewId);

        dialog.setArguments(params);

        return dialog;
    }

    /**
     * A listener that is already set is kept. Otherwise the parent fragment is used when there is
     * one, else the host activity. If that host does not implement ActionListener, the failed cast
     * is rethrown as a ClassCastException that names the host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (listener != null) return;

        Fragment parent = getParentFragment();

        if (parent != null) {
            try {
                listener = (ActionListener) parent;
            } catch (ClassCastException e) {
                throw new ClassCastException(parent.toString() + " must implement Dialog_CourseReview.ActionListener");
            }
        } else {
            FragmentActivity activity = getActivity();
            try {
                listener = (ActionListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement Dialog_CourseReview.ActionListener");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context       = getContext();
        View view             = LayoutInflater.from(context).inflate(LayoutIds.dialogCourseReview, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, IdsGroupV.dialogTheme);

        // On first creation the values come from the arguments, and after recreation from the
        // saved state. A missing message becomes an empty string and a missing review id becomes
        // 0.
        action   = savedInstanceState == null ? getArguments().getString("action")           : savedInstanceState.getString("action");
        message  = savedInstanceState == null ? getArguments().getString("message", "")      : savedInstanceState.getString("message", "");
        reviewId = savedInstanceState == null ? getArguments()        .getLong("reviewId", 0) : savedInstanceState    .getLong("reviewId", 0);

        // The views must be bound before setupDialogContent, which writes to them.
        bindViews(view);

        setupDialogContent();

        builder.setView(view);

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Dialog dialog = builder.create();

        // Removes the title bar and makes the window background transparent, so only the inflated
        // layout is drawn.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("action",   action);
        outState.putString("message",  message);
        outState.putLong  ("reviewId", reviewId);
    }

    private void setupDialogContent() {
        Context context = getContext();

        // Any other action leaves the title and button text as the layout has them, and submit
        // then calls nothing.
        switch (action) {
            case "reply":
                titleView.setText(SchooxUtils.translate("Reply"));
                submitButton.setText(SchooxUtils.translate("Save Comment"));
                break;
            case "edit_reply":
                titleView.setText(SchooxUtils.translate("Edit Reply"));
                submitButton.setText(SchooxUtils.translate("Save Comment"));
                break;
            case "post_review":
                titleView.setText(SchooxUtils.translate("Post Review"));
                submitButton.setText(SchooxUtils.translate("Post Review"));
                break;
        }

        messageInput.setHint(SchooxUtils.translate("Write here..."));
        // The text is set before the watcher is added, so a prefilled message does not enable
        // submit. The button stays off until the user edits the text and leaves it non-empty.
        messageInput.setText(message);

        submitButton.setEnabled(false);

        cancelView.setText(SchooxUtils.translate("Cancel"));

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean messageIsEmpty = s.length() == 0;
                submitButton.setEnabled(!messageIsEmpty);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled on tap, so a second tap sends nothing until the text changes again. The
                // dialog is not dismissed here.
                submitButton.setEnabled(false);
                switch (action) {
                    case "post_review":
                        listener.onReviewPosted(messageInput.getText().toString());
                        break;
                    case "edit_reply":
                    case "reply":
                        listener.onReplyUpdated(messageInput.getText().toString(), reviewId);
                        break;
                }
            }
        });
    }

    private void bindViews(View view) {
        titleView     = (TextView)             view.findViewById(ViewIds.dialogTitle);
        messageInput  = (EditText)             view.findViewById(ViewIds.messageInput);
        submitButton  = (Button)               view.findViewById(ViewIds.submitButton);
        closeLayout   = (LinearLayout)         view.findViewById(ViewIds.closeLayout);
        cancelView    = (TextView)             view.findViewById(ViewIds.cancelText);
    }

    public interface ActionListener {
        void onReviewPosted(String message);
        void onReplyUpdated(String message, long reviewId);
    }
}
