/*
 * Full-screen dialog that lists an announcement's attachments, hands the tapped one to an
 * ActionListener, then closes. The list arrives as a serializable argument from newInstance, and
 * after recreation it comes from the saved state instead. onCreateDialog loads the list before
 * setupViews binds it to the adapter. onAttach finds the listener from the parent fragment when
 * there is one, and otherwise from the host activity.
 */
package core.schoox.announcements;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.StyleIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class AttachmentFilesDialog extends AppCompatDialogFragment implements GroupAdapter.GroupListener {

    private ArrayList<AnnouncementAttachment> attachmentFiles;
    private RecyclerView recyclerView;
    private FrameLayout divider;
    private ActionListener listener;

    private void setupViews(View v) {
        Context ctx = getContext();
        TextView titleTextView = v.findViewById(ViewIds.attachmentsTitle);
        titleTextView.setTextColor(SchooxUtils.getTextColor());
        titleTextView.setText(SchooxUtils.translate("Download Attachments"));
        // The header bar takes SchooxUtils' primary color, and the title takes its text color.
        divider = v.findViewById(ViewIds.attachmentsHeader);
        divider.setBackgroundColor(SchooxUtils.getPrimaryColor());
        ImageView closeImageView = v.findViewById(ViewIds.attachmentsClose);
        closeImageView.setImageDrawable(SchooxUtils.getWarningIcon());
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        recyclerView = v.findViewById(ViewIds.attachmentsList);
        GroupAdapter adapter = new GroupAdapter(this);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // attachmentFiles must already be loaded here, which is why onCreateDialog reads it before
        // calling setupViews.
        adapter.setItems(attachmentFiles);
        DividerItemDecoration itemDecor = new DividerItemDecoration(ctx, layoutManager.getOrientation());
        Drawable drawable = ContextCompat.getDrawable(ctx, DrawableIds.listDivider);
        DrawableCompat.setTint(drawable, ContextCompat.getColor(ctx, ColorIds.listDividerColor));
        itemDecor.setDrawable(drawable);
        recyclerView.addItemDecoration(itemDecor);
        adapter.notifyDataSetChanged();
    }

    public static AttachmentFilesDialog newInstance(ArrayList<AnnouncementAttachment> attachmentFiles) {
        AttachmentFilesDialog fragment = new AttachmentFilesDialog();
        Bundle args = new Bundle();
        args.putSerializable("attachment_files", attachmentFiles);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onGroupClick(AnnouncementAttachment group) {
        listener.onAttachmentChosen(group);
        dismiss();
    }

    public interface ActionListener {
        void onAttachmentChosen(AnnouncementAttachment attachment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // if the component is already set, then don't override it
        if (this.listener != null) {
            return;
        }

        // A parent fragment takes precedence. If there is one that does not implement
        // ActionListener, this throws even when the activity would qualify.
        Fragment focusedFragment = getParentFragment();
        if (focusedFragment != null) {
            try {
                this.listener = (ActionListener) focusedFragment;
            } catch (ClassCastException e) {
                throw new ClassCastException(focusedFragment.toString() + " must implement Dialog_AttachmentFiles.ActionListener");
            }
        } else {
            FragmentActivity activity = getActivity();
            try {
                this.listener = (ActionListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement Dialog_AttachmentFiles.ActionListener");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context ctx = getContext();

        // inflate view
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View v = inflater.inflate(LayoutIds.dialogAttachmentFiles, null);

        // load the attachment files; attempt to load from saved instance first
        if ( savedInstanceState != null ) {
            attachmentFiles = (ArrayList<AnnouncementAttachment>) savedInstanceState.getSerializable("attachment_files");
        } else {
            attachmentFiles = (ArrayList<AnnouncementAttachment>) getArguments().getSerializable("attachment_files");
        }

        // setup
        setupViews(v);

        // build dialog
        return new AlertDialog
                .Builder(ctx, StyleIds.attachmentsDialogTheme)
                .setView(v)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current list under the same key that onCreateDialog reads first when a saved
        // state exists.
        outState.putSerializable("attachment_files", attachmentFiles);
    }

    @Override
    public void onStart() {
        super.onStart();

        // make the dialog fill the screen
        Dialog dialog = getDialog();
        if ( dialog != null) {
            // Runs on every start, so the full-screen size is applied again each time the dialog
            // comes back, for example after rotation.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
