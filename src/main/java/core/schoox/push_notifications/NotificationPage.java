/*
 * Carries one page of parsed notifications and an unread flag; the list starts empty, so a page
 * that nobody fills still reports zero items.
 */
package core.schoox.push_notifications;

import java.util.ArrayList;

public class NotificationPage {
	
	private ArrayList<Notification2> notifications;
	private boolean hasUnread;
	public ArrayList<Notification2> getNotifications() {
		return notifications;
	}
	public void setHasUnread(boolean hasUnread) {
		this.hasUnread = hasUnread;
	}
	public NotificationPage() {
		notifications = new ArrayList<Notification2>();
		
	}
	public void setNotifications(ArrayList<Notification2> notifications) {
		this.notifications = notifications;
	}
	
	
	

}
