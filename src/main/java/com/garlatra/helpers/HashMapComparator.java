/*
 * Sorts maps of strings by the value stored under one key, comparing either as text or as parsed
 * integers, as chosen in the constructor.
 */
package com.garlatra.helpers;

import com.crashlytics.android.Crashlytics;

import java.util.Comparator;
import java.util.Map;

public class HashMapComparator implements Comparator<Map<String, String>> {

    private String mKey;
    private CompareAs mCompareAs;

    public enum CompareAs {
        STRING,
        INTEGER,
    }

    public HashMapComparator(String key, CompareAs compareAs) {
        mKey = key;
        mCompareAs = compareAs;
    }

    @Override
    public int compare(Map<String, String> lhs, Map<String, String> rhs) {
        String lhsString = lhs.get(mKey);
        String rhsString = rhs.get(mKey);

        // As text, "10" sorts before "9". As INTEGER, 9 sorts before 10.
        return mCompareAs.equals(CompareAs.INTEGER) ? compareAsInteger(lhsString, rhsString) : lhsString.compareTo(rhsString);
    }

    private int compareAsInteger(String lhs, String rhs) {
        int result = 0;

        try {
            Integer lhsNumber = Integer.parseInt(lhs);
            Integer rhsNumber = Integer.parseInt(rhs);

            if (lhsNumber > rhsNumber) {
                result = 1;
            } else if (rhsNumber > lhsNumber) {
                result = -1;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Crashlytics.logException(exception);
        }

        return result;
    }
}
