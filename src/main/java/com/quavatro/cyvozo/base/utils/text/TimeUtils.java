/*
 * Formats epoch timestamps with cached date patterns and renders millisecond durations through a
 * d/h/m/s pattern. Timestamp formatting looks up one SimpleDateFormat per pattern in a shared map
 * and locks on it while formatting. Span formatting replaces each run of d, h, m or s with the
 * zero-padded count. A unit is taken as a remainder of the next larger unit only when that larger
 * letter appears in the pattern.
 */
package com.quavatro.cyvozo.base.utils.text;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TimeUtils {
    private TimeUtils() {
        throw new AssertionError();
    }

    private static final Map<String, SimpleDateFormat> sDateFormats = new HashMap<>();

    static DateFormat getDateFormat(String pattern) {
        synchronized (sDateFormats) {
            SimpleDateFormat format = sDateFormats.get(pattern);
            if (format == null) {
                // The default locale is read once, when a pattern is first cached, and that format
                // is reused afterwards.
                format = new SimpleDateFormat(pattern, Locale.getDefault());
                sDateFormats.put(pattern, format);
            }
            return format;
        }
    }

    public static String formatTimestamp(long time, String pattern) {
        DateFormat format = getDateFormat(pattern);
        // SimpleDateFormat keeps mutable state, so a cached instance shared across threads is used
        // under its own lock.
        synchronized (format) {
            return format.format(time);
        }
    }

    public static String formatTimeSpan(long timeSpan,
                                        String timePattern) {
        StringBuilder builder = new StringBuilder(timePattern);
        int length = builder.length();
        // These flags are checked against the whole original pattern, so a letter anywhere, even
        // in literal text, makes the next smaller unit a remainder.
        boolean hasDay = timePattern.indexOf('d') != -1;
        boolean hasHour = timePattern.indexOf('h') != -1;
        boolean hasMinute = timePattern.indexOf('m') != -1;
        for (int i = 0; i < length; ) {
            char c = builder.charAt(i);
            int count = 1;
            int index = i + 1;
            // Measures the run of identical characters starting at i; the run length becomes the
            // minimum padded width.
            while (index < length) {
                if (builder.charAt(index) == c) {
                    ++count;
                    ++index;
                } else {
                    break;
                }
            }
            String replacement;
            switch (c) {
                case 'd':
                    replacement = zeroPad(getDays(timeSpan), count);
                    break;
                case 'h':
                    replacement = zeroPad(getHours(timeSpan, hasDay), count);
                    break;
                case 'm':
                    replacement = zeroPad(getMinute(timeSpan, hasHour), count);
                    break;
                case 's':
                    // Example: 90061000 ms (1d 1h 1m 1s) with "hh:mm" gives 25 total hours and,
                    // because h is present, 1 remaining minute, so the result is "25:01". With
                    // "dd:hh:mm:ss" it gives "01:01:01:01".
                    replacement = zeroPad(getSeconds(timeSpan, hasMinute), count);
                    break;
                default:
                    replacement = null;
                    break;
            }
            if (replacement != null) {
                builder.replace(i, index, replacement);
                // Skipping past the inserted digits and refreshing length keeps the scan aligned
                // when the replacement is longer or shorter than the run.
                i += replacement.length();
                length = builder.length();
            } else {
                // Characters other than d, h, m and s are kept as literal text.
                i = index;
            }
        }
        return builder.toString();
    }

    private static int getDays(long timeSpan) {
        return (int) TimeUnit.DAYS.convert(timeSpan, TimeUnit.MILLISECONDS);
    }

    private static int getHours(long timeSpan, boolean day) {
        long hours;
        if (day) {
            long days = TimeUnit.DAYS.convert(timeSpan, TimeUnit.MILLISECONDS);
            hours = TimeUnit.HOURS.convert(timeSpan - TimeUnit.DAYS.toMillis(days), TimeUnit.MILLISECONDS);
        } else {
            hours = TimeUnit.HOURS.convert(timeSpan, TimeUnit.MILLISECONDS);
        }
        return (int) hours;
    }

    private static int getMinute(long timeSpan, boolean hour) {
        long minutes;
        if (hour) {
            long hours = TimeUnit.HOURS.convert(timeSpan, TimeUnit.MILLISECONDS);
            // The remainder is taken after whole hours, not after days, so minutes stay below 60.
            minutes = TimeUnit.MINUTES.convert(timeSpan - TimeUnit.HOURS.toMillis(hours), TimeUnit.MILLISECONDS);
        } else {
            minutes = TimeUnit.MINUTES.convert(timeSpan, TimeUnit.MILLISECONDS);
        }
        return (int) minutes;
    }

    private static int getSeconds(long timeSpan, boolean minute) {
        long seconds;
        if (minute) {
            long minutes = TimeUnit.MINUTES.convert(timeSpan, TimeUnit.MILLISECONDS);
            seconds = TimeUnit.SECONDS.convert(timeSpan - TimeUnit.MINUTES.toMillis(minutes), TimeUnit.MILLISECONDS);
        } else {
            seconds = TimeUnit.SECONDS.convert(timeSpan, TimeUnit.MILLISECONDS);
        }
        return (int) seconds;
    }

    private static String zeroPad(int number, int digit) {
        // The width is a minimum: zeroPad(5, 2) gives "05", but zeroPad(123, 2) stays "123".
        return String.format(Locale.getDefault(), "%0" + digit + "d", number);
    }
}
