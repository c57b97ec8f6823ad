/*
 * Immutable result of one login reply: whether the rescode equals SUCCESS, the raw rescode, and
 * the milliseconds from sending the login to the reply.
 */
package com.wellara.conn.core.handler.login;

import com.wellara.conn.core.uint.UInt16;

public class LoginResultEvent {

	public final boolean success;

	public final UInt16 resCode;

	public final long cost;

	public LoginResultEvent(boolean success, UInt16 resCode, long cost) {
		this.success = success;
		this.resCode = resCode;
		this.cost = cost;
	}

	@Override
	public String toString() {
		return "LoginResultEvent{" +
				"success=" + success +
				", resCode=" + resCode +
				", cost=" + cost +
				'}';
	}
}
