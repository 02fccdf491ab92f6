/*
 * Holds the fields of one audio attachment, filled through setters and read through getters, with
 * its int id and serialization inherited from WallBase.
 */
package core.schoox.wall;

public class WallAudio extends WallBase {

	private String title,url,name, artist, mimeType;
	/**
	 * Defaults to false until setReady is called.
	 */
	private boolean isReady;
	private int duration;

	/**
	 * Leaves every field at its Java default: null strings, false and zero.
	 */
	public WallAudio() {
		
		 
	}
	
	public String getTitle(){
		return title;
	}
	public String getName(){
		return name;
	}
	public String getArtist(){
		return artist;
	}
	public String getUrl(){
		return url;
	}
	public boolean isReady() {
		return isReady;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	public void setReady(boolean isReady) {
		this.isReady = isReady;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	
	public void setArtist(String artist) {
		this.artist = artist;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	


}
