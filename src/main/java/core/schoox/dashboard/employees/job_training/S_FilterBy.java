/*
 * A filter option made of a key, a label and an integer type that can be carried in a Parcel. It
 * has no equals override, so list lookups such as FilterAdapter's indexOf match by identity only.
 */
package core.schoox.dashboard.employees.job_training;

import android.os.Parcel;
import android.os.Parcelable;

public class S_FilterBy implements Parcelable {
    private String key;
    private String label;
    private int type;

    protected S_FilterBy(Parcel in) {
        key = in.readString();
        label = in.readString();
        type = in.readInt();
    }

    public static final Creator<S_FilterBy> CREATOR = new Creator<S_FilterBy>() {
        @Override
        public S_FilterBy createFromParcel(Parcel in) {
            return new S_FilterBy(in);
        }

        @Override
        public S_FilterBy[] newArray(int size) {
            return new S_FilterBy[size];
        }
    };

    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(label);
        dest.writeInt(type);
    }

    public S_FilterBy(String key, String label, int type) {
        this.key = key;
        this.label = label;
        this.type = type;
    }
}
