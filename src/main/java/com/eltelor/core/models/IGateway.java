/*
 * Gateway record of five public strings that can travel inside Android Parcels and be rebuilt from
 * them through CREATOR.
 */
package com.eltelor.core.models;

import android.os.Parcel;
import android.os.Parcelable;

public class IGateway implements Parcelable {

	public IGateway() {
	}

	public IGateway(String id, String logo, String name, String type, String message) {
		this.id = id;
		this.logo = logo;
		this.name = name;
		this.type = type;
		this.message = message;
	}

	public String id;
	public String logo;
	public String name;
	public String type;
	public String message;

	/**
	 * Reads fields in the same order writeToParcel writes them: id, logo, name, type, message.
	 * Reordering either side shifts values into the wrong fields.
	 */
	public IGateway(Parcel in) {
		id = in.readString();
		logo = in.readString();
		name = in.readString();
		type = in.readString();
		message = in.readString();
	}

	/**
	 * Android uses this to rebuild instances from a parcel. Because Creator is used as a raw type,
	 * callers must cast the returned Object to IGateway.
	 */
	public static Creator CREATOR = new Creator() {
		@Override
		public Object createFromParcel(Parcel source) {
			return new IGateway(source);
		}

		@Override
		public Object[] newArray(int size) {
			return new IGateway[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(logo);
		dest.writeString(name);
		dest.writeString(type);
		dest.writeString(message);

	}
}
