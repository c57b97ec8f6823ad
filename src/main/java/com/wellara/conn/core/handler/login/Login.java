/*
 * Runs the login exchange for one connection. login sends the LOGIN command with the atom info and
 * starts a timeout that fires a LOGIN_TIMEOUT event if no reply arrives. A LOGIN reply cancels the
 * timeout. On success it resets the backoff, marks the connection logged in and stores the gid; on
 * failure it schedules login again through the backoff. Either way it fires a LoginResultEvent.
 * refreshAtomInfo reuses the LOGIN command, and a flag makes its reply skip this handling. A
 * RE_HANDSHAKE code on another packet marks the next login as a reload.
 */
package com.wellara.conn.core.handler.login;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.conn.Connection;
import com.wellara.conn.core.ConnStateObserver;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.constant.Cmd;
import com.wellara.conn.core.constant.ResCode;
import com.wellara.conn.core.time.Backoff;
import com.wellara.conn.core.time.Timeout;
import com.wellara.conn.core.time.TimeoutEvent;
import com.wellara.conn.core.util.ConnUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import static com.wellara.conn.core.constant.ResCode.SUCCESS;
import static com.wellara.conn.core.util.ConnLog.e;
import static com.wellara.conn.core.util.ConnLog.i;
import static com.wellara.conn.core.util.ConnLog.w;
import static com.wellara.conn.core.util.ConnUtils.isSuccess;
import static com.wellara.conn.core.util.ConnUtils.nowInMills;

public class Login implements ConnStateObserver {

	private static final String TAG = "Login";

	private final Connection conn;

	/**
	 * Backoff with 400, 1.5 and 2000 as its arguments, reset on a successful login response.
	 */
	private final Backoff retry = new Backoff(400, 1.5f, 2000);

	/**
	 * login 超时时间检测
	 */
	private final Timeout timeout = new Timeout(ConnectionManager.executorService(), ConnectionManager.getLoginTimeoutInMills(), TimeUnit.MILLISECONDS);

	private volatile boolean isLoginSuccess;

	// login 发起的时间节点
	private volatile long loginStartTime = nowInMills();

	/**
	 * Set by a non-LOGIN packet carrying RE_HANDSHAKE and consumed by the next login call.
	 */
	private volatile boolean isReload = false;

	/**
	 * True while a refresh is outstanding, so its LOGIN reply is swallowed instead of being
	 * treated as a login result.
	 */
	private volatile boolean isRefreshAtomInfo = false;

	public Login(Connection conn) {
		this.conn = conn;
	}

	/**
	 * 发起登录请求
	 */
	public void login() {
		// Cleared so that the reply to this login is handled as a login result.
		isRefreshAtomInfo = false;
		// Start point for the cost reported in LoginResultEvent.
		loginStartTime = nowInMills();

		JSONObject atomInfo = ConnectionManager.getAtomInfo();

		if (isReload) {
			markReload(atomInfo);
			isReload = false;
		}

		conn.send(Cmd.LOGIN, atomInfo, new Connection.Callback() {
			@Override
			public void onFail(int code, Throwable e) {
				e(TAG, "login send failed", e);
			}

			@Override
			public void onSuccess() {
				i(TAG, "login send success");
			}
		});

		// Cancelled by the LOGIN reply or by shutdown; otherwise it fires after the configured
		// login timeout.
		timeout.startCheck(() -> {
			// 通知登录超时
			TimeoutEvent event = new TimeoutEvent(TimeoutEvent.LOGIN_TIMEOUT, timeout.getTimeoutInMills());
			conn.fireUserEvent(event);
		});
	}

	/**
	 * 刷新 Atom 需要传递的信息给服务端
	 */
	public void refreshAtomInfo() {
		isRefreshAtomInfo = true;

		JSONObject atomInfo = ConnectionManager.getAtomInfo();
		conn.send(Cmd.LOGIN, atomInfo, new Connection.Callback() {
			@Override
			public void onFail(int code, Throwable e) {
				// No reply is expected after a failed send, so the flag is dropped here.
				isRefreshAtomInfo = false;
				e(TAG, "refreshAtomInfo send failed", e);
			}

			@Override
			public void onSuccess() {
				i(TAG, "refreshAtomInfo send success");
			}
		});
	}

	private void markReload(JSONObject object) {
		try {
			object.put("is_reload", true);
		} catch (JSONException e) {
			// The key is a non-null literal and the value a boolean, so org.json has no reason to
			// throw; the checked exception is wrapped as unchecked.
			throw new RuntimeException("impossible", e);
		}
	}

	@Override
	public void onChannelRead(InkeProtocol protocol) {
		// 对登录回复进行处理
		if (Cmd.LOGIN.equals(protocol.cmd)) {
			onLoginResponse(protocol);
		} else if (protocol.rescode.equals(ResCode.RE_HANDSHAKE)) {
			isReload = true;
		}
	}

	/**
	 * 处理登录返回包
	 */
	private void onLoginResponse(InkeProtocol protocol) {
		i(TAG, "login response: " + protocol);
		// A refresh reply returns before the timeout, backoff or login state are touched.
		if (isRefreshAtomInfo) {
			isRefreshAtomInfo = false;
			return;
		}

		// 取消超时检测
		timeout.cancel();

		// 判断 login 返回包状态
		if (isSuccess(protocol)) {
			// 重置
			retry.reset();
			isLoginSuccess = true;
			parseAndSaveGid(protocol);
		} else {
			w(TAG, "login failed, reLogin");
			// 当登录不成功时，重试登录
			reLogin();
		}

		// 返回登录请求结果
		long cost = nowInMills() - loginStartTime;
		// Fired for both success and failure; for example, a login started at 1000 ms with a reply
		// at 1350 ms reports a cost of 350.
		conn.fireUserEvent(new LoginResultEvent(SUCCESS.equals(protocol.rescode), protocol.rescode, cost));
	}

	/**
	 * 进入重试状态
	 */
	private void reLogin() {
		// Runs login again on the shared executor after the backoff delay; a successful reply
		// resets the backoff.
		retry.retry(ConnectionManager.executorService(), this::login);
	}

	/**
	 * 保存 gid 信息
	 */
	private void parseAndSaveGid(InkeProtocol protocol) {
		ConnUtils.parseJson(protocol.text, object -> {
			// optString gives an empty string when the reply has no gid.
			String gid = object.optString("gid");

			i(TAG, "login result, gid: " + gid + ", retCode: " + object.optInt("retcode"));
			conn.setGid(gid);
		});
	}

	/**
	 * login 成功，并且本身处在激活状态，此连接才可用
	 */
	public boolean isLogin() {
		return isLoginSuccess;
	}

	@Override
	public void onChannelInActive() {
		// Losing the channel drops the login state until a new LOGIN reply succeeds.
		isLoginSuccess = false;
	}

	@Override
	public void onShutdown() {
		isLoginSuccess = false;
		// 取消重试状态
		retry.cancelRetry();
		// 取消超时检测
		timeout.cancel();
	}
}
