/*
 * Groups the tricks recorded for one rabbit, identified by rabbitKey and rabbitId, and carries
 * them through an Android Parcel as a typed list of Trick. The public constructor starts with an
 * empty list that addTrick appends to.
 */
package fi.fenvivio.rabbitry.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.List;

public class RabbitTricks implements Parcelable {

    List<Trick> tricks;
    String rabbitKey;
    String rabbitId;

    @Exclude
    public String getRabbitKey() {
        return rabbitKey;
    }

    public void setRabbitKey(String rabbitKey) {
        this.rabbitKey = rabbitKey;
    }

    /**
     * Reads rabbitKey, rabbitId, then the Trick list, which is the same order writeToParcel uses.
     */
    protected RabbitTricks(Parcel in) {
        rabbitKey = in.readString();
        rabbitId = in.readString();
        tricks = in.createTypedArrayList(Trick.CREATOR);
    }

    @Exclude
    public String getRabbitId() {
        return rabbitId;
    }

    public static final Creator<RabbitTricks> CREATOR = new Creator<RabbitTricks>() {
        @Override
        public RabbitTricks createFromParcel(Parcel in) {
            return new RabbitTricks(in);
        }

        @Override
        public RabbitTricks[] newArray(int size) {
            return new RabbitTricks[size];
        }
    };

    @Exclude
    public List<Trick> getTricks() {
        // Returns the live list, so changes made through it are reflected in trickCount and in
        // what gets parceled.
        return tricks;
    }

    public RabbitTricks(String rabbitKey,String rabbitId){
        this.rabbitKey = rabbitKey;
        tricks = new ArrayList<>();
        this.rabbitId = rabbitId;
    }

    public int trickCount(){
        return tricks.size();
    }

    public void addTrick(String trickKey,String trick){
        tricks.add(new Trick(trickKey,trick));
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.rabbitKey);
        parcel.writeString(this.rabbitId);
        parcel.writeTypedList(this.tricks);
    }
}
