/*
 * Stateless probe methods with no fields between them, so no call order matters and repeated calls
 * behave alike. Several methods always throw a RuntimeException that wraps a checked Exception.
 * Others return a fresh Date, spin an empty loop, print "Hello", or sample
 * System.currentTimeMillis two or three times and print a message picked by comparing the readings
 * with the first one.
 */
package com.talrivan.cupid.probes;

import java.util.Date;

public class ExceptionProbeSet {
    /**
     * The loop body is empty. Ten iterations run with no side effect, and nothing is returned.
     */
    void pauseOne() {
        for (int i = 0; i < 10; i++) {

        }
    }

    void pauseThree() {
        for (int i = 0; i < 10; i++) {

        }
    }

    void pauseFour() {
        for (int i = 0; i < 10; i++) {

        }
    }

    /**
     * The throw inside try is caught by its own catch, so control always leaves through the
     * RuntimeException. The original Exception stays reachable through getCause() for callers that
     * need the "Failed" message.
     */
    void raiseWrappedFault() {
        try {
            throw new Exception("Failed");
        } catch (Exception bug) {
            throw new RuntimeException(bug);
        }
    }

    void raiseWrappedException() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * earlier is taken first. Each branch test then makes its own call to currentTimeMillis, so
     * the equality test compares a third reading, not the second. If the second and third readings
     * both equal earlier, "Time stood still!" prints.
     */
    void checkClockJump() {
        long earlier = System.currentTimeMillis();
        if (System.currentTimeMillis() < earlier) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == earlier) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    void pauseTwo() {
        for (int i = 0; i < 10; i++) {

        }
    }

    /**
     * Returns a new Date for the instant of the call. Two calls in the same millisecond give equal
     * but distinct objects.
     */
    Date timestampDate() {
        return new Date();
    }

    /**
     * Static, so it runs without an instance. It prints one line to standard output and never
     * touches args.
     */
    public static void printGreeting(String[] args) {
        System.out.println("Hello");
    }

    /**
     * The backwards branch is reached only when a later wall-clock reading is below earlier, e.g.
     * after the system time is adjusted. Otherwise the result depends on whether the third read
     * still matches earlier.
     */
    void checkClockOrder() {
        long earlier = System.currentTimeMillis();
        if (System.currentTimeMillis() < earlier) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == earlier) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    void checkClockRegression() {
        long earlier = System.currentTimeMillis();
        if (System.currentTimeMillis() < earlier) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == earlier) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    Date currentDate() {
        return new Date();
    }

    public static void sayHello(String[] args) {
        System.out.println("Hello");
    }

    Date nowDate() {
        return new Date();
    }

    void raiseWrappedIssue() {
        try {
            throw new Exception("Failed");
        } catch (Exception err) {
            throw new RuntimeException(err);
        }
    }

    void checkClockStillness() {
        long origin = System.currentTimeMillis();
        if (System.currentTimeMillis() < origin) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == origin) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    void raiseWrappedFailure() {
        try {
            throw new Exception("Failed");
        } catch (Exception failure) {
            throw new RuntimeException(failure);
        }
    }

    void checkClockAdvance() {
        long baseline = System.currentTimeMillis();
        if (System.currentTimeMillis() < baseline) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == baseline) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    void raiseWrappedProblem() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    void raiseWrappedError() {
        try {
            throw new Exception("Failed");
        } catch (Exception problem) {
            throw new RuntimeException(problem);
        }
    }
}
