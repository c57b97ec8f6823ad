/*
 * Tests a value; Optional.filter keeps the value when it returns true.
 */
package xin.banana.base;

public interface Predicate<T> {
    boolean test(T t);
}
