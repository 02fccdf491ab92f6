package core.schoox.content_library;

import core.schoox.DrawableIds;
import core.schoox.utils.SchooxUtils;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, so every field type stored here, including Language and ContentTagItem, has to be
 * serializable as well, or writing an instance fails.
 */
public class ContentItem2 implements Serializable {
	
	private int itemId;
	private String subtitle;
	private String fileExtension;
	private String fileSize;
	private String title;
	private String description;
	private String imageUrl;
	private String url;
	private Language provider;
	private String providerName;
	private String providerCode;
	private boolean enabled;
	private String category;
	private boolean featured;
	private String permaLink;
	private String previewUrl;
	private String thumbnailUrl;
	private String saveUrl;
	private String mimeType;
	private int duration;
	private boolean certified;
	private boolean premium;
	private boolean locked;
	private double rating;
	private boolean bookmarked;
	private boolean inProgress;
	private boolean completed;
	private String viewClass;
	private int version;
	/**
	 * editable, visible, downloaded and starred are set to false explicitly, which is already the
	 * Java default for boolean fields. Both constructors leave them false.
	 */
	private boolean editable = false;
	private boolean isPublic;
	private boolean allowDownload;
	private int viewCount;
	/**
	 * The setters keep the lists they are given and the getters hand the same lists back, so a
	 * caller who changes a returned list changes this item too.
	 */
	private ArrayList<String> tags;
	private boolean draft;
	private boolean expired;
	private boolean archived;
	private boolean visible = false;
	private boolean downloaded = false;
	private boolean starred = false;
	private ArrayList<ContentTagItem> attachments;
	private String userFirstname;
	private String userLastname;
	private String userImage;
	private int userId;
	
	/**
	 * Kept as a preformatted string; nothing in this class parses it.
	 */
	private String displayDate;
	private String viewTarget;
	private String sprites;
	private int progress;
	private boolean compact;
	private transient boolean expanded;
	private String fileType;
	private boolean viewable;
	private int commentCount;
	private boolean bookmarkable;
	private boolean lecture;
	private boolean linkedToCourse;
	private String expirationDate;
	private boolean deleteFiles;
	private String file;
	
	/**
	 * Sets only the listed fields; mimeType stays null, so getFileIcon throws until setMimeType is
	 * called.
	 */
	public ContentItem2(int itemId, String title,
			String description, String fileSize, String imageUrl, String url,
			String saveUrl, String thumbnailUrl, String permaLink, String fileExtension) {
		super();
		this.itemId = itemId;
		this.title = title;
		this.description = description;
		this.fileSize = fileSize;
		this.imageUrl = imageUrl;
		this.url = url;
		this.saveUrl = saveUrl;
		this.thumbnailUrl = thumbnailUrl;
		this.permaLink = permaLink;
		this.fileExtension = fileExtension;
	}

	public ContentItem2() {
	}
	
