/*
 * Gathers self-contained probe methods with no fields. Clock-comparison checks print one of three
 * lines, loops run ten empty iterations, static methods print Hello, and factories return the
 * current Date. Several methods always throw a RuntimeException wrapping a checked Exception, and
 * nothing here catches it, so callers must expect that unchecked exception.
 */
package com.talrivan.cupid.diagnostics;

import java.util.Date;

public class ExceptionProbe {

    void checkClockOffset() {
        // timestamp1 is the only stored reading, and each later test queries the clock anew.
        // Example: readings 500 then 499 print the time-travelling line, which happens only if the
        // wall clock was set back in between.
        long timestamp1 = System.currentTimeMillis();
        if (System.currentTimeMillis() < timestamp1) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == timestamp1) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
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

    void spinLoop() {
        for (int x = 0; x < 10; x++) {
        }
    }

    Date getDateNow() {
        return new Date();
    }

    /**
     * The Exception is thrown and caught in the same block, so the catch always runs and every
     * call ends by throwing the wrapping RuntimeException.
     */
    void raiseWrapped() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    void checkClockStability() {
        long timestamp1 = System.currentTimeMillis();
        if (System.currentTimeMillis() < timestamp1) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == timestamp1) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    void throwWrapped() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns a new Date for this instant, and successive calls give distinct objects.
     */
    Date getDateStamp() {
        return new Date();
    }

    void waitLoop() {
        for (int x = 0; x < 10; x++) {
        }
    }

    void throwWrappedError() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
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

    void pauseLoop() {
        for (int x = 0; x < 10; x++) {
        }
    }

    void idleLoop() {
        for (int x = 0; x < 10; x++) {
        }
    }

    public static void printHello(String[] args) {
        System.out.println("Hello");
    }

    void raiseWrappedFailure() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * The wrapped exception becomes the cause of the one thrown, and both stack traces begin
     * inside this method because both are constructed here.
     */
    void throwWrappedFault() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public static void printGreeting(String[] args) {
        System.out.println("Hello");
    }

    Date getDateCopy() {
        return new Date();
    }

    /**
     * Each snapshot is a separate mutable Date, so changing one with setTime leaves later results
     * unaffected.
     */
    Date getDateSnapshot() {
        return new Date();
    }

    Date getDate() {
        return new Date();
    }
}
