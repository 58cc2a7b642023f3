/*
 * A Parcelable that holds the resource IDs for a custom web dialog. The layout and WebView IDs are
 * fixed at construction, while the progress layout and cancel button IDs are optional. The CREATOR
 * rebuilds it from a Parcel through the private constructor.
 */
package com.solvoria.android.sdk.common.dialog;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomWebDialog implements Parcelable {
	
	private final int mLayoutResId;
	private final int mWebViewId;
	/**
	 * -1 means no progress layout was set. The cancel button uses the same rule.
	 */
	private int mProgressLayoutId = -1;
	private int mCancelButtonId = -1;
	
	public int getCancelButtonId() {
		return mCancelButtonId;
	}
	
	public int getLayoutResId() {
		return mLayoutResId;
	}
	
	public int getProgressLayoutId() {
		return mProgressLayoutId;
	}
	
	public int getWebViewId() {
		return mWebViewId;
	}
	
	public void setCancelButtonId(int cancelButtonId) {
		mCancelButtonId = cancelButtonId;
	}
	
	public void setProgressLayoutId(int progressLayoutId) {
		mProgressLayoutId = progressLayoutId;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The fields are written in this order, and the private Parcel constructor must read them
		// back in the same order.
		dest.writeInt(mLayoutResId);
		dest.writeInt(mWebViewId);
		dest.writeInt(mProgressLayoutId);
		dest.writeInt(mCancelButtonId);
	}
	
	public CustomWebDialog(int layoutResId, int webViewId) {
		mLayoutResId = layoutResId;
		mWebViewId = webViewId;
	}
	
	private CustomWebDialog(Parcel parcel) {
		mLayoutResId = parcel.readInt();
		mWebViewId = parcel.readInt();
		mProgressLayoutId = parcel.readInt();
		mCancelButtonId = parcel.readInt();
	}

	public static final Parcelable.Creator<CustomWebDialog> CREATOR = new Parcelable.Creator<CustomWebDialog>() {
		@Override
		public CustomWebDialog createFromParcel(Parcel parcel) {
			return new CustomWebDialog(parcel);
		}
		
		@Override
		public CustomWebDialog[] newArray(int size) {
			return new CustomWebDialog[size];
		}
	};
}
