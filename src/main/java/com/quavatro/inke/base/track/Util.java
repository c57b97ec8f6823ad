/*
 * Reads the Track annotation from an object's runtime class; real-time sending is reported as
 * false when the annotation is absent.
 */
package com.quavatro.inke.base.track;

import java.lang.annotation.Annotation;

class Util {
    private Util() {
    }

    static boolean isNeedRealTimeSend(Object track) {
        final Track annotation = track.getClass().getAnnotation(Track.class);
        return annotation != null && annotation.isRealTime();
    }

    /**
     * not safe
     */
    static <T extends Annotation> T getAnnotation(Object object, Class<T> annotationClass) {
        return object.getClass().getAnnotation(annotationClass);
    }
}
