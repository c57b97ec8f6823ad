/*
 * Unrelated probe methods with no fields, so none depends on another having run first. The group
 * mixes Date factories returning the current time, methods that always throw a RuntimeException
 * around a checked "Failed" Exception, static greeters printing "Hello", an empty counting loop,
 * and clock checks that print a message chosen by comparing later currentTimeMillis reads with a
 * first one.
 */
package com.talrivan.cupid.probes;

import java.util.Date;

public class MixedProbeSet {
    /**
     * Control never returns normally. The caught Exception is passed as the cause, so
     * getCause().getMessage() on the thrown RuntimeException yields "Failed".
     */
    void raiseWrappedException() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    void raiseWrappedIssue() {
        try {
            throw new Exception("Failed");
        } catch (Exception err) {
            throw new RuntimeException(err);
        }
    }

    /**
     * Prints one line to standard output. args is never dereferenced.
     */
    public static void sayHello(String[] args) {
        System.out.println("Hello");
    }

    void raiseWrappedProblem() {
        try {
            throw new Exception("Failed");
        } catch (Exception problem) {
            throw new RuntimeException(problem);
        }
    }

    /**
     * Returns a freshly allocated Date for the moment of the call, so callers own and may mutate
     * the result.
     */
    Date currentDate() {
        return new Date();
    }

    public static void greetAgain(String[] args) {
        System.out.println("Hello");
    }

    /**
     * Three clock reads happen here. The equality branch compares the third with earlier, not the
     * second. Example: earlier 7000, reads 7000 and 7003 prints "Ok, time still moving forward".
     */
    void checkClockStillness() {
        long earlier = System.currentTimeMillis();
        if (System.currentTimeMillis() < earlier) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == earlier) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    Date timestampDate() {
        return new Date();
    }

    Date newestDate() {
        return new Date();
    }

    public static void greetFifth(String[] args) {
        System.out.println("Hello");
    }

    void raiseWrappedError() {
        try {
            throw new Exception("Failed");
        } catch (Exception err) {
            throw new RuntimeException(err);
        }
    }

    void checkClockAdvance() {
        long earlier = System.currentTimeMillis();
        if (System.currentTimeMillis() < earlier) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == earlier) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    void raiseWrappedFailure() {
        try {
            throw new Exception("Failed");
        } catch (Exception problem) {
            throw new RuntimeException(problem);
        }
    }

    void raiseWrappedFault() {
        try {
            throw new Exception("Failed");
        } catch (Exception problem) {
            throw new RuntimeException(problem);
        }
    }

    Date nowDate() {
        return new Date();
    }

    /**
     * Ten empty iterations. There is no effect and no result.
     */
    void pauseOne() {
        for (int i = 0; i < 10; i++) {

        }
    }

    Date instantDate() {
        return new Date();
    }

    public static void printGreeting(String[] args) {
        System.out.println("Hello");
    }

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

    public static void greetOther(String[] args) {
        System.out.println("Hello");
    }
}
