// Replacement for Realm (not served here): an in-process object store per configuration that keeps objects by class.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Objects are kept as they are given (copyToRealm, createObject), so changes made to a found
 * object are seen by later queries. insertOrUpdate copies the fields of the given object into the
 * stored one with the same @PrimaryKey value, or stores the object when there is none. Objects
 * that a stored object links to (fields and RealmLists) are stored with it. cancelTransaction puts
 * back the stored objects, their fields and their lists as they were at beginTransaction.
 */
public class Realm {

    private static final Map<String, Realm> sRealms = new HashMap<>();
    private static RealmConfiguration sDefaultConfiguration;

    private final Map<Class<?>, List<Object>> mTables = new HashMap<>();
    private final ThreadLocal<Snapshot> mTransaction = new ThreadLocal<>();

    private Realm() {
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        sDefaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (sDefaultConfiguration == null) {
            throw new NullPointerException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        // One instance per name, shared by all threads; the real Realm hands out a separate,
        // thread-confined instance per thread.
        Realm realm = sRealms.get(sDefaultConfiguration.name);
        if (realm == null) {
            realm = new Realm();
            sRealms.put(sDefaultConfiguration.name, realm);
        }
        return realm;
    }

    /**
     * Does nothing here; the real close releases this thread's instance, and a closed real Realm
     * throws on further use.
     */
    public void close() {
    }

    public void beginTransaction() {
        // A second call only keeps the first snapshot; the real Realm throws IllegalStateException
        // when already in a write transaction, and its transactions also lock out writers on other
        // threads.
        if (mTransaction.get() == null) {
            mTransaction.set(new Snapshot());
        }
    }

    public void commitTransaction() {
        // Outside a transaction this does nothing here, as does cancelTransaction; the real commit
        // and cancel throw IllegalStateException then.
        mTransaction.remove();
    }

    public void cancelTransaction() {
        Snapshot snapshot = mTransaction.get();
        mTransaction.remove();
        if (snapshot != null) {
            snapshot.restore();
        }
    }

    public boolean isInTransaction() {
        return mTransaction.get() != null;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        // Works outside a transaction here, as do the other writes; the real Realm throws
        // IllegalStateException for create, copy, insert and delete outside one.
        return put(newInstance(clazz), false);
    }

    /**
     * Stores and returns the given object itself; the real Realm returns a managed copy.
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        return put(object, false);
    }

    public void insertOrUpdate(RealmModel object) {
        put(object, true);
    }

    /** A detached copy: changing it leaves the stored object as it is. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object) {
        return (E) copy(object, new IdentityHashMap<Object, Object>());
    }

    public synchronized void delete(Class<? extends RealmModel> clazz) {
        // Needs no transaction here, and fields of other objects still point at the dropped
        // objects, whereas the real Realm nulls such links.
        mTables.remove(clazz);
    }

    static synchronized void removeEverywhere(Object object) {
        for (Realm realm : sRealms.values()) {
            realm.remove(object);
        }
    }

    @SuppressWarnings("unchecked")
    synchronized <E> List<E> objectsOf(Class<E> clazz) {
        List<Object> table = mTables.get(clazz);
        return table == null ? new ArrayList<E>() : new ArrayList<>((List<E>) table);
    }

    @SuppressWarnings("unchecked")
    private synchronized <E> E put(E object, boolean update) {
        List<Object> table = mTables.get(object.getClass());
        if (table == null) {
            table = new ArrayList<>();
            mTables.put(object.getClass(), table);
        }
        for (Object stored : table) {
            if (stored == object) {
                return object;
            }
        }
        Field key = primaryKey(object.getClass());
        if (key != null) {
            for (Object stored : table) {
                if (Objects.equals(get(key, stored), get(key, object))) {
                    if (!update) {
                        throw new IllegalArgumentException("Primary key value already exists: " + get(key, object));
                    }
                    for (Field field : fields(object.getClass())) {
                        if (!field.isAnnotationPresent(Ignore.class)) {
                            set(field, stored, get(field, object));
                        }
                    }
                    putLinked(stored, true);
                    return (E) stored;
                }
            }
        }
        table.add(object);
        putLinked(object, update);
        return object;
    }

    private void putLinked(Object object, boolean update) {
        for (Field field : fields(object.getClass())) {
            Object value = field.isAnnotationPresent(Ignore.class) ? null : get(field, object);
            if (value instanceof RealmModel) {
                put(value, update);
            } else if (value instanceof RealmList) {
                for (Object item : (List<?>) value) {
                    put(item, update);
                }
            }
        }
    }

    private synchronized void remove(Object object) {
        List<Object> table = mTables.get(object.getClass());
        if (table != null) {
            for (Iterator<Object> it = table.iterator(); it.hasNext(); ) {
                if (it.next() == object) {
                    it.remove();
                }
            }
        }
    }

    private Object copy(Object object, Map<Object, Object> copies) {
        if (object == null || copies.containsKey(object)) {
            return object == null ? null : copies.get(object);
        }
        Object copy = newInstance(object.getClass());
        copies.put(object, copy);
        for (Field field : fields(object.getClass())) {
            if (field.isAnnotationPresent(Ignore.class)) {
                continue;
            }
            Object value = get(field, object);
            if (value instanceof RealmModel) {
                value = copy(value, copies);
            } else if (value instanceof RealmList) {
                RealmList<RealmModel> list = new RealmList<>();
                for (Object item : (List<?>) value) {
                    list.add((RealmModel) copy(item, copies));
                }
                value = list;
            }
            set(field, copy, value);
        }
        return copy;
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(clazz.getName() + " needs a constructor without arguments", e);
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
    }

    static Object valueOf(Object object, String fieldName) {
        return get(field(object.getClass(), fieldName), object);
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored objects, their field values and the contents of their lists at one moment. */
    private class Snapshot {
        private final Map<Class<?>, List<Object>> mSavedTables = new HashMap<>();
        private final Map<Object, Object[]> mSavedValues = new IdentityHashMap<>();

        Snapshot() {
            synchronized (Realm.this) {
                for (Map.Entry<Class<?>, List<Object>> entry : mTables.entrySet()) {
                    mSavedTables.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                    for (Object object : entry.getValue()) {
                        List<Field> fields = fields(object.getClass());
                        Object[] saved = new Object[fields.size() * 2];
                        for (int i = 0; i < fields.size(); i++) {
                            Object value = get(fields.get(i), object);
                            saved[2 * i] = value;
                            saved[2 * i + 1] = value instanceof List ? new ArrayList<>((List<?>) value) : null;
                        }
                        mSavedValues.put(object, saved);
                    }
                }
            }
        }

        @SuppressWarnings("unchecked")
        void restore() {
            synchronized (Realm.this) {
                mTables.clear();
                mTables.putAll(mSavedTables);
                for (Map.Entry<Object, Object[]> entry : mSavedValues.entrySet()) {
                    List<Field> fields = fields(entry.getKey().getClass());
                    Object[] saved = entry.getValue();
                    for (int i = 0; i < fields.size(); i++) {
                        set(fields.get(i), entry.getKey(), saved[2 * i]);
                        if (saved[2 * i + 1] != null) {
                            List<Object> list = (List<Object>) saved[2 * i];
                            list.clear();
                            list.addAll((List<Object>) saved[2 * i + 1]);
                        }
                    }
                }
            }
        }
    }
}
