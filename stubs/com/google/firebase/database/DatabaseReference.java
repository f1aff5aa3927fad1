// Stands in for Firebase Realtime Database's DatabaseReference: writes to a path of the in-process tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, 0);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, FirebaseDatabase.append(this.path, path));
    }

    /** A child under a new unique, time-ordered key; nothing is written. */
    public DatabaseReference push() {
        List<String> child = new ArrayList<>(path);
        child.add(database.pushKey());
        return new DatabaseReference(database, child);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        database.write(path, FirebaseDatabase.toStored(value));
        return Tasks.forResult(null);
    }

    /** Each key is a path below this one whose node takes the value (null deletes it); shorter paths go first. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            writes.put(FirebaseDatabase.append(path, entry.getKey()), FirebaseDatabase.toStored(entry.getValue()));
        }
        List<List<String>> paths = new ArrayList<>(writes.keySet());
        paths.sort(Comparator.comparingInt(List::size));
        for (List<String> target : paths) database.write(target, writes.get(target));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void removeValue(CompletionListener listener) {
        removeValue();
        FirebaseDatabase.post(() -> listener.onComplete(null, this));
    }
}
