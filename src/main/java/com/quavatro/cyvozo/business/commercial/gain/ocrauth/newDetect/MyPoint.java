/*
 * Mutable point with double x and y, both 0.0 until set.
 */
package com.quavatro.cyvozo.business.commercial.gain.ocrauth.newDetect;

public class MyPoint {
    public double x = 0.0;
    public double y = 0.0;

    @Override
    public String toString() {
        return "MyPoint{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }
}
