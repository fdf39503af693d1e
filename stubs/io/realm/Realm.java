// Stand-in for io.realm.Realm (Realm mobile database, native code that can't run here): an
// in-process object store, one per configuration name, kept for the life of the process.
// Objects are stored as given; one with the same @PrimaryKey value replaces the older one.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Realm {
    private static final Map<String, List<RealmObject>> STORES = new HashMap<>();

    private final List<RealmObject> store;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        synchronized (STORES) {
            List<RealmObject> s = STORES.get(configuration.getRealmFileName());
            if (s == null) {
                s = new ArrayList<>();
                STORES.put(configuration.getRealmFileName(), s);
            }
            store = s;
        }
    }

    /**
     * A new Realm each call; Realm returns one cached, reference-counted instance per thread.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(configuration);
    }

    public static boolean deleteRealm(RealmConfiguration configuration) {
        synchronized (STORES) {
            STORES.remove(configuration.getRealmFileName());
        }
        // Always true, even while the Realm is open; Realm then throws IllegalStateException.
        return true;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        List<E> found = new ArrayList<>();
        synchronized (store) {
            for (RealmObject o : store) {
                if (clazz.isInstance(o)) {
                    found.add(clazz.cast(o));
                }
            }
        }
        return new RealmQuery<>(found);
    }

    public void executeTransaction(Transaction transaction) {
        // No rollback: writes made before a throw stay, where Realm would cancel them.
        transaction.execute(this);
    }

    /**
     * No open transaction is needed here, unlike Realm, which throws IllegalStateException.
     */
    public void insertOrUpdate(RealmObject object) {
        synchronized (store) {
            Field key = primaryKey(object.getClass());
            if (key != null) {
                Object value = fieldValue(object, key.getName());
                for (int i = 0; i < store.size(); i++) {
                    RealmObject old = store.get(i);
                    if (old.getClass() == object.getClass() && Objects.equals(fieldValue(old, key.getName()), value)) {
                        store.set(i, object);
                        return;
                    }
                }
            }
            if (!store.contains(object)) {
                store.add(object);
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        // Later calls still work here; Realm throws on a closed instance.
        closed = true;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    return f;
                }
            }
        }
        return null;
    }

    static Object fieldValue(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' not found in " + object.getClass().getSimpleName());
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
