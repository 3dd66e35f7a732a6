/*
 * Stand-in for Realm (io.realm, which can't run on a JVM): a query on field values.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> type;
    private final List<Predicate<E>> conditions = new ArrayList<>();
    private Comparator<E> order;

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
    }

    /**
     * A bad field name fails only when the query runs; Realm throws here.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        conditions.add(object -> Realm.matches(object, fieldName, value));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        conditions.add(object -> Realm.matches(object, fieldName, value));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        conditions.add(object -> Realm.matches(object, fieldName, value));
        return this;
    }

    /**
     * Newest first: by the field, descending.
     */
    @SuppressWarnings("unchecked")
    public RealmQuery<E> sortDescending(String fieldName) {
        // A null field value throws NullPointerException here; Realm sorts nulls instead.
        order = (first, second) -> ((Comparable<Object>) Realm.value(second, fieldName)).compareTo(Realm.value(first, fieldName));
        return this;
    }

    List<E> run() {
        List<E> found = new ArrayList<>();
        for (E object : realm.all(type)) {
            if (conditions.stream().allMatch(condition -> condition.test(object))) {
                found.add(object);
            }
        }
        if (order != null) {
            found.sort(order);
        }
        return found;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this);
    }

    public E findFirst() {
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }
}
