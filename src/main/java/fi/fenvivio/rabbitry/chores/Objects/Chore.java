/*
 * Realm-stored definition of a chore: its text, how many times it should be done each day, and its
 * string primary key.
 */
package fi.fenvivio.rabbitry.chores.Objects;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Chore extends RealmObject {
    /**
     *     chore_content: "Sweep twice",
     *     @chore_count: 2
     *     @chore_id: UUID
     */
    @PrimaryKey
    private String chore_id;
    /**
     * ChoreAdapter shows this as the "N Times" label and uses it as the stepper's upper limit.
     */
    private int chore_count;
    private String chore_content;

    /**
     * Realm requires this no-argument constructor; the count stays 0 until a setter changes it.
     */
    public Chore() {
        this.chore_count = 0;
    }

    public String getChore_id() {
        return chore_id;
    }

    public void setChore_id(String chore_id) {
        this.chore_id = chore_id;
    }

    public int getChore_count() {
        return chore_count;
    }

    public void setChore_count(int chore_count) {
        this.chore_count = chore_count;
    }

    public String getChore_content() {
        return chore_content;
    }

    public void setChore_content(String chore_content) {
        this.chore_content = chore_content;
    }
}
