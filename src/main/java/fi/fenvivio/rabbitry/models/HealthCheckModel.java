package fi.fenvivio.rabbitry.models;

import android.os.Parcel;

import com.google.firebase.database.Exclude;

/**
 * One health check of one rabbit: a Cleaning checklist with the rabbit's key and id. Only the
 * checks are stored, under healthchecks/<rabbit key>/<ddMMyyyy>.
 */
public class HealthCheckModel extends Cleaning {
    private String rabbitKey;
    private String rabbitId;

    /**
     * Reads the Cleaning fields first, then rabbitKey and rabbitId, as writeToParcel writes them.
     */
    protected HealthCheckModel(Parcel in) {
        super(in);
        rabbitKey = in.readString();
        rabbitId = in.readString();
    }

    public HealthCheckModel(String rabbitKey, String rabbitId, String date, String score, long timestamp, boolean[] checks) {
        super(date, score, timestamp, checks);
        this.rabbitKey = rabbitKey;
        this.rabbitId = rabbitId;
    }

    @Exclude
    public String getRabbitKey() {
        return rabbitKey;
    }

    @Exclude
    public String getRabbitId() {
        return rabbitId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(rabbitKey);
        dest.writeString(rabbitId);
    }

    public static final Creator<HealthCheckModel> CREATOR = new Creator<HealthCheckModel>() {
        @Override
        public HealthCheckModel createFromParcel(Parcel in) {
            return new HealthCheckModel(in);
        }

        @Override
        public HealthCheckModel[] newArray(int size) {
            return new HealthCheckModel[size];
        }
    };
}
