/*
 * Holds one reply: the author's name and photo, the date added, the text, a status and an extra
 * string, each set through its own setter.
 */
package core.schoox.wall;

import java.io.Serializable;

public class WallReply implements Serializable {
	/**
	 * Kept as a String, unlike the int id in WallComment.
	 */
	private String id;
	private String photo;
	private String name;
	private String dateAdd;
	private String text;
	private String status;
	private String extra;

	/**
	 * All fields stay null until the setters run.
	 */
	public WallReply() {}

	public String getPhoto() {
		return photo;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	public String getDateAdd() {
		return dateAdd;
	}

	public String getStatus() {
		return status;
	}

	//setters
	public void setId(String id) {
		this.id = id;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setDateAdd(String dateAdd) {
		this.dateAdd = dateAdd;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
