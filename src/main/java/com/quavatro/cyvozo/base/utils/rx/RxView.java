package com.quavatro.cyvozo.base.utils.rx;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.base.utils.Capture;

import rx.Observable;
import rx.Observer;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.observables.SyncOnSubscribe;

public class RxView {

    private RxView() {
    }

    public static <V extends TextView> Observable<Editable> watchText(final V view) {
        final Capture<TextWatcher> textWatcherCapture = Capture.of(null);
        final Capture<Boolean> disposed = Capture.of(false);
        // The watcher and disposed flag are shared by every subscriber of the returned Observable,
        // not created per subscription.
        return Observable.create(SyncOnSubscribe.createStateless(new Action1<Observer<? super Editable>>() {
            @Override
            public void call(final Observer<? super Editable> observer) {
                // Reuses the same watcher on later calls so the view never gets a second distinct
                // watcher from this Observable.
                TextWatcher textWatcher = textWatcherCapture.get();
                if (textWatcher == null) {
                    textWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

                        }

                        @Override
                        public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

                        }

                        @Override
                        public void afterTextChanged(final Editable editable) {
                            // Once disposed is set, events stop even if the watcher is still
                            // attached to the view.
                            if (!disposed.get()) {
                                observer.onNext(editable);
                            }
                        }
                    };

                    textWatcherCapture.set(textWatcher);
                }
                view.addTextChangedListener(textWatcher);
            }
        }, new Action0() {
            @Override
            public void call() {
                // Disposal removes the watcher and sets the shared flag, which also silences any
                // other subscriber of this Observable.
                final TextWatcher textWatcher = textWatcherCapture.get();
                if (textWatcher != null) {
                    view.removeTextChangedListener(textWatcher);
                }
                disposed.set(true);
            }
        }));
    }


    /**
     * Setting a click listener replaces any listener already on the view, and disposal clears it
     * to null.
     */
    public static <T extends View> Observable<T> clicks(final T view) {
        final Capture<Boolean> disposed = Capture.of(false);
        return Observable.create(SyncOnSubscribe.createStateless(new Action1<Observer<? super T>>() {
            @Override
            public void call(final Observer<? super T> observer) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The callback emits the view passed in, not the clicked view argument.
                        if (!disposed.get()) {
                            observer.onNext(view);
                        }
                    }
                });
            }
        }, new Action0() {
            @Override
            public void call() {
                disposed.set(true);
                view.setOnClickListener(null);
            }
        }));
    }
}
