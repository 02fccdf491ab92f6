/*
 * Edits a user's language list. Each row shows a name, a level spinner filled from
 * languageOptions, a preferred switch and a remove button, and each control finds its row through
 * a position stored in its tag at bind time. Changes are written straight into the Language
 * objects in items. Choosing a preferred row clears the flag on every other row, and deletion
 * re-sorts the list by name and scrolls back to the top.
 */
package core.schoox.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Language> items;
    private List<Certification> languageOptions;
    private RecyclerView recyclerView;

    /**
     * Reacts only while the switch is pressed, so the setChecked call made during bind does not
     * re-enter it. The pressed row becomes the only active one and then takes the switch's new
     * state.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.isPressed()) {
                setPreferredIndex((int) buttonView.getTag());
                items.get((int) buttonView.getTag()).setActive(isChecked);
                notifyDataSetChanged();
            }
        }
    };

    private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The row index comes from the spinner's tag. The level stores the option's id and the
            // subtitle stores its name.
            items.get((int) parent.getTag()).setLevel(languageOptions.get(position).getId());
            items.get((int) parent.getTag()).setSubtitle(languageOptions.get(position).getName());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The last remaining language cannot be removed, and a snackbar says so. The snackbar
            // requires the context to be an Activity_EditLanguages.
            if (getItems().size() == 1) {
                SchooxUtils.showSnackbar((Activity_EditLanguages) context, SchooxUtils.translate("You can't delete your primary language"));
            } else {
                // If the removed row was preferred, the row now at index 0 takes over, chosen
                // before sorting. Example: removing B from [A, B preferred, C] gives [A, C] with A
                // preferred.
                if (items.remove(((int) v.getTag())).isActive())
                    setPreferredIndex(0);
                sortAndRefresh();
            }

        }
    };

    LanguageAdapter(List<Language> items, List<Certification> languageOptions, Context context,
                    RecyclerView recyclerView) {
        this.items = items;
        this.context = context;
        this.languageOptions = languageOptions;
        this.recyclerView = recyclerView;
    }

    /**
     * Sorting reorders the rows, so the whole list is redrawn and scrolled back to the first row.
     */
    private void sortAndRefresh() {
        Collections.sort(items, new NameComparator());
        notifyDataSetChanged();

        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Marks only the row at index as active; an index outside the list clears every row.
     */
    private void setPreferredIndex(int index) {
        for (int i = 0; i < items.size(); i++)
            items.get(i).setActive(i == index);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so callers see every edit the rows make.
     */
    List<Language> getItems() {
        return items;
    }

    void setItems(ArrayList<Language> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        LanguageAdapter.LanguageViewHolder viewHolder = (LanguageAdapter.LanguageViewHolder) holder;

        viewHolder.nameView.setText(items.get(position).getName());

        // Apply spinner
        viewHolder.levelSpinner.setTag(position);
        viewHolder.levelSpinner.setAdapter(new ListSpinnerAdapter(languageOptions, context));
        // The stored level is used as the spinner position.
        viewHolder.levelSpinner.setSelection(items.get(position).getLevel());
        viewHolder.levelSpinner.setOnItemSelectedListener(spinnerListener);

        viewHolder.preferredSwitch.setTag(position);
        // A preferred row's switch is not clickable, so tapping it cannot turn it off; another row
        // must be chosen instead.
        viewHolder.preferredSwitch.setClickable(!items.get(position).isActive());
        viewHolder.preferredSwitch.setChecked(items.get(position).isActive() || getItems().size() == 1);
        // When a single language is left, it is forced required and active, matching the switch
        // shown as checked above.
        if (getItems().size() == 1) {
            items.get(position).setRequired(true);
            items.get(position).setActive(true);
        }
        viewHolder.removeButton.setTag(position);
        viewHolder.removeButton.setOnClickListener(deleteListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.language_item, parent, false);

        return new LanguageAdapter.LanguageViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    private class LanguageViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private AppCompatSpinner levelSpinner;
        private Switch preferredSwitch;
        private ImageView removeButton;

        LanguageViewHolder(View view) {
            super(view);

            nameView = (TextView) view.findViewById(ViewIds.language_name);
            nameView.setTypeface(SchooxUtils.typeface);
            levelSpinner = (AppCompatSpinner) view.findViewById(ViewIds.language_level_spinner);
            preferredSwitch = (Switch) view.findViewById(ViewIds.language_preferred_switch);
            preferredSwitch.setTypeface(SchooxUtils.typeface);
            preferredSwitch.setText(SchooxUtils.translate("Preferred"));

            preferredSwitch.setOnCheckedChangeListener(checkedListener);

            removeButton = (ImageView) view.findViewById(ViewIds.language_remove_button);
        }
    }

    /**
     * Orders languages by name ignoring case, so apple sorts before Banana.
     */
    private class NameComparator implements Comparator<Language> {
        @Override
        public int compare(Language o1, Language o2) {
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
    }
}
