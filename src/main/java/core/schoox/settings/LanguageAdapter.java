/*
 * Backs a list view of LanguageItem rows, each showing the language name and a check mark when the
 * item is marked selected. Rows follow the view holder pattern: a view is inflated once with its
 * holder stored in the tag, and recycled views are filled again from the list.
 */
package core.schoox.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;

import java.util.ArrayList;

class LanguageAdapter extends BaseAdapter {
    private ArrayList<LanguageItem> languages;
    private LayoutInflater inf;

    LanguageAdapter(Activity_ChangeLanguage context, ArrayList<LanguageItem> languages) {
        this.languages = languages;
        inf = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the LanguageItem, so callers index into their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LanguageViewHolder lang;

        // Only a new view is inflated and given a holder; a recycled convertView already carries
        // one in its tag.
        if (convertView == null) {

            lang = new LanguageViewHolder();

            convertView = inf.inflate(LayoutIds.language_row, null);

            lang.label = (TextView) convertView.findViewById(ViewIds.language_name);
            lang.checkIcon = (ImageView) convertView.findViewById(ViewIds.language_check);


            convertView.setTag(lang);
            convertView.setId(position);

        }

        if (position < languages.size()) {
            lang = (LanguageViewHolder) convertView.getTag();

            LanguageItem language = languages.get(position);

            lang.label.setText(language.getName());
            // Visibility is set in both branches because a recycled row may still show the check
            // from another language.
            if (language.isSelected()) {
                lang.checkIcon.setVisibility(View.VISIBLE);
            } else {
                lang.checkIcon.setVisibility(View.GONE);
            }

        }

        return convertView;
    }

    public static class LanguageViewHolder {
        TextView label;
        ImageView checkIcon;
    }

}
