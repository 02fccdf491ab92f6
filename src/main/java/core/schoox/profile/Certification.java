/*
 * Serializable holder of a certification's numeric id and name, with plain getters and setters.
 */
package core.schoox.profile;

import java.io.Serializable;

public class Certification implements Serializable{
    private int id;
    private String name;

    /*
     * Getters
     * */
    public int getId(){ return id;}
    public String getName(){ return name;}

    /*
     * Setters
     * */
    public void setId(int id){ this.id = id;}
    public void setName(String name){ this.name = name;}
}
