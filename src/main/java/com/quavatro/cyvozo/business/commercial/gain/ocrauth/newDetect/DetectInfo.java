/*
 * Result of CardRegion.detect: four points, a status code and a confidence flag.
 */
package com.quavatro.cyvozo.business.commercial.gain.ocrauth.newDetect;

import java.util.Arrays;

public class DetectInfo {
    /**
     * The constructor fills all four slots, so callers can read points without null checks.
     */
    public MyPoint[] points = new MyPoint[4];
    public int status;
    public boolean confidence;

    public DetectInfo() {
        for (int i = 0; i < 4; ++i) {
            points[i] = new MyPoint();
        }
        status = 0;
        confidence = false;
    }

    @Override
    public String toString() {
        return "DetectInfo{" +
                "points=" + Arrays.toString(points) +
                ", status=" + status +
                ", confidence=" + confidence +
                '}';
    }
}
