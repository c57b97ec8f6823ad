package com.quavatro.cyvozo.ikdnsoptimize.core;

/**
 * Gives the base url of the time config, which carries the DNS settings.
 */
public interface UrlFactory {
    String get();
}
