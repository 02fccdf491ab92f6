/*
 * Holds one image attachment: full and thumbnail URLs, name, caption, MIME type and width, with id
 * and serialization inherited from WallBase.
 */
package core.schoox.wall;

public class WallImage extends WallBase {

	private String url,thumbnail, caption,name, mimeType;
	private int width; 

	public WallImage() {

	}
	
	/**
	 * Returns 0 until setWidth is called.
	 */
	public int getWidth() {
		return width;
	}
	
	public String getUrl(){
		return url;
	}
	public String getThumbnail(){
		return thumbnail;
	}
	public String getName(){
		return name;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}



}
