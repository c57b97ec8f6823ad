/*
 * Callbacks handed to both floating views through setData.
 */
package com.talrivan.cupid.push.floatwindow;

public interface RlCallListener {
  void onAnswer();

  void onHangUp();

  void onContentClick();

  void onDismissFloatPop();
}
