/*
 * Shows a full-screen dialog with a transparent background, a radio list of languages and a Submit
 * button that passes the chosen language to a listener. The language list and the starting
 * selection come from the arguments on first creation and from saved state after that;
 * onSaveInstanceState writes both back under the same keys. RadioListAdapter reports each pick
 * through onItemSelected, which only updates the selected field, so nothing reaches the listener
 * until Submit. Taps on the background layout dismiss the dialog without a callback.
 */
package core.schoox.content_library;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.IdsGroupV;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class LanguageDialog extends AppCompatDialogFragment implements RadioListAdapter.OnItemSelectedListener {
    private ArrayList<Language> languages = new ArrayList<>();
    private LanguageSelectionListener listener;
    /**
     * The current choice: the adapter updates it through onItemSelected, and Submit passes it to
     * the listener.
     */
    private Language selected = new Language();
    private RecyclerView recycler;
    private RadioListAdapter adapter;
    private LinearLayout container;
    private Button submitButton;

    public interface LanguageSelectionListener {
        void onLanguageSelected(Language language);
    }

    /**
     * The listener is kept only in a field and not in the arguments. After the fragment is
     * recreated it is null, so onAttach looks it up from the parent fragment or the activity.
     */
    public static LanguageDialog newInstance(LanguageSelectionListener listener, Language selected, ArrayList<Language> languages) {
        LanguageDialog dialog = new LanguageDialog();
        Bundle args = new Bundle();
        args.putSerializable("selected_language", selected);
        args.putSerializable("languages", languages);
        dialog.listener = listener;
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        View dialogView = LayoutInflater.from(context).inflate(LayoutIds.dialogLanguages, null);
        // Saved state takes priority over the original arguments, so recreation keeps the user's
        // latest pick rather than the initial one.
        selected = (Language) (savedInstanceState == null ? getArguments().getSerializable("selected_language") : savedInstanceState.getSerializable("selected_language"));
        ArrayList<Language> languageList = (ArrayList<Language>) (savedInstanceState == null ? getArguments() : savedInstanceState).getSerializable("languages");
        languages = languageList;
        // With no preselected language, the first entry becomes the default; the list must then be
        // non-empty.
        if (selected == null) {
            selected = languageList.get(0);
        }
        submitButton = (Button) dialogView.findViewById(ViewIds.submitButton);
        submitButton.setText(SchooxUtils.translate("Submit"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onLanguageSelected(selected);
                dismiss();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(context, IdsGroupV.dialogTheme).setView(dialogView);
        // Taps on the root view and touches on the container close the dialog without notifying
        // the listener.
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        container = (LinearLayout) dialogView.findViewById(ViewIds.container);
        container.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                // Returning false leaves the touch unconsumed, so child views still receive it.
                return false;
            }
        });
        Dialog d = builder.create();
        d.requestWindowFeature(1);
        // Colour 0 is fully transparent, so only the inflated layout shows.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        recycler = (RecyclerView) dialogView.findViewById(ViewIds.recyclerView);
        // The adapter receives the initial selection and reports later changes through
        // onItemSelected.
        adapter = new RadioListAdapter(this, languages, selected);
        recycler.setAdapter(adapter);
        LinearLayoutManager llm = new LinearLayoutManager(context, 1, false);
        recycler.setLayoutManager(llm);
        return d;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener passed to newInstance takes priority over the parent fragment and the
        // activity.
        if (listener != null) {
            return;
        }

        if (getParentFragment() != null) {
            try {
                listener = (LanguageSelectionListener) getParentFragment();
            } catch (ClassCastException e) {
                throw new ClassCastException(getParentFragment().toString() + " must implement Dialog_SortingFiltering.ActionListener");
            }
        } else {
            try {
                listener = (LanguageSelectionListener) getActivity();
            } catch (ClassCastException e2) {
                throw new ClassCastException(getActivity().toString() + " must implement Dialog_SortingFiltering.ActionListener");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        if (d != null) {
            // Stretched to full screen in onStart, once the dialog's window exists.
            d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Both values are saved so that onCreateDialog can rebuild the list and the selection
        // after recreation.
        savedInstanceState.putSerializable("selected_language", selected);
        savedInstanceState.putSerializable("languages", languages);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (recycler.getAdapter() != null) {
            // Rebinds the rows when the dialog comes back to the foreground.
            recycler.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onItemSelected(Language data) {
        selected = data;
    }
}
