/*
 * A serializable holder for one training level: id, level number, name, and active, locked and
 * visible flags, all set and read through plain accessors.
 */
package core.schoox.job_training;

import java.io.Serializable;

public class TrainingLevel  implements Serializable{
	private int id;
	/**
	 * level is stored separately from id, and both default to 0 until set.
	 */
	private int level;
	private String name;
	private boolean active;
	private boolean locked;
	private boolean visible;
	
	public int getLevel() 
	{
		return level;
	}
	public int getId() 
	{
		return id;
	}
	public String getName() {
		return name;
	}
	public boolean isActive() {
		return active;
	}
	public boolean isLocked() 
	{
		return locked;
	}
	public boolean isVisible() {
		return visible;
	}
	public void setLevel(int level) 
	{
		this.level = level;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
}
