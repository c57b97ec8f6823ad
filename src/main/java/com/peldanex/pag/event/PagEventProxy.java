/*
 * Wraps another PagEventListener and passes each of the five animator callbacks to it unchanged,
 * with the same Animator argument, so the wrapper can be registered in place of the wrapped
 * listener.
 */
package com.peldanex.pag.event;

import android.animation.Animator;
import android.animation.ValueAnimator;

public class PagEventProxy implements PagEventListener {

    private final PagEventListener inner;

    /**
     * inner must not be null, or every callback throws NullPointerException.
     */
    public PagEventProxy(PagEventListener inner) {
        this.inner = inner;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        inner.onAnimationStart(animation);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        inner.onAnimationEnd(animation);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        inner.onAnimationCancel(animation);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        inner.onAnimationRepeat(animation);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        inner.onAnimationUpdate(animation);
    }
}
