/*
 * Runs the feature tour as a pager of pages and then moves the user on to the next screen. The
 * fromLogin flag decides where openNextScreen goes: HomeNavigator.restartActivity when true,
 * Activity_Home otherwise. It is read from the launch intent or restored from saved state. Both
 * the back button and the tour pages' action button mark the tour as seen before calling
 * openNextScreen.
 */
package core.schoox.quick_tour;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import core.schoox.Activity_Home;
import core.schoox.HomeNavigator;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;

@Deprecated
public class Activity_QuickTour extends FragmentActivity {

	/**
	 * Kept across recreation by onSaveInstanceState, under the same "fromLogin" key that onCreate
	 * reads back.
	 */
	private boolean cameFromLogin = false;
	/**
	 * Set on the first arrival at page index 4, so the finish event is tracked once per activity
	 * instance even if the user swipes away and back.
	 */
	private boolean finishTracked = false;

	ViewPager pager;

	public void openNextScreen() {
		if (cameFromLogin) {
			HomeNavigator.restartActivity(Activity_QuickTour.this);
		} else {
			startActivity(new Intent(getApplicationContext(),
					Activity_Home.class));
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Records the tour as seen before leaving; the tour page's action button writes the same
		// flag.
		SharedPreferences prefs = getSharedPreferences("schooxAuth", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("HasSeenTour", true);
		editor.apply();
		openNextScreen();
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null)
			cameFromLogin = getIntent().getExtras().getBoolean("fromLogin");
		else {
			cameFromLogin = savedInstanceState.getBoolean("fromLogin");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.activityQuickTour);
		pager = (ViewPager) findViewById(ViewIds.tourPager);
		TourPagerAdapter adapter = new TourPagerAdapter(
				this.getSupportFragmentManager());
		pager.setAdapter(adapter);

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}

			@Override
			public void onPageSelected(int i) {
				if (i == 4 && !finishTracked) {
					finishTracked = true;
					// log finishing quick tour
					SchooxUtils.trackEvent(Application_Schoox.getInstance(), "app", "quick tour", "finish");
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("fromLogin", cameFromLogin);
	}


}
