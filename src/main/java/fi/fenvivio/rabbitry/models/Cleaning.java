/*
 * Holds one cleaning record with a date string, a score string, a millisecond timestamp and an
 * array of check flags, and can be passed between Android components as a Parcelable. Getters
 * marked @Exclude are skipped by Firebase Realtime Database mapping, so of the getters only
 * getChecks, which returns a list of Booleans, is used there, alongside the setters. compareTo
 * orders records newest first.
 */
package fi.fenvivio.rabbitry.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

public class Cleaning implements Parcelable, Comparable<Cleaning> {
    private String date;
    private String score;
    long timestamp;
    /**
     * Starts as 16 flags, but the public constructor and setChecks replace it with whatever array
     * is given.
     */
    private boolean[] checks = new boolean[16];

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other would mix up the fields.
     */
    protected Cleaning(Parcel in) {
        date = in.readString();
        score = in.readString();
        timestamp = in.readLong();
        checks = in.createBooleanArray();
    }

    public Cleaning(String date, String score, long timestamp, boolean[] checks) {
        this.date = date;
        this.score = score;
        this.timestamp = timestamp;
        this.checks = checks;
    }

    @Exclude
    public String getDate() {
        // PrettyTime gives a relative phrase; any result containing "hour", such as "3 hours ago",
        // is shown as "Today".
        String converted_date = new PrettyTime(Locale.getDefault()).format(new Date(timestamp));
        if(converted_date.contains("hour")){
            converted_date = "Today";
        }
        return converted_date;
    }
    @Exclude
    public String getDateNormal() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Exclude
    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    @Exclude
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<Boolean> getChecks() {
        List<Boolean> returnList = new ArrayList<Boolean>();
        for (int i = 0; i < this.checks.length; i++) {
            returnList.add(this.checks[i]);
        }
        return returnList;
    }

    public void setChecks(boolean[] checks) {
        this.checks = checks;
    }

    @Exclude
    public boolean[] getChecksArray() { return  this.checks;}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(score);
        dest.writeLong(timestamp);
        dest.writeBooleanArray(checks);
    }

    public static final Creator<Cleaning> CREATOR = new Creator<Cleaning>() {
        @Override
        public Cleaning createFromParcel(Parcel in) {
            return new Cleaning(in);
        }

        @Override
        public Cleaning[] newArray(int size) {
            return new Cleaning[size];
        }
    };

    @Override
    public int compareTo(Cleaning other) {
        // Reverse order: with this at 200 and other at 100 the result is -1, so the later record
        // sorts first.
        if(other.getTimestamp() > this.getTimestamp()){
            return 1;
        }else if(other.getTimestamp() < this.getTimestamp()){
            return -1;
        }else{
            return 0;
        }
    }
}
