/*
 * Holds a language entry with a positional id and a name, parsed from a JSON array and passable as
 * a Parcelable. parseLanguages numbers entries by their index in the array rather than reading an
 * id from the JSON. The parcel methods write and then read id before name.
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

public class S_Language implements Parcelable {
    public S_Language() {
    }

    private int id;
    private String name;

    /**
     * If any element is not a JSON object, the whole parse fails, the error is logged and an empty
     * list is returned. For [{"name":"English"},{"name":"Greek"}] the ids are 0 and 1. An element
     * without a name gets an empty string.
     */
    public static List<S_Language> parseLanguages(String languages) {
        List<S_Language> langs = new ArrayList<S_Language>();
        try {
            JSONArray array = new JSONArray(languages);

            for (int i = 0; i < array.length(); i++) {
                S_Language l = new S_Language();
                String obj = array.optString(i);
                JSONObject ob = new JSONObject(obj);
                // The id is the array position, so reordering the input changes every id.
                l.setId(i);
                l.setName(ob.optString("name"));
                langs.add(l);
            }
        } catch (JSONException e) {
            SchooxUtils.logError(e);
            return new ArrayList<S_Language>();
        }

        return langs;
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
     * Must read in the same order that writeToParcel writes: id first, then name.
     */
    protected S_Language(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<S_Language> CREATOR = new Parcelable.Creator<S_Language>() {
        @Override
        public S_Language createFromParcel(Parcel source) {
            return new S_Language(source);
        }

        @Override
        public S_Language[] newArray(int size) {
            return new S_Language[size];
        }
    };
}
