package com.quavatro.cyvozo.base.utils.android;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Screen units, converted to pixels with the device's display metrics.
 */
public enum AndroidUnit {
    DP(TypedValue.COMPLEX_UNIT_DIP);

    private final int unit;

    AndroidUnit(int unit) {
        this.unit = unit;
    }

    public float toPx(float value) {
        return TypedValue.applyDimension(unit, value, Resources.getSystem().getDisplayMetrics());
    }
}
