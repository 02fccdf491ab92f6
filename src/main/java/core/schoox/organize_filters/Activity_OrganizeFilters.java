/*
 * Lets the user choose four organisation filters (type, above unit, unit and job) and returns them
 * to the caller. The starting ids come from the launching intent or the saved state, and each is
 * wrapped as an id-only FilterItem. Those four ids go to DropdownsTask, whose answer reaches
 * onDropdownsLoaded and fills the type strip and the three selectors. A tap on a type chip, a
 * result from the dropdown screen, or a reset replaces one or more selections and fetches again
 * with all four current ids. Apply stays disabled from each fetch until its answer arrives, then
 * returns the ids and names.
 */
package core.schoox.organize_filters;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import core.schoox.DimenIds;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.filters.SearchFilter;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class Activity_OrganizeFilters extends SchooxActivity implements DropdownsListener, FilterAdapter.OnFilterSelectedListener
{
	//activity components
	private Button applyButton;
	private ProgressBar progressBar;
	private TextView resetButton;
	private RecyclerView filterRecycler;
	private TextView typeLabel;
	private TextView aboveUnitLabel, unitLabel, jobLabel;
	private TextView aboveUnitValue, unitValue, jobValue;
	private FilterAdapter filterAdapter;
	private RelativeLayout linearLayout;
	private String typeId, aboveUnitId, unitId, jobId;
	private ArrayList<FilterItem> aboveUnitFilters, unitFilters, jobFilters;
	/**
	 * The four current selections; until onDropdownsLoaded swaps them for full list entries they
	 * carry only an id, so getName returns null.
	 */
	private FilterItem type, aboveUnit, unit, job;

	/**
	 * pageType is sent to the server as "page" on every fetch; filterType holds the category key
	 * last returned by the dropdown screen.
	 */
	private String pageType, filterType;
	
	@Override
	public void onActivityResult ( final int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult ( requestCode, resultCode, data );

		// 4526 is the request code openDropdown uses, so only results of the dropdown screen that
		// came back with RESULT_OK and extras are handled here.
		if ( resultCode == RESULT_OK && requestCode == 4526 && data != null && data.getExtras() != null )
		{
			filterType = data.getExtras ().getString ( "org_filter_type", "" );
			FilterItem selectedFilter = (FilterItem) data.getExtras ().getSerializable ( "selected_filter" );
			if ( selectedFilter != null )
			{
				// A key other than the three cases leaves every selection unchanged, but the fetch
				// below still runs.
				switch ( filterType )
				{
					case "above_unit":
						aboveUnit = selectedFilter;
						// The above-unit name is set as HTML text, while unit and job names are
						// set as plain text.
						SchooxUtils.setHtmlTextLinked ( aboveUnitValue, aboveUnit.getName () );
						break;
					case "unit":
						unit = selectedFilter;
						unitValue.setText ( unit.getName () );
						break;
					case "job":
						job = selectedFilter;
						jobValue.setText ( job.getName () );
						break;
				}
				// setApplyDisabled(true) disables Apply until onDropdownsLoaded answers.
				setApplyDisabled ( true );
				// All four ids are sent again so the server can return lists that fit the new
				// choice; onDropdownsLoaded may then move other selections to the first entry of
				// their new lists.
				new DropdownsTask ( this, type.getId (), aboveUnit.getId (), unit.getId (), job.getId (), pageType ).execute ( "" );
			}
		}
	}

	/**
	 * Called when the activity is first created. 
	 */
	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );
		setContentView ( LayoutIds.activityOrganizeFilters );
		
		// A fresh start reads the caller's extras and a recreated activity reads its own saved
		// state; both use the same keys, and a missing key yields "".
		if ( savedInstanceState == null )
		{
            pageType = getIntent ().getExtras ().getString ( "page_type", "" );
			typeId = getIntent ().getExtras ().getString ( "org_filter_type_id", "" );
			aboveUnitId = getIntent ().getExtras ().getString ( "org_filter_above_unit_id", "" );
			unitId = getIntent ().getExtras ().getString ( "org_filter_unit_id", "" );
			jobId = getIntent ().getExtras ().getString ( "org_filter_job_id", "" );
		}
		else
		{
			pageType = savedInstanceState.getString ( "page_type", "" );
			typeId = savedInstanceState.getString ( "org_filter_type_id", "" );
			aboveUnitId = savedInstanceState.getString ( "org_filter_above_unit_id", "" );
			unitId = savedInstanceState.getString ( "org_filter_unit_id", "" );
			jobId = savedInstanceState.getString ( "org_filter_job_id", "" );
		}

		aboveUnitFilters = new ArrayList<> ();
		unitFilters = new ArrayList<> ();
		jobFilters = new ArrayList<> ();
		// These hold ids only; their names are filled when onDropdownsLoaded matches them against
		// the loaded lists.
		type = new FilterItem ( typeId );
		aboveUnit = new FilterItem ( aboveUnitId );
		unit = new FilterItem ( unitId );
		job = new FilterItem ( jobId );

		progressBar = findViewById ( ViewIds.organizeFiltersProgress );

		typeLabel = findViewById ( ViewIds.chooseTypeLabel );
		typeLabel.setTypeface ( SchooxUtils.typeface, Typeface.BOLD );
		typeLabel.setText ( SchooxUtils.translate ( "Choose Type" ) );
		filterRecycler = findViewById ( ViewIds.typeList );

		aboveUnitLabel = findViewById ( ViewIds.chooseAboveUnitLabel );
		aboveUnitLabel.setTypeface ( SchooxUtils.typeface, Typeface.BOLD );
		aboveUnitLabel.setText ( SchooxUtils.translate ( "Choose Above Unit" ) );
		aboveUnitValue = findViewById ( ViewIds.aboveUnitSelector );
		aboveUnitValue.setTypeface ( SchooxUtils.typeface );
		aboveUnitValue.setOnClickListener ( new View.OnClickListener () {
			@Override
			public void onClick ( View view ) {
				openDropdown ( "above_unit", aboveUnitFilters, aboveUnit );
			}
		} );

		unitLabel = findViewById ( ViewIds.chooseUnitLabel );
		unitLabel.setTypeface ( SchooxUtils.typeface, Typeface.BOLD );
		unitLabel.setText ( SchooxUtils.translate ( "Choose Unit" ) );
		unitValue = findViewById ( ViewIds.unitSelector );
		unitValue.setTypeface ( SchooxUtils.typeface );
		unitValue.setOnClickListener ( new View.OnClickListener () {
			@Override
			public void onClick ( View view ) {
				openDropdown ( "unit", unitFilters, unit );
			}
		} );

		jobLabel = findViewById ( ViewIds.chooseJobLabel );
		jobLabel.setTypeface ( SchooxUtils.typeface, Typeface.BOLD );
		jobLabel.setText ( SchooxUtils.translate ( "Choose Job" ) );
		jobValue = findViewById ( ViewIds.jobSelector );
		jobValue.setTypeface ( SchooxUtils.typeface );
		jobValue.setOnClickListener ( new View.OnClickListener () {
			@Override
			public void onClick ( View view ) {
				openDropdown ( "job", jobFilters, job );
			}
		} );

		applyButton = findViewById ( ViewIds.applyFiltersButton );
		applyButton.setText ( SchooxUtils.translate ( "Apply" ) );
		applyButton.setOnClickListener ( new View.OnClickListener () {
			@Override
			public void onClick ( View view ) {
				Intent intent = new Intent ();
				Bundle bundle = new Bundle ();

				bundle.putString ( "org_filter_type_id", type.getId () );
				bundle.putString ( "org_filter_above_unit_id", aboveUnit.getId () );
				bundle.putString ( "org_filter_unit_id", unit.getId () );
				bundle.putString ( "org_filter_job_id", job.getId () );
				intent.putExtras ( bundle );

				setResult ( RESULT_OK, intent );
				// applyAndFinish sets the result the caller receives, which carries each name as
				// well as each id.
				applyAndFinish ();
				finish ();
			}
		} );
		
	    setToolbarTitle ( SchooxUtils.translate ( "Filters" ) );
		initToolbar ();

		filterAdapter = new FilterAdapter ();
		filterAdapter.setListener ( this );
		filterRecycler.setAdapter ( filterAdapter );
		// Types are shown as a single horizontal row of chips.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager ( this, LinearLayoutManager.HORIZONTAL, false );
		filterRecycler.setLayoutManager ( linearLayoutManager );

		resetButton = findViewById ( ViewIds.resetFiltersButton );
		resetButton.setTypeface ( SchooxUtils.typeface, Typeface.BOLD );
		resetButton.setText ( SchooxUtils.translate ( "Reset to Defaults" ) );
		resetButton.setOnClickListener ( new View.OnClickListener () {
			@Override
			public void onClick ( View view ) {
				resetToDefaults ();
			}
		} );

		linearLayout = findViewById ( ViewIds.filtersContainer );
		ViewCompat.setElevation ( linearLayout, getResources ().getDimension ( DimenIds.filtersElevation ) );

		// First fetch; Apply is off until onDropdownsLoaded runs.
		setApplyDisabled ( true );
		new DropdownsTask ( this, type.getId (), aboveUnit.getId (), unit.getId (), job.getId (), pageType ).execute ( "" );
	}

	@Override
	protected void onSaveInstanceState ( Bundle outState )
	{
		super.onSaveInstanceState ( outState );

		// The four ids are read from the current FilterItems rather than the starting fields, so a
		// recreated screen resumes from the user's latest choices.
		outState.putString ( "page_type", pageType );
		// This saves the current selections, so a recreated activity starts from them.
		outState.putString ( "org_filter_type_id", type.getId () );
		outState.putString ( "org_filter_above_unit_id", aboveUnit.getId () );
		outState.putString ( "org_filter_unit_id", unit.getId () );
		outState.putString ( "org_filter_job_id", job.getId () );
	}

	/**
	 * Returns the four ids and four names under the "_id" and "_title" keys. A category whose list
	 * was empty or never loaded keeps its id-only item, so its title is null.
	 */
	private void applyAndFinish()
	{
		Intent intent = new Intent ();
		Bundle bundle = new Bundle ();

		bundle.putString ( "org_filter_type_id", type.getId () );
		bundle.putString ( "org_filter_above_unit_id", aboveUnit.getId () );
		bundle.putString ( "org_filter_unit_id", unit.getId () );
		bundle.putString ( "org_filter_job_id", job.getId () );

		bundle.putString ( "org_filter_type_title", type.getName () );
		bundle.putString ( "org_filter_above_unit_title", aboveUnit.getName () );
		bundle.putString ( "org_filter_unit_title", unit.getName () );
		bundle.putString ( "org_filter_job_title", job.getName () );
		intent.putExtras ( bundle );

		setResult ( RESULT_OK, intent );
		finish ();
	}

	@Override
	public void onFilterSelected ( FilterItem filterItem )
	{
		this.type = filterItem;
		setApplyDisabled ( true );
		new DropdownsTask ( this, this.type.getId (), aboveUnit.getId (), unit.getId (), job.getId (), pageType ).execute ( "" );
	}

	@Override
	public void onDropdownsLoaded ( String result )
	{
		// Re-enables Apply whatever the result; the failure branch below turns it off again.
		setApplyDisabled ( false );

		// A null or empty response counts as a network error and leaves Apply disabled.
		if ( result != null && !"".equalsIgnoreCase ( result ) )
		{
			FilterDropdowns dropdowns = FilterDropdowns.parse ( result );
			// parse returns null when the JSON is invalid or the "dropdowns" object or one of its
			// four arrays is missing; every filter view is then hidden.
			if ( dropdowns == null )
			{
				SchooxUtils.showNetworkError ( this );

				typeLabel.setVisibility ( View.GONE );
				filterRecycler.setVisibility ( View.GONE );
				aboveUnitLabel.setVisibility ( View.GONE );
				aboveUnitValue.setVisibility ( View.GONE );
				unitLabel.setVisibility ( View.GONE );
				unitValue.setVisibility ( View.GONE );
				jobLabel.setVisibility ( View.GONE );
				jobValue.setVisibility ( View.GONE );

				applyButton.setEnabled ( false );
			}
			else
			{
				applyButton.setEnabled ( true );

				// Each category is shown only when its list is non-empty, which also keeps
				// findMatchingFilter away from an empty list.
				if ( dropdowns.getTypes () != null && !dropdowns.getTypes ().isEmpty () )
				{
					typeLabel.setVisibility ( View.VISIBLE );
					filterRecycler.setVisibility ( View.VISIBLE );

					// The id-only type is swapped for the matching full entry. For example, a type
					// id "5" against a list with ids "1" and "2" becomes the "1" entry. The
					// selection is set before setItems because setItems triggers the rebind that
					// reads it.
					type = findMatchingFilter ( dropdowns.getTypes (), type );
					filterAdapter.setSelected ( type );
					filterAdapter.setItems ( dropdowns.getTypes () );
				}
				else
				{
					typeLabel.setVisibility ( View.GONE );
					filterRecycler.setVisibility ( View.GONE );
				}

				if ( dropdowns.getAboveUnits () != null && !dropdowns.getAboveUnits ().isEmpty () )
				{
					aboveUnitLabel.setVisibility ( View.VISIBLE );
					aboveUnitValue.setVisibility ( View.VISIBLE );

					// The loaded list is kept so that openDropdown can pass it to the dropdown
					// screen.
					aboveUnitFilters = dropdowns.getAboveUnits ();
					aboveUnit = findMatchingFilter ( aboveUnitFilters, aboveUnit );
					SchooxUtils.setHtmlTextLinked ( aboveUnitValue, aboveUnit.getName () );
				}
				else
				{
					aboveUnitLabel.setVisibility ( View.GONE );
					aboveUnitValue.setVisibility ( View.GONE );
				}

				if ( dropdowns.getUnits () != null && !dropdowns.getUnits ().isEmpty () )
				{
					unitLabel.setVisibility ( View.VISIBLE );
					unitValue.setVisibility ( View.VISIBLE );

					unitFilters = dropdowns.getUnits ();
					unit = findMatchingFilter ( unitFilters, unit );
					unitValue.setText ( unit.getName () );
				}
				else
				{
					unitLabel.setVisibility ( View.GONE );
					unitValue.setVisibility ( View.GONE );
				}

				if ( dropdowns.getJobs () != null && !dropdowns.getJobs ().isEmpty () )
				{
					jobLabel.setVisibility ( View.VISIBLE );
					jobValue.setVisibility ( View.VISIBLE );

					jobFilters = dropdowns.getJobs ();
					job = findMatchingFilter ( jobFilters, job );
					jobValue.setText ( job.getName () );
				}
				else
				{
					jobLabel.setVisibility ( View.GONE );
					jobValue.setVisibility ( View.GONE );
				}
			}
		}
		else
		{
			SchooxUtils.showNetworkError ( this );
			applyButton.setEnabled ( false );
		}
	}

	/**
	 * Opens the dropdown screen with the category key, the current selection and the full list.
	 * The chosen item comes back through onActivityResult with code 4526. The parameter named type
	 * hides the type field inside this method.
	 */
	private void openDropdown ( String type, ArrayList<FilterItem> filtersList, FilterItem selectedFilter )
	{
		Intent intent = new Intent ( this, Activity_OrganizeFiltersDropdown.class );
		Bundle bundle = new Bundle ();

		bundle.putString ( "org_filter_type", type );
		bundle.putSerializable ( "selected_filter", selectedFilter );
		bundle.putSerializable ( "filters_list", filtersList );

		intent.putExtras ( bundle );
		startActivityForResult ( intent, 4526 );
	}

	/**
	 * Replaces all four selections with id-only items built from the academy's default search
	 * filter, then fetches again so their names and lists are loaded.
	 */
	private void resetToDefaults()
	{
		SearchFilter filter = Application_Schoox.getInstance ().getAcademy ().getSearchFilter ();
		type = new FilterItem ( filter.getSType () );
		aboveUnit = new FilterItem ( filter.getSAboveUnit () );
		unit = new FilterItem ( filter.getSUnit () );
		job = new FilterItem ( filter.getSJob () );
		setApplyDisabled ( true );
		new DropdownsTask ( this, type.getId (), aboveUnit.getId (), unit.getId (), job.getId (), pageType ).execute ( "" );
	}

	/**
	 * Returns the first entry whose id matches the selection's id, ignoring case, or else the
	 * first entry. The list must not be empty, or get(0) throws.
	 */
	private FilterItem findMatchingFilter ( ArrayList<FilterItem> list, FilterItem selected )
	{
		for ( FilterItem filter : list )
		{
			if ( selected.getId ().equalsIgnoreCase ( filter.getId () ) )
				return filter;
		}
		return list.get ( 0 ); // fallback to first if not matched
	}

	// Passing true disables the apply button while the dropdowns are reloading
	private void setApplyDisabled(boolean disabled)
	{
		applyButton.setEnabled ( !disabled );
	}


}
