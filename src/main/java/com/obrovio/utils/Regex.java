package com.obrovio.utils;

import java.util.regex.Pattern;

public class Regex {

    /** True when the pattern is found anywhere in the text. */
    public static boolean validate(String pattern, String text) {
        return Pattern.compile(pattern).matcher(text).find();
    }
}
