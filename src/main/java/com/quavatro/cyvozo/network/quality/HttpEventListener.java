package com.quavatro.cyvozo.network.quality;

import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.iknetevaluator.model.HttpRttReport;

import java.net.InetSocketAddress;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Times each call and reports it to IkNetQualityEvaluator as an HttpRttReport: rtt from call start
 * to the end of the response body, the body size, and the wait from the end of the request to the
 * first response byte. Calls whose connection the filter does not accept are not reported.
 */
public class HttpEventListener extends EventListener {

    public interface DnsOptimizeFilter {
        boolean accept(String hostname, String ipAddress);
    }

    public static final EventListener.Factory FACTORY = call -> new HttpEventListener();

    private static volatile DnsOptimizeFilter sDnsOptimizeFilter;

    private long callStart;
    private long requestEnd;
    private double waitTime = -1;
    private boolean accepted;
    private int statusCode;

    public static void setDnsOptimizeFilter(DnsOptimizeFilter filter) {
        sDnsOptimizeFilter = filter;
    }

    @Override
    public void callStart(Call call) {
        callStart = System.nanoTime();
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        DnsOptimizeFilter filter = sDnsOptimizeFilter;
        InetSocketAddress inetSocketAddress = connection.route().socketAddress();
        accepted = filter == null || (inetSocketAddress.getAddress() != null
                && filter.accept(call.request().url().host(), inetSocketAddress.getAddress().getHostAddress()));
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        requestEnd = System.nanoTime();
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        requestEnd = System.nanoTime();
    }

    @Override
    public void responseHeadersStart(Call call) {
        if (requestEnd > 0) waitTime = (System.nanoTime() - requestEnd) / 1e6;
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        statusCode = response.code();
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        if (!accepted) return;
        HttpRttReport report = new HttpRttReport((System.nanoTime() - callStart) / 1e6, byteCount / 1024.0, waitTime);
        report.url = call.request().url().toString();
        report.statusCode = statusCode;
        IkNetQualityEvaluator.getInstance().updateRttReport(report);
    }
}
