/*
 * Models one wall post and turns a stream's JSON content into the list of items a wall view shows.
 * listFromJson puts first a WallPost built from the main content. That post reuses its text fields
 * for the content's status, link, title, description, image and provider, its post list for images
 * and its comment list for files. It then appends one object per entry of each shared kind, in key
 * order. getHeader and getUserName each return the field that the other's setter fills.
 */
package core.schoox.wall;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallPost extends WallBase {
	
	private String		header;
	private String		dateAdded;
	private String		userPhoto;
	private boolean		defaultPost;
	private String		likesText;
	private String		userName;
	private String 		via;

	/**
	 * listFromJson fills this with the image entries; commentList holds the file entries, which
	 * AttachmentAdapter shows.
	 */
	private ArrayList<WallReply> postList;
	private ArrayList<WallReply> commentList;

	/**
	 * Returns the value set through setUserName, which listFromJson fills from description.
	 */
	public String getHeader() {
		return userName;
	}
	
	public String getDateAdded() {
		
		return dateAdded;
	}
	
	public ArrayList<WallReply> getCommentList() {
		
		return commentList;
	}
	
	public ArrayList<WallReply> getPostList() {
		
		return postList;
	}

	public boolean isDefaultPost() {
		
		return defaultPost;
	}
	
	/**
	 * Returns the value set through setHeader, which listFromJson fills from status.
	 */
	public String getUserName() {
		
		return header;
	}
	
	public String getLikesText() {
		
		return likesText;
	}
	
	public String getUserPhoto() {
		
		return userPhoto;
	}
	
	public String getVia() {
		
		return via;
	}
	
	public void setUserName(String hostName) {
	
		this.userName = hostName;
	}
	
	public void setDateAdded(String dateAdded) {
	
		this.dateAdded = dateAdded;
	}
	
	public void setCommentList(ArrayList<WallReply> commentList) {
	
		this.commentList = commentList;
	}
	
	public void setPostList(ArrayList<WallReply> postList) {
	
		this.postList = postList;
	}
	
	public void setDefaultPost(boolean defaultPost) {
	
		this.defaultPost = defaultPost;
	}
	
	public void setHeader(String header) {
	
		this.header = header;
	}
	
	public void setLikesText(String likesText) {
	
		this.likesText = likesText;
	}
	
	public void setUserPhoto(String userPhoto) {
	
		this.userPhoto = userPhoto;
	}
	
	public void setVia(String via) {
	
		this.via = via;
	}
	

	/**
	 * The content of a wall stream, {"post": {"status", "link", "title", "description", "image", "provider",
	 * "images": [{"filename", "src"}], "files": [{"filename", "size", "src"}]}}, as the one post the adapter
	 * shows, followed by what it shares: "links" (WallLink), "videos" (WallVideo), "courses" (WallImage),
	 * "tags" (WallTag), "polls" (WallPost2), "groups" (WallMedia), "events" (WallAudio) and "locations"
	 * (WallLocation: badges and leaderboards); an empty list without it.
	 */
	public static ArrayList<WallBase> listFromJson(JSONObject json) {
		ArrayList<WallBase> list = new ArrayList<>();
		if (json == null) {
			return list;
		}
		WallPost post = new WallPost();
		// The keys land in unrelated field names: status in header, link in via, title in
		// userPhoto, description in userName, image in likesText and provider in dateAdded.
		post.setHeader(json.optString("status"));
		post.setVia(json.optString("link"));
		post.setUserPhoto(json.optString("title"));
		post.setUserName(json.optString("description"));
		post.setLikesText(json.optString("image"));
		post.setDateAdded(json.optString("provider"));
		ArrayList<WallReply> images = new ArrayList<>();
		JSONArray array = json.optJSONArray("images");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			WallReply image = new WallReply();
			image.setPhoto(o.optString("filename"));
			image.setDateAdd(o.optString("src"));
			// Each image keeps its src in three fields at once: dateAdd, status and text.
			image.setStatus(o.optString("src"));
			image.setText(o.optString("src"));
			images.add(image);
		}
		// Each loop stops at once when its key is absent, so the post always gets a list, possibly
		// empty, never null.
		post.setPostList(images);
		ArrayList<WallReply> files = new ArrayList<>();
		array = json.optJSONArray("files");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			WallReply file = new WallReply();
			file.setPhoto(o.optString("filename"));
			// A missing size becomes "0", which AttachmentAdapter parses as zero bytes; a size of
			// 2048 is stored as the text "2048".
			file.setName(o.optString("size", "0"));
			file.setStatus(o.optString("src"));
			files.add(file);
		}
		post.setCommentList(files);
		list.add(post);
		// Each other kind it shares is a list of items keyed as that kind's content class names its fields.
		String[] keys = {"links", "videos", "courses", "tags", "polls", "groups", "events", "locations"};
		// kinds must keep the same length and order as keys, since index k of each names one kind.
		// Each JSON entry is turned back into text and mapped by Gson onto that class, and the
		// cast needs the class to be a WallBase.
		Class<?>[] kinds = {WallLink.class, WallVideo.class, WallImage.class, WallTag.class, WallPost2.class, WallMedia.class, WallAudio.class, WallLocation.class};
		for (int k = 0; k < keys.length; k++) {
			array = json.optJSONArray(keys[k]);
			for (int i = 0; array != null && i < array.length(); i++) {
				list.add((WallBase) new com.google.gson.Gson().fromJson(array.optJSONObject(i).toString(), kinds[k]));
			}
		}
		return list;
	}
}
