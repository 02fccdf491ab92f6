/*
 * Holds a generic media attachment: size, URL, thumbnail, MIME type and name, with id and
 * serialization inherited from WallBase.
 */
package core.schoox.wall;

public class WallMedia extends WallBase {

	/**
	 * Stored as an int, so the largest size it can hold is Integer.MAX_VALUE, about 2 GB if the
	 * size is counted in bytes.
	 */
	private int size;
	private String url;
	private String thumbnail;
	private String mimeType;
	private String name;

	public WallMedia() {

	}

	public int getSize() {
		return size;
	}

	public String getUrl() {
		return url;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getName() {
		return name;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setName(String name) {
		this.name = name;
	}


}
