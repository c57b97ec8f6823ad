/*
 * Holds standalone helpers with no fields. There are static methods that print "Hello", clock
 * comparisons that print one of three messages, methods that always throw a wrapped exception,
 * methods that return new Date objects, and empty loops. They share no state.
 */
package com.talrivan.cupid.demo;

import java.util.Date;

public class DemoPrinter {
  /**
   * Ignores args and prints "Hello" followed by a line break.
   */
  public static void printHello(String[] args) {
    System.out.println("Hello");
  }

  public static void printHelloTwo(String[] args) {
    System.out.println("Hello");
  }

  /**
   * The first read is stored in t and compared with later reads. Because the else-if reads the
   * clock once more, a second read equal to t can still end in "moving forward" if the third read
   * has advanced.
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

  public static void printHelloThree(String[] args) {
    System.out.println("Hello");
  }

  public static void printHelloFour(String[] args) {
    System.out.println("Hello");
  }

  /**
   * Catches its own checked Exception and rethrows it wrapped, so the call always ends in a
   * RuntimeException carrying "Failed" as its cause.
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

  public static void printHelloFive(String[] args) {
    System.out.println("Hello");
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
   * Same three-read check as checkClockDrift, and subject to the same timing rules.
   */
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

  public static void printHelloSix(String[] args) {
    System.out.println("Hello");
  }

  void throwFailureThree() {
    try {
      throw new Exception("Failed");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns a new Date for the current moment on every call.
   */
  Date currentDate() {
    Date clock = new Date();
    return clock;
  }

  Date currentDateTwo() {
    Date clock = new Date();
    return clock;
  }

  /**
   * An empty-bodied loop of ten iterations with no observable effect.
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
}
