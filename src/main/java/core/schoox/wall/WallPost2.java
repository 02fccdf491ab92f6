/*
 * Holds one wall post as strings: author, photo, title, date, body, type, link and status, plus
 * likes, comments, attachments and shares values. The post's own identifier is set through
 * setPostId into id2, which is kept apart from the int id inherited from WallBase.
 */
package core.schoox.wall;

public class WallPost2 extends WallBase {

	/**
	 * Set only through setPostId. It is a String and is separate from getId(), which returns the
	 * inherited int.
	 */
	private String id2;
	private String photo;
	private String author;
	private String title;
	private String date;
	private String body;
	private String type;
	private String link;
	private String likes;
	private String comments;
	private String attachments;
	private String shares;
	private String status;

	public WallPost2() {}

	public String getPhoto(){
		return photo;
	}
	public String getBody(){
		return body;
	}
	public String getDate(){
		return date;
	}
	public String getTitle(){
		return title;
	}
	
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public void setPostId(String postId) {
		this.id2 = postId;
	}
	public void setLikes(String likes) {
		this.likes = likes;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public void setAttachments(String attachments) {
		this.attachments = attachments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public void setShares(String shares) {
		this.shares = shares;
	}

	

	

}
