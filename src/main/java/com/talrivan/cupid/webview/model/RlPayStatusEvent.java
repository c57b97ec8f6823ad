package com.talrivan.cupid.webview.model;

/**
 * A payment's result page: the open page loads the URL in data.
 */
public class RlPayStatusEvent {
    public String data;
}
