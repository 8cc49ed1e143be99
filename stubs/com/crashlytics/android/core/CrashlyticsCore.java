// Stand-in for CrashlyticsCore (Crashlytics is not served here): holds the settings it is built with, for the log.
package com.crashlytics.android.core;

public class CrashlyticsCore {

    private final boolean mDisabled;

    /**
     * Only toString reads it; disabled stops reporting in the real core.
     */
    CrashlyticsCore(boolean disabled) {
        mDisabled = disabled;
    }

    @Override
    public String toString() {
        return "CrashlyticsCore(disabled=" + mDisabled + ")";
    }

    public static class Builder {
        private boolean mDisabled;

        public Builder disabled(boolean disabled) {
            mDisabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(mDisabled);
        }
    }
}
