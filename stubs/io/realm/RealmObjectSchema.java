// Stands in for Realm's RealmObjectSchema: the fields a migration adds to one class (none is made, see DynamicRealm).
package io.realm;

public abstract class RealmObjectSchema {

    public abstract RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes);
}
