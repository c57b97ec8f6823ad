/*
 * Assertion helpers that throw AssertionError when a condition is false. All of them are gated by
 * ENABLE_CONTRACT, which copies ServiceInfoManager.VALIDATE_CONTRACT; while it is false, every
 * check returns at once and ensureNotNull just returns its argument. require, invariant and ensure
 * differ only in name, and warnIf has an empty body.
 */
package com.obronix.common.serviceinfo;

public class Contract {
    public static final boolean ENABLE_CONTRACT = ServiceInfoManager.VALIDATE_CONTRACT;

    private Contract() {
    }

    public static void require(boolean bool) {
        if (!ENABLE_CONTRACT) {
            return;
        }
        ensure(bool, null, null);
    }

    public static void require(boolean bool, String format, Object... args) {
        if (!ENABLE_CONTRACT) {
            return;
        }
        ensure(bool, format, args);
    }

    public static void ensure(boolean bool) {
        if (!ENABLE_CONTRACT) {
            return;
        }
        ensure(bool, null, null);
    }

    public static void ensure(boolean bool, String format, Object... args) {
        if (!ENABLE_CONTRACT) {
            return;
        }
        // The message is chosen as follows: with no format, a bare error; with a format but null
        // args, the format as is; otherwise String.format. A varargs call without args passes an
        // empty array, not null, so ("size %d", 3) gives "size 3" and ("done") is still formatted.
        if (!bool) {
            if (format == null) {
                throw new AssertionError();
            }
            if (args == null) {
                throw new AssertionError(format);
            }
            throw new AssertionError(String.format(format, args));
        }
    }

    public static void warnIf(boolean bool, String format, Object... args) {
    }

    public static void invariant(boolean bool) {
        if (!ENABLE_CONTRACT) {
            return;
        }
        ensure(bool, null, null);
    }

    public static void invariant(boolean bool, String format, Object... args) {
        if (!ENABLE_CONTRACT) {
            return;
        }
        ensure(bool, format, args);
    }

    public static <T> T ensureNotNull(T object) {
        if (!ENABLE_CONTRACT) {
            return object;
        }
        ensure(object != null);
        return object;
    }
}
