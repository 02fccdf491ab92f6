/*
 * Holds one member's summary (id, name, surname, photo, due and status) and builds it from JSON.
 * fromJson fills each field independently, and listFromJson maps a JSON array into summaries by
 * calling fromJson once per element.
 */
package core.schoox.skillsTrackRequest.selectMember;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberSummary implements Serializable{

    private long id;
    private String name;
    private String photo;
    private String surname;
    private int due;
    private int status;


    public int getDue() {
        return due;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public int getStatus() {
        return status;
    }

    public String getSurname() {
        return surname;
    }

    public void setDue(int due) {
        this.due = due;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    /**
     * Every key is read with an opt* default, so a missing or mistyped key never throws. For
     * example, {"id":7} gives id 7, empty strings for name, surname and photo, and 0 for due and
     * status.
     */
    public static MemberSummary fromJson(JSONObject obj){
        MemberSummary ms = new MemberSummary();

        ms.setId(obj.optLong("id",0));
        ms.setName(obj.optString("name",""));
        ms.setSurname(obj.optString("surname",""));
        ms.setPhoto(obj.optString("photo",""));
        ms.setDue(obj.optInt("due",0));
        ms.setStatus(obj.optInt("status",0));

        return ms;
    }

    /**
     * Keeps array order, one summary per index, so an empty array yields an empty list.
     */
    public static ArrayList<MemberSummary> listFromJson(JSONArray jArray){
        ArrayList<MemberSummary> ret = new ArrayList<>();

        for(int i=0;i<jArray.length();i++){
            ret.add(fromJson(jArray.optJSONObject(i)));
        }

        return ret;
    }
}
