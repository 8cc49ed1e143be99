// Replacement for Realm's RealmConfiguration (Realm is not served here): names the in-process store that Realm instances share.
package io.realm;

import android.content.Context;

public class RealmConfiguration {

    final String name;

    RealmConfiguration(String name) {
        this.name = name;
    }

    public static class Builder {

        /**
         * Context ignored here; Realm places the file by it.
         */
        public Builder(Context context) {
        }

        public RealmConfiguration build() {
            return new RealmConfiguration("default.realm");
        }
    }
}
