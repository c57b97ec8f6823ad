/*
 * Independent helpers in a class with no fields. The static methods print a fixed "Hello" line
 * whatever args holds. The clock checks compare later System.currentTimeMillis readings against a
 * first one and print which way time moved. The Date methods return a new Date for the current
 * instant, and the throw methods always raise a RuntimeException wrapping a checked Exception.
 * Since nothing is shared, the methods can be called in any order.
 */
package com.talrivan.cupid.filler;

import java.util.Date;

public class ConsoleDebugHelper {
    public static void printWelcome(String[] args) {
        System.out.println("Hello");
    }

    Date currentDate() {
        return new Date();
    }

    /**
     * The first reading is the baseline, and each condition takes a fresh reading. "Time stood
     * still!" therefore needs both later reads to equal the baseline: with before 500, reads of
     * 500 and 500 print it, while reads of 500 and 501 reach the else branch.
     */
    void checkTimeOrder() {
        var before = System.currentTimeMillis();
        if (System.currentTimeMillis() < before) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == before) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    void checkTimeDirection() {
        var seedClock = System.currentTimeMillis();
        if (System.currentTimeMillis() < seedClock) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == seedClock) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public static void printHi(String[] args) {
        System.out.println("Hello");
    }

    public static void printSplash(String[] args) {
        System.out.println("Hello");
    }

    /**
     * Same three-way test as above; a backwards result needs the wall clock to be adjusted between
     * reads.
     */
    void checkClockSync() {
        var start = System.currentTimeMillis();
        if (System.currentTimeMillis() < start) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    Date nowDate() {
        return new Date();
    }

    void checkTimeFlow() {
        var baseClock = System.currentTimeMillis();
        if (System.currentTimeMillis() < baseClock) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == baseClock) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    void checkTimeStill() {
        var clock = System.currentTimeMillis();
        if (System.currentTimeMillis() < clock) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == clock) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public static void printNotice(String[] args) {
        System.out.println("Hello");
    }

    /**
     * A fresh Date on each call, so one caller mutating it does not affect another.
     */
    Date createNow() {
        return new Date();
    }

    public static void printHey(String[] args) {
        System.out.println("Hello");
    }

    /**
     * Always throws; the wrapped Exception with message "Failed" stays reachable through
     * getCause().
     */
    void throwWrappedCause() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void throwWrappedTwice() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Prints the same text as the other print methods; args is not read.
     */
    public static void printPrompt(String[] args) {
        System.out.println("Hello");
    }

    public static void printMessage(String[] args) {
        System.out.println("Hello");
    }

    void throwWrappedIssue() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Ten empty iterations with no side effect.
     */
    void spinWait() {
        for (int i = 0; i < 10; i++) {

        }
    }

    void spinPause() {
        for (int i = 0; i < 10; i++) {

        }
    }
}
