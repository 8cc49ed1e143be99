// Replacement for Realm's RealmList (Realm is not served here): a plain list of stored objects.
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmModel> extends ArrayList<E> {
}
