package fi.fenvivio.rabbitry.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;

/**
 * One unsuccessful mating of a rabbit, stored under error_mating/<rabbitKey>/<matingkey> as
 * {key, bred_time, no}: the partner's rabbit key, the bred time and the litter number. The mating
 * key and the partner's id are only known when read back, so Firebase leaves them out.
 */
public class Mating implements Parcelable, Comparable<Mating> {
    String matingkey;
    String key;
    String id;
    long bred_time;
    int no;

    public Mating(String matingkey, String key, String id, long bred_time, int no) {
        this.matingkey = matingkey;
        this.key = key;
        this.id = id;
        this.bred_time = bred_time;
        this.no = no;
    }

    /**
     * Read order matingkey, key, id, bred_time, no must match writeToParcel.
     */
    protected Mating(Parcel in) {
        matingkey = in.readString();
        key = in.readString();
        id = in.readString();
        bred_time = in.readLong();
        no = in.readInt();
    }

    public static final Creator<Mating> CREATOR = new Creator<Mating>() {
        @Override
        public Mating createFromParcel(Parcel in) {
            return new Mating(in);
        }

        @Override
        public Mating[] newArray(int size) {
            return new Mating[size];
        }
    };

    @Exclude
    public String getMatingkey() {
        return matingkey;
    }

    public String getKey() {
        return key;
    }

    @Exclude
    public String getId() {
        return id;
    }

    public long getBred_time() {
        return bred_time;
    }

    public int getNo() {
        return no;
    }

    /**
     * Sorts newest bred_time first, like DoeLog.
     */
    @Override
    public int compareTo(Mating o) {
        if (o.getBred_time() > this.getBred_time()) return 1;
        if (o.getBred_time() < this.getBred_time()) return -1;
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(matingkey);
        dest.writeString(key);
        dest.writeString(id);
        dest.writeLong(bred_time);
        dest.writeInt(no);
    }
}
