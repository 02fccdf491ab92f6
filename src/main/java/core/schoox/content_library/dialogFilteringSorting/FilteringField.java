/*
 * Holds one filter option (key, display label, type and highlight flag) and carries it across an
 * Android Parcel or Java serialization, so SortingDialog can save and restore its list of filter
 * options.
 */
package core.schoox.content_library.dialogFilteringSorting;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class FilteringField implements Serializable, Parcelable {
    public final String key;
    public final String label;         // Label to display in the UI
    /**
     * Compared against an S_Sorting's order when SortingDialog looks for the initially selected
     * filter, and passed on to the listener when a row is tapped.
     */
    public final int type;
    public final int highlight;        // 0 shows the label in bold

    // Constructor
    public FilteringField(String key, String label, int type, int highlight) {
        this.key = key;
        this.label = label;
        this.type = type;
        this.highlight = highlight;
    }

    // Parcelable implementation
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here must match the read order in the Parcel constructor: key, label, type,
        // highlight.
        dest.writeString(this.key);
        dest.writeString(this.label);
        dest.writeInt(this.type);
        dest.writeInt(this.highlight);
    }

    // Constructor from Parcel
    protected FilteringField(Parcel in) {
        this.key = in.readString();
        this.label = in.readString();
        this.type = in.readInt();
        this.highlight = in.readInt();
    }

    // Parcelable Creator
    public static final Creator<FilteringField> CREATOR = new Creator<FilteringField>() {
        @Override
        public FilteringField createFromParcel(Parcel in) {
            return new FilteringField(in);
        }

        @Override
        public FilteringField[] newArray(int size) {
            return new FilteringField[size];
        }
    };
}
