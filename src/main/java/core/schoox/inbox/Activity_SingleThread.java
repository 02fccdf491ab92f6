/*
 * Shows one message thread. It reads the message id, title, read flag and subject, plus the
 * fromEmail and sendAcademyAnnouncement flags, from the launch extras or the saved state. The
 * first four go to a MessageDetailFragment, and the title also becomes the toolbar title. All six
 * values are saved under the same keys for recreation. Leaving by back sends a home page refresh
 * broadcast. The up arrow either restarts Activity_Home when the thread was opened from an email,
 * or broadcasts and finishes.
 */
package core.schoox.inbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.schoox.Activity_Home;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.home_page.HomePageFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

public class Activity_SingleThread extends SchooxActivity {

	private int messageId;
	private String title;
	private boolean read;
	private String subject;
	private boolean fromEmail;
	private boolean sendAcademyAnnouncement;
	private Activity_SingleThread activity;
	private Application_Schoox application;

	/**
	 * This sends the same local refresh broadcast that Activity_Inbox sends, with the home page
	 * update action and refresh=true.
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

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(LayoutIds.activity_single_fragment);
		application = (Application_Schoox) getApplication();
		// Both branches read the same keys, so the extras and the saved state share one schema
		// with onSaveInstanceState.
		if (savedInstanceState == null) {
			messageId = getIntent().getExtras().getInt("message");
			title = getIntent().getExtras().getString("title");
			read = getIntent().getExtras().getBoolean("read");
			subject = getIntent().getExtras().getString("subject");
			fromEmail = getIntent().getExtras().getBoolean("fromEmail");
			sendAcademyAnnouncement = getIntent().getExtras().getBoolean("sendAcademyAnnouncement");
		} else {
			messageId = savedInstanceState.getInt("message");
			title = savedInstanceState.getString("title");
			read = savedInstanceState.getBoolean("read");
			subject = savedInstanceState.getString("subject");
			fromEmail = savedInstanceState.getBoolean("fromEmail");
			sendAcademyAnnouncement = savedInstanceState.getBoolean("sendAcademyAnnouncement");
		}
		// Because the flag is saved, the academy is refreshed again on every recreation, not only
		// on first launch.
		if (sendAcademyAnnouncement){
			application.refreshAcademy(application.getAcademy().getId());
		}
		setToolbarTitle(title);
		// Only four values reach the fragment; fromEmail and sendAcademyAnnouncement are used by
		// this activity alone.
		Bundle bundle = new Bundle();
		bundle.putInt("message", messageId);
		bundle.putString("title", title);
		bundle.putBoolean("read", read);
		bundle.putString("subject", subject);
		MessageDetailFragment detail = new MessageDetailFragment();
		detail.setArguments(bundle);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(ViewIds.fragment_container, detail);
		transaction.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// A thread opened from an email link has no inbox beneath it, so the home screen is
			// started with CLEAR_TOP and NEW_TASK instead. This path sends no refresh broadcast.
			if (fromEmail) {
				Intent intent = new Intent(activity, Activity_Home.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				activity.finish();
			} else {
				sendRefreshBroadcast();
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("message", messageId);
		outState.putBoolean("read", read);
		outState.putString("title", title);
		outState.putString("subject", subject);
		outState.putBoolean("fromEmail", fromEmail);
		outState.putBoolean("sendAcademyAnnouncement", sendAcademyAnnouncement);
	}
}
