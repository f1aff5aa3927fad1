package fi.fenvivio.rabbitry.chores.Objects;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

/**
 * One day in the chore history list.
 */
public class ChoreHistory extends RealmObject {
    /**
     *  ChoreHistory represents an entry in the chore history list.
     *
     */

    @PrimaryKey
    private String id;
    private String chore_date;
    // true means the chore was done and false means it wasn't done.
    private Boolean done;

    /**
     * Each entry gets a random id and counts as done unless setDone(false) is called.
     */
    public ChoreHistory() {
        this.id = UUID.randomUUID().toString();
        this.done = true;
    }

    public String getChore_date() {
        return chore_date;
    }

    public void setChore_date(String chore_date) {
        this.chore_date = chore_date;
    }

    public Boolean getDone() {
        return done;
    }

    public void setDone(Boolean done) {
        this.done = done;
    }
}
