/*
 * Cancellation handle with a volatile canceled flag; of() wraps an action that runs after the flag
 * is set, on each cancel call.
 */
package com.wellara.conn.extend.send;

public abstract class Cancellable {

    /**
     * Handle with nothing to undo, returned when no write was started.
     */
    static final Cancellable empty = new Cancellable() {
    };
    private volatile boolean isCanceled = false;

    public static Cancellable of(final Runnable cancelAction) {
        return new Cancellable() {
            @Override
            public void cancel() {
                super.cancel();
                cancelAction.run();
            }
        };
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public void cancel() {
        isCanceled = true;
    }

}
