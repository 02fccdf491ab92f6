/*
 * A single filter choice (id, name, type and parent type id) that is Serializable, so it can
 * travel in Bundles between the two filter screens and in their saved state. fromJson turns
 * missing fields into "". The id-only constructor builds the placeholders Activity_OrganizeFilters
 * uses until the full entries load.
 */
package core.schoox.organize_filters;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class FilterItem implements Serializable
{
	private String id;
	private String name;
	private String type;
	private String typeParentId;

	public FilterItem()
	{ }

	public static FilterItem fromJson ( JSONObject object )
	{
		FilterItem item = new FilterItem ();
		try
		{
			// optString gives "" for a missing key, so items read from JSON have non-null ids and
			// names.
			item.setId ( object.optString ( "id", "" ) );
			item.setName ( object.optString ( "name", "" ) );
			item.setType ( object.optString ( "type", "" ) );
			item.setTypeParentId ( object.optString ( "typeParentId", "" ) );
		}
		catch ( Exception e ) { SchooxUtils.logError(e); }
		return item;
	}

	public String getId ()
	{
		return id;
	}

	public String getName ()
	{
		return name;
	}

	public void setId ( String id )
	{
		this.id = id;
	}

	public void setName ( String name )
	{
		this.name = name;
	}

	public void setType ( String type )
	{
		this.type = type;
	}

	public void setTypeParentId ( String typeParentId )
	{
		this.typeParentId = typeParentId;
	}

	/**
	 * Leaves the name and other fields null; code that reads the name before a list entry replaces
	 * this item gets null.
	 */
	public FilterItem ( String _id ) {
		id = _id;
	}

}
