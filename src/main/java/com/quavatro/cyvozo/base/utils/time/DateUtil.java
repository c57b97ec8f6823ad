/*
 * Formats and compares timestamps given in seconds since the epoch as relative or calendar strings
 * with Chinese date markers, and works out ages from yyyy-MM-dd birth dates. convertVisitorTime
 * picks a form by running the today, yesterday and day-before-yesterday checks, then the year
 * check. Each formatter multiplies its argument by 1000 before formatting, using the default time
 * zone. Every call builds its own SimpleDateFormat, so no state is shared between calls.
 */
package com.quavatro.cyvozo.base.utils.time;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * The checks run from the nearest day outward and return on the first hit. The same day gives
     * HH:mm, the previous day gets the 昨天 prefix and the one before gets 前天. An earlier date this
     * year gives MM月dd日HH:mm, and any other year gives yyyy年MM月dd日 with no time.
     */
    public static String convertVisitorTime(long seconds) {
        if (isToday(seconds)) {
            return getSpecificTime(seconds);
        }
        if (isYesterday(seconds)) {
            return "昨天" + getSpecificTime(seconds);
        }
        if (isBeforeYesterday(seconds)) {
            return "前天" + getSpecificTime(seconds);
        }
        boolean isSameYear = isSameYear(seconds);
        if (!isSameYear) {
            return getYMD(seconds);
        }
        return getMD(seconds) + getSpecificTime(seconds);
    }

    /**
     * The Calendar round trip hands back mTime unchanged, so the output depends only on mTime *
     * 1000 as milliseconds, and mTime must be in seconds. The other formatters below follow the
     * same steps with other patterns.
     */
    public static String getYMD(long mTime) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mTime);
        long longTime = c.getTimeInMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日", Locale.US);
        return formatter.format(longTime * 1000);
    }

    public static String getMD(long mTime) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mTime);
        long longTime = c.getTimeInMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日", Locale.US);
        return formatter.format(longTime * 1000);
    }

    /**
     * Compares the current wall-clock year against getYear(mTime) as four-digit strings, so mTime
     * is in seconds.
     */
    public static boolean isSameYear(long mTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy", Locale.US);
        String nowStr = formatter.format(new Date(System.currentTimeMillis()));
        String formatStr = getYear(mTime);
        return nowStr.equals(formatStr);
    }

    public static String getYear(long mTime) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mTime);
        long longTime = c.getTimeInMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy", Locale.US);
        return formatter.format(longTime * 1000);
    }

    public static String getSpecificTime(long mTime) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mTime);
        long longTime = c.getTimeInMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
        return formatter.format(longTime * 1000);
    }

    /**
     * The yyyy-MM-dd HH:mm text is split on whitespace, and only the second token, the HH:mm part,
     * is returned.
     */
    public static String getTime(long mTime) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mTime);
        long longTime = c.getTimeInMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        String[] arr = formatter.format(longTime * 1000).split("\\s");
        if (arr.length > 1) {
            return arr[1];
        }
        return null;
    }

    public static String getDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return formatter.format(new Date(System.currentTimeMillis()));
    }

    public static String getAllTime(long mTime) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mTime);
        long longTime = c.getTimeInMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.US);
        return formatter.format(longTime * 1000);
    }

    public static String getDayTime(long mTime) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mTime);
        long longTime = c.getTimeInMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return formatter.format(longTime * 1000);
    }

    /**
     * Compares year, month and day-of-month of now and of seconds * 1000, so this tests calendar
     * days, not a 24-hour window.
     */
    public static boolean isToday(long seconds) {
        Calendar pre = Calendar.getInstance();
        pre.setTimeInMillis(System.currentTimeMillis());
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(seconds * 1000);
        return isToday(pre, cal);
    }

    private static boolean isToday(Calendar pre, Calendar cal) {
        return cal.get(Calendar.YEAR) == pre.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == pre.get(Calendar.MONTH) && cal.get(Calendar.DAY_OF_MONTH) == pre.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Moves the timestamp one calendar day forward and checks whether it then lands on today.
     * Calendar.add carries across month and year ends.
     */
    public static boolean isYesterday(long seconds) {
        Calendar pre = Calendar.getInstance();
        pre.setTimeInMillis(System.currentTimeMillis());
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(seconds * 1000);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return isToday(pre, cal);
    }

    public static boolean isBeforeYesterday(long seconds) {
        Calendar pre = Calendar.getInstance();
        pre.setTimeInMillis(System.currentTimeMillis());
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(seconds * 1000);
        cal.add(Calendar.DAY_OF_MONTH, 2);
        return isToday(pre, cal);
    }

    public static boolean isSameDay(long seconds1, long seconds2) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(seconds1 * 1000);
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(seconds2 * 1000);
        return target.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && target.get(Calendar.MONTH) == cal.get(Calendar.MONTH) && target.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * SimpleDateFormat is lenient by default, and parse reads from the start of the string, so
     * out-of-range fields roll over and trailing text is ignored. Text that doesn't match returns
     * null after its stack trace is printed.
     */
    public static Date parseDate(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            return formatter.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns -1 for empty text, unparseable text or a birth date after now, and otherwise whole
     * years lived. The current fields are read before the same Calendar is reset to the birth
     * date. Example: if the years differ by 30 and the birthday is month 5 day 20, month 5 day 19
     * today gives 29, while day 20 or month 6 gives 30.
     */
    public static int calculateAge(String strDate) {
        if (!TextUtils.isEmpty(strDate)) {
            Date birthDay = parseDate(strDate);
            if (birthDay != null) {
                Calendar today = Calendar.getInstance();
                if (today.getTime().before(birthDay)) {
                    return -1;
                }
                int yearNow = today.get(Calendar.YEAR);
                int monthNow = today.get(Calendar.MONTH) + 1;
                int dayOfMonthNow = today.get(Calendar.DAY_OF_MONTH);
                today.setTime(birthDay);
                int yearBirth = today.get(Calendar.YEAR);
                int monthBirth = today.get(Calendar.MONTH) + 1;
                int dayOfMonthBirth = today.get(Calendar.DAY_OF_MONTH);
                int age = yearNow - yearBirth;
                if (monthNow <= monthBirth) {
                    if (monthNow != monthBirth || dayOfMonthNow < dayOfMonthBirth) {
                        return age - 1;
                    }
                    return age;
                }
                return age;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Null or empty text gives 0; any other text must be a decimal long, or Long.parseLong throws
     * NumberFormatException.
     */
    public static long transferCreateTime(String seconds) {
        if (TextUtils.isEmpty(seconds)) {
            return 0L;
        }
        return Long.parseLong(seconds);
    }
}
