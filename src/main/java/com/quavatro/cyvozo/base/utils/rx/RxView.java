/*
 * Turns Android view events into RxJava Observables: text changes on a TextView and clicks on a
 * View. Each subscriber installs a listener when it subscribes and registers a teardown. The
 * teardown detaches the listener and sets a disposed flag, so no events reach the subscriber after
 * it unsubscribes.
 */
package com.quavatro.cyvozo.base.utils.rx;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.base.utils.Capture;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

public class RxView {

    private RxView() {
    }

    public static <V extends TextView> Observable<Editable> watchText(final V view) {
        // Each subscription gets its own watcher and disposed flag.
        return Observable.create(new Observable.OnSubscribe<Editable>() {
            @Override
            public void call(final Subscriber<? super Editable> observer) {
                // A mutable holder, read by the watcher and set by the teardown; once it is true,
                // later text changes are dropped.
                final Capture<Boolean> disposed = Capture.of(false);
                final TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

                    }

                    @Override
                    public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

                    }

                    @Override
                    public void afterTextChanged(final Editable editable) {
                        if (!disposed.get()) {
                            // Emits the Editable passed to afterTextChanged as it is; nothing is
                            // copied.
                            observer.onNext(editable);
                        }
                    }
                };
                view.addTextChangedListener(textWatcher);
                observer.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        // Disposal removes this subscription's watcher and silences it.
                        view.removeTextChangedListener(textWatcher);
                        disposed.set(true);
                    }
                }));
            }
        });
    }


    /**
     * Emits the view itself on each click.
     */
    public static <T extends View> Observable<T> clicks(final T view) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> observer) {
                final Capture<Boolean> disposed = Capture.of(false);
                // setOnClickListener holds a single listener, so subscribing replaces any listener
                // already on the view. With several subscribers, only the most recent one receives
                // clicks.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (!disposed.get()) {
                            observer.onNext(view);
                        }
                    }
                });
                observer.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        disposed.set(true);
                        // Clearing to null removes whatever click listener the view holds at that
                        // moment.
                        view.setOnClickListener(null);
                    }
                }));
            }
        });
    }
}
