/*
 * Shows filter types as chips and highlights the selected one, matching ids without regard to
 * case. A chip tap sets the new selection, tells the listener and redraws all chips, so the
 * highlight moves before the server answers. Binding reads selectedItem's id, so setSelected has
 * to come before items are bound; Activity_OrganizeFilters calls it just before setItems.
 */
package core.schoox.organize_filters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.ColorIds;
import core.schoox.DrawableIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private ArrayList<FilterItem> items;
	private FilterItem selectedItem;
	private OnFilterSelectedListener listener;

	public FilterAdapter ()
	{
		this.items = new ArrayList<> ();
	}

	public void setItems ( ArrayList<FilterItem> list )
	{
		// The list is kept by reference and every chip is rebound.
		this.items = list;
		notifyDataSetChanged ();
	}

	public void setListener ( OnFilterSelectedListener listener )
	{
		this.listener = listener;
	}

	public void setSelected ( FilterItem filterItem )
	{
		// Does not notify; the setItems call that follows does the redraw.
		this.selectedItem = filterItem;
	}

	@Override
	public int getItemCount ()
	{
		return items.size ();
	}

	@Override
	public void onBindViewHolder ( RecyclerView.ViewHolder holder, int position )
	{
		// onCreateViewHolder only creates FilterViewHolder, so this check holds for every row.
		if ( holder instanceof FilterViewHolder )
		{
			FilterItem item = items.get ( position );
			Context context = holder.itemView.getContext ();

			FilterViewHolder filterViewHolder = (FilterViewHolder) holder;
			filterViewHolder.label.setText ( item.getName () );

			filterViewHolder.label.setBackground ( item.getId ().equalsIgnoreCase ( selectedItem.getId () ) ?
							ContextCompat.getDrawable ( context, DrawableIds.filterTypeSelectedBackground ) :
							ContextCompat.getDrawable ( context, DrawableIds.filterTypeBackground ) );

			filterViewHolder.label.setTextColor ( item.getId ().equalsIgnoreCase ( selectedItem.getId () ) ?
							ContextCompat.getColor ( context, ColorIds.filterTypeSelectedText ) :
							ContextCompat.getColor ( context, ColorIds.filterTypeText ) );

			filterViewHolder.itemView.setOnClickListener ( new View.OnClickListener () {
				@Override
				public void onClick ( View v ) {
					// The local highlight changes at once; onDropdownsLoaded may move it to
					// another type if the reloaded list has no entry with this id.
					selectedItem = item;
					if ( listener != null )
						listener.onFilterSelected ( item );
					notifyDataSetChanged ();
				}
			} );
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder ( ViewGroup parent, int viewType )
	{
		View view = LayoutInflater.from ( parent.getContext () ).inflate ( LayoutIds.itemOrganizeFilterType, parent, false );
		return new FilterViewHolder ( view );
	}

	public class FilterViewHolder extends RecyclerView.ViewHolder
	{
		private TextView label;

		public FilterViewHolder ( View itemView ) {
			super ( itemView );
			label = itemView.findViewById ( ViewIds.filterTypeName );
		}
	}

	public interface OnFilterSelectedListener
	{
		void onFilterSelected ( FilterItem item );
	}

}
