package com.quavatro.cyvozo.iknetworksigner;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f11003e;

        private string() {
        }
    }
}
