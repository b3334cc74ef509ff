/*
 * Holds one category tag with its display name, parent id, boost and count, passed between Android
 * components as a Parcelable. Tag does not override equals, so a copy read back from a parcel is a
 * distinct hash map key.
 */
package com.braberel.mobile.thousandsunny.module.filter.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Tag implements Parcelable{

    public int id;
    public String tag_name;
    public int parentid;
    public int boost;
    /**
     * FilterFragment sums the counts of top-level tags into its default entry, and a zero count
     * keeps a tag out of the filter lists.
     */
    public int count;

    public Tag(int id, String tag_name, int parentid, int boost, int count) {
        this.id = id;
        this.tag_name = tag_name;
        this.parentid = parentid;
        this.boost = boost;
        this.count = count;
    }

    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>(){
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    /**
     * Reads the fields in writeToParcel's order, so both methods must change together.
     */
    private Tag(Parcel in) {
        id = in.readInt();
        tag_name = in.readString();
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
        dest.writeString(tag_name);
        dest.writeInt(parentid);
        dest.writeInt(boost);
        dest.writeInt(count);
    }
}
