/*
 * Checks text against fixed patterns for email, decimal and phone values, and tests strings or
 * EditText contents for being empty.
 */
package com.garlatra.helpers;

import android.widget.EditText;

public class Validation {
    private static final String REGEX_EMAIL = "^((?:(?:(?:[_\\+a-zA-Z0-9][\\.\\-\\+_]?)*)[a-zA-Z0-9\\-\\+_])+)@((?:(?:(?:[a-zA-Z0-9][\\.\\-_]?){0,62})[a-zA-Z0-9])+)\\.([a-zA-Z0-9]{2,6})$";
    /**
     * matches needs the whole string to fit. "12" and "12.5" pass, while "12.345", ".5" and "-1"
     * fail.
     */
    private static final String REGEX_DECIMAL = "\\d+(\\.\\d{1,2})?";
    /**
     * Each hyphen is optional and the leading digit is optional, so both "1-555-123-4567" and
     * "5551234567" pass.
     */
    private static final String REGEX_PHONE_NUMBER = "\\d?-?\\d{3}-?\\d{3}-?\\d{4}";

    public static boolean validateEmail(String email) {
        return email.matches(REGEX_EMAIL);

    }

    public static boolean isDecimal(String value) {
        return value.matches(REGEX_DECIMAL);
    }

    public static boolean validatePhoneNumber(String number) {
        return number.matches(REGEX_PHONE_NUMBER);
    }

    public static boolean isStringNullOrEmpty(String val) {
        // A whitespace-only value counts as empty here because of trim.
        return val==null || val.trim().equals("");
    }

    /**
     * Unlike the single-string version, this does not trim, so "  " counts as filled. A null or
     * empty array returns true.
     */
    public static boolean isStringNullOrEmpty(String... values) {
        if(values==null || values.length==0)
            return true;

        for(String value : values)
            if(value==null || value.equals(""))
                return true;

        return false;
    }

    /**
     * Returns true when no EditTexts are passed or when any of them holds empty text.
     */
    public static boolean isEditTextNullOrEmpty(EditText... editTexts) {
        if(editTexts==null || editTexts.length==0)
            return true;

        for(EditText editText : editTexts)
            if(editText.getText()==null || editText.getText().toString().equals(""))
                return true;

        return false;
    }
}
