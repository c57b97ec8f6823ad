/*
 * Formats each message, optionally echoes it to Logcat, and appends it to a file per day. All
 * level methods go through format and log, which add a stack trace when given a throwable and
 * swallow every failure. record keeps one open writer and reopens it when the day's file name
 * changes or the file disappears; the writer and file state are touched only under the class lock.
 * While logPath is null, lines are kept out of the file.
 */
package com.quavatro.cyvozo.logger;

import android.content.Context;
import android.util.Log;

import com.quavatro.cyvozo.base.utils.GlobalContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log. Each line goes to Logcat when showLog is on, and always to a daily file in the
 * directory logPath, which defaults to &lt;filesDir&gt;/Cyvozo/log once a context is known. Never
 * throws.
 */
public class IKLog {

    private static final String DEFAULT_TAG = "IKLog";

    public static class LoggerConfig {
        /** The directory of the log files. */
        public volatile String logPath;
        public volatile boolean showLog;
    }

    private static final LoggerConfig sConfig = new LoggerConfig();
    // Used only inside the synchronized record.
    private static final SimpleDateFormat sDayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    /**
     * Also used only under record's lock, since a SimpleDateFormat is not safe to share across
     * threads without one.
     */
    private static final SimpleDateFormat sTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    /**
     * The open append writer and the file it writes to. close resets both together, so a null
     * sWriter forces a reopen.
     */
    private static Writer sWriter;
    private static File sFile;

    public static LoggerConfig getLoggerConfig() {
        // Checked on every call until a context appears, so the default path is set on the first
        // log after GlobalContext has one, unless the host set logPath earlier.
        if (sConfig.logPath == null) {
            Context context = GlobalContext.getAppContext();
            if (context != null) {
                sConfig.logPath = new File(context.getFilesDir(), "Cyvozo/log").getAbsolutePath();
            }
        }
        return sConfig;
    }

    public static void v(String tag, String msg, Object... args) {
        log(Log.VERBOSE, tag, format(msg, args), null);
    }

    public static void d(String format, Object... args) {
        d(DEFAULT_TAG, format, args);
    }

    public static void d(String tag, String msg, Object... args) {
        log(Log.DEBUG, tag, format(msg, args), null);
    }

    public static void i(String format, Object... args) {
        i(DEFAULT_TAG, format, args);
    }

    public static void i(String tag, String msg, Object... args) {
        log(Log.INFO, tag, format(msg, args), null);
    }

    public static void info(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void w(String tag, String msg, Object... args) {
        log(Log.WARN, tag, format(msg, args), null);
    }

    public static void w(Throwable tr, String msg, Object... args) {
        log(Log.WARN, DEFAULT_TAG, format(msg, args), tr);
    }

    public static void e(String format, Object... args) {
        e(DEFAULT_TAG, format, args);
    }

    public static void e(String tag, String msg, Object... args) {
        log(Log.ERROR, tag, format(msg, args), null);
    }

    public static void e(Throwable tr, String msg, Object... args) {
        log(Log.ERROR, DEFAULT_TAG, format(msg, args), tr);
    }

    private static String format(String msg, Object... args) {
        // Without args the message is used as is, so a literal % in a plain message survives. A
        // bad pattern, such as "%d" with a string arg, falls back to the raw message.
        if (msg == null || args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (Exception e) {
            return msg;
        }
    }

    private static void log(int priority, String tag, String msg, Throwable tr) {
        try {
            if (tr != null) {
                // A null msg becomes the text "null" here, followed by the trace.
                msg = msg + '\n' + Log.getStackTraceString(tr);
            }
            if (getLoggerConfig().showLog) {
                // String.valueOf turns a null message into the text "null" for Logcat.
                Log.println(priority, tag, String.valueOf(msg));
            }
            // The file gets the line even when showLog is off.
            record(priority, tag, msg);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Appends one line to the current log file, whatever showLog says. Nothing is written while
     * there is no log directory.
     */
    public static synchronized void record(int priority, String tag, String msg) {
        try {
            String dir = getLoggerConfig().logPath;
            if (dir == null) {
                return;
            }
            Date now = new Date();
            // The file is named by the current day, so the first line after midnight lands in a
            // new file.
            File file = new File(dir, sDayFormat.format(now) + ".log");
            // Reopens when there is no writer, the day has changed, or the file was deleted while
            // open; otherwise lines would keep going to the removed file.
            if (sWriter == null || !file.equals(sFile) || !file.exists()) {
                close();
                // Creates the directory on first use. Append mode keeps the lines already written
                // that day.
                file.getParentFile().mkdirs();
                sWriter = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
                sFile = file;
            }
            String time = sTimeFormat.format(now);
            // The level letter is chosen by index: VERBOSE (2) gives 'V', DEBUG 'D', INFO 'I',
            // WARN 'W', ERROR (6) 'E' and ASSERT (7) 'A'. A priority outside 0..7 throws, and the
            // catch then closes the writer and drops the line.
            sWriter.write(time + " " + "??VDIWEA".charAt(priority) + "/" + tag + ": " + msg + "\n");
            // Flushed after each line so the file holds every line written so far.
            sWriter.flush();
        } catch (Throwable ignored) {
            // Any failure drops the writer, so the next line tries to open the file again.
            close();
        }
    }

    /**
     * Writes out whatever the log file still buffers.
     */
    public static synchronized void flush() {
        try {
            if (sWriter != null) {
                sWriter.flush();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Called only under record's lock. Both fields are cleared even when close throws, which
     * forces a reopen on the next line.
     */
    private static void close() {
        try {
            if (sWriter != null) {
                sWriter.close();
            }
        } catch (Throwable ignored) {
        }
        sWriter = null;
        sFile = null;
    }
}
