/*
 * Loads a category list for a source id in the background and shows it as a single-choice list,
 * then reports the chosen index when Confirm is pressed. onCreateDialog reads the arguments, binds
 * the views and starts the load. The load callback then either fills the list or ends the loading
 * state, and only after that do the header and footer become visible and dismiss on tap.
 * SingleChoiceAdapter writes taps back through onSelected into selectedIndex, which Confirm passes
 * to OnRateSelectedListener before dismissing.
 */
package core.schoox.dashboard.employees.member;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.StyleIds;
import core.schoox.ViewIds;

public class ItemListDialog extends AppCompatDialogFragment implements SingleChoiceAdapter.SelectionListener {

    private ProgressBar progressBar;
    private LinearLayout headerLayout, contentLayout;
    private RelativeLayout footerLayout;
    private RecyclerView recyclerView;

    private String sourceId;
    /**
     * Starts as the index from the arguments, then tracks the last row tapped.
     */
    private int selectedIndex;

    private OnRateSelectedListener rateListener;

    /**
     * Failure and cancel hide the progress bar and let the header and footer dismiss the dialog.
     */
    private MemberDataLoader.CategoryCallback<MemberCategoryList, Object> loadCallback = new MemberDataLoader.CategoryCallback<MemberCategoryList, Object>() {
        @Override
        public void onSuccess(AsyncTask task, MemberCategoryList data) {
            progressBar.setVisibility(View.GONE);
            showItems(data);
        }

        @Override
        public void onFailure(AsyncTask task, Object reason) {
            showLoadEnded();
        }

        @Override
        public void onCancel(AsyncTask task) {
            showLoadEnded();
        }
    };

    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends the index last picked, or the starting index if nothing was tapped. A dialog
            // recreated by the system has no rateListener, so Confirm then only closes it.
            if (rateListener != null) {
                rateListener.onRateSelected(selectedIndex);
            }
            dismiss();
        }
    };

    public ItemListDialog() {
    }

    private void loadItems() {
        // Runs an AsyncTask whose results arrive through loadCallback. The callback writes to
        // views found in onCreateDialog, so the load must start only after they are bound.
        new MemberDataLoader.CategoryDropdownTask(sourceId, loadCallback).execute();
    }


    /**
     * The source id and starting index travel in the arguments, so a dialog the system recreates
     * keeps them; the listener is kept only in a field and is lost then.
     */
    public static ItemListDialog newInstance(String sourceId, int selectedIndex, OnRateSelectedListener rateListener) {
        ItemListDialog dialog = new ItemListDialog();
        Bundle args = new Bundle();
        args.putString("sourceId", sourceId);
        args.putInt("selectedIndex", selectedIndex);
        dialog.setArguments(args);
        dialog.rateListener = rateListener;
        return dialog;
    }

    /**
     * The header and footer start dismissing the dialog only after the load ends.
     */
    private void showItems(MemberCategoryList data) {
        // The adapter receives selectedIndex so the starting choice shows as selected, and
        // receives this dialog as its SelectionListener so taps update the index. Only this
        // success path makes contentLayout visible.
        recyclerView.setAdapter(new SingleChoiceAdapter(data.getCategories(), selectedIndex, this));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        contentLayout.setVisibility(View.VISIBLE);
        headerLayout.setVisibility(View.VISIBLE);
        headerLayout.setOnClickListener(dismissListener);
        footerLayout.setVisibility(View.VISIBLE);
        footerLayout.setOnClickListener(dismissListener);
    }

    private void showLoadEnded() {
        progressBar.setVisibility(View.GONE);
        headerLayout.setVisibility(View.VISIBLE);
        headerLayout.setOnClickListener(dismissListener);
        footerLayout.setVisibility(View.VISIBLE);
        footerLayout.setOnClickListener(dismissListener);
    }

    /**
     * Called by SingleChoiceAdapter on each tap. Nothing is reported outward until Confirm.
     */
    @Override
    public void onSelected(int position) {
        selectedIndex = position;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog must come from newInstance, because these reads need the arguments bundle it
        // sets.
        sourceId = getArguments().getString("sourceId");
        selectedIndex = getArguments().getInt("selectedIndex");
        Context c = getContext();

        LayoutInflater inflater = LayoutInflater.from(c);
        View view = inflater.inflate(LayoutIds.itemListDialog, null);

        Dialog dialog = new AlertDialog.Builder(c, StyleIds.dialogTheme).setView(view).create();
        // With no title and a transparent window background, only the inflated layout is drawn.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        progressBar = view.findViewById(ViewIds.loadingProgress);
        headerLayout = view.findViewById(ViewIds.headerLayout);
        contentLayout = view.findViewById(ViewIds.contentLayout);
        recyclerView = view.findViewById(ViewIds.itemsList);
        footerLayout = view.findViewById(ViewIds.bottomLayout);

        Button confirmButton = view.findViewById(ViewIds.confirmButton);
        confirmButton.setOnClickListener(confirmListener);

        // Started last, once every view that the callback touches is bound.
        loadItems();

        return dialog;
    }

    /**
     * Receives the chosen index within the loaded category list.
     */
    public interface OnRateSelectedListener {
        public void onRateSelected(int ratePosition);
    }
}
