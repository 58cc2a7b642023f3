/*
 * Carries a single string, sub, as a Parcelable: writeToParcel writes only sub, and CREATOR
 * rebuilds an instance through the private constructor that reads it back.
 */
package com.solvoria.android.sdk.common.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class UserinfoObject extends Loggable implements Parcelable {
	
	public String sub;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(sub);
	}
	
	public static final Parcelable.Creator<UserinfoObject> CREATOR
    = new Parcelable.Creator<UserinfoObject>() {
		
        @Override
        public UserinfoObject createFromParcel(Parcel in) {
            return new UserinfoObject(in);
        }

        @Override
        public UserinfoObject[] newArray(int size) {
            return new UserinfoObject[size];
        }
    };

	public UserinfoObject() {
		
	}
	
	private UserinfoObject(Parcel in) {
		// Any field later added to writeToParcel must be read here at the same position.
		sub = in.readString();
	}
}
