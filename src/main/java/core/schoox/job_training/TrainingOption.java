/*
 * A serializable id and label pair for one training option, read and written through plain
 * accessors.
 */
package core.schoox.job_training;

import java.io.Serializable;

public class TrainingOption  implements Serializable{
	private int id;
	private String label;
	
	public int getId() 
	{
		return id;
	}
	public String getLabel() 
	{
		return label;
	}
	public void setId(int id) 
	{
		this.id = id;
	}
	public void setLabel(String label) 
	{
		this.label = label;
	}
	
}
