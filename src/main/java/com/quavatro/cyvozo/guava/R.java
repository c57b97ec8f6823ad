package com.quavatro.cyvozo.guava;

public final class R {

    public static final class string {
        public static final int app_name = 2131820606;

        private string() {
        }
    }

    private R() {
    }
}
