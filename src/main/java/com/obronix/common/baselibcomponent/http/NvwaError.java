package com.obronix.common.baselibcomponent.http;

/**
 * An error a repository hands to its dispatchers.
 */
public class NvwaError {
}
