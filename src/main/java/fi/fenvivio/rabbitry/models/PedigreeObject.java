/*
 * Records a named entry with its own key, a long time value and the key of the rabbit it belongs
 * to, and carries these through an Android Parcel. The parcel format is fixed at key, time, name,
 * rabbitKey, which is not the constructor's argument order.
 */
package fi.fenvivio.rabbitry.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PedigreeObject implements Parcelable, Comparable<PedigreeObject>{
    String key,rabbitKey;

    String name;
    long time;
    public PedigreeObject(String key,String name,long time,String rabbitKey){
        this.key = key;
        this.name = name;
        this.time = time;
        this.rabbitKey= rabbitKey;
    }

    public String getRabbitKey() {
        return rabbitKey;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Must read in the same order writeToParcel writes: key, time, name, then rabbitKey.
     */
    protected PedigreeObject(Parcel in) {
        key = in.readString();
        time = in.readLong();
        name = in.readString();
        rabbitKey = in.readString();
    }

    public static final Creator<PedigreeObject> CREATOR = new Creator<PedigreeObject>() {
        @Override
        public PedigreeObject createFromParcel(Parcel in) {
            return new PedigreeObject(in);
        }

        @Override
        public PedigreeObject[] newArray(int size) {
            return new PedigreeObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int compareTo(PedigreeObject o) {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.key);
        parcel.writeLong(this.time);
        parcel.writeString(this.name);
        parcel.writeString(this.rabbitKey);
    }
}
