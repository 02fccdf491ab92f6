/*
 * Carries one comment on a wall post: the author's name and photo, the date added, the text, a
 * like count, a likes header string and a liked flag. Every field is set and read through plain
 * accessors, and toString prints all of them for logging.
 */
package core.schoox.wall;

import java.io.Serializable;

public class WallComment implements Serializable {

	private int id;
	private String photo;
	private String name;
	private String dateAdd;
	private String commentText;
	private int likes;
	private String likesHeader;
	/**
	 * Defaults to false until setLiked is called.
	 */
	private boolean liked;
	
	public String getCommentText(){
		return commentText;
	}
	public String getDateAdd(){
		return dateAdd;
	}
	public int getId(){
		return id;
	}
	public int getLikes(){
		return likes;
	}
	public String getLikesHeader(){
		return likesHeader;
	}
	public String getName(){
		return name;
	}
	public String getPhoto(){
		return photo;
	}
	public boolean isLiked(){
		return liked;
	}
	public void setCommentText(String commentText) {
		this.commentText = commentText;
	}
	public void setDateAdd(String dateAdd) {
		this.dateAdd = dateAdd;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setLiked(boolean liked) {
		this.liked = liked;
	}
	public void setLikes(int likes) {
		this.likes = likes;
	}
	public void setLikesHeader(String likesHeader) {
		this.likesHeader = likesHeader;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	/**
	 * The output is labelled SComment, not WallComment, so log searches need that prefix.
	 */
	@Override
	public String toString() {
		return "SComment [id=" + id + ", photo=" + photo + ", name=" + name + ", dateAdd=" + dateAdd + ", commentText=" + commentText + ", likes=" + likes
				+ ", likesHeader=" + likesHeader + ", liked=" + liked + "]";
	}




}
