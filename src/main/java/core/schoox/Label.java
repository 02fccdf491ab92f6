/*
 * Serializable holder for one label: its text, an enabled flag, a timestamp, a single-word flag
 * and a map of string entries. Plain getters and setters read and replace these fields with no
 * checks.
 */
package core.schoox;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

public class Label implements Serializable {
	 
	
	private   String label;
	private   boolean enabled;
	private long timestamp;
	/**
	 * Set only through setEntries, which keeps the caller's map itself, so later changes to that
	 * map show here; until it is set, getKeys throws a NullPointerException.
	 */
	private HashMap<String,String> entries;
	private boolean singleWordLabel;
	
	
	public String getLabel() {
		return label;
	}
	
	/**
	 * Returns the map's live key view as a raw Set, so removing a key here also removes its entry.
	 */
	public Set getKeys(){
		return entries.keySet();
	}
	
	public HashMap<String, String> getEntries(){
		return entries;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setEntries(HashMap<String, String> translations) {
		this.entries = translations;
	}

	/**
	 * A single-word label replaces a term only where the whole text is that term.
	 */
	public boolean isSingleWordLabel() {
		return singleWordLabel;
	}

	public void setSingleWordLabel(boolean singleWordLabel) {
		this.singleWordLabel = singleWordLabel;
	}
	
	
	

}
