/*
 * Holds one sort option whose state records its current direction, and moves it through a Parcel
 * or Java serialization so SortingDialog can save and restore its options.
 */
package core.schoox.content_library.dialogFilteringSorting;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SortingField implements Serializable, Parcelable {

    private int state; // -1: cleared, 1: ascending, 2: descending
    private String key;
    private String label;

    /**
     * Used by CREATOR to rebuild a field from a Parcel written by writeToParcel.
     */
    protected SortingField(Parcel in) {
        this.key = in.readString();
        this.state = in.readInt();
        this.label = in.readString();
    }

    public int getState() {
        return state;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Only mutable member: SortingFieldAdapter resets every field to -1 and then sets the tapped
     * one to 1 or 2.
     */
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order key, state, label must match the reads in the Parcel constructor.
        dest.writeString(this.key);
        dest.writeInt(this.state);
        dest.writeString(this.label);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SortingField> CREATOR = new Creator<SortingField>() {
        @Override
        public SortingField createFromParcel(Parcel in) {
            return new SortingField(in);
        }

        @Override
        public SortingField[] newArray(int size) {
            return new SortingField[size];
        }
    };

    public SortingField(String key, int state, String label) {
        this.key = key;
        this.state = state;
        this.label = label;
    }
}
