/*
 * Supplies CategoryItem names to a spinner: the closed spinner shows the plain name, and the
 * drop-down list shows top-level items in bold with four leading spaces and other items with
 * eight. Both view kinds keep their TextView as the view's tag, so recycled views skip the lookup.
 */
package core.schoox.content_library;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

/**
 * The adapter used by the spinner.
 * This class just pretty prints each item.
 */
public class SpinnerItemAdapter implements SpinnerAdapter {
    private final Context context;
    private final ArrayList<CategoryItem> items;


    public SpinnerItemAdapter(Context context, ArrayList<CategoryItem> items) {
        this.context = context;
        this.items = items;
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
        // Ids are the positions themselves, which hasStableIds reports as stable.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = View.inflate(context, LayoutIds.item_spinner, null);
            TextView headerText = (TextView) view.findViewById(ViewIds.spinner_text);
            headerText.setTypeface(SchooxUtils.typeface);
            view.setTag(headerText);
        }

        ((TextView) view.getTag()).setTypeface(SchooxUtils.typeface);
        ((TextView) view.getTag()).setText(items.get(position).getName());
        return view;
    }

    /**
     * Reassigned whenever a new drop-down view is inflated; binding reads the TextView from the
     * view tag, not from this field.
     */
    TextView headerText;

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LayoutIds.item_spinner_dropdown, parent, false);
            headerText = (TextView) view.findViewById(ViewIds.spinner_text);
            view.setTag(headerText);
        }

        // Space indentation gives the two-level look: a top-level Sales renders as four spaces
        // plus bold Sales, and a child Leads as eight spaces plus Leads.
        if (items.get(position).isTopLevel()) {
            ((TextView) view.getTag()).setTypeface(SchooxUtils.typeface, Typeface.BOLD);
            ((TextView) view.getTag()).setText("    " + items.get(position).getName());
        } else {
            ((TextView) view.getTag()).setTypeface(SchooxUtils.typeface);
            ((TextView) view.getTag()).setText("        " + items.get(position).getName());
        }

        View divider = view.findViewById(ViewIds.divider);

        // The last row hides its divider so no line sits below the final entry.
        if (position == items.size() - 1)
            divider.setVisibility(View.GONE);
        else
            divider.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Reports non-empty even when items is empty.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Observers are not kept, so changes to items are not signalled through this adapter.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
