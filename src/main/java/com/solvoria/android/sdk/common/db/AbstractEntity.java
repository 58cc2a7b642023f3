/*
 * Base entity holding the row id, -1 until the DAO inserts or reads it, with Parcel write and read
 * support for that id.
 */
package com.solvoria.android.sdk.common.db;

import android.os.Parcel;

/**
 * DB管理基本Entityクラス
 */
public class AbstractEntity {

    long _id = -1;

    public long getId() {
        return _id;
    }

    public void setId(long id) {
        _id = id;
    }

    protected void writeToParcel(Parcel out, int flags) {
         out.writeLong(_id);
    }

    public AbstractEntity() {

    }

    public AbstractEntity(Parcel in) {
        _id = in.readLong();
    }

}
