/*
 * Opens connections to several addresses at once and keeps the first one that succeeds. connect
 * takes up to MAX_PARALLEL_CONNECT_COUNT distinct addresses from the Connection, starts one
 * Bootstrap connect per address and puts a listener on each. The first success wins a
 * compare-and-set, cancels and closes the other attempts, and reports success. Failures are
 * counted, and failure is reported only when every attempt has failed. The futures of the latest
 * round are kept in mConnectFutures, which isConnecting, cancelConnect and getActiveChannel read.
 */
package com.wellara.conn.core.connect;

import com.wellara.conn.conn.Connection;
import com.wellara.conn.core.InkeConnException;
import com.wellara.conn.core.addr.ConnSocketAddress;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.conn.core.util.ConnUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.util.concurrent.Future;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 并行策略连接
 * 支持多地址并行连接。任一条连接成功后，取消其余所有连接
 * <p>
 * MAX_PARALLEL_CONNECT_COUNT默认为4
 */

public class ParallelConnectStrategy implements ConnectStrategy {
    //同一时刻最多进行的并行连接数量
    public static volatile int MAX_PARALLEL_CONNECT_COUNT = 4;

    private static final String TAG = "ParallelConnectStrategy";
    /**
     * Futures from the latest connect call. It starts empty, so the query methods work before any
     * connect. It is volatile, so getActiveChannel, which takes no lock, sees the list stored at
     * the end of connect.
     */
    private volatile List<ChannelFuture> mConnectFutures = Collections.emptyList();

    /**
     * Asks the connection for its next address up to MAX_PARALLEL_CONNECT_COUNT times, drops
     * invalid ones and keeps equal addresses once; e.g. with a count of 4 and replies A, B, A,
     * invalid, the result is {A, B}.
     */
    private Set<ConnSocketAddress> selectAddrs(Connection connection) {
        Set<ConnSocketAddress> addressSet = new HashSet<>();
        for (int i = 0; i < MAX_PARALLEL_CONNECT_COUNT; i++) {
            ConnSocketAddress address = connection.getNextConnectAddr();
            if (ConnSocketAddress.isValidAddress(address)) {
                addressSet.add(address);
            }
        }
        return addressSet;
    }

