package com.quavatro.cyvozo.network.http.priority;

/**
 * Request priority; it is carried along with a request but does not reorder anything.
 */
public enum Priority {
    NORMAL
}
