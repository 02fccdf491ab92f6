/*
 * Shows languages as radio-button rows in a RecyclerView with at most one row checked. The checked
 * row is derived on each bind from the selected Language's position in the list. A click on either
 * the row or its radio button updates that selection, redraws every row and passes the new
 * Language to the OnLanguageSelectedListener.
 */
package core.schoox.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Utils;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    private Context context;
    private List<Language> languages;
    private Language selectedLanguage;
    /**
     * -1 means no row is checked; the value is recomputed from selectedLanguage on every bind, so
     * it only mirrors that field.
     */
    private int selectedPosition = -1;
    private OnLanguageSelectedListener listener;

    public LanguageAdapter(Context context, List<Language> languages, Language selectedLanguage, OnLanguageSelectedListener listener) {
        this.context = context;
        this.languages = languages;
        this.selectedLanguage = selectedLanguage;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        // indexOf relies on Language.equals, which is not overridden, so only the same instance
        // matches; a selected Language that is not in this list leaves every row unchecked.
        selectedPosition = languages.indexOf(selectedLanguage);
        holder.radioButton.setChecked(position == selectedPosition);
        holder.label.setTypeface(Utils.typeface);
        holder.label.setText(languages.get(position).getName());
        // Both the row and its button carry the adapter position as a tag, which the shared click
        // listener reads back to find the chosen language.
        holder.rootView.setTag(position);
        holder.rootView.setOnClickListener(clickListener);
        holder.radioButton.setTag(position);
        holder.radioButton.setOnClickListener(clickListener);
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(LayoutIds.languageRow, parent,
                false);
        return new LanguageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int pos = (Integer) v.getTag();
            // selectedPosition is overwritten again on the next bind; the lasting state is
            // selectedLanguage, set just below before the final redraw.
            selectedPosition = pos;

            notifyDataSetChanged();
            selectedLanguage = languages.get(selectedPosition);
            notifyDataSetChanged();

            if (listener != null) {
                listener.onLanguageSelected(selectedLanguage);
            }
        }
    };

    public class LanguageViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView label;
        RadioButton radioButton;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            radioButton = (RadioButton) itemView.findViewById(ViewIds.languageRadio);
            label = (TextView) itemView.findViewById(ViewIds.languageLabel);
        }
    }

    public interface OnLanguageSelectedListener {

        void onLanguageSelected(Language language);
    }

}
