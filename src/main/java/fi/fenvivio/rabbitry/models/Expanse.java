/*
 * Holds one expense entry with details, cost, type and cat, mapped to Firebase with unknown stored
 * properties ignored and with key and date excluded. Only details, cost, type and cat pass through
 * the parcel, so a copy made from a Parcel has key and date null.
 */
package fi.fenvivio.rabbitry.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Date;

@IgnoreExtraProperties
public class Expanse implements Parcelable {

    String details;
    double cost;

    @Exclude
    String key;

    int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    @Exclude
    Date date;

    public Expanse(String details, double cost, String key, Date date, int type,int cat) {
        this.details = details;
        this.cost = cost;
        this.key = key;
        this.date = date;
        this.type = type;
        this.cat=cat;
    }

    public int getCat() {
        return cat;
    }

    public void setCat(int cat) {
        this.cat = cat;
    }

    int cat;

    public static final Creator<Expanse> CREATOR = new Creator<Expanse>() {
        @Override
        public Expanse createFromParcel(Parcel in) {
            return new Expanse(in);
        }

        @Override
        public Expanse[] newArray(int size) {
            return new Expanse[size];
        }
    };

    /**
     * Read order must match writeToParcel; key and date are not read and stay null.
     */
    protected Expanse(Parcel in) {
        details = in.readString();
        cost = in.readDouble();
        type = in.readInt();
        cat=in.readInt();
    }


    @Exclude
    public String getLabel() {
        // Returns the second segment of key split on "/", so "a/b/c" gives "b". A key without "/"
        // throws ArrayIndexOutOfBoundsException, and a null key, as after unparceling, throws
        // NullPointerException.
        return key.split("/")[1];
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(details);
        dest.writeDouble(cost);
        dest.writeInt(type);
        dest.writeInt(cat);
    }
}
