// Replacement for Realm's RealmQuery (Realm is not served here): finds stored objects of one class by field values, read when run.
package io.realm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class RealmQuery<E extends RealmModel> {

    private final Realm mRealm;
    private final Class<E> mClass;
    // Conditions joined by or(): any group whose conditions {field name, value} all hold matches.
    private final List<List<Object[]>> mGroups = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        mRealm = realm;
        mClass = clazz;
        mGroups.add(new ArrayList<Object[]>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> or() {
        mGroups.add(new ArrayList<Object[]>());
        return this;
    }

    /**
     * Returns a copy taken now, unlike Realm's results, which stay live and follow later changes
     * to the store.
     */
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E object : mRealm.objectsOf(mClass)) {
            if (matches(object)) {
                found.add(object);
            }
        }
        return new RealmResults<>(found);
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    /** The matching objects, keeping only the first one for each value of the field. */
    public RealmResults<E> distinct(String fieldName) {
        List<E> found = new ArrayList<>();
        Set<Object> seen = new HashSet<>();
        for (E object : findAll()) {
            if (seen.add(Realm.valueOf(object, fieldName))) {
                found.add(object);
            }
        }
        return new RealmResults<>(found);
    }

    private RealmQuery<E> condition(String fieldName, Object value) {
        Realm.field(mClass, fieldName); // fails early on an unknown field
        mGroups.get(mGroups.size() - 1).add(new Object[]{fieldName, value});
        return this;
    }

    private boolean matches(E object) {
        for (List<Object[]> group : mGroups) {
            boolean all = true;
            for (Object[] condition : group) {
                all &= Objects.equals(Realm.valueOf(object, (String) condition[0]), condition[1]);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
