// Replacement for Realm's RealmResults (Realm is not served here): the objects a query found, as a list.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A fixed list, unlike Realm's live, auto-updating results.
 */
public class RealmResults<E extends RealmModel> extends ArrayList<E> {

    RealmResults(Collection<E> found) {
        super(found);
    }
}
