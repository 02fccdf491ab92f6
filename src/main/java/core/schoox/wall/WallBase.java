/*
 * Abstract base that gives wall attachment types a shared int id and Java serialization support.
 */
package core.schoox.wall;

import java.io.Serializable;

public abstract class WallBase implements Serializable {

	private int id;

	public WallBase() {

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