	/**
	 * Picks a drawable for the item from mimeType, falling back to fileExtension for zip and mp3.
	 * mimeType must be set first, or toLowerCase throws NullPointerException. fileExtension is
	 * only read when no earlier mime check matched, so a null extension fails only for mime types
	 * outside pdf, video, ppt, word and excel.
	 */
	public int getFileIcon(){
		String lowercaseMime = mimeType.toLowerCase();
		// The order matters because these are substring tests: a mime type containing both "video"
		// and "ppt" gets the video icon. Moving a branch up changes which icon wins for such
		// types.
		if(lowercaseMime.contains("pdf")){
			return DrawableIds.iconPdf;
		}else if(lowercaseMime.contains("video")){
			return DrawableIds.iconVideo;
		}else if(lowercaseMime.contains("ppt")){
			return DrawableIds.iconPresentation;
		}else if(lowercaseMime.contains("word")){
			return DrawableIds.iconWord;
		}else if(lowercaseMime.contains("excel")){
			return DrawableIds.iconExcel;
		}else if(fileExtension.equalsIgnoreCase("zip")){
			return DrawableIds.iconZip;
		}else if(lowercaseMime.contains("photo")){
			return DrawableIds.iconPhoto;
		}else if(fileExtension.equalsIgnoreCase("mp3")){
			return DrawableIds.iconAudio;
		}else{
			// Anything unrecognised, including an empty mime type with an unknown extension, gets
			// the presentation icon, the same one used for "ppt".
			return DrawableIds.iconPresentation;
		}
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param starred the starred to set
	 */
	public void setStarred(boolean starred) {
		this.starred = starred;
	}

	/**
	 * @return the userFirstname
	 */
	public String getUserFirstname() {
		return userFirstname;
	}

	/**
	 * @param permaLink the permaLink to set
	 */
	public void setPermaLink(String permaLink) {
		this.permaLink = permaLink;
	}

	/**
	 * @return the userId
	 */
	public int getUserId() {
		return userId;
	}

	/**
	 * @return the userLastname
	 */
	public String getUserLastname() {
		return userLastname;
	}

	/**
	 * @return the viewClass
	 */
	public String getViewClass() {
		return viewClass;
	}

	/**
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * @param downloaded the downloaded to set
	 */
	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	/**
	 * @return the visible
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * @param allowDownload the allowDownload to set
	 */
	public void setAllowDownload(boolean allowDownload) {
		this.allowDownload = allowDownload;
	}

	/**
	 * @return the previewUrl
	 */
	public String getPreviewUrl() {
		return previewUrl;
	}

	/**
	 * @param providerCode the providerCode to set
	 */
	public void setProviderCode(String providerCode) {
		this.providerCode = providerCode;
	}

	/**
	 * @return the archived
	 */
	public boolean isArchived() {
		return archived;
	}

	/**
	 * @param providerName the providerName to set
	 */
	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	/**
	 * @return the featured
	 */
	public boolean isFeatured() {
		return featured;
	}

	/**
	 * @param rating the rating to set
	 */
	public void setRating(double rating) {
		this.rating = rating;
	}

	/**
	 * @return the expired
	 */
	public boolean isExpired() {
		return expired;
	}

	/**
	 * @param saveUrl the saveUrl to set
	 */
	public void setSaveUrl(String saveUrl) {
		this.saveUrl = saveUrl;
	}

	/**
	 * @return the premium
	 */
	public boolean isPremium() {
		return premium;
	}

	/**
	 * @param completed the completed to set
	 */
	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	/**
	 * @return the certified
	 */
	public boolean isCertified() {
		return certified;
	}

	/**
	 * @param draft the draft to set
	 */
	public void setDraft(boolean draft) {
		this.draft = draft;
	}

	/**
	 * @return the editable
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return the bookmarked
	 */
	public boolean isBookmarked() {
		return bookmarked;
	}

	/**
	 * @param mimeType the mimeType to set
	 */
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	/**
	 * @return the inProgress
	 */
	public boolean isInProgress() {
		return inProgress;
	}

	/**
	 * @return the locked
	 */
	public boolean isLocked() {
		return locked;
	}

	/**
	 * @param tags the tags to set
	 */
	public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}

