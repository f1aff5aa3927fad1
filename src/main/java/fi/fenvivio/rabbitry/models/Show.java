/*
 * Holds one show entry for a rabbit: name, placing, class details, location and date. getDateStr
 * turns it into a readable multi-line summary with a relative date, compareTo sorts entries newest
 * first, and delete removes the record from Firebase under the user's shows for that rabbit.
 * Parcel support writes and reads all nine fields in one fixed order.
 */
package fi.fenvivio.rabbitry.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Exclude;

import java.util.Date;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

public class Show implements Parcelable, Comparable<Show>{
    String key,no_in_class,show_placing,classes_entered,show_name,rabbit_key;
    String location;
    String rabbit_id;
    /**
     * Epoch milliseconds; passed directly to java.util.Date in getDateStr.
     */
    long date;

    public Show(String key, long date, String location, String no_in_class, String show_placing, String classes_entered, String show_name, String rabbit_key, String rabbit_id) {
        this.key = key;
        this.date = date;
        this.location = location;
        this.no_in_class = no_in_class;
        this.show_placing = show_placing;
        this.classes_entered = classes_entered;
        this.show_name = show_name;
        this.rabbit_key = rabbit_key;
        this.rabbit_id = rabbit_id;
    }

    @Exclude
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getNo_in_class() {
        return no_in_class;
    }

    public void setNo_in_class(String no_in_class) {
        this.no_in_class = no_in_class;
    }

    public String getShow_placing() {
        return show_placing;
    }

    public void setShow_placing(String show_placing) {
        this.show_placing = show_placing;
    }

    public String getClasses_entered() {
        return classes_entered;
    }

    public void setClasses_entered(String classes_entered) {
        this.classes_entered = classes_entered;
    }

    public String getShow_name() {
        return show_name;
    }

    public void setShow_name(String show_name) {
        this.show_name = show_name;
    }

    @Exclude
    public String getRabbit_key() {
        return rabbit_key;
    }

    public void setRabbit_key(String rabbit_key) {
        this.rabbit_key = rabbit_key;
    }

    public String getRabbit_id() {
        return rabbit_id;
    }

    public void setRabbit_id(String rabbit_id) {
        this.rabbit_id = rabbit_id;
    }

    @Exclude
    public String getDateStr(){

        PrettyTime p = new PrettyTime(Locale.getDefault());
        String str="";
        Date d = new Date(this.date);
        if(getShow_name().length() > 0)
            str += "Show Name: "+getShow_name()+"\n";

        if(getShow_placing().length() >0)
            str += "Show Placing: "+getShow_placing()+"\n";

        if(getNo_in_class().length() >0)
            str += "No in class: "+getNo_in_class()+"\n";

        if(getClasses_entered().length() >0)
            str +="Classes Entered: "+getClasses_entered()+"\n";

        // Location is followed by a blank line, which separates the details from the relative date
        // appended at the end.
        if(getLocation().length()>0)
            str +="Location: "+getLocation()+"\n\n";

        // PrettyTime renders the date relative to now in the default locale, such as a phrase
        // meaning "3 weeks ago".
        return str+""+p.format(d);
    }

    /**
     * Leaves every text field null and date at -1; setters or deserialization must fill them in
     * before getDateStr is used.
     */
    public Show(){
        this.key = null;
        this.date = -1;
        this.location = null;
        this.no_in_class = null;
        this.show_placing =null;
        this.classes_entered = null;
        this.show_name = null;
        this.rabbit_key = null;
        this.rabbit_id = null;
    }

    /**
     * Reads in the same order writeToParcel writes: key, date, location, the three class fields,
     * name, rabbit_key, rabbit_id.
     */
    protected Show(Parcel in) {
        key = in.readString();
        date = in.readLong();
        location = in.readString();
        no_in_class = in.readString();
        show_placing = in.readString();
        classes_entered = in.readString();
        show_name = in.readString();
        rabbit_key = in.readString();
        rabbit_id = in.readString();
    }

    public static final Creator<Show> CREATOR = new Creator<Show>() {
        @Override
        public Show createFromParcel(Parcel in) {
            return new Show(in);
        }

        @Override
        public Show[] newArray(int size) {
            return new Show[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(key);
        parcel.writeLong(date);
        parcel.writeString(location);
        parcel.writeString(no_in_class);
        parcel.writeString(show_placing);
        parcel.writeString(classes_entered);
        parcel.writeString(show_name);
        parcel.writeString(rabbit_key);
        parcel.writeString(rabbit_id);
    }

    @Override
    public int compareTo(Show o) {
        // Reversed comparison, so later dates sort first.
        if(o.getDate() > this.getDate()) return 1;
        if(o.getDate() < this.getDate()) return -1;
        return 0;
    }


    public Task<Void> delete(DatabaseReference mDatabase,String userId) {
        // Writing null removes the node at users/<userId>/shows/<rabbit_key>/<key>. Both
        // rabbit_key and key must be set, or the path is built with "null" in it. The returned
        // Task completes when the write does.
        return mDatabase.child("users/" + userId + "/shows/" + rabbit_key + "/" + key).setValue(null);

    }
}
