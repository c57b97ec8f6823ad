/*
 * Writes debug, warning and error lines under the evaluator's TAG, only when the evaluator's debug
 * flag is set; it is false by default, so the library logs nothing until setDebug(true).
 */
package com.quavatro.iknetevaluator.utils;

import android.util.Log;

import com.quavatro.iknetevaluator.IkNetQualityEvaluator;

public class LogUtils {

    public static void d(String msg) {
        if (IkNetQualityEvaluator.getInstance().isDebug()) {
            Log.d(IkNetQualityEvaluator.TAG, msg);
        }
    }

    public static void w(String msg) {
        if (IkNetQualityEvaluator.getInstance().isDebug()) {
            Log.w(IkNetQualityEvaluator.TAG, msg);
        }
    }

    public static void e(String msg) {
        if (IkNetQualityEvaluator.getInstance().isDebug()) {
            Log.e(IkNetQualityEvaluator.TAG, msg);
        }
    }
}
