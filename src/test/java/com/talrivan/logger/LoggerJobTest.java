/*
 * Checks that a line logged from Dart on the "logger" channel is written to a file in
 * StorageUtils' log folder. The check re-reads every file there until the formatted line appears.
 */
package com.talrivan.logger;

import com.talrivan.cupid.ShellApp;
import com.talrivan.cupid.testing.DartCalls;
import com.talrivan.logger.storage.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** Job: a log line from Dart on the logger channel lands in a log file of the app's log folder. */
@RunWith(RobolectricTestRunner.class)
public class LoggerJobTest {

    @Test
    public void aLineFromDartIsWrittenToTheLogFolder() {
        ShellApp.start();
        Map<String, Object> args = new HashMap<>();
        // Level 2 is shown as "W" in the written line.
        args.put("level", 2);
        args.put("tag", "dart");
        args.put("log", "socket closed");
        DartCalls.call(ShellApp.dart(), "logger", "log", args);
        // The write is not awaited by the call, so the folder is re-read for up to ten seconds.
        DartCalls.waitUntil(() -> logText().contains("W/dart: socket closed"), "the line is not in the log folder");
    }

    private static String logText() {
        StringBuilder text = new StringBuilder();
        // listFiles gives null while the folder does not exist, and that counts as no text;
        // unreadable files are skipped.
        File[] files = new File(StorageUtils.getLogPath()).listFiles();
        for (File file : files == null ? new File[0] : files) {
            try {
                text.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        }
        return text.toString();
    }
}
