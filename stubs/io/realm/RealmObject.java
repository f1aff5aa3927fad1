// Stands in for Realm's RealmObject: the base class of the app's stored objects.
package io.realm;

public abstract class RealmObject {

    public final void deleteFromRealm() {
        Realm.getDefaultInstance().delete(this);
    }
}
