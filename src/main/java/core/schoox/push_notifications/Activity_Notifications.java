/*
 * Shows the notifications screen: on creation it clears the home screen's unread-notifications
 * flag, sets a translated toolbar title and puts a new NotificationsFragment into the fragment
 * container.
 */
package core.schoox.push_notifications;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.HomeNavigator;
import core.schoox.LayoutIds;
import core.schoox.ViewIds;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.SchooxUtils;

public class Activity_Notifications extends SchooxActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_notifications);
		HomeNavigator.setHasUnreadNotifications(this, false);
		setToolbarTitle(SchooxUtils.translate("Notifications"));
		NotificationsFragment mNotificationsFragment = new NotificationsFragment ();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		// replace swaps out whatever fragment the container holds, so a fragment the system
		// restores on recreation is replaced by a fresh one each time onCreate runs.
		fragmentTransaction.replace(ViewIds.fragment_container, mNotificationsFragment);
		fragmentTransaction.commit();
	}
}
