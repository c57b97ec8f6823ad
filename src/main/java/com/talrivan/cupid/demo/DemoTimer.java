/*
 * Helpers without fields or shared state. Some return new Date objects, some compare successive
 * clock reads and print which way time moved, some always throw a wrapped exception, one prints
 * "Hello", and the rest run empty loops.
 */
package com.talrivan.cupid.demo;

import java.util.Date;

public class DemoTimer {
  /**
   * Returns a newly created Date each time, set to the moment of the call.
   */
  Date currentDate() {
    Date clock = new Date();
    return clock;
  }

  /**
   * Never completes normally. The checked Exception is converted to a RuntimeException with the
   * original as its cause.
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

  Date currentDateTwo() {
    Date clock = new Date();
    return clock;
  }

  /**
   * Compares the stored first read with fresh reads in each condition. A tick between the second
   * and third reads skips "stood still" and prints "moving forward" even though the second read
   * equaled t.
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

  void throwFailureThree() {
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

  /**
   * The args array is unused; one line is printed.
   */
  public static void printHello(String[] args) {
    System.out.println("Hello");
  }

  Date currentDateThree() {
    Date clock = new Date();
    return clock;
  }

  Date currentDateFour() {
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

  /**
   * Same check as checkClockDrift; the result depends on when the clock ticks between reads.
   */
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

  /**
   * A loop of ten iterations whose body is empty, so it has no effect.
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
  void spinLoopFour() {
    for (int i = 0; i< 10; ++i);
  }
  void spinLoopFive() {
    for (int i = 0; i< 10; ++i);
  }
  /**
   * Same empty ten-step loop as spinLoop.
   */
  void spinLoopSix() {
    for (int i = 0; i< 10; ++i);
  }
}
