// Stand-in for Tencent Mars xlog (native log writer, not served by any registry). IKLog writes its
// files in plain Java here; this only keeps the console switch.
package com.tencent.mars.xlog;

public class Xlog {

    private static volatile boolean consoleLogOpen;

    public static void setConsoleLogOpen(boolean isOpen) {
        consoleLogOpen = isOpen;
    }
}
