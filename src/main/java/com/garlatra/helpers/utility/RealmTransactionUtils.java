/*
 * Wraps the writes of a caller-supplied handler in one begin/commit-or-cancel transaction on the
 * default Realm. The handler's boolean return value picks between commit and cancel.
 */
package com.garlatra.helpers.utility;

import io.realm.Realm;

/**
 * Runs a block of Realm writes in one transaction on the default Realm.
 */
public class RealmTransactionUtils {

    public interface RealmTransactionHandler {
        /**
         * Makes the writes. Returning true commits them, false cancels them all.
         */
        boolean perform(Realm realm);
    }

    /**
     * Commits when the handler returns true and cancels when it returns false. If the handler
     * throws, the transaction is cancelled and the exception passed on.
     */
    public static boolean transactionWithHandler(RealmTransactionHandler handler) {
        // Needs a default Realm configuration to be set up before this is called.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        boolean success;
        try {
            success = handler.perform(realm);
        } catch (RuntimeException e) {
            realm.cancelTransaction();
            throw e;
        }
        // The commit runs only after the handler has returned, so a false result leaves nothing
        // written.
        if (success) {
            realm.commitTransaction();
        } else {
            realm.cancelTransaction();
        }
        return success;
    }
}
