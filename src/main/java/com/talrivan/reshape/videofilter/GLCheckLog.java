/*
 * Declares a static GL check hook that takes a log tag; its body is empty, so calls have no
 * effect.
 */
package com.talrivan.reshape.videofilter;

public class GLCheckLog {

    public static void checkGLES2WithBuglyLog(String tagLog) {
    }
}
