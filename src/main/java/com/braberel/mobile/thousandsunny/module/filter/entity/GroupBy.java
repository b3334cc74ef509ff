/*
 * Holds one sort option, with an id, a display label in by_type and a sort key in sort, and moves
 * it between Android components as a Parcelable.
 */
package com.braberel.mobile.thousandsunny.module.filter.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupBy implements Parcelable {
    public int id;
    public String by_type;
    public String sort;

    public GroupBy(int id, String by_type, String sort) {
        this.id = id;
        this.by_type = by_type;
        this.sort = sort;
    }

    public static final Parcelable.Creator<GroupBy> CREATOR = new Parcelable.Creator<GroupBy>() {
        public GroupBy createFromParcel(Parcel in) {
            return new GroupBy(in);
        }

        public GroupBy[] newArray(int size) {
            return new GroupBy[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them, an int and then two strings, so the
     * two methods must change together.
     */
    private GroupBy(Parcel in) {
        id = in.readInt();
        by_type = in.readString();
        sort = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(by_type);
        dest.writeString(sort);
    }
}
