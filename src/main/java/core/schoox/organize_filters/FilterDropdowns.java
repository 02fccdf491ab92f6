/*
 * Parses the dropdowns response into four FilterItem lists and a few flags. The response needs a
 * "dropdowns" object holding the arrays "unit", "type", "aboveUnit" and "job"; "visible" is read
 * from the top level. A missing object or array makes parse return null, while a bad entry inside
 * an array only shortens that list.
 */
package core.schoox.organize_filters;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterDropdowns implements Serializable
{
	/**
	 * These four values are stored by parse; this class has setters for them but no getters.
	 */
	private boolean sUnit;
	private boolean manager;
	private boolean visible;
	private long newUnitId;
	private ArrayList<FilterItem> types;
	private ArrayList<FilterItem> units;
	private ArrayList<FilterItem> aboveUnits;
	private ArrayList<FilterItem> jobs;

	/**
	 * Returns null on any exception, and Activity_OrganizeFilters treats that as a network error.
	 * Flags missing from the response default to false, and newUnitId defaults to 0.
	 */
	public static FilterDropdowns parse ( String json )
	{
		FilterDropdowns dropdowns = new FilterDropdowns ();

		try
		{
			JSONObject jObj = new JSONObject ( json );
			dropdowns.setVisible ( jObj.optBoolean ( "visible", false ) );

			// The response text is parsed a second time to reach the "dropdowns" object.
			JSONObject dropdownsObj = new JSONObject ( json ).getJSONObject ( "dropdowns" );
			dropdowns.setUnits ( parseItems ( dropdownsObj.getJSONArray ( "unit" ) ) );
			dropdowns.setTypes ( parseItems ( dropdownsObj.getJSONArray ( "type" ) ) );
			dropdowns.setAboveUnits ( parseItems ( dropdownsObj.getJSONArray ( "aboveUnit" ) ) );
			dropdowns.setJobs ( parseItems ( dropdownsObj.getJSONArray ( "job" ) ) );

			dropdowns.setSUnit ( dropdownsObj.optBoolean ( "sUnit", false ) );
			dropdowns.setManager ( dropdownsObj.optBoolean ( "isManager", false ) );
			dropdowns.setNewUnitId ( dropdownsObj.optLong ( "newUnitId", 0 ) );

			return dropdowns;
		}
		catch ( Exception e ) { SchooxUtils.logError ( e ); }
		return null;
	}

	private static ArrayList<FilterItem> parseItems ( JSONArray array )
	{
		// On an error part-way through, the entries parsed so far are returned. For example, a
		// three-entry array whose second entry is not an object gives a list of one.
		ArrayList<FilterItem> items = new ArrayList<FilterItem>();
		try
		{
			for ( int i = 0; i < array.length (); i++ )
			{
				FilterItem filterItem = FilterItem.fromJson ( array.getJSONObject ( i ) );
				items.add ( filterItem );
			}
		}
		catch ( Exception e )
		{
			SchooxUtils.logError ( e );
		}
		return items;
	}

	public ArrayList<FilterItem> getAboveUnits ()
	{
		return aboveUnits;
	}

	public ArrayList<FilterItem> getJobs ()
	{
		return jobs;
	}

	public ArrayList<FilterItem> getTypes ()
	{
		return types;
	}

	public ArrayList<FilterItem> getUnits ()
	{
		return units;
	}

	public void setAboveUnits ( ArrayList<FilterItem> aboveUnits )
	{
		this.aboveUnits = aboveUnits;
	}

	public void setJobs ( ArrayList<FilterItem> jobs )
	{
		this.jobs = jobs;
	}

	public void setManager ( boolean manager ) {
		this.manager = manager;
	}

	public void setNewUnitId ( long newUnitId ) {
		this.newUnitId = newUnitId;
	}

	public void setTypes ( ArrayList<FilterItem> types ) {
		this.types = types;
	}

	public void setUnits ( ArrayList<FilterItem> units )
	{
		this.units = units;
	}

	public void setVisible ( boolean visible ) {
		this.visible = visible;
	}

	public void setSUnit ( boolean sUnit ) {
		this.sUnit = sUnit;
	}
}
