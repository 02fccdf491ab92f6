/*
 * Supplies the two tabs of the metric selection screen: single metrics at position 0 and grouped
 * metrics at 1. It keeps references to both fragments so the host can push the selection into
 * them. Only the single-metrics fragment gets the host as its change listener.
 */
package core.schoox.assignments.metrics;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import core.schoox.utils.SchooxUtils;

public class MetricsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
	private SkillsChangeListener host;
	private MetricsFragment singleMetricsFragment;
	private MetricGroupsFragment groupedMetricsFragment;

	MetricsPagerAdapter( SkillsChangeListener host, FragmentManager fragmentManager ) {
		super( fragmentManager );
		this.host = host;
	}
	
	@Override
	public String getPageTitle( int position ) {
		switch( position ) {
			case 0:
				return SchooxUtils.translate( "Single Metrics" );
			case 1:
				return SchooxUtils.translate( "Grouped Metrics" );
		}
		return "";
	}

	@Override
	public Fragment getItem( int pos ) {
		// The pager calls this only when the FragmentManager has no fragment for the position yet;
		// the new instance is cached for the getters.
		switch( pos ) {
			case 0:
				if ( singleMetricsFragment == null ) {
					singleMetricsFragment = MetricsFragment.newInstance();
					singleMetricsFragment.setListener( host);
				}
				return singleMetricsFragment;
			case 1:
				if ( groupedMetricsFragment == null ) {
					groupedMetricsFragment = MetricGroupsFragment.newInstance();
				}
				return groupedMetricsFragment;
		}
		return null;
	}

	@Override
	public Object instantiateItem( ViewGroup container, int position ) {
		// After recreation the FragmentManager can return a restored fragment without calling
		// getItem, so the cached references, and the page 0 listener, are taken from whatever
		// instance comes back.
		Fragment fragment = (Fragment) super.instantiateItem( container, position );
		switch( position ) {
			case 0:
				singleMetricsFragment = (MetricsFragment) fragment;
				singleMetricsFragment.setListener( host );
				break;
			case 1:
				groupedMetricsFragment = (MetricGroupsFragment) fragment;
				break;
		}
		return fragment;
	}

	/**
	 * Null until the page has been instantiated; the host checks for that.
	 */
	public MetricGroupsFragment getGroupedMetricsFragment(){
		return groupedMetricsFragment;
	}

	public MetricsFragment getSingleMetricsFragment(){
		return singleMetricsFragment;
	}

	@Override
	public int getCount() {
		return 2;
	}
}
