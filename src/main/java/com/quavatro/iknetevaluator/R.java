package com.quavatro.iknetevaluator;

public final class R {
    private R() {
    }

}
