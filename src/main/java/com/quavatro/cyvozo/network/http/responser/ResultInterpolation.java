/*
 * Hook that rewrites a raw response string before it is parsed.
 */
package com.quavatro.cyvozo.network.http.responser;

public interface ResultInterpolation {
    String handleResult(String result);
}
