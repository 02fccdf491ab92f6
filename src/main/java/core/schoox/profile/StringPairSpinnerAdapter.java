/*
 * Feeds a spinner from a list of string pairs; the closed view and the dropdown use separate
 * layouts but the same text. The first value of a pair is never displayed, while getItem returns
 * the whole pair, so callers read it from there. Observers are ignored and isEmpty is always
 * false, so later list changes are not announced.
 */
package core.schoox.profile;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.List;

/**
 * Spinner adapter for string pairs; it shows the second field of each pair.
 */
public class StringPairSpinnerAdapter implements SpinnerAdapter {

    private final Context context;
    private final List<androidx.core.util.Pair<String, String>> items;
    /**
     * Holds the TextView of the most recently inflated dropdown row; each new inflation overwrites
     * it, and binding reads the view's tag instead.
     */
    TextView dropDownText;

    /**
     * Package-private, so only classes in this package can create it.
     */
    StringPairSpinnerAdapter(Context context, List<androidx.core.util.Pair<String, String>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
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
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if(convertView == null)
        {
            // Inflated without a parent; the TextView is kept in the tag so recycled views skip
            // the lookup.
            convertView = View.inflate(context, LayoutIds.spinner_pair_item, null);
            textView = convertView.findViewById(ViewIds.text);
            textView.setTypeface(SchooxUtils.typeface);
            convertView.setTag(textView);
        }
        else
        {
            textView = (TextView) convertView.getTag();
        }
        // The typeface is applied on every bind as well as at inflation.
        textView.setTypeface(SchooxUtils.typeface);
        textView.setText(items.get(position).second);
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if(convertView == null)
        {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(LayoutIds.spinner_dropdown_item, parent, false);
            dropDownText = convertView.findViewById(ViewIds.text);
            convertView.setTag(dropDownText);
        }
        TextView textView = (TextView) convertView.getTag();
        // Dropdown rows get the typeface on each bind, whether the view is new or recycled.
        textView.setTypeface(SchooxUtils.typeface);
        textView.setText(items.get(position).second);
        return convertView;
    }
}
