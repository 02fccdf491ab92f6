/*
 * Shows a list of sort options in an alert dialog and passes the chosen key and order to the host
 * activity. newInstance stores the options in the arguments, and onCreateDialog reads them into a
 * SortFieldAdapter shown in a vertical RecyclerView with tinted dividers. onActivityCreated binds
 * the host, which must implement OnDialogInteractionListener. When the adapter reports a choice,
 * the dialog forwards it to the host and dismisses itself.
 */
package core.schoox.skillsUserPerformance.selectMember;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.StyleIds;
import core.schoox.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class SortingDialog extends AppCompatDialogFragment implements SortFieldAdapter.SortChangeListener {


    /**
     * Host activity, set in onActivityCreated.
     */
    private OnDialogInteractionListener listener;

    public SortingDialog() {
        // Required empty public constructor
    }


    /**
     * The list is stored serialized in the arguments, so the options are still there when the
     * dialog is recreated.
     */
    public static SortingDialog newInstance(ArrayList<SortField> sortingFields) {
        SortingDialog dialog = new SortingDialog();

        Bundle bundle = new Bundle();
        bundle.putSerializable("sortingFields", sortingFields);
        dialog.setArguments(bundle);

        return dialog;
    }


    /**
     * The host check runs when the activity is created; a host without the interface throws a
     * RuntimeException naming its class.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        if (!(activity instanceof OnDialogInteractionListener)) {
			throw new RuntimeException(activity.getClass().getName()
					+ " must implements FragmentDialog_Sorting.OnDialogInteractionListener interface.");
        }
        listener = (OnDialogInteractionListener)activity;
    }

    /**
     * Builds the dialog around an inflated view and fills its RecyclerView from the arguments
     * before returning it.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Context context = getContext();

        View view = LayoutInflater.from(context).inflate(LayoutIds.dialogSorting, null);

        RecyclerView recyclerView = view.findViewById(ViewIds.sortingList);

        AlertDialog dialog = new AlertDialog.Builder(context, StyleIds.dialogTheme).setView(view).create();

        SortFieldAdapter adapter = new SortFieldAdapter(this);


        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager =  new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Reads back the list saved by newInstance; the cast is unchecked.
        List<SortField> sortFields = (List<SortField>)getArguments().getSerializable("sortingFields");
        adapter.setSortFields(sortFields);


        // add separators
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context,
                layoutManager.getOrientation());
        Drawable verticalDivider = ContextCompat.getDrawable(context, DrawableIds.divider);
        androidx.core.graphics.drawable.DrawableCompat.setTint(verticalDivider, ContextCompat.getColor(context, ColorIds.dividerColor));
        dividerItemDecoration.setDrawable(verticalDivider);
        recyclerView.addItemDecoration(dividerItemDecoration);

        adapter.notifyDataSetChanged();

        return dialog;

    }

    /**
     * Called by the adapter when an option is chosen; the host receives the key and order before
     * the dialog is dismissed.
     */
    @Override
    public void onSortOrderChanged(String sortKey, int sortOrder) {
        listener.onSortSelected(sortKey, sortOrder);
        dismiss();
    }

    public interface OnDialogInteractionListener {
        void onSortSelected(String sortKey, int sortOrder);
    }

}
