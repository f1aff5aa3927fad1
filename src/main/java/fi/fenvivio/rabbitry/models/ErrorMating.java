/*
 * Groups the Mating records of one rabbit, identified by key, rabbit_id and image_key, and passes
 * the group between Android components as a Parcelable. addMatingRecord appends to the matings
 * list, and getUnsuccessfulBreedingCount reports the list's size as text. Firebase mapping skips
 * the getters marked @Exclude.
 */
package fi.fenvivio.rabbitry.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.List;

public class ErrorMating implements Parcelable {
    String key;
    String rabbit_id;
    String image_key;

    @Exclude
    public String getImage_key() {
        return image_key;
    }

    public void setImage_key(String image_key) {
        this.image_key = image_key;
    }

    /**
     * The public constructor creates this list empty and addMatingRecord fills it; because the
     * field is public, callers can also replace it directly.
     */
    public List<Mating> matings;

    public static final Creator<ErrorMating> CREATOR = new Creator<ErrorMating>() {
        @Override
        public ErrorMating createFromParcel(Parcel in) {
            return new ErrorMating(in);
        }

        @Override
        public ErrorMating[] newArray(int size) {
            return new ErrorMating[size];
        }
    };

    public ErrorMating(String key, String rabbit_id, String image_key) {
        this.rabbit_id = rabbit_id;
        this.key = key;
        this.image_key = image_key;
        matings = new ArrayList<>();
    }

    @Exclude
    public String getUnsuccessfulBreedingCount() {
        // Returns the list size as a string, so three records give "3".
        return matings.size() + "";
    }

    public String getRabbit_id() {
        return rabbit_id;
    }

    public void setRabbit_id(String rabbit_id) {
        this.rabbit_id = rabbit_id;
    }

    @Exclude
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * bred_time is unboxed, so a null value throws NullPointerException.
     */
    public void addMatingRecord(String matingkey, String key, String id, Long bred_time, int no) {
        matings.add(new Mating(matingkey, key, id, bred_time.longValue(), no));
    }

    @Exclude
    public List<Mating> getMatings() {
        return matings;
    }

    /**
     * Reads rabbit_id before key, unlike the constructor's key-first parameters. The order must
     * match writeToParcel, and the list is rebuilt through Mating.CREATOR.
     */
    protected ErrorMating(Parcel in) {
        rabbit_id = in.readString();
        key = in.readString();
        image_key = in.readString();
        matings = in.createTypedArrayList(Mating.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rabbit_id);
        dest.writeString(key);
        dest.writeString(image_key);
        dest.writeTypedList(matings);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
