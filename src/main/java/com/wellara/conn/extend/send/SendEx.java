/*
 * Sends a Msg over the facade's current Connection and reports each attempt's outcome at most once
 * through msg.callback, matching replies by id via a CallbackSupport. A plain send registers a
 * wildcard MsgCenter observer and, when timeoutInSec is positive, schedules a timeout on
 * ConnectionManager's executor; an AtomicBoolean decides which of write failure, reply or timeout
 * reports. A retrying send wraps the callback so each failure schedules another plain send after
 * minRetryIntervalInSec until maxRetryTimes is spent. The returned Cancellable stops the write,
 * observer and timers; for retries it cancels every handle collected so far under the instance
 * lock.
 */
package com.wellara.conn.extend.send;

import android.text.TextUtils;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.conn.Connection;
import com.wellara.conn.core.msgcenter.MsgCenter;
import com.wellara.conn.core.msgcenter.MsgObserver;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.conn.core.util.ConnUtils;
import com.wellara.facade.InKeConnFacade;

import io.netty.util.concurrent.Future;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * 特征:
 * 1. sendWithRetry 不是递归实现, 不支持无限重试
 * 2. 通过 msgId 来区分响应消息
 */
public class SendEx {
    private static final String TAG = "SendEx";

    private final CallbackSupport callbackSupport;

    public SendEx() {
        // Uses the shared default that matches replies by the id inside "b".
        this(DefaultCallbackSupport.outInstance);
    }

    public SendEx(CallbackSupport callbackSupport) {
        this.callbackSupport = callbackSupport;
    }

    public Cancellable send(final Msg msg) {
        if (msg.needRetry) {
            return sendWithRetry(msg);
        } else {
            return sendWithoutRetry(msg);
        }
    }

    private Cancellable sendWithoutRetry(final Msg msg) {
        // Read once per attempt, so each retry uses whatever connection exists at that moment.
        final Connection conn = InKeConnFacade.getInstance().getLauncher().getConn();
        if (conn == null) {
            // Reported synchronously; in retry mode this reaches the wrapper and can schedule the
            // next attempt.
            msg.callback.onFail(Callback.CODE_FAIL_NO_CONNECTION, null);
            return Cancellable.empty;
        }

        // Without an id no reply can be matched, so only a write failure is reported and no timer
        // is set.
        if (TextUtils.isEmpty(msg.id)) {
            ConnLog.w(TAG, "send msg without Id, but with callback. callback.onSuccess never will call");
            final Future<?> future = conn.send(msg.cmd, msg.data, new Connection.Callback() {
                @Override
                public void onFail(int errorCode, Throwable cause) {
                    msg.callback.onFail(Callback.CODE_FAIL_INTERNAL_ERROR, cause);
                }

                @Override
                public void onSuccess() {
                    ConnLog.w(TAG, "发送成功, msg: " + msg.id);
                }
            });
            return Cancellable.of(() -> {
                if (future != null && !future.isDone()) {
                    future.cancel(true);
                }
            });
        } else {

            // The id is stamped into the body before the write so the peer can echo it back.
            callbackSupport.addMsgId(msg, msg.id);
            // Shared by the write-failure, reply and timeout paths; compareAndSet lets only the
            // first of them reach msg.callback.
            final AtomicBoolean completed = new AtomicBoolean(false);
            final Future<?> future = conn.send(msg.cmd, msg.data, new Connection.Callback() {
                @Override
                public void onFail(int errorCode, Throwable cause) {
                    if (completed.compareAndSet(false, true)) {
                        msg.callback.onFail(Callback.CODE_FAIL_INTERNAL_ERROR, cause);
                    }
                }

                @Override
                public void onSuccess() {
                    ConnLog.w(TAG, "发送成功, msg: " + msg.id);
                }
            });

            // Without a write future no observer or timer is set up, so this attempt reports only
            // through the Connection's onFail, if that runs.
            if (future == null) {
                return Cancellable.empty;
            }

            // Lets the observer, built before the timer exists, cancel it later; stays null when
            // timeoutInSec is zero or less.
            final AtomicReference<ScheduledFuture<?>> timeoutFutureCapture = new AtomicReference<>(null);

            final MsgCenter msgCenter = MsgCenter.getInstance();
            MsgObserver observer = new MsgObserver() {
                @Override
                public void onNewMsg(JSONObject response) {
                    // The observer receives every message, so this filter picks out the reply to
                    // this msg.
                    if (callbackSupport.isBusinessResponse(msg, response)) {
                        // 取消超时任务
                        ScheduledFuture<?> timeoutFuture = timeoutFutureCapture.get();
                        if (timeoutFuture != null && !timeoutFuture.isDone()) {
                            timeoutFuture.cancel(true);
                        }

                        if (completed.compareAndSet(false, true)) {
                            msg.callback.onSuccess(response);
                        }
                        // Removing itself keeps later messages from reaching this observer.
                        msgCenter.unregisterMsgObserver(this);
                    }
                }
            };
            msgCenter.registerMsgObserver("*", "*", observer);

            // With no timer, the observer stays registered until a reply matches or the handle is
            // canceled.
            if (msg.timeoutInSec > 0) {
                final ScheduledFuture<?> timeoutFuture = ConnectionManager.executorService().schedule(
                        () -> {
                            // No reply in time: a pending write is dropped, and either way it fails.
                            if (!future.isDone()) {
                                future.cancel(true);
                            }
                            msgCenter.unregisterMsgObserver(observer);
                            if (completed.compareAndSet(false, true)) {
                                msg.callback.onFail(Callback.CODE_FAIL_TIMEOUT, null);
                            }
                        }, msg.timeoutInSec, TimeUnit.SECONDS
                );
                // A reply landing before this set sees null and leaves the timer running, but
                // completed then stops the timer's onFail.
                timeoutFutureCapture.set(timeoutFuture);
            }

            // Canceling reports nothing to msg.callback; it only stops the write, the observer and
            // the timer.
            return Cancellable.of(() -> {
                if (!future.isDone()) {
                    future.cancel(true);
                }
                msgCenter.unregisterMsgObserver(observer);

                ScheduledFuture<?> timeoutFuture = timeoutFutureCapture.get();
                if (timeoutFuture != null && !timeoutFuture.isDone()) {
                    timeoutFuture.cancel(true);
                }
            });
        }

    }

