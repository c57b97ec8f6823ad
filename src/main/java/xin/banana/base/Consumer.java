/*
 * Receives a value and returns nothing; Optional.ifPresent calls it.
 */
package xin.banana.base;

public interface Consumer<T> {
    void accept(T t);
}
