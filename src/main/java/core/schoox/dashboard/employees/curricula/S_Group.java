/*
 * Holds a group's id and name, built from JSON text and passed between Android components as a
 * Parcelable. parseGroups reads a JSON array and turns each element into a group through
 * parseGroup, dropping elements that fail. The name comes from the "name" key, or from "title"
 * when "name" is absent. The parcel methods write and then read id before name.
 */
package core.schoox.dashboard.employees.curricula;

import android.os.Parcel;
import android.os.Parcelable;

import core.schoox.utils.SchooxUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class S_Group implements Parcelable {
    private int id;
    private String name;

    public S_Group() {
    }

    /**
     * Returns null for null content or for any exception while parsing, such as text that is not a
     * JSON object. A missing id leaves 0, and when both name and title are missing the name is an
     * empty string.
     */
    private static S_Group parseGroup(String content) {
        S_Group gr = new S_Group();

        String att = "id";
        String att_name = "name";
        String att_title = "title";

        if (content == null) {
            return null;
        }

        JSONObject obj;
        try {
            obj = new JSONObject(content);
            if (obj.has(att)) {
                gr.setId(obj.optInt(att));
            }

            // name takes precedence over title: {"name":"A","title":"B"} gives A, while
            // {"title":"B"} gives B.
            if (obj.has(att_name)) {
                gr.setName(obj.optString(att_name, ""));
            } else {
                gr.setName(obj.optString(att_title, ""));
            }

        } catch (Exception e) {
            return null;
        }

        return gr;
    }

    /**
     * Text that is not a JSON array is logged and gives an empty list. For ["x",{"id":2}] the
     * string element fails inside parseGroup, so only group 2 is kept.
     */
    public static List<S_Group> parseGroups(String content) {
        List<S_Group> cats = new ArrayList<S_Group>();

        try {
            JSONArray array = new JSONArray(content);

            for (int i = 0; i < array.length(); i++) {
                String obj = array.get(i).toString();
                S_Group gr = parseGroup(obj);
                if (gr != null) {
                    cats.add(gr);
                }
            }
        } catch (JSONException e) {
            SchooxUtils.logError(e);
            return new ArrayList<S_Group>();
        }
        return cats;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; changing one order without the other
     * swaps the values.
     */
    protected S_Group(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<S_Group> CREATOR = new Parcelable.Creator<S_Group>() {
        @Override
        public S_Group createFromParcel(Parcel source) {
            return new S_Group(source);
        }

        @Override
        public S_Group[] newArray(int size) {
            return new S_Group[size];
        }
    };
}
