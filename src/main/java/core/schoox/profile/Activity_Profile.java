/*
 * Hosts ProfileFragment for one user, whose id comes from the intent extra or from saved state and
 * is -1 when absent. onCreate builds a UserProfile, passing that id through setTimestamp and the
 * current academy's id through setDuration. showProfileFragment then hands the profile and a "me"
 * flag to the fragment as arguments.
 */
package core.schoox.profile;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.ViewIds;
import core.schoox.LayoutIds;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class Activity_Profile extends SchooxActivity{

	private Application_Schoox app;
	private UserProfile profile;
	private long userId;

	/**
	 * This method shows the profile fragment in the main container
	 */
	private void showProfileFragment(){
		Fragment f = new ProfileFragment();
		Bundle extras = new Bundle();
		extras.putSerializable("userProfile", profile);
		// "me" is true only when the shown id matches the signed-in user.
		extras.putBoolean("me", SchooxUtils.getUserId() == userId);
		f.setArguments(extras);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// replace removes whatever fragment is already in the container, so a recreated activity
		// does not stack a second profile.
		transaction.replace(ViewIds.fragment_container, f, "Profile");
		transaction.commit();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_profile);
		userId = savedInstanceState == null ? getIntent().getLongExtra("userId", -1) : savedInstanceState.getLong("userId", -1);
		app = (Application_Schoox) getApplication();
		profile = new UserProfile();
		profile.setTimestamp(userId);
		profile.setDuration(app.getAcademy().getId());
		setToolbarTitle("");
		showProfileFragment();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
			// The toolbar's up arrow behaves the same as the back button.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putSerializable("userProfile", profile);
		outState.putLong("userId", userId);
	}

}
