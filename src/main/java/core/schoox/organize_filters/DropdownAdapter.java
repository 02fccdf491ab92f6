/*
 * Drives a radio-button list of FilterItems that can be narrowed by a text query. setItems shows
 * the caller's list directly and keeps a private copy as the master. filterItems empties the shown
 * list and refills it from that copy. A row tap records the selection, tells the listener and
 * redraws every row. setSelected must come before any binding, since each bind compares against
 * the selected item's id.
 */
package core.schoox.organize_filters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DropdownAdapter extends RecyclerView.Adapter<DropdownAdapter.DropdownViewHolder>
{
	/**
	 * displayedItems is the list passed to setItems, so the in-place changes made by filterItems
	 * reach the caller's list.
	 */
	private List<FilterItem> displayedItems;
	private List<FilterItem> allItems;
	private List<FilterItem> filteredItems;
	private FilterItem selectedItem;
	private OnItemSelectedListener listener;

	public interface OnItemSelectedListener
	{
		void onItemSelected(FilterItem item);
	}

	public DropdownAdapter ( OnItemSelectedListener listener ) {
		this.listener = listener;
	}

	public List<FilterItem> getDisplayedItems() {
		return displayedItems;
	}

	@Override
	public DropdownViewHolder onCreateViewHolder ( ViewGroup parent, int viewType )
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemOrganizeFilterDropdown, parent, false);
		return new DropdownViewHolder ( view );
	}

	@Override
	public void onBindViewHolder ( DropdownViewHolder holder, int position )
	{
		FilterItem item = displayedItems.get(position);
		// This check compares ids exactly, while the dropdown screen's listener compares them
		// ignoring case.
		holder.radioButton.setChecked(item.getId().equals(selectedItem.getId()));
		holder.label.setTypeface ( SchooxUtils.typeface );
		SchooxUtils.setHtmlTextLinked ( holder.label, item.getName () );

		holder.container.setTag ( position );

		holder.itemRow.setOnClickListener ( new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				// The selection is recorded before the listener runs; the listener may finish the
				// activity, and the redraw comes last.
				setSelected(item);
				if (listener != null)
					listener.onItemSelected(item);

				notifyDataSetChanged();
			}
		} );
	}

	class DropdownViewHolder extends RecyclerView.ViewHolder
	{
		LinearLayout itemRow;
		RadioButton radioButton;
		FrameLayout container;
		TextView label;

		public DropdownViewHolder ( View itemView ) {
			super ( itemView );
			radioButton = itemView.findViewById ( ViewIds.dropdownItemRadio );
			label = itemView.findViewById ( ViewIds.dropdownItemName );
			container = itemView.findViewById ( ViewIds.dropdownItemRadioFrame );
			itemRow = itemView.findViewById ( ViewIds.dropdownItemRow );
		}
	}

	@Override
	public int getItemCount ()
	{
		return displayedItems.size();
	}

	public void filterItems(String query)
	{
		// filteredItems points to the same list as displayedItems, so clear() empties the rows on
		// screen right away.
		filteredItems = getDisplayedItems ();
		// Matching lowercases both sides in the default locale and looks for a substring. For
		// example, the query "St" becomes "st", which matches "Main Store".
		String queryLower = query.toLowerCase(Locale.getDefault());

		filteredItems.clear();
		if ( allItems == null )
			return;

		if ( queryLower.isEmpty () )
			filteredItems.addAll ( allItems );
		else
		{
			for (FilterItem item : allItems)
			{
				if (item.getName().toLowerCase(Locale.getDefault()).contains(queryLower))
					filteredItems.add(item);
			}
		}
		notifyDataSetChanged();
	}

	public void setItems ( List<FilterItem> items ) {
		this.displayedItems = items;
		// The copy keeps the full set available after filterItems has emptied and refilled
		// displayedItems.
		allItems = new ArrayList<> ();
		allItems.addAll ( items );
	}

	public void setSelected ( FilterItem item ) {
		this.selectedItem = item;
	}
}
