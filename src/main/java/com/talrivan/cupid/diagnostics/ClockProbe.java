/*
 * Collects diagnostic helpers that have no fields and share no state, so they can be called in any
 * order. Some return fresh Date objects, some print a fixed line, and some run empty ten-step
 * loops. Others throw a wrapped exception or compare successive clock readings.
 */
package com.talrivan.cupid.diagnostics;

import java.util.Date;

public class ClockProbe {

    /**
     * Each call allocates a new Date set to the current wall-clock time, so no caller shares a
     * mutable instance with another.
     */
    Date getDate() {
        return new Date();
    }

    /**
     * Static, and never reads args, so an empty array or null gives the same single line, Hello.
     */
    public static void printHello(String[] args) {
        System.out.println("Hello");
    }

    public static void printHey(String[] args) {
        System.out.println("Hello");
    }

    void pauseLoop() {
        for (int x = 0; x < 10; x++) {
        }
    }

    void spinLoop() {
        for (int x = 0; x < 10; x++) {
        }
    }

    /**
     * Never returns normally: the checked Exception is caught at once and rethrown as the cause of
     * an unchecked RuntimeException, so no throws clause is needed.
     */
    void raiseWrapped() {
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

    Date getDateStamp() {
        return new Date();
    }

    public static void printWelcome(String[] args) {
        System.out.println("Hello");
    }

    void checkClockSkew() {
        // Each test below takes its own clock reading. With timestamp1 = 1000, a second reading of
        // 1000 skips the first branch, and a third of 1001 fails the equality test, so the forward
        // message prints.
        long timestamp1 = System.currentTimeMillis();
        if (System.currentTimeMillis() < timestamp1) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == timestamp1) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    Date getDateNow() {
        return new Date();
    }

    public static void printSalute(String[] args) {
        System.out.println("Hello");
    }

    void waitLoop() {
        for (int x = 0; x < 10; x++) {
        }
    }

    void checkClockTrend() {
        long timestamp1 = System.currentTimeMillis();
        if (System.currentTimeMillis() < timestamp1) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == timestamp1) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    void raiseWrappedFailure() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    Date getDateSnapshot() {
        return new Date();
    }

    void throwWrapped() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    void checkClockDrift() {
        long timestamp1 = System.currentTimeMillis();
        if (System.currentTimeMillis() < timestamp1) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == timestamp1) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    /**
     * Nothing is stored in this class, so this returns a newly created Date for the current moment
     * rather than a copy of an earlier one.
     */
    Date getDateCopy() {
        return new Date();
    }

    public static void printGreeting(String[] args) {
        System.out.println("Hello");
    }
}
