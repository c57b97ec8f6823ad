/*
 * trim works only through the persistence calls and needs no state of its own. It first deletes
 * whole files, oldest first, and only then cuts lines from the last file left.
 */
package com.quavatro.cyvozo.tracker.storage;

import com.quavatro.cyvozo.tracker.utils.TrackerLogger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Keeps the persisted events within a size: the oldest files go first, and a single file that is
 * still too big keeps only its newest lines.
 */
public class TrackerDataStorageTrimStrategy {

    public void trim(TrackerDataPersistenceStrategy persistence, long maxSize) {
        // list returns a new ArrayList, so removing from it does not touch the store.
        List<File> files = persistence.list();
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        // Keeps at least one file, so the newest events are never dropped as a whole file here.
        while (total > maxSize && files.size() > 1) {
            File oldest = files.remove(0);
            // The length is taken before delete, because a deleted file reports length 0.
            total -= oldest.length();
            persistence.delete(oldest);
            TrackerLogger.w("trimmed persisted events: " + oldest.getName());
        }
        if (total > maxSize && files.size() == 1) {
            File file = files.get(0);
            List<String> lines = persistence.read(file);
            long size = 0;
            int from = lines.size();
            // Walks back from the newest line while it still fits. With maxSize 100 and three
            // lines of 40 bytes each, counting the newline, it keeps the last two (80 bytes); the
            // third would make 120. If even the newest line is too big, from stays at the end and
            // nothing is kept.
            while (from > 0 && size + bytes(lines.get(from - 1)) <= maxSize) {
                size += bytes(lines.get(--from));
            }
            persistence.delete(file);
            // Saving after delete writes to a new file with a fresh name; an empty sublist writes
            // nothing.
            persistence.save(lines.subList(from, lines.size()));
        }
    }

    private static long bytes(String line) {
        // The +1 counts the newline that save writes after each line.
        return line.getBytes(StandardCharsets.UTF_8).length + 1;
    }
}
