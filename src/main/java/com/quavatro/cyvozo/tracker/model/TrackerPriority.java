package com.quavatro.cyvozo.tracker.model;

/**
 * Priority of an event handed to a send strategy.
 */
public enum TrackerPriority {
    Normal
}
