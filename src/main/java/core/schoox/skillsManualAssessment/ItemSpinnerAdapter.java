/*
 * Supplies the rows of a Spinner from a list of SpinnerItem. The closed spinner shows the label in
 * fixed gray, and indexOfCode maps a code to a position for selection. Drop-down rows indent plain
 * items more than bold ones, hide the separator under the last row, and set focusability from the
 * selectable flag, the bold flag and the label.
 */
package core.schoox.skillsManualAssessment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import core.schoox.ColorIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemSpinnerAdapter implements SpinnerAdapter {
    private Context context;
    private List<SpinnerItem> items = new ArrayList<>();

    public ItemSpinnerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the first position whose code equals the given one, or -1 when none does.
     */
    public int indexOfCode(String code) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).code.equals(code))
                return i;
        }
        return -1;
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public void setItems(List<SpinnerItem> items) {
        this.items = items;
    }

    /**
     * Observers are not kept, so nothing is notified when setItems replaces the list.
     */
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
        // Ids are simply positions.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view is reused and only its text is reset.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the layout root's XML layout params are not applied.
            view = inflater.inflate(LayoutIds.spinner_selected_item, null);
        }

        TextView textView = (TextView) view.findViewById(ViewIds.spinner_text);
        textView.setTypeface(SchooxUtils.typeface);
        textView.setText(items.get(position).label);
        textView.setTextColor(Color.rgb(109, 109, 109));
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        boolean bold = items.get(position).bold;
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LayoutIds.spinner_dropdown_item, parent, false);
        }
        final SpinnerItem item = items.get(position);

        TextView textView = (TextView) view.findViewById(ViewIds.dropdown_text);
        textView.setText(item.label);
        View separator = view.findViewById(ViewIds.dropdown_separator);
        // The separator is hidden only under the last row.
        if (position == getCount() - 1)
            separator.setVisibility(View.GONE);
        else
            separator.setVisibility(View.VISIBLE);

        // Bold rows get 5dp of start padding and others 20dp; at a density of 2.0, 20dp becomes
        // 40px.
        float dp = item.bold ? 5 : 20;
        float fpixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        textView.setTypeface(SchooxUtils.typeface, item.bold ? Typeface.BOLD : 0);
        textView.setPadding((int) fpixels, textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
        // Selectable rows are focusable. Otherwise a row is focusable only when it is bold and its
        // label is neither "Jobs" nor "General", ignoring case.
        if (item.selectable) {
            textView.setTextColor(context.getResources().getColor(ColorIds.selectable_text));
            view.setFocusable(true);
        } else {
            textView.setTextColor(context.getResources().getColor(ColorIds.default_text));
            if (item.bold && !item.label.equalsIgnoreCase("Jobs"))
                if (item.label.equalsIgnoreCase("General")) {
                    view.setFocusable(false);
                } else {
                    view.setFocusable(true);
                }
            else
                view.setFocusable(false);
        }
        return view;
    }

    public static class SpinnerItem implements Serializable {
        public final String code;
        public final String label;
        public final boolean bold;
        public final boolean selectable;

        /**
         * Items built with this constructor are never selectable.
         */
        public SpinnerItem(String code, String label, boolean bold) {
            this.code = code;
            this.label = label;
            this.bold = bold;
            this.selectable = false;
        }

        public SpinnerItem(String code, String label, boolean bold, boolean selectable) {
            this.code = code;
            this.label = label;
            this.bold = bold;
            this.selectable = selectable;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            else if (o == null || SpinnerItem.class != o.getClass())
                return false;
            else {
                SpinnerItem spinnerItem = (SpinnerItem) o;
                // Two items are equal when code and label match; bold and selectable are ignored.
                return code.equals(spinnerItem.code) && label.equals(spinnerItem.label);
            }
        }
    }
}
