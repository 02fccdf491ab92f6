/*
 * Shows a full-screen dialog listing a course's lectures and reports the lecture the user taps to
 * whoever hosts the dialog. The list arrives through newInstance in the fragment arguments.
 * onCreateDialog reloads it from saved state when there is one, and onSaveInstanceState stores it
 * again so it survives recreation. onAttach resolves the listener before the dialog is built,
 * setupViews fills a TextItemAdapter from the list, and adapter clicks come back through
 * onItemClick to that listener.
 */
package core.schoox.course_card;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.StyleIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

public class DownloadDocumentLecturesDialog extends AppCompatDialogFragment implements TextItemAdapter.ItemClickListener {

    private RelativeLayout container;
    private ActionListener listener;
    private ArrayList<LessonDetails> lectures;
    private RecyclerView recyclerView;

    /**
     * Stores the list as a Serializable argument, so the lectures must serialize for the system to
     * restore the dialog.
     */
    public static DownloadDocumentLecturesDialog newInstance(ArrayList<LessonDetails> lectures) {
        DownloadDocumentLecturesDialog fragment = new DownloadDocumentLecturesDialog();

        Bundle args = new Bundle();
        args.putSerializable("lectures", lectures);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (listener != null) {
            return;
        }
        Fragment parentFrag = getParentFragment();
        if (parentFrag != null) {
            try {
                listener = (ActionListener) parentFrag;
            } catch (ClassCastException e) {
                // A host that does not implement ActionListener fails here, at attach time, with a
                // message naming the host, instead of failing on the first tap.
                throw new ClassCastException(
                        parentFrag.toString() + " must implement Dialog_DownloadDocumentLectures.ActionListener");
            }
        } else {
            FragmentActivity activity = getActivity();
            try {
                listener = (ActionListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(
                        activity.toString() + " must implement Dialog_DownloadDocumentLectures.ActionListener");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Initializing the context
        Context context = getContext();

        //Inflating layout
        View v = LayoutInflater.from(context).inflate(LayoutIds.dialogDownloadDocumentLectures, null);

        //Restoring the lectures list
        if (savedInstanceState != null) {
            // Saved state takes precedence over the arguments, so the list written in
            // onSaveInstanceState is the one restored.
            lectures = (ArrayList<LessonDetails>) savedInstanceState.getSerializable("lectures");
        } else {
            lectures = (ArrayList<LessonDetails>) getArguments().getSerializable("lectures");
        }

        //Initializing the layout elements
        setupViews(v);

        //Building dialog
        View base = v;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleIds.dialogTheme);
        builder.setView(base);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("lectures", lectures);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The size is set in onStart because the dialog window exists only once the dialog has
            // been created. getDialog is null when the fragment is not shown as a dialog.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onItemClick(LessonDetails item) {
        // A tap does not dismiss the dialog, so several lectures can be chosen in turn.
        listener.onLectureSelected(item);
    }

    private void setupViews(View v) {
        Context context = getContext();

        TextView title = v.findViewById(ViewIds.dialogTitle);
        title.setTextColor(SchooxUtils.getTextColor());
        title.setText(SchooxUtils.translate("Download Document Lectures"));

        container = v.findViewById(ViewIds.headerLayout);
        container.setBackgroundColor(SchooxUtils.getPrimaryColor());

        ImageView closebutton = v.findViewById(ViewIds.closeButton);
        closebutton.setImageDrawable(SchooxUtils.getWarningIcon());
        closebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        recyclerView = v.findViewById(ViewIds.lecturesList);
        TextItemAdapter adapter = new TextItemAdapter(this);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setItems(lectures);

        // Add dividers between items
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                context,
                layoutManager.getOrientation()
        );
        // Get the drawable from resources
        Drawable divider = ContextCompat.getDrawable(context, DrawableIds.divider);

        // Tint the divider drawable
        DrawableCompat.setTint(divider, ContextCompat.getColor(context, ColorIds.dividerColor));

        // Set the modified drawable as the divider
        dividerItemDecoration.setDrawable(divider);

        recyclerView.addItemDecoration(dividerItemDecoration);

        adapter.notifyDataSetChanged();

    }

    /**
     * Implemented by the parent fragment or the activity, as resolved in onAttach.
     */
    public interface ActionListener {
        void onLectureSelected(LessonDetails lecture);
    }
}
