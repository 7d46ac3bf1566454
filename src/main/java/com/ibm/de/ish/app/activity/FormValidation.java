package com.ibm.de.ish.app.activity;

import java.util.regex.Pattern;

public class FormValidation {

    /**
     * Checks whether the whole string matches the regex.
     *
     * @param validate_string the validate_string
     * @param regex           the regex
     * @return true, if successful
     */
    public static boolean validate(String validate_string, String regex) {
        // Pattern.matches compiles the regex on every call and requires the entire string to
        // match.
        return Pattern.matches(regex, validate_string);
    }
}
