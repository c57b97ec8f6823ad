/*
 * Builds separator-joined text; each configuration call returns a new immutable Joiner, so a
 * shared one cannot be altered by its users.
 */
package com.quavatro.cyvozo.base.utils.guava;

import java.util.Arrays;

/**
 * Joins parts with a separator. A null part throws unless skipNulls or useForNull says what to do.
 */
public class Joiner {

    private final String separator;
    private final boolean skipNulls;
    private final String nullText;

    private Joiner(String separator, boolean skipNulls, String nullText) {
        this.separator = separator;
        this.skipNulls = skipNulls;
        this.nullText = nullText;
    }

    public static Joiner on(String separator) {
        return new Joiner(separator, false, null);
    }

    public Joiner skipNulls() {
        // Drops any replacement text set before, and useForNull in turn turns skipping off.
        return new Joiner(separator, true, null);
    }

    public Joiner useForNull(String nullText) {
        return new Joiner(separator, false, Preconditions.checkNotNull(nullText));
    }

    public String join(Object... parts) {
        return join(Arrays.asList(parts));
    }

    public String join(Iterable<?> parts) {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (Object part : parts) {
            // With on(",") the parts "a", null, "b" give "a,b" after skipNulls, "a,-,b" after
            // useForNull("-"), and a NullPointerException otherwise.
            if (part == null) {
                if (skipNulls) {
                    continue;
                }
                part = Preconditions.checkNotNull(nullText);
            }
            // The separator goes only before parts actually written, so a skipped null leaves no
            // doubled separator and no parts give an empty string.
            if (!first) {
                builder.append(separator);
            }
            builder.append(part);
            first = false;
        }
        return builder.toString();
    }
}
