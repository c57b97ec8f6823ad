/*
 * Standalone diagnostic helpers in a class with no fields. The clock checks take one
 * System.currentTimeMillis baseline and compare later readings against it to print whether time
 * went back, stood still or moved on. The Date methods return a new Date per call, and the throw
 * methods each raise a RuntimeException wrapping a checked Exception with message "Failed". Two
 * static methods print "Hello", and one method loops ten times with an empty body. No method calls
 * another, so none depends on call order.
 */
package com.talrivan.cupid.filler;

import java.util.Date;

public class TimeDebugHelper {
    /**
     * Up to two further readings follow the baseline, one per condition. A reading below the
     * baseline happens only when the system clock is set back, and equality needs the second
     * condition's reading to still match it.
     */
    void checkClockDrift() {
        var snapshot = System.currentTimeMillis();
        if (System.currentTimeMillis() < snapshot) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == snapshot) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    /**
     * Both the try and the catch end in a throw, so the method never returns normally. The caller
     * must catch RuntimeException to continue, and the original Exception is its cause.
     */
    void throwWrappedError() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    Date createDate() {
        return new Date();
    }

    void checkClockSkew() {
        var first = System.currentTimeMillis();
        if (System.currentTimeMillis() < first) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == first) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    void rethrowWrapped() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Static and ignores args, so it can be called without an instance and with null.
     */
    public static void printGreeting(String[] args) {
        System.out.println("Hello");
    }

    void failWithWrapped() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Each call allocates a new Date set to the current time.
     */
    Date nowDate() {
        return new Date();
    }

    void throwAsRuntime() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    void raiseWrapped() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void throwWrappedAgain() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Example: with before at 2000, the first check reads 2000 and the second reads 2001, so the
     * else message prints even though the first check saw no change.
     */
    void checkClockOrder() {
        var before = System.currentTimeMillis();
        if (System.currentTimeMillis() < before) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == before) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    void checkClockFlow() {
        var start = System.currentTimeMillis();
        if (System.currentTimeMillis() < start) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    void throwRuntimeWrap() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void printBanner(String[] args) {
        System.out.println("Hello");
    }

    Date todayDate() {
        return new Date();
    }

    Date timestampDate() {
        return new Date();
    }

    void checkClockJump() {
        var base = System.currentTimeMillis();
        if (System.currentTimeMillis() < base) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == base) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    void checkTimeTravel() {
        var seedClock = System.currentTimeMillis();
        if (System.currentTimeMillis() < seedClock) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == seedClock) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    /**
     * The loop counts from 0 to 9 with nothing in the body.
     */
    void spinDelay() {
        for (int i = 0; i < 10; i++) {

        }
    }
}
