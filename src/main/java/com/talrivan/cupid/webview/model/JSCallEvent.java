package com.talrivan.cupid.webview.model;

/**
 * A message the page posted through LXFlutter.postMessage, on its way to Dart.
 */
public class JSCallEvent {
    public String data;

    public JSCallEvent(String data) {
        this.data = data;
    }
}
