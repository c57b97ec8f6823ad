package com.quavatro.cyvozo.network.upload;

/**
 * Progress of one upload task.
 */
public class UploadInfo {
    /**
     * Fraction from 0 to 1.
     */
    public float progress;
}
