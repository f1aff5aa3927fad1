// Stands in for Realm's RealmSchema: the object schemas a migration creates (none is made, see DynamicRealm).
package io.realm;

public abstract class RealmSchema {

    public abstract RealmObjectSchema create(String className);
}
