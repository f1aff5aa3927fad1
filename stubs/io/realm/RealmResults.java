// Stands in for Realm's RealmResults: a live view that evaluates its query on each read.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private final List<OrderedRealmCollectionChangeListener<RealmResults<E>>> listeners = new ArrayList<>();

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public E get(int location) {
        return query.list().get(location);
    }

    @Override
    public int size() {
        return query.list().size();
    }

    /** Iterates over the objects that match when iteration starts. */
    @Override
    public Iterator<E> iterator() {
        return query.list().iterator();
    }

    public boolean deleteAllFromRealm() {
        List<E> found = query.list();
        for (E object : found) object.deleteFromRealm();
        return !found.isEmpty();
    }

    /** The listener is told, through the main looper, after each commit that changes these results. */
    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
        query.realm.watch(this);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }

    void notifyListeners() {
        for (OrderedRealmCollectionChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners))
            new Handler(Looper.getMainLooper()).post(() -> listener.onChange(this, new OrderedCollectionChangeSet()));
    }
}
