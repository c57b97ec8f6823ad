/*
 * Helpers with no fields and no shared state. They return new Date objects, compare successive
 * clock reads and print a verdict, throw a wrapped exception, print "Hello", or run empty loops.
 * Each method is independent of the others, and none needs a particular call order.
 */
package com.talrivan.cupid.demo;

import java.util.Date;

public class DemoClock {
  /**
   * Returns a fresh Date stamped at the time of the call. Two calls give two distinct objects.
   */
  Date currentDate() {
    Date clock = new Date();
    return clock;
  }

  /**
   * t holds the first read. The if and the else-if each read the clock again, so up to three reads
   * take part. With t = 500, a second read of 500 and a third read of 500, "Time stood still!" is
   * printed. If the third read is 501 instead, "moving forward" wins.
   */
  void checkClockDrift() {
    long t = System.currentTimeMillis();
    if (System.currentTimeMillis() < t) {
      System.out.println("Time travelling, woo hoo!");
    } else if(System.currentTimeMillis() == t) {
      System.out.println("Time stood still!");
    } else {
      System.out.println("Ok, time still moving forward");
    }
  }

  /**
   * Same comparison as checkClockDrift. The "less than" branch can only fire if the system clock
   * is moved backwards between reads.
   */
  void checkClockDriftTwo() {
    long t = System.currentTimeMillis();
    if (System.currentTimeMillis() < t) {
      System.out.println("Time travelling, woo hoo!");
    } else if(System.currentTimeMillis() == t) {
      System.out.println("Time stood still!");
    } else {
      System.out.println("Ok, time still moving forward");
    }
  }

  Date currentDateTwo() {
    Date clock = new Date();
    return clock;
  }

  /**
   * Always throws. The checked Exception is caught at once and rethrown as an unchecked
   * RuntimeException, so callers need no throws clause.
   */
  void throwFailure() {
    try {
      throw new Exception("Failed");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  void throwFailureTwo() {
    try {
      throw new Exception("Failed");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  void checkClockDriftThree() {
    long t = System.currentTimeMillis();
    if (System.currentTimeMillis() < t) {
      System.out.println("Time travelling, woo hoo!");
    } else if(System.currentTimeMillis() == t) {
      System.out.println("Time stood still!");
    } else {
      System.out.println("Ok, time still moving forward");
    }
  }

  Date currentDateThree() {
    Date clock = new Date();
    return clock;
  }

  void checkClockDriftFour() {
    long t = System.currentTimeMillis();
    if (System.currentTimeMillis() < t) {
      System.out.println("Time travelling, woo hoo!");
    } else if(System.currentTimeMillis() == t) {
      System.out.println("Time stood still!");
    } else {
      System.out.println("Ok, time still moving forward");
    }
  }

  /**
   * Same three-read check again; adjacent reads usually match within one millisecond, so "stood
   * still" is common.
   */
  void checkClockDriftFive() {
    long t = System.currentTimeMillis();
    if (System.currentTimeMillis() < t) {
      System.out.println("Time travelling, woo hoo!");
    } else if(System.currentTimeMillis() == t) {
      System.out.println("Time stood still!");
    } else {
      System.out.println("Ok, time still moving forward");
    }
  }

  void throwFailureThree() {
    try {
      throw new Exception("Failed");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  Date currentDateFour() {
    Date clock = new Date();
    return clock;
  }

  void checkClockDriftSix() {
    long t = System.currentTimeMillis();
    if (System.currentTimeMillis() < t) {
      System.out.println("Time travelling, woo hoo!");
    } else if(System.currentTimeMillis() == t) {
      System.out.println("Time stood still!");
    } else {
      System.out.println("Ok, time still moving forward");
    }
  }

  void throwFailureFour() {
    try {
      throw new Exception("Failed");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  Date currentDateFive() {
    Date clock = new Date();
    return clock;
  }

  /**
   * Static, and ignores args; it writes one line to standard output.
   */
  public static void printHello(String[] args) {
    System.out.println("Hello");
  }

  public static void printHelloTwo(String[] args) {
    System.out.println("Hello");
  }

  /**
   * Counts i from 0 to 9 with an empty body and has no effect or result.
   */
  void spinLoop() {
    for (int i = 0; i < 10; ++i);
  }
  void spinLoopTwo() {
    for (int i = 0; i< 10; ++i);
  }
  void spinLoopThree() {
    for (int i = 0; i< 10; ++i);
  }
}
