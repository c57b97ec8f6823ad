/*
 * Produces a value on demand; Optional.orElseGet calls it only when empty.
 */
package xin.banana.base;

public interface Supplier<T> {
    T get();
}
