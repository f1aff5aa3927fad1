/*
 * Upgrades a Realm database's schema to the running version by creating the three chore-tracking
 * tables when the stored schema is at version 0; any other stored version is left unchanged.
 */
package fi.fenvivio.rabbitry.realm;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class RealmMigrations implements RealmMigration {

    /**
     * Only oldVersion is checked, so newVersion has no effect on what runs here.
     */
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        RealmSchema schema = realm.getSchema();

        // Version 0 -> create the chore tables
        if(oldVersion == 0) {
            schema.create("Chore")
                    .addField("chore_id", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("chore_count", int.class)
                    .addField("chore_content", String.class);

            // ChoreHistory's done field is a boxed Boolean, so rows may hold null there.
            schema.create("ChoreHistory")
                    .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("chore_date", String.class)
                    .addField("done", Boolean.class);

            // ChoreLog's chore_id is a plain String holding an id, not a Realm link to Chore.
            schema.create("ChoreLog")
                    .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("chore_running_count", int.class)
                    .addField("chore_id", String.class)
                    .addField("chore_date", String.class);
        }
    }
}
