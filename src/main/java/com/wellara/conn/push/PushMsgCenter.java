/*
 * Sends push-message JSON to registered PushMsgObservers through a java.util.Observable owned by a
 * process-wide singleton; publishNewMsg notifies observers synchronously on the caller's thread.
 */
package com.wellara.conn.push;

import java.util.Observable;

import org.json.JSONObject;

public class PushMsgCenter {
    private final ExtendObservable mObservables;

    private static final PushMsgCenter outInstance = new PushMsgCenter();

    public static PushMsgCenter getInstance() {
        return outInstance;
    }

    private PushMsgCenter() {
        mObservables = new ExtendObservable();
    }

    public void registerMsgObserver(PushMsgObserver o) {
        mObservables.addObserver(o);
    }

    public void unregisterMsgObserver(PushMsgObserver o) {
        mObservables.deleteObserver(o);
    }

    /**
     * Observable.notifyObservers does nothing unless the changed flag is set, and it clears the
     * flag afterwards, so setChanged must run before every notify.
     */
    public final void publishNewMsg(JSONObject json) {
        mObservables.setChanged();
        mObservables.notifyObservers(json);
    }

    /**
     * Observable.setChanged is protected; this override makes it callable from PushMsgCenter.
     */
    static class ExtendObservable extends Observable {
        @Override
        public synchronized void setChanged() {
            super.setChanged();
        }
    }
}
