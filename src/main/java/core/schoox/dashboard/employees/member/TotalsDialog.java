/*
 * Shows a fixed dialog of translated labels for total time, total courses, completions and
 * completion rate, with a close button that dismisses it. It loads nothing and reads no arguments,
 * so every instance looks the same.
 */
package core.schoox.dashboard.employees.member;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.StyleIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

public class TotalsDialog extends AppCompatDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Context c = getContext();

        LayoutInflater inflater = LayoutInflater.from(c);

        View view = inflater.inflate(LayoutIds.totalsDialog, null);

        Dialog dialog = new AlertDialog.Builder(c, StyleIds.dialogTheme)
                .setIcon(DrawableIds.totalsDialogIcon)
                .setView(view)
                .create();

        // The labels are set after create. This still works because the dialog holds this same
        // view instance.
        TextView timeText = view.findViewById(ViewIds.totalTimeLabel);
        timeText.setText(SchooxUtils.translate("Total Time"));

        TextView coursesText = view.findViewById(ViewIds.totalCoursesLabel);
        coursesText.setText(SchooxUtils.translate("Total Courses"));

        TextView completionsText = view.findViewById(ViewIds.completionsText);
        completionsText.setText(SchooxUtils.translate("Completions"));

        TextView percentText = view.findViewById(ViewIds.completionRateText);
        percentText.setText(SchooxUtils.translate("Completion Rate"));

        // Close is a button inside the inflated layout rather than a builder button, so dismissing
        // it is wired up here.
        view.findViewById(ViewIds.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }

}
