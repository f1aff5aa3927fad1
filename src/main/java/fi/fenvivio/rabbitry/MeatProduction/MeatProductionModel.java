/*
 * Holds one slaughter record: the reason and lot numbers, the rabbit's key and id, the date in
 * milliseconds, income, live, carcass and deboned weights, notes and its database key path. It is
 * Parcelable so the list screen can hand a record to the edit screen in an Intent. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them. The bean getters
 * and setters give Firebase its property names, and getSlaughterDate is excluded so its formatted
 * text is not treated as a stored property.
 */
package fi.fenvivio.rabbitry.MeatProduction;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;

import java.text.DateFormat;

public class MeatProductionModel implements Parcelable {
    /**
     * Medium date style in the default locale, used only by getSlaughterDate; it is not parceled,
     * but the field initializer rebuilds it in every constructor.
     */
    final DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
    int reason, lot;
    /**
     * carcas is read and written through getCarcass and setCarcass.
     */
    double income,alive,carcas,deboned=0;
    String id,notes;
    String rabbitKey;
    String path;
    /**
     * Milliseconds since the epoch; the list screen sets local midnight of the slaughter day.
     */
    long date;
    /**
     * No-argument constructor, which Firebase needs to build the object from a snapshot by class.
     */
    public MeatProductionModel(){}

    /**
     * Parameter order differs from the parcel order: path comes first, and deboned comes last
     * after notes.
     */
    public MeatProductionModel(String path,int reason,String rabbitKey,String id,int lot, long date,double income,double alive,double carcas,String notes,double deboned)
    {
        this.reason=reason;
        this.rabbitKey=rabbitKey;
        this.id=id;
        this.lot = lot;
        this.date=date;
        this.path=path;
        this.income=income;
        this.alive=alive;
        this.carcas=carcas;
        this.notes=notes;
        this.deboned=deboned;
    }

    /**
     * Reads back in writeToParcel's order: reason, rabbitKey, id, lot, path, income, alive,
     * carcas, notes, date, deboned; changing one method without the other shifts every later
     * value.
     */
    protected MeatProductionModel(Parcel in) {
        reason = in.readInt();
        rabbitKey = in.readString();
        id = in.readString();
        lot = in.readInt();
        path = in.readString();
        income = in.readDouble();
        alive = in.readDouble();
        carcas = in.readDouble();
        notes = in.readString();
        date = in.readLong();
        deboned = in.readDouble();
    }

    /**
     * Rebuilds the record when the edit screen reads the "record" extra from its Intent.
     */
    public static final Creator<MeatProductionModel> CREATOR = new Creator<MeatProductionModel>() {
        @Override
        public MeatProductionModel createFromParcel(Parcel in) {
            return new MeatProductionModel(in);
        }

        @Override
        public MeatProductionModel[] newArray(int size) {
            return new MeatProductionModel[size];
        }
    };

    public double getDeboned() {
        return deboned;
    }

    public void setDeboned(double deboned) {
        this.deboned = deboned;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public String getRabbitKey() {
        return rabbitKey;
    }

    public void setRabbitKey(String rabbitKey) {
        this.rabbitKey = rabbitKey;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getLot() {
        return lot;
    }

    public void setLot(int lot) {
        this.lot = lot;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public double getIncome() {
        return income;
    }

    public void setIncome(double income) {
        this.income = income;
    }

    public double getAlive() {
        return alive;
    }

    public void setAlive(double alive) {
        this.alive = alive;
    }

    public double getCarcass() {
        return carcas;
    }

    public void setCarcass(double carcas) {
        this.carcas = carcas;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Kept out of Firebase mapping, so the locale-dependent text is derived from date each time
     * rather than stored.
     */
    @Exclude
    public String getSlaughterDate() {
        return format.format(date);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(reason);
        parcel.writeString(rabbitKey);
        parcel.writeString(id);
        parcel.writeInt(lot);
        parcel.writeString(path);
        parcel.writeDouble(income);
        parcel.writeDouble(alive);
        parcel.writeDouble(carcas);
        parcel.writeString(notes);
        parcel.writeLong(date);
        parcel.writeDouble(deboned);
    }
}
