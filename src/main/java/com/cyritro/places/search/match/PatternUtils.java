/*
 * identity returns its argument unchanged. quote uses Pattern.quote so that regex metacharacters
 * in a query match literally.
 */
package com.cyritro.places.search.match;

import java.util.regex.Pattern;

public class PatternUtils {

    public static String identity(String s) {
        return s;
    }

    public static String quote(String query) {
        return Pattern.quote(query);
    }
}
