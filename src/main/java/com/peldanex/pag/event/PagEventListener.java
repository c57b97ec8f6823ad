/*
 * Joins animator update and lifecycle callbacks in one listener type.
 */
package com.peldanex.pag.event;

import android.animation.Animator;
import android.animation.ValueAnimator;

public interface PagEventListener extends ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
}
