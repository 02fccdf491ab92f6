/*
 * A Serializable model of one wall stream post: author, dates, like state and counts, attachments,
 * tags, comments and its pinned, hidden, deleted and editable flags. The two methods with logic
 * are setText, which stores the text after SchooxUtils.nullIfEmpty, and addComment, which creates
 * the comment list on first use. StreamCommentAdapter takes getCommentList directly and changes
 * those comments' likes in place, so the stream and the adapter share one list.
 */
package core.schoox.wall;

import core.schoox.utils.SchooxUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class WallStream implements Serializable {
	private int id;
	private int		template;
	private String 	userName;
	private String	userPhoto;
	private String	dateAdd;
	private int		likes;
	private boolean	defaultPost;
	private ArrayList<WallGrouping> viaGroupingList;
	private String 	via;
	/**
	 * Null until setCommentList or addComment runs, so getCommentList can return null before
	 * either.
	 */
	private ArrayList<WallComment> commentList;
	private String 	likesText;
	private long 	timeAdded;
	/**
	 * Kept apart from liked, each with its own setter and getter; nothing here keeps the two in
	 * step.
	 */
	private boolean	likeStatus;
	private boolean editable;
	private String  likesHeader;
	private String  header;
	private boolean liked;
	private String text;
	private boolean deleted;
	private int attachmentCount;
	private ArrayList<WallBase> postList;
	/**
	 * Stored as a double, so a count of 12 appears as 12.0 in toString.
	 */
	private double	commentsCount;
	private ArrayList<String> tags;
	private boolean allowComments;

	public boolean isDeleted() { return deleted; }

	public boolean isLiked() { return liked; }

	private boolean hidden;

	public boolean isLikeStatus() { return likeStatus; }

    public boolean isAllowComments() { return allowComments; }
    
    private boolean pinned;

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public void setDeleted(boolean deleted) { this.deleted = deleted; }

	public void setLiked(boolean liked) { this.liked = liked; }

	public void setCommentList(ArrayList<WallComment> commentList) {
	
		this.commentList = commentList;
	}
	
	public void setCommentsCount(double commentsCount) {
	
		this.commentsCount = commentsCount;
	}

	public void setDateAdd(String dateAdd) {
	
		this.dateAdd = dateAdd;
	}
	
	public void setDefaultPost(boolean defaultPost) {
	
		this.defaultPost = defaultPost;
	}
	
	public void setEditable(boolean editable) {
        
        this.editable = editable;
    }

	public void setHeader(String header) {
	
		this.header = header;
	}

	public void setId(int id){
		
		this.id = id;
	}

	public void setTags(ArrayList<String> tags) {

		this.tags = tags;
	}

	public void setLikeStatus(boolean likeStatus) {

		this.likeStatus = likeStatus;
	}

	public void setLikes(int likes) {

		this.likes = likes;
	}
	
	public void setLikesHeader(String likesHeader) {
	
		this.likesHeader = likesHeader;
	}

	public void setLikesText(String likesText) {

		this.likesText = likesText;
	}

	public void setAttachmentCount(int count) { this.attachmentCount = count; }

    public void setAllowComments(boolean allow) { this.allowComments = allow; }
	
	public void setPostList(ArrayList<WallBase> postList) {
	
		this.postList = postList;
	}

	public void setText(String text) {
		
		// Stores what nullIfEmpty returns rather than the argument itself, so getText may not
		// return exactly what was set.
		this.text = SchooxUtils.nullIfEmpty(text);
	}

	public void setTimeAdded(long timeAdded) {
		
		this.timeAdded = timeAdded;
	}

	public void addComment(WallComment comment) {
		// A stream never given comments keeps a null list; the first addComment starts a new list,
		// and later calls extend it.
		if (commentList==null) {
			commentList = new ArrayList<WallComment>();
		}

		commentList.add(comment);
	}
	
	public void setUserName(String userName) {

		this.userName = userName;
	}

    public boolean isHidden() { return hidden; }
	
	public void setUserPhoto(String userPhoto) {

		this.userPhoto = userPhoto;
	}
	
	/**
	 * Returns the list object itself, so adapters built from it see and change the same comments.
	 */
	public ArrayList<WallComment> getCommentList() {
		
		return commentList;
	}
	
	public void setVia(String via) {
	
		this.via = via;
	}
	
	public double getCommentsCount() {
		
		return commentsCount;
	}

	public String getDateAdd() {
	
		return dateAdd;
	}
	
	public void setViaGroupingList(ArrayList<WallGrouping> viaGroupingList) {
	
		this.viaGroupingList = viaGroupingList;
	}
	
	public String getHeader() {
	
		return header;
	}

	public int getId(){
		
		return id;
	}

	public ArrayList<String> getTags() {

		return tags;
	}

	public int getLikes() {

		return likes;
	}
	
	public String getLikesHeader() {
		
		return likesHeader;
	}

	public String getLikesText() {

		return likesText;
	}

	public int getAttachmentCount() { return attachmentCount; }
	
	public ArrayList<WallBase> getPostList() {
		
		return postList;
	}

	public String getText() {

		return text;
	}

	public long getTimeAdded() {

		return timeAdded;
	}

	public String getUserName() {

		return userName;
	}
	
	@Override
	public String toString() {
	
		// The text, tags, attachmentCount, allowComments and the editable, liked, deleted, hidden
		// and pinned flags are left out of this text.
		return "SStream [id=" + id + ", template=" + template + ", userName=" + userName
				+ ", userPhoto=" + userPhoto + ", dateAdd=" + dateAdd
				+ ", likes=" + likes + ", defaultPost=" + defaultPost
				+ ", viaGroupingList=" + viaGroupingList + ", via=" + via
				+ ", commentList=" + commentList + ", likesText=" + likesText
				+ ", timeAdded=" + timeAdded + ", likeStatus=" + likeStatus
				+ ", likesHeader=" + likesHeader + ", header=" + header
				+ ", postList=" + postList + ", commentsCount="
				+ commentsCount + "]";
	}

	public String getUserPhoto() {
	
		return userPhoto;
	}

	public String getVia() {
	
		return via;
	}

	public ArrayList<WallGrouping> getViaGroupingList() {
	
		return viaGroupingList;
	}

	public boolean isEditable() {
        
        return editable;
    }
	
	public boolean isPinned(){ return pinned; }

}
