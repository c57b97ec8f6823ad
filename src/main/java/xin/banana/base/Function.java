/*
 * Maps a value to a result; Optional.map applies it.
 */
package xin.banana.base;

public interface Function<T, R> {
    R apply(T t);
}
