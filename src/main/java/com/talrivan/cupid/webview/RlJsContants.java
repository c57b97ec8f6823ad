/*
 * Holds the supported H5 JS version string and two related key names.
 */
package com.talrivan.cupid.webview;

public class RlJsContants {
    public final static String JS_VERSION = "1.0.8"; //当前h5 js支持的版本号
    public final static String JS_VERSION_JS = "jsVersion";//js版本号
    public final static String JS_GETVERSION = "JSGetVersion";

}
