/*
 * Holds one animal's weight history, identified by objectKey and ObjectId, as a list of WeightLog
 * entries, and derives chart points, min/max, average and a last-change summary from it. The
 * public constructor computes weightStatus and percentageGain once from the last two entries; add,
 * deleteWeight and setWeights change the list but do not recompute them. Parcel support writes and
 * reads the same five fields in one fixed order, and the nested WeightLog entries travel as a
 * typed list.
 */
package fi.fenvivio.rabbitry.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.mikephil.charting.data.Entry;
import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

public class ObjectWeight implements Parcelable,Comparable<ObjectWeight> {

    /**
     * objectKey and ObjectId are separate values; compareTo orders by ObjectId only.
     */
    String objectKey,ObjectId;

    List<WeightLog> weights = new ArrayList<>();

    /**
     * -1 if the last weight fell from the one before, 1 if it rose, 0 if unchanged or only one
     * entry exists.
     */
    int weightStatus;
    String percentageGain;

    /**
     * The read order must match writeToParcel exactly: key, id, status, gain text, then the typed
     * list.
     */
    protected ObjectWeight(Parcel in) {
        objectKey = in.readString();
        ObjectId = in.readString();
        weightStatus = in.readInt();
        percentageGain = in.readString();
        weights = in.createTypedArrayList(WeightLog.CREATOR);
    }

    public static final Creator<ObjectWeight> CREATOR = new Creator<ObjectWeight>() {
        @Override
        public ObjectWeight createFromParcel(Parcel in) {
            return new ObjectWeight(in);
        }

        @Override
        public ObjectWeight[] newArray(int size) {
            return new ObjectWeight[size];
        }
    };

    @Exclude
    public double[] minmax(){
        // An empty list yields {0, 0} rather than failing. Values come from getWeight, so they are
        // in the unit Helper currently selects.
        if(weights.size() == 0) return new double[2];
        double min = weights.get(0).getWeight(),max = weights.get(0).getWeight();
        for(int i=1,iL=weights.size(); i < iL; i++){
            min = Math.min(min,weights.get(i).getWeight());
            max = Math.max(max,weights.get(i).getWeight());
        }
        return new double[]{min,max};
    }

    @Exclude
    public ArrayList<Entry> getWeightValuesChart(){
        ArrayList<Entry> ret = new ArrayList<>();
        int i=0;
        for(WeightLog w:weights)
            ret.add(new Entry(i++,(float)w.getWeight()));
        return ret;
    }

    @Exclude
    public float getAvgWeight(){
        double sum =0;
        for( WeightLog w: weights)
            sum+= w.getWeight();

        // With an empty list this divides 0 by 0 and returns NaN.
        return (float)(sum/weights.size());
    }

    @Exclude
    public String getlastWeightDate(){
        // Expects at least one entry; the last one is treated as the newest, which add keeps true
        // by sorting.
        Date d = new Date(weights.get(weights.size()-1).getDate());
        return new PrettyTime(Locale.getDefault()).format(d);
    }


    @Exclude
    public String getPercentageGain() {
        return percentageGain;
    }

    @Exclude
    public int getWeightStatus(){
        return weightStatus;
    }


    public ObjectWeight(String objectKey, String objectId, List<WeightLog> weights) {
        this.objectKey = objectKey;
        this.ObjectId = objectId;
        this.weights = weights;
        // Called before the size checks, so the list must hold at least one entry.
        double lastWeight = getLatestWeight();

        if(weights.size() == 1){
            percentageGain = "0 %";
            weightStatus = 0;
        }else if(weights.size()> 1){
            // Compares the last two entries. Example: 2.0 then 2.5 gives diff 0.5, per 0.25, text
            // "25.00% " and status 1. String.format uses the default locale, so the decimal
            // separator may be a comma.
            double previousWeight = weights.get(weights.size()-2).getWeight();
            double diff = (lastWeight - previousWeight);
            double per = diff / previousWeight;

            percentageGain = String.format("%.2f",per* 100) + "% ";
            if(diff < 0)
                weightStatus=-1;
            else if(diff >0)
                weightStatus =1;
            else{
                weightStatus = 0;
                percentageGain = "0% "+lastWeight;
            }

        }
    }

    public double getLatestWeight(){
        return weights.get(weights.size()-1).getWeight();
    }

    public String getObjectKey() {
        return objectKey;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    public String getObjectId() {
        return ObjectId;
    }

    public void setObjectId(String objectId) {
        ObjectId = objectId;
    }

    public List<WeightLog> getWeights() {
        return weights;
    }

    /**
     * date is passed to WeightLog's constructor, which multiplies it by 1000 before storing.
     */
    public void add(long date,double kg){
        this.weights.add(new WeightLog(date,kg));

        // Keeps the list ascending by stored date so the newest entry is last; Collections.sort is
        // stable, so entries with equal dates keep their insertion order.
        Collections.sort(this.weights, new Comparator<WeightLog>() {
            public int compare(WeightLog one, WeightLog other) {
                if(one.date > other.date) return 1;
                if(one.date < other.date)return -1;
                return 0;
            }
        });
    }

    public HashMap<Long,Double> getWeightsArray(){
        return new HashMap<>();
    }

    public void setWeights(List<WeightLog> weights){
        this.weights= weights;
    }

    @Override
    public int compareTo(ObjectWeight compareObject) {
        // The comparison is taken from the other object's side, so a positive order becomes -1;
        // the net effect is ascending order by ObjectId.
        int order = compareObject.getObjectId().compareTo(this.getObjectId());
        if(order > 0) return -1;
        else if(order <0){
            return 1;
        }
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.objectKey);
        parcel.writeString(this.ObjectId);
        parcel.writeInt(this.weightStatus);
        parcel.writeString(this.percentageGain);
        parcel.writeTypedList(this.weights);
    }

    public long getWeightDeleteKey(int pos) {
        // Divides the stored date by 1000, giving back the value that was passed to add for that
        // entry.
        return weights.get(pos).getDate()/1000L;
    }

    public void deleteWeight(int pos) {
        weights.remove(pos);
    }
}
