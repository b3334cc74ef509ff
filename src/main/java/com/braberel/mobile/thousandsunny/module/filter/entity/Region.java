/*
 * Holds one region entry with its display name, parent id, boost and count, and carries it across
 * Android components as a Parcelable. It keeps Object equality, so a hash map keyed by a Region
 * matches only that same instance.
 */
package com.braberel.mobile.thousandsunny.module.filter.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Region implements Parcelable{

    public int id;
    public String region_name;
    /**
     * Zero marks a top-level region in FilterFragment's grouping; any other value is the id of the
     * parent region.
     */
    public int parentid;
    public int boost;
    public int count;

    public Region(int id, String region_name, int parentid, int boost,
                  int count) {
        this.id = id;
        this.region_name = region_name;
        this.parentid = parentid;
        this.boost = boost;
        this.count = count;
    }


    public static final Parcelable.Creator<Region> CREATOR = new Parcelable.Creator<Region>(){
        public Region createFromParcel(Parcel in) {
            return new Region(in);
        }

        public Region[] newArray(int size) {
            return new Region[size];
        }
    };

    /**
     * The field order must mirror writeToParcel: an int, a string, then three ints.
     */
    private Region(Parcel in) {
        id = in.readInt();
        region_name = in.readString();
        parentid =  in.readInt();
        boost =  in.readInt();
        count =  in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(region_name);
        dest.writeInt(parentid);
        dest.writeInt(boost);
        dest.writeInt(count);
    }
}
