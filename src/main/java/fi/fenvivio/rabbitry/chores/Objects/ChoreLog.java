/*
 * Realm-stored record of how many times one chore has been done on one day, found by chore_id
 * together with the "dd-MM-yyyy" chore_date string that ChoreAdapter writes.
 */
package fi.fenvivio.rabbitry.chores.Objects;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

public class ChoreLog extends RealmObject {
    /**
     * TODO: investigate if we can add a secondary key that would be a combination of chore_id + chore_date.
     *
     */
    @PrimaryKey
    private String id;
    /**
     * Holds the stepper's number as of the last click, not a sum of clicks.
     */
    private int chore_running_count;
    private String chore_id;
    private String chore_date;

    /**
     * Gives each log a random id and a count of 0; ChoreAdapter supplies its own UUID as the key
     * through createObject.
     */
    public ChoreLog() {
        this.id = UUID.randomUUID().toString();
        this.chore_running_count = 0;
    }

    public int getChore_running_count() {
        return chore_running_count;
    }

    public void setChore_running_count(int chore_running_count) {
        this.chore_running_count = chore_running_count;
    }

    public String getChore_id() {
        return chore_id;
    }

    public void setChore_id(String chore_id) {
        this.chore_id = chore_id;
    }

    public String getChore_date() {
        return chore_date;
    }

    public void setChore_date(String chore_date) {
        this.chore_date = chore_date;
    }
}
