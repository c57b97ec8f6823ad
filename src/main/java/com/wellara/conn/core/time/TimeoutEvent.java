/*
 * Immutable value that pairs a timeout kind code with a cost figure, with a toString for logging.
 */
package com.wellara.conn.core.time;

public class TimeoutEvent {

  /**
   * Kind codes that a caller can place in code.
   */
  public static final int HANDSHAKE_TIMEOUT = 0;
  public static final int LOGIN_TIMEOUT = 1;
  public static final int SUBSCRIBE_TIMEOUT = 2;

  public final int code;
  public final long cost;

  public TimeoutEvent(int code, long cost) {
    this.code = code;
    this.cost = cost;
  }

  @Override
  public String toString() {
    return "TimeoutEvent{" +
        "code=" + code +
        ", cost=" + cost +
        '}';
  }
}
