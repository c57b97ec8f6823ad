/*
 * Provides an Android Activity whose only lifecycle work is inflating one layout in onCreate.
 * Alongside it sit instance and static helpers, none called from onCreate, that print Hello, throw
 * a wrapped exception, compare clock readings, run empty loops or return the current Date.
 */
package com.talrivan.cupid.diagnostics;

import android.app.Activity;
import android.os.Bundle;

import com.talrivan.cupid.R;

import java.util.Date;

public class StubActivity extends Activity {

    /**
     * Every call throws, and the checked Exception never escapes except as the cause of the
     * RuntimeException that wraps it.
     */
    void throwWrapped() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    void sleepLoop() {
        for (int x = 0; x < 10; x++) {
        }
    }

    /**
     * Static, so it runs without an Activity instance; it ignores args and writes Hello to
     * standard output, which on Android goes to logcat.
     */
    public static void printWelcome(String[] args) {
        System.out.println("Hello");
    }

    void throwWrappedFault() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    void checkClockDrift() {
        long timestamp1 = System.currentTimeMillis();
        // The first of up to two later clock reads after timestamp1; only a backward wall-clock
        // adjustment between the reads makes this test true.
        if (System.currentTimeMillis() < timestamp1) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == timestamp1) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    void raiseWrapped() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    Date getDate() {
        return new Date();
    }

    void idleLoop() {
        for (int x = 0; x < 10; x++) {
        }
    }

    public static void printHello(String[] args) {
        System.out.println("Hello");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Activity base class must run its own onCreate first, with the saved state so the
        // framework can restore view state; the framework throws if this super call is skipped.
        super.onCreate(savedInstanceState);
        // Inflates the named layout resource and makes it this Activity's content; no other setup
        // happens here.
        setContentView(R.layout.rl_rlj_com_talrivan_cupid_hxigoe4_activity_bjyjsb1);
    }

    void checkClockJitter() {
        long timestamp1 = System.currentTimeMillis();
        if (System.currentTimeMillis() < timestamp1) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == timestamp1) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public static void printHeyThere(String[] args) {
        System.out.println("Hello");
    }

    public static void printHowdy(String[] args) {
        System.out.println("Hello");
    }

    void pauseLoop() {
        for (int x = 0; x < 10; x++) {
        }
    }

    void checkClockDelta() {
        long timestamp1 = System.currentTimeMillis();
        if (System.currentTimeMillis() < timestamp1) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == timestamp1) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    void spinLoop() {
        for (int x = 0; x < 10; x++) {
        }
    }

    public static void printGreeting(String[] args) {
        System.out.println("Hello");
    }

    public static void printSalute(String[] args) {
        System.out.println("Hello");
    }

    void yieldLoop() {
        for (int x = 0; x < 10; x++) {
        }
    }

    /**
     * Like the other static printers here, it outputs Hello whatever the argument holds.
     */
    public static void printHelloAgain(String[] args) {
        System.out.println("Hello");
    }

    void waitLoop() {
        for (int x = 0; x < 10; x++) {
        }
    }
}
