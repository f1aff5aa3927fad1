/*
 * Records one weighing as a stored millisecond date and a weight value, and carries both through
 * an Android Parcel. getWeight returns the value in whichever unit Helper currently selects.
 */
package fi.fenvivio.rabbitry.models;

import android.os.Parcel;
import android.os.Parcelable;

import fi.fenvivio.rabbitry.Helper;

public class WeightLog implements Parcelable {

    /**
     * Stored in milliseconds: the public constructor multiplies its argument by 1000, while the
     * parcel constructor and setDate store the value as given.
     */
    long date;
    double weight;


    protected WeightLog(Parcel in) {
        date = in.readLong();
        weight = in.readDouble();
    }

    public static final Creator<WeightLog> CREATOR = new Creator<WeightLog>() {
        @Override
        public WeightLog createFromParcel(Parcel in) {
            return new WeightLog(in);
        }

        @Override
        public WeightLog[] newArray(int size) {
            return new WeightLog[size];
        }
    };

    public long getDate() {
        return date;
    }


    public WeightLog(long date,double weight){
        // Example: 1,700,000 passed in is stored as 1,700,000,000. ObjectWeight.getWeightDeleteKey
        // divides by 1000 to get the original value back.
        this.date= date*1000;
        this.weight = weight;
    }


    public void setDate(long date) {
        this.date = date;
    }

    public double getWeight() {
        // If the selected unit is kg the stored value is returned unchanged; otherwise it goes
        // through Helper.getWeightLb. The stored field itself is never changed.
        if(Helper.getWeightUnit() == Helper.WeightUnit.kg)
            return weight;

        return Helper.getWeightLb(weight);
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the already-scaled date, so a parcel round trip keeps milliseconds without
        // multiplying again.
        parcel.writeLong(this.date);
        parcel.writeDouble(this.weight);
    }
}
