// Replacement for Realm's RealmObject (Realm is not served here): a storable object that can remove itself from the store.
package io.realm;

public abstract class RealmObject implements RealmModel {

    /** Removes this object from every store that holds it. */
    public final void deleteFromRealm() {
        Realm.removeEverywhere(this);
    }
}
