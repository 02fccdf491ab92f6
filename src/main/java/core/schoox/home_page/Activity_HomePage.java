/*
 * Shows the home page screen and keeps the HomeArgs it was opened with, restoring them from saved
 * state after recreation.
 */
package core.schoox.home_page;

import android.os.Bundle;

import core.schoox.LayoutIds;
import core.schoox.home_page.HomePageFragment.HomeArgs;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class Activity_HomePage extends SchooxActivity {
	
	private HomeArgs homePage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_home_page);
		// Saved state wins over the intent, so a recreated activity uses the value stored in
		// onSaveInstanceState; both use the key "homePage".
		if (savedInstanceState != null) {
			// get the data from the savedInstanceState here!
			homePage = (HomeArgs) savedInstanceState.getSerializable("homePage");
		} else {
			// get the data from the intent extras here!
			homePage = (HomeArgs) getIntent().getExtras().getSerializable("homePage");
		}
		setActivityTitle(SchooxUtils.translate("Homepage"));
		getSupportFragmentManager();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Stored under the same key that onCreate reads back.
		savedInstanceState.putSerializable("homePage", homePage);
	}
	
}
