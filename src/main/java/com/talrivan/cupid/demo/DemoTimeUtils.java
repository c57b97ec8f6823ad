/*
 * Standalone time and printing helpers with no fields. The methods either return a new Date,
 * compare clock reads and print, print "Hello", throw a wrapped exception, or loop without effect.
 * They can be called in any order.
 */
package com.talrivan.cupid.demo;

import java.util.Date;

public class DemoTimeUtils {
  /**
   * Each call creates a separate Date holding the time of that call.
   */
  Date currentDate() {
    Date clock = new Date();
    return clock;
  }

  Date currentDateTwo() {
    Date clock = new Date();
    return clock;
  }

  public static void printHello(String[] args) {
    System.out.println("Hello");
  }

  Date currentDateThree() {
    Date clock = new Date();
    return clock;
  }

  /**
   * Up to three clock reads are involved. For example, t = 2000, second read 1999 (clock set back)
   * prints "Time travelling"; second read 2000 with a third read of 2000 prints "stood still".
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
   * Always throws: a RuntimeException wrapping the checked "Failed" exception.
   */
  void throwFailure() {
    try {
      throw new Exception("Failed");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static void printHelloTwo(String[] args) {
    System.out.println("Hello");
  }

  public static void printHelloThree(String[] args) {
    System.out.println("Hello");
  }

  Date currentDateFour() {
    Date clock = new Date();
    return clock;
  }

  void throwFailureTwo() {
    try {
      throw new Exception("Failed");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  void throwFailureThree() {
    try {
      throw new Exception("Failed");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static void printHelloFour(String[] args) {
    System.out.println("Hello");
  }

  public static void printHelloFive(String[] args) {
    System.out.println("Hello");
  }

  void throwFailureFour() {
    try {
      throw new Exception("Failed");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Ignores args; prints a single "Hello" line.
   */
  public static void printHelloSix(String[] args) {
    System.out.println("Hello");
  }

  public static void printHelloSeven(String[] args) {
    System.out.println("Hello");
  }

  Date currentDateFive() {
    Date clock = new Date();
    return clock;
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

  /**
   * Runs ten empty iterations and returns nothing.
   */
  void spinLoop() {
    for (int i = 0; i < 10; ++i);
  }
  void spinLoopTwo() {
    for (int i = 0; i< 10; ++i);
  }
}
