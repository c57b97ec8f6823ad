package com.talrivan.cupid.push;

/**
 * The app data of a push: {"data": "<link>"}.
 */
public class JPushModel {
    private String data;

    public String getData() {
        return data;
    }
}
