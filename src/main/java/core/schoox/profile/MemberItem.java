/*
 * Holds one member row parsed from the list API. fromJson gives every missing key a default: ids
 * become 0, strings become empty and canSend becomes false.
 */
package core.schoox.profile;

import java.util.Objects;

import org.json.JSONObject;

public class MemberItem{

    private long id;
    private String name;
    private String image;
    private String email;
    private long academyId;
    private boolean canSend;

    public static MemberItem fromJson(JSONObject object){
        MemberItem item = new MemberItem();
        item.setAcademyId(object.optLong("acadId", 0));
        item.setId(object.optLong("id", 0));
        // canSend is true only for the integer 1; 0, 2 or a missing key give false.
        item.setCanSend(object.optInt("canSend", 0) == 1);
        item.setEmail(object.optString("email", ""));
        // optString returns the text "null" for a JSON null, so that text is stored as an empty
        // email.
        if(Objects.equals(item.getEmail(), "null")){
            item.setEmail("");
        }
        item.setName(object.optString("name", ""));
        item.setImage(object.optString("image", ""));
        return item;
    }

    public void setAcademyId(long academyId){
        this.academyId = academyId;
    }

    public String getEmail(){
        return email;
    }

    public void setEmail(String email){
        this.email = email;
    }

    public long getId(){
        return id;
    }

    public void setId(long id){
        this.id = id;
    }

    public String getName(){
        return name;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getImage(){
        return image;
    }

    public void setImage(String image){
        this.image = image;
    }

    public void setCanSend(boolean canSend){
        this.canSend = canSend;
    }
}
