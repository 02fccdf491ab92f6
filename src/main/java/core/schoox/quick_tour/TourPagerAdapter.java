/*
 * Supplies the five quick-tour pages, each a new TourPageFragment whose "index" argument equals
 * its position.
 */
package core.schoox.quick_tour;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Pages of the quick tour: five TourPageFragments, each given its "index" argument (0 to 4).
 */
public class TourPagerAdapter extends FragmentStatePagerAdapter {

	private static final int PAGE_COUNT = 5;

	public TourPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// The adapter may drop and recreate pages, so each page reads its position from its
		// arguments.
		TourPageFragment fragment = new TourPageFragment();
		Bundle args = new Bundle();
		args.putInt("index", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
}
