/*
 * Stand-in for Realm (io.realm, which needs native libraries and a bytecode transformer and can't
 * run on a JVM): the base of what the app keeps in it.
 */
package io.realm;

public abstract class RealmObject {
    Realm realm;

    /**
     * Deletes the object; inside a transaction of its realm.
     */
    public final void deleteFromRealm() {
        realm.delete(this);
    }
}
