package com.talrivan.cupid.webview.model;

/**
 * JavaScript from Dart for the open page to run.
 */
public class RlEvaluateJSEvent {
    public String jsCode;

    public RlEvaluateJSEvent(String jsCode) {
        this.jsCode = jsCode;
    }
}
