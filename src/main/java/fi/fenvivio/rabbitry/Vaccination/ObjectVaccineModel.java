/*
 * Holds one vaccination record for a Firebase Realtime Database node and passes it between Android
 * components as a Parcelable. Only date, disease, dose, drug and method have getters without
 * @Exclude, so only those travel to and from the database. Path, objectKey, key and id are filled
 * in by the setters or the full constructor and are used to find the record's node when deleting
 * it. compareTo orders records by date so that sorted lists show the newest first.
 */
package fi.fenvivio.rabbitry.Vaccination;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Exclude;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ObjectVaccineModel implements Parcelable, Comparable<ObjectVaccineModel> {

    /**
     * Excluded from the database mapping because the path only locates the record's node and is
     * not a stored value.
     */
    @Exclude
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Exclude
    public String getObjectKey() {
        return objectKey;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    @Exclude
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Sets every field, including the location fields that the database mapping leaves out, so the
     * instance can be deleted later.
     */
    public ObjectVaccineModel(long date, String disease, String dose, String drug, int method, String id, String key, String objectKey, String path) {
        this.date = date;
        this.disease = disease;
        this.dose = dose;
        this.drug = drug;
        this.method = method;
        this.id = id;
        this.key = key;
        this.objectKey = objectKey;
        this.path = path;
    }

    /**
     * Firebase needs a no-argument constructor to build instances when it reads data. The value -1
     * for date and method marks them as unset until the database values are filled in.
     */
    public ObjectVaccineModel() {

        this.date = -1;
        this.disease = null;
        this.dose = null;
        this.drug = null;
        this.method = -1;
        this.id = null;
        this.key = null;
        this.objectKey = null;

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either method
     * without the other would put values into the wrong fields.
     */
    protected ObjectVaccineModel(Parcel in) {
        date = in.readLong();
        disease = in.readString();
        dose = in.readString();
        drug = in.readString();
        method = in.readInt();
        id = in.readString();
        key = in.readString();
        objectKey = in.readString();
        path = in.readString();
    }

    public static final Creator<ObjectVaccineModel> CREATOR = new Creator<ObjectVaccineModel>() {
        @Override
        public ObjectVaccineModel createFromParcel(Parcel in) {
            return new ObjectVaccineModel(in);
        }

        @Override
        public ObjectVaccineModel[] newArray(int size) {
            return new ObjectVaccineModel[size];
        }
    };

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getDisease() {
        return disease;
    }

    public void setDisease(String disease) {
        this.disease = disease;
    }

    public String getDose() {
        return dose;
    }

    public void setDose(String dose) {
        this.dose = dose;
    }

    public String getDrug() {
        return drug;
    }

    public void setDrug(String drug) {
        this.drug = drug;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    @Exclude
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Neither this field nor cal below is public or has a getter, so neither is part of the
     * database mapping.
     */
    final DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);

    long date;
    String disease;
    String dose;
    String drug;
    int method;
    String id;
    String key;
    String objectKey;
    String path;

    /**
     * The write order is date, disease, dose, drug, method, id, key, objectKey, path. It must
     * match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(date);
        dest.writeString(disease);
        dest.writeString(dose);
        dest.writeString(drug);
        dest.writeInt(method);
        dest.writeString(id);
        dest.writeString(key);
        dest.writeString(objectKey);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Shared by every getDateStr call, which overwrites its time on each use.
     */
    final Calendar cal = Calendar.getInstance(Locale.ENGLISH);

    @Exclude
    public String getDateStr(){
        cal.setTimeInMillis(getDate());
        return (getDisease().length()>0?("Disease: "+getDisease()+"\n"):"")+
                (getDose().length()>0?("Dose: "+getDose()+"\n"):"")+
                (getDrug().length()>0?("Drug: "+getDrug()+"\n\n"):"")+
                android.text.format.DateFormat.format("dd-MM-yyyy", cal).toString();
    }

    public Task<Void> delete(DatabaseReference mBase,String userId){
        // Builds users/<userId>/<path>/<objectKey>/<key>, so all three location fields must be
        // set. Writing null removes that node, and the returned Task reports when the removal
        // finishes.
        return mBase.child("users/"+userId+"/"+path+"/"+objectKey+"/"+key).setValue(null);
    }

    // Newest dates sort first
    @Override
    public int compareTo(ObjectVaccineModel o) {
        // For example, a record with a date of 2000 ms compared with one of 1000 ms returns -1, so
        // the later date is placed first.
        if (this.date > o.date) {
            return -1;
        } else if (this.date < o.date) {
            return 1;
        } else {
            return 0;
        }
    }
}
