/*
 * Holds a user profile of string fields, including the id and name inherited from GraphObject, and
 * passes it between Android components as a Parcelable. writeToParcel and the private Parcel
 * constructor, reached through CREATOR, must write and read the seven strings in the same order,
 * since a Parcel stores values by position, not by name.
 */
package com.solvoria.android.sdk.common.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class MelvozaUser extends GraphObject implements Parcelable {

	public String gender;
	public String locale;
	public String link;
	public String description;
	public String birthday;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(name);
		out.writeString(gender);
		out.writeString(locale);
		out.writeString(link);
		out.writeString(description);
		out.writeString(birthday);

	}

	public static final Parcelable.Creator<MelvozaUser> CREATOR = new Parcelable.Creator<MelvozaUser>() {
		@Override
		public MelvozaUser createFromParcel(Parcel in) {
			return new MelvozaUser(in);
		}

		@Override
		public MelvozaUser[] newArray(int size) {
			return new MelvozaUser[size];
		}
	};

	public MelvozaUser() {

	}

	private MelvozaUser(Parcel in) {
		id = in.readString();
		name = in.readString();
		gender = in.readString();
		locale = in.readString();
		link = in.readString();
		description = in.readString();
		birthday = in.readString();
	}

}
