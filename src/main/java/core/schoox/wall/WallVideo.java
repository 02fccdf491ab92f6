/*
 * Holds a video attachment: URL, poster, embed code, extra string, duration, title, description,
 * thumbnail and a ready flag, with id and serialization inherited from WallBase.
 */
package core.schoox.wall;

public class WallVideo extends WallBase {

	private String url;
	private String poster, embedCode, extra;
	/**
	 * Defaults to 0 until setDuration is called.
	 */
	private int duration;
	
	private String title;
	private String description;
	private String thumbnail;
	/**
	 * False until setReady(true) is called, so a newly built video reports that it is not ready.
	 */
	private boolean isReady;

	public WallVideo(){

	}
	public String getUrl(){
		return url;
	}
	public String getEmbedCode(){
		return embedCode;
	}
	public String getPoster(){
		return poster;
	}
	public String getTitle(){
		return title;
	}
	public String getDescription(){
		return description;
	}
	public String getThumbnail(){
		return thumbnail;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public void setEmbedCode(String embedCode) {
		this.embedCode = embedCode;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
	public void setPoster(String poster) {
		this.poster = poster;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public void setReady(boolean isReady) {
		this.isReady = isReady;
	}

	public boolean isReady() {
		return isReady;
	}

}
