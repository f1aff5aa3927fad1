/*
 * Holds one trick as a key and a text value and carries both through an Android Parcel, reading
 * and writing trickKey before trick; RabbitTricks keeps lists of these.
 */
package fi.fenvivio.rabbitry.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Trick implements Parcelable {
    String trickKey;
    String trick;

    public String getTrickKey() {
        return trickKey;
    }

    public void setTrickKey(String trickKey) {
        this.trickKey = trickKey;
    }

    public String getTrick() {
        return trick;
    }

    public void setTrick(String trick) {
        this.trick = trick;
    }

    /**
     * The field order here must stay identical to writeToParcel's order.
     */
    protected Trick(Parcel in) {
        trickKey = in.readString();
        trick = in.readString();
    }

    public static final Creator<Trick> CREATOR = new Creator<Trick>() {
        @Override
        public Trick createFromParcel(Parcel in) {
            return new Trick(in);
        }

        @Override
        public Trick[] newArray(int size) {
            return new Trick[size];
        }
    };

    public Trick(String trickKey,String trick){
        this.trickKey = trickKey;
        this.trick = trick;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.trickKey);
        parcel.writeString(this.trick);
    }
}
