/*
 * Builds a bottom sheet that offers assign, unassign and send-announcements actions for one
 * curriculum and forwards the chosen action to a listener. newInstance stores the curriculum in
 * the arguments bundle, and onCreate reads it back on every creation. The listener is looked up in
 * onAttach from the parent fragment or, if there is none, the host activity; onCreate falls back
 * to the target fragment only if the listener is still null. onCreateView hides the layout's
 * generic actions and shows each curriculum action according to the curriculum's state. Each tap
 * passes the curriculum to the listener and then closes the sheet.
 */
package core.schoox.curricula;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

/**
 * Bottom sheet with the actions for a curriculum.
 */
public class CurriculumActionsSheet extends BottomSheetDialogFragment {

    /**
     * The tag of this class.
     */
    public static final String TAG = CurriculumActionsSheet.class.getSimpleName();
    /**
     * A key for passing a curriculum.
     */
    private static final String CURRICULUM_KEY = TAG + ".curriculum";
    /**
     * The curriculum to display the options for.
     */
    private Curriculum curriculum;
    /**
     * The actions listener.
     */
    private CurriculumActionsListener actionsListener;

    /**
     * Initializes a new instance of this class.
     *
     * @param curriculum the curriculum
     * @return the new instance
     */
    public static CurriculumActionsSheet newInstance(final Curriculum curriculum) {
        // The curriculum goes into the arguments rather than a field so that it survives when the
        // framework recreates the fragment; putSerializable requires Curriculum to be
        // Serializable.
        CurriculumActionsSheet actionsSheet = new CurriculumActionsSheet();
        Bundle bundle = new Bundle();
        bundle.putSerializable(CURRICULUM_KEY, curriculum);
        actionsSheet.setArguments(bundle);

        return actionsSheet;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // A listener that is already resolved is kept, so the lookup below runs only while the
        // field is still null.
        if (actionsListener != null)
            return;

        // A parent fragment takes priority over the activity, so a sheet shown from a child
        // fragment manager reports to that fragment.
        Fragment fragment = getParentFragment();

        if (fragment != null) {
            try {
                // A failed cast is rethrown with a message naming the host that lacks the
                // interface.
                actionsListener = (CurriculumActionsListener) fragment;
            } catch (ClassCastException cce) {
                throw new ClassCastException(fragment.toString() + " must implement " + CurriculumActionsListener.class.getCanonicalName());
            }
        } else {
            FragmentActivity act = this.getActivity();

            try {
                actionsListener = (CurriculumActionsListener) act;
            } catch (ClassCastException cce) {
                throw new ClassCastException(act.toString() + " must implement " + CurriculumActionsListener.class.getCanonicalName());
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is the last fallback: the target fragment is used only when onAttach left the
        // listener null.
        if (actionsListener == null) {
            Fragment targetFragment = this.getTargetFragment();

            try {
                actionsListener = (CurriculumActionsListener) targetFragment;
            } catch (ClassCastException cce) {
                throw new ClassCastException(targetFragment.toString() + " must implement " + CurriculumActionsListener.class.getCanonicalName());
            }
        }

        // This requires arguments set through newInstance; the key is private, so no other path
        // supplies the curriculum.
        curriculum = (Curriculum) getArguments().getSerializable(CURRICULUM_KEY);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The layout is shared with other action sheets; its generic edit, copy, view, delete and
        // more rows are hidden here and below.
        View segment = inflater.inflate(LayoutIds.bottom_sheet_actions, null);

        segment.findViewById(ViewIds.action_edit).setVisibility(View.GONE);
        segment.findViewById(ViewIds.action_copy).setVisibility(View.GONE);
        segment.findViewById(ViewIds.action_view).setVisibility(View.GONE);
        segment.findViewById(ViewIds.action_delete).setVisibility(View.GONE);

        TextView txtAssigning = segment.findViewById(ViewIds.assign_text);
        ImageView imgAssigning = segment.findViewById(ViewIds.assign_icon);
        imgAssigning.setImageResource(DrawableIds.ic_assign);
        txtAssigning.setText(SchooxUtils.translate("Assign Curriculum"));
        // Each click handler forwards the same curriculum and dismisses, so the sheet never stays
        // open after an action.
        segment.findViewById(ViewIds.assign_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionsListener.onAssignCurriculum(curriculum);
                dismiss();
            }
        });

        TextView txtUnassigning = segment.findViewById(ViewIds.unassign_text);
        ImageView imgUnassigning = segment.findViewById(ViewIds.unassign_icon);
        imgUnassigning.setImageResource(DrawableIds.ic_unassign);
        txtUnassigning.setText(SchooxUtils.translate("Unassign Curriculum"));
        segment.findViewById(ViewIds.unassign_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionsListener.onUnassignCurriculum(curriculum);
                dismiss();
            }
        });

        TextView txtSending = segment.findViewById(ViewIds.announcement_text);
        txtSending.setText(SchooxUtils.translate("Send Announcements"));
        segment.findViewById(ViewIds.announcement_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionsListener.onSendAnnouncements(curriculum);
                dismiss();
            }
        });
        // Each action is gated by its own flag. For example, a curriculum that is started but
        // neither completed nor auto-advance shows only the unassign row. If all three flags are
        // false, no row is shown at all.
        segment.findViewById(ViewIds.announcement_action).setVisibility(curriculum.isAutoAdvance() ? View.VISIBLE : View.GONE);
        segment.findViewById(ViewIds.unassign_action).setVisibility(curriculum.isStarted() ? View.VISIBLE : View.GONE);
        segment.findViewById(ViewIds.assign_action).setVisibility(curriculum.isCompleted() ? View.VISIBLE : View.GONE);
        segment.findViewById(ViewIds.action_more).setVisibility(View.GONE);

        return segment;
    }

    /**
     * Interface for receiving the actions.
     */
    public interface CurriculumActionsListener {
        /**
         * Called when unassigning the curriculum was pressed.
         *
         * @param curriculum the curriculum to unassign
         */
        void onUnassignCurriculum(Curriculum curriculum);

        /**
         * Called when assigning the curriculum was pressed.
         *
         * @param curriculum the curriculum to assign
         */
        void onAssignCurriculum(Curriculum curriculum);

        /**
         * Called when sending curriculum announcements was pressed.
         *
         * @param curriculum the curriculum
         */
        void onSendAnnouncements(Curriculum curriculum);
    }
}
