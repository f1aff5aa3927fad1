/*
 * Task record that is both mapped by Firebase and passed between screens as a Parcelable. The
 * getters marked @Exclude (key, rabbit key, timestamp, date text and full path) are left out when
 * Firebase maps the object by its getters. The parcel constructor reads fields in exactly the
 * order writeToParcel writes them, so any new field must be added to both at the same place.
 * compareTo orders tasks by timestamp, and getDate gives a readable due date for list rows.
 */
package fi.fenvivio.rabbitry.ToDoList;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import com.google.firebase.database.Exclude;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

public class ToDoModel implements Parcelable, Comparable<ToDoModel> {

    /**
     * Required by Parcelable. It rebuilds each task through the parcel constructor.
     */
    public static final Creator<ToDoModel> CREATOR = new Creator<ToDoModel>() {
        @Override
        public ToDoModel createFromParcel(Parcel in) {
            return new ToDoModel(in);
        }

        @Override
        public ToDoModel[] newArray(int size) {
            return new ToDoModel[size];
        }
    };
    int status;
    /**
     * Due moment in epoch milliseconds. It sets the task's day header, its sort order and its
     * relative date text.
     */
    long timestamp;
    String date;
    String details;
    String fullPath;
    String key;
     /**
      * rabbit_key links the task to a rabbit node; rabbit_id is only the label shown for it.
      */
     String rabbit_key;
    String rabbit_id;
    int type;

    int repeat;

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    /**
     * The read order must mirror writeToParcel. Swapping key and rabbit_key here would silently
     * swap their values.
     */
    protected ToDoModel(Parcel in) {
        status = in.readInt();
        timestamp = in.readLong();
        date = in.readString();
        details = in.readString();
        fullPath = in.readString();
        key = in.readString();
        rabbit_key = in.readString();
        rabbit_id = in.readString();
        type = in.readInt();
        repeat = in.readInt();
    }

    @Exclude
    public String getKey() {
        return key;
    }

    /**
     * Firebase needs a public no-argument constructor to build tasks from stored data.
     */
    public ToDoModel() {
    }

    @Exclude
    public String getRabbit_key() {
        return rabbit_key;
    }

    public void setRabbit_key(String key) {
        this.rabbit_key = key;
    }

    public void setRabbit_id(String rabbit_id) {
        this.rabbit_id = rabbit_id;
    }

    public ToDoModel(int status, long timestamp, String details, String date, String fullPath, String rabbit_key, String rabbit_id, String key, int type, int repeat) {
        this.status = status;
        this.timestamp = timestamp;
        this.details = details;
        this.date = date;
        this.fullPath = fullPath;
        this.rabbit_key = rabbit_key;
        this.rabbit_id = rabbit_id;
        this.key = key;
        this.type = type;
        this.repeat = repeat;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getRabbit_id() {
        return rabbit_id;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Adds repeat days to now, not to the task's timestamp. For example, repeat 7 gives the same
     * moment a week from now, and repeat 0 gives now; Calendar handles month and year rollover.
     */
    public long getNextDate(){
        Date currentDate = new Date();

        Calendar c = Calendar.getInstance();
        c.setTime(currentDate);
        c.add(Calendar.DATE, repeat);
        currentDate = c.getTime();
      return currentDate.getTime();
    }


    @Exclude
    public String getDate() {
        // PrettyTime gives a relative phrase in the device locale, which is replaced by "Today"
        // for any time on the current day. The local variable shadows the date field, so the
        // stored field is not read here.
        PrettyTime p = new PrettyTime(Locale.getDefault());
        Date d_ = new Date(timestamp);
        String date = p.format(d_);
        if (DateUtils.isToday(timestamp)) {
            date = "Today";
        }

        return date;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Exclude
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDetails() {

        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    /**
     * Orders tasks by timestamp, earliest first. Comparing instead of subtracting avoids overflow
     * of the long difference when it is cast to int.
     */
    @Override
    public int compareTo(ToDoModel o) {

        if (o.getTimestamp() > this.getTimestamp()) {
            return -1;
        } else if (o.getTimestamp() < this.getTimestamp()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Exclude
    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeLong(timestamp);
        dest.writeString(date);
        dest.writeString(details);
        dest.writeString(fullPath);
        dest.writeString(key);
        dest.writeString(rabbit_key);
        dest.writeString(rabbit_id);
        dest.writeInt(type);
        dest.writeInt(repeat);

    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
