/*
 * Holds a grouping's name and academy photo, with accessors and a toString for logging.
 */
package core.schoox.wall;

import java.io.Serializable;

public class WallGrouping implements Serializable {


	private String name;
	private String academyPhoto;

	public String getName() {
		return name;
	}

	public String getAcademyPhoto() {
		return academyPhoto;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAcademyPhoto(String academyPhoto) {
		this.academyPhoto = academyPhoto;
	}

	/**
	 * The output is labelled SGrouping, not WallGrouping.
	 */
	@Override
	public String toString() {
		return "SGrouping [name=" + name + ", academyPhoto=" + academyPhoto + "]";
	}
	
	
	
	
}
