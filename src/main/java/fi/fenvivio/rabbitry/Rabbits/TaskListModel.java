/*
 * Carries one task's key and path between screens through a Parcel.
 */
package fi.fenvivio.rabbitry.Rabbits;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable key plus path ("yyyy-MM-dd/taskKey") of one task of a rabbit.
 */
public class TaskListModel implements Parcelable {
    String key;
    String path;

    public String getKey() {
        return key;
    }

    public String getPath() {
        return path;
    }

    public TaskListModel(String key, String path) {
        this.key = key;
        this.path = path;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, key then path; changing one
     * order without the other swaps the two values.
     */
    protected TaskListModel(Parcel in) {
        key = in.readString();
        path = in.readString();
    }

    public static final Creator<TaskListModel> CREATOR = new Creator<TaskListModel>() {
        @Override
        public TaskListModel createFromParcel(Parcel in) {
            return new TaskListModel(in);
        }

        @Override
        public TaskListModel[] newArray(int size) {
            return new TaskListModel[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(path);
    }
}