	/**
	 * @return the starred
	 */
	public boolean isStarred() {
		return starred;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the downloaded
	 */
	public boolean isDownloaded() {
		return downloaded;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the allowDownload
	 */
	public boolean isAllowDownload() {
		return allowDownload;
	}

	/**
	 * @return the isPublic
	 */
	public boolean isPublic() {
		return isPublic;
	}

	/**
	 * @param userFirstname the userFirstname to set
	 */
	public void setUserFirstname(String userFirstname) {
		this.userFirstname = userFirstname;
	}

	/**
	 * @return the completed
	 */
	public boolean isCompleted() {
		return completed;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * @return the draft
	 */
	public boolean isDraft() {
		return draft;
	}

	/**
	 * @param userImage the userImage to set
	 */
	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}

	/**
	 * @param archived the archived to set
	 */
	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	/**
	 * @param userLastname the userLastname to set
	 */
	public void setUserLastname(String userLastname) {
		this.userLastname = userLastname;
	}

	/**
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}
	
	/**
	 * @param featured the featured to set
	 */
	public void setFeatured(boolean featured) {
		this.featured = featured;
	}

	/**
	 * @param viewClass the viewClass to set
	 */
	public void setViewClass(String viewClass) {
		this.viewClass = viewClass;
	}

	/**
	 * @return the attachments
	 */
	public ArrayList<ContentTagItem> getAttachments() {
		return attachments;
	}

	/**
	 * @param expired the expired to set
	 */
	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	/**
	 * @return the viewCount
	 */
	public int getViewCount() {
		return viewCount;
	}

	/**
	 * @param category the category to set
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param visible the visible to set
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * @return the thumbnailUrl
	 */
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	/**
	 * @param attachments the attachments to set
	 */
	public void setAttachments(ArrayList<ContentTagItem> attachments) {
		this.attachments = attachments;
	}

	/**
	 * @param previewUrl the previewUrl to set
	 */
	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	/**
	 * @return the duration
	 */
	public int getDuration() {
		return duration;
	}

	/**
	 * @param viewCount the viewCount to set
	 */
	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @return the subtitle
	 */
	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * @param premium the premium to set
	 */
	public void setPremium(boolean premium) {
		this.premium = premium;
	}

	/**
	 * @return the fileExtension
	 */
	public String getFileExtension() {
		return fileExtension;
	}

	/**
	 * @return the fileSize
	 */
	public String getFileSize() {
		return fileSize;
	}

	/**
	 * @param certified the certified to set
	 */
	public void setCertified(boolean certified) {
		this.certified = certified;
	}

	 /**
	  * Equality depends on itemId alone, so two items with the same id but different titles, urls
	  * or flags compare equal. Exact class matching means a subclass instance never equals a
	  * ContentItem2. hashCode is derived from itemId as well, so hash-based collections treat
	  * equal items as the same key.
	  */
	 @Override
	public boolean equals(Object object){
	    if (this == object){
	        return true;
	    }
	    else if (object != null && ContentItem2.class == object.getClass()){
	        ContentItem2 other = (ContentItem2) object;
	        if (itemId != other.itemId){
	            return false;
	        }
	        return true;     
	    }
	    else{
	        return false;
	    }
	}

	@Override
	public int hashCode() {
		return itemId;
	}

	/**
	 * @return the itemId
	 */
	public int getItemId() {
		return itemId;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @param displayDate the displayDate to set
	 */
	public void setDisplayDate(String displayDate) {
		this.displayDate = displayDate;
	}

	/**
	 * @return the imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * @param thumbnailUrl the thumbnailUrl to set
	 */
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	/**
	 * @return the provider
	 */
	public Language getProvider() {
		return provider;
	}

	/**
	 * @param duration the duration to set
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * @return the permaLink
	 */
	public String getPermaLink() {
		return permaLink;
	}

	/**
	 * @param editable the editable to set
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * @return the providerCode
	 */
	public String getProviderCode() {
		return providerCode;
	}

	/**
	 * @param subtitle the subtitle to set
	 */
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * @return the provider icon url, or null when there is no providerCode
	 */
	public String getProviderIconUrl() {
		// A null providerCode yields null rather than a url ending in "null.png". An empty code is
		// not caught and produces a path ending in "/.png".
		if(providerCode == null){
			return null;
		}else{
			// The code is inserted as is with no encoding, so for providerCode "abc" the result is
			// mobileApiUrl followed by "library/providers/icons/hd/abc.png". mobileApiUrl must end
			// with a slash for the path to join correctly.
			return SchooxUtils.mobileApiUrl+"library/providers/icons/hd/"+providerCode+".png";
		}
	}

	/**
	 * @param bookmarked the bookmarked to set
	 */
	public void setBookmarked(boolean bookmarked) {
		this.bookmarked = bookmarked;
	}

	/**
	 * @return the providerName
	 */
	public String getProviderName() {
		return providerName;
	}

	/**
	 * @param fileExtension the fileExtension to set
	 */
	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	/**
	 * @param fileSize the fileSize to set
	 */
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	@Override
	public String toString() {
		// The leading and trailing "---" lines separate items when a list of them is logged. Only
		// some fields are listed; flags such as locked, premium or completed and the tags and
		// attachments are left out.
		return "\n---\nid:" + itemId + ",title:" + title + ",description:" + description + ",image:" + imageUrl
				+ ",url:" + url + ",viewClass:" + viewClass + ",providerCode:" + providerCode + ",duration:" + duration
				+ ",file extension:" + fileExtension + ",fileSize:" + fileSize + ",saveUrl:" + saveUrl + ",permaLink:"
				+ permaLink + ",editable:" + editable + ",isPublic:" + isPublic + ",displayDate:" + displayDate
				+ ",userFirstname:" + userFirstname + ",userLastname:" + userLastname + ",userImage:" + userImage
				+ ",userId:" + userId + "\n---\n";
	}

	/**
	 * @return the rating
	 */
	public double getRating() {
		return rating;
	}

	/**
	 * @param itemId the itemId to set
	 */
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	/**
	 * @return the saveUrl
	 */
	public String getSaveUrl() {
		return saveUrl;
	}

	/**
	 * @param imageUrl the imageUrl to set
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * @param isPublic the isPublic to set
	 */
	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	/**
	 * @return the mimeType
	 */
	public String getMimeType() {
		return mimeType;
	}

	/**
	 * @param provider the provider to set
	 */
	public void setProvider(Language provider) {
		this.provider = provider;
	}

	/**
	 * @return the tags
	 */
	public ArrayList<String> getTags() {
		return tags;
	}

	/**
	 * @param inProgress the inProgress to set
	 */
	public void setInProgress(boolean inProgress) {
		this.inProgress = inProgress;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param locked the locked to set
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	
	

	/** The item's id; the same value as getItemId. */
	public int getId() {
		return itemId;
	}

	public int getAuthorId() {
		return userId;
	}

	public String getAuthorFirstName() {
		return userFirstname;
	}

	public String getAuthorLastName() {
		return userLastname;
	}

	public String getImage() {
		return imageUrl;
	}

	public Language getLanguage() {
		return provider;
	}

	public String getPermanentLink() {
		return permaLink;
	}

	/** The item's display name: its title. */
	public String getName() {
		return title;
	}

	/** The label shown for the item's provider. */
	public String getLabel() {
		return providerName;
	}

	public boolean hasProgress() {
		return inProgress;
	}

	public int getFileTypeIcon() {
		return getFileIcon();
	}

	public String getViewTarget() {
		return viewTarget;
	}

	public void setViewTarget(String viewTarget) {
		this.viewTarget = viewTarget;
	}

	public String getSprites() {
		return sprites;
	}

	public void setSprites(String sprites) {
		this.sprites = sprites;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public boolean isCompact() {
		return compact;
	}

	public void setCompact(boolean compact) {
		this.compact = compact;
	}

	/** Whether the item's row is expanded in a list; not sent by the server. */
	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public boolean isViewable() {
		return viewable;
	}

	public void setViewable(boolean viewable) {
		this.viewable = viewable;
	}

	public int getCommentCount() {
		return commentCount;
	}

	/** The item's comments, which the comments screen hands back and the lists keep as attachments. */
	public ArrayList<ContentTagItem> getComments() {
		return attachments;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public boolean isBookmarkable() {
		return bookmarkable;
	}

	public void setBookmarkable(boolean bookmarkable) {
		this.bookmarkable = bookmarkable;
	}

	public boolean isLecture() {
		return lecture;
	}

	public void setLecture(boolean lecture) {
		this.lecture = lecture;
	}

	public boolean isLinkedToCourse() {
		return linkedToCourse;
	}

	public boolean isPartOfCourse() {
		return linkedToCourse;
	}

	public void setLinkedToCourse(boolean linkedToCourse) {
		this.linkedToCourse = linkedToCourse;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public boolean isDeleteFiles() {
		return deleteFiles;
	}

	public void setDeleteFiles(boolean deleteFiles) {
		this.deleteFiles = deleteFiles;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}
}