    private Cancellable sendWithRetry(final Msg msg) {
        // Retries need a timeout, because without one a lost reply never reaches onFail and so
        // never triggers a retry.
        ConnUtils.checkState(msg.timeoutInSec > 0);
        ConnUtils.checkArgument(msg.minRetryIntervalInSec > 0);
        ConnUtils.checkArgument(msg.maxRetryTimes > 0);

        final AtomicInteger retryTimes = new AtomicInteger(0);
        final List<Cancellable> cancellables = new ArrayList<>();
        final AtomicBoolean outerCanceled = new AtomicBoolean(false);
        // The caller's callback is kept for the final result, and msg.callback is replaced on the
        // passed Msg so every attempt reports to the wrapper.
        final Callback rawCallback = msg.callback;
        msg.callback = new Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                rawCallback.onSuccess(response);
            }

            @Override
            public void onFail(int errorCode, Throwable cause) {
                // The count is compared before incrementing: with maxRetryTimes 3, failures one to
                // three schedule retries and the fourth reaches rawCallback with its own code.
                if (retryTimes.getAndIncrement() < msg.maxRetryTimes) {
                    final ScheduledFuture<?> future = ConnectionManager.executorService().schedule(
                            () -> {
                                // A retry that runs after cancel was called is skipped or canceled.
                                if (outerCanceled.get()) {
                                    return;
                                }
                                Cancellable cancellable = sendWithoutRetry(msg);
                                // Rechecked under the lock cancel() holds, so a new handle is
                                // either added before cancel's loop or canceled here.
                                synchronized (SendEx.this) {
                                    if (outerCanceled.get()) {
                                        cancellable.cancel();
                                    } else {
                                        updateCancellable(cancellables, cancellable);
                                    }
                                }
                            }, msg.minRetryIntervalInSec, TimeUnit.SECONDS);

                    // The pending retry timer is recorded too, so canceling before it fires stops
                    // it.
                    updateCancellable(cancellables,
                            Cancellable.of(() -> {
                                if (!future.isDone()) {
                                    future.cancel(true);
                                }
                            })
                    );
                } else {
                    rawCallback.onFail(errorCode, cause);
                }
            }
        };

        // The first attempt runs on the caller's thread; retries run on the executor.
        Cancellable cancellable = sendWithoutRetry(msg);
        updateCancellable(cancellables, cancellable);

        // The list only grows; handles already canceled are skipped.
        return new Cancellable() {
            @Override
            public void cancel() {
                super.cancel();
                synchronized (SendEx.this) {
                    outerCanceled.set(true);
                    for (Cancellable c : cancellables) {
                        if (!c.isCanceled()) {
                            c.cancel();
                        }
                    }
                }
            }
        };
    }

    private void updateCancellable(List<Cancellable> cancellables, Cancellable cancellable) {
        // The ArrayList is only touched under the SendEx instance lock, which every send through
        // this instance shares.
        synchronized (SendEx.this) {
            cancellables.add(cancellable);
        }
    }

}
