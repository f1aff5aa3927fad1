/*
 * Holds a key and a boolean status, and can be written to and read from an Android Parcel. The
 * boolean is stored as an int, 1 for true and 0 for false, and the parcel constructor must read
 * the fields in the same order writeToParcel writes them: key first, then status.
 */
package fi.fenvivio.rabbitry.Rabbits;

import android.os.Parcel;
import android.os.Parcelable;

public class LogsListModel implements Parcelable {
    String key;
    boolean status;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public LogsListModel(String key, boolean status) {
        this.key = key;
        this.status = status;
    }

    /**
     * Any stored value other than 1 reads back as false.
     */
    protected LogsListModel(Parcel in) {
        key = in.readString();
        status = in.readInt() == 1;
    }

    /**
     * Parcelable requires this field; it rebuilds instances through the parcel constructor.
     */
    public static final Creator<LogsListModel> CREATOR = new Creator<LogsListModel>() {
        @Override
        public LogsListModel createFromParcel(Parcel in) {
            return new LogsListModel(in);
        }

        @Override
        public LogsListModel[] newArray(int size) {
            return new LogsListModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeInt(status ? 1 : 0);
    }
}