    /**
     * Network loss is reported with zero latency, and an empty address set with the time spent
     * choosing. Otherwise each chosen address is dialled, and the outcome arrives later through
     * the listeners, possibly after this method has returned.
     */
    @Override
    public synchronized void connect(Bootstrap bootstrap, Connection connection) {
        final long startInMills = ConnUtils.nowInMills();
        connection.onConnectStart();
        //发起连接前检查网络
        if (!ConnUtils.isNetworkConnected()) {
            ConnLog.i(TAG, "网络未连接");
            connection.onConnectFailed(new InkeConnException.NoNetWorkException(), 0);
            return;
        }

        final Set<ConnSocketAddress> addressSet = selectAddrs(connection);
        //此处已经没有任何address可用，不可能成功
        if (addressSet.isEmpty()) {
            connection.onConnectFailed(
                    new InkeConnException.InvalidConnAddressException("address is empty"),
                    ConnUtils.nowInMills() - startInMills);
            return;
        }

        // totalCount is the number of listeners that can report; failure is announced only when
        // all of them have failed.
        final int totalCount = addressSet.size();
        final AtomicBoolean isAnySuccess = new AtomicBoolean(false);
        final AtomicInteger failCount = new AtomicInteger(0);
        // failCauses is a plain ArrayList, so it is only touched while holding the lock on this
        // strategy.
        final List<String> failCauses = new ArrayList<>();
        final List<ChannelFuture> connectFutures = new ArrayList<>();

        for (final ConnSocketAddress addressItem : addressSet) {
            ConnLog.i(TAG, "start connect -> " + addressItem.ip + ":" + addressItem.port);

            //启动连接
            final ChannelFuture theConnectFuture = bootstrap.connect(addressItem.ip, addressItem.port);
            connectFutures.add(theConnectFuture);

            theConnectFuture.addListener(future -> {
                if (future.isSuccess()) {
                    // Only the first successful future flips the flag. The winner is never counted
                    // as a failure, so failCount can then reach at most totalCount - 1 and no
                    // failure is reported for this round.
                    if (isAnySuccess.compareAndSet(false, true)) {
                        //第一个Success
                        ConnLog.i(TAG, "first connection is Success -> " + addressItem.ip + ":" + addressItem.port);
                        // The cancelled attempts then run their listeners down the failure branch
                        // with the cause "cancelled".
                        cancelOthers(connectFutures, theConnectFuture);
                        //notify
                        connection.onConnectSuccess(addressItem, ConnUtils.nowInMills() - startInMills);
                    } else {
                        // A later success that lost the race is closed rather than reported.
                        ConnLog.i(TAG, "some one has connect success earlier -> " + addressItem.ip + ":" + addressItem.port);
                        //后面的Success，则立即close
                        ConnUtils.closeChannel(theConnectFuture, TAG);
                    }
                } else {
                    ConnLog.i(TAG, "connection fail -> " + addressItem.ip + ":" + addressItem.port
                            + " Cause " + getCause(future));
                    //fail。 check是否已经全fail
                    synchronized (ParallelConnectStrategy.this) {
                        // This uses the same monitor as connect, isConnecting and cancelConnect.
                        // Example: with 3 addresses, the third failure sees localNo 3 and reports
                        // all three causes joined into one exception.
                        int localNo = failCount.incrementAndGet();
                        failCauses.add(getCause(future));
                        if (localNo == totalCount) {
                            connection.onConnectFailed(
                                    new InkeConnException(failCauses.toString()),
                                    ConnUtils.nowInMills() - startInMills);
                        }
                    }
                }
            });
        }

        //记录本轮发起的所有连接
        mConnectFutures = connectFutures;
    }

    /**
     * Builds a readable reason for a finished future: "cancelled" for a cancellation, the
     * exception message for other failures, or "unknown fail" when there is no cause. It is only
     * called from the failure branch.
     */
    private String getCause(Future<?> future) {
        if (future.isSuccess()) {
            return "success, impossible";
        }
        if (future.isCancelled()) {
            return "cancelled";
        } else {
            Throwable e = future.cause();
            if (e != null) {
                return e.getMessage();
            }
        }
        return "unknown fail";
    }

    /**
     * 取消除了exceptFuture以外其它的全部future
     */
    private void cancelOthers(List<ChannelFuture> allFutures, ChannelFuture exceptFuture) {
        // exceptFuture may be null, and then every future is handled. Futures that are already
        // done are not cancelled, but closeChannel is still called on them.
        for (ChannelFuture otherFuture : allFutures) {
            if (otherFuture == exceptFuture) {
                continue;
            }
            if (!otherFuture.isDone()) {
                otherFuture.cancel(true);
            }
            ConnUtils.closeChannel(otherFuture, TAG);
        }
    }

    @Override
    public synchronized boolean isConnecting() {
        // True while any attempt of the latest round is unfinished; false before the first
        // connect, when the list is empty.
        for (ChannelFuture future : mConnectFutures) {
            if (!future.isDone()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public synchronized void cancelConnect() {
        // Passing null cancels and closes every attempt. If no attempt had succeeded, the
        // listeners count the cancellations as failures, and the connection is told the round
        // failed once all of them are in.
        cancelOthers(mConnectFutures, null);
    }

    @Override
    public Channel getActiveChannel() {
        // Returns the channel of the first future, in list order, whose channel is active, or null
        // when none is.
        for (ChannelFuture future : mConnectFutures) {
            if (future.channel() != null && future.channel().isActive()) {
                return future.channel();
            }
        }
        return null;
    }
}
