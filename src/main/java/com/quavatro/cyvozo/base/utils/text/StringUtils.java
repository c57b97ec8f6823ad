/*
 * Null-tolerant checks on character sequences; isEmpty looks only at the length, while isBlank
 * also accepts text made up only of whitespace.
 */
package com.quavatro.cyvozo.base.utils.text;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * True for null, empty or whitespace only.
     */
    public static boolean isBlank(CharSequence text) {
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                if (!Character.isWhitespace(text.charAt(i))) {
                    return false;
                }
            }
        }
        // Reached for null, for empty text, and when every char is whitespace, as in " \t".
        return true;
    }
}
