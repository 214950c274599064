package com.peltevia.tbwest.common;

/**
 * Regular expressions for input checks, used with {@link CommonMethod#isCheck(String, String)},
 * which matches the whole string.
 */
public class CheckRule {

    /**
     * A whole e-mail address: a local part of letters, digits and ._%+- (no leading, trailing or
     * doubled dot), "@", then dot-separated domain labels ending in a top-level domain of at least
     * two letters. The empty string does not match.
     */
    public static final String CHECK_MAIL =
            "[A-Za-z0-9_%+-]+(\\.[A-Za-z0-9_%+-]+)*@[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*\\.[A-Za-z]{2,}";
}
