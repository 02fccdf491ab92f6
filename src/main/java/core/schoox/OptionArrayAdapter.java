/*
 * Adapts a list of strings to a spinner, building one view for the closed spinner and another for
 * each dropdown row. getDropDownView inflates or reuses a row, sets its text to the item at that
 * position and shows a separator under every row but the last. getView builds the closed view,
 * whose text depends on mode and whose extra caption, in the non-corporate layout, depends on
 * publicCourses. Both methods read the same list handed to the constructor.
 */
package core.schoox;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

public class OptionArrayAdapter extends ArrayAdapter<String> {

	private List<String> items;
	private Context context;
	public int mode;
	private boolean publicCourses=false;
	private  boolean corporate=true;

	public OptionArrayAdapter(Context context, ArrayList<String> result, int mode,boolean publicCourses) {
		// Resource 0 is passed because both view methods inflate their own layouts instead of the
		// base adapter's.
		super(context, 0, result);
		this.context=context;
		// The same list backs the base adapter, so its size and positions match what the view
		// methods index.
		items=result;
		this.publicCourses=publicCourses;
		this.mode=mode;

	}


	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		 if (rowView == null) {
				
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
				// Inflating against the parent without attaching lets the row take the dropdown's
				// layout params.
				rowView = inflater.inflate(LayoutIds.spinnerDropdownItem, parent, false);

			}
		 TextView  nameLabel = (TextView)rowView.findViewById(ViewIds.nameLabel);
		 nameLabel.setTypeface(SchooxUtils.typeface);
		 nameLabel.setText(items.get(position));

		 
		 
		 // hide the separator under the last entry
		 View lines=rowView.findViewById(ViewIds.separatorLine);
		 // With three items, rows 0 and 1 show the line and row 2 hides it; both branches set
		 // visibility because a recycled row keeps its old state.
		 if(position==items.size()-1){
			 lines.setVisibility(View.GONE);
		 }
		 else
			 lines.setVisibility(View.VISIBLE);
		 
		 return rowView;
	}
	
	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// reuse views
		if (rowView == null) {
			
			
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(corporate){
				rowView = inflater.inflate(LayoutIds.spinnerSelectedItem, null);
			}else
				rowView = inflater.inflate(LayoutIds.spinnerNonCorporateItem, null);

		}
		 TextView  nameLabel = (TextView)rowView.findViewById(ViewIds.selectedLabel);
		 nameLabel.setTypeface(SchooxUtils.typeface);
			nameLabel.setTextColor(Color.rgb(109, 109, 109));
				// Mode 2 shows the translated "Pending" text whatever position is selected; any
				// other mode shows the item at that position.
				if(mode==2)
					nameLabel.setText(SchooxUtils.translate("Pending"));
				else
		 nameLabel.setText(items.get(position));
				if(!corporate){
					TextView nonCorporate=(TextView)rowView.findViewById(ViewIds.nonCorporateLabel);
					
					nonCorporate.setTextColor(Color.rgb(84, 84, 84));
					nonCorporate.setTypeface(SchooxUtils.typeface);

					// publicCourses picks which of two translated captions the extra label shows.
					if(!publicCourses)
					nonCorporate.setText(SchooxUtils.translate("Non Corporate Courses"));
					else
						nonCorporate.setText(SchooxUtils.translate("Discover Public Courses"));

				}
		return rowView;
	}
}
