// Stands in for Firebase Realtime Database's DataSnapshot: a detached copy of a node of the in-process tree.
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    public DataSnapshot child(String path) {
        List<String> segments = FirebaseDatabase.append(new ArrayList<>(), path);
        return new DataSnapshot(segments.isEmpty() ? key : segments.get(segments.size() - 1), FirebaseDatabase.nodeAt(value, segments));
    }

    /** The children in the node's order: key order, or the query's order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) children.add(new DataSnapshot((String) child.getKey(), child.getValue()));
        }
        return children;
    }

    /** The node as the tree keeps it: a leaf, or a map of its children; it can be written back. */
    public Object getValue() {
        return value;
    }

    /** Long, Integer and Double convert into each other; null when the node is missing; any other mismatch throws. */
    public <T> T getValue(Class<T> type) {
        return type.cast(convert(value, type));
    }

    /** Lists (as stored from List values) with their elements converted as by getValue(Class). */
    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> indicator) {
        return (T) convert(value, ((ParameterizedType) indicator.getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }

    private static Object convert(Object value, Type type) {
        if (value == null) return null;
        if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == List.class && value instanceof Map) {
            Type element = ((ParameterizedType) type).getActualTypeArguments()[0];
            List<Object> list = new ArrayList<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Integer index = FirebaseDatabase.asIndex((String) entry.getKey());
                if (index == null || index < 0) throw new ClassCastException("Node " + entry.getKey() + " is not a list element");
                while (list.size() <= index) list.add(null);
                list.set(index, convert(entry.getValue(), element));
            }
            return list;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == Long.class) return number.longValue();
            if (type == Double.class) return number.doubleValue();
            if (type == Integer.class && number.longValue() == number.intValue()) return number.intValue();
        }
        if (type instanceof Class && !(value instanceof Map) && ((Class<?>) type).isInstance(value)) return value;
        throw new ClassCastException("Failed to convert a value of type " + value.getClass().getName() + " to " + type.getTypeName());
    }
}
