/*
 * Stand-in for Realm (io.realm, which needs native libraries and a bytecode transformer and can't
 * run on a JVM): an in-memory store of objects by class, replaced by their primary key, with
 * queries on field values whose live results hear every transaction.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Realm {
    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Realm defaultInstance = new Realm();

    private final Map<Class<?>, List<RealmObject>> objects = new ConcurrentHashMap<>();
    private final List<RealmResults<?>> liveResults = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Does nothing here; Realm loads its native code and sets up its default configuration.
     */
    public static void init(Context context) {
    }

    /**
     * One instance shared by every thread and never closed, unlike Realm's reference-counted
     * instances per thread.
     */
    public static Realm getDefaultInstance() {
        return defaultInstance;
    }

    public synchronized void executeTransaction(Transaction transaction) {
        transaction.execute(this);
        for (RealmResults<?> results : liveResults) {
            main.post(results::refresh);
        }
    }

    /**
     * No open-transaction check, unlike Realm, which throws outside one; and the object itself is
     * stored rather than a managed copy.
     */
    public void insertOrUpdate(RealmObject object) {
        List<RealmObject> stored = objects.computeIfAbsent(object.getClass(), type -> new CopyOnWriteArrayList<>());
        Object key = primaryKey(object);
        for (RealmObject old : stored) {
            if (key != null && key.equals(primaryKey(old))) {
                stored.remove(old);
            }
        }
        object.realm = this;
        stored.add(object);
    }

    void delete(RealmObject object) {
        List<RealmObject> stored = objects.get(object.getClass());
        if (stored != null) {
            stored.remove(object);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(this, type);
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> all(Class<E> type) {
        return new ArrayList<>((List<E>) (List<?>) objects.getOrDefault(type, new ArrayList<>()));
    }

    void track(RealmResults<?> results) {
        liveResults.add(results);
    }

    void untrack(RealmResults<?> results) {
        liveResults.remove(results);
    }

    private static Object primaryKey(RealmObject object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return value(object, field.getName());
            }
        }
        return null;
    }

    static Object value(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(fieldName, e);
        }
    }

    static boolean matches(Object object, String fieldName, Object expected) {
        return Objects.equals(value(object, fieldName), expected);
    }
}
