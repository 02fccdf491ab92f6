/*
 * Lets the user pick metrics for a set of employees and then opens a review screen with both
 * lists. A two-page ViewPager shows single and grouped metrics. The single-metrics page reports
 * changes through onSkillsChanged, while the grouped page opens a per-group picker whose result
 * comes back to onActivityResult under request code 111. Every change replaces selectedMetrics and
 * enables or disables the Review button, and each page is handed that list when it becomes
 * current. A RESULT_OK from the review screen (code 101) is passed on and the activity finishes.
 */
package core.schoox.assignments.metrics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.job_training.TrainingEvaluation;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;

public class Activity_SelectMetrics extends SchooxActivity implements SkillsChangeListener{
	/**
	 * Replaced, not merged, on each onSkillsChanged call; this same list object is handed to both
	 * fragments and to the review screen.
	 */
	private ArrayList<MetricsItem> selectedMetrics = new ArrayList<>();
	private Button reviewButton;
	private MetricsPagerAdapter metricsAdapter;
	private ArrayList<TrainingEvaluation> selectedEmployees = new ArrayList<>();

	private void setupViews() {
		metricsAdapter = new MetricsPagerAdapter( this, getSupportFragmentManager() );
		ViewPager viewPager = (ViewPager)findViewById( ViewIds.viewPager );
		// With only two pages, a limit of 2 keeps the other page's view alive, so switching tabs
		// does not rebuild the grouped list or fetch its first page again.
		viewPager.setOffscreenPageLimit( 2 );
		viewPager.setCurrentItem( 0 );
		viewPager.setAdapter( metricsAdapter );
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// When a tab becomes current, its fragment gets the latest selectedMetrics and is
			// redrawn, since the other page may have changed the selection; a fragment not yet
			// instantiated is null and skipped.
			public void onPageSelected( int position ) {
				if ( position == 0 ) {
					MetricsFragment metricsFragment = metricsAdapter.getSingleMetricsFragment();
					if ( metricsFragment != null ) {
						metricsFragment.setSelectedSkills( selectedMetrics );
						metricsFragment.refreshAdapter();
					}
				} else if ( position == 1 ) {
					MetricGroupsFragment metricGroupsFragment = metricsAdapter.getGroupedMetricsFragment();
					if ( metricGroupsFragment != null ) {
						metricGroupsFragment.setSelectedMetrics( selectedMetrics );
						metricGroupsFragment.refreshAdapter();
					}
				}
			}
			public void onPageScrollStateChanged( int position ) {}
			public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {}
		});
		TabLayout tabLayout = (TabLayout)findViewById( ViewIds.tabLayout );
		tabLayout.setupWithViewPager( viewPager );
		( this.reviewButton = ( (Button)findViewById( ViewIds.reviewButton ) ) ).setEnabled( false );
		// The button was disabled on the line above, and only onSkillsChanged enables it, when it
		// receives a non-empty list.
		reviewButton.setText( SchooxUtils.translate( "Review" ) );
		reviewButton.setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				Intent intent = new Intent( Activity_SelectMetrics.this, Activity_ReviewAssignment.class );
				Bundle bundle = new Bundle();
				bundle.putSerializable( "selectedEmployees", selectedEmployees );
				bundle.putSerializable( "selectedMetrics", selectedMetrics );
				intent.putExtras( bundle );
				// Request code 101 makes the review screen's RESULT_OK land in the second branch
				// of onActivityResult, which closes this screen too.
				startActivityForResult( intent, 101 );
			}
		});
	}

	private void refreshGroupsFragment(){
		MetricGroupsFragment metricGroupsFragment = metricsAdapter.getGroupedMetricsFragment();
		if (metricGroupsFragment != null) {
			metricGroupsFragment.setSelectedMetrics( selectedMetrics );
			metricGroupsFragment.refreshAdapter();
		}
	}
	
	// 111: metrics picked inside a group, 101: assignment reviewed
	@SuppressWarnings( "unchecked" )
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		// The branch is skipped when data or its extras are missing; otherwise the returned list
		// replaces the selection and the grouped page is refreshed with it.
		if ( resultCode == Activity.RESULT_OK && requestCode == 111 && data != null && data.getExtras() != null ) {
			Bundle bundle = data.getExtras();
			ArrayList<MetricsItem> skills = (ArrayList<MetricsItem>)bundle.getSerializable( "selectedMetrics" );
			onSkillsChanged( skills );
			refreshGroupsFragment();
		} else if ( resultCode == Activity.RESULT_OK && requestCode == 101 ) {
			setResult( Activity.RESULT_OK );
			finish();
		}
	}
	
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( LayoutIds.activitySelectMetrics );
		setActionBarTitle( SchooxUtils.translate( "Select metrics" ) );
		// A fresh start reads the employees from the launching intent; after recreation they come
		// from the copy written in onSaveInstanceState.
		if ( savedInstanceState == null ) {
			Intent intent = getIntent();
			selectedEmployees = (ArrayList<TrainingEvaluation>) intent.getSerializableExtra( "selectedEmployees" );
		} else {
			selectedEmployees = (ArrayList<TrainingEvaluation>) savedInstanceState.getSerializable( "selectedEmployees" );
		}
		// setupViews must follow setContentView, because it looks up the pager, tabs and button in
		// that layout.
		setupViews();
	}

	@Override
	public void onSkillsChanged(ArrayList<MetricsItem> skills) {
		selectedMetrics = skills;
		// Stores the given list itself; an empty list, such as after unchecking the last metric,
		// disables Review.
		reviewButton.setEnabled(!skills.isEmpty());
	}

	public void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );
		outState.putSerializable( "selectedEmployees", selectedEmployees );
	}
}
