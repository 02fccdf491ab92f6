/*
 * Holds a link attachment: its name, target URL, thumbnail URL and file type, with id and
 * serialization inherited from WallBase.
 */
package core.schoox.wall;

public class WallLink extends WallBase {

	private String name;
	private String url;

	/**
	 * Each of the four strings stays null until its setter is called.
	 */
	private String thumbUrl;
	private String fileType;

	public String getUrl(){
		return url;
	}
	public String getThumbUrl(){
		return thumbUrl;
	}
	public String getName(){
		return name;
	}
	public String getFileType(){
		return fileType;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}



}
