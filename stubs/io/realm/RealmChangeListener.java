/*
 * Stand-in for Realm (io.realm, which can't run on a JVM): hears that live results changed.
 */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
