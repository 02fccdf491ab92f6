/*
 * Shows one onboarding activity in an alert dialog with only its text visible. newInstance puts
 * the activity into the fragment arguments, onCreate reads it back through restoreActivity, and
 * onCreateDialog inflates the layout, wraps it in an AlertDialog and fills it through
 * bindActivityViews, which needs the activity already restored.
 */
package core.schoox.dashboard.onboarding.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.dashboard.onboarding.model.OnboardingActivity;
import core.schoox.utils.StringUtils;

public class ActivityDetailsDialog extends AppCompatDialogFragment {
    public static final String TAG = ActivityDetailsDialog.class.getSimpleName();

    private OnboardingActivity activity;


    /**
     * The activity is stored as a Serializable under the "activity" key, the same key
     * restoreActivity reads.
     */
    public static ActivityDetailsDialog newInstance(OnboardingActivity activity) {
        ActivityDetailsDialog fragment = new ActivityDetailsDialog();
        Bundle args = new Bundle();
        args.putSerializable("activity", activity);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the "activity" key from the arguments set in newInstance.
     */
    private void restoreActivity(Bundle outState) {
        activity = (OnboardingActivity) outState.getSerializable("activity");
    }

    private void bindActivityViews(View view) {
        getContext();
        TextView message = (TextView) view.findViewById(ViewIds.activityMessage);
        // The message takes precedence over the name; when both are null or empty the text view
        // keeps whatever the layout gives it.
        if (!StringUtils.isNullOrEmpty(activity.getMessage())) {
            message.setText(activity.getMessage());
        } else if (!StringUtils.isNullOrEmpty(activity.getName())) {
            message.setText(activity.getName());
        }
        TextView courseTitle = (TextView) view.findViewById(ViewIds.courseTitle);
        ImageView completed = (ImageView) view.findViewById(ViewIds.completedIcon);
        TextView date = (TextView) view.findViewById(ViewIds.activityDate);
        // Course title, completion icon and date are hidden in every case, so the dialog shows
        // only the message line.
        completed.setVisibility(View.GONE);
        courseTitle.setVisibility(View.GONE);
        date.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity always comes from the arguments set in newInstance; they survive recreation.
        restoreActivity(getArguments());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        View view = LayoutInflater.from(context).inflate(LayoutIds.dialogActivityDetails, null);
        Dialog dialog = new AlertDialog.Builder(context).setView(view).create();
        // Binding after create() still reaches the shown views because the dialog holds this same
        // inflated view.
        bindActivityViews(view);
        return dialog;
    }
}
