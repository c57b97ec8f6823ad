/*
 * Every public method is synchronized on the instance, so trimming and uploading cannot interleave
 * with save. The expected order is: save appends, sealAndList marks the end of a batch, then each
 * listed file is read and deleted. mOpenFile is the only shared state, and both sealAndList and
 * delete clear it so that the next save starts a fresh file.
 */
package com.quavatro.cyvozo.tracker.storage;

import android.content.Context;

import com.quavatro.cyvozo.tracker.utils.MMKVHelper;
import com.quavatro.cyvozo.tracker.utils.TrackerLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Keeps unsent events on disk, one JSON line an event, in files under &lt;mmkv root&gt;/iktracker
 * named by their creation time. New events go to the open file; sealAndList closes it, so an
 * upload reads whole files while later events start a new one. The tracker calls it on the
 * executor's thread.
 */
public class TrackerDataPersistenceStrategy {

    private static final String SUFFIX = ".trk";

    private final File mDir;
    /**
     * Null until the first save, and again after sealAndList or after deleting this file.
     */
    private File mOpenFile;

    /**
     * The folder is created at once, so list can find it even before the first save.
     */
    public TrackerDataPersistenceStrategy(Context context, ScheduledThreadPoolExecutor executor) {
        mDir = new File(MMKVHelper.getRootDir(), "iktracker");
        mDir.mkdirs();
    }

    public synchronized void save(List<String> lines) {
        if (lines.isEmpty()) {
            return;
        }
        if (mOpenFile == null) {
            mOpenFile = newFile();
        }
        // FileOutputStream in append mode creates the file on the first write and adds to it
        // later. If writing fails, the lines are logged and lost; nothing is thrown.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(mOpenFile, true), StandardCharsets.UTF_8)) {
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
        } catch (IOException e) {
            TrackerLogger.e("persist failed: " + e);
        }
    }

    private File newFile() {
        // Names come from the current milliseconds. If 1000.trk already exists, it tries 1001.trk
        // and so on, so two files created in the same millisecond still get different names.
        long name = System.currentTimeMillis();
        File file;
        while ((file = new File(mDir, name + SUFFIX)).exists()) {
            name++;
        }
        return file;
    }

    /**
     * Closes the open file and lists all files, oldest first.
     */
    public synchronized List<File> sealAndList() {
        // Dropping the open file means later saves go to a new file, which keeps every listed file
        // complete.
        mOpenFile = null;
        return list();
    }

    public synchronized List<File> list() {
        File[] files = mDir.listFiles((dir, name) -> name.endsWith(SUFFIX));
        if (files == null) {
            return Collections.emptyList();
        }
        List<File> result = new ArrayList<>(Arrays.asList(files));
        // Sorts by the number in the name rather than by modification time, so files come back in
        // creation order.
        Collections.sort(result, (a, b) -> Long.compare(time(a), time(b)));
        return result;
    }

    private static long time(File file) {
        String name = file.getName();
        try {
            return Long.parseLong(name.substring(0, name.length() - SUFFIX.length()));
        } catch (NumberFormatException e) {
            // A .trk file whose name is not a number sorts as 0, ahead of the others.
            return 0;
        }
    }

    public synchronized List<String> read(File file) {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped. On a read error, the lines read up to that point are
                // still returned.
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            TrackerLogger.e("read persisted events failed: " + e);
        }
        return lines;
    }

    public synchronized void delete(File file) {
        // Forgetting the deleted open file makes the next save create a new name instead of
        // appending to this path again.
        if (file.equals(mOpenFile)) {
            mOpenFile = null;
        }
        file.delete();
    }
}
