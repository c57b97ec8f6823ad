/*
 * Integer codes for quality verdicts. GOOD's value 1 also feeds the delay threshold 100 * GOOD / 2
 * = 50 in ScoreUtils. Any code not listed, including UNKNOWN, is printed as "unknown".
 */
package com.quavatro.iknetevaluator.constaints;

public class NetQualityType {
    public static final int GOOD = 1;
    public static final int BAD = 2;
    public static final int UNKNOWN = 3;
    public static final int DEFECTIVE = 4;
    public static final int OFFLINE = 5;

    public static String getQualityTypeString(int type) {
        switch (type) {
            case GOOD:
                return "good";
            case BAD:
                return "bad";
            case DEFECTIVE:
                return "defective";
            case OFFLINE:
                return "offline";
            default:
                return "unknown";
        }
    }
}
