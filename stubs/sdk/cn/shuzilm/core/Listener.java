/*
 * Stand-in for the Shuzilm device-id SDK's callback type (cn.shuzilm.core.Listener): the SDK hands
 * each requested id to handler().
 */
package cn.shuzilm.core;

public interface Listener {
    void handler(String value);
}
