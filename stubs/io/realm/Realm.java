// Stands in for Realm (io.realm): an in-memory store of the app's RealmObjects, keyed by their @PrimaryKey field.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static RealmConfiguration defaultConfiguration;
    private static Realm instance;

    private final Map<Class<?>, Map<Object, RealmObject>> tables = new HashMap<>();
    /** Results with change listeners, each with its contents as they were when the transaction began. */
    private final Map<RealmResults<?>, List<List<Object>>> watched = new IdentityHashMap<>();
    private boolean inTransaction;

    public static void init(Context context) {
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) throw new IllegalStateException("Call Realm.init(Context) before using Realm");
        if (instance == null) instance = new Realm();
        return instance;
    }

    /** Gives back one holder's instance; the in-memory store stays for the others, as with Realm's counted instances. */
    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        if (inTransaction) throw new IllegalStateException("The Realm is already in a write transaction");
        inTransaction = true;
        watched.replaceAll((results, before) -> contents(results));
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
        watched.forEach((results, before) -> {
            if (!contents(results).equals(before)) results.notifyListeners();
        });
    }

    /** Creates an object of the class with the given primary key and stores it. */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        Map<Object, RealmObject> table = table(clazz);
        if (table.containsKey(primaryKeyValue)) throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            primaryKey(clazz).set(object, primaryKeyValue);
            table.put(primaryKeyValue, object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    void delete(RealmObject object) {
        checkInTransaction();
        if (!table(object.getClass()).values().remove(object)) throw new IllegalStateException("Object is not managed by this Realm or was deleted");
    }

    Map<Object, RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new LinkedHashMap<>());
    }

    void watch(RealmResults<?> results) {
        watched.putIfAbsent(results, contents(results));
    }

    private void checkInTransaction() {
        if (!inTransaction) throw new IllegalStateException("Cannot modify managed objects outside of a write transaction");
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no @PrimaryKey field");
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) if (field.getName().equals(name)) return field;
        throw new IllegalArgumentException("Invalid field name '" + name + "' in " + clazz.getSimpleName());
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    static Object value(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The field values of each object in the results, to tell whether a commit changed them. */
    private static List<List<Object>> contents(RealmResults<?> results) {
        List<List<Object>> contents = new ArrayList<>();
        for (Object object : results) {
            List<Object> values = new ArrayList<>();
            for (Field field : fields(object.getClass())) values.add(value(field, object));
            contents.add(values);
        }
        return contents;
    }
}
