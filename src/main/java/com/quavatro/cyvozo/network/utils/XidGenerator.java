/*
 * Issues sequential positive int ids, starting at 1, from one counter shared by the whole process.
 */
package com.quavatro.cyvozo.network.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class XidGenerator {

    private static AtomicInteger count = new AtomicInteger(0);

    public synchronized static int genXid() {
        int rs = count.incrementAndGet();
        // Once the counter passes Integer.MAX_VALUE, the increment wraps to a negative value, so
        // the counter is reset and the id restarts at 1.
        if (rs < 0) {
            count.getAndSet(0);
            rs = count.incrementAndGet();
        }
        return rs;
    }
}
