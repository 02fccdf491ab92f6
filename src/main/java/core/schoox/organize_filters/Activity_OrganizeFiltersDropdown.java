/*
 * Shows one category's list (above unit, unit or job) as radio rows with a search box, and returns
 * the item the user picks. The category key, current selection and list arrive in the extras from
 * Activity_OrganizeFilters and are saved and restored under the same keys. Typing re-filters the
 * adapter on each change. Tapping a different item sends it back with the category key and closes
 * the screen.
 */
package core.schoox.organize_filters;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class Activity_OrganizeFiltersDropdown extends SchooxActivity implements DropdownAdapter.OnItemSelectedListener
{
	/**
	 * closedTag is only set as the tag on the search field.
	 */
	private static String closedTag = "closed";
	private RecyclerView recyclerView;
	private DropdownAdapter adapter;
	private EditText searchInput;
	private Handler handler;
	private String filterType;
	private FilterItem selectedFilter;
	private ArrayList<FilterItem> filtersList;
	private TextView titleView;

	@Override
	public void onItemSelected ( FilterItem item )
	{
		// Ids are compared ignoring case; choosing the item that is already selected sets no
		// result and keeps the screen open.
		if ( !selectedFilter.getId ().equalsIgnoreCase ( item.getId () ) )
		{
			Intent intent = new Intent ();
			Bundle bundle = new Bundle ();

			bundle.putString ( "org_filter_type", filterType );
			bundle.putSerializable ( "selected_filter", item );
			intent.putExtras ( bundle );

			setResult ( RESULT_OK, intent );
			finish ();
		}
	}

	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );
		setContentView ( LayoutIds.activityOrganizeFiltersDropdown );

		if ( savedInstanceState == null )
		{
			// Without the key the category defaults to "goals_listing", which matches no title
			// case below, so the title keeps its layout text.
			filterType = getIntent ().getExtras ().getString ( "org_filter_type", "goals_listing" );
			selectedFilter = (FilterItem) getIntent ().getExtras ().getSerializable ( "selected_filter" );
			filtersList = (ArrayList<FilterItem>) getIntent ().getExtras ().getSerializable ( "filters_list" );
		}
		else
		{
			filterType = savedInstanceState.getString ( "org_filter_type", "goals_listing" );
			selectedFilter = (FilterItem) savedInstanceState.getSerializable ( "selected_filter" );
			filtersList = (ArrayList<FilterItem>) savedInstanceState.getSerializable ( "filters_list" );
		}

		handler = new Handler ();

		setToolbarTitle ( SchooxUtils.translate ( "Filters" ) );
		initToolbar ();

		titleView = findViewById ( ViewIds.dropdownTitle );
		titleView.setTypeface ( SchooxUtils.typeface, Typeface.BOLD );
		switch ( filterType )
		{
			case "above_unit":
				titleView.setText ( SchooxUtils.translate ( "Choose Above Unit" ) );
				break;
			case "unit":
				titleView.setText ( SchooxUtils.translate ( "Choose Unit" ) );
				break;
			case "job":
				titleView.setText ( SchooxUtils.translate ( "Choose Job" ) );
				break;
		}
		recyclerView = findViewById ( ViewIds.dropdownList );
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager ( this, LinearLayoutManager.VERTICAL, false );
		recyclerView.setLayoutManager ( linearLayoutManager );

		adapter = new DropdownAdapter ( this );
		// The selection must be set before the adapter binds, because onBindViewHolder reads its
		// id. The adapter shows this same list object, so searching changes the contents of
		// filtersList.
		adapter.setSelected ( selectedFilter );
		adapter.setItems ( filtersList );
		recyclerView.setAdapter ( adapter );

		searchInput = findViewById ( ViewIds.dropdownSearch );
		searchInput.setHint ( SchooxUtils.translate ( "Search" ) );
		searchInput.setTypeface ( SchooxUtils.typeface );
		searchInput.setTag ( closedTag );
		searchInput.addTextChangedListener ( new TextWatcher()
		{
			@Override
			public void beforeTextChanged ( CharSequence s, int start, int count, int after ) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Runs on every text change; an empty query restores the full list.
				adapter.filterItems ( s.toString() );
			}

			@Override
			public void afterTextChanged ( Editable s ) { }
		} );

	}

	@Override
	protected void onSaveInstanceState ( Bundle outState )
	{
		super.onSaveInstanceState ( outState );

		// Saves the category key, the starting selection and filtersList, which at that moment may
		// hold only the rows that match the search.
		outState.putString ( "org_filter_type", filterType );
		outState.putSerializable ( "selected_filter", selectedFilter );
		outState.putSerializable ( "filters_list", filtersList );
	}

}
