// Replacement for Realm's RealmModel (Realm is not served here): marks a class whose objects the in-process store keeps.
package io.realm;

public interface RealmModel {
}
