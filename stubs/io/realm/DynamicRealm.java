// Stands in for Realm's DynamicRealm: the schema a migration edits (the in-memory store never migrates, so none is made).
package io.realm;

public abstract class DynamicRealm {

    public abstract RealmSchema getSchema();
}
