/*
 * An entity base that carries the insert and update timestamps as the database text strings. It
 * can parse them back into Date values and carries them through a Parcel after the superclass
 * fields.
 */
package com.solvoria.android.sdk.common.db;

import android.os.Parcel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseDateEntity extends AbstractEntity {
	
	public static final boolean DEBUG = true;
	
	/**
	 * The pattern is fixed-width, so text order matches time order. BaseDateDao uses the same
	 * pattern to write these values.
	 */
	public static final String DB_DATE_FORMAT = "yyyyMMddHHmmss";
	
	String insert_date;

	String update_date;
	
	public BaseDateEntity() {}
	
	public String insertDate() {
		return insert_date;
	}
	
	public Date parseInsertDate() {
		Date date = null;
		try {
			// Returns null when the value is unset or cannot be parsed. A fresh formatter is built
			// on each call, so no lock is needed.
			if (insert_date != null) date = new SimpleDateFormat(DB_DATE_FORMAT, Locale.getDefault()).parse(insert_date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	public Date parseUpdateDate() {
		Date date = null;
		try {
			if (update_date != null) date = new SimpleDateFormat(DB_DATE_FORMAT, Locale.getDefault()).parse(update_date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	public String updateDate() {
		return update_date;
	}

	@Override
	protected void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(insert_date);
		dest.writeString(update_date);
	}
	
	/**
	 * Both strings are read in the order writeToParcel wrote them, after the superclass part.
	 */
	public BaseDateEntity(Parcel parcel) {
		super(parcel);
		insert_date = parcel.readString();
		update_date = parcel.readString();
	}
}
