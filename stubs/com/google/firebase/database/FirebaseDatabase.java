// Stands in for the Firebase Realtime Database: an in-process tree of values in place of the server.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    /** Keys that read as 32-bit integers come first, in numeric order, then the others as strings. */
    private static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asIndex(a), y = asIndex(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    /** Inner nodes are maps in key order; leaves are String, Boolean, Long or Double. */
    private final Map<String, Object> root = new TreeMap<>(KEY_ORDER);
    private final SecureRandom random = new SecureRandom();
    private final int[] pushTail = new int[12];
    private long lastPushTime;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, append(new ArrayList<>(), path));
    }

    /** The path with the segments of more added; empty segments ("a//b/", "/a") are ignored. */
    static List<String> append(List<String> path, String more) {
        List<String> result = new ArrayList<>(path);
        for (String segment : more.split("/")) if (!segment.isEmpty()) result.add(segment);
        return result;
    }

    static Integer asIndex(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** The node at the path below node, or null when there is none. */
    static Object nodeAt(Object node, List<String> path) {
        for (String segment : path) node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        return node;
    }

    /** A detached copy of the node at the path, or null when there is none. */
    synchronized Object read(List<String> path) {
        return copy(nodeAt(root, path));
    }

    /** Puts a stored value (see toStored) at the path; null deletes it, and ancestors left empty go too. */
    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object value) {
        if (path.isEmpty()) {
            root.clear();
            if (value instanceof Map) root.putAll((Map<String, Object>) value);
            return;
        }
        List<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> parent = root;
        for (String segment : path.subList(0, path.size() - 1)) {
            parents.add(parent);
            Object next = parent.get(segment);
            if (!(next instanceof Map)) {
                if (value == null) return;
                next = new TreeMap<String, Object>(KEY_ORDER);
                parent.put(segment, next);
            }
            parent = (Map<String, Object>) next;
        }
        String last = path.get(path.size() - 1);
        if (value != null) {
            parent.put(last, value);
            return;
        }
        parent.remove(last);
        for (int i = parents.size() - 1; i >= 0 && parent.isEmpty(); i--) {
            parent = parents.get(i);
            parent.remove(path.get(i));
        }
    }

    /** A unique key: 8 characters of the time, then 12 random ones, raised by one within the same millisecond. */
    synchronized String pushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        if (now == lastPushTime) {
            int i = pushTail.length - 1;
            while (pushTail[i] == 63) pushTail[i--] = 0;
            pushTail[i]++;
        } else {
            for (int i = 0; i < pushTail.length; i++) pushTail[i] = random.nextInt(64);
            lastPushTime = now;
        }
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, now >>>= 6) key[i] = PUSH_CHARS.charAt((int) (now & 63));
        for (int i = 0; i < pushTail.length; i++) key[8 + i] = PUSH_CHARS.charAt(pushTail[i]);
        return new String(key);
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> copy = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> child : ((Map<?, ?>) node).entrySet()) copy.put((String) child.getKey(), copy(child.getValue()));
        return copy;
    }

    /**
     * The value as the tree keeps it: numbers become Long (whole doubles too) or Double; maps, lists
     * and plain objects (getters and public fields, less @Exclude, static members and Parcelable's
     * own getter, which a device's reflection does not see) become maps in key order. Null entries
     * are left out, and a map with nothing left in it is null.
     */
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && Math.abs(number) < 1e15 ? (Object) (long) number : (Object) number;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        Map<String, Object> node = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) putStored(node, String.valueOf(entry.getKey()), entry.getValue());
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) putStored(node, String.valueOf(i), list.get(i));
        } else {
            putBean(node, value);
        }
        return node.isEmpty() ? null : node;
    }

    private static void putStored(Map<String, Object> node, String key, Object value) {
        Object stored = toStored(value);
        if (stored != null) node.put(key, stored);
    }

    private static void putBean(Map<String, Object> node, Object bean) {
        try {
            for (Field field : bean.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(Exclude.class)) continue;
                field.setAccessible(true);
                putStored(node, field.getName(), field.get(bean));
            }
            for (Method method : bean.getClass().getMethods()) {
                String name = method.getName();
                Class<?> type = method.getReturnType();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") && (type == boolean.class || type == Boolean.class) ? 2 : 0;
                if (prefix == 0 || name.length() == prefix || type == void.class || method.getParameterCount() > 0
                        || Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class
                        || method.getDeclaringClass() == Parcelable.class
                        || method.isAnnotationPresent(Exclude.class)) continue;
                method.setAccessible(true);
                putStored(node, Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1), method.invoke(bean));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot write " + bean.getClass().getName(), e);
        }
    }
}
