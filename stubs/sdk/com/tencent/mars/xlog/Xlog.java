// Stand-in for Tencent Mars xlog (native log writer, not served by any registry). IKLog writes its
// files in plain Java here and shows its lines on the console by its own showLog, so the console
// switch has nothing left to do.
package com.tencent.mars.xlog;

public class Xlog {

    public static void setConsoleLogOpen(boolean isOpen) {
    }
}
