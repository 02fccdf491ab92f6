/*
 * Serializable holder for a user's id, name, subtitle, image and score. All five have setters; id,
 * name and image also have getters, and UserListAdapter reads the name and image.
 */
package core.schoox.profile;

import java.io.Serializable;

public class UserSummary implements Serializable{

	private long id;
	private String name;
	private String subtitle;
	private String image;
	private long score;

	public String getName(){
		return name;
	}
	
	public long getId(){
		return id;
	}

	public String getImage(){
		return image;
	}

	public void setScore(long score){
		this.score = score;
	}

	public void setName(String name){
		this.name = name;
	}

	public void setId(long id){
		this.id = id;
	}

	public void setSubtitle(String subtitle){
		this.subtitle = subtitle;
	}

	public void setImage(String image){
		this.image = image;
	}

}
