/*
 * Side-effect probes that share no state, so each call stands alone and order is irrelevant. Some
 * always throw an unchecked wrapper around a checked Exception whose message is "Failed". Some
 * return a newly created Date for the current instant. Some loop ten times doing nothing. One
 * prints "Hello". Several sample System.currentTimeMillis, then choose among backwards, unchanged
 * and forward messages.
 */
package com.talrivan.cupid.probes;

import java.util.Date;

public class TimeProbeSet {
    /**
     * The try block's throw goes straight to its catch, which rethrows it inside a
     * RuntimeException. Callers therefore get an unchecked exception with the checked one as
     * cause.
     */
    void raiseWrappedProblem() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    void raiseWrappedRegression() {
        try {
            throw new Exception("Failed");
        } catch (Exception issue) {
            throw new RuntimeException(issue);
        }
    }

    void raiseWrappedFault() {
        try {
            throw new Exception("Failed");
        } catch (Exception err) {
            throw new RuntimeException(err);
        }
    }

    /**
     * Creates a new Date from the current wall clock on every call.
     */
    Date latestDate() {
        return new Date();
    }

    Date timestampDate() {
        return new Date();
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

    void raiseWrappedCrash() {
        try {
            throw new Exception("Failed");
        } catch (Exception next) {
            throw new RuntimeException(next);
        }
    }

    /**
     * fixed is read first. The less-than test and the equality test each make a separate clock
     * call. So for fixed 200, reads 201 then 200 print "Time stood still!", while reads 200 then
     * 201 print the forward message.
     */
    void checkClockDrift() {
        long fixed = System.currentTimeMillis();
        if (System.currentTimeMillis() < fixed) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == fixed) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    /**
     * Runs i through 0..9 with an empty body and returns without any effect.
     */
    void pauseOne() {
        for (int i = 0; i < 10; i++) {

        }
    }

    Date instantDate() {
        return new Date();
    }

    /**
     * Static entry with an unused args array. A null argument is therefore fine, and the only
     * effect is a "Hello" line on System.out.
     */
    public static void sayHello(String[] args) {
        System.out.println("Hello");
    }

    /**
     * Messages depend on the wall clock, which can be adjusted. Only a later reading below start
     * reaches "Time travelling, woo hoo!". Equal or larger readings fall to the other two
     * branches.
     */
    void checkClockAdvance() {
        long start = System.currentTimeMillis();
        if (System.currentTimeMillis() < start) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    void checkClockRegression() {
        long start = System.currentTimeMillis();
        if (System.currentTimeMillis() < start) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    void pauseThree() {
        for (int i = 0; i < 10; i++) {

        }
    }

    void checkClockSkew() {
        long start = System.currentTimeMillis();
        if (System.currentTimeMillis() < start) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    Date currentDate() {
        return new Date();
    }

    void pauseFour() {
        for (int i = 0; i < 10; i++) {

        }
    }

    void checkClockShift() {
        long start = System.currentTimeMillis();
        if (System.currentTimeMillis() < start) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    void checkClockJump() {
        long start = System.currentTimeMillis();
        if (System.currentTimeMillis() < start) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == start) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }
}
