/*
 * Hosts the inbox list screen. On each creation it clears the academy's unread-messages flag, then
 * reads the academy id from the launch extras or the saved state. It places an InboxFragment built
 * with that id into the single fragment container. Leaving by the back key or the toolbar up arrow
 * first sends a local broadcast asking the home page to refresh. The id is carried across
 * recreation under the key "academyId".
 */
package core.schoox.inbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.home_page.HomePageFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxUtils;
import core.schoox.utils.SchooxActivity;

public class Activity_Inbox extends SchooxActivity {

	private Activity activity;
	private int academyId;

	@SuppressWarnings("deprecation")
	private void readAcademyId(Bundle savedInstanceState) {
		// Bundle.getInt yields 0 when the key is absent, so a launch without this extra opens the
		// inbox for academy id 0.
		academyId = savedInstanceState.getInt("academyId");
	}

	/**
	 * LocalBroadcastManager delivers only inside this app process, to receivers registered for the
	 * home page update action.
	 */
	private void sendRefreshBroadcast() {
		Intent intent = new Intent(HomePageFragment.updateHomePageAction);
		intent.putExtra("refresh", true);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void onBackPressed() {
		sendRefreshBroadcast();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(LayoutIds.activity_single_fragment);
		setToolbarTitle(SchooxUtils.translate("Inbox"));
		// This runs on every creation, including recreation after a configuration change.
		Application_Schoox.getInstance().getAcademy().setHasUnreadMessages(false);

		if (savedInstanceState == null) {
			readAcademyId(getIntent().getExtras());
		} else {
			readAcademyId(savedInstanceState);
		}

		// This runs on every creation, so after recreation the fragment restored by the fragment
		// manager is replaced by a fresh one.
		InboxFragment inboxFragment = InboxFragment.newInstance(academyId);
		FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
		fragmentManager.replace(ViewIds.fragment_container, inboxFragment);
		fragmentManager.commit();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("academyId", academyId);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// This does not consume the event: the superclass still handles the up arrow after the
			// broadcast.
			sendRefreshBroadcast();
		}
		return super.onOptionsItemSelected(item);
	}
}
