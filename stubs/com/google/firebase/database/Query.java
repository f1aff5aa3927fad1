// Stands in for Firebase Realtime Database's Query: an ordered, limited read of a node of the in-process tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy;
    private final int limit;

    Query(FirebaseDatabase database, List<String> path, String orderBy, int limit) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    /**
     * A second orderBy call replaces the first here, whereas Firebase throws.
     */
    public Query orderByChild(String child) {
        return new Query(database, path, child, limit);
    }

    /**
     * No check here: a count of 0 or less means no limit, where Firebase throws
     * IllegalArgumentException, and a second call replaces the first.
     */
    public Query limitToLast(int count) {
        return new Query(database, path, orderBy, count);
    }

    /** Reads the node once, when the main looper runs the posted call. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.post(() -> listener.onDataChange(snapshot()));
    }

    @SuppressWarnings("unchecked")
    private DataSnapshot snapshot() {
        Object value = database.read(path);
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        if (!(value instanceof Map) || (orderBy == null && limit == 0)) return new DataSnapshot(key, value);
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) value).entrySet());
        if (orderBy != null) {
            List<String> childPath = FirebaseDatabase.append(new ArrayList<>(), orderBy);
            children.sort((a, b) -> compareValues(FirebaseDatabase.nodeAt(a.getValue(), childPath), FirebaseDatabase.nodeAt(b.getValue(), childPath)));
        }
        if (limit > 0 && children.size() > limit) children = children.subList(children.size() - limit, children.size());
        Map<String, Object> ordered = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) ordered.put(child.getKey(), child.getValue());
        return new DataSnapshot(key, ordered);
    }

    /** Missing first, then false, true, numbers, strings and nodes with children; the sort keeps key order on ties. */
    private static int compareValues(Object a, Object b) {
        int rank = rank(a) - rank(b);
        if (rank != 0) return rank;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return (Boolean) value ? 2 : 1;
        if (value instanceof Number) return 3;
        return value instanceof String ? 4 : 5;
    }
}
