/*
 * Parcelable description of a sort choice: sort order, key, list position and an optional label.
 * It also carries a rank and an alias that no constructor sets; these are filled only when the
 * object is rebuilt from a Parcel.
 */
package core.schoox.dashboard.employees.member;

import android.os.Parcel;
import android.os.Parcelable;

public class S_Sorting implements Parcelable{
	private int sortOrder;
	private int rank;
	private String alias;
	private String key;
	private int position;
	private String label;
	/**
	 * Lets Android rebuild instances from a Parcel through the protected Parcel constructor.
	 */
	public static final Parcelable.Creator<S_Sorting> CREATOR = new Parcelable.Creator<S_Sorting>() {
		public S_Sorting createFromParcel(Parcel in) {
			return new S_Sorting(in);
		}

		public S_Sorting[] newArray(int size) {
			return new S_Sorting[size];
		}
	};

	public S_Sorting(int sortOrder, String key, int position) {
		this.sortOrder=sortOrder;
		this.key= key;

		this.position= position;
	}
	public int getOrder() {
		return sortOrder;
	}
	public String getKey() {
		return key;
	}

    public String getLabel() {
        return label;
    }

    public int getPosition(){
		return position;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order: order, rank, alias, key, position, label. The
		// Parcel constructor must read them in exactly this order, or the values shift.
		dest.writeInt(sortOrder);
		dest.writeInt(rank);
		dest.writeString(alias);dest.writeString(key);
		dest.writeInt(position);dest.writeString(label);

	}
	/**
	 * Same as the three-argument constructor, but also sets the label that getLabel returns;
	 * otherwise the label stays null.
	 */
	public S_Sorting(int sortOrder, String key, int position,String label) {
		this.sortOrder=sortOrder;
		this.key= key;

		this.position= position;
		this.label=label;
	}   
	protected S_Sorting(Parcel in) {
		this.sortOrder = in.readInt();this.rank = in.readInt();
		this.alias = in.readString();this.key = in.readString();
		this.position = in.readInt();this.label = in.readString();
	}

}
