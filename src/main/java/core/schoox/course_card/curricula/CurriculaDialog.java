/*
 * Shows a full-screen dialog listing curricula supplied by the caller, and hands the one tapped to
 * a CurriculaActionListener before closing. Unlike the certificates dialog, nothing is fetched.
 * newInstance stores the list in the arguments, and onCreateDialog reads it back from the saved
 * state when there is one and from the arguments otherwise. setupViews then gives the list to a
 * CurriculumAdapter, and onSaveInstanceState writes it out again so a recreated dialog shows the
 * same entries. Taps go from the adapter through onCurriculumClicked to the listener found in
 * onAttach.
 */
package core.schoox.course_card.curricula;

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

import core.schoox.AcademyRef;
import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.StyleIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class CurriculaDialog extends AppCompatDialogFragment implements CurriculumAdapter.CurriculumClickListener {

    private RecyclerView recyclerView;

    private CurriculaActionListener listener;
    private FrameLayout headerLayout;
    /**
     * Filled in onCreateDialog and kept so that onSaveInstanceState can store it; the adapter
     * holds this same list object.
     */
    private ArrayList<AcademyRef> curricula;

    public interface CurriculaActionListener {
        void onCurriculumChosen(AcademyRef curriculum);
    }

    public static CurriculaDialog newInstance(ArrayList<AcademyRef> curricula) {
        CurriculaDialog frag = new CurriculaDialog();
        Bundle b = new Bundle();
        // The AcademyRef entries must be Serializable for this bundle to be written out when the
        // state is saved.
        b.putSerializable("curricula", curricula);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCurriculumClicked(AcademyRef curriculum) {
        listener.onCurriculumChosen(curriculum);
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (listener != null) {
            return;
        }
        // A parent fragment, if there is one, is preferred to the activity; either must implement
        // CurriculaActionListener, or a ClassCastException naming it is thrown.
        Fragment f = getParentFragment();
        if (f != null) {
            try {
                listener = (CurriculaActionListener) f;
            } catch (ClassCastException e) {
                throw new ClassCastException(f.toString()
                        + " must implement Dialog_Curricula.ActionListener");
            }
        }
        else {
            FragmentActivity activity = getActivity();
            try {
                listener = (CurriculaActionListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement Dialog_Curricula.ActionListener");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context c = getContext();
        View v = LayoutInflater.from(c).inflate(LayoutIds.curriculaDialog, null);
        // Saved state wins over the arguments, so after recreation the list stored by
        // onSaveInstanceState is used; both bundles hold it under the same "curricula" key.
        Bundle args = (null == savedInstanceState) ? getArguments() : savedInstanceState;
        // Unchecked cast: whatever is stored under the key is taken to be an ArrayList of
        // AcademyRef.
        curricula = (ArrayList<AcademyRef>) args.getSerializable("curricula");
        setupViews(v);
        return new AlertDialog.Builder(c, StyleIds.dialogTheme).setView(v).create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("curricula", curricula);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        if (null != d) {
            // Applied in onStart because the window exists only once the dialog has been created;
            // it makes the dialog fill the screen.
            d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void setupViews(View layout) {
        Context c = getContext();
        TextView headerTitle = (TextView) layout.findViewById(ViewIds.title);
        headerTitle.setTextColor(SchooxUtils.getTextColor());
        headerTitle.setText(SchooxUtils.translate("Curricula"));

        headerLayout = (FrameLayout) layout.findViewById(ViewIds.header);
        headerLayout.setBackgroundColor(SchooxUtils.getPrimaryColor());

        ImageView closeDialogButton = (ImageView) layout.findViewById(ViewIds.closeButton);
        closeDialogButton.setImageDrawable(SchooxUtils.getWarningIcon());
        closeDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        recyclerView = (RecyclerView) layout.findViewById(ViewIds.curriculaList);
        CurriculumAdapter adapter = new CurriculumAdapter(this);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager lm = new LinearLayoutManager(c, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(lm);
        // The items are set before the first layout pass, which getItemCount needs because it
        // reads the list's size.
        adapter.setItems(curricula);

        DividerItemDecoration dg = new DividerItemDecoration(c, lm.getOrientation());
        Drawable divider = ContextCompat.getDrawable(c, DrawableIds.listDivider);
        DrawableCompat.setTint(divider, ContextCompat.getColor(c, ColorIds.dividerColor));
        dg.setDrawable(divider);
        recyclerView.addItemDecoration(dg);

        adapter.notifyDataSetChanged();
    }

}
