/*
 * Renders any list as spinner rows by checking each element's runtime type and picking the text to
 * show from it. getView and getDropDownView both inflate once per recycled view, keep the TextView
 * in the view's tag and call bindText to fill it. Observer registration does nothing and isEmpty
 * is always false, so the spinner is not told about later changes to the list.
 */
package core.schoox.profile;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import core.schoox.ColorIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.job_training_new.IdName;
import core.schoox.utils.SchooxUtils;

import java.util.List;

@SuppressWarnings("unchecked")
public class ListSpinnerAdapter <T> implements SpinnerAdapter {

    private Context context;
    private List<T> items;

    public ListSpinnerAdapter(List<T> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Typeface and default colour are set before the type checks because views are recycled;
     * without this, a row that once showed a Certification would keep the accent colour.
     */
    private void bindText(TextView textView, int position) {
        textView.setTypeface(SchooxUtils.typeface);
        textView.setTextColor(ContextCompat.getColor(context, ColorIds.spinner_text));
        if(items.get(position) instanceof Certification) {
            textView.setTextColor(ContextCompat.getColor(context, ColorIds.spinner_text_accent));
            // Only the Certification at position 0 is parsed as HTML; other certification names
            // are shown as plain text.
            textView.setText(position == 0 ? Html.fromHtml(((Certification) items.get(position)).getName()) : ((Certification) items.get(position)).getName());
        } else {
            if(items.get(position) instanceof ProfileItem2) {
                textView.setText(((ProfileItem2) items.get(position)).getLabel());
            } else {
                if(items.get(position) instanceof ProfileEntry) {
                    textView.setText(((ProfileEntry) items.get(position)).getLabel());
                } else {
                    if(items.get(position) instanceof String) {
                        textView.setText((String) items.get(position));
                    } else {
                        if(items.get(position) instanceof IdName) {
                            textView.setText(((IdName) items.get(position)).getName());
                        } else {
                            // An element of none of these types leaves the text unchanged, so a
                            // recycled view keeps its previous text.
                            if(items.get(position) instanceof CustomFieldValue) {
                                textView.setText(((CustomFieldValue) items.get(position)).getValue());
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Returns false even for an empty list.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The collapsed view hides its separator once at inflation; the tag keeps the TextView
            // so later calls skip findViewById.
            convertView = View.inflate(context, LayoutIds.spinner_item, null);
            TextView textView = convertView.findViewById(ViewIds.text);
            convertView.findViewById(ViewIds.separator).setVisibility(View.GONE);
            convertView.setTag(textView);
        }
        TextView textView = (TextView) convertView.getTag();
        bindText(textView, position);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(LayoutIds.spinner_dropdown_item, parent, false);
            TextView textView = convertView.findViewById(ViewIds.text);
            convertView.setTag(textView);
        }
        TextView textView = (TextView) convertView.getTag();
        bindText(textView, position);
        // The separator shows under every dropdown row except the last; with three items, rows 0
        // and 1 show it and row 2 hides it.
        convertView.findViewById(ViewIds.separator).setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
