/*
 * Holds one task performance entry (id, order number, creation timestamp and name), filled through
 * setters; only id and name can be read back.
 */
package core.schoox.job_training;

public class TaskPerformance {
	private int id;
	private int orderId;
	private long creationDate;
	private String name;
	
	public int getId() 
	{
		return id;
	}
	public String getName() 
	{
		return name;
	}
	public void setCreationDate(long creationDate) 
	{
		this.creationDate = creationDate;
	}
	public void setId(int id) 
	{
		this.id = id;
	}
	public void setName(String name) 
	{
		this.name = name;
	}
	public void setOrderId(int orderId) 
	{
		this.orderId = orderId;
	}
	
	@Override
	public String toString() 
	{
		// orderId and creationDate have no getters, so this string is the only place their values
		// come back out.
		return "STaskPerformance [id=" + id + ", orderId=" + orderId
				+ ", creationDate=" + creationDate + ", name=" + name + "]";
	}
}
