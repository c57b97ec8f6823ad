/*
 * An Activity that only inflates one layout when it is created. Its other methods are standalone
 * helpers: they print fixed console lines, return the current time as a new Date, throw a checked
 * Exception wrapped in a RuntimeException, or run empty ten-step loops. The class has no fields,
 * so the helpers share no state and need no call order.
 */
package com.talrivan.cupid.filler;

import android.app.Activity;
import android.os.Bundle;

import com.talrivan.cupid.R;

import java.util.Date;

public class BlankActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Activity requires this super call; without it the framework throws
        // SuperNotCalledException.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rl_rlj_com_talrivan_cupid_syjioq16_activity_cawrba0);
    }

    /**
     * Always ends by throwing. The caller gets a RuntimeException whose getCause() is the
     * Exception with message "Failed", so the method needs no throws clause.
     */
    void throwWrappedOnce() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The args array is never read, so null or empty input still prints "Hello".
     */
    public static void printHelloMsg(String[] args) {
        System.out.println("Hello");
    }

    /**
     * Each condition reads the clock again, so the branches test different readings. With start
     * 1000, a first read of 1000 skips the first branch, and a second read of 1001 lands in the
     * else branch. The first branch runs only if the wall clock is set back between reads, because
     * currentTimeMillis is not monotonic.
     */
    void checkClockTick() {
        var start = System.currentTimeMillis();
        if (System.currentTimeMillis() < start) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    /**
     * Each call returns a new mutable Date holding the current time in milliseconds.
     */
    Date freshNow() {
        return new Date();
    }

    void throwWrappedEx() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    Date nowTimestamp() {
        return new Date();
    }

    void checkTimeMove() {
        var start = System.currentTimeMillis();
        if (System.currentTimeMillis() < start) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    Date dateNow() {
        return new Date();
    }

    public static void printWelcomeMsg(String[] args) {
        System.out.println("Hello");
    }

    void checkClockSkewAct() {
        var snapshot = System.currentTimeMillis();
        if (System.currentTimeMillis() < snapshot) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == snapshot) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    Date createDate() {
        return new Date();
    }

    void checkTimeReverse() {
        var base = System.currentTimeMillis();
        if (System.currentTimeMillis() < base) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == base) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    Date freshDate() {
        return new Date();
    }

    public static void printSplashMsg(String[] args) {
        System.out.println("Hello");
    }

    void throwWrappedLast() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The body is empty, so the ten iterations have no visible effect and i stays local.
     */
    void idleLoop() {
        for (int i = 0; i < 10; i++) {

        }
    }

    void pauseLoop() {
        for (int i = 0; i < 10; i++) {

        }
    }

    void waitLoop() {
        for (int i = 0; i < 10; i++) {

        }
    }

    void busyLoop() {
        for (int i = 0; i < 10; i++) {

        }
    }

    void stallLoop() {
        for (int i = 0; i < 10; i++) {

        }
    }
}
