/*
 * Holds one medicine entry: name, notes, expiry time in milliseconds, database key and method
 * index. It moves between activities as a Parcelable and sorts in ascending order of expiry.
 */
package fi.fenvivio.rabbitry.pharmacy;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;

public class PharmacyModel implements Parcelable, Comparable<PharmacyModel> {
    /**
     * Reads the fields in exactly the order writeToParcel writes them: name, expiry_date, notes,
     * key, method. Changing one order without the other mixes up the values.
     */
    protected PharmacyModel(Parcel in) {
        name = in.readString();
        expiry_date = in.readLong();
        notes = in.readString();
        key = in.readString();
        method = in.readInt();

    }

    @Exclude
    public String getKey() {
        return key;
    }

    public static final Creator<PharmacyModel> CREATOR = new Creator<PharmacyModel>() {
        @Override
        public PharmacyModel createFromParcel(Parcel in) {
            return new PharmacyModel(in);
        }

        @Override
        public PharmacyModel[] newArray(int size) {
            return new PharmacyModel[size];
        }
    };

    /**
     * No-argument constructor used by AddEditPharmacyActivity for a new entry; all fields start as
     * null or zero.
     */
    public PharmacyModel() {
    }

    public PharmacyModel(String name, String notes, long expiry_date, String key, int method) {
        this.name = name;
        this.expiry_date = expiry_date;
        this.notes = notes;
        this.key = key;
        this.method = method;
    }



    int method;

    String key;
    String name;

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public String getName() {
        return name;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getExpiry_date() {
        return expiry_date;
    }

    public void setExpiry_date(long expiry_date) {
        this.expiry_date = expiry_date;
    }

    String notes;

    long expiry_date;

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Earlier expiry sorts first: an entry expiring at 1000 ms compared with one at 2000 ms
     * returns -1. The values are compared directly rather than subtracted, so large long
     * differences cannot overflow an int.
     */
    @Override
    public int compareTo(PharmacyModel other) {
        if (other.getExpiry_date() > this.getExpiry_date()) {
            return -1;
        } else if (other.getExpiry_date() < this.getExpiry_date()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(expiry_date);
        dest.writeString(notes);
        dest.writeString(key);
        dest.writeInt(method);
    }
}
