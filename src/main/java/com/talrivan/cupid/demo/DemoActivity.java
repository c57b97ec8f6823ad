/*
 * Activity whose onCreate only inflates one layout. The other members stand apart from the
 * activity: methods that print "Hello", methods that wrap and rethrow an exception, a method that
 * returns the current time, checks that compare clock reads, and empty counting loops. None of
 * them reads or writes any field, so they can be called in any order.
 */
package com.talrivan.cupid.demo;

import android.app.Activity;
import android.os.Bundle;

import com.talrivan.cupid.R;

import java.util.Date;

public class DemoActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rl_rlj_com_talrivan_cupid_aylukm12_activity_ajgosa0);
  }

  /**
   * Never returns normally. It always ends by throwing a RuntimeException whose cause is the
   * checked Exception "Failed".
   */
  void throwFailure() {
    try {
      throw new Exception("Failed");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * The args parameter is ignored; the method prints one line to standard output.
   */
  public static void printHello(String[] args) {
    System.out.println("Hello");
  }

  public static void printHelloTwo(String[] args) {
    System.out.println("Hello");
  }

  public static void printHelloThree(String[] args) {
    System.out.println("Hello");
  }

  void throwFailureTwo() {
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

  public static void printHelloSix(String[] args) {
    System.out.println("Hello");
  }

  /**
   * Each call returns a new Date set to the moment of the call.
   */
  Date currentDate() {
    Date clock = new Date();
    return clock;
  }

  /**
   * Takes up to three separate clock reads, so the result depends on when the millisecond ticks.
   * For example, with t = 1000, a second read of 1000 is not less than t, and a third read of 1001
   * is not equal to t, so "moving forward" is printed. "Time travelling" appears only if the wall
   * clock is set back between reads.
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

  public static void printHelloSeven(String[] args) {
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
   * Same three-read comparison as checkClockDrift, so its output can differ from run to run.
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

  public static void printHelloEight(String[] args) {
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
   * The loop has an empty body; it counts i from 0 to 9 and produces nothing.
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
