/*
 * Hosts the review-cycles screen: it sets the layout and translated title, then places a
 * ReviewCyclesFragment in the fragment container, which does all the loading and display.
 */
package core.schoox.dashboard.performance_reviews.reviewByCycles;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import core.schoox.ViewIds;
import core.schoox.LayoutIds;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class Activity_PerformanceReviewsByCycles extends SchooxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activityReviewCycles);
		setScreenTitle(SchooxUtils.translate("Review Cycles"));
		showCyclesFragment();
	}


	private void showCyclesFragment() {
		ReviewCyclesFragment f = new ReviewCyclesFragment();
		FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
		// This runs on every creation, including recreation, and replace swaps out any fragment
		// already in the container rather than stacking a second one.
		fm.replace(ViewIds.fragmentContainer, f, "reviewsByCycles");
		fm.commit();
	}
}
