/*
 * Holds one notification as plain fields set and read through accessors; the notification list
 * reads its type, read flag, ids and extras Bundle to mark it read on the server and to pick the
 * screen a tap opens.
 */
package core.schoox.push_notifications;

import android.os.Bundle;

public class Notification2 {

	private int academyId;
	long timestamp;
	/**
	 * Per-type payload; the list reads different keys from it depending on type, and for wall-post
	 * types writes acadId and showProgress into this same Bundle before handing it on.
	 */
	Bundle extras;
	String subject;
	int category;
	String text;
	int type;
	String link;
	/**
	 * Set to true locally as soon as a row is tapped or all are marked read, without any refetch.
	 */
	boolean read;
	String notificationId;
	String sender;
	int recipientId;
	
	String actionUrl;
	
	public int getAcademyId() {
		return academyId;
	}

	/**
	 * The line a notification row shows: its text, or its subject when it has no text.
	 */
	public String getTitle() {
		if (text != null && !text.isEmpty()) {
			return text;
		}
		return subject;
	}

	public long getTimestamp() {
		return timestamp;
	}


	public Bundle getExtras() {
		return extras;
	}

	public String getNotificationId() {
		return notificationId;
	}

	public String getSender() {
		return sender;
	}

	public int getRecipientId() {
		return recipientId;
	}

	

	public int getType() {
		return type;
	}

	

	public boolean isRead() {
		return read;
	}

	public void setAcademyId(int academyId) {
		this.academyId = academyId;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	


	public void setExtras(Bundle extras) {
		this.extras = extras;
	}

	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public void setRecipientId(int recipientId) {
		this.recipientId = recipientId;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLink(String link) {
		this.link = link;
	}

	

	

}
