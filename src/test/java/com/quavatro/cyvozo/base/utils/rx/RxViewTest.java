/*
 * Checks RxView's observables on a Robolectric EditText. Two subscriptions to one watchText
 * observable each get one "hi" from setText. After both unsubscribe, a new subscription to the
 * same observable still gets later text. clicks emits the clicked view itself.
 */
package com.quavatro.cyvozo.base.utils.rx;

import static org.junit.Assert.assertEquals;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Subscription;

@RunWith(RobolectricTestRunner.class)
public class RxViewTest {

    @Test
    public void eachSubscriptionGetsTheTextAndClicksUntilItUnsubscribes() {
        EditText view = new EditText(RuntimeEnvironment.getApplication());
        Observable<Editable> texts = RxView.watchText(view);
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        Subscription a = texts.subscribe(text -> first.add(text.toString()));
        Subscription b = texts.subscribe(text -> second.add(text.toString()));
        view.setText("hi");
        assertEquals(Arrays.asList("hi"), first);
        assertEquals(Arrays.asList("hi"), second);
        // After both unsubscribe, first grows only through the new subscription and ends as hi
        // then yo, with no duplicate.
        a.unsubscribe();
        b.unsubscribe();
        texts.subscribe(text -> first.add(text.toString()));
        view.setText("yo");
        assertEquals(Arrays.asList("hi", "yo"), first);

        List<View> clicks = new ArrayList<>();
        RxView.clicks(view).subscribe(clicks::add);
        view.performClick();
        assertEquals(Arrays.asList(view), clicks);
    }
}
