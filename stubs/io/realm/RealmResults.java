/*
 * Stand-in for Realm (io.realm, which can't run on a JVM): the live results of a query; after each
 * transaction they query again and tell their listeners, on the main thread.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final RealmQuery<E> query;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private volatile List<E> items;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
        items = query.run();
    }

    void refresh() {
        items = query.run();
        for (RealmChangeListener<RealmResults<E>> listener : listeners) {
            listener.onChange(this);
        }
    }

    /**
     * Listens from now on; the listener first hears the results as they are.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
        realm.track(this);
        refresh();
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        realm.untrack(this);
    }

    public boolean deleteAllFromRealm() {
        // No transaction is required here; Realm throws IllegalStateException when deleting
        // outside one.
        for (E item : items) {
            item.deleteFromRealm();
        }
        return !items.isEmpty();
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
