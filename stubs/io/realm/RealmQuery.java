// Stands in for Realm's RealmQuery: equality filters on fields, read by reflection.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    final Realm realm;
    private final Class<E> clazz;
    private final List<Map.Entry<Field, Object>> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        // A field that is not a String is accepted here and simply never matches, while Realm
        // rejects the type mismatch.
        conditions.add(new AbstractMap.SimpleEntry<>(Realm.field(clazz, fieldName), value));
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> found = list();
        return found.isEmpty() ? null : found.get(0);
    }

    /** The stored objects that match now. */
    List<E> list() {
        List<E> found = new ArrayList<>();
        for (RealmObject object : realm.table(clazz).values()) {
            boolean matches = true;
            for (Map.Entry<Field, Object> condition : conditions)
                matches &= Objects.equals(Realm.value(condition.getKey(), object), condition.getValue());
            if (matches) found.add(clazz.cast(object));
        }
        return found;
    }
}
