package com.peltevia.tbwest.common;

/**
 * Regular expressions for input checks, used with {@link CommonMethod#isCheck(String, String)},
 * which matches the whole string.
 */
public class CheckRule {

    /**
     * A whole e-mail address: a local part of letters, digits and ._%+- , "@", then dot-separated
     * domain labels ending in a top-level domain of at least two letters. Dots in the local part
     * are not restricted, since older Japanese mobile addresses use "a..b@" or "a.@". The empty
     * string does not match.
     */
    public static final String CHECK_MAIL =
            "[A-Za-z0-9._%+-]+@[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*\\.[A-Za-z]{2,}";
}
